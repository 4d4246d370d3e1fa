package com.cc.bridge.ads;

public final class R {
    private R() {}
}
