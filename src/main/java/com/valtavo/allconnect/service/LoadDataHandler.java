package com.valtavo.allconnect.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

/**
 * LoadDataService's main-thread handler: 0 a ping result, 1 the load timeout (falls back to the
 * stored response, if there is one, unless a result already came), 2 the ping timeout.
 */
class LoadDataHandler extends Handler {
    private final LoadDataService service;

    LoadDataHandler(LoadDataService service) {
        // Main looper, so every message touches the service only on the main thread.
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                service.onPingResult();
                break;
            case 1:
                // The fallback needs a stored response. With none, or once a result has come, the
                // timeout does nothing.
                if (!service.loadHandled && !TextUtils.isEmpty(SPUtils.getInstance().getString("pref_encode_server_response_key_4"))) {
                    service.onLoadTimeout();
                }
                break;
            case 2:
                service.finishPing();
                break;
        }
    }
}
