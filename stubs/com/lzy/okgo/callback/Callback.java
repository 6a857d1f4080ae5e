// Stand-in for OkGo's Callback (com.lzy.okgo.callback): what a request reports to.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Turns the OkHttp answer into the body type (on the network thread), then gets the outcome on the
 * main thread: onSuccess for a 2xx answer, onError for no answer or any other code.
 */
public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
