/*
 * Robolectric tests for the alert list, an alert's screen and its configuration screen, working on
 * alerts saved through CreateAlertTask and on scans written through AlertItemDataProvider. Each
 * test saves alerts with saveAlert, fakes a finished scan with scan (built from item), then builds
 * the activities and waits with AppTestSupport.waitFor until their loaders have filled the views.
 * Row views are read only after layout, because list views create children only when laid out. Two
 * tests hold the ActiveAndroid class lock while opening a screen, so that a scan or a recreate
 * lands before the screen's first load.
 */
package com.dorvatia.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFrequency;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.model.data.AlertItemData;
import com.dorvatia.app.model.data.AlertItemDataImage;
import com.dorvatia.app.model.data.AlertItemDataText;
import com.dorvatia.app.provider.AlertItemDataProvider;
import com.dorvatia.app.task.CreateAlertTask;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alert list, an alert's screen and its edit / delete screen, with alerts saved by
 * CreateAlertTask and item files written by AlertItemDataProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertScreensTest {

    /**
     * Page URL for alerts whose items carry no image or link, so nothing in those tests resolves
     * against it.
     */
    private static final String PAGE = "http://example.com/dir/page.html";
    /**
     * 2 × 3600 × 1000 = 7,200,000 ms; scan backdates the last-scan date by this, which the screens
     * render as "2 hours ago".
     */
    private static final long TWO_HOURS = 2 * 3600 * 1000L;

    /**
     * Used to build intents, to create the provider and to find the item file directory.
     */
    private Context app;

    @Before
    public void setUp() {
        // Resets stored preferences so that settings from one test do not carry into the next.
        AppTestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void alertListShowsAlertsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The empty view appearing shows that the first load of the empty database has finished
        // before any alert is saved.
        AppTestSupport.waitFor(() -> list.getEmptyView().getVisibility() == View.VISIBLE);

        // Shoes is saved but never scanned, so its row must read "Never run" with a count of 0.
        saveAlert("Shoes", PAGE);
        ConfigAlert books = saveAlert("Books", PAGE);
        // The scan's update broadcast reloads the list
        scan(books, item(books, "Dune", null, null, true), item(books, "Emma", null, null, true));
        AppTestSupport.waitFor(() -> list.getCount() == 2);

        // The list has no child rows until it is measured and laid out.
        layout(main);
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        assertRow(list.getChildAt(0), "Shoes", "Never run", "0");
        // The count of 2 comes from scan, which sets the new-item count to the number of items
        // passed.
        assertRow(list.getChildAt(1), "Books", "Last run 2 hours ago", "2");

        list.getChildAt(1).performClick();
        // The row click's intent is read from the shadow and used to build the screen, so the
        // title check proves that the intent carries the Books alert.
        Intent open = shadowOf(main).getNextStartedActivity();
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> "Books".equals(text(screen, R.id.title)));
    }

    @Test
    public void alertScreenShowsItemsExpandsGridAndOpensLinks() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response per image fetch; the body is not a real image, because only the
        // request paths are checked.
        server.enqueue(new MockResponse().setBody("png"));
        server.enqueue(new MockResponse().setBody("png"));
        server.start();
        try {
            // The page is served by the mock server, so relative image and link paths resolve to
            // it as well.
            String page = server.url("/dir/page.html").toString();
            ConfigAlert conf = saveAlert("Books", page);
            AlertItem dune = item(conf, "Dune", "img/dune.png", "book/1.html", true);
            // The second item has no name, an absolute image URL, no link, and is not new.
            scan(conf, dune, item(conf, null, server.url("/abs.png").toString(), null, false));

            AlertActivity screen = openAlert(conf);
            ListView list = (ListView) screen.findViewById(R.id.alertItemListView);
            AppTestSupport.waitFor(() -> list.getCount() == 2 && "Books".equals(text(screen, R.id.title)));
            // The subtitle comes from the last-scan date that scan set two hours back.
            assertEquals("Last scan 2 hours ago", text(screen, R.id.subtitle));

            layout(screen);
            View row = list.getChildAt(0);
            assertEquals("Dune", text(row, R.id.alertItemLabel));
            // The expected text is built from the item's own discover date, so the check does not
            // depend on the clock.
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(dune.getDiscoverDate());
            assertEquals(date, text(row, R.id.alertItemDate));
            // The hot icon follows the new flag: shown for Dune, hidden for the second item, which
            // was built with isNew false.
            assertEquals(View.VISIBLE, row.findViewById(R.id.alertItemHotIcon).getVisibility());
            View other = list.getChildAt(1);
            // An item with no entry for the name selector is labelled "No Name".
            assertEquals("No Name", text(other, R.id.alertItemLabel));
            assertEquals(View.GONE, other.findViewById(R.id.alertItemHotIcon).getVisibility());

            // The toggle expands the grid: one labelled cell per selector
            View grid = row.findViewById(R.id.alertItemExpandView);
            assertEquals(View.GONE, grid.getVisibility());
            row.findViewById(R.id.alertItemCollapseView).performClick();
            assertEquals(View.VISIBLE, grid.getVisibility());
            // The grid's first child holds one cell per selector, in stack order: Name first, then
            // Picture.
            ViewGroup cells = (ViewGroup) ((ViewGroup) row.findViewById(R.id.alertItemGridData)).getChildAt(0);
            assertEquals("Name", text(cells.getChildAt(0), R.id.alertItemDataLabel));
            assertEquals("Dune", text(cells.getChildAt(0), R.id.alertItemDataValue));
            assertEquals("Picture", text(cells.getChildAt(1), R.id.alertItemDataLabel));
            assertTrue(cells.getChildAt(1).findViewById(R.id.alertItemDataValue) instanceof ImageView);

            // Images are fetched from absolute URLs, relative ones resolved against the page
            HashSet<String> fetched = new HashSet<>();
            // Each takeRequest blocks for up to 10 seconds; a set is used because the two fetches
            // may arrive in either order.
            for (int i = 0; i < 2; i++) {
                fetched.add(server.takeRequest(10, TimeUnit.SECONDS).getPath());
            }
            // "img/dune.png" resolved against /dir/page.html gives /dir/img/dune.png, while the
            // absolute URL is fetched as it stands.
            assertEquals(new HashSet<>(Arrays.asList("/dir/img/dune.png", "/abs.png")), fetched);

            // "book/1.html" resolves against the page directory to /dir/book/1.html and is opened
            // as ACTION_VIEW.
            row.findViewById(R.id.alertItemExpandLink).performClick();
            Intent link = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(server.url("/dir/book/1.html").toString(), link.getDataString());
            // The second item has no block link, so its link button is hidden.
            assertEquals(View.GONE, other.findViewById(R.id.alertItemExpandLink).getVisibility());

            shadowOf(screen).clickMenuItem(R.id.action_link_page);
            // The menu action opens the alert's own page URL.
            assertEquals(page, shadowOf(screen).getNextStartedActivity().getDataString());

            // A row made for an item without a name, reused for one with a name, shows it
            View reused = list.getAdapter().getView(0, other, list);
            ViewGroup reusedCells = (ViewGroup) ((ViewGroup) reused.findViewById(R.id.alertItemGridData)).getChildAt(0);
            assertEquals("Dune", text(reusedCells.getChildAt(0), R.id.alertItemDataValue));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void openingAnAlertMarksItsItemsRead() throws Exception {
        ConfigAlert conf = saveAlert("Books", PAGE);
        scan(conf, item(conf, "Dune", null, null, true), item(conf, "Emma", null, null, true));

        AlertActivity screen = openAlert(conf);
        ListView list = (ListView) screen.findViewById(R.id.alertItemListView);
        AppTestSupport.waitFor(() -> list.getCount() == 2);

        // Opening the screen alone must clear the alert's new-item count and the new flag on every
        // stored item.
        assertEquals(0, AppTestSupport.reload(conf).getCountNewItems());
        for (AlertItem stored : AppTestSupport.storedItems(conf)) {
            assertFalse(stored.isNew());
        }
    }

    @Test
    public void scanStoredBeforeTheScreenHasLoadedIsShown() throws Exception {
        ConfigAlert conf = saveAlert("Books", PAGE);
        AlertActivity screen;
        // The screen's loaders wait for the database while the scan's broadcast comes in
        synchronized (ActiveAndroid.class) {
            // The Java lock is reentrant, so scan's own saves on this thread are not blocked,
            // while the screen's load waits until the block exits.
            screen = openAlert(conf);
            scan(conf, item(conf, "Dune", null, null, true));
        }
        ListView list = (ListView) screen.findViewById(R.id.alertItemListView);
        // The one row appearing shows that the broadcast received before the first load was not
        // lost.
        AppTestSupport.waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void alertScreenWaitsForTheFirstScanThenShowsEmptyThenItems() throws Exception {
        ConfigAlert conf = saveAlert("Books", PAGE);
        AlertActivity screen = openAlert(conf);
        View waiting = screen.findViewById(R.id.alertItemWaiting);
        View empty = screen.findViewById(R.id.alertItemEmptyList);
        ListView list = (ListView) screen.findViewById(R.id.alertItemListView);
        // Before any scan, the waiting view is shown and the empty view stays hidden.
        AppTestSupport.waitFor(() -> waiting.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        AppTestSupport.waitFor(() -> "Never scanned".equals(text(screen, R.id.subtitle)));

        // Each scan's update broadcast reloads the header and the items
        scan(conf);
        AppTestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waiting.getVisibility());
        AppTestSupport.waitFor(() -> "Last scan 2 hours ago".equals(text(screen, R.id.subtitle)));

        scan(conf, item(conf, "Dune", null, null, true));
        AppTestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.GONE, waiting.getVisibility());
    }

    @Test
    public void editScreenSavesAndRemovesAnAlert() throws Exception {
        saveAlert("Shoes", PAGE);
        ConfigAlert conf = saveAlert("Books", PAGE);
        scan(conf, item(conf, "Dune", null, null, true));
        // The controller is kept so that the screen can be paused and stopped once the edit intent
        // is captured.
        ActivityController<AlertActivity> screen = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.createActivityIntent(app, conf.getAlert())).setup();
        screen.get().findViewById(R.id.floating_action_button).performClick();
        Intent edit = shadowOf(screen.get()).getNextStartedActivity();
        // The alert screen is moved to the background, as happens when the edit screen opens over
        // it.
        screen.pause().stop();

        // Turned before the alert has loaded, the screen still shows it
        ActivityController<ScapyConfigActivity> turned;
        // Recreating while the lock is held simulates a rotation before the load finishes; the
        // title must still appear after the block.
        synchronized (ActiveAndroid.class) {
            turned = Robolectric.buildActivity(ScapyConfigActivity.class, edit).setup();
            turned.recreate();
        }
        AppTestSupport.waitFor(() -> "Books".equals(text(turned.get(), R.id.editTitle)));

        // A fresh screen is built from the same intent for the edit itself.
        ScapyConfigActivity config = openConfig(edit, "Books");
        // NOTIFY_EVERY_HOUR is displayed as "Every hour", and the main info shows the label of the
        // selector passed to ConfigAlert.
        assertEquals("Every hour", text(config, R.id.alertConfigFrequencyValue));
        assertEquals("Name", text(config, R.id.alertConfigMainInfoValue));
        ((EditText) config.findViewById(R.id.editTitle)).setText("Novels");
        shadowOf(config).clickMenuItem(R.id.action_save_alert);
        // Saving finishes the screen; the stored title is checked only after that.
        AppTestSupport.waitFor(config::isFinishing);
        assertEquals("Novels", AppTestSupport.reload(conf).getTitle());

        // Remove: Cancel keeps the alert, OK deletes its rows and item file
        ScapyConfigActivity remove = openConfig(edit, "Novels");
        remove.findViewById(R.id.button_remove_alert).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running pending main-looper work ensures that any removal Cancel might have started has
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppTestSupport.reload(conf));
        remove.findViewById(R.id.button_remove_alert).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK path ends by starting the next screen, so the test waits for that intent before
        // checking the database.
        AppTestSupport.waitFor(() -> shadowOf(remove).peekNextStartedActivity() != null);

        Intent next = shadowOf(remove).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppTestSupport.reload(conf));
        // The Alert row itself must be gone, not only its ConfigAlert.
        assertNull(new Select().from(Alert.class).where("Id = ?", conf.getAlert().getId()).executeSingle());
        List<AlertSelector> selectors = new Select().from(AlertSelector.class).execute();
        // Each saved alert has three selectors (base, Name, Picture), so 3 left means only Shoes'
        // selectors remain.
        assertEquals(3, selectors.size());
        // The Books alert's item file in the provider's directory must be deleted too.
        assertFalse(new File(app.getDir(AlertItemDataProvider.JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE),
                AlertItemDataProvider.getFileName(conf.getAlert())).exists());

        // The main list is built from the intent that the remove step started, and must show only
        // Shoes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        AppTestSupport.waitFor(() -> list.getCount() == 1);
        layout(main);
        assertEquals("Shoes", text(list.getChildAt(0), R.id.alertTitle));
    }

    // ============================================
    // Set-up through the app's own code
    // ============================================

    /**
     * An alert on blocks "li.item" with a text selector "Name" (the main data) and an image
     * selector "Picture", saved as the configuration screen saves it.
     */
    private static ConfigAlert saveAlert(String title, String url) throws Exception {
        // Builds the alert the way the configuration screen does; the base selector has no label.
        Alert alert = new Alert();
        alert.setDocumentUrl(url);
        alert.setBase(AppTestSupport.selector(alert, "li.item", null));
        AlertSelector name = AppTestSupport.selector(alert, "li.item > span.name", "Name");
        // Stack order matters: index 0 is Name and index 1 is Picture, which item and the grid
        // checks rely on.
        alert.getStackSelector().add(name);
        alert.getStackSelector().add(AppTestSupport.selector(alert, "li.item > img", "Picture"));
        ConfigAlert conf = new ConfigAlert(title, AlertFrequency.NOTIFY_EVERY_HOUR, true, name);
        conf.setAlert(alert);
        // Waits up to 10 seconds for the task and requires it to report success; afterwards the
        // selectors carry the ids that item uses as keys.
        assertTrue(new CreateAlertTask().execute(conf).get(10, TimeUnit.SECONDS));
        return conf;
    }

    /**
     * What a scan two hours ago stores: the item file (with its update broadcast), then the
     * last-scan date and the new-item count.
     */
    private void scan(ConfigAlert conf, AlertItem... items) {
        AlertItemContainer container = new AlertItemContainer(conf);
        container.getData().addAll(Arrays.asList(items));
        // Writes the item file first; its update broadcast is what makes the open screens reload.
        assertTrue(new AlertItemDataProvider(app).insert(container));
        // The date is relative to now, so the screens render it as "2 hours ago".
        conf.setDateLastScan(new Date(System.currentTimeMillis() - TWO_HOURS));
        conf.setCountNewItems(items.length);
        conf.save();
        // The insert's update broadcast is delivered now, before any screen is open
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertItem item(ConfigAlert conf, String name, String image, String link, boolean isNew) {
        // Must be called after saveAlert, since each data value is keyed by its selector's id.
        AlertItem item = new AlertItem();
        List<AlertSelector> selectors = conf.getAlert().getStackSelector();
        if (name != null) {
            AlertItemData text = new AlertItemDataText();
            // The name is wrapped in a span and parsed, so the text data extracts it the same way
            // it would from a scanned page.
            text.extractFromElement(Jsoup.parse("<span>" + name + "</span>").select("span").first());
            item.getData().put(selectors.get(0).getId(), text);
        }
        // A null name or image leaves that selector's key out of the item's data, which the
        // screens show as "No Name" or as no image.
        if (image != null) {
            AlertItemData picture = new AlertItemDataImage();
            picture.extractFromElement(Jsoup.parse("<img src=\"" + image + "\">").select("img").first());
            item.getData().put(selectors.get(1).getId(), picture);
        }
        item.setBlockLink(link);
        item.setNew(isNew);
        return item;
    }

    private AlertActivity openAlert(ConfigAlert conf) {
        // Opens the screen through the same intent factory that the app uses.
        return Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.createActivityIntent(app, conf.getAlert())).setup().get();
    }

    private static ScapyConfigActivity openConfig(Intent edit, String title) throws Exception {
        ScapyConfigActivity config = Robolectric.buildActivity(ScapyConfigActivity.class, edit).setup().get();
        // Returns only once the alert has loaded into the title field.
        AppTestSupport.waitFor(() -> title.equals(text(config, R.id.editTitle)));
        return config;
    }

    // ============================================
    // Views
    // ============================================

    private static void assertRow(View row, String title, String lastRun, String count) {
        assertEquals(title, text(row, R.id.alertTitle));
        assertEquals(lastRun, text(row, R.id.alertLastUpdateDate));
        assertEquals(count, text(row, R.id.alertCount));
    }

    private static String text(Activity activity, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // Same lookup as the Activity version, but within a single row or cell.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Lays the screen out, so that list views hold their rows.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An exact 480 × 2000 size is tall enough that every row these tests read gets a view.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 2000);
    }
}
