/*
 * Action event that also carries an error code, set either at construction or later through
 * setErrno.
 */
package com.dorvatia.app.model.event;

import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.JsContext;
import com.dorvatia.app.model.javascript.JsErrorNo;

public class JsActionEventError extends JsActionEvent {

    protected JsErrorNo errno;

    /**
     * Leaves errno null until setErrno is called.
     */
    public JsActionEventError(JsActionType type, JsContext context) {
        super(type, context);
    }

    public JsActionEventError(JsActionType type, JsContext context, JsErrorNo errno) {
        this(type, context);
        this.errno = errno;
    }

    public JsErrorNo getErrno() {
        return errno;
    }

    public void setErrno(JsErrorNo errno) {
        this.errno = errno;
    }
}
