/*
 * Gives typed access to the views of the fragemnt_apk_expanded layout, whose root is a
 * RelativeLayout with eight required child views. It looks up the same eight ids with the same
 * view types as FragemntApkBinding and differs only in the layout it inflates, so code written
 * against one binding's fields reads the same on the other. Both inflate overloads end in bind,
 * which constructs the binding only once every view has been found and otherwise throws with the
 * name of the first missing id.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;
import com.ldoublem.loadingviewlib.view.LVGhost;

public final class FragemntApkExpandedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bgTips;

  @NonNull
  public final SwipeRefreshLayout contentSwipe;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final RecyclerView lvContent;

  @NonNull
  public final LVGhost lvGhost;

  @NonNull
  public final LinearLayout noContentAtt;

  @NonNull
  public final CardView startScan;

  @NonNull
  public final TextView startTv;

  /**
   * Private; called only from bind once all eight lookups have succeeded, so every stored field is
   * non-null.
   */
  private FragemntApkExpandedBinding(@NonNull RelativeLayout rootView, @NonNull TextView bgTips,
      @NonNull SwipeRefreshLayout contentSwipe, @NonNull LinearLayout loadingLayout,
      @NonNull RecyclerView lvContent, @NonNull LVGhost lvGhost,
      @NonNull LinearLayout noContentAtt, @NonNull CardView startScan, @NonNull TextView startTv) {
    this.rootView = rootView;
    this.bgTips = bgTips;
    this.contentSwipe = contentSwipe;
    this.loadingLayout = loadingLayout;
    this.lvContent = lvContent;
    this.lvGhost = lvGhost;
    this.noContentAtt = noContentAtt;
    this.startScan = startScan;
    this.startTv = startTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is left unattached and receives no layout params from a
   * container.
   */
  @NonNull
  public static FragemntApkExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragemntApkExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is given to the inflater only for building the root's layout params; attachToRoot
    // stays false and attachment is handled below.
    View root = inflater.inflate(R.layout.fragemnt_apk_expanded, parent, false);
    // With attachToParent true, parent must be non-null because addView is called on it, and the
    // root is attached before bind checks any child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragemntApkExpandedBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception below.
    int id;
    missingId: {
      // Lookups run in this fixed order and id is reassigned before each; if both loadingLayout
      // and no_content_att are absent, loadingLayout is looked up first and is the one reported.
      id = R.id.bg_tips;
      // The generic lookup casts at this assignment, so a view with this id but of another class
      // fails with ClassCastException here instead of breaking out.
      TextView bgTips = ViewBindings.findChildViewById(rootView, id);
      if (bgTips == null) {
        break missingId;
      }

      id = R.id.content_swipe;
      SwipeRefreshLayout contentSwipe = ViewBindings.findChildViewById(rootView, id);
      if (contentSwipe == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.lv_content;
      RecyclerView lvContent = ViewBindings.findChildViewById(rootView, id);
      if (lvContent == null) {
        break missingId;
      }

      id = R.id.lv_ghost;
      LVGhost lvGhost = ViewBindings.findChildViewById(rootView, id);
      if (lvGhost == null) {
        break missingId;
      }

      id = R.id.no_content_att;
      LinearLayout noContentAtt = ViewBindings.findChildViewById(rootView, id);
      if (noContentAtt == null) {
        break missingId;
      }

      id = R.id.start_scan;
      CardView startScan = ViewBindings.findChildViewById(rootView, id);
      if (startScan == null) {
        break missingId;
      }

      id = R.id.start_tv;
      TextView startTv = ViewBindings.findChildViewById(rootView, id);
      if (startTv == null) {
        break missingId;
      }

      // Reached only when all eight views exist; the cast of rootView here means a root that is
      // not a RelativeLayout fails with ClassCastException even when all children are present.
      return new FragemntApkExpandedBinding((RelativeLayout) rootView, bgTips, contentSwipe,
          loadingLayout, lvContent, lvGhost, noContentAtt, startScan, startTv);
    }
    // The full resource name is reported, for example com.calneno.cc:id/start_scan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
