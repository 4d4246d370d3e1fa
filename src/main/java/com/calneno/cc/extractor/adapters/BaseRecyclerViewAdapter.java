package com.calneno.cc.extractor.adapters;

import android.content.res.ColorStateList;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;
import com.calneno.cc.databinding.ExtraItemAppInfoLinearBinding;
import com.calneno.cc.databinding.ItemExpressAdBinding;
import com.calneno.cc.extractor.DisplayItem;
import com.calneno.cc.extractor.items.AdItem;
import com.calneno.cc.extractor.items.AppItem;
import com.calneno.cc.extractor.items.ImportItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the list pages: items (extra_item_app_info_linear) with native ad rows
 * (item_express_ad) among them. A tap hands the item to the listener; a long press opens the
 * multi-select mode, in which taps tick items and the listener hears every change of the
 * selection.
 */
public class BaseRecyclerViewAdapter<T extends DisplayItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;

    public interface ListAdapterOperationListener<T> {
        void onItemClicked(T item, int position);

        void onMultiSelectModeOpened();

        /** The selection changed: the chosen items in list order and their total size. */
        void onMultiSelectItemChanged(List<T> selectedItems, long totalSize);
    }

    /** Items and ad rows, in display order. */
    private final List<DisplayItem> data = new ArrayList<>();
    private final Set<T> selected = new LinkedHashSet<>();
    private final ListAdapterOperationListener<T> listener;
    private boolean multiSelectMode = false;
    private Integer cardBackgroundColorOverride;

    public BaseRecyclerViewAdapter(List<T> items, ListAdapterOperationListener<T> listener) {
        this.listener = listener;
        if (items != null) {
            data.addAll(items);
        }
    }

    /** Shows these items instead; ad rows and the selection are dropped. */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        selected.clear();
        notifyDataSetChanged();
        if (multiSelectMode) {
            dispatchSelectionChanged();
        }
    }

    /** The items shown, without ad rows. */
    @SuppressWarnings("unchecked")
    public List<T> getItems() {
        List<T> items = new ArrayList<>();
        for (DisplayItem item : data) {
            if (!(item instanceof AdItem)) {
                items.add((T) item);
            }
        }
        return items;
    }

    public void setCardBackgroundColorOverride(int color) {
        cardBackgroundColorOverride = color;
        notifyDataSetChanged();
    }

    /**
     * Puts an ad row at position among the rows, or after the last row for -1 or a position past
     * the end. The caller refreshes the list.
     */
    public void addADViewToPosition(int position, AdItem adItem) {
        if (position < 0 || position > data.size()) {
            data.add(adItem);
        } else {
            data.add(position, adItem);
        }
    }

    /** Removes the ad row showing this view (a closed ad). */
    public void removeADView(View adView) {
        for (int i = 0; i < data.size(); i++) {
            DisplayItem item = data.get(i);
            if (item instanceof AdItem && item.getAdView() == adView) {
                data.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public boolean isMultiSelectMode() {
        return multiSelectMode;
    }

    /** Opens or closes the multi-select mode; either way nothing is chosen. */
    public void setMultiSelectMode(boolean enabled) {
        multiSelectMode = enabled;
        selected.clear();
        notifyDataSetChanged();
        if (enabled) {
            dispatchSelectionChanged();
        }
    }

    /** Opens the multi-select mode with this item chosen (what a long press does). */
    public void startMultiSelectMode(T item) {
        multiSelectMode = true;
        selected.clear();
        selected.add(item);
        notifyDataSetChanged();
        if (listener != null) {
            listener.onMultiSelectModeOpened();
        }
        dispatchSelectionChanged();
    }

    /** Chooses every item, or none when all already are. */
    public void setToggleSelectAll() {
        List<T> items = getItems();
        if (selected.size() == items.size()) {
            selected.clear();
        } else {
            selected.addAll(items);
        }
        notifyDataSetChanged();
        dispatchSelectionChanged();
    }

    /** The chosen items in list order. */
    public List<T> getSelectedItems() {
        List<T> out = new ArrayList<>();
        for (T item : getItems()) {
            if (selected.contains(item)) {
                out.add(item);
            }
        }
        return out;
    }

    private void dispatchSelectionChanged() {
        if (listener == null) {
            return;
        }
        List<T> items = getSelectedItems();
        long total = 0;
        for (T item : items) {
            total += item.getSize();
        }
        listener.onMultiSelectItemChanged(items, total);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) instanceof AdItem ? TYPE_AD : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdHolder(ItemExpressAdBinding.inflate(inflater, parent, false));
        }
        return new ItemHolder(ExtraItemAppInfoLinearBinding.inflate(inflater, parent, false));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DisplayItem item = data.get(position);
        if (holder instanceof AdHolder) {
            bindAd((AdHolder) holder, (AdItem) item);
            return;
        }
        ItemHolder itemHolder = (ItemHolder) holder;
        ExtraItemAppInfoLinearBinding b = itemHolder.binding;
        T t = (T) item;
        b.itemAppIcon.setImageDrawable(item.getIconDrawable());
        b.itemAppTitle.setText(item.getTitle());
        if (item.isRedMarked()) {
            int titleColor = item instanceof AppItem ? R.color.colorSystemAppTitleColor : R.color.colorWarnText;
            b.itemAppTitle.setTextColor(ContextCompat.getColor(b.getRoot().getContext(), titleColor));
        } else {
            b.itemAppTitle.setTextColor(itemHolder.titleColors);
        }
        b.itemAppDescription.setText(item.getDescription());
        String version = "";
        String type = "";
        if (item instanceof ImportItem) {
            version = ((ImportItem) item).getVersionDisplayText();
            type = ((ImportItem) item).getFileTypeLabel();
        } else if (item instanceof AppItem) {
            version = ((AppItem) item).getVersionName();
        }
        b.itemAppVersion.setText(version);
        b.itemAppType.setText(type);
        b.itemAppType.setVisibility(type.isEmpty() ? View.GONE : View.VISIBLE);
        b.itemAppRight.setText(Formatter.formatFileSize(b.getRoot().getContext(), item.getSize()));
        boolean isSelected = selected.contains(t);
        b.itemAppCb.setVisibility(multiSelectMode ? View.VISIBLE : View.GONE);
        b.itemAppCb.setChecked(isSelected);
        b.itemAppRoot.setBackgroundColor(multiSelectMode && isSelected
                ? ContextCompat.getColor(b.getRoot().getContext(), R.color.colorSelectedBackground)
                : 0);
        if (cardBackgroundColorOverride != null) {
            b.getRoot().setCardBackgroundColor(cardBackgroundColorOverride);
        }
        b.getRoot().setOnClickListener(v -> {
            int pos = itemHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            T clicked = (T) data.get(pos);
            if (multiSelectMode) {
                if (!selected.remove(clicked)) {
                    selected.add(clicked);
                }
                notifyItemChanged(pos);
                dispatchSelectionChanged();
            } else if (listener != null) {
                listener.onItemClicked(clicked, pos);
            }
        });
        b.getRoot().setOnLongClickListener(v -> {
            int pos = itemHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || multiSelectMode) return false;
            startMultiSelectMode((T) data.get(pos));
            return true;
        });
    }

    private void bindAd(AdHolder holder, AdItem adItem) {
        ViewGroup card = holder.binding.getRoot();
        View adView = adItem.getAdView();
        if (adView.getParent() == card) {
            return;
        }
        card.removeAllViews();
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        card.addView(adView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ExtraItemAppInfoLinearBinding binding;
        final ColorStateList titleColors;

        ItemHolder(ExtraItemAppInfoLinearBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.titleColors = binding.itemAppTitle.getTextColors();
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final ItemExpressAdBinding binding;

        AdHolder(ItemExpressAdBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
