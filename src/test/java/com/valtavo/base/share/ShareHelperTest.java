/*
 * Tests ShareHelper's launch counting and rate-prompt rules through ShareConfig's saved values. It
 * also tests the store call, which opens the web page unless an activity handles the market: URI.
 */
package com.valtavo.base.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.blankj.utilcode.util.SPUtils;

import mirotec.free.vpn.unblock.proxy.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareHelperTest extends AppTest {

    private static final long HOUR = 3600000L;

    private void launches(int n) {
        for (int i = 0; i < n; i++) ShareHelper.recordLaunch();
    }

    // Launches count within 24 h; the prompt is due until deferred, again 20 launches later or after a reset.
    @Test
    public void launchRecordAndRateRules() {
        launches(1);
        assertEquals(1, ShareConfig.getLaunchCount());
        assertTrue(System.currentTimeMillis() - ShareConfig.getInitialTimestamp() < 1000);
        assertTrue(ShareHelper.shouldShowRate());
        launches(4);
        ShareHelper.markRated();
        // markRated at launch 5 defers the prompt. 19 more launches reach 24, still not due, and
        // one more reaches 25 = 5 + 20, when the prompt is due and the deferral is cleared.
        launches(19);
        assertFalse(ShareHelper.shouldShowRate());
        launches(1);
        assertTrue(ShareHelper.shouldShowRate());
        assertFalse(ShareConfig.isRateDeferred());
        ShareHelper.markRated();
        assertFalse(ShareHelper.shouldShowRate());
        ShareHelper.resetRateState();
        assertTrue(ShareHelper.shouldShowRate());
        // 23 hours into the period the count goes on: 25 + 1 = 26.
        SPUtils.getInstance().put("share_initial_timestamp", System.currentTimeMillis() - 23 * HOUR);
        launches(1);
        assertEquals(26, ShareConfig.getLaunchCount());
        // At 24 hours the launch resets the count to 0 and starts a new period; the next launch
        // counts 1.
        SPUtils.getInstance().put("share_initial_timestamp", System.currentTimeMillis() - 24 * HOUR);
        launches(1);
        assertEquals(0, ShareConfig.getLaunchCount());
        assertTrue(System.currentTimeMillis() - ShareConfig.getInitialTimestamp() < 1000);
        launches(1);
        assertEquals(1, ShareConfig.getLaunchCount());
    }

    // The store app when one handles market:, else the web page; a new task from a non-activity context.
    @Test
    public void storeCallPrefersTheStoreApp() {
        Application app = RuntimeEnvironment.getApplication();
        // No activity handles market: here, so the web URL opens; the application is not an
        // Activity, so NEW_TASK is set.
        ShareHelper.openStoreListing(app);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), web.getDataString());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = store.activityInfo.name = "store.app";
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // A resolver for this exact market: intent lets resolveActivity find one, so the next call
        // keeps the market URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        ShareHelper.openStoreListing(app);
        assertEquals(market, shadowOf(app).getNextStartedActivity().getData());
    }
}
