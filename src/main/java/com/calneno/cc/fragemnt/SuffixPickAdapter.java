/*
 * Backs a multi-select list of scan file suffixes. A boolean array runs parallel to
 * ScanSuffixConfig.ALL_SUFFIXES by index; it is filled in the constructor and afterwards changed
 * only through setChecked. Locked entries are forced to true both at construction and on every
 * setChecked call: apk is always locked, and premium suffixes are locked when the adapter is built
 * in premium mode. isLocked reports the same rule, so callers can tell which rows ignore
 * unchecking, and getView redraws each row from the array.
 */
package com.calneno.cc.fragemnt;

import static com.calneno.cc.util.ScanSuffixConfig.ALL_SUFFIXES;
import static com.calneno.cc.util.ScanSuffixConfig.isPremiumSuffix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.cc.R;
import com.calneno.cc.util.ScanSuffixConfig;

import java.util.Set;

/**
 * 后缀多选选择器
 * 免费用户：apk 固定（不可取消），其他自定义可选
 * 专业用户：apk 及专业格式固定选中（不可取消），其他自定义可选
 *
 * 使用示例：
 * <pre>
 * // 免费用户
 * SuffixPickAdapter adapter = new SuffixPickAdapter(context, currentSuffixes);
 *
 * // 专业用户
 * SuffixPickAdapter adapter = new SuffixPickAdapter(context, currentSuffixes, true);
 * </pre>
 */
public class SuffixPickAdapter extends BaseAdapter {

    private final Context ctx;
    /** 每项是否被选中 */
    private final boolean[] checked;
    /** 是否为专业用户（解锁所有专业格式） */
    private final boolean premium;

    /**
     * @param ctx               上下文
     * @param savedSuffixes     已保存的用户自定义后缀（可为 null）
     */
    public SuffixPickAdapter(Context ctx, Set<String> savedSuffixes) {
        this(ctx, savedSuffixes, false);
    }

    /**
     * @param ctx               上下文
     * @param savedSuffixes     已保存的用户自定义后缀（可为 null）
     * @param premium           是否专业用户（true = 专业模式）
     */
    public SuffixPickAdapter(Context ctx, Set<String> savedSuffixes, boolean premium) {
        this.ctx = ctx;
        this.premium = premium;
        // Sized from ALL_SUFFIXES, so every position passed to isChecked, setChecked or getItem
        // must be below getCount.
        this.checked = new boolean[ScanSuffixConfig.ALL_SUFFIXES.length];
        
        for (int i = 0; i < ALL_SUFFIXES.length; i++) {
            String s = ALL_SUFFIXES[i];
            // apk 始终默认选中
            if ("apk".equals(s)) {
                checked[i] = true;
            } else if (premium && ScanSuffixConfig.isPremiumSuffix(s)) {
                // 专业用户：所有专业格式默认选中
                checked[i] = true;
            } else {
                // Unlocked entries start from the saved set, and a null set leaves them all
                // unchecked. With premium false, only apk is checked regardless of the set's
                // contents, plus whichever other suffixes the set contains.
                checked[i] = savedSuffixes != null && savedSuffixes.contains(s);
            }
        }
    }

    @Override
    public int getCount() {
        return ALL_SUFFIXES.length;
    }

    @Override
    public Object getItem(int position) {
        return ALL_SUFFIXES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 判断某项是否选中 */
    public boolean isChecked(int position) {
        return checked[position];
    }

    /**
     * 设置某项选中状态
     * apk 无法取消；专业用户的专业格式始终选中；其他自定义可切换
     */
    public void setChecked(int position, boolean isChecked) {
        // Locked entries ignore the requested state: setChecked on the apk position with false
        // still stores true. The list is redrawn after every call, even when nothing changed.
        String s = ALL_SUFFIXES[position];
        // apk 无法取消
        if ("apk".equals(s)) {
            checked[position] = true;
        } else if (premium && ScanSuffixConfig.isPremiumSuffix(s)) {
            // 专业用户：专业格式始终选中
            checked[position] = true;
        } else {
            checked[position] = isChecked;
        }
        notifyDataSetChanged();
    }

    /** 判断某项是否为锁定状态（无法取消） */
    public boolean isLocked(int position) {
        // Must stay in step with the rules in the constructor and setChecked, since it is what
        // tells callers which rows will refuse to uncheck.
        String s = ALL_SUFFIXES[position];
        if ("apk".equals(s)) return true;
        return premium && ScanSuffixConfig.isPremiumSuffix(s);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx)
                    .inflate(R.layout.item_suffix_pick, parent, false);
        }
        String s = ALL_SUFFIXES[position];
        CheckBox cb = convertView.findViewById(R.id.cb_suffix);
        TextView tv = convertView.findViewById(R.id.tv_suffix);
        ImageView ivVip = convertView.findViewById(R.id.iv_vip);

        // The VIP badge set below depends only on the suffix, so in free mode it also appears on
        // premium suffixes that can still be toggled.
        cb.setChecked(checked[position]);
        // The checkbox takes neither clicks nor focus, so it only mirrors the array and taps reach
        // the list row instead.
        cb.setClickable(false);
        cb.setFocusable(false);
        tv.setText(s.toUpperCase()); // 后缀名显示为大写

        // 专业后缀显示 VIP 标识
        ivVip.setVisibility(isPremiumSuffix(s) ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
