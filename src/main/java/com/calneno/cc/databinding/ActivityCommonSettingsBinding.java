/*
 * Binds the activity_common_settings layout to typed fields for its auto-start-scan switch and
 * toolbar. inflate builds the layout and hands the root to bind. bind looks up both children by id
 * and throws a NullPointerException naming the first one it cannot find, so a layout without
 * either view fails at bind time. getRoot returns the LinearLayout that must be the layout root.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ActivityCommonSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat switchAutoStartScan;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCommonSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat switchAutoStartScan, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.switchAutoStartScan = switchAutoStartScan;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCommonSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching, as when the binding's root is passed
    // to setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommonSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the root to parent afterwards, so parent must not be null in that
    // case.
    View root = inflater.inflate(R.layout.activity_common_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommonSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run switch first, then toolbar. With both missing, switch_auto_start_scan is the id
    // reported.
    missingId: {
      id = R.id.switch_auto_start_scan;
      SwitchCompat switchAutoStartScan = ViewBindings.findChildViewById(rootView, id);
      if (switchAutoStartScan == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCommonSettingsBinding((LinearLayout) rootView, switchAutoStartScan,
          toolbar);
    }
    // The message carries the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
