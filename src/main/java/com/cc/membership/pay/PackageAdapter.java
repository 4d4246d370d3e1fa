/*
 * Shows a list of payment products as rows inside a LinearLayout and tracks which row is selected.
 * setPackages copies the list, selects the first item, marks it as recommended and tells the
 * listener. attach, setClickable and each accepted tap then rebuild every row through bindAll.
 * Each row shows the product's name, validity and price, plus a struck-through list price, a
 * savings amount and a discount label when the prices support them. Until a container is attached,
 * calls only update state and draw nothing.
 */
package com.cc.membership.pay;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.membership.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PackageAdapter {

    /**
     * Called with the new selection after every setPackages call, where it receives null for an
     * empty list, and after each tap that changes the selection.
     */
    public interface OnPackageSelectListener {
        void onPackageSelected(WeChatPayModels.PayProduct product);
    }

    private final List<WeChatPayModels.PayProduct> packages = new ArrayList<>();
    private LinearLayout container;
    private OnPackageSelectListener selectListener;
    /**
     * Index into packages, or -1 for none; getSelectedProduct treats any out-of-range value as no
     * selection.
     */
    private int selectedPosition = -1;
    /**
     * Only decides which row shows the recommend badge; it is 0 for a non-empty list and -1
     * otherwise.
     */
    private int recommendedPosition = -1;
    /**
     * When false, taps are ignored and rows are drawn faded, but the current selection is kept.
     */
    private boolean clickable = true;

    public void attach(LinearLayout container) {
        this.container = container;
        // Binding here makes packages set before attach appear as soon as the container exists.
        bindAll();
    }

    public void setOnPackageSelectListener(OnPackageSelectListener listener) {
        this.selectListener = listener;
    }

    public void setPackages(List<WeChatPayModels.PayProduct> products) {
        packages.clear();
        if (products != null) {
            packages.addAll(products);
        }
        recommendedPosition = computeRecommended();
        // Replacing the list resets the selection to the recommended index, so an earlier choice
        // is dropped even if the same product comes back.
        selectedPosition = recommendedPosition;
        bindAll();
        // Fires even if the selection did not change.
        if (selectListener != null) {
            selectListener.onPackageSelected(getSelectedProduct());
        }
    }

    public void setClickable(boolean clickable) {
        // Skips a full rebuild when the flag is unchanged.
        if (this.clickable == clickable) {
            return;
        }
        this.clickable = clickable;
        bindAll();
    }

    public WeChatPayModels.PayProduct getSelectedProduct() {
        if (selectedPosition < 0 || selectedPosition >= packages.size()) {
            return null;
        }
        return packages.get(selectedPosition);
    }

    public int getItemCount() {
        return packages.size();
    }

    private void select(int position) {
        // Taps while not clickable, out-of-range positions and taps on the selected row are
        // ignored, so the listener hears only real changes.
        if (!clickable || position < 0 || position >= packages.size()) {
            return;
        }
        if (position == selectedPosition) {
            return;
        }
        selectedPosition = position;
        bindAll();
        if (selectListener != null) {
            selectListener.onPackageSelected(packages.get(position));
        }
    }

    private void bindAll() {
        if (container == null) {
            return;
        }
        // Every row is removed and inflated again on each call, so no row view or click handler
        // outlives a rebind.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        for (int i = 0; i < packages.size(); i++) {
            View view = inflater.inflate(R.layout.item_mb_package, container, false);
            // An effectively final copy, so each lambda captures its own row index rather than the
            // loop variable.
            int position = i;
            WeChatPayModels.PayProduct product = packages.get(position);
            boolean selected = position == selectedPosition;
            boolean recommended = position == recommendedPosition;
            // Rows keep a click listener while not clickable because select rejects the tap
            // itself.
            bindItem(view, product, position, selected, recommended, clickable, v -> select(position));
            container.addView(view);
        }
    }

    private void bindItem(View view, WeChatPayModels.PayProduct product, int position,
                          boolean selected, boolean recommended, boolean available,
                          View.OnClickListener clickListener) {
        TextView tvName = view.findViewById(R.id.tvPackageName);
        TextView tvDesc = view.findViewById(R.id.tvPackageDesc);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        TextView tvOriginalPrice = view.findViewById(R.id.tvOriginalPrice);
        TextView tvDiscount = view.findViewById(R.id.tvDiscount);
        TextView tvSavings = view.findViewById(R.id.tvSavings);
        TextView tvRecommend = view.findViewById(R.id.tvRecommend);
        ImageView ivCheck = view.findViewById(R.id.ivCheck);

        if (tvOriginalPrice != null) {
            tvOriginalPrice.setPaintFlags(tvOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (tvName != null) tvName.setText(product.productName == null ? "未命名套餐" : product.productName);
        if (tvDesc != null) tvDesc.setText(formatDesc(product));
        if (tvPrice != null) tvPrice.setText(formatPrice(product));
        bindDiscount(product, tvOriginalPrice, tvDiscount, tvSavings);
        if (tvRecommend != null) tvRecommend.setVisibility(recommended ? View.VISIBLE : View.GONE);
        if (ivCheck != null) ivCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
        view.setSelected(selected);
        // Unavailable rows stay visible but drawn at 75% opacity.
        view.setAlpha(available ? 1f : 0.75f);
        view.setOnClickListener(clickListener);
    }

    /**
     * The list price, savings and discount label all compare against the price from salePriceOf.
     * Example: listPrice 3000 and amountTotal 1800 with no salePrice give a sale price of 1800, so
     * ¥30.00 is shown struck through and the savings read ¥12.00.
     */
    private void bindDiscount(WeChatPayModels.PayProduct product, TextView tvOriginalPrice, TextView tvDiscount, TextView tvSavings) {
        int salePrice = salePriceOf(product);
        // Both prices must be positive and the list price strictly higher; otherwise the original
        // price and savings are hidden.
        boolean hasListPrice = product.listPrice > 0 && salePrice > 0 && product.listPrice > salePrice;
        if (tvOriginalPrice != null) {
            if (hasListPrice) {
                tvOriginalPrice.setVisibility(View.VISIBLE);
                tvOriginalPrice.setText(formatCents(product.listPrice));
            } else {
                tvOriginalPrice.setVisibility(View.GONE);
                tvOriginalPrice.setText("");
            }
        }
        // Can be zero or negative when there is no real list price, but it is only shown when
        // hasListPrice holds.
        int saving = product.listPrice - salePrice;
        if (tvSavings != null) {
            if (hasListPrice && saving > 0) {
                tvSavings.setVisibility(View.VISIBLE);
                tvSavings.setText("立省 " + formatCents(saving));
            } else {
                tvSavings.setVisibility(View.GONE);
                tvSavings.setText("");
            }
        }
        String label = discountLabelOf(product, hasListPrice, salePrice);
        if (tvDiscount != null) {
            if (!TextUtils.isEmpty(label)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(label);
            } else {
                tvDiscount.setVisibility(View.GONE);
                tvDiscount.setText("");
            }
        }
    }

    /**
     * The pick depends only on position: the first product, or -1 when the list is empty.
     */
    private int computeRecommended() {
        if (packages.isEmpty()) {
            return -1;
        }
        return 0;
    }

    private String formatDesc(WeChatPayModels.PayProduct product) {
        // 1 to 9999 days shows the count, 10000 or more shows a long-term label, and zero or less
        // falls back to planType or an empty string.
        if (product.durationDays > 0 && product.durationDays < 10000) {
            return "有效期 " + product.durationDays + " 天";
        }
        if (product.durationDays >= 10000) {
            return "长期有效";
        }
        return product.planType == null ? "" : product.planType;
    }

    private String formatPrice(WeChatPayModels.PayProduct product) {
        // A displayPrice from the server wins; otherwise amountTotal in cents becomes yuan, so
        // 1990 gives ¥19.90, and zero or less gives an empty string.
        if (!TextUtils.isEmpty(product.displayPrice)) {
            return product.displayPrice;
        }
        if (product.amountTotal > 0) {
            return String.format(Locale.CHINA, "¥%.2f", product.amountTotal / 100.0);
        }
        return "";
    }

    /**
     * Order of preference is priceBadge, then discountLabel, then a label built from a rate. The
     * rate comes from discountRate, or from the sale-to-list price ratio when that is missing,
     * unparsable or not positive.
     */
    private String discountLabelOf(WeChatPayModels.PayProduct product, boolean hasListPrice, int salePrice) {
        if (!TextUtils.isEmpty(product.priceBadge)) {
            return product.priceBadge;
        }
        if (!TextUtils.isEmpty(product.discountLabel)) {
            return product.discountLabel;
        }
        double rate = parseDiscountRate(product.discountRate);
        if (rate <= 0d && hasListPrice) {
            rate = salePrice / 1d / (double) product.listPrice;
        }
        // A rate outside the open range 0 to 1 means no discount, so no label is shown.
        if (rate <= 0d || rate >= 1d) {
            return "";
        }
        // Example: sale 1800 over list 3000 gives rate 0.6 and value 6.0, which is within 0.05 of
        // 6, so the label is 6折; a rate of 0.85 gives 8.5折.
        double discountValue = rate * 10d;
        if (Math.abs(discountValue - Math.round(discountValue)) < 0.05d) {
            return String.format(Locale.CHINA, "%d折", Math.round(discountValue));
        }
        return String.format(Locale.CHINA, "%.1f折", discountValue);
    }

    private double parseDiscountRate(String value) {
        // Empty or non-numeric text counts as 0, which makes the caller fall back to the price
        // ratio.
        if (TextUtils.isEmpty(value)) {
            return 0d;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return 0d;
        }
    }

    private String formatCents(int amountCents) {
        // Turns cents into yuan with two decimals, so 1200 gives ¥12.00.
        return String.format(Locale.CHINA, "¥%.2f", amountCents / 100.0);
    }

    private static int salePriceOf(WeChatPayModels.PayProduct product) {
        // A positive salePrice takes precedence; otherwise amountTotal is treated as the sale
        // price.
        return product.salePrice > 0 ? product.salePrice : product.amountTotal;
    }

}
