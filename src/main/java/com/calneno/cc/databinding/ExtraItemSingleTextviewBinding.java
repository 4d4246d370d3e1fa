/*
 * Binds the extra_item_single_textview layout, a RelativeLayout root with one TextView child,
 * itemTextview; inflate passes the new tree to bind, which either finds that child or throws
 * naming its id.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraItemSingleTextviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemTextview;

  private ExtraItemSingleTextviewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemTextview) {
    this.rootView = rootView;
    this.itemTextview = itemTextview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraItemSingleTextviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraItemSingleTextviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the new RelativeLayout because attachToRoot is false, and a true
    // attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.extra_item_single_textview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraItemSingleTextviewBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, a break here always means item_textview was not found below the root.
    missingId: {
      id = R.id.item_textview;
      TextView itemTextview = ViewBindings.findChildViewById(rootView, id);
      if (itemTextview == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a RelativeLayout.
      return new ExtraItemSingleTextviewBinding((RelativeLayout) rootView, itemTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
