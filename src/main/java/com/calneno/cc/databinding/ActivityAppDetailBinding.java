/*
 * Holds typed references to the views of the activity_app_detail layout. inflate builds the layout
 * and passes its root to bind. bind finds the four required children by id and returns a binding
 * whose fields point at them. If any child is missing, bind throws a NullPointerException naming
 * the first missing id, so a broken layout fails at once instead of at first use. The layout root
 * must be a CoordinatorLayout, which getRoot returns.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;
import com.calneno.cc.extractor.ui.AutoMarqueeTextView;

public final class ActivityAppDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView appDetailIcon;

  @NonNull
  public final AutoMarqueeTextView appDetailName;

  @NonNull
  public final TextView appDetailVersionNameTitle;

  @NonNull
  public final Toolbar toolbarAppDetail;

  private ActivityAppDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView appDetailIcon, @NonNull AutoMarqueeTextView appDetailName,
      @NonNull TextView appDetailVersionNameTitle, @NonNull Toolbar toolbarAppDetail) {
    this.rootView = rootView;
    this.appDetailIcon = appDetailIcon;
    this.appDetailName = appDetailName;
    this.appDetailVersionNameTitle = appDetailVersionNameTitle;
    this.toolbarAppDetail = toolbarAppDetail;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_* attributes from the XML are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and adds the root by hand, so the returned binding wraps the new
    // root either way. attachToParent true needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.activity_app_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any missing view breaks out of this labelled block with id still holding the lookup that
    // failed. Lookup order decides which id is reported: if both the icon and the toolbar are
    // absent, app_detail_icon is named.
    missingId: {
      id = R.id.app_detail_icon;
      ImageView appDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_name;
      AutoMarqueeTextView appDetailName = ViewBindings.findChildViewById(rootView, id);
      if (appDetailName == null) {
        break missingId;
      }

      id = R.id.app_detail_version_name_title;
      TextView appDetailVersionNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionNameTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_app_detail;
      Toolbar toolbarAppDetail = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAppDetail == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout; any other root type throws
      // ClassCastException here.
      return new ActivityAppDetailBinding((CoordinatorLayout) rootView, appDetailIcon,
          appDetailName, appDetailVersionNameTitle, toolbarAppDetail);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
