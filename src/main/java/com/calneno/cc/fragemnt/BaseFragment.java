/*
 * Provides the shared base for list fragments. Subclasses supply initView, which builds the view
 * in onCreateView, and initData, which runs later in onActivityCreated. It adds shared-preference
 * access, a confirm dialog that can remember the user's choice under a key, and a
 * storage-permission flow. That flow shows a rationale dialog before asking XXPermissions for
 * access and reports back through an OnPermissionResult. It also holds a public loading status
 * field and default ad sizes for subclasses to override.
 */
package com.calneno.cc.fragemnt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cc.common.R;
import com.cc.common.SharePrefInstance;
import com.cc.common.ui.BaseActivity;
import com.cc.common.util.SharedPreferencesUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * These status values are static but not final, so any code can reassign them.
     */
    public static int STATUS_DEAFULT = 0;
    public static int STATUS_LOADING = 1;
    public static int STATUS_COMPLETED = 2;
    public int status = STATUS_DEAFULT;
    private View mView;
    private Dialog ppDialogTips;
    public Context mContext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here, after onCreateView, so subclasses can rely on the view from initView
        // already existing.
        initData(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context is taken before super.onCreate and stays null if the fragment has no
        // activity yet.
        mContext = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = initView(inflater);
        return mView;
    }

    public String getFileExtension(String fileName){
        // lastIndexOf takes the last dot: "a.tar.gz" gives "gz". Because i > 0 is required,
        // ".nomedia" gives "", and so does a name with no dot. "name." also gives "", since
        // nothing follows the dot. A null name throws NullPointerException.
        int i = fileName.lastIndexOf('.');

        if(i>0){
            return fileName.substring(i+1);
        }else{
            return "";
        }
    }


    public abstract void initData(Bundle savedInstanceState);

    public abstract View initView(LayoutInflater inflater);

    public SharedPreferencesUtil getSharedPreferencesUtil(){
        // Created lazily on first use from the current activity, then reused.
        if(sharedPreferencesUtil == null){
            sharedPreferencesUtil = new SharedPreferencesUtil(getActivity());
        }
        return sharedPreferencesUtil;
    }

    public SharedPreferencesUtil getmShareP() {
        // Unlike the cached util above, this goes through SharePrefInstance on every call.
        return SharePrefInstance.getInstance(mContext).getShareP();
    }

    public boolean ShowDialogTipsWithRemember(String tips, String negativeButton, String positiveButton, final BaseActivity.CustomDialogClickListener clickListener, String identifier) {
        // The key defaults to false, so the dialog shows until the user confirms with the remember
        // box ticked.
        boolean showRemember = getmShareP().getBoolean(identifier, false);
        if(!showRemember){
            showDialogTipsWithRememberMethod(tips, negativeButton, positiveButton, clickListener, identifier);
        }
        // Returns true when the dialog was skipped. In that case no listener method runs, so the
        // caller must carry on by itself.
        return showRemember;
    }

    private void showDialogTipsWithRememberMethod(String tips, String negativeButton, String positiveButton, final BaseActivity.CustomDialogClickListener clickListener, final String identifier) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.private_dialog_tips_remember, null);
        TextView mTips = v.findViewById(R.id.tips);
        final CheckBox remember = v.findViewById(R.id.remember);
        if(mTips != null){
           mTips.setText(""+tips);
        }

        // The buttons are added only when a listener is given.
        if(clickListener != null){
            dialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The remember flag is written only on the positive button. Cancelling leaves
                    // the stored value unchanged.
                    getmShareP().addBoolean(identifier, remember.isChecked());
                    clickListener.confirm();
                }
            });
            dialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clickListener.cancel();
                }
            });
        }
        dialog.setView(v);
        ppDialogTips = dialog.create();
        // The dialog cannot be dismissed by back or an outside tap, so the user has to pick a
        // button.
        ppDialogTips.setCancelable(false);
        ppDialogTips.show();
    }


    /**
     * 申请权限
     * @param permissionResult  权限申请结果
     * @param permissions       需要申请的权限
     */
    public void checkAndRequestPermission(BaseActivity.OnPermissionResult permissionResult, List<IPermission> permissions) {
        // If every permission is already granted, granted() is called at once and no dialog is
        // shown.
        if (!XXPermissions.isGrantedPermissions(mContext, permissions)) {
            showStoragePermissionRationaleDialog(() -> {
                XXPermissions.with(mContext)
                        .permissions(permissions)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onResult(List<IPermission> grantedList, List<IPermission> deniedList) {
                                // A single denied permission is enough for denied(), even if
                                // others were granted.
                                if (!deniedList.isEmpty()) {
                                    permissionResult.denied();
                                } else {
                                    permissionResult.granted();
                                }
                            }
                        });
            }, permissionResult);
        } else {
            permissionResult.granted();
        }
    }

    /**
     * 显示存储权限说明对话框
     */
    private void showStoragePermissionRationaleDialog(Runnable onPositive, BaseActivity.OnPermissionResult permissionResult) {
        new AlertDialog.Builder(mContext)
                .setTitle("需要存储权限")
                .setMessage("为了扫描并查找您手机中的 APK、XAPK、APKS、APKM 文件，应用需要访问存储空间。\n\n我们承诺：\n• 仅读取 APK、XAPK、APKS、APKM 文件\n• 不会上传或分享您的文件\n• 所有处理均在本地完成")
                .setPositiveButton("授予权限", (dialog, which) -> {
                    // The system request starts only after the user accepts the rationale.
                    if (onPositive != null) onPositive.run();
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    // 用户取消，回调到 denied
                    if (permissionResult != null) {
                        // Cancelling the rationale reports denied, so the caller always gets one
                        // result. The dialog is also not cancelable.
                        permissionResult.denied();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Subclasses override these defaults; the list fragments above keep width -1 but return -2 for
     * height.
     */
    public int getAdW() {
        return -1;
    }

    public int getAdH() {
        return -1;
    }


}
