package com.calneno.cc.scan.util;

/**
 * 判断相似
 */
@SuppressWarnings("All")
public class SimilarJudgeUtil {

}
