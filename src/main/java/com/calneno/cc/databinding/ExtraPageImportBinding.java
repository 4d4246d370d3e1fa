/*
 * Holds typed references to the views of the extra_page_import layout, whose root is a
 * LinearLayout. It has three TextViews named as source chips, two more LinearLayouts, a
 * HorizontalScrollView, a TextView, a CardView and four Buttons. The inflate overloads create the
 * layout and delegate to bind; bind can also wrap a view the caller already holds. bind resolves
 * all thirteen children in declaration order and constructs the binding only if none is absent. If
 * one is absent, it throws with the resource name of the first absent id. The binding holds only
 * final references, so it stays fixed after bind returns it.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraPageImportBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that class; this differs from the two
   * page bindings above, whose roots are RelativeLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView chipSourceAll;

  @NonNull
  public final TextView chipSourceExported;

  @NonNull
  public final TextView chipSourceReceived;

  @NonNull
  public final LinearLayout formatChipGroup;

  /**
   * Declared as HorizontalScrollView while sourceFilterBar is a LinearLayout, so the layout must
   * use exactly these classes for the two bars or the assignments in bind fail.
   */
  @NonNull
  public final HorizontalScrollView formatFilterBar;

  @NonNull
  public final TextView importCardAtt;

  @NonNull
  public final CardView importCardMultiSelect;

  @NonNull
  public final Button importDelete;

  @NonNull
  public final Button importMore;

  @NonNull
  public final Button importSelectAll;

  @NonNull
  public final Button popupShare;

  @NonNull
  public final LinearLayout sourceChipGroup;

  @NonNull
  public final LinearLayout sourceFilterBar;

  private ExtraPageImportBinding(@NonNull LinearLayout rootView, @NonNull TextView chipSourceAll,
      @NonNull TextView chipSourceExported, @NonNull TextView chipSourceReceived,
      @NonNull LinearLayout formatChipGroup, @NonNull HorizontalScrollView formatFilterBar,
      @NonNull TextView importCardAtt, @NonNull CardView importCardMultiSelect,
      @NonNull Button importDelete, @NonNull Button importMore, @NonNull Button importSelectAll,
      @NonNull Button popupShare, @NonNull LinearLayout sourceChipGroup,
      @NonNull LinearLayout sourceFilterBar) {
    this.rootView = rootView;
    this.chipSourceAll = chipSourceAll;
    this.chipSourceExported = chipSourceExported;
    this.chipSourceReceived = chipSourceReceived;
    this.formatChipGroup = formatChipGroup;
    this.formatFilterBar = formatFilterBar;
    this.importCardAtt = importCardAtt;
    this.importCardMultiSelect = importCardMultiSelect;
    this.importDelete = importDelete;
    this.importMore = importMore;
    this.importSelectAll = importSelectAll;
    this.popupShare = popupShare;
    this.sourceChipGroup = sourceChipGroup;
    this.sourceFilterBar = sourceFilterBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraPageImportBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the root without parent layout
    // params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraPageImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a non-null parent contributes only layout params;
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.extra_page_import, parent, false);
    if (attachToParent) {
      // parent is dereferenced only on this path, so a null parent is accepted exactly when
      // attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraPageImportBinding bind(@NonNull View rootView) {
    // Each lookup stores its id so a missing view can be named in the exception.
    int id;
    // The labeled block makes a single exit point for all thirteen failure checks; only the return
    // inside it avoids the exception after it.
    missingId: {
      id = R.id.chip_source_all;
      // The typed lookup infers its result type from the variable, so a view of an incompatible
      // class under this id fails with ClassCastException rather than yielding null.
      TextView chipSourceAll = ViewBindings.findChildViewById(rootView, id);
      if (chipSourceAll == null) {
        break missingId;
      }

      id = R.id.chip_source_exported;
      TextView chipSourceExported = ViewBindings.findChildViewById(rootView, id);
      if (chipSourceExported == null) {
        break missingId;
      }

      id = R.id.chip_source_received;
      TextView chipSourceReceived = ViewBindings.findChildViewById(rootView, id);
      if (chipSourceReceived == null) {
        break missingId;
      }

      id = R.id.format_chip_group;
      LinearLayout formatChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (formatChipGroup == null) {
        break missingId;
      }

      id = R.id.format_filter_bar;
      HorizontalScrollView formatFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (formatFilterBar == null) {
        break missingId;
      }

      id = R.id.import_card_att;
      TextView importCardAtt = ViewBindings.findChildViewById(rootView, id);
      if (importCardAtt == null) {
        break missingId;
      }

      id = R.id.import_card_multi_select;
      CardView importCardMultiSelect = ViewBindings.findChildViewById(rootView, id);
      if (importCardMultiSelect == null) {
        break missingId;
      }

      id = R.id.import_delete;
      Button importDelete = ViewBindings.findChildViewById(rootView, id);
      if (importDelete == null) {
        break missingId;
      }

      id = R.id.import_more;
      Button importMore = ViewBindings.findChildViewById(rootView, id);
      if (importMore == null) {
        break missingId;
      }

      id = R.id.import_select_all;
      Button importSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (importSelectAll == null) {
        break missingId;
      }

      id = R.id.popup_share;
      Button popupShare = ViewBindings.findChildViewById(rootView, id);
      if (popupShare == null) {
        break missingId;
      }

      id = R.id.source_chip_group;
      LinearLayout sourceChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (sourceChipGroup == null) {
        break missingId;
      }

      id = R.id.source_filter_bar;
      LinearLayout sourceFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (sourceFilterBar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned views; the root cast requires the inflated
      // or passed view to be a LinearLayout.
      return new ExtraPageImportBinding((LinearLayout) rootView, chipSourceAll, chipSourceExported,
          chipSourceReceived, formatChipGroup, formatFilterBar, importCardAtt,
          importCardMultiSelect, importDelete, importMore, importSelectAll, popupShare,
          sourceChipGroup, sourceFilterBar);
    }
    // id names the first lookup that came back null; if chip_source_all through import_card_att
    // are found but import_card_multi_select is not, the message names import_card_multi_select
    // and no later id is checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
