/*
 * Loads the image groups passed to the result screen and reads each image's size, MIME type and
 * resolution on an IO thread. It then hands the groups to a ViewPagerAdapter on the main thread.
 * The presenter tracks the selected page and the page count to build the index label. A tapped
 * image opens in an external viewer, and an item's popup menu can delete it after a confirmation
 * dialog. Loading starts in the constructor, and the activity stops it through onDestroy.
 */
package com.calneno.cc.scan.ui.result;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.calneno.cc.R;
import com.calneno.cc.scan.adapter.ViewPagerAdapter;
import com.calneno.cc.scan.models.LocalImage;
import com.calneno.cc.scan.models.SimilarImage;
import com.calneno.cc.scan.ui.main.MainActivity;
import com.calneno.cc.scan.util.FileUtil;
import com.flyco.dialog.widget.MaterialDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The Disposable returned by subscribe is kept and disposed when the view is destroyed.
 */
@SuppressLint("CheckResult")
public class ResultPresenter implements ResultContract.Presenter {

    /**
     * Receives the adapter and index text, and also supplies the intent, content resolver and
     * context for toasts and dialogs.
     */
    private ResultActivity  mView;
    /**
     * Zero-based index of the selected page; getIndexText shows it one-based.
     */
    private int             pagePos = 0;
    /**
     * Number of groups, set when loading finishes and again after each deletion.
     */
    private int             pageCount;
    private Disposable      mDisposable;

    /**
     * Starts loading at once, so the activity's intent must already carry the search result extra;
     * the activity builds this presenter in onCreate.
     */
    public ResultPresenter(ResultActivity view) {
        mView = view;
        initData();
    }

    private void initData() {
        Toast.makeText(mView,R.string.loading_data,Toast.LENGTH_SHORT).show();
        // The extra is a serialized list of groups, with one inner list per group.
        final List<List<LocalImage>> dataSource = (ArrayList<List<LocalImage>>) mView.getIntent().getExtras().getSerializable(MainActivity.SEARCH_RESULT);
        // Runs the MediaStore queries on an IO thread and delivers the result on the main thread,
        // where views may be touched.
        mDisposable = Flowable.fromCallable(() -> {
            List<List<SimilarImage>> photoList = new ArrayList<>();
            ContentResolver contentResolver = mView.getContentResolver();
            for (List<LocalImage> localImages : dataSource) {
                List<SimilarImage> types = new ArrayList<>();
                for (LocalImage localImage : localImages) {
                    SimilarImage photo = new SimilarImage();
                    photo.setUri(localImage.getUri());
                    photo.setPath(localImage.getFilePath());
                    photo.setSize(FileUtil.convertFileSize(localImage.getFileSize()));

                    // One query per image, on its own content uri, to read its MIME type and
                    // dimensions.
                    Cursor cursor = contentResolver.query(Uri.parse(localImage.getUri()),null,null,null,null);
                    // If the uri has no row, type and resolution stay unset, but the image is
                    // still added to its group.
                    if (cursor.moveToFirst()){
                        String type = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                        String width = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        String height = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        photo.setType(type);
                        // Joins width and height with a multiplication sign, e.g. 1080 and 1920
                        // give 1080×1920.
                        photo.setResolution(width + "×" + height);
                    }

                    types.add(photo);
                    cursor.close();
                }
                photoList.add(types);
            }
            return photoList;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(photoList -> {
            // The outer list size is the page count, one page per group.
            pageCount = photoList.size();
            mView.showIndexText(getIndexText());
            ViewPagerAdapter adapter = new ViewPagerAdapter(photoList, mView);

            // Tapping an image hands its uri to any app that can view images.
            adapter.setImageClickListener(uri -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri,"image/*");
                mView.startActivity(intent);
            });

            // Only the delete entry of an item's popup menu is handled, and it asks for
            // confirmation before removing anything.
            adapter.setOnRecycMoreItemClickListener((item, position, recycAdapter) -> {
                if (item.getItemId() == R.id.item_popupMenu_delete){
                    try {
                        MaterialDialog dialog = new MaterialDialog(mView);
                        dialog.content("确定删除吗？");
                        dialog.btnText("确定","取消");
                        // Confirm removes the item at position through the inner adapter,
                        // recomputes the count from photoList and refreshes the label; cancel only
                        // dismisses the dialog.
                        dialog.setOnBtnClickL(() -> {
                            recycAdapter.removeItem(position);
                            pageCount = photoList.size();
                            mView.showIndexText(getIndexText());
                            // With no groups left there is nothing to show, so the screen shows a
                            // toast and closes.
                            if (photoList.size() == 0){
                                Toast.makeText(mView,R.string.no_similar_image_already,Toast.LENGTH_SHORT).show();
                                mView.finish();
                            }
                            dialog.dismiss();
                        },dialog::dismiss);
                        dialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // The adapter is attached only after its listeners are set.
            mView.setAdapter(adapter);
        });
    }

    /** Called from the activity's onDestroy, so a load still running no longer reaches it. */
    public void onDestroy() {
        mDisposable.dispose();
    }

    private String getIndexText(){
        // E.g. pagePos 0 and pageCount 5 give 1/5.
        return String.valueOf(pagePos + 1) + "/" + pageCount;
    }

    /**
     * Returns a new listener on each call; every listener shares this presenter's pagePos.
     */
    public ViewPager.OnPageChangeListener getPageChangeListener(){
        return new MyPageChangeListener();
    }

    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected page becomes the label's numerator.
            pagePos = position;
            mView.showIndexText(getIndexText());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
