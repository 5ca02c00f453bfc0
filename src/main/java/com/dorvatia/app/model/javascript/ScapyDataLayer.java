/*
 * Process-wide singleton holding the shared ScapyState and an Rx event bus. send pushes any object
 * to every subscriber. register subscribes listeners that each receive only objects of their
 * declared class. The returned Subscription is passed to unregister to stop delivery.
 */
package com.dorvatia.app.model.javascript;

import com.dorvatia.app.model.ScapyState;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class ScapyDataLayer {

    /**
     * static class singleton instance
     */
    private static ScapyDataLayer instance = null;

    /**
     * Shared Scapy state.
     */
    final private ScapyState mScapyState;

    /**
     * Event bus dispatching sent objects to the registered listeners.
     */
    final private Subject<Object,Object> mBus;

    public static ScapyDataLayer getInstance() {
        if (instance == null) {
            instance = new ScapyDataLayer();
        }

        return instance;
    }

    private ScapyDataLayer() {
        // The wrapper serializes concurrent onNext calls, so send can be called from different
        // threads; a PublishSubject delivers only objects sent after a subscriber registers.
        mBus = new SerializedSubject<Object,Object>(PublishSubject.create());
        mScapyState = new ScapyState();
    }

    public ScapyState state() {
        return mScapyState;
    }

    public void send(Object o) {
        mBus.onNext(o);
    }

    public abstract static class EventListener<T> {

        public EventListener(Class<T> type) {
            this.type = type;
        }

        private Class<T> type;
        protected abstract void onReceive(T event);
    }

    public Subscription register(final EventListener... eventListeners) {

        // Subscribe on any receive
        return mBus.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                for (EventListener eventListener : eventListeners) {
                    // isInstance also matches subclasses, so a JsActionEvent listener receives ack
                    // and error events too; a listener whose type does not match is skipped.
                    if (eventListener.type.isInstance(o)) {
                        eventListener.onReceive(eventListener.type.cast(o));
                    }
                }
            }
        });
    }

    public void unregister(Subscription subscription) {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
