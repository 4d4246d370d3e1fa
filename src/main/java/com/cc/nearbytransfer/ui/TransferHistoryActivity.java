/*
 * Shows transfer history on two swipeable tabs, sent on page 0 and received on page 1, each a
 * RecyclerView list read from TransferHistoryStore. Long-pressing an item or tapping its delete
 * button goes through showItemActions to NtAlert confirmation dialogs. Each confirmed deletion
 * changes the store and then calls refreshAllPages, which rebinds both pages so they re-read the
 * store. The screen closes at once when NearbyTransfer is not initialized, and the toolbar, tabs,
 * background and status bar take their colours from the configured UI theme.
 */
package com.cc.nearbytransfer.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.R;
import com.cc.nearbytransfer.config.TransferUiTheme;
import com.cc.nearbytransfer.history.TransferHistoryRecord;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransferHistoryActivity extends AppCompatActivity {

    private TabLayout tabs;
    private ViewPager2 pager;
    private PagerAdapter pagerAdapter;
    /**
     * Created in onCreate and used by both pages and every delete action; all list contents come
     * from here.
     */
    private TransferHistoryStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips inflating the layout and the requireConfig call below.
        if (!NearbyTransfer.isInitialized()) { finish(); return; }
        setContentView(R.layout.nt_activity_history);

        store = new TransferHistoryStore(this);

        TransferUiTheme theme = NearbyTransfer.requireConfig().uiTheme;
        // Runs after setContentView so the content root exists when its background is set.
        applyTheme(theme);

        MaterialToolbar toolbar = findViewById(R.id.nt_history_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nt_history_title);
        }
        toolbar.setBackgroundColor(theme.colorPrimary);
        toolbar.setTitleTextColor(theme.colorOnPrimary);
        // MaterialToolbar 1.2.1 has no setNavigationIconTint: tint the icon it holds.
        if (toolbar.getNavigationIcon() != null) toolbar.getNavigationIcon().mutate().setTint(theme.colorOnPrimary);

        tabs = findViewById(R.id.nt_history_tabs);
        pager = findViewById(R.id.nt_history_pager);

        pagerAdapter = new PagerAdapter();
        // Paired with getItemId returning the position, so each page keeps its identity when
        // refreshAllPages rebinds.
        pagerAdapter.setHasStableIds(true);
        pager.setAdapter(pagerAdapter);
        // With only two pages, this keeps the neighbouring page created as well, so both lists
        // refresh together.
        pager.setOffscreenPageLimit(1);
        new TabLayoutMediator(tabs, pager, (tab, position) ->
                tab.setText(position == 0 ? R.string.nt_history_tab_sent : R.string.nt_history_tab_received)
        ).attach();
        tabs.setSelectedTabIndicatorColor(theme.colorPrimary);
        // Unselected tabs use a fixed grey and the selected tab uses the theme primary.
        tabs.setTabTextColors(0xFF90A4AE, theme.colorPrimary);
    }

    private void applyTheme(TransferUiTheme theme) {
        View root = findViewById(android.R.id.content);
        if (root != null) {
            root.setBackgroundColor(theme.colorBackground);
        }
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(theme.colorPrimaryDark);
            // `light` is true when the dark primary has luminance under 0.5, a dark bar, and then
            // light-bar appearance is turned off so the status icons draw light.
            boolean light = ColorUtils.calculateLuminance(theme.colorPrimaryDark) < 0.5f;
            WindowCompat.getInsetsController(window, window.getDecorView())
                    .setAppearanceLightStatusBars(!light);
        }
    }

    /**
     * Rebinds both page holders, and each one re-queries the store, so callers only need to update
     * the store first.
     */
    private void refreshAllPages() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showItemActions(TransferHistoryRecord r, int page) {
        // Any record on the received page, or any record with direction 2, goes straight to the
        // received dialog; a sent record first gets a choice between deleting it and clearing the
        // whole page.
        if (r.direction == 2 || page == 1) {
            confirmDeleteReceived(r);
        } else {
            NtAlert.build(this)
                    .title(r.fileName)
                    .action(R.string.nt_history_delete_one, () -> confirmDeleteSent(r))
                    .action(R.string.nt_history_delete_all, () -> confirmDeleteAll(page))
                    .cancel(R.string.nt_cancel, null)
                    .show();
        }
    }

    /** 已发送：二次确认删除记录 */
    private void confirmDeleteSent(TransferHistoryRecord r) {
        // A second confirmation; the record leaves the store only when the destructive button is
        // pressed.
        NtAlert.build(this)
                .title(r.fileName)
                .message(R.string.nt_history_delete_sent_message)
                .destructive(R.string.nt_confirm, () -> {
                    store.remove(r);
                    refreshAllPages();
                })
                .cancel(R.string.nt_cancel, null)
                .show();
    }

    /** 已接收：显示本地路径；文件存在时可选删除文件+记录 / 仅删记录，否则仅删记录 */
    private void confirmDeleteReceived(TransferHistoryRecord r) {
        // The message shows a placeholder when no path is stored, but the file check below uses
        // only the real path.
        String path = !TextUtils.isEmpty(r.path) ? r.path : getString(R.string.nt_history_path_unknown);
        // Only a regular file counts, so a missing path, missing file or directory gives the
        // record-only dialog.
        boolean fileExists = !TextUtils.isEmpty(r.path) && new File(r.path).isFile();
        NtAlert.Builder b = NtAlert.build(this)
                .title(R.string.nt_history_delete_recv_title)
                .message(getString(R.string.nt_history_delete_recv_message, path));
        if (fileExists) {
            b.destructive(R.string.nt_history_delete_file_and_record, () -> {
                boolean deletedFile = false;
                try {
                    File file = new File(r.path);
                    // A file that vanished after the dialog opened counts as deleted, as does a
                    // successful delete.
                    if (!file.exists() || file.delete()) deletedFile = true;
                } catch (Exception ignored) { }
                store.remove(r);
                refreshAllPages();
                Toast.makeText(this, deletedFile ? R.string.nt_history_delete_file_ok
                        : R.string.nt_history_delete_file_fail, Toast.LENGTH_SHORT).show();
            });
            b.action(R.string.nt_history_delete_record_only, () -> {
                store.remove(r);
                refreshAllPages();
            });
        } else {
            b.destructive(R.string.nt_history_delete_one, () -> {
                store.remove(r);
                refreshAllPages();
            });
        }
        b.cancel(R.string.nt_cancel, null).show();
    }

    /** 清空所属页 */
    private void confirmDeleteAll(int page) {
        // Maps the page to the stored direction: page 0 to 1 (sent), page 1 to 2 (received), the
        // same direction 2 showItemActions treats as received.
        final int direction = page == 0 ? 1 : 2;
        NtAlert.Builder b = NtAlert.build(this)
                .title(R.string.nt_history_delete_all);
        int content = page == 0 ? R.string.nt_history_clear_sent_confirm : R.string.nt_history_clear_recv_confirm;
        b.message(content).destructive(R.string.nt_confirm, () -> {
            store.clearByDirection(direction);
            refreshAllPages();
        }).cancel(R.string.nt_cancel, null).show();
    }

    /** 显示文件路径：动作按钮「复制并关闭」，底部「关闭」 */
    private void showPathDialog(TransferHistoryRecord r) {
        String path = !TextUtils.isEmpty(r.path) ? r.path : getString(R.string.nt_history_path_unknown);
        NtAlert.build(this)
                .title(R.string.nt_history_path_title)
                .message(path)
                .action(R.string.nt_history_path_copy_close, () -> {
                    // Copies only a real stored path; when none is stored, a toast says the path
                    // is unknown instead of copying the placeholder text.
                    if (!TextUtils.isEmpty(r.path)) {
                        ClipboardManager cm =
                                (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // When no clipboard service is returned, nothing is copied and no toast
                        // appears; the dialog still closes.
                        if (cm != null) {
                            cm.setPrimaryClip(ClipData.newPlainText("file_path", r.path));
                            Toast.makeText(this, R.string.nt_history_path_copied, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.nt_history_path_unknown, Toast.LENGTH_SHORT).show();
                    }
                })
                .cancel(R.string.nt_history_path_close, null)
                .show();
    }

    private String formatTime(long ms) {
        // A zero or negative time shows as a dash instead of a date near the epoch.
        if (ms <= 0) return "—";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return DateFormat.format("yyyy-MM-dd HH:mm", c).toString();
    }

    /** ViewPager2 适配器：每页一个 RecyclerView */
    private class PagerAdapter extends RecyclerView.Adapter<PagerAdapter.PageHolder> {

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nt_page_history_list, parent, false);
            // ViewPager2 requires each page to fill it, so the inflated layout params are replaced
            // with MATCH_PARENT in both directions.
            v.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(v);
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() { return 2; }

        @Override
        public long getItemId(int position) { return position; }

        class PageHolder extends RecyclerView.ViewHolder {
            final RecyclerView list;
            final TextView empty;
            final HistoryAdapter adapter;
            int page;

            PageHolder(View itemView) {
                super(itemView);
                list = itemView.findViewById(R.id.nt_history_list);
                empty = itemView.findViewById(R.id.nt_history_empty);
                list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                adapter = new HistoryAdapter();
                list.setAdapter(adapter);
            }

            void bind(int page) {
                this.page = page;
                // The store is read on every bind, so rebinding is what shows new data.
                List<TransferHistoryRecord> data = page == 0 ? store.getSent() : store.getReceived();
                adapter.setItems(data, page);
                boolean isEmpty = data.isEmpty();
                // Exactly one of the empty message and the list is visible.
                empty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                list.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                empty.setText(page == 0 ? R.string.nt_history_empty_sent : R.string.nt_history_empty_recv);
            }
        }
    }

    /** 单页内的历史列表适配器 */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
        private final List<TransferHistoryRecord> items = new ArrayList<>();
        private int page;

        /**
         * Copies the source into this adapter's own list and records the page, which the click
         * handlers pass to showItemActions.
         */
        void setItems(List<TransferHistoryRecord> src, int pageIndex) {
            this.page = pageIndex;
            items.clear();
            items.addAll(src);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nt_item_history, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            TransferHistoryRecord r = items.get(position);
            holder.name.setText(r.fileName);
            // Sizes of zero or less show as a dash; a positive size is formatted in readable
            // units.
            String size = r.size > 0 ? Formatter.formatFileSize(
                    TransferHistoryActivity.this, r.size) : "—";
            // The peer shows as its name, else its IP, else a dash; the meta line reads as size ·
            // peer · time.
            String peer = r.peerName != null && !r.peerName.isEmpty() ? r.peerName
                    : (r.peerIp != null ? r.peerIp : "—");
            String meta = size + " · " + peer + " · " + formatTime(r.timeMs);
            holder.meta.setText(meta);

            // 长按整项 → 弹出删除选择
            holder.itemView.setOnLongClickListener(v -> {
                showItemActions(r, page);
                return true;
            });

            // 「路径」按钮 → 显示文件路径
            holder.pathBtn.setOnClickListener(v -> showPathDialog(r));

            // 「删除」按钮 → 按 tab 走同一套确认流程
            holder.deleteBtn.setOnClickListener(v -> showItemActions(r, page));
            // Visibility is set on every bind, so a recycled row always shows its delete button.
            holder.deleteBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() { return items.size(); }

        class Holder extends RecyclerView.ViewHolder {
            final TextView name, meta, pathBtn, deleteBtn;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.nt_history_name);
                meta = itemView.findViewById(R.id.nt_history_meta);
                pathBtn = itemView.findViewById(R.id.nt_history_path_btn);
                deleteBtn = itemView.findViewById(R.id.nt_history_delete_btn);
            }
        }
    }
}
