/*
 * Walks an image cursor, loads each file as a bitmap bounded by the screen size, and turns it into
 * a LocalImage. Progress is reported through an optional ScanCallback. Callers get an instance
 * with newInstance, attach a callback with addScanCallback, then call startScan. startScan runs on
 * the calling thread and ends by passing the sorted list to onComplete.
 */
package com.calneno.cc.scan.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.calneno.cc.scan.models.LocalImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 扫描图片获取图像信息
 */
@SuppressWarnings("ALL")
public class ImageHandlerUtil {

    /**
     * Optional; each report is skipped when it is null.
     */
    private ScanCallback mScanCallback;

    /**
     * 返回一个实例
     */
    public static ImageHandlerUtil newInstance(){
        return new ImageHandlerUtil();
    }

    /**
     * 处理cursor中的图片信息
     */
    public void startScan(Cursor cursor, Uri uri, DisplayMetrics dm){
        final List<LocalImage> imageList = new ArrayList<>();
        // Total is read before iterating, and moveToNext assumes the cursor is positioned before
        // its first row.
        int total = cursor.getCount();

        if (mScanCallback!=null)
            mScanCallback.onStart(uri.toString());

        int i = 0;
        while (cursor.moveToNext()){
            String filePath   = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            long   fileSize   = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            int    fileId     = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));

            try {
                //按屏幕尺寸从文件加载bitmap
                Bitmap bitmap = ImageHelper.loadBitmapFromFile(filePath, dm.widthPixels, dm.heightPixels);
                // A file that yields no bitmap is left out of the list but still counts toward
                // progress. The stored uri is the collection uri with the row's _ID appended, e.g.
                // base/42.
                if (bitmap!=null)
                    imageList.add(ImageHelper.CreateLocalImage(bitmap,filePath,fileSize, uri.toString() + "/" + fileId));

                if (bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                    System.gc();
                }

                // An exception skips this increment and its report, so the final count can end
                // below total.
                i++;
                if (mScanCallback!=null)
                    mScanCallback.onNext(total,i,filePath);
            }catch (Exception e){ e.printStackTrace(); }
        }
        //排序
        Collections.sort(imageList, (o1, o2) -> o1.getSourceHashCode().compareTo(o2.getSourceHashCode()));

        // Receives the list sorted by source hash, so entries with equal hashes sit next to each
        // other.
        if (mScanCallback!=null)
            mScanCallback.onComplete(imageList);

    }

    public interface ScanCallback{
        void onStart(String domain);
        void onNext(int total, int count, String path);
        void onComplete(List<LocalImage> imageList);
    }

    /**
     * 设置扫描回调
     */
    public ImageHandlerUtil addScanCallback(ScanCallback callback){
        mScanCallback = callback;
        return this;
    }
}
