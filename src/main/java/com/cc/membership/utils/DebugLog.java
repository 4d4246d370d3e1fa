/*
 * Routes SDK log output to android.util.Log at debug, info, warn and error levels. Each call first
 * checks MembershipSDK.isDebug(), so nothing is written and no message is built while debug is
 * off. The switch is read on every call, so turning debug mode on or off takes effect immediately.
 */
package com.cc.membership.utils;

import android.util.Log;

import com.cc.membership.MembershipSDK;

/**
 * SDK 内部统一调试日志工具。
 *
 * <p>所有输出都通过 {@link MembershipSDK#isDebug()} 控制，关闭时不输出日志。</p>
 */
public final class DebugLog {

    /**
     * Private constructor: the class holds only static helpers and is never instantiated.
     */
    private DebugLog() {}

    public static void d(String tag, String message) {
        if (MembershipSDK.isDebug()) Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        if (MembershipSDK.isDebug()) Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        if (MembershipSDK.isDebug()) Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable tr) {
        if (MembershipSDK.isDebug()) Log.w(tag, message, tr);
    }

    public static void e(String tag, String message) {
        if (MembershipSDK.isDebug()) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable tr) {
        if (MembershipSDK.isDebug()) Log.e(tag, message, tr);
    }

    /**
     * 带格式化参数的版本，仅在 isDebug 为 true 时才执行 String.format。
     */
    public static void d(String tag, String format, Object... args) {
        if (MembershipSDK.isDebug()) Log.d(tag, String.format(format, args));
    }

    /**
     * A call with only a tag and a message binds to the two-String overload, so a message
     * containing % is logged as is; only calls that pass extra arguments go through String.format.
     */
    public static void i(String tag, String format, Object... args) {
        if (MembershipSDK.isDebug()) Log.i(tag, String.format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        if (MembershipSDK.isDebug()) Log.w(tag, String.format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        if (MembershipSDK.isDebug()) Log.e(tag, String.format(format, args));
    }
}
