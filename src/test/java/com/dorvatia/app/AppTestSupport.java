package com.dorvatia.app;

import com.dorvatia.app.core.AppPreferences;

import java.lang.reflect.Field;

/**
 * Shared set-up of the Robolectric tests.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * AppPreferences caches the first Application's preferences in a static field, while
     * Robolectric gives each test a new Application: call this in each test's set-up.
     */
    public static void resetPreferences() {
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
