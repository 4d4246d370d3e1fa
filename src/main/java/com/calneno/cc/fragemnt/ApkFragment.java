/*
 * Shows a list of ImportItem rows from the base fragment and adds an options menu for choosing
 * which file suffixes a scan includes. The suffix dialog reads the saved selection from
 * ScanSuffixConfig and lets the user toggle rows under premium rules from PremiumGate. On confirm
 * it saves the chosen set and reloads the list. Background styling and native ad placement work as
 * in the sibling list fragments, with ads eight rows apart, and the source filter of the base
 * class is turned on.
 */
package com.calneno.cc.fragemnt;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calneno.cc.R;
import com.calneno.cc.extractor.items.AdItem;
import com.calneno.cc.extractor.items.ImportItem;
import com.calneno.cc.util.BackgroundConfig;
import com.calneno.cc.util.FeatureStats;
import com.calneno.cc.util.PreviewBackgroundHelper;
import com.calneno.cc.util.ScanSuffixConfig;
import com.cc.common.help.HelperManager;
import com.cc.membership.premium.PremiumGate;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApkFragment extends BaseApkFragment {
    private List<NativeExpressADView> mAdViewList = new ArrayList<>();
    private HashMap<AdItem, Integer> mAdViewPositionMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The filter menu is inflated before super, so its items come ahead of anything the base
        // class adds.
        inflater.inflate(R.menu.menu_apk_scan_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan_suffix) {
            FeatureStats.track("sc_sf");
            showSuffixFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSuffixFilterDialog() {
        Activity activity = getActivity();
        if (activity == null) return;
        // Premium status is read once when the dialog opens, and the row rules use this snapshot.
        boolean premium = PremiumGate.isPremium(activity);

        Set<String> selected = ScanSuffixConfig.getSelected(activity);
        // This local adapter shadows the inherited list adapter, so inside this method adapter
        // means the suffix picker.
        SuffixPickAdapter adapter = new SuffixPickAdapter(activity, selected, premium);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Relies on the picker rows being in the same order as ALL_SUFFIXES.
            String target = ScanSuffixConfig.ALL_SUFFIXES[position];
            // next is the state the row would have after this tap; the checks below compare
            // against it.
            boolean next = !adapter.isChecked(position);
            // apk 是默认后缀，不可取消
            if ("apk".equals(target) && !next) {
                Toast.makeText(activity, "APK 为默认后缀，不可取消", Toast.LENGTH_SHORT).show();
                return;
            }
            // 会员已包含高级格式，不可在此取消
            if (premium && ScanSuffixConfig.isPremiumSuffix(target) && !next) {
                Toast.makeText(activity, "已经包含该格式，如需分类请在页面选择", Toast.LENGTH_SHORT).show();
                return;
            }
            // 非会员勾选高级格式时交由会员拦截处理
            if (next && !premium && ScanSuffixConfig.isPremiumSuffix(target)) {
                PremiumGate.guard(activity, "scan_suffix_" + target);
                return;
            }
            // The tap is applied only after passing every rule above.
            adapter.setChecked(position, next);
        });

        new AlertDialog.Builder(activity)
                .setTitle("选择扫描后缀")
                .setView(listView)
                .setPositiveButton("确定", (d, w) -> {
                    // Premium is checked again because it may have changed through the guard while
                    // the dialog was open.
                    boolean current = PremiumGate.isPremium(activity);
                    Set<String> result = new HashSet<>();
                    if (current) {
                        // 会员：扫描所有格式
                        result.addAll(Arrays.asList(ScanSuffixConfig.ALL_SUFFIXES));
                    } else {
                        // 免费用户：取免费后缀中勾选的
                        for (int i = 0; i < ScanSuffixConfig.ALL_SUFFIXES.length; i++) {
                            // Only ticked, non-premium suffixes survive. A premium suffix still
                            // ticked from an older saved set is dropped, so a free user's result
                            // is free suffixes plus apk.
                            if (adapter.isChecked(i)) {
                                String s = ScanSuffixConfig.ALL_SUFFIXES[i];
                                if (!ScanSuffixConfig.isPremiumSuffix(s)) {
                                    result.add(s);
                                }
                            }
                        }
                        // APK 始终保留（默认后缀）
                        if (!result.contains("apk")) result.add("apk");
                    }
                    // The choice is saved before reload so the new scan reads the updated set.
                    ScanSuffixConfig.save(activity, result);
                    reload();
                })
                .setNegativeButton("取消", null)
                .show();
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
            if (mAdViewList.size() == 1) {
                NativeExpressADView nativeExpressADView = mAdViewList.get(0);
                AdItem adItem = new AdItem(getActivity(), nativeExpressADView);
                mAdViewPositionMap.put(adItem, newList.size());
                adapter.addADViewToPosition(-1, adItem);
            } else {
                for (int i = 0; i < mAdViewList.size(); i++) {
                    NativeExpressADView adView = mAdViewList.get(i);
                    // Eight-row spacing gives positions 5, 13, 21. A 15-item list takes the first
                    // two ads only.
                    int position = i * 8 + 5;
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

    @Override
    protected boolean isSourceFilterEnabled() {
        // 允许用户按来源过滤
        return true;
    }
}
