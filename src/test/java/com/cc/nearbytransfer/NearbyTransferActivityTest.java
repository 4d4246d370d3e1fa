package com.cc.nearbytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cc.nearbytransfer.ui.NearbyTransferActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NearbyTransferActivityTest {

    private ActivityController<NearbyTransferActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        NearbyTransfer.destroy();
    }

    @Test
    public void screenOpens() throws Exception {
        NtTestSupport.init();
        controller = Robolectric.buildActivity(NearbyTransferActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        NearbyTransferActivity a = controller.get();
        TextView port = a.findViewById(R.id.nt_info_port);
        assertNotNull(port);
        assertTrue(port.getText().toString().startsWith("Port:"));
    }
}
