/*
 * Wraps the extra_dialog_duplication_file layout, whose binding holds only its LinearLayout root
 * because no child views are looked up; inflate and bind both lead to the private constructor.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calneno.cc.R;

public final class ExtraDialogDuplicationFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ExtraDialogDuplicationFileBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraDialogDuplicationFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraDialogDuplicationFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.extra_dialog_duplication_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraDialogDuplicationFileBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message "rootView"; with no children to look up, this
    // is the only check bind makes.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than LinearLayout throws ClassCastException here.
    return new ExtraDialogDuplicationFileBinding((LinearLayout) rootView);
  }
}
