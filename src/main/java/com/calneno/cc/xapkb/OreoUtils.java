/*
 * Helpers for Android O notification channels and the display locale. createNotificationChannel
 * builds a low-importance channel, registers it with the given manager and returns it.
 */
package com.calneno.cc.xapkb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;

import java.util.Locale;

public class OreoUtils {
	public static final String CHANNEL_ID = "0x1001";
	public static final String FIRE_BASE_CHANNEL_ID = "0x1002";
	public static final String CHANNEL_NAME = "push";

	public static Locale LocaleGetDefault() {
		// Returns the locale used for formatting displayed text, which can differ from the default
		// locale of other categories.
		return Locale.getDefault(Locale.Category.DISPLAY);
	}



	/**
	 * The CHANNEL_ID and CHANNEL_NAME parameters shadow the class constants, so the values passed
	 * in are the ones used.
	 */
	public static NotificationChannel createNotificationChannel(String CHANNEL_ID, String CHANNEL_NAME, NotificationManager mNotificationManager, boolean sound) {
		int importance = NotificationManager.IMPORTANCE_LOW;
		NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
		mChannel.setDescription("channel_description");
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.BLUE);
		mChannel.enableVibration(false);
		// The sound flag only turns on vibration with a fixed pattern; no sound is configured
		// here. In the pattern, the first value is a delay and the rest alternate between off and
		// on durations in milliseconds.
		if (sound) {
			mChannel.enableVibration(true);
			mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
		}
		mChannel.setShowBadge(true);
		mNotificationManager.createNotificationChannel(mChannel);
		return mChannel;
	}
}
