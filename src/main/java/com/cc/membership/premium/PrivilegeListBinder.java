/*
 * Fills a container with one inflated row per privilege, replacing any previous children. Each
 * icon is tinted with a red resolved at bind time from the host's mb_colorPrimary resource, or
 * from a fixed fallback. Items without an icon hide the icon view.
 */
package com.cc.membership.premium;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.membership.R;

import java.util.List;

/**
 * 权益列表"摆列"器：把 {@link PrivilegeItem} 渲染进指定容器，每条一行（着色图标 + 文字）。
 * <p>
 * 行布局 {@code item_privilege} 由 SDK 自带。
 * {@link #bind} 不隐藏任何旧视图，仅负责把列表摆进容器。</p>
 */
public final class PrivilegeListBinder {

    private PrivilegeListBinder() {
    }

    /**
     * 在 {@code container} 内部按顺序渲染权益列表（每条：着色图标 + 文字，每个 item 自占一行）。
     * {@code privileges} 为 null/空时退化用 {@link PrivilegeItem#defaultList()}；
     * null 的 item 或无文字的 item 跳过。
     */
    public static void bind(ViewGroup container, List<PrivilegeItem> privileges) {
        if (container == null) return;
        // Old rows are cleared first, so calling bind again replaces the list instead of appending
        // to it.
        container.removeAllViews();

        // Both null and empty lists fall back to the defaults. Passing an empty list therefore
        // never produces an empty container.
        List<PrivilegeItem> items = (privileges == null || privileges.isEmpty())
                ? PrivilegeItem.defaultList()
                : privileges;

        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (PrivilegeItem item : items) {
            // Only a null label is skipped; an empty string still produces a row.
            if (item == null || item.label == null) continue;
            // The row is inflated with attachToRoot false so it gets the container's layout
            // params, and it is added explicitly further down.
            View row = inflater.inflate(R.layout.item_privilege, container, false);
            ImageView icon = row.findViewById(R.id.privilege_icon);
            TextView label = row.findViewById(R.id.privilege_label);
            if (item.iconResId != 0) {
                icon.setImageResource(item.iconResId);
                // themeRed runs again for every row that has an icon, repeating the resource
                // lookup each time.
                icon.setImageTintList(
                        android.content.res.ColorStateList.valueOf(themeRed(container.getContext())));
                // SRC_IN repaints every visible pixel of the icon in red while keeping its alpha.
                icon.setImageTintMode(android.graphics.PorterDuff.Mode.SRC_IN);
                icon.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the label takes the freed space.
                icon.setVisibility(View.GONE);
            }
            label.setText(item.label);
            container.addView(row);
        }
    }

    /**
     * 红色：优先使用宿主提供的颜色资源 {@code mb_colorPrimary}（缺失或读取失败时回退到 #E9402F）。
     * 用于权益图标着色。
     */
    private static int themeRed(android.content.Context ctx) {
        if (ctx != null) {
            // The resource is looked up by name at runtime, so a host app can define the color
            // without this code depending on it at compile time. getIdentifier returns 0 when the
            // resource is missing.
            int id = ctx.getResources().getIdentifier(
                    "mb_colorPrimary",
                    "color",
                    ctx.getPackageName());
            if (id != 0) {
                try {
                    return androidx.core.content.ContextCompat.getColor(ctx, id);
                } catch (Exception ignored) {
                    // 回退默认
                }
            }
        }
        // Opaque ARGB fallback, used when there is no context, no resource, or a failed read.
        return 0xFFE9402F;
    }
}
