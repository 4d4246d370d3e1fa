/*
 * Lists package files found on external storage and lets the user install, share or delete them.
 * reload asks for storage permission, then startScan walks storage through ScanFileHelp: each file
 * found becomes an ImportItem in its callback, and once the walk ends the items are classified by
 * source and sorted by name before one UI-thread task swaps in the result and publishes it.
 * applyFilters derives the shown list, newList, from allList through the source chip, the format
 * chip and the search keyword, and it rebuilds the chips as it goes. refreshViews picks the start
 * card, loading view or empty hint from the shared status. Multi-select mode is kept in step
 * across the adapter's callbacks, the selection card and a back-press callback. initView must run
 * before initData, since every step after it reads the two bindings.
 */
package com.calneno.cc.fragemnt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calneno.cc.R;
import com.calneno.cc.databinding.ExtraDialogShareFunctionBinding;
import com.calneno.cc.databinding.ExtraPageContentBinding;
import com.calneno.cc.databinding.ExtraPageImportBinding;
import com.calneno.cc.databinding.ExtraPpMoreImportBinding;
import com.calneno.cc.extractor.Global;
import com.calneno.cc.extractor.adapters.BaseRecyclerViewAdapter;
import com.calneno.cc.extractor.items.FileItem;
import com.calneno.cc.extractor.items.ImportItem;
import com.calneno.cc.extractor.transport.TransferEntry;
import com.calneno.cc.extractor.ui.ToastManager;
import com.calneno.cc.extractor.utils.BackupPaths;
import com.calneno.cc.util.CommonSettings;
import com.calneno.cc.util.FeatureStats;
import com.calneno.cc.util.ScanFileUtil;
import com.calneno.cc.util.ScanSuffixConfig;
import com.calneno.cc.xapkb.XAPKActivity;
import com.cc.common.help.NativeAdHelper;
import com.cc.common.help.NativeAdImp;
import com.cc.common.ui.BaseActivity;
import com.cc.common.util.TaskExecutor;
import com.hjq.permissions.permission.base.IPermission;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The package-files tab: scans external storage for the suffixes of ScanSuffixConfig and lists the
 * files found, with format and source filters above the list and a multi-select card (select all,
 * delete, share, more: install) below it. A tap installs a package file. The last scan's result is
 * also {@link Global#item_list}.
 */
public abstract class BaseApkFragment extends BaseFragment implements NativeAdImp,
        BaseRecyclerViewAdapter.ListAdapterOperationListener<ImportItem> {

    /** Native ads asked for after each scan. */
    private static final int AD_COUNT = 3;

    /**
     * Built in initData over newList; applyFilters hands it the same list object again after each
     * filter run.
     */
    public BaseRecyclerViewAdapter<ImportItem> adapter;
    /** The items shown: the scan's result after the filters. */
    public List<ImportItem> newList = new ArrayList<>();
    /** The scan's result. */
    protected List<ImportItem> allList = new ArrayList<>();

    protected ExtraPageImportBinding pageBinding;
    protected ExtraPageContentBinding contentBinding;

    /**
     * One walker for the fragment's whole life; onDestroy stops it.
     */
    private final ScanFileHelp scanFileHelp = new ScanFileHelp();
    /**
     * Keyed by item and replaced as a whole on the UI thread when a scan completes; an item with
     * no entry reads as a null source.
     */
    private final Map<ImportItem, BackupPaths.Source> sources = new HashMap<>();
    /** Null shows every source. */
    private BackupPaths.Source sourceFilter = null;
    /** A file type label ("APK", "XAPK"...); null shows every type. */
    private String formatFilter = null;
    /**
     * Never null: setSearchKeyword turns null into the empty string and trims anything else.
     */
    private String searchKeyword = "";
    /**
     * Enabled only while multi-select mode is open, so Back then ends the selection instead of
     * leaving the screen.
     */
    private OnBackPressedCallback backPressedCallback;

    @Override
    public View initView(LayoutInflater inflater) {
        pageBinding = ExtraPageImportBinding.inflate(inflater);
        // The content layout sits inside the page layout under the id content, so its binding is
        // taken from that child view and not inflated separately.
        contentBinding = ExtraPageContentBinding.bind(pageBinding.getRoot().findViewById(R.id.content));
        return pageBinding.getRoot();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The fragment itself receives the adapter's click and multi-select callbacks.
        adapter = new BaseRecyclerViewAdapter<>(newList, this);
        contentBinding.contentRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentBinding.contentRecyclerview.setAdapter(adapter);
        contentBinding.startTv.setText(getStartScanText());
        contentBinding.startScan.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.SC_START);
            reload();
        });
        contentBinding.contentSwipe.setOnRefreshListener(() -> {
            FeatureStats.track(FeatureStats.SC_START);
            reload();
            // A scan already running or refused keeps the list as it is.
            if (status != STATUS_LOADING) {
                contentBinding.contentSwipe.setRefreshing(false);
            }
        });

        // Subclasses turn the source chips on; by default the bar stays hidden.
        pageBinding.sourceFilterBar.setVisibility(isSourceFilterEnabled() ? View.VISIBLE : View.GONE);
        pageBinding.chipSourceAll.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.SC_SOURCE_ALL);
            setSourceFilter(null);
        });
        pageBinding.chipSourceExported.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.SC_SOURCE_EXPORT);
            setSourceFilter(BackupPaths.Source.EXPORTED);
        });
        pageBinding.chipSourceReceived.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.SC_SOURCE_RECV);
            setSourceFilter(BackupPaths.Source.RECEIVED);
        });

        pageBinding.importSelectAll.setOnClickListener(v -> adapter.setToggleSelectAll());
        pageBinding.importDelete.setOnClickListener(v -> {
            FeatureStats.track(getDeleteEvent());
            confirmDelete(adapter.getSelectedItems());
        });
        pageBinding.popupShare.setOnClickListener(v -> {
            FeatureStats.track(getShareEvent());
            List<ImportItem> selected = adapter.getSelectedItems();
            if (selected.isEmpty()) return;
            List<FileItem> files = new ArrayList<>();
            for (ImportItem item : selected) {
                files.add(item.getFileItem());
            }
            // closeMultiSelectMode is passed as onShared, so the selection ends once a share
            // target has been opened.
            showShareDialog(requireActivity(), files, this::closeMultiSelectMode);
        });
        pageBinding.importMore.setOnClickListener(this::showMorePopup);

        // Starts disabled; onMultiSelectModeOpened enables it.
        backPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                closeMultiSelectMode();
            }
        };
        // Tied to the view's lifecycle, so the dispatcher drops the callback when this view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        refreshViews();
        // Without auto-start the start card stays up until the user taps it or pulls to refresh.
        if (isAutoStartScanEnabled()) {
            reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a walk that is still running; the UI posts from the listener also check
        // contentBinding and isAdded before touching views.
        scanFileHelp.stopScan(0);
    }

    /** The scan tab scans on entry when the common setting says so. */
    protected boolean isAutoStartScanEnabled() {
        return CommonSettings.isAutoStartScanOnEnter(getActivity());
    }

    /** Whether the source chips (all, exported, received) show. */
    protected boolean isSourceFilterEnabled() {
        return false;
    }

    protected int getStartScanText() {
        return R.string.research_all;
    }

    protected int getEmptyText() {
        return R.string.word_content_blank;
    }

    protected String getShareEvent() {
        return FeatureStats.SC_SHARE;
    }

    protected String getDeleteEvent() {
        return FeatureStats.SC_DELETE;
    }

    /** Starts the walk for this tab's suffixes. */
    protected void startFileScan(ScanFileHelp help, ScanFileUtil.ScanFileListener listener) {
        // Subclasses override this to walk for other files; the default uses the suffixes chosen
        // in ScanSuffixConfig.
        help.startSuffixScan(listener, ScanSuffixConfig.getSelected(getActivity()));
    }

    /** Hands a finished scan's result on: the package-files tab's is Global.item_list. */
    protected void publishResult(List<ImportItem> list) {
        // Clearing and refilling under one lock on the list means code that holds the same lock
        // never sees a half-filled list.
        synchronized (Global.item_list) {
            Global.item_list.clear();
            Global.item_list.addAll(list);
        }
    }

    /**
     * Scans again, once the storage permission is there. Does nothing while a scan runs.
     */
    public void reload() {
        // Refused while a scan runs, when the fragment has no activity, or before initView has
        // built the bindings.
        if (status == STATUS_LOADING || getActivity() == null || contentBinding == null) {
            return;
        }
        checkAndRequestPermission(new BaseActivity.OnPermissionResult() {
            @Override
            public void granted() {
                startScan();
            }

            @Override
            public void denied() {
                // Denial leaves the old list in place and only stops the pull-to-refresh spinner.
                contentBinding.contentSwipe.setRefreshing(false);
                Toast.makeText(mContext, R.string.no_permissions, Toast.LENGTH_SHORT).show();
            }
        }, storagePermissions());
    }

    /** All-files access from Android 11 on, the storage permissions before. */
    static List<IPermission> storagePermissions() {
        List<IPermission> permissions = new ArrayList<>();
        // From Android 11 (API 30) all-files access replaces the read and write permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Each lambda supplies one permission name for the permission request.
            permissions.add(() -> Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        } else {
            permissions.add(() -> Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(() -> Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions;
    }

    private void startScan() {
        // Checked again because the grant can arrive after the fragment was detached or after
        // another scan began.
        if (status == STATUS_LOADING || !isAdded()) {
            return;
        }
        // Status is set first, so the loading view shows at once and a second reload is refused
        // until this scan completes.
        status = STATUS_LOADING;
        closeMultiSelectMode();
        refreshViews();
        // The walk's callbacks hold the application context rather than the activity.
        Context context = requireContext().getApplicationContext();
        // Collects every item across the callbacks; scanComplete classifies and sorts it before
        // handing it to the UI thread.
        List<ImportItem> found = new ArrayList<>();
        startFileScan(scanFileHelp, new ScanFileUtil.ScanFileListener() {
            @Override
            public void scanBegin() {
            }

            @Override
            public void scanningCallBack(File file) {
                // Runs on the scanning thread, so reading the package stays off the main thread.
                found.add(new ImportItem(context, new FileItem(file)));
                // Shows the current path as progress, but only while the view exists and this scan
                // is still loading.
                TaskExecutor.runTaskOnUiThread(() -> {
                    if (contentBinding != null && status == STATUS_LOADING) {
                        contentBinding.loadingText.setText(file.getAbsolutePath());
                    }
                });
            }

            @Override
            public void scanComplete(long timeConsuming) {
                // Classification goes into a fresh map here, so the UI task can swap sources in
                // one step.
                Map<ImportItem, BackupPaths.Source> classified = new HashMap<>();
                for (ImportItem item : found) {
                    classified.put(item, BackupPaths.classify(context, item.getPath()));
                }
                // Names are ordered by the Chinese locale's collation rules, not by raw character
                // codes.
                Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(found, (a, b) -> collator.compare(a.getItemName(), b.getItemName()));
                TaskExecutor.runTaskOnUiThread(() -> {
                    // Status, sources and the published list all change in one UI task, so
                    // applyFilters never sees items without their sources.
                    status = STATUS_COMPLETED;
                    sources.clear();
                    sources.putAll(classified);
                    // Published even when the fragment is detached, so Global.item_list still gets
                    // the result; only the view update is skipped.
                    publishResult(found);
                    if (isAdded() && contentBinding != null) {
                        onRefreshCompleted(found);
                    }
                });
            }
        });
    }

    /** A scan finished: the list, the filters and the ads follow its result. */
    public void onRefreshCompleted(List<ImportItem> list) {
        // A copy, so the removeAll calls in deleteItems leave the scan's list and Global.item_list
        // untouched.
        allList = new ArrayList<>(list);
        contentBinding.contentSwipe.setRefreshing(false);
        applyFilters();
        // Ads are asked for only when something is shown after the filters, for example not when a
        // kept source filter hides every item.
        if (!newList.isEmpty()) {
            new NativeAdHelper().init(getActivity(), getNativePosId(), AD_COUNT, this, getAdW(), getAdH());
        }
    }

    public abstract String getNativePosId();

    @Override
    public void onADLoaded(List list) {
    }

    @Override
    public void onADClosed(Object object) {
    }

    /** Shows only the items whose name contains the keyword (case ignored); empty shows all. */
    public void setSearchKeyword(String keyword) {
        // For example "  Foo " becomes "Foo"; an empty keyword shows every item.
        searchKeyword = keyword == null ? "" : keyword.trim();
        applyFilters();
    }

    private void setSourceFilter(BackupPaths.Source source) {
        sourceFilter = source;
        // The format is reset because the set of types on offer depends on the source picked.
        formatFilter = null;
        applyFilters();
    }

    private void setFormatFilter(String label) {
        formatFilter = label;
        applyFilters();
    }

    /** The source filter, then the format filter, then the search keyword. */
    private void applyFilters() {
        // Called before initData has run, it does nothing.
        if (contentBinding == null) return;
        List<ImportItem> bySource = new ArrayList<>();
        int exported = 0;
        int received = 0;
        for (ImportItem item : allList) {
            // An item with no source entry counts toward neither chip and only shows under all.
            BackupPaths.Source source = sources.get(item);
            if (source == BackupPaths.Source.EXPORTED) exported++;
            if (source == BackupPaths.Source.RECEIVED) received++;
            if (sourceFilter == null || sourceFilter == source) {
                bySource.add(item);
            }
        }
        // The counts cover the whole scan, whatever the current source filter: with 5 items, 2
        // exported and 1 received, the chips read 5, 2 and 1.
        pageBinding.chipSourceAll.setText(getString(R.string.source_chip_all_count, allList.size()));
        pageBinding.chipSourceExported.setText(getString(R.string.source_chip_exported_count, exported));
        pageBinding.chipSourceReceived.setText(getString(R.string.source_chip_received_count, received));
        pageBinding.chipSourceAll.setSelected(sourceFilter == null);
        pageBinding.chipSourceExported.setSelected(sourceFilter == BackupPaths.Source.EXPORTED);
        pageBinding.chipSourceReceived.setSelected(sourceFilter == BackupPaths.Source.RECEIVED);

        // A LinkedHashMap keeps first-seen order, which is the sorted name order: for a.apk,
        // b.xapk and c.apk it holds APK 2, then XAPK 1.
        Map<String, Integer> typeCounts = new LinkedHashMap<>();
        for (ImportItem item : bySource) {
            Integer count = typeCounts.get(item.getFileTypeLabel());
            typeCounts.put(item.getFileTypeLabel(), count == null ? 1 : count + 1);
        }
        // A format that no longer occurs, after a source change or a delete, is dropped, so a
        // stale chip can't empty the list.
        if (formatFilter != null && !typeCounts.containsKey(formatFilter)) {
            formatFilter = null;
        }
        buildFormatChips(typeCounts, bySource.size());

        // The keyword and the names are lowercased with the same locale, so the match ignores
        // case.
        String keyword = searchKeyword.toLowerCase(Locale.getDefault());
        newList.clear();
        for (ImportItem item : bySource) {
            if (formatFilter != null && !formatFilter.equals(item.getFileTypeLabel())) continue;
            // The keyword is matched against the item name anywhere in it, for example "map"
            // matches "Maps Lite".
            if (!keyword.isEmpty() && !item.getItemName().toLowerCase(Locale.getDefault()).contains(keyword)) continue;
            newList.add(item);
        }
        // newList is both the field and the adapter's data.
        adapter.setData(newList);
        refreshViews();
    }

    /** One chip for all and one a file type, shown when more than one type is listed. */
    private void buildFormatChips(Map<String, Integer> typeCounts, int total) {
        LinearLayout group = pageBinding.formatChipGroup;
        group.removeAllViews();
        // With fewer than two types a choice would change nothing, so the bar is hidden and no
        // chips are built.
        if (typeCounts.size() < 2) {
            pageBinding.formatFilterBar.setVisibility(View.GONE);
            return;
        }
        pageBinding.formatFilterBar.setVisibility(View.VISIBLE);
        // A null label makes this the all-formats chip; its count is the number of items left
        // after the source filter.
        addFormatChip(group, getString(R.string.format_chip_all, total), null);
        for (Map.Entry<String, Integer> entry : typeCounts.entrySet()) {
            addFormatChip(group, getString(R.string.format_chip_count, entry.getKey(), entry.getValue()), entry.getKey());
        }
    }

    /** A chip like the source chips, made in code since their number follows the result. */
    private void addFormatChip(LinearLayout group, String text, String label) {
        // Text size, padding and margins are taken from the all-sources chip so the format chips
        // look the same.
        TextView model = pageBinding.chipSourceAll;
        TextView chip = new TextView(group.getContext());
        chip.setBackground(ContextCompat.getDrawable(group.getContext(), R.drawable.bg_source_chip_selector));
        chip.setTextColor(ContextCompat.getColorStateList(group.getContext(), R.color.source_chip_text_color));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, model.getTextSize());
        chip.setPadding(model.getPaddingLeft(), model.getPaddingTop(), model.getPaddingRight(), model.getPaddingBottom());
        // Each chip gets its own copy of the params rather than sharing the model's object.
        chip.setLayoutParams(new LinearLayout.LayoutParams((LinearLayout.LayoutParams) model.getLayoutParams()));
        chip.setText(text);
        chip.setTag(label);
        // The all chip is selected when no format is set; any other chip is selected when its
        // label equals the format.
        chip.setSelected(label == null ? formatFilter == null : label.equals(formatFilter));
        // A tap re-runs applyFilters, which clears the group and rebuilds every chip with the new
        // selection.
        chip.setOnClickListener(v -> setFormatFilter(label));
        group.addView(chip);
    }

    /** The start card before the first scan, the loading view during one, the hint for no items. */
    private void refreshViews() {
        if (contentBinding == null) return;
        boolean loading = status == STATUS_LOADING;
        contentBinding.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            contentBinding.loadingText.setText(R.string.att_scanning);
            contentBinding.loadingPg.startAnim();
        } else {
            contentBinding.loadingPg.stopAnim();
        }
        // The start card shows only while no scan has begun.
        contentBinding.startScan.setVisibility(status == STATUS_DEAFULT ? View.VISIBLE : View.GONE);
        // The empty hint shows only after a completed scan that leaves nothing to show.
        boolean empty = status == STATUS_COMPLETED && newList.isEmpty();
        contentBinding.noContentAtt.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            int text = getEmptyText();
            // When the scan found items but the source filter excludes them all, a source-specific
            // hint replaces the generic one; a format or keyword miss keeps the generic text.
            if (!allList.isEmpty() && sourceFilter == BackupPaths.Source.EXPORTED) {
                text = R.string.source_filter_empty_exported;
            } else if (!allList.isEmpty() && sourceFilter == BackupPaths.Source.RECEIVED) {
                text = R.string.source_filter_empty_received;
            }
            contentBinding.bgTips.setText(text);
        }
    }

    @Override
    public void onItemClicked(ImportItem item, int position) {
        FeatureStats.track(FeatureStats.SC_IMPORT);
        install(item);
    }

    @Override
    public void onMultiSelectModeOpened() {
        pageBinding.importCardMultiSelect.setVisibility(View.VISIBLE);
        // Back is captured only while the selection card is up.
        backPressedCallback.setEnabled(true);
    }

    @Override
    public void onMultiSelectItemChanged(List<ImportItem> selectedItems, long totalSize) {
        // Shows how many items are selected and their combined size formatted for display.
        pageBinding.importCardAtt.setText(getString(R.string.unit_item, selectedItems.size(),
                Formatter.formatFileSize(getActivity(), totalSize)));
        boolean any = !selectedItems.isEmpty();
        // Delete, share and more are usable only while at least one item is selected.
        pageBinding.importDelete.setEnabled(any);
        pageBinding.popupShare.setEnabled(any);
        pageBinding.importMore.setEnabled(any);
    }

    public void closeMultiSelectMode() {
        // Does nothing when there is no adapter or no multi-select mode, so startScan and the
        // share callback can call it freely.
        if (adapter == null || !adapter.isMultiSelectMode()) return;
        adapter.setMultiSelectMode(false);
        pageBinding.importCardMultiSelect.setVisibility(View.GONE);
        backPressedCallback.setEnabled(false);
    }

    /**
     * An .apk goes to the system installer through the FileProvider; an .xapk, .apks or .apkm
     * opens XAPKActivity; other files can't be installed.
     */
    protected void install(ImportItem item) {
        Activity activity = requireActivity();
        switch (item.getImportType()) {
            case APK: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the installer read the content URI that the FileProvider hands out for the
                // file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The same provider authority as shareBySystem uses.
                Uri uri = FileProvider.getUriForFile(activity, "com.calneno.cc.fileprovider", item.getFileItem().getFile());
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                activity.startActivity(intent);
                break;
            }
            case XAPK: {
                Intent intent = new Intent(activity, XAPKActivity.class);
                // XAPKActivity gets the file path and an install action as extras.
                intent.putExtra("app_path", item.getPath());
                intent.putExtra("action", "install");
                activity.startActivity(intent);
                break;
            }
            default:
                // Any other import type only shows a toast.
                Toast.makeText(activity, R.string.unsupported_operation, Toast.LENGTH_SHORT).show();
        }
    }

    private void showMorePopup(View anchor) {
        // The selection is taken when the popup opens and used as it was then when install is
        // tapped.
        List<ImportItem> selected = adapter.getSelectedItems();
        if (selected.isEmpty()) return;
        ExtraPpMoreImportBinding popupBinding = ExtraPpMoreImportBinding.inflate(getLayoutInflater());
        PopupWindow popup = new PopupWindow(popupBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupBinding.importAction.setOnClickListener(v -> {
            popup.dismiss();
            FeatureStats.track(FeatureStats.SC_IMPORT);
            // Each selected item starts its own install, one activity per file.
            for (ImportItem item : selected) {
                install(item);
            }
            closeMultiSelectMode();
        });
        popup.showAsDropDown(anchor);
    }

    private void confirmDelete(List<ImportItem> selected) {
        if (selected.isEmpty()) return;
        // The dialog's message includes the number of files to delete.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.delete_tips_title)
                .setMessage(getString(R.string.delete_tips, selected.size()))
                .setPositiveButton(R.string.action_confirm, (d, w) -> deleteItems(selected))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /** Deletes the files; the ones deleted leave the list (and Global.item_list). */
    private void deleteItems(List<ImportItem> selected) {
        List<ImportItem> deleted = new ArrayList<>();
        for (ImportItem item : selected) {
            // An item counts as deleted if the delete succeeds or the file no longer exists.
            if (item.getFileItem().delete() || !item.getFileItem().exists()) {
                deleted.add(item);
            }
        }
        // Deleted items leave the scan list, the shown list and the published list alike.
        allList.removeAll(deleted);
        newList.removeAll(deleted);
        synchronized (Global.item_list) {
            Global.item_list.removeAll(deleted);
        }
        closeMultiSelectMode();
        applyFilters();
        // The success toast shows only when every file went; one failure shows the failure toast,
        // though the others are still removed.
        if (deleted.size() == selected.size()) {
            ToastManager.showToastSuccess(requireActivity(), "删除成功");
        } else {
            Toast.makeText(requireActivity(), "删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** Makes the files to share after the choice, then opens the chosen target. */
    interface SharePreparer {
        /**
         * The preparer gets the target's opener and must run it once the files are ready.
         */
        void prepare(Runnable openTarget);
    }

    /**
     * The share choice (extra_dialog_share_function): nearby transfer through TransferEntry, or
     * the system share sheet. onShared runs after either.
     */
    static void showShareDialog(Activity activity, List<FileItem> files, Runnable onShared) {
        showShareDialog(activity, files, onShared, null);
    }

    /** As above; a preparer fills files after the choice and then opens the target. */
    static void showShareDialog(Activity activity, List<FileItem> files, Runnable onShared, SharePreparer preparer) {
        ExtraDialogShareFunctionBinding binding = ExtraDialogShareFunctionBinding.inflate(activity.getLayoutInflater());
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.share_title)
                .setView(binding.getRoot())
                .show();
        // Each target opens first and then runs onShared, if one was given.
        Runnable direct = () -> {
            TransferEntry.openSend(activity, files);
            if (onShared != null) onShared.run();
        };
        Runnable system = () -> {
            shareBySystem(activity, files);
            if (onShared != null) onShared.run();
        };
        binding.dialogShareDirect.setOnClickListener(v -> {
            dialog.dismiss();
            // With a preparer the target opens only when the preparer runs the opener.
            if (preparer == null) direct.run(); else preparer.prepare(direct);
        });
        binding.dialogShareSystem.setOnClickListener(v -> {
            dialog.dismiss();
            if (preparer == null) system.run(); else preparer.prepare(system);
        });
        // Cancel closes the dialog without running onShared.
        binding.dialogShareCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /** The files through the FileProvider to the system share sheet. */
    static void shareBySystem(Activity activity, List<FileItem> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        boolean allApk = true;
        for (FileItem file : files) {
            uris.add(FileProvider.getUriForFile(activity, "com.calneno.cc.fileprovider", file.getFile()));
            // Stays true only while every name ends in .apk, case ignored; an empty list leaves it
            // true.
            allApk &= file.getName().toLowerCase(Locale.ROOT).endsWith(".apk");
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(allApk ? "application/vnd.android.package-archive" : "*/*");
        // Grants the chosen app read access to the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
    }
}
