/*
 * Mutable record describing one app or package file: icon, name, package name, version, install
 * state, size, file path, md5 and helper strings for sorting by pinyin. Fields are public and also
 * have getters and setters, so both routes read and write the same value. It does no checking and
 * computes nothing; every value is whatever a caller stores.
 */
package com.calneno.cc.model;

import android.graphics.drawable.Drawable;

/**
 * App信息对象
 */
public class AppInfoData {
	public Drawable appIcon;
	public String appName;
	public String appPackageName;
	public String appVersion;
	public int appVersionCode;
	/**
	 * A bare int with no checking; any value is accepted.
	 */
	public int appState;
	public String isInstalledDesc;
	public boolean isInstalled;
	/**
	 * Stored as a long, so sizes above the int range fit.
	 */
	public long appLength;
	/**
	 * md5值
	 */
	public String md5;
	/**
	 * 名称的拼音
	 */
	public String pinYinName = "";
	/**
	 * 首字母
	 */
	public String firstLetter = "";
	public String appPath;
	/**
	 * An XAPK package file rather than a plain APK.
	 */
	public boolean isXApk;
	/**
	 * Defaults to false and is not set by any constructor.
	 */
	public boolean errApk = false;
	public boolean isErrApk() {
		return errApk;
	}

	public void setErrApk(boolean errApk) {
		this.errApk = errApk;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	/**
	 * Sets only the name; the other object fields stay null, except pinYinName and firstLetter,
	 * which stay empty strings.
	 */
	public AppInfoData(String appName) {
		super();
		this.appName = appName;
	}

	public AppInfoData() {
		super();
	}

	/**
	 * Sets every field except isXApk and errApk, which keep their false defaults.
	 */
	public AppInfoData(Drawable appIcon, String appName,
					   String appPackageName, String appVersion, int appVersionCode,
					   int appState, String isInstalledDesc, boolean isInstalled,
					   long appLength, String appPath, String md5, String pinYinName, String firstLetter) {
		super();
		this.appIcon = appIcon;
		this.appName = appName;
		this.appPackageName = appPackageName;
		this.appVersion = appVersion;
		this.appVersionCode = appVersionCode;
		this.appState = appState;
		this.isInstalledDesc = isInstalledDesc;
		this.isInstalled = isInstalled;
		this.appLength = appLength;
		this.appPath = appPath;
		this.md5 = md5;
		this.pinYinName = pinYinName;
		this.firstLetter = firstLetter;
	}

	public String getPinYinName() {
		return pinYinName;
	}

	public void setPinYinName(String pinYinName) {
		this.pinYinName = pinYinName;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	/**
	 * 获取md5值
	 */
	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public long getAppLength() {
		return appLength;
	}

	public void setAppLength(long appLength) {
		this.appLength = appLength;
	}

	/**
	 * Pairs with setInstalled; both use the isInstalled field despite the different names.
	 */
	public boolean getIsInstalled() {
		return isInstalled;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	/**
	 * Reads and writes the isInstalledDesc field.
	 */
	public String getInstalledDesc() {
		return isInstalledDesc;
	}

	public void setInstalledDesc(String installedDesc) {
		this.isInstalledDesc = installedDesc;
	}

	public int getAppState() {
		return appState;
	}

	public void setAppState(int appState) {
		this.appState = appState;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getAppVersionCode() {
		return appVersionCode;
	}

	public void setAppVersionCode(int appVersionCode) {
		this.appVersionCode = appVersionCode;
	}

}
