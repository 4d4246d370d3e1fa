/*
 * Holds typed references to the views of the extra_page_content layout: a RelativeLayout root, two
 * text views plus a loading text, a RecyclerView, a SwipeRefreshLayout, a nested RelativeLayout
 * holding an LVGhost, a LinearLayout, and a CardView with its label. Both inflate overloads create
 * the layout and pass its root to bind, which can also be called directly on a view that already
 * exists. bind finds each required child by id before calling the private constructor, so a
 * binding exists only when all nine children were found. Every field is final and set once, so a
 * binding never changes after it is built.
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

public final class ExtraPageContentBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; bind casts whatever view it receives to RelativeLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bgTips;

  @NonNull
  public final RecyclerView contentRecyclerview;

  @NonNull
  public final SwipeRefreshLayout contentSwipe;

  @NonNull
  public final RelativeLayout loading;

  @NonNull
  public final LVGhost loadingPg;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final LinearLayout noContentAtt;

  @NonNull
  public final CardView startScan;

  @NonNull
  public final TextView startTv;

  private ExtraPageContentBinding(@NonNull RelativeLayout rootView, @NonNull TextView bgTips,
      @NonNull RecyclerView contentRecyclerview, @NonNull SwipeRefreshLayout contentSwipe,
      @NonNull RelativeLayout loading, @NonNull LVGhost loadingPg,
      @NonNull TextView loadingText, @NonNull LinearLayout noContentAtt,
      @NonNull CardView startScan, @NonNull TextView startTv) {
    this.rootView = rootView;
    this.bgTips = bgTips;
    this.contentRecyclerview = contentRecyclerview;
    this.contentSwipe = contentSwipe;
    this.loading = loading;
    this.loadingPg = loadingPg;
    this.loadingText = loadingText;
    this.noContentAtt = noContentAtt;
    this.startScan = startScan;
    this.startTv = startTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraPageContentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from any container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraPageContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params, while
    // attaching is left to the next step; attachToParent true with a null parent raises
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.extra_page_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding wraps the inflated root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static ExtraPageContentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this block to the throw below; the success path returns from
    // inside it, so the code after the block runs only on a failure.
    missingId: {
      id = R.id.bg_tips;
      TextView bgTips = ViewBindings.findChildViewById(rootView, id);
      if (bgTips == null) {
        break missingId;
      }

      id = R.id.content_recyclerview;
      RecyclerView contentRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (contentRecyclerview == null) {
        break missingId;
      }

      id = R.id.content_swipe;
      SwipeRefreshLayout contentSwipe = ViewBindings.findChildViewById(rootView, id);
      if (contentSwipe == null) {
        break missingId;
      }

      id = R.id.loading;
      RelativeLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loading_pg;
      LVGhost loadingPg = ViewBindings.findChildViewById(rootView, id);
      if (loadingPg == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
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

      // Reached only after all nine lookups succeed; a root that is not a RelativeLayout fails
      // this cast with ClassCastException.
      return new ExtraPageContentBinding((RelativeLayout) rootView, bgTips, contentRecyclerview,
          contentSwipe, loading, loadingPg, loadingText, noContentAtt, startScan, startTv);
    }
    // id still holds the first id whose lookup returned null, because no later lookup ran; if
    // bg_tips is found but content_recyclerview is not, the message names content_recyclerview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
