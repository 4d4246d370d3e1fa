/*
 * Formats a byte count as a readable size in B, KB, MB or GB, using 1024-based units.
 */
package com.calneno.cc.scan.util;

public class FileUtil {

    public static String convertFileSize(long length){
        if (length >= 1073741824) {
            return String.format("%.2f GB", (float) length / 1073741824);
        }
        if (length >= 1048576) {
            float value = (float) length / 1048576;
            // Values above 100 drop their decimals: 157286400 bytes gives 150 MB, while 1572864
            // gives 1.50 MB.
            return String.format(value > 100 ? "%.0f MB" : "%.2f MB", value);
        }
        if (length >= 1024) {
            float value = (float) length / 1024;
            return String.format(value > 100 ? "%.0f KB" : "%.2f KB", value);
        }
        return String.format("%d B", length);
    }

}
