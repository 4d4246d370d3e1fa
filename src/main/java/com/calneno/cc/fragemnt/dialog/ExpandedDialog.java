package com.calneno.cc.fragemnt.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calneno.cc.R;
import com.calneno.cc.databinding.ExpandedDialogBinding;
import com.calneno.cc.fragemnt.adapter.ExpandedAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The custom-suffix dialog of the third tab: lists the user's suffixes, deletes one (through
 * ExpandedAdapter's confirm) and adds one. Every change is saved at once; {@link #isChanged()}
 * tells whoever listens for the dismiss whether to scan again.
 */
public class ExpandedDialog extends Dialog {

    private static final String PREFS = "expanded_suffixes";
    private static final String KEY_SUFFIXES = "suffixes";

    public interface ExpandedDialogImp {
        void onDelete(ArrayList<String> list);
    }

    private final ArrayList<String> list;
    private ExpandedAdapter adapter;
    private boolean changed = false;

    public ExpandedDialog(@NonNull Context context) {
        super(context);
        list = getSuffixes(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExpandedDialogBinding binding = ExpandedDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setTitle(R.string.word_custom);
        adapter = new ExpandedAdapter(getContext(), list, this::onDelete);
        binding.listView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.listView.setAdapter(adapter);
        binding.btnAdd.setOnClickListener(v -> showAddDialog());
        binding.btnClose.setOnClickListener(v -> dismiss());
    }

    private void showAddDialog() {
        EditText input = new EditText(getContext());
        input.setSingleLine(true);
        input.setHint("zip");
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.tip_add)
                .setView(input)
                .setPositiveButton(R.string.action_confirm, (d, w) -> addSuffix(input.getText().toString()))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Adds a suffix, kept without its dot and in lower case. A blank one, one with a path
     * separator and one already in the list are refused with a toast. Returns whether it was
     * added.
     */
    public boolean addSuffix(String input) {
        String suffix = normalize(input);
        if (TextUtils.isEmpty(suffix) || suffix.contains("/") || suffix.contains("\\")) {
            Toast.makeText(getContext(), "后缀无效", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (list.contains(suffix)) {
            Toast.makeText(getContext(), "该后缀已存在", Toast.LENGTH_SHORT).show();
            return false;
        }
        list.add(suffix);
        saveSuffixes(getContext(), list);
        changed = true;
        if (adapter != null) {
            adapter.notifyItemInserted(list.size() - 1);
        }
        return true;
    }

    /** ExpandedAdapter removed a suffix from the list after its confirm. */
    private void onDelete(ArrayList<String> list) {
        saveSuffixes(getContext(), list);
        changed = true;
    }

    /** Whether a suffix was added or deleted while the dialog was open. */
    public boolean isChanged() {
        return changed;
    }

    static String normalize(String input) {
        String s = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        while (s.startsWith(".")) {
            s = s.substring(1).trim();
        }
        return s;
    }

    /** The saved suffixes (without dots), in the order they were added. */
    public static ArrayList<String> getSuffixes(Context context) {
        ArrayList<String> out = new ArrayList<>();
        String saved = prefs(context).getString(KEY_SUFFIXES, "");
        for (String s : saved.split("\n")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private static void saveSuffixes(Context context, ArrayList<String> suffixes) {
        prefs(context).edit().putString(KEY_SUFFIXES, TextUtils.join("\n", suffixes)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
