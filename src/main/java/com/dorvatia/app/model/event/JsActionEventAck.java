/*
 * Acknowledgement event with no extra state; its class lets bus listeners pick out
 * acknowledgements.
 */
package com.dorvatia.app.model.event;

import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.JsContext;

public class JsActionEventAck extends JsActionEvent {

    public JsActionEventAck(JsActionType type, JsContext context) {
        super(type, context);
    }
}
