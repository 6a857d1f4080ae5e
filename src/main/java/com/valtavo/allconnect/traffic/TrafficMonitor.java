package com.valtavo.allconnect.traffic;

import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.core.VpnStatus;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Traffic of the VPN connection, from the engine's byte counts: the totals of the connection, and,
 * once a second on the main thread while anyone listens, the totals with the last second's speeds.
 */
public class TrafficMonitor implements VpnStatus.ByteCountListener {

    public interface TrafficListener {
        /** in/out: totals of the connection; diffIn/diffOut: bytes of the last second. All formatted. */
        void onTrafficUpdate(String in, String out, String diffIn, String diffOut);
    }

    private static TrafficMonitor instance;

    private final List<TrafficListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    /**
     * Written by the engine's thread and read on the main thread, hence volatile.
     */
    private volatile long in;
    private volatile long out;
    /**
     * lastIn and lastOut are used only by tick on the main thread.
     */
    private long lastIn;
    private long lastOut;

    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
            // Registered once when the instance is created; nothing here removes it.
            VpnStatus.addByteCountListener(instance);
        }
        return instance;
    }

    @Override
    public void updateByteCount(long in, long out) {
        this.in = in;
        this.out = out;
    }

    /** The listener hears at once, then every second. */
    public void addListener(TrafficListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Removing first keeps a single tick chain, however many listeners are added.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void removeListener(TrafficListener listener) {
        listeners.remove(listener);
        // With the last listener gone the ticks stop, and the next add starts them again.
        if (listeners.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }

    public String getDownloadTraffic() {
        return format(in);
    }

    public String getUploadTraffic() {
        return format(out);
    }

    private void tick() {
        // Each total is read once, so the totals and speeds of one tick agree.
        long curIn = in;
        long curOut = out;
        // A new connection counts from zero again, which must not read as a negative speed.
        String diffIn = format(Math.max(0, curIn - lastIn));
        String diffOut = format(Math.max(0, curOut - lastOut));
        lastIn = curIn;
        lastOut = curOut;
        for (TrafficListener listener : listeners) {
            listener.onTrafficUpdate(format(curIn), format(curOut), diffIn, diffOut);
        }
        // Rescheduled only while someone listens.
        if (!listeners.isEmpty()) {
            handler.postDelayed(tick, 1000);
        }
    }

    private static String format(long bytes) {
        // For example, 512 gives "512 B" and 1536 gives "1.5 KB". Above GB it stays in GB, e.g.
        // "2048.0 GB". Locale.US keeps the decimal point a dot.
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
