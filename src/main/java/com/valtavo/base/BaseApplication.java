/*
 * onCreate initialises utilcode and registers this object for activity callbacks; the callbacks
 * keep a list of created, not yet destroyed activities and a count of started ones, which
 * isAppForeground and finishAllActivity read.
 */
package com.valtavo.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application: initialises utilcode and keeps the live activities, so the app knows whether it
 * is in the foreground and can close every screen at once.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static Handler mainHandler;
    /**
     * Started minus stopped activities; above zero while any activity is between onStart and
     * onStop, e.g. two started and one stopped gives one.
     */
    private static int startedActivities;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        registerActivityLifecycleCallbacks(this);
    }

    public static boolean isAppForeground() {
        return startedActivities > 0;
    }

    /**
     * Created on first use under the class lock, on the main looper, so posts from any thread run
     * on the main thread.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void finishAllActivity() {
        // Loops over a copy, because finishing leads to onActivityDestroyed, which removes the
        // activity from the list.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
