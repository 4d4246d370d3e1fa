/*
 * Lists path strings with a delete button on each row. A tap asks for confirmation, then
 * deleteExpanded removes the entry, redraws the list, passes the remaining list to
 * ExpandedDialogImp.onDelete and shows a success toast.
 */
package com.calneno.cc.fragemnt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;
import com.calneno.cc.extractor.ui.ToastManager;
import com.calneno.cc.fragemnt.dialog.ExpandedDialog;
import com.flyco.dialog.widget.MaterialDialog;

import java.util.ArrayList;

public class ExpandedAdapter extends RecyclerView.Adapter<ExpandedHolder> {
    ExpandedDialog.ExpandedDialogImp aAdapterImp;
    ArrayList<String> list = new ArrayList<>();
    Context mContext;

    public ExpandedAdapter(Context context, ArrayList<String> list, ExpandedDialog.ExpandedDialogImp aAdapterImp) {
        this.mContext = context;
        // The caller's list object is kept rather than copied, so removals here also change it.
        // The field's initial empty list is replaced, and a null argument would make getItemCount
        // throw.
        this.list = list;
        this.aAdapterImp = aAdapterImp;
    }

    @Override
    public ExpandedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.listview_expanded_item, parent, false);
        return new ExpandedHolder(view);
    }

    @Override
    public void onBindViewHolder(ExpandedHolder holder, int position) {
        final String searchPathData = list.get(position);
        holder.text.setText(searchPathData);
        // The position is read back from the tag at click time, and the list is fully redrawn
        // after each removal, so tags stay in step with positions.
        holder.delete.setTag(position);
        holder.delete.setOnClickListener(view -> {
            try {
                Integer posi = (Integer) view.getTag();
                MaterialDialog materialDialog = new MaterialDialog(mContext);
                materialDialog.content("确定删除吗？");
                materialDialog.btnText("取消", "确定");
                materialDialog.setOnBtnClickL(() -> {
                    //取消
                    materialDialog.dismiss();
                }, () -> {
                    //确定
                    deleteExpanded(posi);
                    materialDialog.dismiss();
                });
                materialDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * posi must be a valid index into the list; the success toast is shown without any further
     * check.
     */
    public void deleteExpanded(int posi) {
        list.remove(posi);
        notifyDataSetChanged();
        if (aAdapterImp != null) {
            aAdapterImp.onDelete(list);
        }
        ToastManager.showToastSuccess(mContext, "删除成功");
    }
}
