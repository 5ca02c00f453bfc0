/*
 * Wraps one OkHttp request as an RxJava Observable. create gives every observable its own client,
 * whose cookie manager accepts all cookies. Each subscription runs the call on the subscribing
 * thread and blocks until it finishes. A response is then emitted followed by completion, or an
 * IOException is passed to onError. Cookies set by one subscription are sent on later
 * subscriptions to the same observable.
 */
package com.dorvatia.app.task;

import com.dorvatia.app.core.Logif;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;

import rx.Observable;
import rx.Subscriber;

public class OkHttpObservable extends Observable<Response> {

    private static final String TAG = OkHttpObservable.class.getSimpleName();

    protected OkHttpObservable(OnSubscribe<Response> f) {
        super(f);
    }


    public static OkHttpObservable create(final Request request) {

        final OkHttpClient httpClient = new OkHttpClient();
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        httpClient.setCookieHandler(cookieManager);

        OnSubscribe<Response> subscribe = new OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> child) {
                Logif.d(TAG, ">>>> Will start an http call '%s'", request.urlString());
                try {
                    Response response = httpClient.newCall(request).execute();
                    // Any HTTP status, including an error code, is emitted as a normal response.
                    // The subscriber must check it.
                    Logif.i(TAG, "<<<< Receive Response (code %s ; length=%s)", response.code(), response.body().contentLength());
                    child.onNext(response);
                    child.onCompleted();

                } catch (IOException e) {
                    child.onError(e);
                }
            }
        };

        return new OkHttpObservable(subscribe);
    }

}
