package com.calneno.cc.xapkb;

/**
 * 进度监听器接口
 * 
 * 用于通知处理进度
 */
public interface ProgressListener {
    
    /**
     * 进度更新回调
     * 
     * @param progress 进度
     */
    boolean OnProgress(float progress);
}
