/*
 * Gives typed access to the views of one list row: a root LinearLayout with two image views and
 * four text views. By their IDs these are a more icon, an image, and path, resolution, size and
 * type texts. Both inflate overloads inflate the row layout unattached, attach it to the parent
 * when asked, and pass it to bind; code that inflates the row another way can call bind directly.
 * bind looks up the six children in a fixed order and builds the binding only when all exist;
 * otherwise it throws a NullPointerException naming the first ID it failed to find.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class RecyclerViewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewMainMore;

  @NonNull
  public final ImageView imageViewRecyclerViewItemImage;

  @NonNull
  public final TextView textViewRecyclerViewItemPath;

  @NonNull
  public final TextView textViewRecyclerViewItemResolution;

  @NonNull
  public final TextView textViewRecyclerViewItemSize;

  @NonNull
  public final TextView textViewRecyclerViewItemType;

  /**
   * Private, so the only way to get an instance is through bind, after all six children are found.
   */
  private RecyclerViewItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imageViewMainMore, @NonNull ImageView imageViewRecyclerViewItemImage,
      @NonNull TextView textViewRecyclerViewItemPath,
      @NonNull TextView textViewRecyclerViewItemResolution,
      @NonNull TextView textViewRecyclerViewItemSize, @NonNull TextView textViewRecyclerViewItemType) {
    this.rootView = rootView;
    this.imageViewMainMore = imageViewMainMore;
    this.imageViewRecyclerViewItemImage = imageViewRecyclerViewItemImage;
    this.textViewRecyclerViewItemPath = textViewRecyclerViewItemPath;
    this.textViewRecyclerViewItemResolution = textViewRecyclerViewItemResolution;
    this.textViewRecyclerViewItemSize = textViewRecyclerViewItemSize;
    this.textViewRecyclerViewItemType = textViewRecyclerViewItemType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the row takes no layout parameters from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false because with true the inflater returns the parent rather than the
    // row, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.recycler_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerViewItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break from any lookup leaves this block early with id set to the ID just tried. For
    // example, if only the size text is absent, the lookups for the more icon, image, path and
    // resolution succeed, and the message ends with id/textView_recyclerViewItem_size.
    missingId: {
      id = R.id.imageView_main_more;
      ImageView imageViewMainMore = ViewBindings.findChildViewById(rootView, id);
      if (imageViewMainMore == null) {
        break missingId;
      }

      id = R.id.imageView_recyclerViewItem_image;
      ImageView imageViewRecyclerViewItemImage = ViewBindings.findChildViewById(rootView, id);
      if (imageViewRecyclerViewItemImage == null) {
        break missingId;
      }

      id = R.id.textView_recyclerViewItem_path;
      TextView textViewRecyclerViewItemPath = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecyclerViewItemPath == null) {
        break missingId;
      }

      id = R.id.textView_recyclerViewItem_resolution;
      TextView textViewRecyclerViewItemResolution = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecyclerViewItemResolution == null) {
        break missingId;
      }

      id = R.id.textView_recyclerViewItem_size;
      TextView textViewRecyclerViewItemSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecyclerViewItemSize == null) {
        break missingId;
      }

      id = R.id.textView_recyclerViewItem_type;
      TextView textViewRecyclerViewItemType = ViewBindings.findChildViewById(rootView, id);
      if (textViewRecyclerViewItemType == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new RecyclerViewItemBinding((LinearLayout) rootView, imageViewMainMore,
          imageViewRecyclerViewItemImage, textViewRecyclerViewItemPath,
          textViewRecyclerViewItemResolution, textViewRecyclerViewItemSize, textViewRecyclerViewItemType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
