/*
 * Wraps the extra_pp_more_import layout, a LinearLayout root holding one RelativeLayout found by
 * the id import_action. The inflate overloads create the layout and pass it to bind, which checks
 * that child and builds the binding.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraPpMoreImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout importAction;

  /**
   * Reached only through bind, once importAction is known to be non-null.
   */
  private ExtraPpMoreImportBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout importAction) {
    this.rootView = rootView;
    this.importAction = importAction;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraPpMoreImportBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without parent layout params; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraPpMoreImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; adding happens just below and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.extra_pp_more_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraPpMoreImportBinding bind(@NonNull View rootView) {
    int id = R.id.import_action;
    RelativeLayout importAction = ViewBindings.findChildViewById(rootView, id);
    // A null lookup reports the resource name of import_action in the exception message.
    if (importAction == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    // The root cast fails with ClassCastException for a view that is not a LinearLayout.
    return new ExtraPpMoreImportBinding((LinearLayout) rootView, importAction);
  }
}
