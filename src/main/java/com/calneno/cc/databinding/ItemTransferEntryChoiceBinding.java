/*
 * Binds an entry-choice row whose root LinearLayout holds a marker image plus title and subtitle
 * text. Both inflate overloads feed the inflated row into bind, which looks up the three children
 * by id in a fixed order. A complete set yields the binding. The first missing id instead raises a
 * NullPointerException that carries its resource name.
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

public final class ItemTransferEntryChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivTransferEntryVip;

  @NonNull
  public final TextView tvTransferEntrySubtitle;

  @NonNull
  public final TextView tvTransferEntryTitle;

  private ItemTransferEntryChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivTransferEntryVip, @NonNull TextView tvTransferEntrySubtitle,
      @NonNull TextView tvTransferEntryTitle) {
    this.rootView = rootView;
    this.ivTransferEntryVip = ivTransferEntryVip;
    this.tvTransferEntrySubtitle = tvTransferEntrySubtitle;
    this.tvTransferEntryTitle = tvTransferEntryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTransferEntryChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the row gets no layout parameters from a parent, and
    // the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTransferEntryChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters, with addView as the sole attach step.
    // attachToParent true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.item_transfer_entry_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTransferEntryChoiceBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // Lookups run image, subtitle, title, and each null result breaks straight to the error path.
    // For example, a row lacking both subtitle and title reports tv_transfer_entry_subtitle.
    missingId: {
      id = R.id.iv_transfer_entry_vip;
      // A child found under this id but not an ImageView fails the assignment with
      // ClassCastException instead of reaching the error path.
      ImageView ivTransferEntryVip = ViewBindings.findChildViewById(rootView, id);
      if (ivTransferEntryVip == null) {
        break missingId;
      }

      id = R.id.tv_transfer_entry_subtitle;
      TextView tvTransferEntrySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferEntrySubtitle == null) {
        break missingId;
      }

      id = R.id.tv_transfer_entry_title;
      TextView tvTransferEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTransferEntryTitle == null) {
        break missingId;
      }

      // All three children are confirmed before the root is cast to LinearLayout and the binding
      // is built.
      return new ItemTransferEntryChoiceBinding((LinearLayout) rootView, ivTransferEntryVip,
          tvTransferEntrySubtitle, tvTransferEntryTitle);
    }
    // The message names the missing view in full, e.g.
    // "com.calneno.cc:id/tv_transfer_entry_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
