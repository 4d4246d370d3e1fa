/*
 * Tests HelperManager.downloadConfig against LocalConfigServer. A served JSON config must set the
 * splash ids, the ad switch, the interstitial values and the feature switches. The special-channel
 * wait must depend on the launch record in the common_sp preferences. A server that keeps failing
 * must be retried and then reported once through the failure callback. The callback counters are
 * per-test fields that await polls.
 */
package com.cc.common.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cc.common.LocalConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** The remote ad config, served from 127.0.0.1, through HelperManager.downloadConfig. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    /**
     * interval_time is 3_600_000 ms (1 h) and interval_count is 3; featureSwitches gives share
     * open=3 and time=2h, and switches scan off.
     */
    private static final String CONFIG = "{\"gdtId\":\"1110\",\"gdtKp\":\"kp\",\"gdtKpHW\":\"kpHW\","
            + "\"channel_huawei\":true,\"cp_scale\":5,\"cp_interval\":60,"
            + "\"interval_time\":3600000,\"interval_count\":3,\"specialChannels\":\"honor|huawei\","
            + "\"featureSwitches\":\"share:1,open=3,time=2h|scan:0\"}";

    private final AtomicInteger success = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();

    /**
     * Starts the download with a callback that only counts outcomes; tests wait on those counters.
     */
    private HelperManager download(Activity activity) {
        HelperManager manager = HelperManager.getInstance(activity);
        manager.downloadConfig(activity, null, null, new DownloadConfigImp() {
            @Override
            public void downloadSucess() {
                success.incrementAndGet();
            }

            @Override
            public void downloadFaild() {
                failed.incrementAndGet();
            }
        });
        return manager;
    }

    /**
     * Overwrites the first-launch time and the use count that the special-channel and
     * feature-readiness checks read back.
     */
    private void setLaunches(Activity activity, long firstInitTime, int useCount) {
        activity.getSharedPreferences("common_sp", Context.MODE_PRIVATE).edit()
                .putLong("first_init_time", firstInitTime).putInt("use_count", useCount).commit();
    }

    @Test
    public void servedConfigDrivesAdAndFeatureRules() throws Exception {
        // The huawei channel is set before the download; it is listed in specialChannels and
        // channel_huawei is true.
        LocalConfigServer.setMetaData("UMENG_CHANNEL", "huawei");
        try (LocalConfigServer server = new LocalConfigServer(200, CONFIG)) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HelperManager manager = download(activity);
            assertTrue(LocalConfigServer.await(() -> success.get() == 1));
            assertEquals(0, failed.get());

            assertEquals("1110", manager.getKpParamsWithGDTID());
            // On this channel the splash key returned is gdtKpHW, not gdtKp.
            assertEquals("kpHW", manager.getKpParamsWithGDTKP());
            assertTrue(manager.isAdOpen());
            assertEquals(5, manager.getCurrentConfig().cp_scale);
            assertEquals(60, manager.getCpInterval());
            assertTrue(manager.isFeatureEnabled("share"));
            // The scan switch is 0, so it is off; an unlisted feature falls back to the default
            // passed in.
            assertFalse(manager.isFeatureEnabled("scan", true));
            assertTrue(manager.isFeatureEnabled("unknown", true));

            // A special channel waits for both the time (1 h) and more than 3 uses.
            long now = System.currentTimeMillis();
            setLaunches(activity, now, 5);
            // Just installed with 5 uses, the 1 h wait is not over.
            assertFalse(manager.isSpecialChannelTimeOut(true));
            assertFalse(manager.isFeatureReady("share", true));
            // After 3 h with 3 uses the count is not above 3, so the wait continues, but share's
            // own open=3 and time=2h rules are met.
            setLaunches(activity, now - 3 * 3600_000L, 3);
            assertFalse(manager.isSpecialChannelTimeOut(true));
            assertTrue(manager.isFeatureReady("share", false));
            // With 4 uses and 3 h both limits pass; scan stays unready because it is switched off.
            setLaunches(activity, now - 3 * 3600_000L, 4);
            assertTrue(manager.isSpecialChannelTimeOut(true));
            assertFalse(manager.isFeatureReady("scan", true));

            // Other channels: ads follow their own switch, and the special-channel wait is off.
            new Config(CONFIG, "vivo");
            setLaunches(activity, now, 0);
            assertFalse(manager.isAdOpen());
            assertTrue(manager.isSpecialChannelTimeOut(true));
            // Outside special channels the answer is just the flag passed in.
            assertFalse(manager.isSpecialChannelTimeOut(false));
        }
    }

    @Test
    public void failingServerIsTriedFourTimesThenFails() throws Exception {
        // A 500 response counts as failure; four requests are expected before a single failure
        // callback.
        try (LocalConfigServer server = new LocalConfigServer(500, "down")) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            download(activity);
            assertTrue(LocalConfigServer.await(() -> failed.get() == 1));
            assertEquals(4, server.hits.get());
            assertEquals(0, success.get());
        }
    }
}
