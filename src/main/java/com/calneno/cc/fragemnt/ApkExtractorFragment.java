/*
 * Customizes a list of AppItem rows from the base fragment. It applies the transparent list and
 * card backgrounds when the custom background setting is on, and styles the cards again after each
 * refresh. Native ads use the second GDT slot ID from HelperManager. They are placed into the
 * inherited adapter as AdItems at computed positions and removed when closed.
 */
package com.calneno.cc.fragemnt;

import android.os.Bundle;
import android.view.View;

import com.calneno.cc.extractor.items.AdItem;
import com.calneno.cc.extractor.items.AppItem;
import com.calneno.cc.util.BackgroundConfig;
import com.calneno.cc.util.PreviewBackgroundHelper;
import com.cc.common.help.HelperManager;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApkExtractorFragment extends BaseApkExtractorFragment{

    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    /**
     * Unlike the list above, this map is never reset here, so entries from earlier loads stay in
     * it.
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
    public void onRefreshCompleted(List<AppItem> list) {
        super.onRefreshCompleted(list);
        // 在刷新完成后重新应用背景到新的 item
        if (BackgroundConfig.isCustomBackgroundEnabled(requireContext())) {
            PreviewBackgroundHelper.applyPreviewCardBackground(adapter);
        }
    }

    @Override
    public String getNativePosId() {
        return HelperManager.getInstance(getActivity()).getKpParamsWithGDTNativeId2();
    }

    @Override
    public void onADClosed(Object object) {
        if (adapter != null) {
            // The closed ad is handed over as a plain View for removal.
            adapter.removeADView((View)object);
        }
    }

    @Override
    public void onADLoaded(List list) {
        if(mAdViewList != null){
            mAdViewList = list;
            // A single ad goes in with index -1, and the map records the current newList size.
            if (mAdViewList.size() == 1) {
                NativeExpressADView nativeExpressADView = mAdViewList.get(0);
                AdItem adItem = new AdItem(getActivity(), nativeExpressADView);
                mAdViewPositionMap.put(adItem, newList.size());
                adapter.addADViewToPosition(-1, adItem);
            } else {
                for (int i = 0; i < mAdViewList.size(); i++) {
                    NativeExpressADView adView = mAdViewList.get(i);
                    // Ads are ten rows apart, giving 5, 15, 25. With 20 items the third position,
                    // 25, fails the size check and that ad is skipped.
                    int position = i * 10 + 5;
                    if (position < newList.size()) {
                        AdItem adItem = new AdItem(getActivity(), adView);
                        mAdViewPositionMap.put(adItem, position);
                        adapter.addADViewToPosition(position, adItem);
                    }
                }
            }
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
