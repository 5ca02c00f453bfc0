package com.dorvatia.app.core;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files shipped in the assets and runs scripts in a web view.
 */
public class LibCore {

    private static final String TAG = LibCore.class.getSimpleName();

    /**
     * Reads a whole asset file (path relative to the assets root) as UTF-8 text. Returns null
     * when the file cannot be read; the failure is logged.
     */
    public static String readAssetTextFile(Context context, String path) {
        InputStream stream = null;
        try {
            stream = readAssetTextFileStream(context, path);
            return IOUtils.toString(stream, "UTF-8");
        } catch (IOException e) {
            Logif.e(TAG, "Cannot read asset file '%s' : %s", path, e.getMessage());
            return null;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Opens an asset file (path relative to the assets root). The caller closes the stream.
     */
    public static InputStream readAssetTextFileStream(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }

    /**
     * Runs a script in the page of the web view. Web view calls must be made on the main thread,
     * so a call from another thread (javascript bridge) is posted to it.
     */
    public static void loadJsOnWebView(final String script, final WebView webView) {
        if (script == null) {
            Logif.w(TAG, "[loadJsOnWebView] no script to run");
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    loadJsOnWebView(script, webView);
                }
            });
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }
}
