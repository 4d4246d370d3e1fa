/*
 * Gives typed access to the popup layout, whose root LinearLayout holds one RelativeLayout child.
 * The inflate overloads inflate the layout unattached, add it to the parent when asked, and pass
 * it to bind. bind finds that child by ID or throws a NullPointerException naming the missing
 * resource.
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

public final class PopupMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout popupCopyPackageName;

  private PopupMoreBinding(@NonNull LinearLayout rootView,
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
  public static PopupMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the returned view is the popup root itself, which
    // bind needs; the parent only lends layout parameters.
    View root = inflater.inflate(R.layout.popup_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMoreBinding bind(@NonNull View rootView) {
    // The required child is looked up; if missing it is reported by its ID.
    int id;
    missingId: {
      id = R.id.popup_copy_package_name;
      RelativeLayout popupCopyPackageName = ViewBindings.findChildViewById(rootView, id);
      if (popupCopyPackageName == null) {
        break missingId;
      }

      // This cast requires the bound view to be a LinearLayout.
      return new PopupMoreBinding((LinearLayout) rootView, popupCopyPackageName);
    }
    // Reached only through the break above, so id is the ID of the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
