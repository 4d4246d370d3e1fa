/*
 * Checks that one resource table serves ids from both the common module's R class and the app's
 * own: a layout inflated by the common module's id holds a view found by the app's id, and the
 * app's name string resolves.
 */
package com.calneno.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linked resources answer to the given R classes' ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void givenIdsReachLinkedResources() {
        Context context = RuntimeEnvironment.getApplication();
        View splash = LayoutInflater.from(context).inflate(com.cc.common.R.layout.activity_splash_base, null);
        assertTrue(splash.findViewById(R.id.tv_tips) instanceof TextView);
        assertEquals("APK 管理器", context.getString(R.string.app_name));
    }
}
