// Stand-in for Groundy: runs background tasks queued on one thread and calls annotated callbacks, written for this app; only the members the app calls.
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;

/**
 * A background task. Subclasses need a no-argument constructor; doInBackground runs on the
 * Groundy thread, reads its arguments with get*Arg and returns succeeded(), failed() or
 * cancelled(), with values added to the result.
 */
public abstract class GroundyTask {

    private Context mContext;
    private Bundle mArgs = new Bundle();

    protected abstract TaskResult doInBackground();

    void setup(Context context, Bundle args) {
        mContext = context;
        mArgs = args;
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getStringArg(String key) {
        return mArgs.getString(key);
    }

    protected String getStringArg(String key, String defaultValue) {
        return mArgs.getString(key, defaultValue);
    }

    protected long getLongArg(String key, long defaultValue) {
        return mArgs.getLong(key, defaultValue);
    }

    /**
     * Whether the task should stop early. This stand-in has no way to stop a queued task (the app
     * never asks for it), so it is always false.
     */
    protected boolean isQuitting() {
        return false;
    }

    protected TaskResult succeeded() {
        return new TaskResult(TaskResult.Type.SUCCESS);
    }

    protected TaskResult failed() {
        return new TaskResult(TaskResult.Type.FAILURE);
    }

    protected TaskResult cancelled() {
        return new TaskResult(TaskResult.Type.CANCEL);
    }
}
