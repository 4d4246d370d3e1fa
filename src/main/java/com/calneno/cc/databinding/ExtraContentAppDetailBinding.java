/*
 * Turns the extra_content_app_detail layout into one object whose final public fields point at the
 * views the layout must contain, so callers avoid repeated lookups and casts. Control runs from
 * either inflate overload through LayoutInflater into bind. bind looks up each required id below
 * the given root and only then calls the private constructor with the results. The first lookup
 * that fails stops bind with a NullPointerException naming that id, so no instance ever holds a
 * null view. Beyond these references the object keeps no state, and it never changes them after
 * construction.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;
import com.calneno.cc.extractor.ui.AssemblyView;
import com.calneno.cc.extractor.ui.SignatureView;

/**
 * Implements ViewBinding so code written against that interface can reach the hierarchy through
 * getRoot without knowing this concrete type. The class is final and its constructor is private,
 * so instances come only from bind or from the inflate overloads that end in bind.
 */
public final class ExtraContentAppDetailBinding implements ViewBinding {
  /**
   * The top of the bound hierarchy, kept private and exposed through getRoot. It is typed as
   * NestedScrollView because bind casts the root it was given to that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Typed as the app's AssemblyView rather than a plain View, so callers get that class's own
   * methods without a cast. bind throws ClassCastException if the layout puts a different view
   * class under app_detail_assembly.
   */
  @NonNull
  public final AssemblyView appDetailAssembly;

  /**
   * One of three plain ProgressBar fields, with appDetailSignPg and appDetailExportProgressBar.
   * Unlike the four ContentLoadingProgressBar fields further down, these have no built-in show or
   * hide delay, so any timing of their visibility is up to the caller.
   */
  @NonNull
  public final ProgressBar appDetailCardPg;

  /**
   * Each Area field is a RelativeLayout paired by name with an Icon field or an Att field. Holding
   * the Area gives a caller the whole block as one view, for listeners or visibility, rather than
   * only the icon or the text.
   */
  @NonNull
  public final RelativeLayout appDetailDeleteArea;

  @NonNull
  public final ImageView appDetailDeleteIcon;

  @NonNull
  public final RelativeLayout appDetailDetailArea;

  @NonNull
  public final ImageView appDetailDetailIcon;

  /**
   * The export group spans seven fields, from this Area through the two CheckBox fields to
   * appDetailExportProgressBar. bind resolves them in the alphabetical order of their ids, which
   * need not match their order on screen.
   */
  @NonNull
  public final RelativeLayout appDetailExportArea;

  @NonNull
  public final TextView appDetailExportAtt;

  @NonNull
  public final LinearLayout appDetailExportCheckboxes;

  /**
   * appDetailExportData and appDetailExportObb are the only CheckBox fields in the class. Any
   * checked state a caller reads from this binding comes from these two references.
   */
  @NonNull
  public final CheckBox appDetailExportData;

  @NonNull
  public final ImageView appDetailExportIcon;

  @NonNull
  public final CheckBox appDetailExportObb;

  @NonNull
  public final ProgressBar appDetailExportProgressBar;

  /**
   * The only CardView field. The four detail_hash groups at the end of the class are looked up
   * from the root on their own, so each stays reachable without going through this card.
   */
  @NonNull
  public final CardView appDetailHash;

  @NonNull
  public final TextView appDetailHashAtt;

  /**
   * Most text rows repeat one pattern of fields sharing a prefix: an Area RelativeLayout, an Att
   * TextView, and a TextView for the value. The value TextView is named either with no suffix, as
   * here, or with a Value suffix, as for the installer name, launcher and path rows. A new row
   * needs its field, constructor parameter, assignment, lookup and return argument added in
   * matching positions.
   */
  @NonNull
  public final TextView appDetailInstallTime;

  @NonNull
  public final RelativeLayout appDetailInstallTimeArea;

  @NonNull
  public final TextView appDetailInstallTimeAtt;

  @NonNull
  public final RelativeLayout appDetailInstallerNameArea;

  @NonNull
  public final TextView appDetailInstallerNameAtt;

  /**
   * One of three fields with a Value suffix. Code that fills in row values must use this name here
   * but the bare prefix for rows such as appDetailInstallTime.
   */
  @NonNull
  public final TextView appDetailInstallerNameValue;

  @NonNull
  public final TextView appDetailIsSystemApp;

  @NonNull
  public final RelativeLayout appDetailIsSystemAppArea;

  @NonNull
  public final TextView appDetailIsSystemAppAtt;

  @NonNull
  public final RelativeLayout appDetailLauncherArea;

  @NonNull
  public final TextView appDetailLauncherAtt;

  @NonNull
  public final TextView appDetailLauncherValue;

  @NonNull
  public final RelativeLayout appDetailMarketArea;

  @NonNull
  public final ImageView appDetailMarketIcon;

  @NonNull
  public final TextView appDetailMinimumApi;

  @NonNull
  public final RelativeLayout appDetailMinimumApiArea;

  @NonNull
  public final TextView appDetailMinimumApiAtt;

  @NonNull
  public final TextView appDetailPackageName;

  @NonNull
  public final RelativeLayout appDetailPackageNameArea;

  @NonNull
  public final TextView appDetailPackageNameAtt;

  @NonNull
  public final RelativeLayout appDetailPathArea;

  @NonNull
  public final TextView appDetailPathAtt;

  @NonNull
  public final TextView appDetailPathValue;

  @NonNull
  public final RelativeLayout appDetailRunArea;

  @NonNull
  public final ImageView appDetailRunIcon;

  @NonNull
  public final RelativeLayout appDetailShareArea;

  @NonNull
  public final ImageView appDetailShareIcon;

  /**
   * The signature group is appDetailSignPg, appDetailSignature and appDetailSignatureAtt. Its
   * progress bar is a plain ProgressBar, unlike the hash rows.
   */
  @NonNull
  public final ProgressBar appDetailSignPg;

  /**
   * Typed as the app's SignatureView. As with the AssemblyView field, a different class under
   * app_detail_signature fails in bind with ClassCastException, not with the missing-id error.
   */
  @NonNull
  public final SignatureView appDetailSignature;

  @NonNull
  public final TextView appDetailSignatureAtt;

  @NonNull
  public final TextView appDetailSize;

  @NonNull
  public final RelativeLayout appDetailSizeArea;

  @NonNull
  public final TextView appDetailSizeAtt;

  @NonNull
  public final TextView appDetailTargetApi;

  @NonNull
  public final RelativeLayout appDetailTargetApiArea;

  @NonNull
  public final TextView appDetailTargetApiAtt;

  @NonNull
  public final TextView appDetailUid;

  @NonNull
  public final RelativeLayout appDetailUidArea;

  @NonNull
  public final TextView appDetailUidAtt;

  @NonNull
  public final TextView appDetailUpdateTime;

  @NonNull
  public final RelativeLayout appDetailUpdateTimeArea;

  @NonNull
  public final TextView appDetailUpdateTimeAtt;

  @NonNull
  public final TextView appDetailVersionCode;

  @NonNull
  public final RelativeLayout appDetailVersionCodeArea;

  @NonNull
  public final TextView appDetailVersionCodeAtt;

  @NonNull
  public final TextView appDetailVersionName;

  @NonNull
  public final RelativeLayout appDetailVersionNameArea;

  @NonNull
  public final TextView appDetailVersionNameAtt;

  /**
   * Each of the four hash groups is a LinearLayout, a ContentLoadingProgressBar and a Value
   * TextView sharing the detail_hash prefix. Their ids sort after every app_detail id, so bind
   * checks them last.
   */
  @NonNull
  public final LinearLayout detailHashCrc32;

  /**
   * ContentLoadingProgressBar from androidx.core waits briefly before show makes it visible, and
   * once shown it stays up a minimum time, so a quick result does not flash the bar. This holds
   * only when callers use show and hide rather than setVisibility.
   */
  @NonNull
  public final ContentLoadingProgressBar detailHashCrc32Pg;

  @NonNull
  public final TextView detailHashCrc32Value;

  @NonNull
  public final LinearLayout detailHashMd5;

  @NonNull
  public final ContentLoadingProgressBar detailHashMd5Pg;

  @NonNull
  public final TextView detailHashMd5Value;

  @NonNull
  public final LinearLayout detailHashSha1;

  @NonNull
  public final ContentLoadingProgressBar detailHashSha1Pg;

  @NonNull
  public final TextView detailHashSha1Value;

  @NonNull
  public final LinearLayout detailHashSha256;

  @NonNull
  public final ContentLoadingProgressBar detailHashSha256Pg;

  @NonNull
  public final TextView detailHashSha256Value;

  /**
   * Private so only bind can call it, which means every argument came from a non-null lookup. The
   * parameter order must match the argument order in bind exactly. Most parameters share the types
   * TextView or RelativeLayout, so swapping two of them would still compile and silently wire
   * fields to the wrong views.
   */
  private ExtraContentAppDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull AssemblyView appDetailAssembly, @NonNull ProgressBar appDetailCardPg,
      @NonNull RelativeLayout appDetailDeleteArea, @NonNull ImageView appDetailDeleteIcon,
      @NonNull RelativeLayout appDetailDetailArea, @NonNull ImageView appDetailDetailIcon,
      @NonNull RelativeLayout appDetailExportArea, @NonNull TextView appDetailExportAtt,
      @NonNull LinearLayout appDetailExportCheckboxes, @NonNull CheckBox appDetailExportData,
      @NonNull ImageView appDetailExportIcon, @NonNull CheckBox appDetailExportObb,
      @NonNull ProgressBar appDetailExportProgressBar, @NonNull CardView appDetailHash,
      @NonNull TextView appDetailHashAtt, @NonNull TextView appDetailInstallTime,
      @NonNull RelativeLayout appDetailInstallTimeArea, @NonNull TextView appDetailInstallTimeAtt,
      @NonNull RelativeLayout appDetailInstallerNameArea,
      @NonNull TextView appDetailInstallerNameAtt, @NonNull TextView appDetailInstallerNameValue,
      @NonNull TextView appDetailIsSystemApp, @NonNull RelativeLayout appDetailIsSystemAppArea,
      @NonNull TextView appDetailIsSystemAppAtt, @NonNull RelativeLayout appDetailLauncherArea,
      @NonNull TextView appDetailLauncherAtt, @NonNull TextView appDetailLauncherValue,
      @NonNull RelativeLayout appDetailMarketArea, @NonNull ImageView appDetailMarketIcon,
      @NonNull TextView appDetailMinimumApi, @NonNull RelativeLayout appDetailMinimumApiArea,
      @NonNull TextView appDetailMinimumApiAtt, @NonNull TextView appDetailPackageName,
      @NonNull RelativeLayout appDetailPackageNameArea,
      @NonNull TextView appDetailPackageNameAtt, @NonNull RelativeLayout appDetailPathArea,
      @NonNull TextView appDetailPathAtt, @NonNull TextView appDetailPathValue,
      @NonNull RelativeLayout appDetailRunArea, @NonNull ImageView appDetailRunIcon,
      @NonNull RelativeLayout appDetailShareArea, @NonNull ImageView appDetailShareIcon,
      @NonNull ProgressBar appDetailSignPg, @NonNull SignatureView appDetailSignature,
      @NonNull TextView appDetailSignatureAtt, @NonNull TextView appDetailSize,
      @NonNull RelativeLayout appDetailSizeArea, @NonNull TextView appDetailSizeAtt,
      @NonNull TextView appDetailTargetApi, @NonNull RelativeLayout appDetailTargetApiArea,
      @NonNull TextView appDetailTargetApiAtt, @NonNull TextView appDetailUid,
      @NonNull RelativeLayout appDetailUidArea, @NonNull TextView appDetailUidAtt,
      @NonNull TextView appDetailUpdateTime, @NonNull RelativeLayout appDetailUpdateTimeArea,
      @NonNull TextView appDetailUpdateTimeAtt, @NonNull TextView appDetailVersionCode,
      @NonNull RelativeLayout appDetailVersionCodeArea, @NonNull TextView appDetailVersionCodeAtt,
      @NonNull TextView appDetailVersionName, @NonNull RelativeLayout appDetailVersionNameArea,
      @NonNull TextView appDetailVersionNameAtt, @NonNull LinearLayout detailHashCrc32,
      @NonNull ContentLoadingProgressBar detailHashCrc32Pg,
      @NonNull TextView detailHashCrc32Value, @NonNull LinearLayout detailHashMd5,
      @NonNull ContentLoadingProgressBar detailHashMd5Pg, @NonNull TextView detailHashMd5Value,
      @NonNull LinearLayout detailHashSha1, @NonNull ContentLoadingProgressBar detailHashSha1Pg,
      @NonNull TextView detailHashSha1Value, @NonNull LinearLayout detailHashSha256,
      @NonNull ContentLoadingProgressBar detailHashSha256Pg,
      @NonNull TextView detailHashSha256Value) {
    // Plain assignments with no checks repeated, because bind has already rejected null for every
    // view. The @NonNull marks on the fields carry that guarantee to callers.
    this.rootView = rootView;
    this.appDetailAssembly = appDetailAssembly;
    this.appDetailCardPg = appDetailCardPg;
    this.appDetailDeleteArea = appDetailDeleteArea;
    this.appDetailDeleteIcon = appDetailDeleteIcon;
    this.appDetailDetailArea = appDetailDetailArea;
    this.appDetailDetailIcon = appDetailDetailIcon;
    this.appDetailExportArea = appDetailExportArea;
    this.appDetailExportAtt = appDetailExportAtt;
    this.appDetailExportCheckboxes = appDetailExportCheckboxes;
    this.appDetailExportData = appDetailExportData;
    this.appDetailExportIcon = appDetailExportIcon;
    this.appDetailExportObb = appDetailExportObb;
    this.appDetailExportProgressBar = appDetailExportProgressBar;
    this.appDetailHash = appDetailHash;
    this.appDetailHashAtt = appDetailHashAtt;
    this.appDetailInstallTime = appDetailInstallTime;
    this.appDetailInstallTimeArea = appDetailInstallTimeArea;
    this.appDetailInstallTimeAtt = appDetailInstallTimeAtt;
    this.appDetailInstallerNameArea = appDetailInstallerNameArea;
    this.appDetailInstallerNameAtt = appDetailInstallerNameAtt;
    this.appDetailInstallerNameValue = appDetailInstallerNameValue;
    this.appDetailIsSystemApp = appDetailIsSystemApp;
    this.appDetailIsSystemAppArea = appDetailIsSystemAppArea;
    this.appDetailIsSystemAppAtt = appDetailIsSystemAppAtt;
    this.appDetailLauncherArea = appDetailLauncherArea;
    this.appDetailLauncherAtt = appDetailLauncherAtt;
    this.appDetailLauncherValue = appDetailLauncherValue;
    this.appDetailMarketArea = appDetailMarketArea;
    this.appDetailMarketIcon = appDetailMarketIcon;
    this.appDetailMinimumApi = appDetailMinimumApi;
    this.appDetailMinimumApiArea = appDetailMinimumApiArea;
    this.appDetailMinimumApiAtt = appDetailMinimumApiAtt;
    this.appDetailPackageName = appDetailPackageName;
    this.appDetailPackageNameArea = appDetailPackageNameArea;
    this.appDetailPackageNameAtt = appDetailPackageNameAtt;
    this.appDetailPathArea = appDetailPathArea;
    this.appDetailPathAtt = appDetailPathAtt;
    this.appDetailPathValue = appDetailPathValue;
    this.appDetailRunArea = appDetailRunArea;
    this.appDetailRunIcon = appDetailRunIcon;
    this.appDetailShareArea = appDetailShareArea;
    this.appDetailShareIcon = appDetailShareIcon;
    this.appDetailSignPg = appDetailSignPg;
    this.appDetailSignature = appDetailSignature;
    this.appDetailSignatureAtt = appDetailSignatureAtt;
    this.appDetailSize = appDetailSize;
    this.appDetailSizeArea = appDetailSizeArea;
    this.appDetailSizeAtt = appDetailSizeAtt;
    this.appDetailTargetApi = appDetailTargetApi;
    this.appDetailTargetApiArea = appDetailTargetApiArea;
    this.appDetailTargetApiAtt = appDetailTargetApiAtt;
    this.appDetailUid = appDetailUid;
    this.appDetailUidArea = appDetailUidArea;
    this.appDetailUidAtt = appDetailUidAtt;
    this.appDetailUpdateTime = appDetailUpdateTime;
    this.appDetailUpdateTimeArea = appDetailUpdateTimeArea;
    this.appDetailUpdateTimeAtt = appDetailUpdateTimeAtt;
    this.appDetailVersionCode = appDetailVersionCode;
    this.appDetailVersionCodeArea = appDetailVersionCodeArea;
    this.appDetailVersionCodeAtt = appDetailVersionCodeAtt;
    this.appDetailVersionName = appDetailVersionName;
    this.appDetailVersionNameArea = appDetailVersionNameArea;
    this.appDetailVersionNameAtt = appDetailVersionNameAtt;
    this.detailHashCrc32 = detailHashCrc32;
    this.detailHashCrc32Pg = detailHashCrc32Pg;
    this.detailHashCrc32Value = detailHashCrc32Value;
    this.detailHashMd5 = detailHashMd5;
    this.detailHashMd5Pg = detailHashMd5Pg;
    this.detailHashMd5Value = detailHashMd5Value;
    this.detailHashSha1 = detailHashSha1;
    this.detailHashSha1Pg = detailHashSha1Pg;
    this.detailHashSha1Value = detailHashSha1Value;
    this.detailHashSha256 = detailHashSha256;
    this.detailHashSha256Pg = detailHashSha256Pg;
    this.detailHashSha256Value = detailHashSha256Value;
  }

  /**
   * Returns the same object bind received. A binding made with attachToParent true therefore
   * returns a view already added to its parent, and adding it to a container again would throw
   * IllegalStateException, since a view can have only one parent.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. With no parent, the root element's layout_ attributes are not
   * turned into layout parameters, so when getRoot is later added to a container, that container's
   * default parameters apply.
   */
  @NonNull
  public static ExtraContentAppDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies the type of layout parameters for the root; attachToParent decides only
   * whether the root is also added to that parent.
   */
  @NonNull
  public static ExtraContentAppDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag, even when attachToParent is true. The parent is
    // still given so the inflater can build parent-typed layout parameters from the root's
    // attributes; the attaching itself happens on the next lines.
    View root = inflater.inflate(R.layout.extra_content_app_detail, parent, false);
    // When attachToParent is true, parent must not be null: a null parent makes addView throw
    // NullPointerException after the hierarchy has already been inflated. When it is false, root
    // stays detached but keeps the parameters built from the parent.
    if (attachToParent) {
      // Adds root as the last child of parent, using the layout parameters set during inflation.
      parent.addView(root);
    }
    // bind receives the inflated root and not the parent, because inflate was called with attach
    // false and so returned that root. Had inflate attached the view, it would have returned
    // parent, and every lookup and the final cast would have run against the wrong view.
    return bind(root);
  }

  /**
   * Works on any already inflated view whose hierarchy holds all 75 required ids. The root itself
   * must be a NestedScrollView or the final cast throws ClassCastException.
   */
  @NonNull
  public static ExtraContentAppDetailBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // The labeled block lets every failed lookup jump with break to one shared error path, while
    // the success path returns from inside it. Code after the block therefore runs only on
    // failure.
    missingId: {
      // Assigning id before the lookup, not after the null check, is what makes the error path
      // report the view that failed. Moving the assignment below the check would report the
      // previous id, or the default for the first lookup.
      id = R.id.app_detail_assembly;
      // ViewBindings.findChildViewById searches the views below rootView and does not match
      // rootView itself, so an id placed on the root would count as missing. Assigning the generic
      // result to an AssemblyView local casts it, which is where a wrong view class throws.
      AssemblyView appDetailAssembly = ViewBindings.findChildViewById(rootView, id);
      // Lookups run alphabetically by id name, so when several views are missing only the first in
      // that order is reported. Adding it back may expose the next missing one on the following
      // run.
      if (appDetailAssembly == null) {
        break missingId;
      }

      id = R.id.app_detail_card_pg;
      ProgressBar appDetailCardPg = ViewBindings.findChildViewById(rootView, id);
      if (appDetailCardPg == null) {
        break missingId;
      }

      id = R.id.app_detail_delete_area;
      RelativeLayout appDetailDeleteArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailDeleteArea == null) {
        break missingId;
      }

      id = R.id.app_detail_delete_icon;
      ImageView appDetailDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailDeleteIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_detail_area;
      RelativeLayout appDetailDetailArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailDetailArea == null) {
        break missingId;
      }

      id = R.id.app_detail_detail_icon;
      ImageView appDetailDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailDetailIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_export_area;
      RelativeLayout appDetailExportArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportArea == null) {
        break missingId;
      }

      id = R.id.app_detail_export_att;
      TextView appDetailExportAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_export_checkboxes;
      LinearLayout appDetailExportCheckboxes = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportCheckboxes == null) {
        break missingId;
      }

      id = R.id.app_detail_export_data;
      // Each typed local checks class as well as presence: the view under app_detail_export_data
      // must be a CheckBox or a subclass of it.
      CheckBox appDetailExportData = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportData == null) {
        break missingId;
      }

      id = R.id.app_detail_export_icon;
      ImageView appDetailExportIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_export_obb;
      CheckBox appDetailExportObb = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportObb == null) {
        break missingId;
      }

      id = R.id.app_detail_export_progress_bar;
      ProgressBar appDetailExportProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (appDetailExportProgressBar == null) {
        break missingId;
      }

      id = R.id.app_detail_hash;
      CardView appDetailHash = ViewBindings.findChildViewById(rootView, id);
      if (appDetailHash == null) {
        break missingId;
      }

      id = R.id.app_detail_hash_att;
      TextView appDetailHashAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailHashAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_install_time;
      TextView appDetailInstallTime = ViewBindings.findChildViewById(rootView, id);
      if (appDetailInstallTime == null) {
        break missingId;
      }

      id = R.id.app_detail_install_time_area;
      RelativeLayout appDetailInstallTimeArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailInstallTimeArea == null) {
        break missingId;
      }

      id = R.id.app_detail_install_time_att;
      TextView appDetailInstallTimeAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailInstallTimeAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_installer_name_area;
      // The installer_name ids come after the install_time ids because, in character order, the
      // underscore after install sorts before the e of installer.
      RelativeLayout appDetailInstallerNameArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailInstallerNameArea == null) {
        break missingId;
      }

      id = R.id.app_detail_installer_name_att;
      TextView appDetailInstallerNameAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailInstallerNameAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_installer_name_value;
      TextView appDetailInstallerNameValue = ViewBindings.findChildViewById(rootView, id);
      if (appDetailInstallerNameValue == null) {
        break missingId;
      }

      id = R.id.app_detail_is_system_app;
      TextView appDetailIsSystemApp = ViewBindings.findChildViewById(rootView, id);
      if (appDetailIsSystemApp == null) {
        break missingId;
      }

      id = R.id.app_detail_is_system_app_area;
      RelativeLayout appDetailIsSystemAppArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailIsSystemAppArea == null) {
        break missingId;
      }

      id = R.id.app_detail_is_system_app_att;
      TextView appDetailIsSystemAppAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailIsSystemAppAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_launcher_area;
      RelativeLayout appDetailLauncherArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailLauncherArea == null) {
        break missingId;
      }

      id = R.id.app_detail_launcher_att;
      TextView appDetailLauncherAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailLauncherAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_launcher_value;
      TextView appDetailLauncherValue = ViewBindings.findChildViewById(rootView, id);
      if (appDetailLauncherValue == null) {
        break missingId;
      }

      id = R.id.app_detail_market_area;
      RelativeLayout appDetailMarketArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailMarketArea == null) {
        break missingId;
      }

      id = R.id.app_detail_market_icon;
      ImageView appDetailMarketIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailMarketIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_minimum_api;
      TextView appDetailMinimumApi = ViewBindings.findChildViewById(rootView, id);
      if (appDetailMinimumApi == null) {
        break missingId;
      }

      id = R.id.app_detail_minimum_api_area;
      RelativeLayout appDetailMinimumApiArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailMinimumApiArea == null) {
        break missingId;
      }

      id = R.id.app_detail_minimum_api_att;
      TextView appDetailMinimumApiAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailMinimumApiAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_package_name;
      TextView appDetailPackageName = ViewBindings.findChildViewById(rootView, id);
      if (appDetailPackageName == null) {
        break missingId;
      }

      id = R.id.app_detail_package_name_area;
      RelativeLayout appDetailPackageNameArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailPackageNameArea == null) {
        break missingId;
      }

      id = R.id.app_detail_package_name_att;
      TextView appDetailPackageNameAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailPackageNameAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_path_area;
      RelativeLayout appDetailPathArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailPathArea == null) {
        break missingId;
      }

      id = R.id.app_detail_path_att;
      TextView appDetailPathAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailPathAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_path_value;
      TextView appDetailPathValue = ViewBindings.findChildViewById(rootView, id);
      if (appDetailPathValue == null) {
        break missingId;
      }

      id = R.id.app_detail_run_area;
      RelativeLayout appDetailRunArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailRunArea == null) {
        break missingId;
      }

      id = R.id.app_detail_run_icon;
      ImageView appDetailRunIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailRunIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_share_area;
      RelativeLayout appDetailShareArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailShareArea == null) {
        break missingId;
      }

      id = R.id.app_detail_share_icon;
      ImageView appDetailShareIcon = ViewBindings.findChildViewById(rootView, id);
      if (appDetailShareIcon == null) {
        break missingId;
      }

      id = R.id.app_detail_sign_pg;
      // The same character order puts sign_pg before signature: the underscore after sign sorts
      // before the a of signature.
      ProgressBar appDetailSignPg = ViewBindings.findChildViewById(rootView, id);
      if (appDetailSignPg == null) {
        break missingId;
      }

      id = R.id.app_detail_signature;
      SignatureView appDetailSignature = ViewBindings.findChildViewById(rootView, id);
      if (appDetailSignature == null) {
        break missingId;
      }

      id = R.id.app_detail_signature_att;
      TextView appDetailSignatureAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailSignatureAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_size;
      TextView appDetailSize = ViewBindings.findChildViewById(rootView, id);
      if (appDetailSize == null) {
        break missingId;
      }

      id = R.id.app_detail_size_area;
      RelativeLayout appDetailSizeArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailSizeArea == null) {
        break missingId;
      }

      id = R.id.app_detail_size_att;
      TextView appDetailSizeAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailSizeAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_target_api;
      TextView appDetailTargetApi = ViewBindings.findChildViewById(rootView, id);
      if (appDetailTargetApi == null) {
        break missingId;
      }

      id = R.id.app_detail_target_api_area;
      RelativeLayout appDetailTargetApiArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailTargetApiArea == null) {
        break missingId;
      }

      id = R.id.app_detail_target_api_att;
      TextView appDetailTargetApiAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailTargetApiAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_uid;
      TextView appDetailUid = ViewBindings.findChildViewById(rootView, id);
      if (appDetailUid == null) {
        break missingId;
      }

      id = R.id.app_detail_uid_area;
      RelativeLayout appDetailUidArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailUidArea == null) {
        break missingId;
      }

      id = R.id.app_detail_uid_att;
      TextView appDetailUidAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailUidAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_update_time;
      TextView appDetailUpdateTime = ViewBindings.findChildViewById(rootView, id);
      if (appDetailUpdateTime == null) {
        break missingId;
      }

      id = R.id.app_detail_update_time_area;
      RelativeLayout appDetailUpdateTimeArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailUpdateTimeArea == null) {
        break missingId;
      }

      id = R.id.app_detail_update_time_att;
      TextView appDetailUpdateTimeAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailUpdateTimeAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_version_code;
      TextView appDetailVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionCode == null) {
        break missingId;
      }

      id = R.id.app_detail_version_code_area;
      RelativeLayout appDetailVersionCodeArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionCodeArea == null) {
        break missingId;
      }

      id = R.id.app_detail_version_code_att;
      TextView appDetailVersionCodeAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionCodeAtt == null) {
        break missingId;
      }

      id = R.id.app_detail_version_name;
      TextView appDetailVersionName = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionName == null) {
        break missingId;
      }

      id = R.id.app_detail_version_name_area;
      RelativeLayout appDetailVersionNameArea = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionNameArea == null) {
        break missingId;
      }

      id = R.id.app_detail_version_name_att;
      TextView appDetailVersionNameAtt = ViewBindings.findChildViewById(rootView, id);
      if (appDetailVersionNameAtt == null) {
        break missingId;
      }

      id = R.id.detail_hash_crc32;
      LinearLayout detailHashCrc32 = ViewBindings.findChildViewById(rootView, id);
      if (detailHashCrc32 == null) {
        break missingId;
      }

      id = R.id.detail_hash_crc32_pg;
      // The hash progress bars must be ContentLoadingProgressBar or a subclass. A plain
      // ProgressBar under this id is found by the library call but fails the typed assignment.
      ContentLoadingProgressBar detailHashCrc32Pg = ViewBindings.findChildViewById(rootView, id);
      if (detailHashCrc32Pg == null) {
        break missingId;
      }

      id = R.id.detail_hash_crc32_value;
      TextView detailHashCrc32Value = ViewBindings.findChildViewById(rootView, id);
      if (detailHashCrc32Value == null) {
        break missingId;
      }

      id = R.id.detail_hash_md5;
      LinearLayout detailHashMd5 = ViewBindings.findChildViewById(rootView, id);
      if (detailHashMd5 == null) {
        break missingId;
      }

      id = R.id.detail_hash_md5_pg;
      ContentLoadingProgressBar detailHashMd5Pg = ViewBindings.findChildViewById(rootView, id);
      if (detailHashMd5Pg == null) {
        break missingId;
      }

      id = R.id.detail_hash_md5_value;
      TextView detailHashMd5Value = ViewBindings.findChildViewById(rootView, id);
      if (detailHashMd5Value == null) {
        break missingId;
      }

      id = R.id.detail_hash_sha1;
      LinearLayout detailHashSha1 = ViewBindings.findChildViewById(rootView, id);
      if (detailHashSha1 == null) {
        break missingId;
      }

      id = R.id.detail_hash_sha1_pg;
      ContentLoadingProgressBar detailHashSha1Pg = ViewBindings.findChildViewById(rootView, id);
      if (detailHashSha1Pg == null) {
        break missingId;
      }

      id = R.id.detail_hash_sha1_value;
      TextView detailHashSha1Value = ViewBindings.findChildViewById(rootView, id);
      if (detailHashSha1Value == null) {
        break missingId;
      }

      id = R.id.detail_hash_sha256;
      LinearLayout detailHashSha256 = ViewBindings.findChildViewById(rootView, id);
      if (detailHashSha256 == null) {
        break missingId;
      }

      id = R.id.detail_hash_sha256_pg;
      ContentLoadingProgressBar detailHashSha256Pg = ViewBindings.findChildViewById(rootView, id);
      if (detailHashSha256Pg == null) {
        break missingId;
      }

      id = R.id.detail_hash_sha256_value;
      TextView detailHashSha256Value = ViewBindings.findChildViewById(rootView, id);
      if (detailHashSha256Value == null) {
        // The last check. Reaching the return below means all 75 views were found with the
        // expected classes.
        break missingId;
      }

      // The cast to NestedScrollView comes after all 75 lookups, so a root of the wrong type is
      // detected only once every child id is present. The arguments follow the constructor's
      // parameters one to one.
      return new ExtraContentAppDetailBinding((NestedScrollView) rootView, appDetailAssembly,
          appDetailCardPg, appDetailDeleteArea, appDetailDeleteIcon, appDetailDetailArea,
          appDetailDetailIcon, appDetailExportArea, appDetailExportAtt, appDetailExportCheckboxes,
          appDetailExportData, appDetailExportIcon, appDetailExportObb, appDetailExportProgressBar,
          appDetailHash, appDetailHashAtt, appDetailInstallTime, appDetailInstallTimeArea,
          appDetailInstallTimeAtt, appDetailInstallerNameArea, appDetailInstallerNameAtt,
          appDetailInstallerNameValue, appDetailIsSystemApp, appDetailIsSystemAppArea,
          appDetailIsSystemAppAtt, appDetailLauncherArea, appDetailLauncherAtt,
          appDetailLauncherValue, appDetailMarketArea, appDetailMarketIcon, appDetailMinimumApi,
          appDetailMinimumApiArea, appDetailMinimumApiAtt, appDetailPackageName,
          appDetailPackageNameArea, appDetailPackageNameAtt, appDetailPathArea, appDetailPathAtt,
          appDetailPathValue, appDetailRunArea, appDetailRunIcon, appDetailShareArea,
          appDetailShareIcon, appDetailSignPg, appDetailSignature, appDetailSignatureAtt,
          appDetailSize, appDetailSizeArea, appDetailSizeAtt, appDetailTargetApi,
          appDetailTargetApiArea, appDetailTargetApiAtt, appDetailUid, appDetailUidArea,
          appDetailUidAtt, appDetailUpdateTime, appDetailUpdateTimeArea, appDetailUpdateTimeAtt,
          appDetailVersionCode, appDetailVersionCodeArea, appDetailVersionCodeAtt,
          appDetailVersionName, appDetailVersionNameArea, appDetailVersionNameAtt, detailHashCrc32,
          detailHashCrc32Pg, detailHashCrc32Value, detailHashMd5, detailHashMd5Pg,
          detailHashMd5Value, detailHashSha1, detailHashSha1Pg, detailHashSha1Value,
          detailHashSha256, detailHashSha256Pg, detailHashSha256Value);
    }
    // getResourceName returns the full package:type/entry form, so the message names the exact
    // layout id to restore. For example, a failed lookup of R.id.app_detail_uid yields
    // com.calneno.cc:id/app_detail_uid.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, in bind, rather than at a field's first use means a layout that lacks a
    // required id fails on its first inflate. Throwing instead of returning null lets callers use
    // bind's result without a null check.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
