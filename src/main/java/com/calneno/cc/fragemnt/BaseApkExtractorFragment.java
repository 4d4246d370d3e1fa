/*
 * Lists the installed apps and writes the chosen ones' packages to a folder. reload reads
 * PackageManager on a background task into allList, sorted by label. applyFilters then narrows
 * allList into newList, which the adapter shows, by the system-app box and the search keyword.
 * Export and share both go through runExport, which writes one file per app in order on a worker
 * thread through writePackage and reports back on the UI thread. Export first makes sure storage
 * can be written; share first asks where the files go. While multi-select is open, the back key
 * only closes it.
 */
package com.calneno.cc.fragemnt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calneno.cc.R;
import com.calneno.cc.databinding.ExtraDialogWithProgressBinding;
import com.calneno.cc.databinding.ExtraPageContentBinding;
import com.calneno.cc.databinding.ExtraPageExportBinding;
import com.calneno.cc.databinding.ExtraPpMoreBinding;
import com.calneno.cc.extractor.adapters.BaseRecyclerViewAdapter;
import com.calneno.cc.extractor.items.AppItem;
import com.calneno.cc.extractor.items.FileItem;
import com.calneno.cc.extractor.ui.ToastManager;
import com.calneno.cc.extractor.utils.BackupPaths;
import com.calneno.cc.util.FeatureStats;
import com.calneno.cc.xapkb.Utils;
import com.calneno.cc.xapkb.XApkBuilder;
import com.cc.common.help.NativeAdHelper;
import com.cc.common.help.NativeAdImp;
import com.cc.common.ui.BaseActivity;
import com.cc.common.util.TaskExecutor;
import com.hjq.permissions.permission.base.IPermission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The installed-apps tab: lists the apps on the device (system apps when the box is ticked) and
 * exports the chosen ones' packages to Backup/Exported: an app as &lt;label&gt;_&lt;version&gt;.apk,
 * an app installed from split APKs as one .xapk (XApkBuilder). Share hands the same files, made in
 * the cache, to nearby transfer or the system share sheet; more copies the package names.
 */
public abstract class BaseApkExtractorFragment extends BaseFragment implements NativeAdImp,
        BaseRecyclerViewAdapter.ListAdapterOperationListener<AppItem> {

    /** The all-files access settings screen, asked for by an export. */
    static final int REQUEST_FILE_ACCESS = 0x4A1;
    /**
     * How many native ads are asked for once at least one app is shown.
     */
    private static final int AD_COUNT = 3;

    /**
     * Built over newList itself; applyFilters refills that same list and passes it back through
     * setData.
     */
    public BaseRecyclerViewAdapter<AppItem> adapter;
    /** The apps shown: the installed apps after the system-app box and the search keyword. */
    public List<AppItem> newList = new ArrayList<>();
    /** Every installed app. */
    protected List<AppItem> allList = new ArrayList<>();

    protected ExtraPageExportBinding pageBinding;
    protected ExtraPageContentBinding contentBinding;

    /**
     * Kept trimmed and never null; applyFilters lowers its case for matching.
     */
    private String searchKeyword = "";
    /**
     * Enabled only while multi-select is open, so at other times back is left to the other
     * handlers.
     */
    private OnBackPressedCallback backPressedCallback;
    /** The apps an export waits with while the user is in the all-files access settings. */
    private List<AppItem> pendingExport;

    @Override
    public View initView(LayoutInflater inflater) {
        pageBinding = ExtraPageExportBinding.inflate(inflater);
        // Binds the content layout included in the page, so both bindings refer to one view tree.
        contentBinding = ExtraPageContentBinding.bind(pageBinding.getRoot().findViewById(R.id.content));
        return pageBinding.getRoot();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new BaseRecyclerViewAdapter<>(newList, this);
        contentBinding.contentRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentBinding.contentRecyclerview.setAdapter(adapter);
        // The apps load on their own, so the shared layout's start-scan button stays hidden.
        contentBinding.startScan.setVisibility(View.GONE);
        contentBinding.contentSwipe.setOnRefreshListener(this::reload);
        // Ticking or unticking the box filters allList again without reading the apps again.
        pageBinding.mainShowSystemApp.setOnCheckedChangeListener((b, checked) -> applyFilters());

        pageBinding.mainSelectAll.setOnClickListener(v -> adapter.setToggleSelectAll());
        pageBinding.mainExport.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.EX_EXPORT);
            export(adapter.getSelectedItems());
        });
        pageBinding.mainShare.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.EX_SHARE);
            share(adapter.getSelectedItems());
        });
        pageBinding.mainMore.setOnClickListener(v -> {
            FeatureStats.track(FeatureStats.EX_MORE);
            showMorePopup(v);
        });

        // Created disabled; onMultiSelectModeOpened turns it on and closeMultiSelectMode turns it
        // off.
        backPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                closeMultiSelectMode();
            }
        };
        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        refreshStorageRemain();
        reload();
    }

    /** Reads the installed apps again, off the main thread. Does nothing while a read runs. */
    public void reload() {
        // Prevents a second read while one is running, and prevents any read when the fragment has
        // no activity or view.
        if (status == STATUS_LOADING || getActivity() == null || contentBinding == null) {
            return;
        }
        status = STATUS_LOADING;
        closeMultiSelectMode();
        refreshViews();
        // The application context is taken here so the background task doesn't hold the activity.
        Context context = requireContext().getApplicationContext();
        TaskExecutor.executeTask(() -> {
            PackageManager pm = context.getPackageManager();
            List<AppItem> items = new ArrayList<>();
            // Packages without applicationInfo are skipped, because AppItem reads the label, icon
            // and file sizes from it.
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                if (info.applicationInfo != null) {
                    items.add(new AppItem(context, info));
                }
            }
            // A Collator for the CHINA locale orders the labels by that locale's rules rather than
            // by raw character codes.
            Collator collator = Collator.getInstance(Locale.CHINA);
            Collections.sort(items, (a, b) -> collator.compare(a.getTitle(), b.getTitle()));
            TaskExecutor.runTaskOnUiThread(() -> {
                // Status becomes completed even if the fragment is gone, so a later reload isn't
                // blocked.
                status = STATUS_COMPLETED;
                if (isAdded() && contentBinding != null) {
                    onRefreshCompleted(items);
                }
            });
        });
    }

    /** The installed apps were read: the list and the ads follow. */
    public void onRefreshCompleted(List<AppItem> list) {
        // Copied, so the filtered list and any later read never share the task's list.
        allList = new ArrayList<>(list);
        contentBinding.contentSwipe.setRefreshing(false);
        applyFilters();
        refreshStorageRemain();
        // Ads are requested only when the filters leave at least one app to show.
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

    /** Shows only the apps whose name contains the keyword (case ignored); empty shows all. */
    public void setSearchKeyword(String keyword) {
        // Null counts as an empty keyword, which shows every app the system-app box allows.
        searchKeyword = keyword == null ? "" : keyword.trim();
        applyFilters();
    }

    private void applyFilters() {
        if (contentBinding == null) return;
        boolean showSystem = pageBinding.mainShowSystemApp.isChecked();
        // The keyword and each title are lowered with the same locale, so "chr" matches "Chrome".
        String keyword = searchKeyword.toLowerCase(Locale.getDefault());
        newList.clear();
        for (AppItem item : allList) {
            // System apps drop out unless the box is ticked.
            if (!showSystem && item.isSystemApp()) continue;
            if (!keyword.isEmpty() && !item.getTitle().toLowerCase(Locale.getDefault()).contains(keyword)) continue;
            newList.add(item);
        }
        adapter.setData(newList);
        refreshViews();
    }

    private void refreshViews() {
        if (contentBinding == null) return;
        boolean loading = status == STATUS_LOADING;
        contentBinding.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            contentBinding.loadingText.setText(R.string.loading_data);
            contentBinding.loadingPg.startAnim();
        } else {
            contentBinding.loadingPg.stopAnim();
        }
        // The empty notice appears only after a read has finished, never during loading or before
        // the first read.
        boolean empty = status == STATUS_COMPLETED && newList.isEmpty();
        contentBinding.noContentAtt.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** The free space where exports go (the nearest folder of the save path that exists). */
    private void refreshStorageRemain() {
        File dir = new File(BackupPaths.getBackupRoot(requireContext()));
        // Walks upward until a folder exists, because StatFs needs an existing path. For example,
        // a missing Backup/Exported is tried as Backup, then as the storage root.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // If no ancestor exists, primary external storage is measured instead.
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        long available = new StatFs(dir.getAbsolutePath()).getAvailableBytes();
        pageBinding.mainStorageRemain.setText(getString(R.string.main_card_remaining_storage,
                Formatter.formatFileSize(getActivity(), available)));
    }

    @Override
    public void onItemClicked(AppItem item, int position) {
        // A tap outside the multi-select mode starts it with this app chosen, as a long press does.
        adapter.startMultiSelectMode(item);
    }

    @Override
    public void onMultiSelectModeOpened() {
        // The plain export card gives way to the multi-select card, which holds select-all,
        // export, share and more.
        pageBinding.exportCard.setVisibility(View.GONE);
        pageBinding.exportCardMultiSelect.setVisibility(View.VISIBLE);
        backPressedCallback.setEnabled(true);
    }

    @Override
    public void onMultiSelectItemChanged(List<AppItem> selectedItems, long totalSize) {
        // Shows the count of chosen apps with their summed package size as Formatter renders it.
        pageBinding.mainSelectNumSize.setText(getString(R.string.unit_item, selectedItems.size(),
                Formatter.formatFileSize(getActivity(), totalSize)));
    }

    public void closeMultiSelectMode() {
        // Returns early outside multi-select, so reload and the other callers can call it at any
        // time.
        if (adapter == null || !adapter.isMultiSelectMode()) return;
        adapter.setMultiSelectMode(false);
        pageBinding.exportCardMultiSelect.setVisibility(View.GONE);
        pageBinding.exportCard.setVisibility(View.VISIBLE);
        backPressedCallback.setEnabled(false);
    }

    private void showMorePopup(View anchor) {
        List<AppItem> selected = adapter.getSelectedItems();
        // With nothing selected, a toast appears instead of the popup.
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), R.string.snack_bar_no_app_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        ExtraPpMoreBinding popupBinding = ExtraPpMoreBinding.inflate(getLayoutInflater());
        PopupWindow popup = new PopupWindow(popupBinding.getRoot(),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupBinding.popupCopyPackageName.setOnClickListener(v -> {
            popup.dismiss();
            FeatureStats.track(FeatureStats.EX_COPY_PKG);
            copyPackageNames(selected);
        });
        popup.showAsDropDown(anchor);
    }

    /** The package names, one a line, to the clipboard. */
    private void copyPackageNames(List<AppItem> items) {
        List<String> names = new ArrayList<>();
        for (AppItem item : items) {
            names.add(item.getPackageName());
        }
        // The names are joined one per line, for example "com.a\ncom.b". The toast appears only
        // when the copy reports success.
        if (Utils.CopyToClipboard(requireActivity(), TextUtils.join("\n", names))) {
            ToastManager.showToastSuccess(requireActivity(), getString(R.string.snack_bar_clipboard));
        }
    }

    /**
     * Exports to Backup/Exported once the storage can be written: on Android 11 and later that
     * takes all-files access, which the installed_app_export_file_access dialog asks for through
     * the settings screen; before, the storage permission.
     */
    private void export(List<AppItem> items) {
        if (items.isEmpty()) {
            Toast.makeText(getActivity(), R.string.snack_bar_no_app_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        // On API 30 and later the storage permission is not used; what matters is whether the app
        // is the external storage manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                exportToBackup(items);
            } else {
                showFileAccessDialog(items);
            }
            return;
        }
        List<IPermission> permissions = new ArrayList<>();
        // The permission is passed as a lambda that returns its manifest name.
        permissions.add(() -> Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkAndRequestPermission(new BaseActivity.OnPermissionResult() {
            @Override
            public void granted() {
                exportToBackup(items);
            }

            @Override
            public void denied() {
                Toast.makeText(mContext, R.string.installed_app_export_file_access_cancelled, Toast.LENGTH_SHORT).show();
            }
        }, permissions);
    }

    private void showFileAccessDialog(List<AppItem> items) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.installed_app_export_file_access_required_title)
                .setMessage(getString(R.string.installed_app_export_file_access_required_message,
                        BackupPaths.getExportedDirPath(requireContext())))
                .setCancelable(false)
                .setPositiveButton(R.string.installed_app_export_file_access_settings, (d, w) -> {
                    // The selection is copied and kept for onActivityResult, since the export
                    // resumes only after the user returns from settings.
                    pendingExport = new ArrayList<>(items);
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + requireContext().getPackageName()));
                    // The package: Uri opens the settings page for this app itself.
                    startActivityForResult(intent, REQUEST_FILE_ACCESS);
                })
                .setNegativeButton(R.string.action_cancel, (d, w) ->
                        Toast.makeText(mContext, R.string.installed_app_export_file_access_cancelled, Toast.LENGTH_SHORT).show())
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from this request with an export waiting goes on. pendingExport is cleared
        // at once, so a second result can't export the same apps twice.
        if (requestCode != REQUEST_FILE_ACCESS || pendingExport == null) return;
        List<AppItem> items = pendingExport;
        pendingExport = null;
        // The settings screen answers nothing: what counts is whether access is there now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            exportToBackup(items);
        } else {
            Toast.makeText(getActivity(), R.string.installed_app_export_file_access_cancelled, Toast.LENGTH_SHORT).show();
        }
    }

    private void exportToBackup(List<AppItem> items) {
        File dir = BackupPaths.ensureExportedDir(requireContext());
        // Runs only when every app was written; a stop or a failure ends the run with its own
        // message instead.
        runExport(items, dir, files -> {
            closeMultiSelectMode();
            ToastManager.showToastSuccess(requireActivity(), getString(R.string.toast_export_complete, dir.getAbsolutePath()));
        });
    }

    /**
     * Share: the share choice first, then the packages are made in the cache (named as exports
     * are) and go to nearby transfer or the system share sheet.
     */
    private void share(List<AppItem> items) {
        if (items.isEmpty()) {
            Toast.makeText(getActivity(), R.string.snack_bar_no_app_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        Activity activity = requireActivity();
        // Share files go in a "share" folder of the external cache, emptied first so only this
        // share's files are in it.
        File dir = new File(activity.getExternalCacheDir(), "share");
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        // Starts empty and is handed to the dialog. It is filled with the written files before
        // target.run.
        List<FileItem> files = new ArrayList<>();
        // Writing starts only after a share target is picked, and runs into the cache folder
        // rather than Backup.
        BaseApkFragment.showShareDialog(activity, files, null, target -> runExport(items, dir, made -> {
            for (File f : made) {
                files.add(new FileItem(f));
            }
            closeMultiSelectMode();
            target.run();
        }));
    }

    interface ExportCallback {
        /** Every app was written; the files in the apps' order. */
        void onExported(List<File> files);
    }

    /** The file name of an app's export: &lt;label&gt;_&lt;version&gt;.apk, or .xapk for a split app. */
    static String exportFileName(AppItem item) {
        // Uses the version name when there is one, else the version code. For example, a label
        // Chrome with version 1.2.3 gives Chrome_1.2.3.apk, and "My App" with no name and code 5
        // gives My_App_5.apk.
        String version = item.getVersionName().isEmpty() ? String.valueOf(item.getVersionCode()) : item.getVersionName();
        // Each run of path-unsafe characters or whitespace becomes one underscore.
        String name = (item.getTitle() + "_" + version).replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        return name + (item.isSplitApp() ? ".xapk" : ".apk");
    }

    /** A name that clashes with a file in dir gets " (1)", " (2)"... before its suffix. */
    static File uniqueTarget(File dir, String fileName) {
        File target = new File(dir, fileName);
        // Expects a dot in fileName, which exportFileName always supplies.
        int dot = fileName.lastIndexOf('.');
        String base = fileName.substring(0, dot);
        String suffix = fileName.substring(dot);
        // Counts up until a free name appears. For example, if App_1.0.apk and App_1.0 (1).apk
        // both exist, the result is App_1.0 (2).apk.
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, base + " (" + i + ")" + suffix);
        }
        return target;
    }

    /**
     * Writes the apps' packages into dir one after the other on a background thread, behind the
     * progress dialog (extra_dialog_with_progress) whose stop button ends the run: the file being
     * written is removed and "stopped" shows. A failed app is removed too; the run then ends with
     * the failure message naming the apps, otherwise with the callback.
     */
    void runExport(List<AppItem> items, File dir, ExportCallback callback) {
        // The activity hosts the dialog and the window flags; the application context is what the
        // worker writes with.
        Activity activity = requireActivity();
        Context context = activity.getApplicationContext();
        ExtraDialogWithProgressBinding progress = ExtraDialogWithProgressBinding.inflate(getLayoutInflater());
        // Set by the stop button on the UI thread, and read by the worker between apps and between
        // chunks.
        AtomicBoolean stopped = new AtomicBoolean(false);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_export_title)
                .setView(progress.getRoot())
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_export_stop, (d, w) -> stopped.set(true))
                .show();
        // While the run lasts, the screen stays on as the switch says. The flag is cleared when
        // the run ends, whatever the switch shows.
        progress.dialogProgressKeepOn.setOnCheckedChangeListener((b, on) -> {
            if (on) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        // All writing happens here, off the main thread; each view change is posted back to the UI
        // thread.
        TaskExecutor.executeTask(() -> {
            List<File> written = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            // Stop is checked before each app, so no new app starts after the button is pressed.
            for (int i = 0; i < items.size() && !stopped.get(); i++) {
                AppItem item = items.get(i);
                // For example, "2/5" for the second of five apps.
                String counter = (i + 1) + "/" + items.size();
                TaskExecutor.runTaskOnUiThread(() -> {
                    progress.dialogAtt.setText(item.getTitle());
                    progress.dialogAttLeft.setText(counter);
                    progress.dialogAttRight.setText("0%");
                    progress.dialogProgressBar.setProgress(0);
                });
                File target;
                // The lock is on the class, so it spans every instance of this fragment.
                synchronized (BaseApkExtractorFragment.class) {
                    // Claimed at once, so a second run into the same folder can't pick the name.
                    target = uniqueTarget(dir, exportFileName(item));
                    try {
                        //noinspection ResultOfMethodCallIgnored
                        target.createNewFile();
                    } catch (IOException ignored) {
                    }
                }
                // Progress arrives on the worker thread and is posted to the UI thread for the bar
                // and the percent label.
                boolean ok = writePackage(context, item, target, stopped, p -> TaskExecutor.runTaskOnUiThread(() -> {
                    progress.dialogProgressBar.setProgress(p);
                    progress.dialogAttRight.setText(p + "%");
                }));
                // On a stop or a failure the partial file is deleted. Only a failure is recorded
                // by title, and a stop records nothing.
                if (stopped.get() || !ok) {
                    //noinspection ResultOfMethodCallIgnored
                    target.delete();
                    if (!stopped.get()) failed.add(item.getTitle());
                } else {
                    written.add(target);
                }
            }
            // Read once, so the UI step acts on the same value the loop ended with.
            boolean wasStopped = stopped.get();
            TaskExecutor.runTaskOnUiThread(() -> {
                dialog.dismiss();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // A stop outranks failures. The callback runs only when every app was written and
                // the fragment is still attached.
                if (wasStopped) {
                    Toast.makeText(activity, R.string.user_canceled, Toast.LENGTH_SHORT).show();
                } else if (!failed.isEmpty()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.dialog_export_title)
                            .setMessage(activity.getString(R.string.io_error) + "：" + TextUtils.join(", ", failed))
                            .setPositiveButton(R.string.action_confirm, null)
                            .show();
                } else if (isAdded()) {
                    callback.onExported(written);
                }
            });
        });
    }

    /**
     * Called on the worker thread with 0 to 100, and only when the value changes.
     */
    interface PercentListener {
        void onPercent(int percent);
    }

    /**
     * One app's package into target: a copy of the base APK, or for a split app an .xapk of the
     * base and split APKs (and OBB files) through XApkBuilder. False on failure or stop.
     */
    private static boolean writePackage(Context context, AppItem item, File target, AtomicBoolean stopped,
                                        PercentListener listener) {
        if (item.isSplitApp()) {
            XApkBuilder builder = new XApkBuilder(context);
            // A one-element array, so the lambda can keep the last percent it reported.
            int[] last = {-1};
            builder.setProgressListener(progress -> {
                // The builder's progress is scaled by 100 and truncated; for example 0.456 gives
                // 45.
                int percent = (int) (progress * 100);
                if (percent != last[0]) {
                    last[0] = percent;
                    listener.onPercent(percent);
                }
                // On every report, the current stop flag goes back to the builder.
                return stopped.get();
            });
            return builder.buildXapk(item.getPackageName(), target, true);
        }
        File source = new File(item.getSourcePath());
        // At least 1, so an empty source file can't cause a division by zero.
        long total = Math.max(1, source.length());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked before each chunk, so a stop ends the copy within one 64 KiB buffer.
                if (stopped.get()) return false;
                out.write(buffer, 0, n);
                copied += n;
                // For example, 3 MiB copied of 12 MiB gives 25. The cap keeps it at 100 if the
                // file grew while it was being read.
                int percent = (int) Math.min(100, copied * 100 / total);
                if (percent != last) {
                    last = percent;
                    listener.onPercent(percent);
                }
            }
            // A stop that arrives after the last chunk still counts as not written.
            return !stopped.get();
        } catch (IOException e) {
            // Any read or write error, a missing source included, gives false, and runExport then
            // deletes the target.
            return false;
        }
    }
}
