/*
 * End-to-end Robolectric tests of the Scapy picker and alert configuration. A MockWebServer serves
 * page.html with an inline script and an HTML comment added to its head, and each test starts
 * ScapyActivity on it. The tests then play the script's part by calling the JavaScript interface's
 * ack and error methods with contexts cut from context.json. They check the views, the script
 * calls sent back through evaluateJavascript, the help tips, the check before configuration and
 * the rows ActiveAndroid saves. Each step idles the main looper, so whatever ack and the clicks
 * post there runs before the checks.
 */
package com.dorvatia.app;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.dialog.ScapyActionDialog;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFrequency;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.ScapyDataLayer;
import com.dorvatia.app.model.javascript.ScapyJsInterface;
import com.dorvatia.app.webview.ScapyWebView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import rx.observers.TestSubscriber;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scapy on a page served on 127.0.0.1, the picker script's part played with the
 * JSON it sends (src/test/resources/scapy/context.json, made by the real script on page.html),
 * the check, the configuration and the saved alert.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertCreationTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Picks 2 and 3 get empty labels; the tests then expect them shown and saved as Image and
     * Link.
     */
    private static final String[] LABELS = {"Title", "Price", "", ""};

    private Context app;
    private MockWebServer server;
    private String url;
    private ActivityController<ScapyActivity> controller;
    private ScapyActivity activity;
    private ScapyWebView webView;
    private ScapyJsInterface js;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetPreferences();
        // The data layer is a process-wide singleton: each test starts with a new one
        Field instance = ScapyDataLayer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();

        server = new MockWebServer();
        // One response is queued: page.html with an inline script and an HTML comment added before
        // </head>, both of which the first test expects to be stripped.
        server.enqueue(new MockResponse().setBody(AppTestSupport.resource("page.html")
                .replace("</head>", "<script>document.title='x';</script><!-- ad --></head>")));
        server.start();
        // The base URL every test opens; the first test checks that the web view uses it as its
        // base URL.
        url = server.url("/shop").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The script's context with the first stackSize picks, current = pick #current (or none). */
    private static String context(int stackSize, Integer current, int baseCount) throws Exception {
        // Each call reparses context.json, so edits to the tree never carry over to the next call.
        ObjectNode ctx = (ObjectNode) MAPPER.readTree(AppTestSupport.resource("context.json"));
        ArrayNode all = (ArrayNode) ctx.get("stack");
        ArrayNode stack = MAPPER.createArrayNode();
        // Keeps picks 0 to stackSize-1; for example, context(2, null, 3) gives a stack of picks 0
        // and 1, no current pick and a base count of 3.
        for (int i = 0; i < stackSize; i++) {
            stack.add(all.get(i));
        }
        ctx.set("stack", stack);
        // A null current becomes a JSON null rather than a missing key.
        ctx.set("current", current == null ? NullNode.getInstance() : all.get(current));
        ((ObjectNode) ctx.get("base")).put("count", baseCount);
        return ctx.toString();
    }

    private void ack(String action, String context) {
        // Sends the script's acknowledgement through the bridge with null as the last argument;
        // idling then runs what the bridge posts to the main thread.
        js.ack(action, context, null);
        shadowOf(getMainLooper()).idle();
    }

    private ShadowWebView web() {
        return shadowOf(webView);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** Starts Scapy on a URL; for a valid one, waits for the page to reach the web view. */
    private ScapyActivity startScapy(String pageUrl) throws Exception {
        Intent intent = new Intent(app, ScapyActivity.class).putExtra("com.dorvatia.app.URL", pageUrl);
        controller = Robolectric.buildActivity(ScapyActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        // For an invalid URL the activity finishes during creation, and there is no web view to
        // look up.
        if (!activity.isFinishing()) {
            webView = (ScapyWebView) view(R.id.webView);
            js = webView.getJsInterface();
            // The page reaches the web view asynchronously, so this polls until
            // loadDataWithBaseURL has been called.
            AppTestSupport.waitFor(() -> web().getLastLoadDataWithBaseURL() != null);
        }
        return activity;
    }

    /** The user clicks pick #i, validates it with the FAB and names it in the label dialog. */
    private void pick(int i, int baseCount) throws Exception {
        // Click ack with the i earlier picks in the stack and pick i as current. The FAB must send
        // Scapy.valid(), and the valid ack with i+1 picks and no current opens the label dialog.
        ack("click", context(i, i, baseCount));
        view(R.id.fab).performClick();
        assertEquals("Scapy.valid();", web().getLastEvaluatedJavascript());
        ack("valid", context(i + 1, null, baseCount));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_scapy_label)).setText(LABELS[i]);
        // The label dialog's neutral button stores the typed label.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickCreateAlert() {
        // Starts the check of the page and, when it passes, opens ScapyConfigActivity.
        view(R.id.buttonScapyValidStep).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The picking and the check as the user does them: four picks, then "create alert". */
    private Intent configurationIntent() throws Exception {
        startScapy(url);
        // The initialize ack with an empty stack readies the picker before the picks.
        ack("initialize", context(0, null, 3));
        for (int i = 0; i < 4; i++) {
            pick(i, 3);
        }
        clickCreateAlert();
        // The check runs asynchronously, so the helper waits with peek and then takes the started
        // intent.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scapyLoadsCleanedPageAndFollowsTheScript() throws Exception {
        startScapy(url);

        // Downloaded with the web view's user agent, cleaned, cached, loaded in the web view
        RecordedRequest request = server.takeRequest();
        assertEquals("/shop", request.getPath());
        assertEquals(webView.getSettings().getUserAgentString(), request.getHeader("User-Agent"));
        ShadowWebView.LoadDataWithBaseURL loaded = web().getLastLoadDataWithBaseURL();
        assertEquals(url, loaded.baseUrl);
        assertTrue(loaded.data.contains("Green table"));
        // The inline script and the HTML comment added in setUp must both be gone from the loaded
        // data.
        assertFalse(loaded.data.contains("<script") || loaded.data.contains("<!--"));
        ScapyState state = ScapyDataLayer.getInstance().state();
        // The cleaned page is also written to the cache directory, under the file name the state
        // holds, with the same content.
        assertEquals(loaded.data, IOUtils.toString(
                new File(app.getCacheDir(), state.getDocumentCacheFilename()).toURI(), "UTF-8"));

        // Page finished: boot.js is injected; it loads the script from the assets
        WebViewClient client = web().getWebViewClient();
        // The web view does not run the page here, so the client callbacks are called by hand.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        assertTrue(web().getLastEvaluatedJavascript().contains("localhost:5894/dist/scapy.js"));
        // The client answers requests for the script URL itself; the body is expected to contain
        // ScapyAndroid.
        WebResourceResponse script = client.shouldInterceptRequest(webView, "http://localhost:5894/dist/scapy.js");
        assertTrue(IOUtils.toString(script.getData(), "UTF-8").contains("ScapyAndroid"));
        assertTrue(js.getScapyCssFile().length() > 0);
        // Other scripts of the page are blocked
        InputStream blocked = client.shouldInterceptRequest(webView, server.url("/ad.js").toString()).getData();
        // A blocked request gets a response with an empty stream, so read() returns -1.
        assertEquals(-1, blocked.read());

        // The script is ready: the page replaces the progress
        ack("configure", context(0, null, 3));
        ack("initialize", context(0, null, 3));
        // Only once configure and initialize have come does the page show in place of the
        // progress.
        assertEquals(View.VISIBLE, view(R.id.webViewContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.progressContainer).getVisibility());

        // Click: edit bar with the type and count of the current selection
        ack("click", context(0, 0, 3));
        assertEquals(View.VISIBLE, view(R.id.ScapyEditBarContainer).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fab).getVisibility());
        // The count text uses the plural resource with the current pick's count of 3 as both the
        // quantity and the argument.
        assertEquals(app.getResources().getQuantityString(R.plurals.scapy_content_info_text_current_count, 3, 3),
                ((TextView) view(R.id.currentScapySelectorCount)).getText().toString());
        // The test reads mToolbar directly, as it is in ScapyActivity's package.
        assertTrue(activity.mToolbar.getMenu().findItem(R.id.action_scapy_cancel).isVisible());

        // Valid: label dialog, then the bar returns to its default state
        view(R.id.fab).performClick();
        assertEquals("Scapy.valid();", web().getLastEvaluatedJavascript());
        ack("valid", context(1, null, 3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_scapy_label)).setText("Title");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();

        // The typed label is kept in the state's context, on stack entry 0.
        assertEquals("Title", state.getJsContext().getStack().get(0).getLabel());
        assertEquals(View.VISIBLE, view(R.id.ScapyDefaultBarContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.ScapyEditBarContainer).getVisibility());
        assertEquals(View.GONE, view(R.id.fab).getVisibility());
        ListView slider = (ListView) view(R.id.scapySliderListView);
        // One validated pick gives one slider row.
        assertEquals(1, slider.getAdapter().getCount());

        // A later page that redirects gets boot.js once it has loaded
        String moved = server.url("/moved").toString();
        client.onPageStarted(webView, url, null);
        // A redirect to a new URL, followed by that page's start and finish, must still lead to
        // boot.js being injected.
        client.shouldOverrideUrlLoading(webView, moved);
        client.onPageStarted(webView, moved, null);
        client.onPageFinished(webView, moved);
        assertTrue(web().getLastEvaluatedJavascript().contains("localhost:5894/dist/scapy.js"));
    }

    @Test
    public void invalidUrlShowsErrorAndFinishes() throws Exception {
        startScapy("not a page");
        assertTrue(activity.isFinishing());
        // A bad URL argument is reported with its error string as a toast.
        assertEquals(app.getString(R.string.error_scapy_arg_url), ShadowToast.getTextOfLatestToast());

        // Started with neither a URL nor a shared text
        ScapyActivity.start(activity, new Bundle());
        // An empty bundle holds neither a URL nor EXTRA_TEXT, and the activity built from that
        // intent also finishes.
        Intent empty = shadowOf(activity).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(ScapyActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void ackBeforeTheMenuIsMadeIsHandled() {
        Intent intent = new Intent(app, ScapyActivity.class).putExtra("com.dorvatia.app.URL", url);
        // Only create() has run, so the options menu does not exist yet when the initialize ack
        // arrives; the test passes if the rest of the lifecycle runs without throwing.
        controller = Robolectric.buildActivity(ScapyActivity.class, intent).create();
        ScapyDataLayer.getInstance().send(new JsActionEventAck(JsActionType.ACTION_INITIALIZE, null));
        controller.start().resume().visible();
    }

    /** The action list of a slider row: one choice, then done. */
    private void assertOneChoice(int action) {
        TestSubscriber<Integer> choice = new TestSubscriber<>();
        // unsafeSubscribe skips RxJava's SafeSubscriber wrapper; the item tapped in the newest
        // dialog must be emitted once, followed by completion.
        ScapyActionDialog.create(activity).unsafeSubscribe(choice);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        shadowOf(getMainLooper()).idle();
        choice.assertValue(action);
        choice.assertCompleted();
    }

    private void chooseRowAction(View row, int action) {
        // The row's edit button opens the action list; items 0, 1 and 2 act below as rename, reset
        // and delete.
        row.findViewById(R.id.actionEditButton).performClick();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, action, action);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void sliderRowsAndMenuItemsSendRequestsToTheScript() throws Exception {
        startScapy(url);
        ack("initialize", context(0, null, 3));
        pick(0, 3);
        pick(1, 3);
        pick(2, 3);

        ListView slider = (ListView) view(R.id.scapySliderListView);
        assertEquals(3, slider.getAdapter().getCount());
        // With no recycled view, getView builds row 2, the third pick, afresh.
        View row = slider.getAdapter().getView(2, null, slider);
        assertEquals("Image", ((TextView) row.findViewById(R.id.labelText)).getText().toString());
        assertEquals(app.getResources().getQuantityString(R.plurals.scapy_slider_item_count, 3, 3),
                ((TextView) row.findViewById(R.id.countLabel)).getText().toString());

        chooseRowAction(row, 1);
        // Reset and delete name the pick by its script id, 3 here, not by its row index 2;
        // findSelector(3) below confirms the mapping.
        assertEquals("Scapy.reset(3);", web().getLastEvaluatedJavascript());
        chooseRowAction(row, 2);
        assertEquals("Scapy.delete(3);", web().getLastEvaluatedJavascript());
        chooseRowAction(row, 0);
        AlertDialog label = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) label.findViewById(R.id.edit_scapy_label)).setText("Photo");
        label.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Photo", ScapyDataLayer.getInstance().state().findSelector(3).getLabel());
        // Checks the action dialog on its own: choosing item 1 emits 1 and completes.
        assertOneChoice(1);

        ack("click", context(3, 3, 3));
        // Pick 3 is a link, so the link icon and the link plural text are shown.
        assertEquals(R.drawable.ic_link_white_24px, shadowOf(
                ((ImageView) view(R.id.currentScapySelectorType)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getResources().getQuantityString(R.plurals.scapy_content_info_link_current_count, 3, 3),
                ((TextView) view(R.id.currentScapySelectorCount)).getText().toString());
        // Cancel in the menu asks the script to cancel; the cancel ack then hides the FAB and
        // brings back the default bar.
        shadowOf(activity).clickMenuItem(R.id.action_scapy_cancel);
        assertEquals("Scapy.cancel();", web().getLastEvaluatedJavascript());
        ack("cancel", context(3, null, 3));
        assertEquals(View.GONE, view(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ScapyDefaultBarContainer).getVisibility());

        ack("click", context(3, 3, 3));
        shadowOf(activity).clickMenuItem(R.id.action_scapy_clear);
        assertEquals("Scapy.clear();", web().getLastEvaluatedJavascript());
        // The clear ack has an empty stack, so the slider empties and the cancel item hides.
        ack("clear", context(0, null, 3));
        assertEquals(View.GONE, view(R.id.fab).getVisibility());
        assertFalse(activity.mToolbar.getMenu().findItem(R.id.action_scapy_cancel).isVisible());
        assertEquals(0, slider.getAdapter().getCount());
    }

    private String helpTitle() {
        // The help tip is a framework fragment, so it is found with getFragmentManager under its
        // tag.
        View help = activity.getFragmentManager().findFragmentByTag("ScapyActivity.ScapyHelpFragment").getView();
        return ((TextView) help.findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void helpTipsShowOnceSkipAndSwitchBack() throws Exception {
        startScapy(url);
        ack("configure", context(0, null, 3));
        assertEquals(View.VISIBLE, view(R.id.view_help_container).getVisibility());
        assertEquals(app.getString(R.string.scapy_help_action_configure_title), helpTitle());

        // Skip marks every tip seen: the click tip does not come
        activity.getFragmentManager().findFragmentByTag("ScapyActivity.ScapyHelpFragment").getView()
                .findViewById(android.R.id.button1).performClick();
        // With every tip marked seen, the click ack leaves the configure tip's title in place.
        ack("click", context(0, 0, 3));
        assertEquals(app.getString(R.string.scapy_help_action_configure_title), helpTitle());

        // "Switch tips" resets them: the click tip comes, once
        shadowOf(activity).clickMenuItem(R.id.action_scapy_switch_tips);
        // After the reset, the click ack shows the click tip and marks it seen in the preferences.
        ack("click", context(0, 0, 3));
        assertEquals(app.getString(R.string.scapy_help_action_click_title), helpTitle());
        assertTrue(AppPreferences.getInstance(app).hasScapyHelpSeen(AppPreferences.PrefKeyScapyHelp.SCAPY_HELP_CLICK));

        // Each tip seen is written to the preferences file, which outlives the app
        ack("configure", context(0, null, 3));
        // The default shared preferences file is read as text to see both tip keys stored.
        String stored = IOUtils.toString(new File(app.getDataDir(),
                "shared_prefs/" + app.getPackageName() + "_preferences.xml").toURI(), "UTF-8");
        assertTrue(stored.contains("scapy_help_click") && stored.contains("scapy_help_configure"));
    }

    @Test
    public void scriptErrorsShowTheirToasts() throws Exception {
        startScapy(url);
        // error() takes the action, the context and an error code; each code here maps to its own
        // toast string.
        js.error("click", context(1, null, 3), "error-update-fail-bad-base");
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_scapy_update_fail), ShadowToast.getTextOfLatestToast());
        js.error("valid", context(1, null, 3), "error-valid-fail-different-base");
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_scapy_valid_base_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createAlertChecksThePageThenOpensConfiguration() throws Exception {
        // Four picks against a base count of 3, which the check accepts.
        Intent next = configurationIntent();

        assertEquals(ScapyConfigActivity.class.getName(), next.getComponent().getClassName());
        // The configuration receives the web view's user agent, the same one used for the
        // download.
        assertEquals(webView.getSettings().getUserAgentString(),
                next.getStringExtra(ScapyConfigActivity.EXTRA_USER_AGENT));
        // The alert arrives parcelled: its stack keeps the four picks in order, the third named
        // Image.
        Alert alert = next.getParcelableExtra(ScapyConfigActivity.EXTRA_ALERT_OBJECT);
        assertEquals(url, alert.getDocumentUrl());
        assertEquals("body > div.list > article.item", alert.getBase().getValue());
        assertEquals(4, alert.getStackSelector().size());
        assertEquals("Image", alert.getStackSelector().get(2).getLabel());

        // Back from the configuration, the picker still follows the script
        controller.pause().stop().restart().start().resume();
        ack("click", context(4, 0, 3));
        assertEquals(View.VISIBLE, view(R.id.ScapyEditBarContainer).getVisibility());
    }

    @Test
    public void checkRefusesAnotherBaseCountAndNoNetwork() throws Exception {
        startScapy(url);
        // The check accepts a base count of 3 elsewhere, so this pick's count of 2 must be refused
        // with its toast.
        pick(0, 2);
        clickCreateAlert();
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_scapy_different_base_count), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the check stops at once: the toast shows without waiting, and
        // nothing is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickCreateAlert();
        assertEquals(app.getString(R.string.message_network_need), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void configurationSavesTheAlertAndTheListShowsIt() throws Exception {
        ScapyConfigActivity config = Robolectric.buildActivity(ScapyConfigActivity.class,
                configurationIntent()).setup().get();
        shadowOf(getMainLooper()).idle();
        TextView mainInfo = (TextView) config.findViewById(R.id.alertConfigMainInfoValue);
        // The main info starts as the first pick's label.
        assertEquals("Title", mainInfo.getText().toString());

        // Empty title refused
        shadowOf(config).clickMenuItem(R.id.action_save_alert);
        // Saving with an empty title puts the error on the field and in a toast, and saves
        // nothing; one row is found later.
        EditText title = (EditText) config.findViewById(R.id.editTitle);
        assertEquals(app.getString(R.string.config_alert_title_error_empty), title.getError().toString());
        assertEquals(app.getString(R.string.config_alert_title_error_empty), ShadowToast.getTextOfLatestToast());
        title.setText("Shop");

        // Frequency dialog
        config.findViewById(R.id.alertConfigFrequency).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment frequency = (DialogFragment) config.getFragmentManager().findFragmentByTag("Fragment.Dialog.Frequency");
        ((SeekBar) frequency.getDialog().findViewById(R.id.frequencySeekBar)).setProgress(AlertFrequency.NOTIFY_EVERY_DAY.ordinal());
        frequency.getDialog().findViewById(android.R.id.button1).performClick();
        assertEquals(AlertFrequency.NOTIFY_EVERY_DAY.getName(config),
                ((TextView) config.findViewById(R.id.alertConfigFrequencyValue)).getText().toString());

        // Main data dialog
        config.findViewById(R.id.alertConfigMainInfo).performClick();
        shadowOf(getMainLooper()).idle();
        android.app.AlertDialog mainData = (android.app.AlertDialog) ((DialogFragment) config.getFragmentManager()
                .findFragmentByTag("Fragment.Dialog.MainData")).getDialog();
        // Row 1 is the second pick, Price, chosen as the main data.
        mainData.getListView().performItemClick(null, 1, 1);
        mainData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Price", mainInfo.getText().toString());

        // Save: rows in SQLite, then the alert list
        shadowOf(config).clickMenuItem(R.id.action_save_alert);
        // Saving runs asynchronously, so the test waits until MainActivity is started.
        AppTestSupport.waitFor(() -> shadowOf(config).peekNextStartedActivity() != null);
        Intent main = shadowOf(config).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        List<ConfigAlert> saved = new Select().from(ConfigAlert.class).execute();
        assertEquals(1, saved.size());
        ConfigAlert configAlert = saved.get(0);
        assertEquals("Shop", configAlert.getTitle());
        assertEquals(AlertFrequency.NOTIFY_EVERY_DAY, configAlert.getFrequency());
        assertEquals(webView.getSettings().getUserAgentString(), configAlert.getUserAgentUsed());
        assertEquals("span.price", configAlert.getMainSelector().getValue());
        Alert alert = configAlert.getAlert();
        assertEquals(url, alert.getDocumentUrl());
        assertEquals("body > div.list > article.item", alert.getBase().getValue());
        // The selector rows are read back here, before the stack is walked.
        alert.loadSelectors();
        StringBuilder selectors = new StringBuilder();
        for (AlertSelector selector : alert.getStackSelector()) {
            selectors.append(selector.getLabel()).append('=').append(selector.getValue()).append(';');
        }
        // The empty labels were saved as Image and Link.
        assertEquals("Title=h2.title;Price=span.price;Image=img.thumb;Link=a.more;", selectors.toString());

        MainActivity list = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list fills asynchronously, so the test waits for its one row.
        AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Shop", ((TextView) row.findViewById(R.id.alertTitle)).getText().toString());
        // A new alert has never run, so the date shows the never-run text and the count is 0.
        assertEquals(app.getString(R.string.mainactivity_alertlist_never_run),
                ((TextView) row.findViewById(R.id.alertLastUpdateDate)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.alertCount)).getText().toString());
    }
}
