/*
 * Gives typed access to the views of the main layout. Its root LinearLayout holds an image button,
 * a banner container, an image view, a sticky-header list, a title row and a header title text.
 * Both inflate overloads inflate the layout and hand the new view to bind, and callers may also
 * call bind directly on a view inflated elsewhere. bind looks up each child by its ID and builds
 * the immutable binding only once all are found; otherwise it throws a NullPointerException.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton ad2;

  @NonNull
  public final FrameLayout bannerAdContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final StickyListHeadersListView listview;

  @NonNull
  public final RelativeLayout titleRl;

  @NonNull
  public final TextView tvHeaderBarTitle;

  /**
   * Private, so instances come only from bind, after every child has been found.
   */
  private MainBinding(@NonNull LinearLayout rootView, @NonNull ImageButton ad2,
      @NonNull FrameLayout bannerAdContainer, @NonNull ImageView imageView,
      @NonNull StickyListHeadersListView listview, @NonNull RelativeLayout titleRl,
      @NonNull TextView tvHeaderBarTitle) {
    this.rootView = rootView;
    this.ad2 = ad2;
    this.bannerAdContainer = bannerAdContainer;
    this.imageView = imageView;
    this.listview = listview;
    this.titleRl = titleRl;
    this.tvHeaderBarTitle = tvHeaderBarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters from it; attaching is done by
    // hand below because inflating with attachToRoot true would return the parent, and bind needs
    // the inflated root itself.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Any break out of this block skips the return and falls to the error code below, with id
    // still holding the ID that was not found.
    missingId: {
      id = R.id.ad2;
      ImageButton ad2 = ViewBindings.findChildViewById(rootView, id);
      if (ad2 == null) {
        break missingId;
      }

      id = R.id.banner_ad_container;
      FrameLayout bannerAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerAdContainer == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.listview;
      StickyListHeadersListView listview = ViewBindings.findChildViewById(rootView, id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.titleRl;
      RelativeLayout titleRl = ViewBindings.findChildViewById(rootView, id);
      if (titleRl == null) {
        break missingId;
      }

      id = R.id.tvHeaderBarTitle;
      TextView tvHeaderBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderBarTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type fails with a
      // ClassCastException.
      return new MainBinding((LinearLayout) rootView, ad2, bannerAdContainer, imageView, listview,
          titleRl, tvHeaderBarTitle);
    }
    // getResourceName gives the full name in package:type/entry form, which is what the message
    // shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
