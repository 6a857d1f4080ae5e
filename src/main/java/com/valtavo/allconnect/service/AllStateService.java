package com.valtavo.allconnect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.valtavo.allconnect.AppConfigStore;
import com.valtavo.allconnect.event.ConnectionEvent;
import com.valtavo.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the VPN state. Screens bind to it, hear every change on the main thread, and each change is
 * also posted as a ConnectionEvent.
 */
public class AllStateService extends Service {

    public enum ConnectState {
        DISABLED, CONNECTING, AUTH_ERROR, CONNECTED, DISCONNECTING, TESTING, SELECTING, LOADING
    }

    public interface StateListener {
        void onStateChanged(ConnectState state);
    }

    /**
     * Static, so a change made from any thread reaches every bound screen. Copy-on-write lets a
     * listener remove itself during the loop.
     */
    private static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    private final IBinder binder = new LocalBinder();

    /**
     * Reads the stored state. A change posted from a worker thread shows here only after the main
     * thread has run it.
     */
    public static ConnectState getState() {
        return AppConfigStore.getInstance().getConnectState();
    }

    /**
     * Stores the new state, then tells the listeners and posts the event, always on the main thread.
     */
    public static void changeState(final ConnectState state) {
        // Off the main thread the whole change is re-posted, so store, listeners and event all
        // keep the order in which changes were posted.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            BaseApplication.getMainHandler().post(() -> changeState(state));
            return;
        }
        AppConfigStore.getInstance().setConnectState(state);
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
        EventBus.getDefault().post(new ConnectionEvent(state));
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public class LocalBinder extends Binder {
        public AllStateService getService() {
            return AllStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
