/*
 * Binds an expanded list row whose root LinearLayout holds a delete button and an index text view.
 * The inflate overloads create the row and hand it to bind, which finds both children by id,
 * delete button first. If both are found, bind builds the binding. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ListviewExpandedItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final TextView indexTv;

  private ListviewExpandedItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull TextView indexTv) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.indexTv = indexTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewExpandedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller places the row itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewExpandedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent yields layout parameters while attach stays false. The addView below
    // attaches, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.listview_expanded_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewExpandedItemBinding bind(@NonNull View rootView) {
    // id keeps the view being looked up, so a missing one can be named in the error.
    int id;
    // A failed lookup breaks to the error path. If both children are missing, only btnDelete is
    // named, because indexTv is never searched for.
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.indexTv;
      TextView indexTv = ViewBindings.findChildViewById(rootView, id);
      if (indexTv == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed.
      return new ListviewExpandedItemBinding((LinearLayout) rootView, btnDelete, indexTv);
    }
    // Turns the missing id into a full resource name such as "com.calneno.cc:id/indexTv" for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
