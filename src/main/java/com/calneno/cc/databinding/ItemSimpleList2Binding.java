/*
 * Binds a list row whose root LinearLayout holds delete, file-path and install buttons, a
 * CardView, an icon and info, name and status text views. Rows come either from the inflate
 * overloads or from an existing view passed to bind, and both paths run the same lookups. bind
 * resolves the eight children by id in a fixed order. It returns a binding only if every one is
 * present, and otherwise throws a NullPointerException naming the first missing id.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ItemSimpleList2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnFilePath;

  @NonNull
  public final Button btnInstall;

  @NonNull
  public final CardView cvContent;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStatus;

  private ItemSimpleList2Binding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull Button btnFilePath, @NonNull Button btnInstall, @NonNull CardView cvContent,
      @NonNull ImageView ivIcon, @NonNull TextView tvInfo, @NonNull TextView tvName,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnFilePath = btnFilePath;
    this.btnInstall = btnInstall;
    this.cvContent = cvContent;
    this.ivIcon = ivIcon;
    this.tvInfo = tvInfo;
    this.tvName = tvName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimpleList2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must place the row and supply
    // its layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleList2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with attach false gives the row layout parameters, while
    // addView stays the single attach step. parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_simple_list_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleList2Binding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Any null lookup jumps past the return to the error path, and the order of checks decides
    // which id is reported. For example, with both btn_install and tv_name absent, the message
    // names btn_install, and tv_name is never looked up.
    missingId: {
      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_filePath;
      Button btnFilePath = ViewBindings.findChildViewById(rootView, id);
      if (btnFilePath == null) {
        break missingId;
      }

      id = R.id.btn_install;
      Button btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.cv_content;
      // cvContent is typed as the androidx CardView, so the child with this id must be that class.
      // Any other class fails the assignment with ClassCastException.
      CardView cvContent = ViewBindings.findChildViewById(rootView, id);
      if (cvContent == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only after all eight lookups return views; only then is the root cast to
      // LinearLayout.
      return new ItemSimpleList2Binding((LinearLayout) rootView, btnDelete, btnFilePath, btnInstall,
          cvContent, ivIcon, tvInfo, tvName, tvStatus);
    }
    // Turns the id into a readable name, e.g. "com.calneno.cc:id/tv_status", so the exception
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
