/*
 * Callback for a similarity scan's start, its failure by table name, and its counts.
 */
package com.calneno.cc.scan.util;

/**
 * 相似图片扫描回调
 */

public interface SimilarityCallBack {
    void onSimilarityStart();
    void onSimilarityError(String tableName);
    void onSimilaritySuccess(int totalCount, int similarCount);
}
