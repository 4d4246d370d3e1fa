/*
 * Holds the list of found APK entries for a RecyclerView and handles install, delete and path
 * display for each row. Subclasses such as ApkAdapter reuse the public list, context and callback
 * fields. Entries come in through add, which keeps the list sorted by pinYinName and reports each
 * addition to AAdapterImp.onAddObj. deleteFile removes both the file and the entry and reports the
 * remaining list through onDeleteList. Rows flagged as XAPK show a mask and open XAPKActivity to
 * install; other rows go to the system package installer through a FileProvider URI.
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
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;
import com.calneno.cc.model.AppInfoData;
import com.calneno.cc.xapkb.XAPKActivity;
import com.flyco.dialog.widget.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApkBaseAdapter extends RecyclerView.Adapter<ApkViewHolder> {
    public AAdapterImp aAdapterImp;

    public List<AppInfoData> list;
    public Context mContext;

    /**
     * Orders entries by plain String comparison of pinYinName, so every entry passed to add needs
     * a non-null pinYinName or the sort throws.
     */
    class NameComparator implements Comparator<AppInfoData> {
        @Override
        public int compare(AppInfoData app1, AppInfoData app2) {
            return app1.pinYinName.compareTo(app2.pinYinName);
        }
    }

    public ApkBaseAdapter(Context context, List<AppInfoData> list, AAdapterImp aAdapterImp) {
        this.mContext = context;
        this.aAdapterImp = aAdapterImp;
        // A null list becomes an empty one so that getItemCount and add work. A non-null list is
        // kept as the same object rather than copied, so removals here also show in the caller's
        // list.
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<AppInfoData>();
        }
    }

    @Override
    public ApkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_simple_list_2_xapk, parent, false);
        return new ApkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApkViewHolder holder, int position) {
        final AppInfoData appInfoData = list.get(position);
        holder.coverIv.setImageDrawable(appInfoData.appIcon);
        holder.name.setText(appInfoData.appName);
        if(appInfoData.errApk==true){
            holder.info.setText("这个包有问题~不信你安装试试？");
        }else{
            holder.info.setText(appInfoData.isInstalledDesc);
        }
        holder.status.setText("" + appInfoData.appPath);

        holder.install.setTag(position);
        holder.delete.setTag(position);
        holder.filePath.setTag(position);

        // Both branches set the mask visibility and the install listener because holders are
        // recycled; leaving either unset would carry a previous row's XAPK state into this row.
        if (appInfoData.isXApk) {
            holder.mask.setVisibility(View.VISIBLE);
            holder.install.setOnClickListener(view -> {
                try {
                    Integer posi = (Integer) view.getTag();
                    // XAPK installs go to XAPKActivity rather than the system installer, with the
                    // file path and the requested action passed as extras.
                    Intent intent = new Intent(mContext, XAPKActivity.class);
                    intent.putExtra("app_path", list.get(posi).appPath);
                    intent.putExtra("action", "install");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            holder.mask.setVisibility(View.GONE);
            holder.install.setOnClickListener(view -> {
                try {
                    Integer posi = (Integer) view.getTag();
                    String filePath = list.get(posi).appPath;
                    installApk(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "安装失败", Toast.LENGTH_SHORT).show();
                }
            });
        }

        holder.delete.setOnClickListener(view -> {
            try {
                Integer posi = (Integer) view.getTag();
                MaterialDialog materialDialog = new MaterialDialog(mContext);
                materialDialog.content("确定删除吗？");
                materialDialog.btnText("取消", "确定");
                // The listeners pair with the button texts in order: the first (cancel) only
                // dismisses, and the second (confirm) deletes.
                materialDialog.setOnBtnClickL(() -> {
                    //取消
                    materialDialog.dismiss();
                }, () -> {
                    //确定
                    String filePath = list.get(posi).appPath;
                    deleteFile(filePath, posi);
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
                mMaterialDialog.title("文件路径");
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
        Uri uri = FileProvider.getUriForFile(mContext, "com.calneno.cc.fileprovider", new File(filePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        //启动安装界面
        mContext.startActivity(intent);
    }

    /**
     * Public so that subclasses can override it. Does nothing, not even a toast, for a null path
     * or a missing file. On success the entry at posi is removed, the whole list is redrawn and
     * the updated list goes to onDeleteList; if File.delete returns false the list is left alone
     * and only a failure toast appears.
     */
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

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clearList() {
        // Swaps in a new empty list without calling notifyDataSetChanged, so the list given to the
        // constructor is left untouched and the RecyclerView redraws only when something else
        // notifies it.
        list = new ArrayList<AppInfoData>();
    }

    public void add(AppInfoData appInfoData) {
        if (list == null) {
            list = new ArrayList<AppInfoData>();
        }
        list.add(appInfoData);
        // The whole list is re-sorted after each add, so existing entries can move: adding
        // pinYinName "b" to ["a", "c"] gives ["a", "b", "c"], pushing "c" from position 1 to 2.
        // add itself does not notify the RecyclerView.
        Collections.sort(list, new NameComparator());
        if (aAdapterImp != null) {
            aAdapterImp.onAddObj(appInfoData);
        }
    }
}
