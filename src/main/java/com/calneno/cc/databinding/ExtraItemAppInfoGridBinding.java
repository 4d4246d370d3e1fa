/*
 * Binds the extra_item_app_info_grid layout, a CardView root holding an icon ImageView, a title
 * TextView and a LinearLayout named itemAppRoot. itemAppRoot is a child found by id and is a
 * different view from the CardView that getRoot returns. inflate always ends in bind, which
 * requires all three children.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraItemAppInfoGridBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView itemAppIcon;

  @NonNull
  public final LinearLayout itemAppRoot;

  @NonNull
  public final TextView itemAppTitle;

  private ExtraItemAppInfoGridBinding(@NonNull CardView rootView, @NonNull ImageView itemAppIcon,
      @NonNull LinearLayout itemAppRoot, @NonNull TextView itemAppTitle) {
    this.rootView = rootView;
    this.itemAppIcon = itemAppIcon;
    this.itemAppRoot = itemAppRoot;
    this.itemAppTitle = itemAppTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraItemAppInfoGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraItemAppInfoGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated CardView comes back, while a non-null parent still
    // supplies matching layout params.
    View root = inflater.inflate(R.layout.extra_item_app_info_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraItemAppInfoGridBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first so the break can report it, e.g. R.id.item_app_title if the
    // icon and item_app_root were found but the title was not.
    missingId: {
      id = R.id.item_app_icon;
      ImageView itemAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemAppIcon == null) {
        break missingId;
      }

      id = R.id.item_app_root;
      LinearLayout itemAppRoot = ViewBindings.findChildViewById(rootView, id);
      if (itemAppRoot == null) {
        break missingId;
      }

      id = R.id.item_app_title;
      TextView itemAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemAppTitle == null) {
        break missingId;
      }

      // The cast needs the top view to be a CardView; another type throws ClassCastException.
      return new ExtraItemAppInfoGridBinding((CardView) rootView, itemAppIcon, itemAppRoot,
          itemAppTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
