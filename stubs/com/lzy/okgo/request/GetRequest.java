// Stand-in for OkGo's GetRequest (com.lzy.okgo.request): a GET on the real OkHttp.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

/**
 * An HTTP GET: {@link #execute} enqueues it on OkHttp, tries a call that got no answer again up to
 * {@link OkGo#getRetryCount()} times, and reports the outcome on the main thread.
 */
public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Unlike OkGo's own request, which calls the callback's onStart before the call and onFinish
     * after the outcome, this stub only converts the answer and then calls onSuccess or onError.
     */
    public void execute(Callback<T> callback) {
        Request request = new Request.Builder().url(url).tag(tag).build();
        enqueue(OkGo.getInstance().getOkHttpClient().newCall(request), OkGo.getInstance().getRetryCount(), callback);
    }

    private void enqueue(Call call, int retriesLeft, Callback<T> callback) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retriesLeft > 0 && !call.isCanceled()) {
                    enqueue(call.clone(), retriesLeft - 1, callback);
                } else {
                    deliver(callback, new Response<>(call, null, null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    T body = callback.convertResponse(raw);
                    // Any status outside 2xx becomes an error here, whereas OkGo reports only 404
                    // and 5xx answers as errors and converts the rest as successes.
                    Throwable error = raw.isSuccessful() ? null : new IOException("HTTP " + raw.code() + " " + raw.message());
                    deliver(callback, new Response<>(call, raw, body, error));
                } catch (Throwable e) {
                    deliver(callback, new Response<>(call, raw, null, e));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(Callback<T> callback, Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.isSuccessful()) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
        });
    }
}
