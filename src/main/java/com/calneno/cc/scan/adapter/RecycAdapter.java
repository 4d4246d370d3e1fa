/*
 * Shows one group of similar images as rows in a RecyclerView, each with a thumbnail, its path,
 * size, type and resolution, and a "more" button that opens a popup menu. Clicks on a thumbnail or
 * a menu item go to listeners set from outside. A menu handler can call removeItem, which deletes
 * the image through the ContentResolver and drops it from the shared list. When fewer than two
 * images are left, removeItem calls OnlyOneImageCallback instead of refreshing, so the owner can
 * drop the whole group.
 */
package com.calneno.cc.scan.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;
import com.calneno.cc.scan.models.SimilarImage;
import com.bumptech.glide.Glide;

import java.util.List;

public class RecycAdapter extends RecyclerView.Adapter<RecycAdapter.ViewHolder> {


    /**
     * The list for one group, taken as given. removeItem changes it, and this same list object is
     * what OnlyOneImageCallback receives.
     */
    private List<SimilarImage> images;

    private Context context;
    private PopupMenuClickListener popListener;
    private ImageClickListener imageListener;
    /**
     * Set through listenImageList. While it is null, removeItem always refreshes the rows instead.
     */
    private OnlyOneImageCallback mCallback;

    public RecycAdapter(List<SimilarImage> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing false means the view is not attached to parent here, because RecyclerView
        // attaches it later.
        View itemView = inflater.inflate(R.layout.recycler_view_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final SimilarImage image = images.get(position);

        // 加载图片&动画
        if (image.getType().equals("image/gif")) {
            // gif图片按静态图加载
            Glide.with(context).asBitmap()
                    .load(image.getPath())
                    .into(holder.image);
        } else {
            Glide.with(context).load(image.getPath())
                    .into(holder.image);
        }
        // Each label is a string resource used as a prefix, with the image's value appended to it.
        holder.path.setText(context.getString(R.string.path) + image.getPath());
        holder.size.setText(context.getString(R.string.size) + image.getSize());
        holder.type.setText(context.getString(R.string.type) + image.getType());
        holder.resolution.setText(context.getString(R.string.resolution) + image.getResolution());

        holder.image.setOnClickListener(v -> {
            if (imageListener != null) {
                // The stored URI string is parsed again on each click, and the click is dropped
                // when no listener is set.
                imageListener.onClick(Uri.parse(image.getUri()));
            }
        });

        holder.more.setOnClickListener(v1 -> {
            // A new popup is built on every click and anchored to the tapped "more" view.
            PopupMenu popupMenu = new PopupMenu(context, v1);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (popListener != null) {
                    // Passes the position this row had when it was bound, and this adapter, so the
                    // handler can call removeItem. Returning true marks the click as handled.
                    popListener.onClick(menuItem, position, RecycAdapter.this);
                    return true;
                } else {
                    return false;
                }
            });
            popupMenu.show();
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Deletes the image from MediaStore first and only then removes it from the list, so the
     * position must still be valid in images.
     */
    public void removeItem(int position) {
        Uri uri = Uri.parse(images.get(position).getUri());
        context.getContentResolver().delete(uri, null, null);
        images.remove(position);
        // With 2 images, one removal leaves 1 and the callback fires. With 3 images, 2 remain and
        // the rows are refreshed.
        if (images.size() < 2 && mCallback != null) {
            mCallback.onOnlyOneImageInGroup(images);
        } else {
            notifyDataSetChanged();
        }

    }

    /**
     * Looks up each row's child views once, when the holder is created, so binding can reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView path, size, type, resolution;
        public ImageView more;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView_recyclerViewItem_image);
            path = itemView.findViewById(R.id.textView_recyclerViewItem_path);
            size = itemView.findViewById(R.id.textView_recyclerViewItem_size);
            type = itemView.findViewById(R.id.textView_recyclerViewItem_type);
            resolution = itemView.findViewById(R.id.textView_recyclerViewItem_resolution);
            more = itemView.findViewById(R.id.imageView_main_more);
        }
    }


    /**
     * 对外接口
     */

    public void setOnPopupMenuClickListener(PopupMenuClickListener listener) {
        this.popListener = listener;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.imageListener = listener;
    }

    /**
     * Gets the menu item, the row position and this adapter, so it can call removeItem.
     */
    public interface PopupMenuClickListener {
        void onClick(MenuItem menuItem, int position, RecycAdapter adapter);
    }

    public interface ImageClickListener {
        void onClick(Uri uri);
    }

    /**
     * Gets the group's own list once fewer than two images remain in it.
     */
    public interface OnlyOneImageCallback {
        void onOnlyOneImageInGroup(List<SimilarImage> images);
    }

    public void listenImageList(OnlyOneImageCallback callback) {
        mCallback = callback;
    }
}
