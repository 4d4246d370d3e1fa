/*
 * Holds typed references to the views of the extra_layout_card_signature layout, whose root is a
 * CardView. The layout has eight labelled rows (end, iss, md5, serial, sha1, sha256, start, sub),
 * and each row is a LinearLayout paired with a TextView value. Both inflate overloads create the
 * layout and pass the root to bind. bind finds the 16 row views by id, takes the root itself as
 * detailSignatureRoot, and either returns a fully filled binding or throws, naming the first
 * missing id.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraLayoutCardSignatureBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which narrows the View return type of ViewBinding to CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each row has a container field followed by its matching …Value TextView, and the rows are
   * declared in alphabetical id order.
   */
  @NonNull
  public final LinearLayout detailSignatureEnd;

  @NonNull
  public final TextView detailSignatureEndValue;

  @NonNull
  public final LinearLayout detailSignatureIss;

  @NonNull
  public final TextView detailSignatureIssValue;

  @NonNull
  public final LinearLayout detailSignatureMd5;

  @NonNull
  public final TextView detailSignatureMd5Value;

  /**
   * Not found by id: bind assigns the root view here, so this field and getRoot return the same
   * CardView object.
   */
  @NonNull
  public final CardView detailSignatureRoot;

  @NonNull
  public final LinearLayout detailSignatureSerial;

  @NonNull
  public final TextView detailSignatureSerialValue;

  @NonNull
  public final LinearLayout detailSignatureSha1;

  @NonNull
  public final TextView detailSignatureSha1Value;

  @NonNull
  public final LinearLayout detailSignatureSha256;

  @NonNull
  public final TextView detailSignatureSha256Value;

  @NonNull
  public final LinearLayout detailSignatureStart;

  @NonNull
  public final TextView detailSignatureStartValue;

  @NonNull
  public final LinearLayout detailSignatureSub;

  @NonNull
  public final TextView detailSignatureSubValue;

  /**
   * Private, so only bind creates instances, after checking every argument. Parameter order
   * matches the fields and the call in bind, and all three must change together.
   */
  private ExtraLayoutCardSignatureBinding(@NonNull CardView rootView,
      @NonNull LinearLayout detailSignatureEnd, @NonNull TextView detailSignatureEndValue,
      @NonNull LinearLayout detailSignatureIss, @NonNull TextView detailSignatureIssValue,
      @NonNull LinearLayout detailSignatureMd5, @NonNull TextView detailSignatureMd5Value,
      @NonNull CardView detailSignatureRoot, @NonNull LinearLayout detailSignatureSerial,
      @NonNull TextView detailSignatureSerialValue, @NonNull LinearLayout detailSignatureSha1,
      @NonNull TextView detailSignatureSha1Value, @NonNull LinearLayout detailSignatureSha256,
      @NonNull TextView detailSignatureSha256Value, @NonNull LinearLayout detailSignatureStart,
      @NonNull TextView detailSignatureStartValue, @NonNull LinearLayout detailSignatureSub,
      @NonNull TextView detailSignatureSubValue) {
    this.rootView = rootView;
    this.detailSignatureEnd = detailSignatureEnd;
    this.detailSignatureEndValue = detailSignatureEndValue;
    this.detailSignatureIss = detailSignatureIss;
    this.detailSignatureIssValue = detailSignatureIssValue;
    this.detailSignatureMd5 = detailSignatureMd5;
    this.detailSignatureMd5Value = detailSignatureMd5Value;
    this.detailSignatureRoot = detailSignatureRoot;
    this.detailSignatureSerial = detailSignatureSerial;
    this.detailSignatureSerialValue = detailSignatureSerialValue;
    this.detailSignatureSha1 = detailSignatureSha1;
    this.detailSignatureSha1Value = detailSignatureSha1Value;
    this.detailSignatureSha256 = detailSignatureSha256;
    this.detailSignatureSha256Value = detailSignatureSha256Value;
    this.detailSignatureStart = detailSignatureStart;
    this.detailSignatureStartValue = detailSignatureStartValue;
    this.detailSignatureSub = detailSignatureSub;
    this.detailSignatureSubValue = detailSignatureSubValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraLayoutCardSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout_
    // attributes are dropped until a caller adds it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraLayoutCardSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching happens below; attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.extra_layout_card_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExtraLayoutCardSignatureBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    // Rows are looked up in alphabetical id order, end first and sub last. The first absent view
    // stops the chain and is the only one reported.
    missingId: {
      id = R.id.detail_signature_end;
      LinearLayout detailSignatureEnd = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureEnd == null) {
        break missingId;
      }

      id = R.id.detail_signature_end_value;
      TextView detailSignatureEndValue = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureEndValue == null) {
        break missingId;
      }

      id = R.id.detail_signature_iss;
      LinearLayout detailSignatureIss = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureIss == null) {
        break missingId;
      }

      id = R.id.detail_signature_iss_value;
      TextView detailSignatureIssValue = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureIssValue == null) {
        break missingId;
      }

      id = R.id.detail_signature_md5;
      LinearLayout detailSignatureMd5 = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureMd5 == null) {
        break missingId;
      }

      id = R.id.detail_signature_md5_value;
      TextView detailSignatureMd5Value = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureMd5Value == null) {
        break missingId;
      }

      // findChildViewById searches only beneath rootView, so the root is taken directly rather
      // than by id. If the root is not a CardView, this cast throws ClassCastException before the
      // serial and later lookups run, which also means the cast at the return cannot fail.
      CardView detailSignatureRoot = (CardView) rootView;

      id = R.id.detail_signature_serial;
      LinearLayout detailSignatureSerial = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSerial == null) {
        break missingId;
      }

      id = R.id.detail_signature_serial_value;
      TextView detailSignatureSerialValue = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSerialValue == null) {
        break missingId;
      }

      id = R.id.detail_signature_sha1;
      LinearLayout detailSignatureSha1 = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSha1 == null) {
        break missingId;
      }

      id = R.id.detail_signature_sha1_value;
      TextView detailSignatureSha1Value = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSha1Value == null) {
        break missingId;
      }

      id = R.id.detail_signature_sha256;
      LinearLayout detailSignatureSha256 = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSha256 == null) {
        break missingId;
      }

      id = R.id.detail_signature_sha256_value;
      TextView detailSignatureSha256Value = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSha256Value == null) {
        break missingId;
      }

      id = R.id.detail_signature_start;
      LinearLayout detailSignatureStart = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureStart == null) {
        break missingId;
      }

      id = R.id.detail_signature_start_value;
      TextView detailSignatureStartValue = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureStartValue == null) {
        break missingId;
      }

      id = R.id.detail_signature_sub;
      LinearLayout detailSignatureSub = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSub == null) {
        break missingId;
      }

      id = R.id.detail_signature_sub_value;
      TextView detailSignatureSubValue = ViewBindings.findChildViewById(rootView, id);
      if (detailSignatureSubValue == null) {
        break missingId;
      }

      // rootView is passed twice, once as the binding root and once through detailSignatureRoot,
      // so both fields hold the same view.
      return new ExtraLayoutCardSignatureBinding((CardView) rootView, detailSignatureEnd,
          detailSignatureEndValue, detailSignatureIss, detailSignatureIssValue, detailSignatureMd5,
          detailSignatureMd5Value, detailSignatureRoot, detailSignatureSerial,
          detailSignatureSerialValue, detailSignatureSha1, detailSignatureSha1Value,
          detailSignatureSha256, detailSignatureSha256Value, detailSignatureStart,
          detailSignatureStartValue, detailSignatureSub, detailSignatureSubValue);
    }
    // getResourceName returns package:type/entry, so a missing sha1 value gives "Missing required
    // view with ID: …:id/detail_signature_sha1_value".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
