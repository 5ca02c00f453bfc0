/*
 * Forwards page load progress to an optional callback, and sends each JavaScript console message,
 * prefixed with its source line number, to a logger call chosen by the message level.
 */
package com.dorvatia.app.webview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dorvatia.app.core.Logif;

public class ScapyWebChromeClient extends WebChromeClient {

    private static final String TAG = "JavascriptConsole";

    protected ScapyWebView.OnProgressChangeCallback progressChangedCallback;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // No callback exists until setOnProgressChangedCallback runs, so earlier progress updates
        // are dropped.
        if (this.progressChangedCallback != null) {
            this.progressChangedCallback.onProgressChanged(newProgress);
        }
    }

    @Override
    public boolean onConsoleMessage (ConsoleMessage consoleMessage) {
        final String message = "JAVASCRIPT (" + consoleMessage.lineNumber() + ")| " + consoleMessage.message();
        // DEBUG and TIP share a branch, and LOG falls through to the default with any level not
        // listed.
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
            case TIP:
                Logif.d(TAG, message);
                break;
            case ERROR:
                Logif.e(TAG, message);
                break;
            case WARNING:
                Logif.w(TAG, message);
                break;
            case LOG:
            default:
                Logif.v(TAG, message);
        }
        // Returning true marks the message as handled, so the WebView does not log it itself.
        return true;
    }

    public void setOnProgressChangedCallback(ScapyWebView.OnProgressChangeCallback progressChangedCallback) {
        this.progressChangedCallback = progressChangedCallback;
    }
}
