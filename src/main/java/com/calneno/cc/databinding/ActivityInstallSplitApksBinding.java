/*
 * Binds the activity_install_split_apks layout to typed fields for eight views: a constraint
 * layout, a progress bar, a status image, a status text, status and action containers, and the
 * done and open buttons. inflate creates the layout and passes the root to bind. bind checks the
 * eight ids in a fixed order and throws a NullPointerException for the first one that is absent,
 * so every field of a returned binding is non-null. getRoot gives back the CoordinatorLayout that
 * the layout must have at its root, and the constructor is private, so bind is the only way a
 * binding is made.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ActivityInstallSplitApksBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final LinearLayout installActionView;

  @NonNull
  public final ProgressBar installProgressBar;

  @NonNull
  public final ImageView installStatusImageView;

  @NonNull
  public final TextView installStatusTextView;

  @NonNull
  public final LinearLayout installStatusView;

  @NonNull
  public final Button openButton;

  /**
   * Private, so every instance comes from bind, after all eight lookups have succeeded.
   */
  private ActivityInstallSplitApksBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull Button doneButton,
      @NonNull LinearLayout installActionView, @NonNull ProgressBar installProgressBar,
      @NonNull ImageView installStatusImageView, @NonNull TextView installStatusTextView,
      @NonNull LinearLayout installStatusView, @NonNull Button openButton) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.doneButton = doneButton;
    this.installActionView = installActionView;
    this.installProgressBar = installProgressBar;
    this.installStatusImageView = installStatusImageView;
    this.installStatusTextView = installStatusTextView;
    this.installStatusView = installStatusView;
    this.openButton = openButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstallSplitApksBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout_* attributes from the XML have no container to be
    // measured against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInstallSplitApksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added afterwards only if attachToParent is true. That
    // case requires a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_install_split_apks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInstallSplitApksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in field order, from constraintLayout to open_button, and the first failure
    // leaves its id in id. If both done_button and open_button were missing, done_button would be
    // reported.
    missingId: {
      id = R.id.constraintLayout;
      // findChildViewById searches the root's descendants, so these views can sit at any depth and
      // need not be direct children.
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.done_button;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.install_action_view;
      LinearLayout installActionView = ViewBindings.findChildViewById(rootView, id);
      if (installActionView == null) {
        break missingId;
      }

      id = R.id.install_progress_bar;
      ProgressBar installProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (installProgressBar == null) {
        break missingId;
      }

      id = R.id.install_status_image_view;
      ImageView installStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (installStatusImageView == null) {
        break missingId;
      }

      id = R.id.install_status_text_view;
      TextView installStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (installStatusTextView == null) {
        break missingId;
      }

      id = R.id.install_status_view;
      LinearLayout installStatusView = ViewBindings.findChildViewById(rootView, id);
      if (installStatusView == null) {
        break missingId;
      }

      id = R.id.open_button;
      Button openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      // Casting to CoordinatorLayout throws ClassCastException if the layout root has any other
      // type.
      return new ActivityInstallSplitApksBinding((CoordinatorLayout) rootView, constraintLayout,
          doneButton, installActionView, installProgressBar, installStatusImageView,
          installStatusTextView, installStatusView, openButton);
    }
    // Converts the failing integer id into its resource name so the exception names the view as it
    // appears in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
