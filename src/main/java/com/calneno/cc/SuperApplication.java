/*
 * Keeps a static handle to the running Application object, set in onCreate and returned by
 * getInstance.
 */
package com.calneno.cc;

import android.app.Application;

public class SuperApplication extends Application {
	private String chanel;
	private static SuperApplication instance = null;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SuperApplication getInstance() {
		if (null == instance) {
			instance = new SuperApplication();
		}
		return instance;
	}

}
