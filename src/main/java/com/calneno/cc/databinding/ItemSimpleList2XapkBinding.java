/*
 * Binds a list row with the same buttons, card and text views as the plain list row, plus a
 * FrameLayout icon container and a second ImageView under the id mask. Inflated rows and existing
 * views both go through bind. bind looks up all ten children by id in a fixed order before casting
 * the root and building the binding. The first id that is not found stops the lookup, and bind
 * throws a NullPointerException that names it.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ItemSimpleList2XapkBinding implements ViewBinding {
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

  /**
   * iconLayout, ivIcon and mask are each found by searching from the root rather than from one
   * another. A child therefore binds wherever it sits under rootView, as long as its id and class
   * match.
   */
  @NonNull
  public final FrameLayout iconLayout;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView mask;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStatus;

  private ItemSimpleList2XapkBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull Button btnFilePath, @NonNull Button btnInstall, @NonNull CardView cvContent,
      @NonNull FrameLayout iconLayout, @NonNull ImageView ivIcon, @NonNull ImageView mask,
      @NonNull TextView tvInfo, @NonNull TextView tvName, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnFilePath = btnFilePath;
    this.btnInstall = btnInstall;
    this.cvContent = cvContent;
    this.iconLayout = iconLayout;
    this.ivIcon = ivIcon;
    this.mask = mask;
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
  public static ItemSimpleList2XapkBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and without attaching, leaving placement and layout parameters
    // to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleList2XapkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout parameters here, and the addView below is the one attach step.
    // With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.item_simple_list_2_xapk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleList2XapkBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Each failed lookup leaves this labeled block at once, so later ids are never checked. For
    // example, a row missing both icon_layout and tv_status reports icon_layout, because that
    // lookup comes fifth and tv_status comes last.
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
      CardView cvContent = ViewBindings.findChildViewById(rootView, id);
      if (cvContent == null) {
        break missingId;
      }

      id = R.id.icon_layout;
      FrameLayout iconLayout = ViewBindings.findChildViewById(rootView, id);
      if (iconLayout == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.mask;
      // A child under this id must be an ImageView. Another view class fails the assignment with
      // ClassCastException rather than returning null.
      ImageView mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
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

      // Only after all ten lookups succeed is the root cast to LinearLayout and the binding built.
      return new ItemSimpleList2XapkBinding((LinearLayout) rootView, btnDelete, btnFilePath,
          btnInstall, cvContent, iconLayout, ivIcon, mask, tvInfo, tvName, tvStatus);
    }
    // For example, a layout without the mask view fails with "Missing required view with ID:
    // com.calneno.cc:id/mask".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
