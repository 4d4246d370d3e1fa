/*
 * Binds a suffix row whose root LinearLayout holds a check box, a marker image and a suffix label.
 * The inflate overloads create the row and pass it to bind, which finds the three children by id
 * in a fixed order. When all three are present, bind casts the root and builds the binding.
 * Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ItemSuffixPickBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbSuffix;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final TextView tvSuffix;

  private ItemSuffixPickBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbSuffix,
      @NonNull ImageView ivVip, @NonNull TextView tvSuffix) {
    this.rootView = rootView;
    this.cbSuffix = cbSuffix;
    this.ivVip = ivVip;
    this.tvSuffix = tvSuffix;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSuffixPickBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the row has no parent-derived layout parameters
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSuffixPickBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, while attaching is done separately by addView. That
    // step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_suffix_pick, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSuffixPickBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // A null from any lookup breaks to the error path, skipping the rest. For example, if
    // cb_suffix is found but iv_vip is absent, tv_suffix is never searched for, and iv_vip is
    // named.
    missingId: {
      id = R.id.cb_suffix;
      CheckBox cbSuffix = ViewBindings.findChildViewById(rootView, id);
      if (cbSuffix == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.tv_suffix;
      TextView tvSuffix = ViewBindings.findChildViewById(rootView, id);
      if (tvSuffix == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once all three children are found; a root of another
      // class throws ClassCastException here.
      return new ItemSuffixPickBinding((LinearLayout) rootView, cbSuffix, ivVip, tvSuffix);
    }
    // Produces a name like "com.calneno.cc:id/iv_vip" for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
