// Stand-in for Tencent GDT ads SDK (not served by any registry): no ad is ever filled.
package com.qq.e.comm.pi;

public interface AdData {

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
