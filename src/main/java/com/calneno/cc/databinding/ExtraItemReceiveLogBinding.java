/*
 * Binds the extra_item_receive_log layout, a RelativeLayout root holding the two TextViews
 * itemReceiveLogContent and itemReceiveLogTime. inflate creates the tree and passes it to bind,
 * which finds both children by id and throws on the first one missing, so a binding always has
 * both set.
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

public final class ExtraItemReceiveLogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemReceiveLogContent;

  @NonNull
  public final TextView itemReceiveLogTime;

  private ExtraItemReceiveLogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemReceiveLogContent, @NonNull TextView itemReceiveLogTime) {
    this.rootView = rootView;
    this.itemReceiveLogContent = itemReceiveLogContent;
    this.itemReceiveLogTime = itemReceiveLogTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraItemReceiveLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraItemReceiveLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the RelativeLayout itself; parent only affects its layout params,
    // and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.extra_item_receive_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraItemReceiveLogBinding bind(@NonNull View rootView) {
    // Tracks which id is being tried, so if the content view exists but the time view does not,
    // the error reports R.id.item_receive_log_time.
    int id;
    missingId: {
      id = R.id.item_receive_log_content;
      TextView itemReceiveLogContent = ViewBindings.findChildViewById(rootView, id);
      if (itemReceiveLogContent == null) {
        break missingId;
      }

      id = R.id.item_receive_log_time;
      TextView itemReceiveLogTime = ViewBindings.findChildViewById(rootView, id);
      if (itemReceiveLogTime == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a RelativeLayout.
      return new ExtraItemReceiveLogBinding((RelativeLayout) rootView, itemReceiveLogContent,
          itemReceiveLogTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
