/*
 * Binds the extra_dialog_with_progress layout, whose root is a RelativeLayout holding three text
 * views, a ProgressBar and an AppCompatCheckBox. inflate creates the tree, optionally adds it to a
 * parent, and hands it to bind. bind finds the five children one after another and either returns
 * a binding holding all of them or throws naming the first absent id. Callers read the views
 * through the public final fields and the root through getRoot.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraDialogWithProgressBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogAtt;

  @NonNull
  public final TextView dialogAttLeft;

  @NonNull
  public final TextView dialogAttRight;

  @NonNull
  public final ProgressBar dialogProgressBar;

  @NonNull
  public final AppCompatCheckBox dialogProgressKeepOn;

  private ExtraDialogWithProgressBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogAtt, @NonNull TextView dialogAttLeft, @NonNull TextView dialogAttRight,
      @NonNull ProgressBar dialogProgressBar, @NonNull AppCompatCheckBox dialogProgressKeepOn) {
    this.rootView = rootView;
    this.dialogAtt = dialogAtt;
    this.dialogAttLeft = dialogAttLeft;
    this.dialogAttRight = dialogAttRight;
    this.dialogProgressBar = dialogProgressBar;
    this.dialogProgressKeepOn = dialogProgressKeepOn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraDialogWithProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraDialogWithProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the new root rather than the parent, so bind works
    // on the layout's own top view.
    View root = inflater.inflate(R.layout.extra_dialog_with_progress, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, which needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraDialogWithProgressBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below while id
    // still names the failing view, e.g. R.id.dialog_progress_bar when the three text views exist
    // but the bar does not.
    missingId: {
      id = R.id.dialog_att;
      TextView dialogAtt = ViewBindings.findChildViewById(rootView, id);
      if (dialogAtt == null) {
        break missingId;
      }

      id = R.id.dialog_att_left;
      TextView dialogAttLeft = ViewBindings.findChildViewById(rootView, id);
      if (dialogAttLeft == null) {
        break missingId;
      }

      id = R.id.dialog_att_right;
      TextView dialogAttRight = ViewBindings.findChildViewById(rootView, id);
      if (dialogAttRight == null) {
        break missingId;
      }

      id = R.id.dialog_progress_bar;
      ProgressBar dialogProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogProgressBar == null) {
        break missingId;
      }

      id = R.id.dialog_progress_keep_on;
      AppCompatCheckBox dialogProgressKeepOn = ViewBindings.findChildViewById(rootView, id);
      if (dialogProgressKeepOn == null) {
        break missingId;
      }

      // The cast expects a RelativeLayout root; a root of another type throws ClassCastException.
      return new ExtraDialogWithProgressBinding((RelativeLayout) rootView, dialogAtt,
          dialogAttLeft, dialogAttRight, dialogProgressBar, dialogProgressKeepOn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
