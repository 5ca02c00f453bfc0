/*
 * Builds an unsaved Alert from the current ScapyState. It copies the state's URL, its JS context's
 * base selector and every selector in the context stack, and turns each JsSelector into an
 * AlertSelector with the same value and label.
 */
package com.dorvatia.app.model.alert;

import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.javascript.JsSelector;

import java.util.Iterator;
import java.util.Stack;

public class AlertFactory {

    public static Alert createPattern(ScapyState scapyState) {
        Alert alert = new Alert();

        alert.setDocumentUrl(scapyState.getUrl());

        JsSelector jsBase = scapyState.getJsContext().getBase();
        alert.setBase(jsBase != null ? createSelector(jsBase) : null);

        Stack<AlertSelector> stackSelector = new Stack<>();
        Iterator<JsSelector> it = scapyState.getJsContext().getStack().iterator();
        while(it.hasNext()) {
            AlertSelector alertSelector = createSelector(it.next());
            // Only the stack selectors get a link to the alert; the base copy stays unlinked.
            // Pushing in iterator order keeps the source order.
            alertSelector.setAlert(alert);

            stackSelector.push(alertSelector);
        }

        alert.setStackSelector(stackSelector);

        return alert;
    }

    public static AlertSelector createSelector(JsSelector jsSelector) {
        AlertSelector alertSelector = new AlertSelector();
        alertSelector.setValue(jsSelector.getValue());
        alertSelector.setLabel(jsSelector.getLabel());

        return alertSelector;
    }
}
