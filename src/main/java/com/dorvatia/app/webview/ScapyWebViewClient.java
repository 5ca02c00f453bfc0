package com.dorvatia.app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvatia.app.core.LibCore;
import com.dorvatia.app.core.Logif;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * WebView client override to bind JS on WebView
 */
public class ScapyWebViewClient extends WebViewClient {

    private static final String TAG = ScapyWebViewClient.class.getSimpleName();
    final private Context mContext;

    // Intercept on
    private static final boolean TRY_INTERCEPT_JS = true;

    private static final String SERVER_URL  = "localhost:5894/";
    private static final String SERVER_HTTP = "http://";
    private static final String SERVER_HTTPS = "https://";

    // Flag to know whatever we are redirecting or not
    private boolean isPageLoadingFinished;
    private Stack<String> mUrlRedirectionStack;

    /**
     * Constructor :
     * Prepare redirection tracking with context injection
     *
     * @param context
     */
    protected ScapyWebViewClient(Context context) {
        this.mContext = context;
        this.isPageLoadingFinished = false;
        this.mUrlRedirectionStack = new Stack<>();
    }

    /**
     * On received error override
     * Handle and display received errors
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logif.e(TAG, "Received web view client error (" + description + ")");
    }

    /**
     * Interceptor on JS request
     * @param view
     * @param url
     * @return WebResourceResponse
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String cropUrl = url;
        if (cropUrl.startsWith(SERVER_HTTP)) {
            cropUrl = cropUrl.substring(SERVER_HTTP.length());
        } else if (cropUrl.startsWith(SERVER_HTTPS)) {
            cropUrl = cropUrl.substring(SERVER_HTTPS.length());
        }

        if (cropUrl.startsWith(SERVER_URL)) {
            String assetPath = cropUrl.substring(SERVER_URL.length());
            Logif.i(TAG, String.format("Load file from local '%s'...", assetPath));
            if (!isAssetRelativePath(assetPath)) {
                Logif.e(TAG, String.format("FAILED to load file '%s' !", assetPath));
                return super.shouldInterceptRequest(view, url);
            }
            try {
                InputStream fileStream = LibCore.readAssetTextFileStream(this.mContext, assetPath);

                return new WebResourceResponse("text/javascript", "UTF-8", fileStream);
            } catch (IOException e) {
                Logif.e(TAG, String.format("FAILED to load file '%s' !", assetPath));
                e.printStackTrace();
            }
        } else if (TRY_INTERCEPT_JS && url.contains(".js")) {
            Logif.v(TAG, "[shouldInterceptRequest] BLOCK " + url);
            // An empty script: null would let the WebView load it
            return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }

        return super.shouldInterceptRequest(view, url);
    }

    private static boolean isAssetRelativePath(String path) {
        if (path.startsWith("/") || path.startsWith("\\")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Invoked when the page begin loading
     * @param view WebView
     * @param url Url asked load
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logif.i(TAG, "[onPageStarted] : " + url);

        isPageLoadingFinished = false;
        mUrlRedirectionStack.push(url);
    }

    /**
     * Detect when a redirection is occur in
     * @param view
     * @param url
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean overridden = false;

        if (!isPageLoadingFinished) {
            Logif.w(TAG, "[shouldOverrideUrlLoading] Detect redirection '%s'", url);
            mUrlRedirectionStack.push(url);
        } else {
            Logif.w(TAG, "[shouldOverrideUrlLoading] Override url loading '%s'", url);
            overridden = true;
        }

        return overridden;
    }

    /**
     * Method listener when loading page is finished
     * @param view Webview where loading is finished
     * @param url Url load
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Inject ScapyCore ( must not be loaded twice ! )
        Logif.i(TAG, "[onPageFinished] Page loaded : " + url);

        if (isPageLoadingFinished) {
            Logif.e(TAG, "[onPageFinished] page finished called but already finished :s");
            return;
        }

        String lastUrlAsked = mUrlRedirectionStack.peek();
        if (!url.contains(lastUrlAsked)) {
            Logif.i(TAG, "[onPageFinished] detect redirection on : " + url);
            return;
        }

        Logif.i(TAG, "[onPageFinished] Load javascript Scapy core");
        String scriptCore = LibCore.readAssetTextFile(this.mContext, "dist/boot.js");
        LibCore.loadJsOnWebView(scriptCore, view);
        this.isPageLoadingFinished = true;
    }

}
