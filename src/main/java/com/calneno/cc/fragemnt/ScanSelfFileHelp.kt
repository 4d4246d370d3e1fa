/*
 * Scans a caller-given directory for files, using the onlyScanFile, scanApkFiles and scanZipFiles
 * filter, and reports to the listener. Each call replaces scanFileOne.
 */
package com.calneno.cc.fragemnt

import com.calneno.cc.util.ScanFileUtil

class ScanSelfFileHelp {
    private lateinit var scanFileOne: ScanFileUtil

    fun startApkScan(listener: ScanFileUtil.ScanFileListener , dirPath :String) {
        scanFileOne = ScanFileUtil(dirPath)
        val builder = ScanFileUtil.FileFilterBuilder()
        scanFileOne.callBackFilter = builder.apply { onlyScanFile(); scanApkFiles(); scanZipFiles() }.build()
        scanFileOne.scanFileListener = listener
        scanFileOne.startAsyncScan()
    }

    /**
     * Index 0 stops the latest scanner if one has been started, and any other index is ignored.
     */
    fun stopScan(mIndex :Int) {
        when(mIndex) {
            0 -> if(this::scanFileOne.isInitialized){scanFileOne.stop()}
        }
    }
}
