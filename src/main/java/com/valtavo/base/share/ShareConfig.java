package com.valtavo.base.share;

import com.blankj.utilcode.util.SPUtils;

/**
 * ShareHelper's saved state (SPUtils): the launch counter and the start of its 24-hour period, the
 * last launch time, and whether the rate prompt was deferred, at which launch, or disabled.
 */
public class ShareConfig {

    private static final String KEY_LAUNCH_COUNT = "share_launch_count";
    private static final String KEY_INITIAL_TIMESTAMP = "share_initial_timestamp";
    private static final String KEY_LAST_LAUNCH_TIME = "share_last_launch_time";
    private static final String KEY_RATE_DEFERRED = "share_rate_deferred";
    private static final String KEY_DEFERRED_LAUNCH_COUNT = "share_deferred_launch_count";
    private static final String KEY_RATE_DISABLED = "share_rate_disabled";

    /**
     * The default SPUtils file; the "share_" prefix keeps these keys apart from other entries
     * there.
     */
    private static SPUtils sp() {
        return SPUtils.getInstance();
    }

    /** Starts the launch record on the first launch ever: the counting period begins now. */
    public static void initLaunchRecord() {
        // 0 means "never recorded", so only the very first call writes; later calls keep the
        // period's start.
        if (getInitialTimestamp() == 0L) {
            sp().put(KEY_INITIAL_TIMESTAMP, System.currentTimeMillis());
        }
    }

    public static long getInitialTimestamp() {
        return sp().getLong(KEY_INITIAL_TIMESTAMP, 0L);
    }

    public static void setLastLaunchTime(long time) {
        sp().put(KEY_LAST_LAUNCH_TIME, time);
    }

    public static int getLaunchCount() {
        return sp().getInt(KEY_LAUNCH_COUNT, 0);
    }

    /** Sets the counter; a new counting period starts now, so the next launches count again. */
    public static void setCounter(int count) {
        sp().put(KEY_LAUNCH_COUNT, count);
        // The period's start moves on every set, not only when the counter goes back to 0.
        sp().put(KEY_INITIAL_TIMESTAMP, System.currentTimeMillis());
    }

    public static void increaseCounter() {
        sp().put(KEY_LAUNCH_COUNT, getLaunchCount() + 1);
    }

    public static boolean isRateDisabled() {
        return sp().getBoolean(KEY_RATE_DISABLED, false);
    }

    public static boolean isRateDeferred() {
        return sp().getBoolean(KEY_RATE_DEFERRED, false);
    }

    public static void setRateDeferred(boolean deferred) {
        sp().put(KEY_RATE_DEFERRED, deferred);
    }

    public static long getDeferredLaunchCount() {
        // 0 until a deferral has stored the launch count it happened at.
        return sp().getLong(KEY_DEFERRED_LAUNCH_COUNT, 0L);
    }

    public static void setDeferredLaunchCount(long count) {
        sp().put(KEY_DEFERRED_LAUNCH_COUNT, count);
    }

    /** Forgets every rate choice, so the prompt is due again. */
    public static void resetRate() {
        // Removed keys read back as their defaults, false and 0, the same as on a fresh install.
        sp().remove(KEY_RATE_DEFERRED);
        sp().remove(KEY_DEFERRED_LAUNCH_COUNT);
        sp().remove(KEY_RATE_DISABLED);
    }
}
