/*
 * Finds groups of similar images and opens the result screen. It queries MediaStore for every
 * external image or only those under picked folders, has ImageHandlerUtil scan them, then compares
 * each image with the one before it and keeps runs of similar images as groups. Progress, start,
 * errors and completion are passed to the ImgSearchInterface, if one is set. Folder search is
 * split in two steps: searchCustom launches the picker and stores mSelectCallback, and
 * handleActivityResult later calls it. A non-empty result starts ResultActivity. An empty one
 * reports an error and resets the view.
 */
package com.calneno.cc.scan.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calneno.cc.R;
import com.calneno.cc.scan.models.LocalImage;
import com.calneno.cc.scan.ui.result.ResultActivity;
import com.calneno.cc.scan.util.ImageHandlerUtil;
import com.calneno.cc.scan.util.SimilarityHelper;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class MainPresenter implements MainContract.Presenter {

    private static final String TAG = "ContentValues";

    private Activity mView;
    /**
     * Filled by start and passed to every startScan call.
     */
    private DisplayMetrics metrics;

    /**
     * Gets the picked folder paths, or null when nothing was picked.
     */
    interface DirsSelectCallback {
        void onSelectComplete(String[] dirs);
    }

    /**
     * Sent as scanType to onNext. SCAN_TYPE_DIR is used while files are scanned and SCAN_TYPE_ANY
     * during similarity analysis.
     */
    public static int SCAN_TYPE_DIR = 0;
    public static int SCAN_TYPE_ANY = 1;
    private DirsSelectCallback mSelectCallback;
    private ImgSearchInterface mImgSearchInterface;

    public MainPresenter(Activity activity) {
        mView = activity;
        // Runs start here so metrics are filled before any search begins.
        start();
    }

    @Override
    public void start() {
        // 计算屏幕宽高
        metrics = new DisplayMetrics();
        mView.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }


    @Override
    public void searchAll() {
        // 查询外部存储卡
        Uri uri = MediaStore.Images.Media.getContentUri("external");

        //ContentResolver对象：用于获取ContentProvider提供的数据
        @SuppressLint("Recycle")
        Cursor mCursor = mView.getContentResolver().query(uri,
                null, null, null, null);

        if (mCursor == null) {
            Log.e(TAG, "fail to query uri:" + uri);
        }
        // The scan runs on a new thread, off the UI thread.
        new Thread(() -> ImageHandlerUtil.newInstance().addScanCallback(new ImageHandlerUtil.ScanCallback() {
            @Override
            public void onStart(String type) {
                if (mImgSearchInterface != null) {
                    mImgSearchInterface.onStart(type);
                }
            }

            @Override
            public void onNext(int total, int current, String fileName) {
                if (mImgSearchInterface != null) {
                    // The float division avoids integer truncation. For example, current 3 of
                    // total 8 gives 37.5, which is cast to 37.
                    mImgSearchInterface.onNext(fileName, (int) ((float) current / total * 100), SCAN_TYPE_DIR);
                }
            }

            @Override
            public void onComplete(List<LocalImage> localImages) {
                // Analysis and the start of the result screen happen inside the scan's completion
                // callback.
                List<List<LocalImage>> results = similarAnalysis(localImages);
                startResultActivity(results);
            }
        }).startScan(mCursor, uri, metrics)).start();

    }

    @Override
    public void searchCustom() {
        // The picker's answer comes back through the activity's onActivityResult to
        // handleActivityResult.
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        exFilePicker.setNewFolderButtonDisabled(true);
        exFilePicker.start(mView, MainActivity.DIRECTORY_REQUEST_CODE);

        // Stored for handleActivityResult to call once the picker returns.
        mSelectCallback = dirs -> {
            if (dirs == null) {
                if (mImgSearchInterface != null) {
                    // MainActivity's onError shows this message and makes the buttons clickable
                    // again.
                    mImgSearchInterface.onError(mView.getString(R.string.dirs_select_error));
                }
            } else {
                //首先利用ImageHandlerUtil将指定目录的图片扫描出来,再分析其相似度
                Flowable.fromCallable(() -> {
                    List<LocalImage> imageList = new ArrayList<>();
                    Uri uri = MediaStore.Images.Media.getContentUri("external");
                    for (String dir : dirs) {
                        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
                        // LIKE with dir + "/%" matches files in the folder and its subfolders. For
                        // example, /sdcard/DCIM matches /sdcard/DCIM/a.jpg and
                        // /sdcard/DCIM/x/b.jpg.
                        String[] selectionArgs = new String[]{dir + "/%"};

                        @SuppressLint("Recycle")
                        Cursor mCursor = mView.getContentResolver().query(uri,
                                null, selection, selectionArgs, null);

                        if (mCursor == null) {
                            Log.e(TAG, "fail to query uri:" + uri);
                        }
                        //开始扫描
                        ImageHandlerUtil.newInstance().addScanCallback(new ImageHandlerUtil.ScanCallback() {
                            @Override
                            public void onStart(String type) {
                                if (mImgSearchInterface != null) {
                                    mImgSearchInterface.onStart(type);
                                }
                            }

                            @Override
                            public void onNext(int total, int current, String fileName) {
                                if (mImgSearchInterface != null) {
                                    mImgSearchInterface.onNext(fileName, (int) ((float) current / total * 100), SCAN_TYPE_DIR);
                                }
                            }

                            @Override
                            public void onComplete(List<LocalImage> localImages) {
                                // Images from each folder are added to one list. Overlapping
                                // folders can add the same image twice.
                                imageList.addAll(localImages);
                            }
                        }).startScan(mCursor, uri, metrics);
                    }
                    return imageList;
                }).subscribeOn(Schedulers.io())
                        .subscribe(imageList -> {
                            Log.d(TAG, "searchCustom: \u626b\u63cf\u5b8c\u6210");
                            // Analysis runs as a second io-scheduled Flowable, so
                            // startResultActivity is called from an io thread.
                            Flowable.fromCallable(() -> similarAnalysis(imageList))
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(results -> {
                                        Log.d(TAG, "searchCustom: \u76f8\u4f3c\u56fe\u7247\u5206\u6790\u5b8c\u6210");
                                        startResultActivity(results);
                                    });

                        });
            }
        };
    }


    //对扫描出的图片进行相似度分析

    public List<List<LocalImage>> similarAnalysis(List<LocalImage> imageList) {
        //存放相似图片分组的二维数组
        List<List<LocalImage>> result = new ArrayList<>();

        // Each image is compared only with its predecessor, so a group is a run of neighbours that
        // are similar. For A~B, B~C, C!~D and D~E, the result is [[A,B,C],[D,E]]. An empty or
        // one-item list gives an empty result.
        List<LocalImage> temp = null;
        for (int i = 0; i < imageList.size(); i++) {
            //数组第一个元素作为初始比较项
            if (i == 0) {
                temp = new ArrayList<>();
                temp.add(imageList.get(i));
            } else {
                //判断是否相似
                if (similarCondition(imageList.get(i), imageList.get(i - 1))) {
                    temp.add(imageList.get(i));
                    //判断是否为最后一个元素
                    //并且容器中包含相似的图片
                    if (i == imageList.size() - 1 && temp.size() > 1) {
                        result.add(temp);
                    }
                } else {
                    //如果没有找到相似图片，判断容器中是否包含相似图片
                    //如果不包含就不加入result中
                    if (temp.size() > 1) {
                        result.add(temp);
                    }
                    //然后将当前比较项作为初始比较项
                    temp = new ArrayList<>();
                    temp.add(imageList.get(i));
                }
                if (mImgSearchInterface != null) {
                    // Index 0 sends nothing, and the value never reaches 100. For example, i=5 of
                    // 10 gives 50.
                    mImgSearchInterface.onNext(null, (int) ((float) i / imageList.size() * 100), SCAN_TYPE_ANY);
                }
            }

        }
        return result;
    }

    //判断是否相似的标准
    public boolean similarCondition(LocalImage image, LocalImage image1) {
        // If a file cannot be opened, like stays 0.0, so the pair counts as not similar.
        double like = 0.0;
        try (FileInputStream in = new FileInputStream(image.getFilePath());
             FileInputStream in1 = new FileInputStream(image1.getFilePath())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            Bitmap bitmap1 = BitmapFactory.decodeStream(in1);

            like = SimilarityHelper.instance().toSimilarity2(bitmap, bitmap1);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("like>>>>" + like);

        //相似度大于0.7视为相似
        return like > 0.7;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        /* 通过回调的方式获取选取的目录列表，再依据选取的目录范围扫描图片 */
        if (requestCode == MainActivity.DIRECTORY_REQUEST_CODE) {
            // Each picked name is appended directly to result.getPath() to form a folder path.
            ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
            if (result != null && result.getCount() > 0) {
                String[] dirs = new String[result.getCount()];
                for (int i = 0; i < result.getCount(); i++) {
                    dirs[i] = result.getPath() + result.getNames().get(i);
                }
                // mSelectCallback is only set by searchCustom, so this branch expects searchCustom
                // to have run first.
                mSelectCallback.onSelectComplete(dirs);
            } else {
                mSelectCallback.onSelectComplete(null);
            }
        } else if (requestCode == MainActivity.RESULT_ACT_REQUEST_CODE) {
            // Returning from ResultActivity, whatever its resultCode, makes the search buttons
            // clickable again.
            resetView();
        }
    }


    /**
     * 从指定的结果集启动结果界面
     *
     * @param result 结果集
     */
    private void startResultActivity(List<List<LocalImage>> result) {
        if (!result.isEmpty()) {
            Intent intent = new Intent(mView, ResultActivity.class);
            Bundle bundle = new Bundle();
            // The cast holds because similarAnalysis builds result as an ArrayList.
            bundle.putSerializable(MainActivity.SEARCH_RESULT, (ArrayList) result);
            intent.putExtras(bundle);
            mView.startActivityForResult(intent, MainActivity.RESULT_ACT_REQUEST_CODE);
        } else {
            if (mImgSearchInterface != null) {
                mImgSearchInterface.onError(mView.getString(R.string.no_similar_image));
            }
            resetView();
        }
    }

    /**
     * 重置界面
     */
    private void resetView() {
        if (mImgSearchInterface != null) {
            // MainActivity handles onComplete by making both search buttons clickable again.
            mImgSearchInterface.onComplete();
        }
    }

    public void setImgSearchInterface(ImgSearchInterface imgSearchInterface) {
        // Without a listener, searches still run, but nothing reports progress, errors or
        // completion.
        mImgSearchInterface = imgSearchInterface;
    }

    private void checkPermissions() {
    }
}
