package com.calneno.cc.wxapi;

/**
 * 微信支付回调Activity
 */
public class WXPayEntryActivity extends com.cc.membership.wxapi.WXPayEntryActivity {
    // 实际的实现类已经在 com.cc.membership.wxapi.WXPayEntryActivity 中
    // 这里只是一个别名，继承即可
}
