package com.valtavo.allconnect.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * LoadDataService's main-thread handler: 0 a ping result, 1 the load timeout (falls back to the
 * stored response unless a result already came), 2 the ping timeout.
 */
class LoadDataHandler extends Handler {
    private final LoadDataService service;

    LoadDataHandler(LoadDataService service) {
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
                if (!service.loadHandled) {
                    service.onLoadTimeout();
                }
                break;
            case 2:
                service.finishPing();
                break;
        }
    }
}
