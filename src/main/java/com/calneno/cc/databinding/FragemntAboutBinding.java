/*
 * Gives typed access to the views of the fragemnt_about layout, whose root is a NestedScrollView
 * holding twenty-seven required child views. Callers either inflate the layout through one of the
 * two inflate overloads, which both end in bind, or pass an already inflated root straight to
 * bind. Bind looks each view up by id in a fixed order and constructs the binding only once every
 * lookup has succeeded, so an instance always has all of its public fields set. The fields are
 * final and filled once by the private constructor, so a binding stays tied to the one view tree
 * it was built from.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class FragemntAboutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which hands it out typed as a NestedScrollView
   * rather than a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final FrameLayout accountAvatarContainer;

  @NonNull
  public final ImageView accountAvatarImage;

  @NonNull
  public final TextView accountAvatarText;

  @NonNull
  public final LinearLayout accountCard;

  @NonNull
  public final TextView accountSubtitle;

  @NonNull
  public final TextView accountTitle;

  @NonNull
  public final LinearLayout authActionsGroup;

  @NonNull
  public final LinearLayout backgroundSetting;

  @NonNull
  public final ImageView backgroundSettingVip;

  @NonNull
  public final LinearLayout beian;

  @NonNull
  public final TextView btnOpenMembership;

  @NonNull
  public final LinearLayout commonSettings;

  @NonNull
  public final LinearLayout dsfxxgxqd;

  @NonNull
  public final LinearLayout feedback;

  @NonNull
  public final LinearLayout grxxsjqd;

  @NonNull
  public final LinearLayout listName;

  @NonNull
  public final Button loginNow;

  @NonNull
  public final LinearLayout membershipCenter;

  @NonNull
  public final LinearLayout membershipCenterGroup;

  @NonNull
  public final LinearLayout pp;

  @NonNull
  public final LinearLayout rate;

  @NonNull
  public final LinearLayout settingDeleteAccount;

  @NonNull
  public final LinearLayout settingLogout;

  @NonNull
  public final LinearLayout share;

  @NonNull
  public final TextView tvTips1;

  @NonNull
  public final TextView tvTips2;

  @NonNull
  public final TextView tvTips3;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null; the constructor itself performs no checks and only stores the references.
   */
  private FragemntAboutBinding(@NonNull NestedScrollView rootView,
      @NonNull FrameLayout accountAvatarContainer, @NonNull ImageView accountAvatarImage,
      @NonNull TextView accountAvatarText, @NonNull LinearLayout accountCard,
      @NonNull TextView accountSubtitle, @NonNull TextView accountTitle,
      @NonNull LinearLayout authActionsGroup, @NonNull LinearLayout backgroundSetting,
      @NonNull ImageView backgroundSettingVip, @NonNull LinearLayout beian,
      @NonNull TextView btnOpenMembership, @NonNull LinearLayout commonSettings,
      @NonNull LinearLayout dsfxxgxqd, @NonNull LinearLayout feedback,
      @NonNull LinearLayout grxxsjqd, @NonNull LinearLayout listName, @NonNull Button loginNow,
      @NonNull LinearLayout membershipCenter, @NonNull LinearLayout membershipCenterGroup,
      @NonNull LinearLayout pp, @NonNull LinearLayout rate,
      @NonNull LinearLayout settingDeleteAccount, @NonNull LinearLayout settingLogout,
      @NonNull LinearLayout share, @NonNull TextView tvTips1, @NonNull TextView tvTips2,
      @NonNull TextView tvTips3) {
    this.rootView = rootView;
    this.accountAvatarContainer = accountAvatarContainer;
    this.accountAvatarImage = accountAvatarImage;
    this.accountAvatarText = accountAvatarText;
    this.accountCard = accountCard;
    this.accountSubtitle = accountSubtitle;
    this.accountTitle = accountTitle;
    this.authActionsGroup = authActionsGroup;
    this.backgroundSetting = backgroundSetting;
    this.backgroundSettingVip = backgroundSettingVip;
    this.beian = beian;
    this.btnOpenMembership = btnOpenMembership;
    this.commonSettings = commonSettings;
    this.dsfxxgxqd = dsfxxgxqd;
    this.feedback = feedback;
    this.grxxsjqd = grxxsjqd;
    this.listName = listName;
    this.loginNow = loginNow;
    this.membershipCenter = membershipCenter;
    this.membershipCenterGroup = membershipCenterGroup;
    this.pp = pp;
    this.rate = rate;
    this.settingDeleteAccount = settingDeleteAccount;
    this.settingLogout = settingLogout;
    this.share = share;
    this.tvTips1 = tvTips1;
    this.tvTips2 = tvTips2;
    this.tvTips3 = tvTips3;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower NestedScrollView return type, so callers can
   * use scroll view methods on the root without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout params declared on the root in XML are ignored and the
   * root is not attached anywhere; callers must add getRoot() to a hierarchy themselves.
   */
  @NonNull
  public static FragemntAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragemntAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // from the parent's type while leaving attachment to the step below; with a null parent the
    // root gets no such params.
    View root = inflater.inflate(R.layout.fragemnt_about, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly. Attaching happens before bind, so if a child view is missing the exception is
    // thrown after the root has already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root whose subtree contains the expected ids, not only one made by inflate, but
   * the root must be a NestedScrollView or the cast at the end throws ClassCastException. Each
   * lookup goes through ViewBindings.findChildViewById, which searches below the root rather than
   * matching the root itself.
   */
  @NonNull
  public static FragemntAboutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which names it in the exception below.
    int id;
    // The labeled block serves as a jump target: any break skips construction and falls through to
    // the error path after the block, while success leaves through the return inside it.
    missingId: {
      // Lookups run in declaration order and id is overwritten before each one, so when several
      // views are absent only the first in this order is reported; with both account_card and
      // share missing, the message names account_card.
      id = R.id.account_avatar_container;
      // findChildViewById is generic in its return type, so a view found under this id but of a
      // different class than the declared local fails with ClassCastException at this assignment
      // instead of producing null.
      FrameLayout accountAvatarContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarContainer == null) {
        break missingId;
      }

      id = R.id.account_avatar_image;
      ImageView accountAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarImage == null) {
        break missingId;
      }

      id = R.id.account_avatar_text;
      TextView accountAvatarText = ViewBindings.findChildViewById(rootView, id);
      if (accountAvatarText == null) {
        break missingId;
      }

      id = R.id.account_card;
      LinearLayout accountCard = ViewBindings.findChildViewById(rootView, id);
      if (accountCard == null) {
        break missingId;
      }

      id = R.id.account_subtitle;
      TextView accountSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (accountSubtitle == null) {
        break missingId;
      }

      id = R.id.account_title;
      TextView accountTitle = ViewBindings.findChildViewById(rootView, id);
      if (accountTitle == null) {
        break missingId;
      }

      id = R.id.auth_actions_group;
      LinearLayout authActionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (authActionsGroup == null) {
        break missingId;
      }

      id = R.id.background_setting;
      LinearLayout backgroundSetting = ViewBindings.findChildViewById(rootView, id);
      if (backgroundSetting == null) {
        break missingId;
      }

      id = R.id.background_setting_vip;
      ImageView backgroundSettingVip = ViewBindings.findChildViewById(rootView, id);
      if (backgroundSettingVip == null) {
        break missingId;
      }

      id = R.id.beian;
      LinearLayout beian = ViewBindings.findChildViewById(rootView, id);
      if (beian == null) {
        break missingId;
      }

      id = R.id.btn_open_membership;
      TextView btnOpenMembership = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenMembership == null) {
        break missingId;
      }

      id = R.id.common_settings;
      LinearLayout commonSettings = ViewBindings.findChildViewById(rootView, id);
      if (commonSettings == null) {
        break missingId;
      }

      id = R.id.dsfxxgxqd;
      LinearLayout dsfxxgxqd = ViewBindings.findChildViewById(rootView, id);
      if (dsfxxgxqd == null) {
        break missingId;
      }

      id = R.id.feedback;
      LinearLayout feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.grxxsjqd;
      LinearLayout grxxsjqd = ViewBindings.findChildViewById(rootView, id);
      if (grxxsjqd == null) {
        break missingId;
      }

      id = R.id.list_name;
      LinearLayout listName = ViewBindings.findChildViewById(rootView, id);
      if (listName == null) {
        break missingId;
      }

      id = R.id.login_now;
      Button loginNow = ViewBindings.findChildViewById(rootView, id);
      if (loginNow == null) {
        break missingId;
      }

      id = R.id.membership_center;
      LinearLayout membershipCenter = ViewBindings.findChildViewById(rootView, id);
      if (membershipCenter == null) {
        break missingId;
      }

      id = R.id.membership_center_group;
      LinearLayout membershipCenterGroup = ViewBindings.findChildViewById(rootView, id);
      if (membershipCenterGroup == null) {
        break missingId;
      }

      id = R.id.pp;
      LinearLayout pp = ViewBindings.findChildViewById(rootView, id);
      if (pp == null) {
        break missingId;
      }

      id = R.id.rate;
      LinearLayout rate = ViewBindings.findChildViewById(rootView, id);
      if (rate == null) {
        break missingId;
      }

      id = R.id.setting_delete_account;
      LinearLayout settingDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (settingDeleteAccount == null) {
        break missingId;
      }

      id = R.id.setting_logout;
      LinearLayout settingLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingLogout == null) {
        break missingId;
      }

      id = R.id.share;
      LinearLayout share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.tv_tips1;
      TextView tvTips1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTips1 == null) {
        break missingId;
      }

      id = R.id.tv_tips2;
      TextView tvTips2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTips2 == null) {
        break missingId;
      }

      id = R.id.tv_tips3;
      TextView tvTips3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTips3 == null) {
        break missingId;
      }

      // Reached only when all twenty-seven lookups found a view. The cast of rootView happens
      // here, after the lookups, so a root of the wrong type whose children are all present fails
      // with ClassCastException rather than with the missing-view message.
      return new FragemntAboutBinding((NestedScrollView) rootView, accountAvatarContainer,
          accountAvatarImage, accountAvatarText, accountCard, accountSubtitle, accountTitle,
          authActionsGroup, backgroundSetting, backgroundSettingVip, beian, btnOpenMembership,
          commonSettings, dsfxxgxqd, feedback, grxxsjqd, listName, loginNow, membershipCenter,
          membershipCenterGroup, pp, rate, settingDeleteAccount, settingLogout, share, tvTips1,
          tvTips2, tvTips3);
    }
    // getResourceName gives the full package:type/entry form. A missing account_card, for example,
    // is reported as com.calneno.cc:id/account_card.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an exception instead of returning null means bind either yields a complete
    // binding or throws; it never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
