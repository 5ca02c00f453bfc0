/*
 * Two Robolectric tests follow alert selectors from creation to storage. The first labels the four
 * entries of the script's context JSON and checks the state against the cached page with
 * ScapyCheckTask. It then saves an alert whose main selector is its first stack selector, reloads
 * it, compares its selectors and base, and scans the page with jsoup to compare every field of
 * every item. The second saves an alert whose only selector repeats the base path and checks what
 * the reloaded main selector keeps.
 */
package com.dorvatia.app.task;

import android.content.Context;

import com.dorvatia.app.AppTestSupport;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFactory;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.model.javascript.JsContext;
import com.dorvatia.app.utils.ScapyUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ties the picker script to the Java side: the context JSON that dist/scapy.js produces for
 * src/test/resources/scapy/page.html (title, price, image, link picked; checked by
 * src/test/js/scapy.test.js) goes through ScapyCheckTask, CreateAlertTask's relativisation and
 * LaunchAlertTask.getItemsFromDocument with jsoup on the same page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScapyScriptContractTest {

    private static final String URL = "http://shop.test/";

    @Test
    public void selectorsOfTheScriptGiveTheItemsOfThePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // ScapyState only receives this file's name, so the page is written into the context's
        // cache directory before ScapyCheckTask runs.
        File cached = new File(context.getCacheDir(), "scapy_contract.html");
        FileUtils.writeStringToFile(cached, AppTestSupport.resource("page.html"), "UTF-8");

        ScapyState state = new ScapyState();
        state.setUrl(URL);
        state.setDocumentCacheFilename(cached.getName());
        state.setJsContext(new ObjectMapper().readValue(AppTestSupport.resource("context.json"), JsContext.class));
        // Labels go to the first four stack entries in order, so the context JSON needs at least
        // four entries (get throws otherwise), and this order is also the column order of the
        // expected values further down.
        String[] labels = { "title", "price", "image", "link" };
        for (int i = 0; i < labels.length; i++) {
            state.getJsContext().getStack().get(i).setLabel(labels[i]);
        }

        // jsoup finds as many blocks as the script counted
        assertEquals(ScapyCheckTask.ResultCode.CHECK_OK, new ScapyCheckTask(context, state).doInBackground());

        // Saved selectors are relative to the base
        Alert alert = AlertFactory.createPattern(state);
        // The first stack selector, labelled title, becomes the main selector of the
        // configuration.
        ConfigAlert configAlert = new ConfigAlert("Shop", ConfigAlert.DEFAULT_FREQUENCY, true,
                alert.getStackSelector().firstElement());
        configAlert.setAlert(alert);
        assertTrue(new CreateAlertTask().doInBackground(configAlert));

        ConfigAlert saved = AppTestSupport.reload(configAlert);
        saved.getAlert().loadSelectors();
        List<AlertSelector> selectors = saved.getAlert().getStackSelector();
        List<String> values = new ArrayList<>();
        for (AlertSelector selector : selectors) {
            values.add(selector.getLabel() + "=" + selector.getValue());
        }
        // The list is compared in order, so the reloaded selectors must keep the stack order; each
        // value is relative, such as h2.title, and the base it hangs under is checked next.
        assertEquals(Arrays.asList("title=h2.title", "price=span.price", "image=img.thumb", "link=a.more"), values);
        assertEquals("body > div.list > article.item", saved.getAlert().getBase().getValue());

        // A scan of the page gives one item per block with every field
        Document document = Jsoup.parse(AppTestSupport.resource("page.html"), URL);
        ScapyUtils.cleanDocument(document);
        AlertItemContainer container = new LaunchAlertTask().getItemsFromDocument(saved, document);

        // One row per block in page order and one column per selector; the image value stays the
        // relative path /img/1.png even though the document was parsed with the shop URL as its
        // base.
        String[][] expected = {
            { "Red lamp", "12 EUR", "/img/1.png", "See the lamp" },
            { "Blue chair", "40 EUR", "/img/2.png", "See the chair" },
            { "Green table", "95 EUR", "/img/3.png", "See the table" }
        };
        assertEquals(expected.length, container.getData().size());
        for (int i = 0; i < expected.length; i++) {
            AlertItem item = container.getData().get(i);
            for (int j = 0; j < selectors.size(); j++) {
                // Item data is keyed by each selector's id, so the reloaded selectors' ids must be
                // the keys the scan writes; toString compares each value as text.
                assertEquals(expected[i][j], item.getData().get(selectors.get(j).getId()).toString());
            }
        }
    }

    @Test
    public void selectorsAreMadeRelativeByCuttingOnlyTheBase() throws Exception {
        Alert alert = new Alert();
        alert.setDocumentUrl(URL);
        alert.setBase(AppTestSupport.selector(alert, "ul > li", null));
        AlertSelector nested = AppTestSupport.selector(alert, "ul > li > ul > li", "Sub-item");
        alert.getStackSelector().add(nested);
        // The nested selector is also the main selector, so the reload reads back its relative
        // value.
        ConfigAlert configAlert = new ConfigAlert("Menu", ConfigAlert.DEFAULT_FREQUENCY, true, nested);
        configAlert.setAlert(alert);
        assertTrue(new CreateAlertTask().doInBackground(configAlert));

        // Cutting the base ul > li from the front of ul > li > ul > li leaves ul > li, so the
        // inner ul > li that repeats the base stays in place.
        assertEquals("ul > li", AppTestSupport.reload(configAlert).getMainSelector().getValue());
    }
}
