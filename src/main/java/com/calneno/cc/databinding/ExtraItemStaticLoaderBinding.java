/*
 * Holds typed references to the views of the extra_item_static_loader layout: a RelativeLayout
 * root plus a LinearLayout and a TextView found beneath it. Both inflate overloads create the
 * layout and pass its root to bind. bind looks up both children and builds the object only when
 * both exist, so callers never receive a partly filled binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraItemStaticLoaderBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the View return type of
   * ViewBinding to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout staticLoaderIntents;

  @NonNull
  public final TextView staticLoaderName;

  private ExtraItemStaticLoaderBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout staticLoaderIntents, @NonNull TextView staticLoaderName) {
    this.rootView = rootView;
    this.staticLoaderIntents = staticLoaderIntents;
    this.staticLoaderName = staticLoaderName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraItemStaticLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_ attributes are dropped until a caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraItemStaticLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params, and attaching happens
    // separately below; attachToParent true with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.extra_item_static_loader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraItemStaticLoaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    missingId: {
      // Lookups run in a fixed order, so if both views are missing the error names
      // static_loader_intents, the first one checked.
      id = R.id.static_loader_intents;
      LinearLayout staticLoaderIntents = ViewBindings.findChildViewById(rootView, id);
      if (staticLoaderIntents == null) {
        break missingId;
      }

      id = R.id.static_loader_name;
      TextView staticLoaderName = ViewBindings.findChildViewById(rootView, id);
      if (staticLoaderName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new ExtraItemStaticLoaderBinding((RelativeLayout) rootView, staticLoaderIntents,
          staticLoaderName);
    }
    // getResourceName returns package:type/entry, so a missing name view gives "Missing required
    // view with ID: …:id/static_loader_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
