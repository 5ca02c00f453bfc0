// Stand-in for Groundy: runs background tasks queued on one thread and calls annotated callbacks, written for this app; only the members the app calls.
package com.telly.groundy.annotations;

import com.telly.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a callback method called when a task of one of the given classes succeeds.
 * Its parameters are filled by their @Param keys.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSuccess {
    Class<? extends GroundyTask>[] value();
}
