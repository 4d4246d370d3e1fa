/*
 * Binds the content_package_detail layout to typed fields that are never null: both inflate
 * overloads build the view tree and hand its root to bind. bind looks up 59 child views by id
 * beneath the root, and the private constructor stores them next to the NestedScrollView root that
 * getRoot returns. bind either returns a binding with every field set or throws before any
 * instance exists, so callers never receive a partly bound object. The only shared state is the
 * view tree itself; this class keeps references into it and owns none of it. An existing root
 * passed to bind must be a NestedScrollView holding every required id.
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

public final class ContentPackageDetailBinding implements ViewBinding {
  /**
   * Holds the same object bind received, already cast to NestedScrollView; getRoot hands it back
   * unchanged.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The four hash rows (crc32, md5, sha1, sha256) share one shape: a LinearLayout container, a
   * ContentLoadingProgressBar and a value TextView. Their ids follow the same naming pattern, so a
   * new row needs all three ids in the layout.
   */
  @NonNull
  public final LinearLayout detailHashCrc32;

  /**
   * Typed as the androidx ContentLoadingProgressBar rather than a plain ProgressBar. The layout
   * must use that class under this id, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ContentLoadingProgressBar detailHashCrc32Pg;

  /**
   * Like every public field here it is final and set once, so changing what it shows means calling
   * setters on this view, not replacing the reference.
   */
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
   * packageDetailApk, packageDetailData and packageDetailObb are the three CheckBox fields;
   * packageDetailCheckboxes is a separate RelativeLayout id that bind also requires.
   */
  @NonNull
  public final CheckBox packageDetailApk;

  /**
   * Declared with the project's AssemblyView type. bind accepts the view only if the layout
   * inflates that exact class, or a subclass, under package_detail_assemble.
   */
  @NonNull
  public final AssemblyView packageDetailAssemble;

  /**
   * Three plain ProgressBar fields exist (card, data/obb and signature), distinct from the
   * ContentLoadingProgressBar type used by the hash rows. Swapping the classes in the layout would
   * break bind.
   */
  @NonNull
  public final ProgressBar packageDetailCardPg;

  @NonNull
  public final RelativeLayout packageDetailCheckboxes;

  @NonNull
  public final CheckBox packageDetailData;

  @NonNull
  public final ProgressBar packageDetailDataObbPg;

  /**
   * Delete, install and share are each a RelativeLayout area; delete and share also have an
   * ImageView icon, while the install area has no icon field here.
   */
  @NonNull
  public final RelativeLayout packageDetailDeleteArea;

  @NonNull
  public final ImageView packageDetailDeleteIcon;

  @NonNull
  public final TextView packageDetailExportAtt;

  /**
   * Most text fields come in triples: a value TextView, an enclosing RelativeLayout area and a
   * TextView whose id ends in _att. All three ids must exist for bind to succeed.
   */
  @NonNull
  public final TextView packageDetailFileName;

  @NonNull
  public final RelativeLayout packageDetailFileNameArea;

  @NonNull
  public final TextView packageDetailFileNameAtt;

  /**
   * The only CardView in the binding; it is looked up separately from the detail_hash_* rows, and
   * bind requires both.
   */
  @NonNull
  public final CardView packageDetailHash;

  @NonNull
  public final TextView packageDetailHashAtt;

  @NonNull
  public final RelativeLayout packageDetailInstallArea;

  @NonNull
  public final TextView packageDetailLastModified;

  @NonNull
  public final RelativeLayout packageDetailLastModifiedArea;

  @NonNull
  public final TextView packageDetailLastModifiedAtt;

  @NonNull
  public final TextView packageDetailMinimumApi;

  @NonNull
  public final RelativeLayout packageDetailMinimumApiArea;

  @NonNull
  public final TextView packageDetailMinimumApiAtt;

  @NonNull
  public final CheckBox packageDetailObb;

  @NonNull
  public final TextView packageDetailPackageName;

  @NonNull
  public final RelativeLayout packageDetailPackageNameArea;

  @NonNull
  public final TextView packageDetailPackageNameAtt;

  @NonNull
  public final TextView packageDetailPath;

  @NonNull
  public final RelativeLayout packageDetailPathArea;

  @NonNull
  public final TextView packageDetailPathAtt;

  @NonNull
  public final ImageView packageDetailRunIcon;

  @NonNull
  public final RelativeLayout packageDetailShareArea;

  @NonNull
  public final ImageView packageDetailShareIcon;

  /**
   * Typed as the project's SignatureView; like AssemblyView, its type is checked only by the
   * assignment in bind.
   */
  @NonNull
  public final SignatureView packageDetailSignature;

  @NonNull
  public final TextView packageDetailSignatureHead;

  @NonNull
  public final ProgressBar packageDetailSignaturePg;

  @NonNull
  public final TextView packageDetailSize;

  @NonNull
  public final RelativeLayout packageDetailSizeArea;

  @NonNull
  public final TextView packageDetailSizeAtt;

  @NonNull
  public final TextView packageDetailTargetApi;

  @NonNull
  public final RelativeLayout packageDetailTargetApiArea;

  @NonNull
  public final TextView packageDetailTargetApiAtt;

  /**
   * An ImageView bound under package_detail_target_api_dividing, looked up and null-checked like
   * the other views.
   */
  @NonNull
  public final ImageView packageDetailTargetApiDividing;

  @NonNull
  public final TextView packageDetailVersionCode;

  @NonNull
  public final RelativeLayout packageDetailVersionCodeArea;

  @NonNull
  public final TextView packageDetailVersionCodeAtt;

  @NonNull
  public final TextView packageDetailVersionName;

  @NonNull
  public final RelativeLayout packageDetailVersionNameArea;

  @NonNull
  public final TextView packageDetailVersionNameAtt;

  /**
   * Private, so bind is the only way to get an instance, and it passes only references it has
   * already null-checked. Parameter order matches the field order; many neighbours share the
   * TextView or RelativeLayout type, so a swapped argument would still compile but would bind the
   * wrong view.
   */
  private ContentPackageDetailBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout detailHashCrc32, @NonNull ContentLoadingProgressBar detailHashCrc32Pg,
      @NonNull TextView detailHashCrc32Value, @NonNull LinearLayout detailHashMd5,
      @NonNull ContentLoadingProgressBar detailHashMd5Pg,
      @NonNull TextView detailHashMd5Value, @NonNull LinearLayout detailHashSha1,
      @NonNull ContentLoadingProgressBar detailHashSha1Pg,
      @NonNull TextView detailHashSha1Value, @NonNull LinearLayout detailHashSha256,
      @NonNull ContentLoadingProgressBar detailHashSha256Pg,
      @NonNull TextView detailHashSha256Value, @NonNull CheckBox packageDetailApk,
      @NonNull AssemblyView packageDetailAssemble, @NonNull ProgressBar packageDetailCardPg,
      @NonNull RelativeLayout packageDetailCheckboxes, @NonNull CheckBox packageDetailData,
      @NonNull ProgressBar packageDetailDataObbPg,
      @NonNull RelativeLayout packageDetailDeleteArea, @NonNull ImageView packageDetailDeleteIcon,
      @NonNull TextView packageDetailExportAtt, @NonNull TextView packageDetailFileName,
      @NonNull RelativeLayout packageDetailFileNameArea, @NonNull TextView packageDetailFileNameAtt,
      @NonNull CardView packageDetailHash, @NonNull TextView packageDetailHashAtt,
      @NonNull RelativeLayout packageDetailInstallArea,
      @NonNull TextView packageDetailLastModified,
      @NonNull RelativeLayout packageDetailLastModifiedArea,
      @NonNull TextView packageDetailLastModifiedAtt,
      @NonNull TextView packageDetailMinimumApi,
      @NonNull RelativeLayout packageDetailMinimumApiArea,
      @NonNull TextView packageDetailMinimumApiAtt, @NonNull CheckBox packageDetailObb,
      @NonNull TextView packageDetailPackageName,
      @NonNull RelativeLayout packageDetailPackageNameArea,
      @NonNull TextView packageDetailPackageNameAtt,
      @NonNull TextView packageDetailPath,
      @NonNull RelativeLayout packageDetailPathArea,
      @NonNull TextView packageDetailPathAtt, @NonNull ImageView packageDetailRunIcon,
      @NonNull RelativeLayout packageDetailShareArea, @NonNull ImageView packageDetailShareIcon,
      @NonNull SignatureView packageDetailSignature,
      @NonNull TextView packageDetailSignatureHead,
      @NonNull ProgressBar packageDetailSignaturePg, @NonNull TextView packageDetailSize,
      @NonNull RelativeLayout packageDetailSizeArea, @NonNull TextView packageDetailSizeAtt,
      @NonNull TextView packageDetailTargetApi,
      @NonNull RelativeLayout packageDetailTargetApiArea,
      @NonNull TextView packageDetailTargetApiAtt,
      @NonNull ImageView packageDetailTargetApiDividing,
      @NonNull TextView packageDetailVersionCode,
      @NonNull RelativeLayout packageDetailVersionCodeArea,
      @NonNull TextView packageDetailVersionCodeAtt,
      @NonNull TextView packageDetailVersionName,
      @NonNull RelativeLayout packageDetailVersionNameArea,
      @NonNull TextView packageDetailVersionNameAtt) {
    // Plain reference assignments: the binding keeps pointers into the view tree, and those views
    // stay owned by their parent hierarchy. Adding a view means adding a field, a constructor
    // parameter, an assignment here and a lookup in bind, all in the same position.
    this.rootView = rootView;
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
    this.packageDetailApk = packageDetailApk;
    this.packageDetailAssemble = packageDetailAssemble;
    this.packageDetailCardPg = packageDetailCardPg;
    this.packageDetailCheckboxes = packageDetailCheckboxes;
    this.packageDetailData = packageDetailData;
    this.packageDetailDataObbPg = packageDetailDataObbPg;
    this.packageDetailDeleteArea = packageDetailDeleteArea;
    this.packageDetailDeleteIcon = packageDetailDeleteIcon;
    this.packageDetailExportAtt = packageDetailExportAtt;
    this.packageDetailFileName = packageDetailFileName;
    this.packageDetailFileNameArea = packageDetailFileNameArea;
    this.packageDetailFileNameAtt = packageDetailFileNameAtt;
    this.packageDetailHash = packageDetailHash;
    this.packageDetailHashAtt = packageDetailHashAtt;
    this.packageDetailInstallArea = packageDetailInstallArea;
    this.packageDetailLastModified = packageDetailLastModified;
    this.packageDetailLastModifiedArea = packageDetailLastModifiedArea;
    this.packageDetailLastModifiedAtt = packageDetailLastModifiedAtt;
    this.packageDetailMinimumApi = packageDetailMinimumApi;
    this.packageDetailMinimumApiArea = packageDetailMinimumApiArea;
    this.packageDetailMinimumApiAtt = packageDetailMinimumApiAtt;
    this.packageDetailObb = packageDetailObb;
    this.packageDetailPackageName = packageDetailPackageName;
    this.packageDetailPackageNameArea = packageDetailPackageNameArea;
    this.packageDetailPackageNameAtt = packageDetailPackageNameAtt;
    this.packageDetailPath = packageDetailPath;
    this.packageDetailPathArea = packageDetailPathArea;
    this.packageDetailPathAtt = packageDetailPathAtt;
    this.packageDetailRunIcon = packageDetailRunIcon;
    this.packageDetailShareArea = packageDetailShareArea;
    this.packageDetailShareIcon = packageDetailShareIcon;
    this.packageDetailSignature = packageDetailSignature;
    this.packageDetailSignatureHead = packageDetailSignatureHead;
    this.packageDetailSignaturePg = packageDetailSignaturePg;
    this.packageDetailSize = packageDetailSize;
    this.packageDetailSizeArea = packageDetailSizeArea;
    this.packageDetailSizeAtt = packageDetailSizeAtt;
    this.packageDetailTargetApi = packageDetailTargetApi;
    this.packageDetailTargetApiArea = packageDetailTargetApiArea;
    this.packageDetailTargetApiAtt = packageDetailTargetApiAtt;
    this.packageDetailTargetApiDividing = packageDetailTargetApiDividing;
    this.packageDetailVersionCode = packageDetailVersionCode;
    this.packageDetailVersionCodeArea = packageDetailVersionCodeArea;
    this.packageDetailVersionCodeAtt = packageDetailVersionCodeAtt;
    this.packageDetailVersionName = packageDetailVersionName;
    this.packageDetailVersionNameArea = packageDetailVersionNameArea;
    this.packageDetailVersionNameAtt = packageDetailVersionNameAtt;
  }

  /**
   * Narrows the ViewBinding return type from View to NestedScrollView, so callers can scroll the
   * root without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attachment. Without a parent, LayoutInflater does
   * not build layout params from the root element's layout_* attributes, so the caller must supply
   * params when adding the root later.
   */
  @NonNull
  public static ContentPackageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, which never reaches the addView branch.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added through
   * parent.addView. When it is false, parent may be null and is used only for layout params.
   */
  @NonNull
  public static ContentPackageDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as the attach flag even when the caller asked to attach.
    // LayoutInflater.inflate with attachToRoot true returns the parent rather than the inflated
    // view, which would send the wrong root to bind. The parent is still passed so the root's
    // layout params are built for it.
    View root = inflater.inflate(R.layout.content_package_detail, parent, false);
    // Attaching happens before bind, so if bind then throws, the inflated root stays in the
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths finish here, so inflation and manual binding share the same lookups and
    // the same failure message.
    return bind(root);
  }

  /**
   * Fails fast on the first absent id. If several ids are missing, the exception names the one
   * checked earliest in the order below, which follows the field order.
   */
  @NonNull
  public static ContentPackageDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it. Falling
    // off the end of the block never happens, because its last statement returns.
    missingId: {
      // Each lookup first stores its id in the outer variable, so that after a break the error
      // code knows which view was missing. Setting id after the lookup would report the previous
      // view's id instead.
      id = R.id.detail_hash_crc32;
      // findChildViewById searches beneath rootView and returns null when nothing carries the id.
      // Its return type is inferred from the local variable, so a view of another class under this
      // id throws a ClassCastException here rather than taking the missing-view path.
      LinearLayout detailHashCrc32 = ViewBindings.findChildViewById(rootView, id);
      if (detailHashCrc32 == null) {
        break missingId;
      }

      id = R.id.detail_hash_crc32_pg;
      // Same pattern as the row container: set the id, look up the view, break on null.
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
        break missingId;
      }

      // From here on every id starts with package_detail_; the check order stays alphabetical,
      // matching the constructor and the field list.
      id = R.id.package_detail_apk;
      CheckBox packageDetailApk = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailApk == null) {
        break missingId;
      }

      id = R.id.package_detail_assemble;
      // AssemblyView lookups get no special handling: only presence is checked, then the cast
      // implied by the variable type.
      AssemblyView packageDetailAssemble = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailAssemble == null) {
        break missingId;
      }

      id = R.id.package_detail_card_pg;
      ProgressBar packageDetailCardPg = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailCardPg == null) {
        break missingId;
      }

      id = R.id.package_detail_checkboxes;
      RelativeLayout packageDetailCheckboxes = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailCheckboxes == null) {
        break missingId;
      }

      id = R.id.package_detail_data;
      CheckBox packageDetailData = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailData == null) {
        break missingId;
      }

      id = R.id.package_detail_data_obb_pg;
      ProgressBar packageDetailDataObbPg = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailDataObbPg == null) {
        break missingId;
      }

      id = R.id.package_detail_delete_area;
      RelativeLayout packageDetailDeleteArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailDeleteArea == null) {
        break missingId;
      }

      id = R.id.package_detail_delete_icon;
      ImageView packageDetailDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailDeleteIcon == null) {
        break missingId;
      }

      id = R.id.package_detail_export_att;
      TextView packageDetailExportAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailExportAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_file_name;
      TextView packageDetailFileName = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailFileName == null) {
        break missingId;
      }

      id = R.id.package_detail_file_name_area;
      RelativeLayout packageDetailFileNameArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailFileNameArea == null) {
        break missingId;
      }

      id = R.id.package_detail_file_name_att;
      TextView packageDetailFileNameAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailFileNameAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_hash;
      // A missing package_detail_hash card is reported even when all four detail_hash_* rows were
      // found, because every lookup is required on its own.
      CardView packageDetailHash = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailHash == null) {
        break missingId;
      }

      id = R.id.package_detail_hash_att;
      TextView packageDetailHashAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailHashAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_install_area;
      RelativeLayout packageDetailInstallArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailInstallArea == null) {
        break missingId;
      }

      id = R.id.package_detail_last_modified;
      TextView packageDetailLastModified = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailLastModified == null) {
        break missingId;
      }

      id = R.id.package_detail_last_modified_area;
      RelativeLayout packageDetailLastModifiedArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailLastModifiedArea == null) {
        break missingId;
      }

      id = R.id.package_detail_last_modified_att;
      TextView packageDetailLastModifiedAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailLastModifiedAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_minimum_api;
      TextView packageDetailMinimumApi = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailMinimumApi == null) {
        break missingId;
      }

      id = R.id.package_detail_minimum_api_area;
      RelativeLayout packageDetailMinimumApiArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailMinimumApiArea == null) {
        break missingId;
      }

      id = R.id.package_detail_minimum_api_att;
      TextView packageDetailMinimumApiAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailMinimumApiAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_obb;
      CheckBox packageDetailObb = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailObb == null) {
        break missingId;
      }

      id = R.id.package_detail_package_name;
      TextView packageDetailPackageName = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailPackageName == null) {
        break missingId;
      }

      id = R.id.package_detail_package_name_area;
      RelativeLayout packageDetailPackageNameArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailPackageNameArea == null) {
        break missingId;
      }

      id = R.id.package_detail_package_name_att;
      TextView packageDetailPackageNameAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailPackageNameAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_path;
      TextView packageDetailPath = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailPath == null) {
        break missingId;
      }

      id = R.id.package_detail_path_area;
      RelativeLayout packageDetailPathArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailPathArea == null) {
        break missingId;
      }

      id = R.id.package_detail_path_att;
      TextView packageDetailPathAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailPathAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_run_icon;
      ImageView packageDetailRunIcon = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailRunIcon == null) {
        break missingId;
      }

      id = R.id.package_detail_share_area;
      RelativeLayout packageDetailShareArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailShareArea == null) {
        break missingId;
      }

      id = R.id.package_detail_share_icon;
      ImageView packageDetailShareIcon = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailShareIcon == null) {
        break missingId;
      }

      id = R.id.package_detail_signature;
      // Same presence check for the SignatureView; its own code is not involved in binding.
      SignatureView packageDetailSignature = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailSignature == null) {
        break missingId;
      }

      id = R.id.package_detail_signature_head;
      TextView packageDetailSignatureHead = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailSignatureHead == null) {
        break missingId;
      }

      id = R.id.package_detail_signature_pg;
      ProgressBar packageDetailSignaturePg = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailSignaturePg == null) {
        break missingId;
      }

      id = R.id.package_detail_size;
      TextView packageDetailSize = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailSize == null) {
        break missingId;
      }

      id = R.id.package_detail_size_area;
      RelativeLayout packageDetailSizeArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailSizeArea == null) {
        break missingId;
      }

      id = R.id.package_detail_size_att;
      TextView packageDetailSizeAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailSizeAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_target_api;
      TextView packageDetailTargetApi = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailTargetApi == null) {
        break missingId;
      }

      id = R.id.package_detail_target_api_area;
      RelativeLayout packageDetailTargetApiArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailTargetApiArea == null) {
        break missingId;
      }

      id = R.id.package_detail_target_api_att;
      TextView packageDetailTargetApiAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailTargetApiAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_target_api_dividing;
      // Even this divider image is required: no view in this layout is optional, so removing any
      // of these ids from the XML makes every bind call throw.
      ImageView packageDetailTargetApiDividing = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailTargetApiDividing == null) {
        break missingId;
      }

      id = R.id.package_detail_version_code;
      TextView packageDetailVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailVersionCode == null) {
        break missingId;
      }

      id = R.id.package_detail_version_code_area;
      RelativeLayout packageDetailVersionCodeArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailVersionCodeArea == null) {
        break missingId;
      }

      id = R.id.package_detail_version_code_att;
      TextView packageDetailVersionCodeAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailVersionCodeAtt == null) {
        break missingId;
      }

      id = R.id.package_detail_version_name;
      TextView packageDetailVersionName = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailVersionName == null) {
        break missingId;
      }

      id = R.id.package_detail_version_name_area;
      RelativeLayout packageDetailVersionNameArea = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailVersionNameArea == null) {
        break missingId;
      }

      id = R.id.package_detail_version_name_att;
      // Last lookup; passing this check means all 59 child views were found.
      TextView packageDetailVersionNameAtt = ViewBindings.findChildViewById(rootView, id);
      if (packageDetailVersionNameAtt == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a NestedScrollView; binding any other
      // root type throws a ClassCastException here even when all child ids exist. The arguments
      // are positional and must follow the constructor's parameter order exactly.
      return new ContentPackageDetailBinding((NestedScrollView) rootView, detailHashCrc32,
          detailHashCrc32Pg, detailHashCrc32Value, detailHashMd5, detailHashMd5Pg,
          detailHashMd5Value, detailHashSha1, detailHashSha1Pg, detailHashSha1Value,
          detailHashSha256, detailHashSha256Pg, detailHashSha256Value, packageDetailApk,
          packageDetailAssemble, packageDetailCardPg, packageDetailCheckboxes, packageDetailData,
          packageDetailDataObbPg, packageDetailDeleteArea, packageDetailDeleteIcon,
          packageDetailExportAtt, packageDetailFileName, packageDetailFileNameArea,
          packageDetailFileNameAtt, packageDetailHash, packageDetailHashAtt, packageDetailInstallArea,
          packageDetailLastModified, packageDetailLastModifiedArea, packageDetailLastModifiedAtt,
          packageDetailMinimumApi, packageDetailMinimumApiArea, packageDetailMinimumApiAtt,
          packageDetailObb, packageDetailPackageName, packageDetailPackageNameArea,
          packageDetailPackageNameAtt, packageDetailPath, packageDetailPathArea,
          packageDetailPathAtt, packageDetailRunIcon, packageDetailShareArea, packageDetailShareIcon,
          packageDetailSignature, packageDetailSignatureHead, packageDetailSignaturePg,
          packageDetailSize, packageDetailSizeArea, packageDetailSizeAtt, packageDetailTargetApi,
          packageDetailTargetApiArea, packageDetailTargetApiAtt, packageDetailTargetApiDividing,
          packageDetailVersionCode, packageDetailVersionCodeArea, packageDetailVersionCodeAtt,
          packageDetailVersionName, packageDetailVersionNameArea, packageDetailVersionNameAtt);
    }
    // Reached only through a break, so id holds the first missing view's id. getResourceName turns
    // it into the full name in package:type/entry form; for example, a missing size text gives a
    // name ending in id/package_detail_size.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name, so a crash log points straight
    // at the layout id to restore.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
