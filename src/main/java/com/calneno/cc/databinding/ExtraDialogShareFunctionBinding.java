/*
 * Binds the extra_dialog_share_function layout, exposing the cancel TextView and the two
 * LinearLayouts dialogShareDirect and dialogShareSystem next to the LinearLayout root. Both
 * inflate overloads pass the inflated root to bind. bind looks up each required child in turn and
 * throws on the first one missing, so a returned binding never holds a null view.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraDialogShareFunctionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogShareCancel;

  @NonNull
  public final LinearLayout dialogShareDirect;

  @NonNull
  public final LinearLayout dialogShareSystem;

  private ExtraDialogShareFunctionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogShareCancel, @NonNull LinearLayout dialogShareDirect,
      @NonNull LinearLayout dialogShareSystem) {
    this.rootView = rootView;
    this.dialogShareCancel = dialogShareCancel;
    this.dialogShareDirect = dialogShareDirect;
    this.dialogShareSystem = dialogShareSystem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraDialogShareFunctionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraDialogShareFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument, when non-null, is used only for layout params; attaching happens below
    // under the flag, so a null parent must come with attachToParent false.
    View root = inflater.inflate(R.layout.extra_dialog_share_function, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraDialogShareFunctionBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it still holds the id that came back
    // null, e.g. R.id.dialog_share_direct when only the cancel view was found.
    int id;
    missingId: {
      id = R.id.dialog_share_cancel;
      TextView dialogShareCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogShareCancel == null) {
        break missingId;
      }

      id = R.id.dialog_share_direct;
      LinearLayout dialogShareDirect = ViewBindings.findChildViewById(rootView, id);
      if (dialogShareDirect == null) {
        break missingId;
      }

      id = R.id.dialog_share_system;
      LinearLayout dialogShareSystem = ViewBindings.findChildViewById(rootView, id);
      if (dialogShareSystem == null) {
        break missingId;
      }

      // This line is reached only when all three lookups succeed, and the cast needs a
      // LinearLayout root.
      return new ExtraDialogShareFunctionBinding((LinearLayout) rootView, dialogShareCancel,
          dialogShareDirect, dialogShareSystem);
    }
    // The message then reads e.g. "Missing required view with ID:
    // com.calneno.cc:id/dialog_share_cancel".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
