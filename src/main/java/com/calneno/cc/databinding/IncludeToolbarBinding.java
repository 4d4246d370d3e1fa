/*
 * Wraps a layout whose root view is itself a Toolbar. Both inflate overloads end in bind, which
 * casts that root once and stores the same object in both rootView and tbToolbar. As a result,
 * getRoot() and tbToolbar are one view, and changes through either reference are seen through the
 * other.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.calneno.cc.R;

public final class IncludeToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar tbToolbar;

  private IncludeToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar tbToolbar) {
    this.rootView = rootView;
    this.tbToolbar = tbToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the real parent only so it can build layout parameters, and attachToParent
    // is forced to false here. The addView below is then the only attach step, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.include_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeToolbarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a Toolbar fails this cast with a ClassCastException before any binding is
    // built.
    Toolbar tbToolbar = (Toolbar) rootView;

    return new IncludeToolbarBinding((Toolbar) rootView, tbToolbar);
  }
}
