// Stand-in for Groundy: runs background tasks queued on one thread and calls annotated callbacks, written for this app; only the members the app calls.
package com.telly.groundy;

/**
 * Handle of a queued task, returned by Groundy.queueUsing. The app only keeps it.
 */
public final class TaskHandler {

    private final GroundyTask mTask;

    TaskHandler(GroundyTask task) {
        mTask = task;
    }

    @Override
    public String toString() {
        return "TaskHandler(" + mTask.getClass().getSimpleName() + ")";
    }
}
