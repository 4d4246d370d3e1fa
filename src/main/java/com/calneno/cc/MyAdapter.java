/*
 * Turns a list of AppInfoData into rows for a StickyListHeadersListView, with a header for each
 * first letter of an app name as returned by StringUtil.getAllFirstLetter. The constructor keeps
 * the caller's list reference rather than a copy, so add and deleteFile change that same list. add
 * keeps the list ordered by pinYinName, and deleteFile removes a row only after its file is
 * deleted. Each row's install and delete buttons carry their position as a tag and report clicks
 * to this adapter, and mShowBtn decides whether getView shows them.
 */
package com.calneno.cc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.cc.model.AppInfoData;
import com.flyco.dialog.widget.MaterialDialog;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter, AdapterView.OnItemClickListener, View.OnClickListener {
    private Context mContext;
    private List<AppInfoData> mList;
    private LayoutInflater inflater;
    /**
     * getView reads this on every bind, so it decides button visibility for each row as that row
     * is drawn.
     */
    private boolean mShowBtn;
    private int mTextColor;

    /**
     * No notifyDataSetChanged here, so rows already on screen keep their old button visibility
     * until they are rebound.
     */
    public void setShowBtn(boolean mShowBtn) {
        this.mShowBtn = mShowBtn;
    }

    public MyAdapter(Context context, List<AppInfoData> list) {
        super();
        mContext = context;
        inflater = LayoutInflater.from(context);
        mList = list;
        mTextColor = mContext.getResources().getColor(R.color.light_gray3);
    }

    /**
     * Appends, then sorts the whole list by pinYinName, so the new item ends up in name order. A
     * null pinYinName in any compared pair throws. The view is not refreshed here, so the caller
     * has to do that.
     */
    public void add(AppInfoData data) {
        mList.add(data);
        Collections.sort(mList, new NameComparator());
    }

    /**
     * A null path or a file that does not exist returns silently and shows no dialog. position
     * must still index the matching row in mList when this runs.
     */
    public void deleteFile(String filePath, final int position) {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                String message;
                // If the delete fails, the list is left unchanged. If it succeeds, the row is
                // removed and the view refreshed before the result dialog opens.
                if (!file.delete()) {
                    message = "删除失败";
                } else {
                    mList.remove(position);
                    notifyDataSetChanged();
                    message = "删除成功";
                }
                MaterialDialog dlog = new MaterialDialog(mContext);
                dlog.content(message);
                dlog.btnText(null, "确定");
                dlog.show();
            }
        }
    }


    public int getCount() {
        return mList.size();
    }

    public AppInfoData getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        // Ids are plain positions, so they change after a re-sort in add or after any deletion.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        // Child views of a new row are looked up once and kept in a ViewHolder tag. A recycled row
        // reuses that holder, so findViewById runs only for rows that are inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.listview_item, parent, false);
            holder.icon = view.findViewById(R.id.icon);
            holder.appName = view.findViewById(R.id.tvAppName);
            holder.appInfo = view.findViewById(R.id.tvAppInfo);
            holder.buttonInstall = view.findViewById(R.id.btnInstall);
            // Listeners are attached once per inflated row. Because the same buttons are reused
            // for other rows, the position tags below are reset on every bind.
            holder.buttonInstall.setOnClickListener(this);
            holder.buttonDelete = view.findViewById(R.id.btnDelete);
            holder.buttonDelete.setOnClickListener(this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        AppInfoData data = mList.get(position);
        // A null item skips binding, so a recycled row keeps the icon, texts and tags it had
        // before.
        if (data != null) {
            holder.icon.setImageDrawable(data.appIcon);
            holder.appName.setText(data.appName);
            // A broken package shows a fixed warning line in place of the installed-status
            // description.
            if (data.errApk) {
                holder.appInfo.setText("这个包有问题~不信你安装试试？");
            } else {
                holder.appInfo.setText(data.isInstalledDesc);
            }
            holder.buttonInstall.setTag(position);
            holder.buttonDelete.setTag(position);
        }
        //是否显示垃圾桶和安装
        if (mShowBtn) {
            holder.buttonDelete.setVisibility(View.VISIBLE);
            holder.buttonInstall.setVisibility(View.VISIBLE);
        } else {
            holder.buttonDelete.setVisibility(View.GONE);
            holder.buttonInstall.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * String.compareTo orders by UTF-16 code units, so case matters: "Zebra" sorts before "apple".
     */
    class NameComparator implements Comparator<AppInfoData> {

        @Override
        public int compare(AppInfoData object1, AppInfoData object2) {
            return object1.pinYinName.compareTo(object2.pinYinName);
        }

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.listview_index,
                    parent, false);
            holder.title = convertView.findViewById(R.id.indexTv);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header shows the first character of the letters string built from the app name. An
        // empty string makes subSequence(0, 1) throw.
        holder.title.setText("" + StringUtil.getAllFirstLetter(mList.get(position).appName).subSequence(0, 1).charAt(0));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The id is that same first character widened to long, so rows with the same first letter
        // share a header; for example, 'W' gives 87.
        return StringUtil.getAllFirstLetter(mList.get(position).appName).subSequence(0, 1).charAt(0);
    }

    class ViewHolder {
        ImageView icon;
        TextView appName;
        TextView appInfo;
        Button buttonInstall;
        Button buttonDelete;
    }

    class HeaderViewHolder {
        TextView title;
    }

    private void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

}
