// Stand-in for Groundy: runs background tasks queued on one thread and calls annotated callbacks, written for this app; only the members the app calls.
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builder of one task run: Groundy.create(TaskClass.class).arg(..).callback(obj).queueUsing(ctx).
 * Queued tasks run one after the other on a single background thread. When a task ends, the
 * callback objects' methods annotated @OnSuccess / @OnFailure with that task class are called,
 * their @Param parameters filled from the result; on the main thread unless
 * allowNonUiCallbacks() was called, then on the task thread. A task that throws fails, with the
 * exception's message under "com.telly.groundy.key.ERROR".
 */
public final class Groundy {

    private static final String KEY_ERROR = "com.telly.groundy.key.ERROR";

    private static final String TAG = "Groundy";

    /**
     * Tasks run one at a time on a single daemon thread inside the app's own process, unlike
     * Groundy, which runs queued tasks in an Android Service started through the given context.
     */
    private static final ExecutorService QUEUE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Groundy");
        thread.setDaemon(true);
        return thread;
    });

    private final Class<? extends GroundyTask> mTaskClass;
    private final Bundle mArgs = new Bundle();
    private final List<Object> mCallbacks = new ArrayList<>();
    private boolean mAllowNonUiCallbacks = false;

    private Groundy(Class<? extends GroundyTask> taskClass) {
        mTaskClass = taskClass;
    }

    public static Groundy create(Class<? extends GroundyTask> taskClass) {
        return new Groundy(taskClass);
    }

    public Groundy arg(String key, String value) {
        mArgs.putString(key, value);
        return this;
    }

    public Groundy arg(String key, long value) {
        mArgs.putLong(key, value);
        return this;
    }

    public Groundy callback(Object... callbacks) {
        Collections.addAll(mCallbacks, callbacks);
        return this;
    }

    public Groundy allowNonUiCallbacks() {
        mAllowNonUiCallbacks = true;
        return this;
    }

    public TaskHandler queueUsing(Context context) {
        final GroundyTask task = newTask(mTaskClass);
        task.setup(context, new Bundle(mArgs));
        final List<Object> callbacks = new ArrayList<>(mCallbacks);
        final boolean onTaskThread = mAllowNonUiCallbacks;

        QUEUE.execute(() -> {
            TaskResult result;
            try {
                result = task.doInBackground();
            } catch (RuntimeException e) {
                Log.w(TAG, task.getClass().getSimpleName() + " failed", e);
                result = task.failed().add(KEY_ERROR, e.getMessage() != null ? e.getMessage() : e.toString());
            }
            final TaskResult finalResult = result;
            if (onTaskThread) {
                deliver(task.getClass(), finalResult, callbacks);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> deliver(task.getClass(), finalResult, callbacks));
            }
        });
        return new TaskHandler(task);
    }

    private static GroundyTask newTask(Class<? extends GroundyTask> taskClass) {
        try {
            Constructor<? extends GroundyTask> constructor = taskClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate " + taskClass.getName(), e);
        }
    }

    private static void deliver(Class<?> taskClass, TaskResult result, List<Object> callbacks) {
        for (Object callback : callbacks) {
            for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (handles(method, taskClass, result.getType())) {
                        invoke(callback, method, result.getData());
                    }
                }
            }
        }
    }

    private static boolean handles(Method method, Class<?> taskClass, TaskResult.Type type) {
        Class<?>[] tasks = null;
        if (type == TaskResult.Type.SUCCESS && method.isAnnotationPresent(OnSuccess.class)) {
            tasks = method.getAnnotation(OnSuccess.class).value();
        } else if (type == TaskResult.Type.FAILURE && method.isAnnotationPresent(OnFailure.class)) {
            tasks = method.getAnnotation(OnFailure.class).value();
        }
        return tasks != null && Arrays.asList(tasks).contains(taskClass);
    }

    private static void invoke(Object callback, Method method, Bundle data) {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Param) {
                    value = data.get(((Param) annotation).value());
                }
            }
            if (value == null && types[i].isPrimitive()) {
                value = Array.get(Array.newInstance(types[i], 1), 0);
            }
            values[i] = value;
        }
        try {
            method.setAccessible(true);
            method.invoke(callback, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}
