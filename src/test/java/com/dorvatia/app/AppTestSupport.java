package com.dorvatia.app;

import android.content.Context;

import com.activeandroid.query.Select;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.provider.AlertItemDataProvider;

import org.apache.commons.io.IOUtils;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * A selector of the given alert, as the configuration screen makes them.
     */
    public static AlertSelector selector(Alert alert, String value, String label) {
        AlertSelector selector = new AlertSelector();
        selector.setAlert(alert);
        selector.setValue(value);
        selector.setLabel(label);
        return selector;
    }

    /**
     * A file of src/test/resources/scapy: the picker's fixture page and its context.
     */
    public static String resource(String name) throws IOException {
        try (InputStream in = AppTestSupport.class.getResourceAsStream("/scapy/" + name)) {
            return IOUtils.toString(in, "UTF-8");
        }
    }

    /**
     * The alert configuration as it is stored now, or null once removed.
     */
    public static ConfigAlert reload(ConfigAlert config) {
        return new Select().from(ConfigAlert.class).where("Id = ?", config.getId()).executeSingle();
    }

    /**
     * The items stored in the alert's item file.
     */
    public static List<AlertItem> storedItems(ConfigAlert config) {
        File dir = RuntimeEnvironment.getApplication().getDir(AlertItemDataProvider.JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);
        return AlertItemDataProvider.readItemsFromJson(new File(dir, AlertItemDataProvider.getFileName(config.getAlert()))).getData();
    }

    /**
     * Runs the main looper until the condition holds: loaders and tasks work on other threads
     * and post their results to it.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
