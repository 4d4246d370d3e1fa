/*
 * Checks BaseApp's launch bookkeeping in SharePrefInstance, and checkCpTime, which lets one
 * interstitial through per interval.
 */
package com.cc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BaseAppTest {

    @Test
    public void eachStartCountsAndTheFirstOneIsKept() {
        BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();
        SharePrefInstance prefs = SharePrefInstance.getInstance(app);
        // Robolectric has already run onCreate once, so a first-init time exists and the use count
        // is 1.
        long first = prefs.getFirstInitTime();
        assertTrue(first > 0);
        assertEquals(1, prefs.getUseCount());

        // A second onCreate bumps the count to 2 but keeps the first time.
        app.onCreate();
        assertEquals(2, prefs.getUseCount());
        assertEquals(first, prefs.getFirstInitTime());
    }

    @Test
    public void checkCpTimeLetsOneInterstitialThroughPerInterval() {
        BaseApp app = new BaseApp();
        // Times are in milliseconds and the interval in seconds: 30 s is 30_000 ms, so t + 29_999
        // is refused and t + 30_000 allowed.
        long t = 1_000_000L;
        assertTrue(app.checkCpTime(t, 30));
        assertFalse(app.checkCpTime(t + 29_999, 30));
        // A refused call does not restart the interval.
        assertTrue(app.checkCpTime(t + 30_000, 30));
        // The pass at t + 30_000 starts a new interval, so t + 40_000 falls inside it.
        assertFalse(app.checkCpTime(t + 40_000, 30));
    }
}
