/*
 * Immutable value for one privilege row: label text plus an optional drawable id. A few preset
 * instances are provided. defaultList gives the three presets that PrivilegeListBinder falls back
 * to; COMPASS is not among them.
 */
package com.cc.membership.premium;

import com.cc.membership.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 套餐卡片上的一条核心权益：左侧可选图标 + 文字标签。
 * <p>
 * {@link PrivilegeListBinder} 负责把列表"摆"进容器，每条一行：[图标] 权益文字。</p>
 * <p>仅定义权益本身，不决定数量/布局。</p>
 */
public class PrivilegeItem {

    public final String label;

    /** 左侧图标资源；0 表示不显示图标。 */
    public final int iconResId;

    public PrivilegeItem(String label) {
        // Delegates with icon id 0, which the binder treats as "no icon".
        this(label, 0);
    }

    public PrivilegeItem(String label, int iconResId) {
        this.label = label;
        this.iconResId = iconResId;
    }

    // ---- 预置权益 ----

    public static final PrivilegeItem COMPASS =
            new PrivilegeItem("高级罗盘功能", android.R.drawable.ic_menu_manage);

    public static final PrivilegeItem AD_FREE =
            new PrivilegeItem("去除广告", R.drawable.ic_menu_noad);

    public static final PrivilegeItem PRIORITY_SUPPORT =
            new PrivilegeItem("优先客服", R.drawable.ic_menu_kf);

    public static final PrivilegeItem EXCLUSIVE_FEATURES =
            new PrivilegeItem("专属功能", R.drawable.ic_menu_zs);

    /** 默认权益列表（不可修改，按此顺序由 PrivilegeListBinder 渲染）。 */
    public static List<PrivilegeItem> defaultList() {
        // A new read-only list is built on each call, in the order AD_FREE, PRIORITY_SUPPORT,
        // EXCLUSIVE_FEATURES. COMPASS appears only if the caller passes it explicitly.
        return Collections.unmodifiableList(Arrays.asList(
                AD_FREE, PRIORITY_SUPPORT, EXCLUSIVE_FEATURES
        ));
    }
}
