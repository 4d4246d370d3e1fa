/*
 * Shows known transfer files as selectable cards and reports which ones the user picked. Selection
 * lives in a boolean array indexed by list position and sized from the list when the adapter is
 * built. A tap flips that entry and rebinds the row, which redraws its checkbox and card tint.
 * getSelectedFiles walks the list in order and returns the TransferFile of each checked row.
 */
package com.cc.nearbytransfer.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.nearbytransfer.R;
import com.cc.nearbytransfer.model.KnownTransferFile;
import com.cc.nearbytransfer.model.TransferFile;

import java.util.ArrayList;
import java.util.List;

final class KnownFilesAdapter extends RecyclerView.Adapter<KnownFilesAdapter.Holder> {
    private final List<KnownTransferFile> files;
    /**
     * Indexed like files, with its length fixed at construction, so the list has to keep its size
     * for positions to stay in range.
     */
    private final boolean[] selected;
    private final int selectedColor;

    KnownFilesAdapter(List<KnownTransferFile> files, int accentColor) {
        this.files = files;
        this.selected = new boolean[files.size()];
        // Tint for selected cards: white blended with 14% of the accent color.
        this.selectedColor = ColorUtils.blendARGB(Color.WHITE, accentColor, 0.14f);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nt_item_known_file, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        KnownTransferFile file = files.get(position);
        holder.icon.setImageDrawable(file.getIcon());
        // A null icon falls back to the platform's default app icon.
        if (file.getIcon() == null) {
            holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        holder.title.setText(file.getTitle());
        holder.description.setText(file.getDescription());
        holder.type.setText(file.getTypeLabel());
        // An empty type or version label hides its view instead of leaving blank space in the
        // card.
        holder.type.setVisibility(TextUtils.isEmpty(file.getTypeLabel()) ? View.GONE : View.VISIBLE);
        holder.version.setText(file.getVersionText());
        holder.version.setVisibility(TextUtils.isEmpty(file.getVersionText()) ? View.GONE : View.VISIBLE);
        // The size text comes from the file's length in bytes, formatted by Formatter for the
        // current context.
        holder.size.setText(Formatter.formatFileSize(holder.itemView.getContext(), file.getTransferFile().length()));
        holder.checkBox.setChecked(selected[position]);
        holder.card.setCardBackgroundColor(selected[position] ? selectedColor : Color.WHITE);
        holder.itemView.setContentDescription(file.getTitle() + ", " + file.getTransferFile().getName());
        holder.itemView.setOnClickListener(view -> {
            // The position is read at click time rather than captured at bind time, because rows
            // can shift. NO_POSITION means the row is no longer bound, so the tap is ignored.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            selected[adapterPosition] = !selected[adapterPosition];
            // Rebinding just this row refreshes both its checkbox and its card color from the
            // selected array.
            notifyItemChanged(adapterPosition);
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    List<TransferFile> getSelectedFiles() {
        List<TransferFile> result = new ArrayList<>();
        for (int index = 0; index < files.size(); index++) {
            if (selected[index]) {
                result.add(files.get(index).getTransferFile());
            }
        }
        return result;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView icon;
        final TextView type;
        final TextView version;
        final TextView title;
        final TextView description;
        final TextView size;
        final CheckBox checkBox;

        Holder(View view) {
            super(view);
            // The item layout's root view has to be a CardView, or this cast throws.
            card = (CardView) view;
            icon = view.findViewById(R.id.nt_known_file_icon);
            type = view.findViewById(R.id.nt_known_file_type);
            version = view.findViewById(R.id.nt_known_file_version);
            title = view.findViewById(R.id.nt_known_file_title);
            description = view.findViewById(R.id.nt_known_file_description);
            size = view.findViewById(R.id.nt_known_file_size);
            checkBox = view.findViewById(R.id.nt_known_file_check);
        }
    }
}
