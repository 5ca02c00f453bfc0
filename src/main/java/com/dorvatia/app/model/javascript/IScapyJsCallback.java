package com.dorvatia.app.model.javascript;

import android.webkit.JavascriptInterface;

/**
 * Scapy callback of javascript
 */
public interface IScapyJsCallback {

    /**
     * Notify that the state was successfully updated.
     * @param action Identifier of the action
     * @param data JsContext object in JSON format
     * @param extra Other data (reserved data).
     */
    @JavascriptInterface
    void ack(String action, String data, String extra);

    /**
     * Notify that an action failed. errno is a code string matching a JsErrorNo value.
     */
    @JavascriptInterface
    void error(String action, String data, String errno);

    /**
     * Report an action for tracing. It takes the same arguments as ack.
     */
    @JavascriptInterface
    void track(String action, String data, String extra);
}
