/*
 * Holds typed references to the views of the extra_page_export layout: a RelativeLayout root with
 * two CardViews, four Buttons, two TextViews and a CheckBox. The inflate overloads build the
 * layout and pass the root to bind, and bind can also wrap an existing view. bind looks up the
 * nine children in a fixed order and builds the binding only when every lookup succeeds. Otherwise
 * it throws a NullPointerException that names the first absent id. The private constructor only
 * stores the references, so callers get instances only through bind.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraPageExportBinding implements ViewBinding {
  /**
   * Returned by getRoot and typed as RelativeLayout because bind casts the incoming view to that
   * class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView exportCard;

  @NonNull
  public final CardView exportCardMultiSelect;

  @NonNull
  public final Button mainExport;

  @NonNull
  public final Button mainMore;

  @NonNull
  public final Button mainSelectAll;

  @NonNull
  public final TextView mainSelectNumSize;

  @NonNull
  public final Button mainShare;

  @NonNull
  public final CheckBox mainShowSystemApp;

  @NonNull
  public final TextView mainStorageRemain;

  private ExtraPageExportBinding(@NonNull RelativeLayout rootView, @NonNull CardView exportCard,
      @NonNull CardView exportCardMultiSelect, @NonNull Button mainExport,
      @NonNull Button mainMore, @NonNull Button mainSelectAll,
      @NonNull TextView mainSelectNumSize, @NonNull Button mainShare,
      @NonNull CheckBox mainShowSystemApp, @NonNull TextView mainStorageRemain) {
    this.rootView = rootView;
    this.exportCard = exportCard;
    this.exportCardMultiSelect = exportCardMultiSelect;
    this.mainExport = mainExport;
    this.mainMore = mainMore;
    this.mainSelectAll = mainSelectAll;
    this.mainSelectNumSize = mainSelectNumSize;
    this.mainShare = mainShare;
    this.mainShowSystemApp = mainShowSystemApp;
    this.mainStorageRemain = mainStorageRemain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraPageExportBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and no attachment, so the caller owns placing the returned
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraPageExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here; the view joins the parent
    // only through the addView below, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.extra_page_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches the inflated tree, so the same id rules apply as when bind is called on its
    // own.
    return bind(root);
  }

  @NonNull
  public static ExtraPageExportBinding bind(@NonNull View rootView) {
    // Each lookup stores its id so a missing view can be named in the exception.
    int id;
    // Each null result jumps past the return at the end of this block, so the statements after it
    // always end in an exception.
    missingId: {
      id = R.id.export_card;
      CardView exportCard = ViewBindings.findChildViewById(rootView, id);
      if (exportCard == null) {
        break missingId;
      }

      id = R.id.export_card_multi_select;
      CardView exportCardMultiSelect = ViewBindings.findChildViewById(rootView, id);
      if (exportCardMultiSelect == null) {
        break missingId;
      }

      id = R.id.main_export;
      Button mainExport = ViewBindings.findChildViewById(rootView, id);
      if (mainExport == null) {
        break missingId;
      }

      id = R.id.main_more;
      Button mainMore = ViewBindings.findChildViewById(rootView, id);
      if (mainMore == null) {
        break missingId;
      }

      id = R.id.main_select_all;
      Button mainSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (mainSelectAll == null) {
        break missingId;
      }

      id = R.id.main_select_num_size;
      TextView mainSelectNumSize = ViewBindings.findChildViewById(rootView, id);
      if (mainSelectNumSize == null) {
        break missingId;
      }

      id = R.id.main_share;
      Button mainShare = ViewBindings.findChildViewById(rootView, id);
      if (mainShare == null) {
        break missingId;
      }

      id = R.id.main_show_system_app;
      CheckBox mainShowSystemApp = ViewBindings.findChildViewById(rootView, id);
      if (mainShowSystemApp == null) {
        break missingId;
      }

      id = R.id.main_storage_remain;
      TextView mainStorageRemain = ViewBindings.findChildViewById(rootView, id);
      if (mainStorageRemain == null) {
        break missingId;
      }

      // Runs only once all nine references are non-null; passing a view whose class is not
      // RelativeLayout throws ClassCastException here instead.
      return new ExtraPageExportBinding((RelativeLayout) rootView, exportCard,
          exportCardMultiSelect, mainExport, mainMore, mainSelectAll, mainSelectNumSize, mainShare,
          mainShowSystemApp, mainStorageRemain);
    }
    // Lookups stop at the first null, so id is that view's id; with export_card present and
    // export_card_multi_select absent, the message reports export_card_multi_select even if later
    // views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
