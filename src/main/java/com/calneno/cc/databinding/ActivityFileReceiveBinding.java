/*
 * Binds the activity_file_receive layout to typed fields: an AP-mode check box, a header area, a
 * RecyclerView, a refresh text and an upgrade banner text. inflate builds the layout and passes
 * the root to bind, which finds each of the five children by id in declaration order. The first
 * child that is missing stops the lookups and leads to a NullPointerException naming its id, so a
 * returned binding always has all five fields set. The root must be a RelativeLayout, as is one of
 * the bound children.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ActivityFileReceiveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatCheckBox activityFileReceiveApmode;

  @NonNull
  public final RelativeLayout activityFileReceiveHeaderArea;

  @NonNull
  public final RecyclerView activityFileReceiveRecyclerview;

  @NonNull
  public final TextView activityFileReceiveRefresh;

  @NonNull
  public final TextView activityFileReceiveUpgradeBanner;

  private ActivityFileReceiveBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatCheckBox activityFileReceiveApmode,
      @NonNull RelativeLayout activityFileReceiveHeaderArea,
      @NonNull RecyclerView activityFileReceiveRecyclerview,
      @NonNull TextView activityFileReceiveRefresh,
      @NonNull TextView activityFileReceiveUpgradeBanner) {
    this.rootView = rootView;
    this.activityFileReceiveApmode = activityFileReceiveApmode;
    this.activityFileReceiveHeaderArea = activityFileReceiveHeaderArea;
    this.activityFileReceiveRecyclerview = activityFileReceiveRecyclerview;
    this.activityFileReceiveRefresh = activityFileReceiveRefresh;
    this.activityFileReceiveUpgradeBanner = activityFileReceiveUpgradeBanner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent, so the root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileReceiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and then adds the root by hand when asked, so the returned
    // binding wraps the same root either way. Asking to attach with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_file_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileReceiveBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block leaves id holding the lookup that failed. If only the recycler view were
    // missing, activity_file_receive_recyclerview would be reported, and the refresh and banner
    // lookups would not run.
    missingId: {
      id = R.id.activity_file_receive_apmode;
      AppCompatCheckBox activityFileReceiveApmode = ViewBindings.findChildViewById(rootView, id);
      if (activityFileReceiveApmode == null) {
        break missingId;
      }

      id = R.id.activity_file_receive_header_area;
      // The header area is itself a RelativeLayout; the root being one too does not stand in for
      // this child, which must have its own id.
      RelativeLayout activityFileReceiveHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (activityFileReceiveHeaderArea == null) {
        break missingId;
      }

      id = R.id.activity_file_receive_recyclerview;
      RecyclerView activityFileReceiveRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (activityFileReceiveRecyclerview == null) {
        break missingId;
      }

      id = R.id.activity_file_receive_refresh;
      TextView activityFileReceiveRefresh = ViewBindings.findChildViewById(rootView, id);
      if (activityFileReceiveRefresh == null) {
        break missingId;
      }

      id = R.id.activity_file_receive_upgrade_banner;
      TextView activityFileReceiveUpgradeBanner = ViewBindings.findChildViewById(rootView, id);
      if (activityFileReceiveUpgradeBanner == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout at the layout root; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new ActivityFileReceiveBinding((RelativeLayout) rootView, activityFileReceiveApmode,
          activityFileReceiveHeaderArea, activityFileReceiveRecyclerview,
          activityFileReceiveRefresh, activityFileReceiveUpgradeBanner);
    }
    // getResourceName gives the package:type/name form of the id, which is easier to match against
    // the XML than the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
