/*
 * Wraps the extra_pp_more layout, a LinearLayout root holding one RelativeLayout found by the id
 * popup_copy_package_name. inflate creates the layout and bind resolves that single child,
 * throwing if it is absent.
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

public final class ExtraPpMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout popupCopyPackageName;

  /**
   * Private, so instances come only from bind after its null check has passed.
   */
  private ExtraPpMoreBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout popupCopyPackageName) {
    this.rootView = rootView;
    this.popupCopyPackageName = popupCopyPackageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraPpMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraPpMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // An attachToParent of true needs a non-null parent, because the view is added with
    // parent.addView after inflating.
    View root = inflater.inflate(R.layout.extra_pp_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraPpMoreBinding bind(@NonNull View rootView) {
    // With only one view to find, the failure is thrown in place instead of through a labeled
    // block.
    int id = R.id.popup_copy_package_name;
    RelativeLayout popupCopyPackageName = ViewBindings.findChildViewById(rootView, id);
    if (popupCopyPackageName == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    // Throws ClassCastException if the view given to bind is not a LinearLayout.
    return new ExtraPpMoreBinding((LinearLayout) rootView, popupCopyPackageName);
  }
}
