/*
 * Gives typed access to the views of the fragemnt_img layout, whose root is a FrameLayout with ten
 * required child views, including a CardView, an LVGhost and an LVLineWithText from
 * loadingviewlib. Inflation through either inflate overload ends in bind, which looks up each view
 * by id in a fixed order and constructs the binding only after every lookup has succeeded. When a
 * view is absent, bind throws a NullPointerException naming the first missing id instead of
 * returning a partly filled binding, so every public field of an instance is set.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;
import com.ldoublem.loadingviewlib.LVLineWithText;
import com.ldoublem.loadingviewlib.view.LVGhost;

public final class FragemntImgBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which returns it typed as a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView btnSearchAll;

  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final LVGhost lvGhost;

  @NonNull
  public final LVLineWithText lvLinetext;

  @NonNull
  public final TextView path;

  @NonNull
  public final TextView progressTips;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTips;

  /**
   * Private; instances come only from bind, which has already checked all ten views for null, so
   * the constructor stores them without checks.
   */
  private FragemntImgBinding(@NonNull FrameLayout rootView, @NonNull CardView btnSearchAll,
      @NonNull RelativeLayout contentLayout, @NonNull ImageView imgIcon,
      @NonNull LinearLayout loadingLayout, @NonNull LVGhost lvGhost,
      @NonNull LVLineWithText lvLinetext, @NonNull TextView path, @NonNull TextView progressTips,
      @NonNull TextView tvName, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.btnSearchAll = btnSearchAll;
    this.contentLayout = contentLayout;
    this.imgIcon = imgIcon;
    this.loadingLayout = loadingLayout;
    this.lvGhost = lvGhost;
    this.lvLinetext = lvLinetext;
    this.path = path;
    this.progressTips = progressTips;
    this.tvName = tvName;
    this.tvTips = tvTips;
  }

  /**
   * Narrows ViewBinding.getRoot to FrameLayout, so callers can use the root as a FrameLayout
   * without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout params declared on the root in XML are dropped and the
   * root is not attached; the caller adds getRoot() to a hierarchy.
   */
  @NonNull
  public static FragemntImgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragemntImgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent goes to the inflater only so the root gets layout params matching the parent's type;
    // attachToRoot is false and attachment happens separately below.
    View root = inflater.inflate(R.layout.fragemnt_img, parent, false);
    // When attachToParent is true, parent must be non-null since addView is called on it, and the
    // root is attached before bind checks any child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragemntImgBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      // Lookups run in declaration order with id reassigned before each, so of several missing
      // views only the first is reported; with both path and tv_tips absent, path is named.
      id = R.id.btn_search_all;
      // findChildViewById searches below the root, not the root itself, and its generic result is
      // cast at this assignment, so a view of another class under this id fails with
      // ClassCastException.
      CardView btnSearchAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchAll == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.img_icon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.lv_ghost;
      LVGhost lvGhost = ViewBindings.findChildViewById(rootView, id);
      if (lvGhost == null) {
        break missingId;
      }

      id = R.id.lv_linetext;
      LVLineWithText lvLinetext = ViewBindings.findChildViewById(rootView, id);
      if (lvLinetext == null) {
        break missingId;
      }

      id = R.id.path;
      TextView path = ViewBindings.findChildViewById(rootView, id);
      if (path == null) {
        break missingId;
      }

      id = R.id.progress_tips;
      TextView progressTips = ViewBindings.findChildViewById(rootView, id);
      if (progressTips == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_tips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // The FrameLayout cast is applied only after all ten lookups, so a root of another type
      // whose children are all present fails with ClassCastException rather than the missing-view
      // message.
      return new FragemntImgBinding((FrameLayout) rootView, btnSearchAll, contentLayout, imgIcon,
          loadingLayout, lvGhost, lvLinetext, path, progressTips, tvName, tvTips);
    }
    // A missing lv_linetext, for example, is reported as com.calneno.cc:id/lv_linetext.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
