// Stand-in for OkGo's Response (com.lzy.okgo.model): the outcome of one request.
package com.lzy.okgo.model;

import okhttp3.Call;
import okhttp3.Headers;

/**
 * The call, the OkHttp answer (null when none came), the converted body and the error, if any.
 */
public final class Response<T> {
    private final Call rawCall;
    private final okhttp3.Response rawResponse;
    private final T body;
    private final Throwable exception;

    public Response(Call rawCall, okhttp3.Response rawResponse, T body, Throwable exception) {
        this.rawCall = rawCall;
        this.rawResponse = rawResponse;
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** The HTTP status code, -1 when no answer came. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    public Headers headers() {
        return rawResponse == null ? null : rawResponse.headers();
    }

    public Call getRawCall() {
        return rawCall;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
