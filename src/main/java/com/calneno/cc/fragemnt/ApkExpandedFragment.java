/*
 * Customizes a list of ImportItem rows that comes from the base fragment. When the custom
 * background setting is on, it makes the list transparent and restyles the item cards, and it
 * styles the cards again after every refresh because new rows only appear then. Native express ads
 * are requested with a slot ID from HelperManager. onADLoaded wraps each ad in an AdItem, hands it
 * to the inherited adapter at a computed position and refreshes the list. onADClosed removes the
 * ad view again.
 */
package com.calneno.cc.fragemnt;

import android.os.Bundle;
import android.view.View;

import com.calneno.cc.extractor.items.AdItem;
import com.calneno.cc.extractor.items.ImportItem;
import com.calneno.cc.util.BackgroundConfig;
import com.calneno.cc.util.PreviewBackgroundHelper;
import com.cc.common.help.HelperManager;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApkExpandedFragment extends BaseApkExpandedFragment {

    /**
     * Holds the most recent ad batch; each load replaces the list rather than adding to it.
     */
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    /**
     * Records which list index each AdItem was meant for; it is rebuilt from scratch on every
     * load.
     */
    private HashMap<AdItem, Integer> mAdViewPositionMap = new HashMap<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 应用自定义背景和透明样式
        if (BackgroundConfig.isCustomBackgroundEnabled(requireContext())) {
            PreviewBackgroundHelper.makeListBackgroundsTransparent(view);
            PreviewBackgroundHelper.applyPreviewCardBackground(adapter);
        }
    }

    @Override
    public void onRefreshCompleted(List<ImportItem> list) {
        super.onRefreshCompleted(list);
        // 在刷新完成后重新应用背景到新的 item
        if (BackgroundConfig.isCustomBackgroundEnabled(requireContext())) {
            PreviewBackgroundHelper.applyPreviewCardBackground(adapter);
        }
    }

    @Override
    public String getNativePosId() {
        return HelperManager.getInstance(getActivity()).getKpParamsWithGDTNativeId3();
    }

    @Override
    public void onADClosed(Object object) {
        if (adapter != null) {
            adapter.removeADView((NativeExpressADView)object);
        }
    }

    @Override
    public void onADLoaded(List list) {
        if(mAdViewList != null){
            mAdViewList = list;
            mAdViewPositionMap = new HashMap<>();
            // A lone ad is passed with index -1, while the map stores newList.size(), the row
            // count at load time.
            if (mAdViewList.size() == 1) {
                NativeExpressADView nativeExpressADView = mAdViewList.get(0);
                AdItem adItem = new AdItem(getActivity(), nativeExpressADView);
                mAdViewPositionMap.put(adItem, newList.size());
                adapter.addADViewToPosition(-1, adItem);
            } else {
                for (int i = 0; i < mAdViewList.size(); i++) {
                    NativeExpressADView adView = mAdViewList.get(i);
                    // Ads are spaced every fifth row, so i = 0, 1, 2 gives 5, 10, 15. With 12
                    // items only 5 and 10 are below the size, and the third ad is never added.
                    int position = i * 5 + 5;
                    if (position < newList.size()) {
                        AdItem adItem = new AdItem(getActivity(), adView);
                        mAdViewPositionMap.put(adItem, position);
                        adapter.addADViewToPosition(position, adItem);
                    }
                }
            }
            // The list is refreshed once after all inserts instead of once per ad.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getAdW() {
        return -1;
    }

    @Override
    public int getAdH() {
        return -2;
    }
}
