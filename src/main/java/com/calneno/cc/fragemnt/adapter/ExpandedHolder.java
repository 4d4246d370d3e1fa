/*
 * Keeps the text and delete button of one ExpandedAdapter row, looked up once per holder so that
 * each bind only sets their contents.
 */
package com.calneno.cc.fragemnt.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;

public class ExpandedHolder extends RecyclerView.ViewHolder {
    public TextView text;
    public Button delete;

    public ExpandedHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.indexTv);
        delete = itemView.findViewById(R.id.btnDelete);
    }
}
