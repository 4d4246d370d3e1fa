package com.calneno.cc;

/**
 * The app's own base activity (the install and list screens extend it).
 */
public class BaseActivity extends com.cc.common.ui.BaseActivity {
}
