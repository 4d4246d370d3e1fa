/*
 * Binds the extra_dialog_data_obb layout by inflating or receiving a view tree and finding the
 * text view, the three check boxes and the two LinearLayout areas by id. It keeps them, with the
 * LinearLayout root, in final fields. The constructor is private, so instances come only from the
 * static methods, and each of those paths runs through bind, which stops at the first child it
 * cannot find. Because the fields are final, one binding always points at the views of a single
 * inflated tree.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraDialogDataObbBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dataObbAtt;

  @NonNull
  public final CheckBox dialogCheckboxApk;

  @NonNull
  public final CheckBox dialogCheckboxData;

  @NonNull
  public final CheckBox dialogCheckboxObb;

  @NonNull
  public final LinearLayout dialogDataObbShowArea;

  @NonNull
  public final LinearLayout dialogDataObbWaitArea;

  private ExtraDialogDataObbBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dataObbAtt, @NonNull CheckBox dialogCheckboxApk,
      @NonNull CheckBox dialogCheckboxData, @NonNull CheckBox dialogCheckboxObb,
      @NonNull LinearLayout dialogDataObbShowArea, @NonNull LinearLayout dialogDataObbWaitArea) {
    this.rootView = rootView;
    this.dataObbAtt = dataObbAtt;
    this.dialogCheckboxApk = dialogCheckboxApk;
    this.dialogCheckboxData = dialogCheckboxData;
    this.dialogCheckboxObb = dialogCheckboxObb;
    this.dialogDataObbShowArea = dialogDataObbShowArea;
    this.dialogDataObbWaitArea = dialogDataObbWaitArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraDialogDataObbBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraDialogDataObbBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the inflated view, not the parent; the parent,
    // when given, only shapes the new view's layout params.
    View root = inflater.inflate(R.layout.extra_dialog_data_obb, parent, false);
    // A true flag with a null parent reaches addView on null and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraDialogDataObbBinding bind(@NonNull View rootView) {
    // Lookups run in field order, and each one sets id before searching, so the break leaves id
    // pointing at the view that failed and any views already found are dropped.
    int id;
    missingId: {
      id = R.id.data_obb_att;
      TextView dataObbAtt = ViewBindings.findChildViewById(rootView, id);
      if (dataObbAtt == null) {
        break missingId;
      }

      id = R.id.dialog_checkbox_apk;
      CheckBox dialogCheckboxApk = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckboxApk == null) {
        break missingId;
      }

      id = R.id.dialog_checkbox_data;
      CheckBox dialogCheckboxData = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckboxData == null) {
        break missingId;
      }

      id = R.id.dialog_checkbox_obb;
      CheckBox dialogCheckboxObb = ViewBindings.findChildViewById(rootView, id);
      if (dialogCheckboxObb == null) {
        break missingId;
      }

      id = R.id.dialog_data_obb_show_area;
      LinearLayout dialogDataObbShowArea = ViewBindings.findChildViewById(rootView, id);
      if (dialogDataObbShowArea == null) {
        break missingId;
      }

      id = R.id.dialog_data_obb_wait_area;
      LinearLayout dialogDataObbWaitArea = ViewBindings.findChildViewById(rootView, id);
      if (dialogDataObbWaitArea == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException even after all six children were found.
      return new ExtraDialogDataObbBinding((LinearLayout) rootView, dataObbAtt, dialogCheckboxApk,
          dialogCheckboxData, dialogCheckboxObb, dialogDataObbShowArea, dialogDataObbWaitArea);
    }
    // getResourceName gives "package:type/entry", e.g. "com.calneno.cc:id/data_obb_att" when
    // that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
