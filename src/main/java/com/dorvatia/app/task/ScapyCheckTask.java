/*
 * Checks that a cached page, parsed by jsoup, matches the same number of base elements as the
 * JavaScript side reported. The file named in the ScapyState is parsed with the state's URL as
 * base URI. The state's base selector is then applied and its count compared with the count held
 * in that selector. The outcome is a ResultCode: CHECK_OK when the counts match, NOT_SAME_BASE
 * when they differ, or TECH_ERROR when the file cannot be read.
 */
package com.dorvatia.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.javascript.JsSelector;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ScapyCheckTask extends AsyncTask<Void, Void, ScapyCheckTask.ResultCode>{

    private static final String TAG = ScapyCheckTask.class.getSimpleName();

    private final Context mContext;
    private ScapyState mState;

    public ScapyCheckTask(Context context, ScapyState state) {
        mContext = context;
        mState = state;
    }

    @Override
    protected ResultCode doInBackground(Void... params) {
        ResultCode result;

        String cacheDoc = mState.getDocumentCacheFilename();
        try {
            File file = new File(mContext.getCacheDir(), cacheDoc);
            Logif.i(TAG, String.format("Check document at '%s' (%d bytes)", cacheDoc, file.length()));

            Document document = Jsoup.parse(file, null, mState.getUrl());

            JsSelector selector = mState.getJsContext().getBase();
            Elements mainElements = document.select(selector.getValue());

            Logif.i(TAG, "Compare base count %s vs %s found on document", selector.getCount(), mainElements.size());

            // Only the count is compared, so the same number of different elements still passes.
            if(mainElements.size() != selector.getCount()) {
                Logif.e(TAG, "Error found %d base... expected %s from js", mainElements.size(), selector.getCount());
                result = ResultCode.NOT_SAME_BASE;
            } else {
                result = ResultCode.CHECK_OK;
            }

        } catch (IOException e) {
            e.printStackTrace();
            result = ResultCode.TECH_ERROR;
        }

        return result;
    }

    public enum ResultCode {
        CHECK_OK,
        NOT_SAME_BASE,
        TECH_ERROR
    }

}
