/*
 * Displays a document that is fetched, cleaned and cached on disk before it is loaded as HTML.
 * Initialization enables JavaScript and zoom, exposes a script bridge, and installs the custom
 * view and chrome clients. loadTargetUrl stores the url and user agent in ScapyState. It then
 * reuses a cache file that is not deprecated and whose hash matches the url, or else downloads,
 * cleans, names and writes a new file. The file is read on an IO thread and loaded on the main
 * thread, failures reach the optional WebViewCallback, and a running load is cancelled when the
 * view leaves the window.
 */
package com.dorvatia.app.webview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.javascript.ScapyDataLayer;
import com.dorvatia.app.model.javascript.ScapyJsInterface;
import com.dorvatia.app.task.ScapyDownloadTask;
import com.dorvatia.app.task.ScapyObservables;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * WebView class use by scrapy to display document
 */
public class ScapyWebView extends WebView {

    private static final String TAG = ScapyWebView.class.getSimpleName();

    protected Context mContext;
    private WebViewCallback mCallback;

    private TaskHandler mTaskHandler;

    /**
     * Starts as an empty subscription so onDetachedFromWindow can unsubscribe even if no load was
     * ever started.
     */
    private Subscription mLoadSubscription = Subscriptions.empty();

    protected ScapyJsInterface mJsInterface;
    private ScapyState mScapyState;
    protected ScapyWebChromeClient mWebChromeClient;

    public ScapyWebView(Context context) {
        super(context);
        initializeScapy(context);
    }

    public ScapyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeScapy(context);
    }

    public ScapyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeScapy(context);
    }

    protected void initializeScapy(Context context) {
        this.mContext = context;

        // loadTargetUrl writes the url into this state object, and the load later reads it back as
        // the base and history URL.
        this.mScapyState = ScapyDataLayer.getInstance().state();

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Manage Zoom
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Built-in zoom gestures stay available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        // JS Interface
        this.mJsInterface = new ScapyJsInterface(this, context);

        // Page scripts reach mJsInterface through the global name ScapyAndroid, and registering it
        // before any load lets the first document see it.
        this.addJavascriptInterface(this.mJsInterface, "ScapyAndroid");

        this.setWebViewClient(new ScapyWebViewClient(this.mContext));
        // Kept in a field because setOnProgressChangedCallback forwards to this client rather than
        // to the WebView.
        this.mWebChromeClient = new ScapyWebChromeClient();
        this.setWebChromeClient(this.mWebChromeClient);
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.mCallback = callback;
    }

    public ScapyJsInterface getJsInterface() {
        return this.mJsInterface;
    }

    public void setOnProgressChangedCallback(OnProgressChangeCallback callback) {
        this.mWebChromeClient.setOnProgressChangedCallback(callback);
    }

    public void loadTargetUrl(String targetUrl, String userAgent) {
        Logif.d(TAG, String.format("Load asked url '%s'", targetUrl));
        // Stored before the async chain starts, because the success handler reads the url back
        // from mScapyState instead of using targetUrl.
        mScapyState.setUrl(targetUrl);
        mScapyState.setDocumentUserAgent(userAgent);

        // Check if document is cached or not
        // (Continue sequence in subscribe method is required for fallback operation => caching a document)
        Observable<ScapyObservables.CacheFileMeta> downloadObservable =
                ScapyObservables.download(targetUrl, userAgent)
                        .flatMap(response -> ScapyObservables.responseToString(response))
                        .flatMap(responseDocument -> ScapyObservables.cleanDocument(responseDocument, targetUrl))
                        .zipWith(ScapyObservables.createCacheName(targetUrl),
                                (documentString, filename) -> { return new String[] { filename, documentString }; })
                        .flatMap(strings -> ScapyObservables.stringToFile(this.getContext(), strings[0], strings[1]))
                        .flatMap(file -> ScapyObservables.unwrapCacheFileMeta(file));

        // Observable to indicate if a document need to be downloaded or not
        Observable<ScapyObservables.CacheFileMeta> observableCache = ScapyObservables.listCacheFiles(this.getContext())
                .flatMap(files -> Observable.from(files))
                .flatMap(file -> ScapyObservables.unwrapCacheFileMeta(file))
                .filter(fileMeta -> !fileMeta.isDeprecated())
                .filter(fileMeta -> fileMeta.cacheFileHash == targetUrl.hashCode())
                .switchIfEmpty(downloadObservable);

        // Load Document
        mLoadSubscription = observableCache
                .flatMap(fileMeta -> {
                    // fileMeta is either a cache file that is not deprecated and whose
                    // cacheFileHash equals targetUrl.hashCode(), or the file downloadObservable
                    // just wrote. switchIfEmpty subscribes to that download only when no cached
                    // file matches, so a fresh match skips the network. The file's name is
                    // recorded before its contents are read.
                    this.mScapyState.setDocumentCacheFilename(fileMeta.file.getName());
                    return ScapyObservables.fileToString(fileMeta.file);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseDocument -> this.loadDataWithBaseURL(mScapyState.getUrl(), responseDocument, "text/html", "UTF-8", mScapyState.getUrl()),
                        throwable -> {
                            // An error while listing, downloading, cleaning, writing or reading
                            // ends the load here, and no document is shown.
                            Logif.e(TAG, String.format("Download fail ! '%s'", throwable.getMessage()));
                            throwable.printStackTrace();
                            // Without a callback, the failure is only logged.
                            if (this.mCallback != null) {
                                this.mCallback.onDownloadFail();
                            }
                        }
                );

        // Clean cache files
        ScapyObservables.cleanCacheFiles(this.getContext()).subscribe();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A load still running must not keep this view or write into it once it is gone
        mLoadSubscription.unsubscribe();
        super.onDetachedFromWindow();
    }

    /**
     * CALLBACKS
     */
    private Object mDownloadCallback = new Object() {
        // Matched to ScapyDownloadTask results by its annotations. The source is loaded with the
        // task's own encoding rather than a fixed UTF-8, and the filename goes into the shared
        // state.
        @OnSuccess(ScapyDownloadTask.class)
        public void onDownloadSuccess(
                @Param(ScapyDownloadTask.PARAM_CACHE_SOURCE) String source,
                @Param(ScapyDownloadTask.PARAM_CACHE_FILE) String filename,
                @Param(ScapyDownloadTask.PARAM_CACHE_ENCODING) String encoding
        ) {
            Logif.i(TAG, "Download success !");
            mScapyState.setDocumentCacheFilename(filename);
            ScapyWebView.this.loadDataWithBaseURL(mScapyState.getUrl(), source, "text/html", encoding, mScapyState.getUrl());
        }

        // The error text arrives under Groundy's error key and is reported the same way as the Rx
        // failure path.
        @OnFailure(ScapyDownloadTask.class)
        public void onDownloadError(@Param("com.telly.groundy.key.ERROR") String error) {
            Logif.e(TAG, String.format("Download fail ! '%s'", error));
            if (ScapyWebView.this.mCallback != null) {
                ScapyWebView.this.mCallback.onDownloadFail();
            }
        }
    };

    /**
     * INLINE INTERFACES
     */
    public interface WebViewCallback {
        void onDownloadFail();
    }

    public interface OnProgressChangeCallback {
        void onProgressChanged(int newProgress);
    }

    /**
     * SAVESTATE
     */
    static class SavedScapyState extends View.BaseSavedState {
        /**
         * Carries ScapyState alongside the parent View state. The Parcel constructor must read it
         * at the same position writeToParcel wrote it, after the super state.
         */
        protected ScapyState savedScapyState;

        protected SavedScapyState(Parcelable superState) {
            super(superState);
        }

        private SavedScapyState(Parcel in) {
            super(in);
            savedScapyState = in.readParcelable(ScapyState.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.savedScapyState, 0);
        }

        /**
         * Parcelable needs this creator to rebuild the saved state, and createFromParcel goes
         * through the private Parcel constructor.
         */
        public static final Parcelable.Creator<SavedScapyState> CREATOR
                = new Parcelable.Creator<SavedScapyState>() {
            public SavedScapyState createFromParcel(Parcel in) {
                return new SavedScapyState(in);
            }

            public SavedScapyState[] newArray(int size) {
                return new SavedScapyState[size];
            }
        };
    }

}
