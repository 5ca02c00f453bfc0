/*
 * Mutable event pairing a JavaScript action type with its JsContext; the ack and error subclasses
 * reuse the two-argument constructor.
 */
package com.dorvatia.app.model.event;

import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.JsContext;

public class JsActionEvent {

    protected JsActionType type;
    /**
     * May be null: error events built after a parse failure pass no context.
     */
    protected JsContext context;

    public JsActionEvent(JsActionType type, JsContext context) {
        this.type    = type;
        this.context = context;
    }

    public JsActionType getType() {
        return type;
    }

    public void setType(JsActionType type) {
        this.type = type;
    }

    public JsContext getContext() {
        return context;
    }

    public void setContext(JsContext context) {
        this.context = context;
    }
}
