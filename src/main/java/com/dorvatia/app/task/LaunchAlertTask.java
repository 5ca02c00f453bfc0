/*
 * Scans one web page for an alert, as a Groundy background task. It reads a URL and a config alert
 * id, downloads the page to a temporary cache file, then parses and cleans it and deletes the
 * file. getItemsFromDocument turns each block matched by the base selector into an item holding
 * one data value per selector. The items are written to the alert's item file through
 * AlertItemDataProvider. The config alert then stores the scan date and item count, and the result
 * reports the alert id and how the count changed.
 */
package com.dorvatia.app.task;

import android.content.Context;

import com.activeandroid.query.Select;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.model.data.AlertItemData;
import com.dorvatia.app.model.data.AlertItemDataImage;
import com.dorvatia.app.model.data.AlertItemDataText;
import com.dorvatia.app.provider.AlertItemDataProvider;
import com.dorvatia.app.utils.ScapyUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LaunchAlertTask extends GroundyTask {

    /**
     * The url of the targeted page, to scan for matching alert contents
     */
    public static final String PARAM_URL = "AlertTask.url";

    /**
     * The id of configuration linked to the alert matching the result content
     */
    public static final String PARAM_ID_ALERT_CONF = "AlertTask.idAlert";


    /**
     * Difference in the count of new items since the previous scan
     */
    public static final String TASK_RESULT_DIFF_NEW_ITEMS_COUNT = "AlertTask.result.diffNewItemsCount";

    /**
     * Result key for the alert id, set on success and on a download or parse failure.
     */
    public static final String TASK_RESULT_ID_ALERT = "AlertTask.result.idAlert";

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/4E423F";

    private static final String TAG = LaunchAlertTask.class.getSimpleName();

    /**
     * One client per task instance, with no cookie handler, unlike ScapyDownloadTask.
     */
    private final OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * Created lazily on first use and then reused by later runs of the same instance.
     */
    private Random random;


    @Override
    protected TaskResult doInBackground() {
        TaskResult result;

        // Argument retrieve
        String url = getStringArg(PARAM_URL, null);
        Long alertId = getLongArg(PARAM_ID_ALERT_CONF, -1L);

        // A missing argument gives cancelled() rather than failed(), and the result carries no
        // alert id.
        if (url == null || alertId < 0) {
            Logif.e(TAG, "Task failed : bad argument (url or alert id)");
            result = cancelled();
        } else {

            ConfigAlert configAlert = new Select().from(ConfigAlert.class).where("Id = ?", alertId).executeSingle();
            // The alert may have been deleted since the task was queued
            if (configAlert == null) {
                result = failed();
                return result;
            }
            Alert alert = configAlert.getAlert();
            alert.loadSelectors();

            Logif.i(TAG, String.format("Start launch task for alert #%s '%s'", alertId, configAlert.getTitle()));

            if (random == null)    random = new Random();

            // The config id, the current milliseconds and a random int go into the name, so two
            // runs for the same alert are unlikely to share a cache file.
            final String cacheFile = String.format("scapy_alert#%s_%s_%s.tmp", alertId, System.currentTimeMillis(), random.nextInt());
            Document document;
            try {
                File file = new File(getContext().getCacheDir(), cacheFile);
                String userAgent = configAlert.getUserAgentUsed();
                // Used when the config alert has no user agent of its own.
                if (userAgent == null) userAgent = DEFAULT_USER_AGENT;

                // create the request
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("User-Agent", userAgent)
                        .build();

                // sendRequest the http call
                Response response = mHttpClient.newCall(request).execute();
                // A non-2xx status becomes an exception, so it ends in the same failure path as a
                // network error.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                // Write the file
                InputStream inputStream = response.body().byteStream();
                FileUtils.copyInputStreamToFile(inputStream, file);

                // Check if we must quit the task
                if (isQuitting()) {
                    // The downloaded file is removed before cancelling so that nothing is left in
                    // the cache.
                    file.delete();
                    result = cancelled();
                    return result;
                }

                // Read file & parse document
                Logif.d(TAG, "File downloaded, loading & cleaning it...");
                document = Jsoup.parse(file, null, PARAM_URL);
                ScapyUtils.cleanDocument(document);

                Logif.d(TAG, "Document cleaned, delete the file...");
                file.delete();
                Logif.d(TAG, "Clean file cached & clean string sent as result");

            } catch (Exception e) {
                e.printStackTrace();
                // Deletes the temporary file however far the download got. The failed result still
                // carries the alert id for the caller.
                new File(getContext().getCacheDir(), cacheFile).delete();
                result = failed().add(TASK_RESULT_ID_ALERT, alert.getId());
                return result;
            }


            // Create a container for the new item found
            AlertItemContainer container = getItemsFromDocument(configAlert, document);

            // And update the item file and config alert item
            AlertItemDataProvider provider = new AlertItemDataProvider(getContext());
            File dataDir = getContext().getDir(AlertItemDataProvider.JSON_ALERT_FILES_DIR, Context.MODE_PRIVATE);
            File itemFile = new File(dataDir, AlertItemDataProvider.getFileName(alert));
            int countNewAlertItemDiff = 0;
            int countAlertItem;
            int oldCount = configAlert.getCountNewItems();

            // With no item file yet, this is the first scan, so every found item counts as new.
            // Otherwise the diff is the update's count minus the stored count: stored 5 and update
            // returns 8 gives 3, and a smaller count gives a negative diff.
            if (!itemFile.exists()) {
                Logif.v(TAG, "Initialisation of alert item file...");
                provider.insert(container);
                countAlertItem = container.getData().size();
                countNewAlertItemDiff = countAlertItem; // initialisation

            } else {
                Logif.v(TAG, "update item file...");
                countAlertItem = provider.update(container);
                countNewAlertItemDiff = countAlertItem - oldCount;
            }

            Logif.v(TAG, "Update database entries...");
            configAlert.setDateLastScan(new Date());
            // Stores the new count so that the next scan computes its diff against it.
            configAlert.setCountNewItems(countAlertItem);
            configAlert.save();

            result = succeeded()
                    .add(TASK_RESULT_ID_ALERT, alert.getId())
                    .add(TASK_RESULT_DIFF_NEW_ITEMS_COUNT, countNewAlertItemDiff);

            Logif.v(TAG, "Alert task succeed ! (AlertConf.Id : %s)", configAlert.getId());

        }

        return result;
    }

    /**
     * Extracts the items matching the alert selectors from the document
     */
    protected AlertItemContainer getItemsFromDocument(ConfigAlert configAlert, Document document) {
        Logif.d(TAG, "Read items from document...");

        AlertItemContainer container = new AlertItemContainer(configAlert);

        Alert alert = configAlert.getAlert();
        AlertSelector ruleBase = alert.getBase();

        Elements mainSelection = document.select(ruleBase.getValue());
        Iterator<Element> linkIterator = null;

        // Looks for a link in the base selector to attach to each block. The selector is cut after
        // the "> a" token, up to the next space. For "div.list > a.item span", indexOf gives 9,
        // iLink is 12 and the space is at 17, so link is "div.list > a.item". For "ul > a", no
        // space follows, so the whole selector is used.
        if (ruleBase.getValue().contains("> a")) {
            int iLink = ruleBase.getValue().indexOf("> a") + 3;
            int iSpace = ruleBase.getValue().indexOf(" ", iLink);
            String link = iSpace > 0 ? ruleBase.getValue().substring(0, iSpace) : ruleBase.getValue().substring(0, iLink);

            // Links are used only when there are exactly as many as blocks. The n-th link is then
            // paired with the n-th block in document order.
            if (document.select(link).size() == mainSelection.size()) {
                linkIterator = document.select(link).iterator();
            }

        }

        for (Element blockRoot : mainSelection) {
            AlertItem item = new AlertItem();

            Logif.v(TAG, "-------------------- Parse a new block");

            if (linkIterator != null) {
                Element link = linkIterator.next();

                if (link.hasAttr("href")) {
                    String target = link.attr("href");
                    item.setBlockLink(target);
                }
            }

            // With several selectors, each one is applied inside the block. With only one, the
            // whole block becomes the item's single value.
            if (alert.getStackSelector().size() > 1) { // custom bloc

                boolean isCurrentBlockEmpty = true;

                for (AlertSelector conf : alert.getStackSelector()) {

                    AlertItemData data = null;
                    // An empty selector value means the block root itself. CreateAlertTask stores
                    // that value when a selector equals the base.
                    if (conf.getValue().isEmpty()) {
                        data = instanciateAlertItemDataFrom(blockRoot);
                        data.extractFromElement(blockRoot);

                        Logif.v(TAG, "Parse block and found (%s) : '%s'", data.getClass().getSimpleName(), data.toString());

                        isCurrentBlockEmpty = isCurrentBlockEmpty && data.isEmpty();

                    } else {
                        Elements dataRoot = blockRoot.select(conf.getValue());

                        // A selector that matches nothing inside the block adds no entry. Where
                        // several elements match, only the first is read.
                        if (!dataRoot.isEmpty()) {
                            data = instanciateAlertItemDataFrom(dataRoot.first());
                            data.extractFromElement(dataRoot.first());

                            Logif.v(TAG, "Parse '%s' and found (%s) : '%s'", conf.getLabel(), data.getClass().getSimpleName(), data.toString());

                            isCurrentBlockEmpty = isCurrentBlockEmpty && data.isEmpty();

                        }
                    }

                    if (data != null) {
                        item.getData().put(conf.getId(), data);
                    }
                }

                // The block is kept if at least one found value is non-empty. A block where every
                // selector missed also counts as empty.
                if (!isCurrentBlockEmpty) {
                    container.getData().add(item);
                }


            } else { // whole bloc

                // The value is keyed by the first selector's id, even though the selector's own
                // value is not applied.
                Long confId = alert.getStackSelector().firstElement().getId();

                AlertItemData data = instanciateAlertItemDataFrom(blockRoot);
                data.extractFromElement(blockRoot);

                if (!data.isEmpty()) {
                    item.getData().put(confId, data);
                    container.getData().add(item);
                }

            }
        }

        Logif.d(TAG, "Return %s items found in document", container.getData().size());

        return container;
    }


    private AlertItemData instanciateAlertItemDataFrom(Element element) {
        // Only an img element gives image data. Any other tag, including a link or a container, is
        // read as text.
        return element.tagName().equals("img") ? new AlertItemDataImage() : new AlertItemDataText();
    }
}
