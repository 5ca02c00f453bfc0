// Stand-in for Groundy: runs background tasks queued on one thread and calls annotated callbacks, written for this app; only the members the app calls.
package com.telly.groundy;

import android.os.Bundle;

/**
 * Outcome of a task (success, failure or cancellation) with the values it hands to the callbacks.
 * Made by GroundyTask.succeeded(), failed() and cancelled().
 */
public class TaskResult {

    enum Type { SUCCESS, FAILURE, CANCEL }

    private final Type mType;
    private final Bundle mData = new Bundle();

    TaskResult(Type type) {
        mType = type;
    }

    public TaskResult add(String key, String value) {
        mData.putString(key, value);
        return this;
    }

    public TaskResult add(String key, int value) {
        mData.putInt(key, value);
        return this;
    }

    public TaskResult add(String key, long value) {
        mData.putLong(key, value);
        return this;
    }

    Type getType() {
        return mType;
    }

    Bundle getData() {
        return mData;
    }
}
