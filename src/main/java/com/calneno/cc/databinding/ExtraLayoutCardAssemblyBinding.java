/*
 * Holds typed references to the views of the extra_layout_card_assembly layout, whose root is a
 * LinearLayout. Six sections (activities, permissions, providers, receivers, services, static
 * loaders) each contribute a CardView, a LinearLayout, a RelativeLayout area, an ImageView arrow
 * and a TextView. Both inflate overloads create the layout and pass the root to bind. bind runs 30
 * child lookups in alphabetical order of their ids and stops at the first one that is absent,
 * raising an error that names it. When all 30 are found, bind casts the root and passes every view
 * to the private constructor, so each public field is non-null in any instance that exists.
 */
package com.calneno.cc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calneno.cc.R;

public final class ExtraLayoutCardAssemblyBinding implements ViewBinding {
  /**
   * The outermost LinearLayout returned by getRoot; bind never looks it up by id, it only searches
   * beneath it and then casts it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Activities section: container, area, arrow and text. Fields are declared in alphabetical id
   * order, so each section's four views sit together while its CardView is listed with the other
   * cards.
   */
  @NonNull
  public final LinearLayout detailActivity;

  @NonNull
  public final RelativeLayout detailActivityArea;

  @NonNull
  public final ImageView detailActivityAreaArrow;

  @NonNull
  public final TextView detailActivityAreaAtt;

  /**
   * One CardView per section; the six cards are grouped here because "detail_card_" sorts between
   * the activity and permission ids.
   */
  @NonNull
  public final CardView detailCardActivities;

  @NonNull
  public final CardView detailCardPermissions;

  @NonNull
  public final CardView detailCardProviders;

  @NonNull
  public final CardView detailCardReceivers;

  @NonNull
  public final CardView detailCardServices;

  @NonNull
  public final CardView detailCardStaticLoaders;

  /**
   * Permissions section views, in the same container, area, arrow, text pattern as the activities
   * group.
   */
  @NonNull
  public final LinearLayout detailPermission;

  @NonNull
  public final RelativeLayout detailPermissionArea;

  @NonNull
  public final ImageView detailPermissionAreaArrow;

  @NonNull
  public final TextView detailPermissionAreaAtt;

  /**
   * Providers section views.
   */
  @NonNull
  public final LinearLayout detailProvider;

  @NonNull
  public final RelativeLayout detailProviderArea;

  @NonNull
  public final ImageView detailProviderAreaArrow;

  @NonNull
  public final TextView detailProviderAreaAtt;

  /**
   * Receivers section views.
   */
  @NonNull
  public final LinearLayout detailReceiver;

  @NonNull
  public final RelativeLayout detailReceiverArea;

  @NonNull
  public final ImageView detailReceiverAreaArrow;

  @NonNull
  public final TextView detailReceiverAreaAtt;

  /**
   * Services section views. The area field is named detailServicesArea and sorts after the arrow
   * and text, so it comes last in this group, unlike the other sections.
   */
  @NonNull
  public final LinearLayout detailService;

  @NonNull
  public final ImageView detailServiceAreaArrow;

  @NonNull
  public final TextView detailServiceAreaAtt;

  @NonNull
  public final RelativeLayout detailServicesArea;

  /**
   * Static loader section views, the last ids alphabetically and therefore the last group.
   */
  @NonNull
  public final LinearLayout detailStaticLoader;

  @NonNull
  public final RelativeLayout detailStaticLoaderArea;

  @NonNull
  public final ImageView detailStaticLoaderAreaArrow;

  @NonNull
  public final TextView detailStaticLoaderAreaAtt;

  /**
   * Private, so instances come only from bind, which has already rejected null for every argument.
   * Parameters follow field order, so adding a view means changing the fields, this list and the
   * call in bind at the same position.
   */
  private ExtraLayoutCardAssemblyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout detailActivity, @NonNull RelativeLayout detailActivityArea,
      @NonNull ImageView detailActivityAreaArrow, @NonNull TextView detailActivityAreaAtt,
      @NonNull CardView detailCardActivities, @NonNull CardView detailCardPermissions,
      @NonNull CardView detailCardProviders, @NonNull CardView detailCardReceivers,
      @NonNull CardView detailCardServices, @NonNull CardView detailCardStaticLoaders,
      @NonNull LinearLayout detailPermission, @NonNull RelativeLayout detailPermissionArea,
      @NonNull ImageView detailPermissionAreaArrow, @NonNull TextView detailPermissionAreaAtt,
      @NonNull LinearLayout detailProvider, @NonNull RelativeLayout detailProviderArea,
      @NonNull ImageView detailProviderAreaArrow, @NonNull TextView detailProviderAreaAtt,
      @NonNull LinearLayout detailReceiver, @NonNull RelativeLayout detailReceiverArea,
      @NonNull ImageView detailReceiverAreaArrow, @NonNull TextView detailReceiverAreaAtt,
      @NonNull LinearLayout detailService, @NonNull ImageView detailServiceAreaArrow,
      @NonNull TextView detailServiceAreaAtt, @NonNull RelativeLayout detailServicesArea,
      @NonNull LinearLayout detailStaticLoader, @NonNull RelativeLayout detailStaticLoaderArea,
      @NonNull ImageView detailStaticLoaderAreaArrow, @NonNull TextView detailStaticLoaderAreaAtt) {
    this.rootView = rootView;
    this.detailActivity = detailActivity;
    this.detailActivityArea = detailActivityArea;
    this.detailActivityAreaArrow = detailActivityAreaArrow;
    this.detailActivityAreaAtt = detailActivityAreaAtt;
    this.detailCardActivities = detailCardActivities;
    this.detailCardPermissions = detailCardPermissions;
    this.detailCardProviders = detailCardProviders;
    this.detailCardReceivers = detailCardReceivers;
    this.detailCardServices = detailCardServices;
    this.detailCardStaticLoaders = detailCardStaticLoaders;
    this.detailPermission = detailPermission;
    this.detailPermissionArea = detailPermissionArea;
    this.detailPermissionAreaArrow = detailPermissionAreaArrow;
    this.detailPermissionAreaAtt = detailPermissionAreaAtt;
    this.detailProvider = detailProvider;
    this.detailProviderArea = detailProviderArea;
    this.detailProviderAreaArrow = detailProviderAreaArrow;
    this.detailProviderAreaAtt = detailProviderAreaAtt;
    this.detailReceiver = detailReceiver;
    this.detailReceiverArea = detailReceiverArea;
    this.detailReceiverAreaArrow = detailReceiverAreaArrow;
    this.detailReceiverAreaAtt = detailReceiverAreaAtt;
    this.detailService = detailService;
    this.detailServiceAreaArrow = detailServiceAreaArrow;
    this.detailServiceAreaAtt = detailServiceAreaAtt;
    this.detailServicesArea = detailServicesArea;
    this.detailStaticLoader = detailStaticLoader;
    this.detailStaticLoaderArea = detailStaticLoaderArea;
    this.detailStaticLoaderAreaArrow = detailStaticLoaderAreaArrow;
    this.detailStaticLoaderAreaAtt = detailStaticLoaderAreaAtt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtraLayoutCardAssemblyBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are dropped, because the inflater has no
    // container to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExtraLayoutCardAssemblyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied only for layout params; attachment is done separately below, so
    // attachToParent true requires a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.extra_layout_card_assembly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the freshly inflated root whether or not it was attached, so attaching does not
    // change which views are found.
    return bind(root);
  }

  @NonNull
  public static ExtraLayoutCardAssemblyBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    // Lookups follow alphabetical order of id names. When several views are absent, only the
    // earliest in that order appears in the error.
    missingId: {
      id = R.id.detail_activity;
      LinearLayout detailActivity = ViewBindings.findChildViewById(rootView, id);
      if (detailActivity == null) {
        break missingId;
      }

      id = R.id.detail_activity_area;
      RelativeLayout detailActivityArea = ViewBindings.findChildViewById(rootView, id);
      if (detailActivityArea == null) {
        break missingId;
      }

      id = R.id.detail_activity_area_arrow;
      ImageView detailActivityAreaArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailActivityAreaArrow == null) {
        break missingId;
      }

      id = R.id.detail_activity_area_att;
      TextView detailActivityAreaAtt = ViewBindings.findChildViewById(rootView, id);
      if (detailActivityAreaAtt == null) {
        break missingId;
      }

      // The card lookups start here only because their ids sort after the activity ids; none of
      // these steps depends on an earlier result except through the shared missingId exit.
      id = R.id.detail_card_activities;
      CardView detailCardActivities = ViewBindings.findChildViewById(rootView, id);
      if (detailCardActivities == null) {
        break missingId;
      }

      id = R.id.detail_card_permissions;
      CardView detailCardPermissions = ViewBindings.findChildViewById(rootView, id);
      if (detailCardPermissions == null) {
        break missingId;
      }

      id = R.id.detail_card_providers;
      CardView detailCardProviders = ViewBindings.findChildViewById(rootView, id);
      if (detailCardProviders == null) {
        break missingId;
      }

      id = R.id.detail_card_receivers;
      CardView detailCardReceivers = ViewBindings.findChildViewById(rootView, id);
      if (detailCardReceivers == null) {
        break missingId;
      }

      id = R.id.detail_card_services;
      CardView detailCardServices = ViewBindings.findChildViewById(rootView, id);
      if (detailCardServices == null) {
        break missingId;
      }

      id = R.id.detail_card_static_loaders;
      CardView detailCardStaticLoaders = ViewBindings.findChildViewById(rootView, id);
      if (detailCardStaticLoaders == null) {
        break missingId;
      }

      id = R.id.detail_permission;
      LinearLayout detailPermission = ViewBindings.findChildViewById(rootView, id);
      if (detailPermission == null) {
        break missingId;
      }

      id = R.id.detail_permission_area;
      RelativeLayout detailPermissionArea = ViewBindings.findChildViewById(rootView, id);
      if (detailPermissionArea == null) {
        break missingId;
      }

      id = R.id.detail_permission_area_arrow;
      ImageView detailPermissionAreaArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailPermissionAreaArrow == null) {
        break missingId;
      }

      id = R.id.detail_permission_area_att;
      TextView detailPermissionAreaAtt = ViewBindings.findChildViewById(rootView, id);
      if (detailPermissionAreaAtt == null) {
        break missingId;
      }

      id = R.id.detail_provider;
      LinearLayout detailProvider = ViewBindings.findChildViewById(rootView, id);
      if (detailProvider == null) {
        break missingId;
      }

      id = R.id.detail_provider_area;
      RelativeLayout detailProviderArea = ViewBindings.findChildViewById(rootView, id);
      if (detailProviderArea == null) {
        break missingId;
      }

      id = R.id.detail_provider_area_arrow;
      ImageView detailProviderAreaArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailProviderAreaArrow == null) {
        break missingId;
      }

      id = R.id.detail_provider_area_att;
      TextView detailProviderAreaAtt = ViewBindings.findChildViewById(rootView, id);
      if (detailProviderAreaAtt == null) {
        break missingId;
      }

      id = R.id.detail_receiver;
      LinearLayout detailReceiver = ViewBindings.findChildViewById(rootView, id);
      if (detailReceiver == null) {
        break missingId;
      }

      id = R.id.detail_receiver_area;
      RelativeLayout detailReceiverArea = ViewBindings.findChildViewById(rootView, id);
      if (detailReceiverArea == null) {
        break missingId;
      }

      id = R.id.detail_receiver_area_arrow;
      ImageView detailReceiverAreaArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailReceiverAreaArrow == null) {
        break missingId;
      }

      id = R.id.detail_receiver_area_att;
      TextView detailReceiverAreaAtt = ViewBindings.findChildViewById(rootView, id);
      if (detailReceiverAreaAtt == null) {
        break missingId;
      }

      id = R.id.detail_service;
      LinearLayout detailService = ViewBindings.findChildViewById(rootView, id);
      if (detailService == null) {
        break missingId;
      }

      id = R.id.detail_service_area_arrow;
      ImageView detailServiceAreaArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailServiceAreaArrow == null) {
        break missingId;
      }

      id = R.id.detail_service_area_att;
      TextView detailServiceAreaAtt = ViewBindings.findChildViewById(rootView, id);
      if (detailServiceAreaAtt == null) {
        break missingId;
      }

      // detail_services_area sorts after detail_service_area_att, so a missing services area is
      // reported only if the service arrow and text were both found.
      id = R.id.detail_services_area;
      RelativeLayout detailServicesArea = ViewBindings.findChildViewById(rootView, id);
      if (detailServicesArea == null) {
        break missingId;
      }

      id = R.id.detail_static_loader;
      LinearLayout detailStaticLoader = ViewBindings.findChildViewById(rootView, id);
      if (detailStaticLoader == null) {
        break missingId;
      }

      id = R.id.detail_static_loader_area;
      RelativeLayout detailStaticLoaderArea = ViewBindings.findChildViewById(rootView, id);
      if (detailStaticLoaderArea == null) {
        break missingId;
      }

      id = R.id.detail_static_loader_area_arrow;
      ImageView detailStaticLoaderAreaArrow = ViewBindings.findChildViewById(rootView, id);
      if (detailStaticLoaderAreaArrow == null) {
        break missingId;
      }

      id = R.id.detail_static_loader_area_att;
      TextView detailStaticLoaderAreaAtt = ViewBindings.findChildViewById(rootView, id);
      if (detailStaticLoaderAreaAtt == null) {
        break missingId;
      }

      // The root is cast, not looked up. A root that is not a LinearLayout throws
      // ClassCastException here, and only after all 30 child lookups have succeeded.
      return new ExtraLayoutCardAssemblyBinding((LinearLayout) rootView, detailActivity,
          detailActivityArea, detailActivityAreaArrow, detailActivityAreaAtt, detailCardActivities,
          detailCardPermissions, detailCardProviders, detailCardReceivers, detailCardServices,
          detailCardStaticLoaders, detailPermission, detailPermissionArea,
          detailPermissionAreaArrow, detailPermissionAreaAtt, detailProvider, detailProviderArea,
          detailProviderAreaArrow, detailProviderAreaAtt, detailReceiver, detailReceiverArea,
          detailReceiverAreaArrow, detailReceiverAreaAtt, detailService, detailServiceAreaArrow,
          detailServiceAreaAtt, detailServicesArea, detailStaticLoader, detailStaticLoaderArea,
          detailStaticLoaderAreaArrow, detailStaticLoaderAreaAtt);
    }
    // getResourceName returns package:type/entry, so a missing services area gives "Missing
    // required view with ID: …:id/detail_services_area".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
