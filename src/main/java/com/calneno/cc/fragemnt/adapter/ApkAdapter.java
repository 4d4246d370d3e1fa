/*
 * Shows APK rows with the item_simple_list_2 layout. It reuses ApkBaseAdapter's list, callback and
 * deletion logic, but binds every row to the system installer with no XAPK branch and no mask
 * handling. Each row's buttons read their position back from the view tag at click time, so a
 * click acts on the position from the row's latest bind. The install button starts the installer,
 * the delete button confirms and then deletes the file, and the path button shows the path in a
 * one-button dialog.
 */
package com.calneno.cc.fragemnt.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calneno.cc.R;
import com.calneno.cc.model.AppInfoData;
import com.flyco.dialog.widget.MaterialDialog;

import java.io.File;
import java.util.List;

public class ApkAdapter extends ApkBaseAdapter {
    public ApkAdapter(Context context, List<AppInfoData> list, AAdapterImp aAdapterImp) {
        super(context, list, aAdapterImp);
    }

    @Override
    public ApkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_list_2, parent, false);
        return new ApkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApkViewHolder holder, int position) {
        final AppInfoData appInfoData = list.get(position);
        holder.coverIv.setImageDrawable(appInfoData.appIcon);
        holder.name.setText(appInfoData.appName);
        // A package flagged errApk shows a fixed problem message in place of its installed-state
        // text.
        if(appInfoData.errApk==true){
            holder.info.setText("这个包有问题~不信你安装试试？");
        }else{
            holder.info.setText(appInfoData.isInstalledDesc);
        }
        holder.status.setText("" + appInfoData.appPath);

        holder.install.setTag(position);
        holder.delete.setTag(position);
        holder.filePath.setTag(position);

        holder.install.setOnClickListener(view -> {
            // Any failure is caught here and reported with a toast instead of crashing, including
            // a file outside the FileProvider's configured paths or no activity to handle the
            // intent.
            try {
                Integer posi = (Integer) view.getTag();
                String filePath = list.get(posi).appPath;
                installApk(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, "安装失败", Toast.LENGTH_SHORT).show();
            }
        });

        holder.delete.setOnClickListener(view -> {
            try {
                Integer posi = (Integer) view.getTag();
                MaterialDialog materialDialog = new MaterialDialog(mContext);
                materialDialog.content("确定删除吗？");
                materialDialog.btnText("确定", "取消");
                // The listeners pair with the button texts in order, so here the first (confirm)
                // deletes and the second only dismisses; ApkBaseAdapter lists its buttons the
                // other way round.
                materialDialog.setOnBtnClickL(() -> {
                    //确定
                    String filePath = list.get(posi).appPath;
                    deleteFile(filePath, posi);
                    materialDialog.dismiss();
                }, () -> {
                    //取消
                    materialDialog.dismiss();
                });
                materialDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        holder.filePath.setOnClickListener(view -> {
            try {
                Integer posi = (Integer) view.getTag();
                MaterialDialog mMaterialDialog = new MaterialDialog(mContext);
                mMaterialDialog.btnNum(1);
                mMaterialDialog.title("Apk路径");
                mMaterialDialog.content("" + list.get(posi).appPath);
                mMaterialDialog.btnText("确定");
                mMaterialDialog.setOnBtnClickL(() -> {
                    mMaterialDialog.dismiss();
                });
                mMaterialDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void installApk(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority has to match a FileProvider declared in the manifest, and getUriForFile
        // throws for an unknown authority or a file outside its paths. The read-grant flag lets
        // the installer open the resulting content URI.
        Uri uri = FileProvider.getUriForFile(mContext, "com.calneno.cc.fileprovider", new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        //启动安装界面
        mContext.startActivity(intent);
    }

    @Override
    public void deleteFile(String filePath, int posi) {
        if (filePath != null) {
            File file = new File(filePath);
            // 如果文件路径所对应的文件存在，则直接删除
            if (file.exists()) {
                String toast = "";
                if (file.delete()) {
                    list.remove(posi);
                    notifyDataSetChanged();
                    if (aAdapterImp != null) {
                        aAdapterImp.onDeleteList(list);
                    }
                    toast = "删除成功";
                } else {
                    toast = "删除失败";
                }
                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
