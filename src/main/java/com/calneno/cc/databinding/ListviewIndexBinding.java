/*
 * Binds an index row whose root LinearLayout holds a single text view. The inflate overloads pass
 * the new row to bind, which looks up that one child by id. bind builds the binding when the child
 * is found and otherwise throws a NullPointerException naming the id.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ListviewIndexBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView indexTv;

  private ListviewIndexBinding(@NonNull LinearLayout rootView, @NonNull TextView indexTv) {
    this.rootView = rootView;
    this.indexTv = indexTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewIndexBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching leave layout parameters and placement to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout parameters only; addView attaches, and it requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.listview_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewIndexBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // With one child, the label block has a single exit to the error path, taken only when indexTv
    // is not found.
    missingId: {
      id = R.id.indexTv;
      TextView indexTv = ViewBindings.findChildViewById(rootView, id);
      if (indexTv == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after indexTv is found; another root class throws
      // ClassCastException.
      return new ListviewIndexBinding((LinearLayout) rootView, indexTv);
    }
    // Yields a message like "Missing required view with ID: com.calneno.cc:id/indexTv".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
