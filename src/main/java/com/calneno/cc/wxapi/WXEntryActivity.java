package com.calneno.cc.wxapi;

/**
 * 微信登录回调Activity
 */
public class WXEntryActivity extends com.cc.membership.wxapi.WXEntryActivity {
    // 实际的实现类已经在 com.cc.membership.wxapi.WXEntryActivity 中
    // 这里只是一个别名，继承即可
}
