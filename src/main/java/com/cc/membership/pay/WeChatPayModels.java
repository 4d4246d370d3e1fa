/*
 * Plain data holders for the payment flow: products for sale, the prepay order returned for a
 * purchase, the parameters passed to WeChat, and an order's status with the resulting membership.
 * Fields are public, mutable and unvalidated. PackageAdapter and WeChatPayManager read them
 * directly. Money amounts are int cents.
 */
package com.cc.membership.pay;

import java.util.ArrayList;
import java.util.List;

public final class WeChatPayModels {

    private WeChatPayModels() {}

    public static class ProductList {
        public final List<PayProduct> products = new ArrayList<>();
    }

    public static class PayProduct {
        public String productId;
        public String productName;
        public String planType;
        public int amountTotal;
        public String currency;
        public String platform;
        public String provider;
        public boolean enabled = true;
        /**
         * Counted in days; PackageAdapter treats 10000 or more as long-term and zero or less as
         * unset.
         */
        public int durationDays;
        public String displayPrice;
        public int listPrice;
        public int salePrice;
        public String discountLabel;
        /**
         * Text parsed as a fraction such as 0.8; bad values count as absent.
         */
        public String discountRate;
        public String priceBadge;
        public int sortOrder;
        public int originalIndex;
    }

    public static class PrepayOrder {
        public String outTradeNo;
        public String productId;
        public int amountTotal;
        public PayParams payParams;
    }

    public static class PayParams {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String packageValue;
        public String nonceStr;
        public String timeStamp;
        public String sign;
    }

    public static class OrderStatus {
        public String outTradeNo;
        public String tradeState;
        public String tradeStateDesc;
        public String successTime;
        public boolean paid;
        public AndroidMembership membership;
    }

    public static class AndroidMembership {
        public String productId;
        public String productName;
        public String planType;
        public String expiresAt;
        public long expiresAtMs;
        public long serverTimeMs;
        public boolean isActive;
    }
}
