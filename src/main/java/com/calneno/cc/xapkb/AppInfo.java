/*
 * Holds one app file's metadata for display and JSON, serialized under short keys such as "t",
 * "fp" and "pn", with helpers that format size and version text. Two instances count as equal when
 * their filePath matches, and hashCode follows the same field.
 */
package com.calneno.cc.xapkb;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/*
 * APP对象
 */
public class AppInfo {
    @SerializedName("t")
    @Expose
    public String type; // 文件类型

    @SerializedName("fp")
    @Expose
    public String filePath; // 文件路径

    @SerializedName("pn")
    @Expose
    public String packageName; // 包名

    @SerializedName("n")
    @Expose
    public String name; // App名称

    @SerializedName("vn")
    @Expose
    public String versionName; //版本名

    @SerializedName("vc")
    @Expose
    public int versionCode; //版本号

    @SerializedName("sz")
    @Expose
    public long size; //文件大小

    /**
     * Unlike the other fields, icon carries no serialization annotations.
     */
    public Drawable icon; //APP图标

    public Drawable getIcon(){
        return icon;
    }

    public void setIcon(Drawable icon){
        this.icon = icon;
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size){
        // Thresholds are binary: 1536 bytes gives "1.50 KB", 5242880 gives "5.00 MB", and anything
        // under 1 MiB stays in KB, e.g. 100 gives "0.10 KB". The default locale formats the
        // number, so the decimal mark may differ.
        if (size < 1024 * 1024) {
            return String.format("%.2f KB", size/1024.0);
        } else if (size < 1024 * 1024 * 1024){
            return String.format("%.2f MB", size/(1024 * 1024.0));
        } else {
            return String.format("%.2f GB", size/(1024 * 1024 * 1024.0));
        }
    }

    /**
     * 获取文件大小字符串
     */
    public String getSizeStr(){
        return formatSize(this.size);
    }

    /**
     * 获取版本字符串
     */
    public String getVersionStr(){
        // A null or blank versionName gives a single space and hides versionCode; otherwise e.g.
        // "1.2.0 (42)".
        if (null == this.versionName || this.versionName.trim().equals("")) {
            return " ";
        }
        return String.format("%s (%s)", this.versionName, this.versionCode);
    }

    @Override
    public boolean equals(Object o) {
        // Only filePath decides equality, so two entries for the same path with different metadata
        // are equal.
        return null != o && o instanceof AppInfo
            && ((AppInfo)o).filePath.equals(this.filePath);
    }

    @Override
    public int hashCode() {
        // A null filePath hashes to 0.
        return null == this.filePath ? 0 : this.filePath.hashCode();
    }
}
