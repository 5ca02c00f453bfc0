/*
 * Commands sent to the page script: read the stylesheet, accept or cancel the current selector,
 * delete, reset or clear selectors, or restore a context.
 */
package com.dorvatia.app.model.javascript;

public interface IScapyJsAction {

    public String getScapyCssFile();

    public void validCurrentSelector();
    public void cancelCurrentSelector();

    public void deleteSelector(int selectorId);
    public void resetSelector(int selectorId);

    public void restore(JsContext jsContext);

    public void clearAllSelectors();
}
