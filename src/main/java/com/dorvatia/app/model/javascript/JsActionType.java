package com.dorvatia.app.model.javascript;

import com.dorvatia.app.core.Logif;

import java.io.IOException;
import java.util.Arrays;

/**
 * Actions exchanged with the javascript side. Each constant wraps the exact string used in the
 * callbacks' action argument.
 */
public enum JsActionType {

    /**
     * Event called for the construction of the javascript object
     */
    ACTION_CONFIGURE("configure"),
    /**
     * Event called for the initialization of the helper :
     * the page is loaded but no behavior hooked
     * - catch only web view creation event
     * - frames are no initialized
     *
     * [ BEFORE ] boolean result, Scapy.init() default action
     */
    ACTION_INITIALIZE("initialize"),
    /**
     * [ CLICK ] event params: event, target
     */
    ACTION_BEFORE_CLICK("beforeClick"),
    /**
     * [ CLICK ] event params: event, target
     */
    ACTION_CLICK("click"),
    /**
     * [ BEFORE ] event params: event, selector, gid, document
     */
    ACTION_BEFORE_VALID("beforeValid"),
    /**
     * [ VALID ] event params: event, selector, gid, document
     */
    ACTION_VALID("valid"),
    /**
     * [ DELETE ] event params: event, gid
     * deleteSelector(gid)
     */
    ACTION_DELETE("delete"),
    /**
     * [ RESET ] event params: event, gid
     * resetSelector(gid)
     */
    ACTION_RESET("reset"),
    /**
     * [ CANCEL ] event params: event, selector, gid, document
     */
    ACTION_CANCEL("cancel"),
    /**
     * [ CLEAR ] event params: event
     */
    ACTION_CLEAR("clear"),
    /**
     * [ RESTORE ] no params
     */
    ACTION_BEFORE_RESTORE("beforeRestore"),
    /**
     * [ RESTORE ] params: event
     */
    ACTION_RESTORE("restore"),
    /**
     * Unknown action
     */
    ACTION_UNKNOWN("unknown"),
    /**
     * Internal android action, used for errors raised on the android side.
     */
    ACTION_LABEL_VALIDATED("internal_android");

    private static final String TAG = JsActionType.class.getSimpleName();
    protected String value;

    JsActionType(String value) {
        this.value = value;
    }

    /**
     * Linear lookup by exact, case-sensitive match on the wrapped string. A null or unmatched
     * string is logged and thrown as IOException rather than mapped to ACTION_UNKNOWN, so callers
     * must catch it.
     */
    static public JsActionType fromString(String type) throws IOException {

        // Browse enum to convert string value
        for(JsActionType jsActionType : Arrays.asList(JsActionType.values())) {
            if (jsActionType.value.equals(type)) {
                return jsActionType;
            }
        }

        Logif.e(TAG, "Fail to parse an action type '%s' !", type);
        throw new IOException("Impossible to parse action string !");
    }
}
