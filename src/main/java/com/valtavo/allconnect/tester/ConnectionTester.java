package com.valtavo.allconnect.tester;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The connection test: requests the config's tester URL and times the answer.
 */
public class ConnectionTester {

    public interface TestCallback {
        void onSuccess(long time, String message);

        void onError(String message);
    }

    /**
     * One shared client for every test. Connect and read each give up after 10 seconds.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /** Blocks on the network, so it runs on the caller's worker thread; the callback runs there too. */
    public static void startTest(TestCallback callback) {
        Context context = Utils.getApp();
        long start = System.currentTimeMillis();
        // A bad or missing tester URL fails in the request builder and is reported like an unreachable one.
        try (Response response = client.newCall(new Request.Builder().url(AppConfigStore.getInstance().getTester()).build()).execute()) {
            // Measured until the response headers arrive; the body is never read.
            long time = System.currentTimeMillis() - start;
            if (response.isSuccessful()) {
                callback.onSuccess(time, context.getString(R.string.connection_test_success, time));
            } else {
                // Any non-2xx code is a failure, reported as for example "HTTP 404".
                callback.onError(context.getString(R.string.connection_test_failed, "HTTP " + response.code()));
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null" instead of throwing.
            callback.onError(context.getString(R.string.connection_test_failed, String.valueOf(e.getMessage())));
        }
    }
}
