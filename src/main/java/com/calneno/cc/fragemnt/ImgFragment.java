/*
 * Runs the image-scan screen. A button asks for storage permission, then starts the scan through
 * MainPresenter and swaps the content layout for a loading layout with animations. The fragment
 * registers itself as the presenter's ImgSearchInterface, so progress comes back through onStart,
 * onNext, onComplete and onError, and each of these moves to the UI thread before it touches
 * views. A granted permission leads straight to searchMethod, while a missing one first passes
 * through a rationale dialog and the system request. onComplete and onError both end in restView.
 */
package com.calneno.cc.fragemnt;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calneno.cc.MainNewActivity;
import com.calneno.cc.R;
import com.calneno.cc.scan.ui.main.ImgSearchInterface;
import com.calneno.cc.scan.ui.main.MainPresenter;
import com.ldoublem.loadingviewlib.LVLineWithText;
import com.ldoublem.loadingviewlib.view.LVGhost;

public class ImgFragment extends BaseFragment implements ImgSearchInterface {
    TextView mPath;
    View contentLayout;
    View loadingLayout;
    LVLineWithText mLVLineWithText;
    LVGhost mLVGhost;
    private TextView mProgressTv;
    /**
     * Chooses the scan in searchMethod: 0 runs the full scan and any other value runs the custom
     * scan.
     */
    private int mClickType;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 992;
    public MainPresenter mPresenter;

    @Override
    public View initView(LayoutInflater inflater) {
        View mView = inflater.inflate(R.layout.fragemnt_img, null);
        contentLayout=mView.findViewById(R.id.contentLayout);
        loadingLayout=mView.findViewById(R.id.loadingLayout);
        mLVGhost=mView.findViewById(R.id.lv_ghost);
        mLVGhost.setViewColor(Color.WHITE);
        mLVGhost.setHandColor(Color.BLACK);
        if (mLVGhost != null) {
            mLVGhost.stopAnim();
        }
        //默认显示为内容页面
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        mPath=mView.findViewById(R.id.path);
        mProgressTv=mView.findViewById(R.id.progress_tips);
        View mSearchAll = mView.findViewById(R.id.btn_search_all);
        // A new presenter is built on each initView call with this fragment as its callback
        // target, which is how scan progress reaches the callback methods below.
        mPresenter = new MainPresenter(getActivity());
        mPresenter.setImgSearchInterface(this);
        mLVLineWithText = mView.findViewById(R.id.lv_linetext);
        mLVLineWithText.setViewColor(Color.rgb(211, 209, 209));
        mLVLineWithText.setTextColor(Color.rgb(255, 255, 255));

        mSearchAll.setOnClickListener(v -> {
            // Set before the permission check because searchMethod may only run after the dialog
            // and the permission round-trip, and it reads this value then.
            mClickType = 0;
            checkPermissions();
        });
        return mView;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    private void searchMethod() {
        mLVLineWithText.setValue(0);
        mLVGhost.startAnim();
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        if (mClickType == 0) {
            //全部扫描
            mPresenter.searchAll();
        } else {
            //自定义扫描
            mPresenter.searchCustom();
        }
        ((MainNewActivity)getActivity()).showCp();
    }

    /**
     * 检查权限，只有申请权限通过后才开始进行图片的扫描
     */
    private void checkPermissions() {
        // Both rationale branches show the same explanation dialog, so a missing permission is
        // always explained before the system prompt; only an already granted permission goes
        // straight to the scan.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // 还没有权限，需要申请
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 用户之前拒绝过权限，显示说明对话框
                showPermissionRationaleDialog();
            } else {
                // 第一次申请权限，直接显示说明对话框
                showPermissionRationaleDialog();
            }
        } else {
            //开始图片搜索
            searchMethod();
        }
    }

    /**
     * 显示权限说明对话框
     */
    private void showPermissionRationaleDialog() {
        // Not cancelable, so the dialog closes only through a button. The positive button requests
        // the permission with this fragment's request code, and the negative one just shows a
        // toast, so no scan starts.
        new AlertDialog.Builder(getActivity())
                .setTitle("需要存储权限")
                .setMessage("为了扫描并查找您手机中的相似图片，应用需要访问存储空间。\n\n" +
                           "我们承诺：\n" +
                           "• 仅读取图片文件\n" +
                           "• 不会上传或分享您的照片\n" +
                           "• 所有处理均在本地完成")
                .setPositiveButton("授予权限", (dialog, which) -> {
                    // 请求权限
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    Toast.makeText(getActivity(), "需要存储权限才能查找图片", Toast.LENGTH_SHORT).show();
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dealWithResult(requestCode, grantResults);
    }

    private void dealWithResult(int result, int[] grantResults) {
        // Other request codes fall through the switch and are ignored; only the first grant result
        // is checked because only one permission is requested.
        switch (result) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                // 请求被中断时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //开始图片搜索
                    searchMethod();
                } else {
                    Toast.makeText(getActivity(), "请打开对应权限才可以对存储空间进行查找。", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onStart(String path) {
        // A null activity means the fragment is detached and has no UI to update, so the callback
        // is dropped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // runOnUiThread runs the update at once on the main thread or posts it there otherwise, so
        // these callbacks work whichever thread the presenter calls them on.
        activity.runOnUiThread(() -> {
            mPath.setText("" + path);
        });
    }

    @Override
    public void onNext(String path, int progress, int type) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Both phases show progress minus one and leave 0 or below as it is: progress 5 shows
            // 4, and progress 0 shows 0. The directory phase also shows the current path and the
            // first tip; the other phase clears the path and shows the second tip.
            if (MainPresenter.SCAN_TYPE_DIR == type) {
                int value = (progress > 0) ? (progress - 1) : progress;
                mLVLineWithText.setValue(value);
                mPath.setText("" + path);
                mProgressTv.setText(R.string.scan_tips_1);
            } else {
                int value = (progress > 0) ? (progress - 1) : progress;
                mLVLineWithText.setValue(value);
                mPath.setText("");
                mProgressTv.setText(R.string.scan_tips_2);
            }
        });
    }

    @Override
    public void onComplete() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            restView();
        });
    }

    @Override
    public void onError(String error) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            restView();
            // Uses the captured activity rather than getActivity(), which may be null by the time
            // the posted runnable runs.
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Undoes searchMethod's view changes by stopping the ghost animation and showing the content
     * layout; the progress value stays until searchMethod resets it to 0.
     */
    public void restView() {
        if (mLVGhost != null) {
            mLVGhost.stopAnim();
        }
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }
}
