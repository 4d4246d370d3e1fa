/*
 * Starts asynchronous ScanFileUtil scans, each with a callback filter built by FileFilterBuilder
 * and a listener. Every start method replaces the single scanFileOne, so stopScan(0) can only
 * reach the scanner started most recently.
 */
package com.calneno.cc.fragemnt

import com.calneno.cc.util.ScanFileUtil

class ScanFileHelp {
    private lateinit var scanFileOne: ScanFileUtil

    fun startApkScan(listener: ScanFileUtil.ScanFileListener , names :List<String>) {
        scanFileOne = ScanFileUtil(ScanFileUtil.getExternalStorageDirectory())
        // An empty list does not reach scanApkExpanded; it falls back to scanApkFiles plus
        // scanZipFiles.
        if(names.isNotEmpty()){
            scanFileOne.callBackFilter = ScanFileUtil.FileFilterBuilder().apply { onlyScanFile(); scanApkExpanded(names) }.build()
        } else {
            val builder = ScanFileUtil.FileFilterBuilder()
            scanFileOne.callBackFilter = builder.apply { onlyScanFile(); scanApkFiles(); scanZipFiles() }.build()
        }
        // The filter and listener are both assigned before startAsyncScan is called.
        scanFileOne.scanFileListener = listener
        scanFileOne.startAsyncScan()
    }

    fun startSuffixScan(listener: ScanFileUtil.ScanFileListener , suffixes :Set<String>) {
        scanFileOne = ScanFileUtil(ScanFileUtil.getExternalStorageDirectory())
        // Adds a leading dot where it is missing, so "apk" becomes ".apk" and ".zip" stays as is.
        // The input {"txt", ".txt"} therefore yields ".txt" twice.
        scanFileOne.callBackFilter = ScanFileUtil.FileFilterBuilder().apply { onlyScanFile(); scanApkExpanded(suffixes.map { if(!it.startsWith(".")) ".$it" else it }) }.build()
        scanFileOne.scanFileListener = listener
        scanFileOne.startAsyncScan()
    }

    /**
     * Same as the overload above, but it starts from rootPath instead of the external storage
     * directory.
     */
    fun startSuffixScan(rootPath : String , listener: ScanFileUtil.ScanFileListener , suffixes :Set<String>) {
        scanFileOne = ScanFileUtil(rootPath)
        scanFileOne.callBackFilter = ScanFileUtil.FileFilterBuilder().apply { onlyScanFile(); scanApkExpanded(suffixes.map { if(!it.startsWith(".")) ".$it" else it }) }.build()
        scanFileOne.scanFileListener = listener
        scanFileOne.startAsyncScan()
    }

    /**
     * Only index 0 does anything. The isInitialized check stops an
     * UninitializedPropertyAccessException from being thrown when no scan has been started.
     */
    fun stopScan(mIndex :Int) {
        when(mIndex) {
            0 -> if(this::scanFileOne.isInitialized){scanFileOne.stop()}
        }
    }
}
