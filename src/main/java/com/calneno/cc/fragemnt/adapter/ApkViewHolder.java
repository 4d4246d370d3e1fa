/*
 * Holds the widgets of one APK list row, looked up once when the holder is created so that
 * ApkBaseAdapter and ApkAdapter only set their contents and listeners on each bind. The two
 * adapters inflate different row layouts, and both are read through these same ids.
 */
package com.calneno.cc.fragemnt.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;

public class ApkViewHolder extends RecyclerView.ViewHolder {
    public ImageView coverIv;
    public ImageView mask;
    public TextView name;
    public TextView info;
    public TextView status;
    public Button filePath;
    public Button install;
    public Button delete;

    public ApkViewHolder(View itemView) {
        super(itemView);
        coverIv = itemView.findViewById(R.id.iv_icon);
        mask = itemView.findViewById(R.id.mask);
        name = itemView.findViewById(R.id.tv_name);
        info = itemView.findViewById(R.id.tv_info);
        status = itemView.findViewById(R.id.tv_status);
        filePath = itemView.findViewById(R.id.btn_filePath);
        install = itemView.findViewById(R.id.btn_install);
        delete = itemView.findViewById(R.id.btn_delete);
    }
}
