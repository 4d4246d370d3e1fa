package com.calneno.cc.fragemnt;

import com.calneno.cc.R;
import com.calneno.cc.extractor.items.ImportItem;
import com.calneno.cc.fragemnt.dialog.ExpandedDialog;
import com.calneno.cc.util.FeatureStats;
import com.calneno.cc.util.ScanFileUtil;

import java.util.List;

/**
 * The custom-suffix tab: the package-files page for the suffixes the user keeps in
 * {@link ExpandedDialog} (apk and zip files while there are none). It scans when asked, and again
 * after the dialog changed the suffixes; its result stays out of Global.item_list.
 */
public abstract class BaseApkExpandedFragment extends BaseApkFragment {

    @Override
    protected void startFileScan(ScanFileHelp help, ScanFileUtil.ScanFileListener listener) {
        help.startApkScan(listener, ExpandedDialog.getSuffixes(getActivity()));
    }

    @Override
    protected void publishResult(List<ImportItem> list) {
    }

    @Override
    protected boolean isAutoStartScanEnabled() {
        return false;
    }

    @Override
    protected int getStartScanText() {
        return R.string.custom_search;
    }

    @Override
    protected int getEmptyText() {
        return R.string.word_content_blank_expanded;
    }

    @Override
    protected String getShareEvent() {
        return FeatureStats.SX_SHARE;
    }

    @Override
    protected String getDeleteEvent() {
        return FeatureStats.SX_DELETE;
    }

    /** The custom-suffix dialog; a change of the suffixes scans again when it closes. */
    public void showExpandedDialog() {
        ExpandedDialog dialog = new ExpandedDialog(requireActivity());
        dialog.setOnDismissListener(d -> {
            if (dialog.isChanged()) {
                reload();
            }
        });
        dialog.show();
    }
}
