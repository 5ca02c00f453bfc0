/*
 * Immutable request to delete or reset the selector whose id is selectorId.
 */
package com.dorvatia.app.model.event;

public class ScapyRequestEvent {

    public enum Type { DELETE, RESET }

    protected Type requestType;
    protected int selectorId;

    public ScapyRequestEvent(Type type, int selectorId) {
        this.requestType = type;
        this.selectorId = selectorId;
    }

    public int getSelectorId() {
        return selectorId;
    }

    public Type getRequestType() {
        return requestType;
    }
}
