/*
 * Binds the extra_item_app_info_linear layout, a CardView root that contains a CheckBox, an
 * ImageView, five TextViews and two RelativeLayouts. One of those RelativeLayouts is named
 * itemAppRoot and is distinct from the CardView that getRoot returns. bind looks up the nine
 * children in a fixed order, keeps them in final fields and throws on the first one absent, and
 * both inflate overloads funnel into bind. A caller therefore gets either a binding with all nine
 * views set or an exception, never a partial binding.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraItemAppInfoLinearBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CheckBox itemAppCb;

  @NonNull
  public final TextView itemAppDescription;

  @NonNull
  public final ImageView itemAppIcon;

  @NonNull
  public final TextView itemAppRight;

  @NonNull
  public final RelativeLayout itemAppRightArea;

  @NonNull
  public final RelativeLayout itemAppRoot;

  @NonNull
  public final TextView itemAppTitle;

  @NonNull
  public final TextView itemAppType;

  @NonNull
  public final TextView itemAppVersion;

  private ExtraItemAppInfoLinearBinding(@NonNull CardView rootView, @NonNull CheckBox itemAppCb,
      @NonNull TextView itemAppDescription, @NonNull ImageView itemAppIcon,
      @NonNull TextView itemAppRight, @NonNull RelativeLayout itemAppRightArea,
      @NonNull RelativeLayout itemAppRoot, @NonNull TextView itemAppTitle,
      @NonNull TextView itemAppType, @NonNull TextView itemAppVersion) {
    this.rootView = rootView;
    this.itemAppCb = itemAppCb;
    this.itemAppDescription = itemAppDescription;
    this.itemAppIcon = itemAppIcon;
    this.itemAppRight = itemAppRight;
    this.itemAppRightArea = itemAppRightArea;
    this.itemAppRoot = itemAppRoot;
    this.itemAppTitle = itemAppTitle;
    this.itemAppType = itemAppType;
    this.itemAppVersion = itemAppVersion;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraItemAppInfoLinearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraItemAppInfoLinearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the CardView itself; the parent, if any, only
    // decides its layout params.
    View root = inflater.inflate(R.layout.extra_item_app_info_linear, parent, false);
    // attachToParent true with a null parent ends in a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraItemAppInfoLinearBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go in the order of the fields, and id always holds the one being tried, so a break
    // carries the first missing id down to the error, e.g. R.id.item_app_icon when the check box
    // and description exist but the icon does not.
    missingId: {
      id = R.id.item_app_cb;
      CheckBox itemAppCb = ViewBindings.findChildViewById(rootView, id);
      if (itemAppCb == null) {
        break missingId;
      }

      id = R.id.item_app_description;
      TextView itemAppDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemAppDescription == null) {
        break missingId;
      }

      id = R.id.item_app_icon;
      ImageView itemAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemAppIcon == null) {
        break missingId;
      }

      id = R.id.item_app_right;
      TextView itemAppRight = ViewBindings.findChildViewById(rootView, id);
      if (itemAppRight == null) {
        break missingId;
      }

      id = R.id.item_app_right_area;
      RelativeLayout itemAppRightArea = ViewBindings.findChildViewById(rootView, id);
      if (itemAppRightArea == null) {
        break missingId;
      }

      // item_app_root is looked up among the root's descendants, so it resolves to the inner
      // RelativeLayout, not to the CardView passed in.
      id = R.id.item_app_root;
      RelativeLayout itemAppRoot = ViewBindings.findChildViewById(rootView, id);
      if (itemAppRoot == null) {
        break missingId;
      }

      id = R.id.item_app_title;
      TextView itemAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemAppTitle == null) {
        break missingId;
      }

      id = R.id.item_app_type;
      TextView itemAppType = ViewBindings.findChildViewById(rootView, id);
      if (itemAppType == null) {
        break missingId;
      }

      id = R.id.item_app_version;
      TextView itemAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemAppVersion == null) {
        break missingId;
      }

      // The cast requires a CardView root; otherwise ClassCastException is thrown even though
      // every child was found.
      return new ExtraItemAppInfoLinearBinding((CardView) rootView, itemAppCb, itemAppDescription,
          itemAppIcon, itemAppRight, itemAppRightArea, itemAppRoot, itemAppTitle, itemAppType,
          itemAppVersion);
    }
    // e.g. "com.calneno.cc:id/item_app_type" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
