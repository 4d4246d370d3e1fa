/*
 * Wraps the root LinearLayout of a layout that has no ID-bound children, so the binding holds only
 * its root and bind does no lookups.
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

public final class PrivateCoolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private PrivateCoolBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivateCoolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivateCoolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.private_cool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrivateCoolBinding bind(@NonNull View rootView) {
    // With no child lookup to fail first, a null root is reported here by name before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type fails this cast with a ClassCastException.
    return new PrivateCoolBinding((LinearLayout) rootView);
  }
}
