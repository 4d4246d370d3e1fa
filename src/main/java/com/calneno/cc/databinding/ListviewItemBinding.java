/*
 * Binds an app row whose root LinearLayout holds delete and install buttons, an icon image, and
 * info and name text views. Both inflate overloads end in bind, which is also used on existing
 * views. bind finds the five children by id in a fixed order before casting the root and building
 * the binding. The first id not found stops the lookups and is named in a NullPointerException.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ListviewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnInstall;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView tvAppInfo;

  @NonNull
  public final TextView tvAppName;

  private ListviewItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull Button btnInstall, @NonNull ImageView icon, @NonNull TextView tvAppInfo,
      @NonNull TextView tvAppName) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnInstall = btnInstall;
    this.icon = icon;
    this.tvAppInfo = tvAppInfo;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the row is placed and given layout
    // parameters by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves for layout parameters, and attaching happens only in the addView below. That
    // step needs a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewItemBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups go btnDelete, btnInstall, icon, tvAppInfo, tvAppName, and each null breaks to the
    // error path. For example, with icon and tvAppName both absent, only icon is reported.
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnInstall;
      Button btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.icon;
      // A child under this id that is not an ImageView fails the assignment with
      // ClassCastException rather than being reported as missing.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tvAppInfo;
      TextView tvAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvAppInfo == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // Only after all five children are found is the root cast to LinearLayout and the binding
      // built.
      return new ListviewItemBinding((LinearLayout) rootView, btnDelete, btnInstall, icon,
          tvAppInfo, tvAppName);
    }
    // The exception names the view by full resource name, e.g. "com.calneno.cc:id/tvAppName".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
