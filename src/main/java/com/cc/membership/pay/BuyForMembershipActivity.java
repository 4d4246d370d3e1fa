/*
 * Shows the membership products, buys the chosen one through a WeChat prepay order, and then
 * confirms the payment by asking the server for the order's status. A purchase goes through
 * onPackageClick, which calls repository.prepay, saves the order in paySession and launches
 * WeChatPayManager. The result arrives through onPayResult or onResume, and queryPendingOrder
 * retries on a fixed delay table. The pending order held by paySession, together with the
 * submittingOrder and queryingOrder flags, decides whether a new purchase may start. On a paid
 * order, the membership is packed into the result Intent, and callers read it back with
 * membershipFromResult.
 */
package com.cc.membership.pay;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.cc.membership.MembershipSDK;
import com.cc.membership.R;
import com.cc.membership.activity.BaseUpActivity;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.premium.PrivilegeListBinder;
import com.cc.membership.utils.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Membership purchase page: product loading, order creation, WeChat launch,
 * callback handling and order status query fallback.
 */
public class BuyForMembershipActivity extends BaseUpActivity implements WeChatPayResultBus.Listener {
    /**
     * Result extra keys, written by putMembershipResult and read by membershipFromResult;
     * membershipFromResult also uses the expires-at-ms key to tell whether any membership was
     * returned.
     */
    public static final String EXTRA_MEMBERSHIP_IS_ACTIVE = "membership_is_active";
    public static final String EXTRA_MEMBERSHIP_PRODUCT_ID = "membership_product_id";
    public static final String EXTRA_MEMBERSHIP_PRODUCT_NAME = "membership_product_name";
    public static final String EXTRA_MEMBERSHIP_PLAN_TYPE = "membership_plan_type";
    public static final String EXTRA_MEMBERSHIP_EXPIRES_AT = "membership_expires_at";
    public static final String EXTRA_MEMBERSHIP_EXPIRES_AT_MS = "membership_expires_at_ms";
    public static final String EXTRA_MEMBERSHIP_SERVER_TIME_MS = "membership_server_time_ms";
    /**
     * Indexed by currentQueryAttempt. Index 0 is the first query, which runs at once. At most two
     * more queries are then scheduled, after 2000 ms and then 5000 ms, because attempts stop at
     * length - 1 = 2.
     */
    private static final long[] QUERY_RETRY_DELAYS_MS = {0L, 2000L, 5000L};
    /**
     * Five minutes; isPendingOrderStale treats a pending order older than this as abandoned.
     */
    private static final long PENDING_ORDER_MAX_AGE_MS = 5L * 60L * 1000L;
    private static final String MEMBER_AGREEMENT_LABEL = "《会员服务协议》";
    private static final String PRIVACY_POLICY_LABEL = "《隐私政策》";
    /**
     * Both labels are embedded verbatim so that applyAgreementSpan can find them again with
     * indexOf and put the link spans on them.
     */
    private static final String AGREEMENT_TEXT = "我已同意" + MEMBER_AGREEMENT_LABEL + "和" + PRIVACY_POLICY_LABEL;

    /**
     * Bound to the main looper so scheduled retries run on the UI thread; its queue is emptied in
     * both onPause and onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from the prepay request until WeChat is launched or fails to launch; together with a
     * pending order it locks the product list and the pay button.
     */
    private boolean submittingOrder = false;
    /**
     * Stops status requests from overlapping, for example when onResume and onPayResult both start
     * a query; each callback clears it before its inactive check.
     */
    private boolean queryingOrder = false;
    /**
     * Current index into QUERY_RETRY_DELAYS_MS; it is reset to 0 for each new order and for each
     * fresh query round.
     */
    private int currentQueryAttempt = 0;
    /**
     * Set in onDestroy and read by isInactive, so callbacks that arrive late leave the UI alone.
     */
    private boolean destroyed = false;

    private PackageAdapter adapter;
    private AuthSession authSession;
    private WeChatPayRepository repository;
    private WeChatPaySession paySession;

    private LinearLayout pendingCard;
    private LinearLayout packageListContainer;
    private TextView pendingInfoView;
    private TextView emptyText;
    private Button emptyRetry;
    private LinearLayout emptyState;
    private TextView bottomSelectedView;
    private TextView bottomPriceView;
    private Button btnPay;
    private CheckBox agreementCheckbox;
    private TextView agreementTextView;
    private View agreementRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_for_membership);
        setTitle("会员套餐");
        ThemeHelper.applyThemeToActionBar(this);
        authSession = new AuthSession(this);
        repository = new WeChatPayRepository(this);
        paySession = new WeChatPaySession(this);
        packageListContainer = findViewById(R.id.rvPackages);
        emptyState = findViewById(R.id.buy_empty_state);
        emptyText = findViewById(R.id.buy_empty_text);
        emptyRetry = findViewById(R.id.buy_empty_retry);
        // Retry reloads only the product list; it does not touch any pending order.
        emptyRetry.setOnClickListener(v -> loadProducts());
        pendingCard = findViewById(R.id.buy_pending_card);
        pendingInfoView = findViewById(R.id.buy_pending_info);
        ViewGroup privilegeContainer = findViewById(R.id.privilege_list_container);
        PrivilegeListBinder.bind(privilegeContainer, MembershipSDK.getPrivileges());
        adapter = new PackageAdapter();
        adapter.attach(packageListContainer);
        bottomSelectedView = findViewById(R.id.tvBottomSelected);
        bottomPriceView = findViewById(R.id.tvBottomPrice);
        btnPay = findViewById(R.id.btnPay);
        agreementCheckbox = findViewById(R.id.buy_agreement_checkbox);
        agreementTextView = findViewById(R.id.buy_agreement_text);
        agreementRow = findViewById(R.id.buy_agreement_row);
        bindAgreementText();
        agreementRow.setOnClickListener(v -> toggleAgreementAccepted());
        // Selecting a product only refreshes the bottom bar; the purchase itself starts from the
        // pay button.
        adapter.setOnPackageSelectListener(product -> updateBottomBar());
        // Does nothing until a product is selected. If the agreement box is unchecked, the consent
        // dialog opens, and agreeing checks the box and then continues into onPackageClick with
        // the same product.
        btnPay.setOnClickListener(v -> {
            final WeChatPayModels.PayProduct product = adapter.getSelectedProduct();
            if (product == null) {
                return;
            }
            if (!agreementCheckbox.isChecked()) {
                showAgreementConsentDialog(() -> onPackageClick(product));
                return;
            }
            onPackageClick(product);
        });
        // No product is selected yet, so this shows the prompt text and disables the pay button.
        updateBottomBar();
        ThemeHelper.applyThemeToActionBar(this);
        // When there is no login, ensureLoggedIn has already called finish(), so products are not
        // loaded.
        if (!ensureLoggedIn()) {
            return;
        }
        loadProducts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WeChatPayResultBus.register(this);
        clearStalePendingOrderIfNeeded();
        updatePendingCard();
        if (paySession.hasPendingOrder()) {
            startPendingOrderQuery(true);
        }
    }

    @Override
    protected void onPause() {
        // Removing the callbacks cancels any retry still queued; the next onResume starts a new
        // round from attempt 0.
        WeChatPayResultBus.unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before the cleanup, so that repository callbacks still in flight see the activity as
        // inactive.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (repository != null) {
            repository.cancelAll();
        }
        super.onDestroy();
    }

    protected boolean shouldShowCpOnResume() {
        return false;
    }

    @Override
    public void onPayResult(int errCode) {
        if (isInactive()) {
            return;
        }
        // The code treats -2 as a user cancel: it shows a toast, drops the local pending order and
        // closes the order on the server. Every other code, including success, is confirmed by a
        // status query that is not silent.
        if (errCode == -2) {
            Toast.makeText(this, "支付已取消，可重新选择套餐", Toast.LENGTH_SHORT).show();
            releasePendingOrder(paySession.getPendingOrder(), true, null);
            return;
        }
        Toast.makeText(this, payResultHint(errCode), Toast.LENGTH_SHORT).show();
        startPendingOrderQuery(false);
    }

    /**
     * Returns false after finishing the activity, so every caller must return at once when it gets
     * false.
     */
    private boolean ensureLoggedIn() {
        if (authSession.isLoggedIn()) {
            return true;
        }
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        finish();
        return false;
    }

    /**
     * Without server config it only shows a toast and leaves the current list as it is. On
     * success, null data or a null product list counts as zero products. Zero products show the
     * empty state with retry; any other count shows the list.
     */
    private void loadProducts() {
        if (!repository.hasServerConfig()) {
            Toast.makeText(this, "请先配置 AUTH_BASE_URL / API_APP_KEY / WX_APP_ID", Toast.LENGTH_SHORT).show();
            return;
        }
        repository.getProducts(new WeChatPayRepository.Callback<WeChatPayModels.ProductList>() {
            @Override
            public void onSuccess(WeChatPayModels.ProductList data) {
                if (isInactive()) {
                    return;
                }
                int count = data == null || data.products == null ? 0 : data.products.size();
                if (MembershipSDK.isDebug()) {
                    Log.d("BuyForMembership", "loadProducts success count=" + count);
                }
                adapter.setPackages(data == null ? null : data.products);
                // Applies the current lock state, from submittingOrder and any pending order, to
                // the newly added items.
                refreshAdapterClickable();
                if (count == 0) {
                    showEmptyState("暂无可用套餐", true);
                } else {
                    hideEmptyState();
                }
            }

            @Override
            public void onError(String message) {
                if (isInactive()) {
                    return;
                }
                // Replaces the list with a retry prompt and also shows the server's message as a
                // toast.
                showEmptyState("加载失败，请重试", true);
                Toast.makeText(BuyForMembershipActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each view is checked for null, so this can be called before or without a bound layout.
     */
    private void showEmptyState(String message, boolean showRetry) {
        if (emptyState != null) {
            emptyState.setVisibility(View.VISIBLE);
        }
        if (packageListContainer != null) {
            packageListContainer.setVisibility(View.GONE);
        }
        if (emptyText != null) {
            emptyText.setText(message);
        }
        if (emptyRetry != null) {
            emptyRetry.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        }
    }

    private void hideEmptyState() {
        if (emptyState != null) {
            emptyState.setVisibility(View.GONE);
        }
        if (packageListContainer != null) {
            packageListContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refuses to run while a prepay is in flight or an order is pending. Prepay success saves the
     * pending order before WeChat launches, so a later pay result or resume can find it. A failed
     * launch clears only the local order and does not close the server order. A successful launch
     * clears the submitting flag but keeps the pending order, so the list and button stay locked
     * until the order is resolved.
     */
    public void onPackageClick(WeChatPayModels.PayProduct product) {
        if (!ensureLoggedIn()) {
            return;
        }
        if (submittingOrder || paySession.hasPendingOrder()) {
            Toast.makeText(this, "当前已有待确认订单，请稍候", Toast.LENGTH_SHORT).show();
            updatePendingCard();
            return;
        }
        if (!repository.hasServerConfig()) {
            Toast.makeText(this, "请先配置 AUTH_BASE_URL / API_APP_KEY / WX_APP_ID", Toast.LENGTH_SHORT).show();
            return;
        }

        // Locks the UI before the request, so a second tap cannot send another prepay.
        setSubmittingOrder(true);
        repository.prepay(authSession, product.productId, new WeChatPayRepository.Callback<WeChatPayModels.PrepayOrder>() {
            @Override
            public void onSuccess(WeChatPayModels.PrepayOrder data) {
                if (isInactive()) {
                    return;
                }
                paySession.savePendingOrder(data);
                // A new order gets the full retry budget.
                currentQueryAttempt = 0;
                updatePendingCard();
                WeChatPayManager.pay(BuyForMembershipActivity.this, data, new WeChatPayManager.Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        if (isInactive()) {
                            return;
                        }
                        setSubmittingOrder(false);
                    }

                    @Override
                    public void onError(String message) {
                        if (isInactive()) {
                            return;
                        }
                        setSubmittingOrder(false);
                        paySession.clearPendingOrder();
                        updatePendingCard();
                        Toast.makeText(BuyForMembershipActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(String message) {
                if (isInactive()) {
                    return;
                }
                // No pending order was saved, so only the lock needs to be released.
                setSubmittingOrder(false);
                Toast.makeText(BuyForMembershipActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing unless the saved order is pending and has a non-empty trade number. Resetting
     * the attempt gives every entry point, resume or pay result, a full set of retries.
     */
    private void startPendingOrderQuery(boolean silent) {
        WeChatPaySession.PendingOrder pendingOrder = paySession.getPendingOrder();
        if (!pendingOrder.pending || pendingOrder.outTradeNo == null || pendingOrder.outTradeNo.length() == 0) {
            return;
        }
        currentQueryAttempt = 0;
        queryPendingOrder(pendingOrder, silent);
    }

    /**
     * Handles each result in this order: paid leads to finishPaidOrder; a retryable state with
     * budget left leads to another query; an order that should not keep waiting is released and
     * closed on the server; otherwise the card stays. Example: NOTPAY at attempt 0 retries after 2
     * s, then after 5 s; if still NOTPAY at attempt 2, the order is released.
     */
    private void queryPendingOrder(final WeChatPaySession.PendingOrder pendingOrder, final boolean silent) {
        if (queryingOrder) {
            return;
        }
        queryingOrder = true;
        repository.getOrderStatus(authSession, pendingOrder.outTradeNo, new WeChatPayRepository.Callback<WeChatPayModels.OrderStatus>() {
            @Override
            public void onSuccess(WeChatPayModels.OrderStatus status) {
                queryingOrder = false;
                if (isInactive()) {
                    return;
                }
                if (status.paid) {
                    finishPaidOrder(status.membership);
                    return;
                }
                // Both conditions must hold. Once the budget runs out, even a retryable state
                // falls through to the waiting check.
                if (shouldRetry(status) && currentQueryAttempt < QUERY_RETRY_DELAYS_MS.length - 1) {
                    scheduleNextQuery(pendingOrder);
                    return;
                }
                // Any state other than USERPAYING, or any stale order, ends here. The toast is
                // suppressed only on silent rounds.
                if (!shouldKeepWaiting(pendingOrder, status)) {
                    String message = silent ? null : "订单未完成，可重新选择套餐";
                    releasePendingOrder(pendingOrder, true, message);
                    return;
                }
                // The user is still paying on a fresh order. The order stays pending and the UI
                // stays locked until the next resume or pay result starts another round.
                if (!silent) {
                    Toast.makeText(BuyForMembershipActivity.this,
                            "支付未完成：" + tradeStateText(status.tradeState, status.tradeStateDesc),
                            Toast.LENGTH_SHORT).show();
                }
                updatePendingCard();
            }

            @Override
            public void onError(String message) {
                // Network or server errors are retried whatever the state. After the last attempt
                // fails, the pending order is kept as it is.
                queryingOrder = false;
                if (isInactive()) {
                    return;
                }
                if (!silent) {
                    Toast.makeText(BuyForMembershipActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                if (currentQueryAttempt < QUERY_RETRY_DELAYS_MS.length - 1) {
                    scheduleNextQuery(pendingOrder);
                }
            }
        });
    }

    /**
     * Returns false for null or paid. States are compared after normalizing, so case and
     * surrounding spaces do not matter.
     */
    private boolean shouldRetry(WeChatPayModels.OrderStatus status) {
        if (status == null || status.paid) {
            return false;
        }
        String tradeState = normalizeTradeState(status.tradeState);
        return "NOTPAY".equals(tradeState)
                || "PREPAY_CREATED".equals(tradeState)
                || "USERPAYING".equals(tradeState);
    }

    /**
     * Only a USERPAYING status on a pending order that is not stale counts as worth waiting for; a
     * null order or status, or a paid status, returns false.
     */
    private boolean shouldKeepWaiting(WeChatPaySession.PendingOrder pendingOrder, WeChatPayModels.OrderStatus status) {
        if (pendingOrder == null || isPendingOrderStale(pendingOrder) || status == null || status.paid) {
            return false;
        }
        String tradeState = normalizeTradeState(status.tradeState);
        return "USERPAYING".equals(tradeState);
    }

    /**
     * Increments before reading the delay, so the first scheduled retry uses 2000 ms, not the
     * immediate 0. Example: attempt 0 becomes 1 with 2000 ms; 1 becomes 2 with 5000 ms; at 2 it
     * only refreshes the card. Scheduled queries always pass silent as false.
     */
    private void scheduleNextQuery(final WeChatPaySession.PendingOrder pendingOrder) {
        if (currentQueryAttempt >= QUERY_RETRY_DELAYS_MS.length - 1) {
            updatePendingCard();
            return;
        }
        currentQueryAttempt++;
        final long delayMs = QUERY_RETRY_DELAYS_MS[currentQueryAttempt];
        handler.postDelayed(() -> queryPendingOrder(pendingOrder, false), delayMs);
    }

    /**
     * Clears the saved order before the inactive check, so stored state is reset even when the UI
     * is gone. The result is RESULT_OK; membership extras are added only when expiresAtMs is
     * positive.
     */
    private void finishPaidOrder(WeChatPayModels.AndroidMembership membership) {
        paySession.clearPendingOrder();
        currentQueryAttempt = 0;
        updatePendingCard();
        if (isInactive()) {
            return;
        }
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        putMembershipResult(data, membership);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Clears only local state and does not close the server order. onResume redraws the card right
     * after this.
     */
    private void clearStalePendingOrderIfNeeded() {
        WeChatPaySession.PendingOrder pendingOrder = paySession.getPendingOrder();
        if (!pendingOrder.pending || !isPendingOrderStale(pendingOrder)) {
            return;
        }
        paySession.clearPendingOrder();
        currentQueryAttempt = 0;
        refreshAdapterClickable();
    }

    /**
     * A missing timestamp counts as stale, and so does a negative age, meaning the clock is behind
     * lastPayAt. Example: lastPayAt six minutes ago gives 360000 > 300000, so the order is stale.
     */
    private boolean isPendingOrderStale(WeChatPaySession.PendingOrder pendingOrder) {
        if (pendingOrder == null || pendingOrder.lastPayAt <= 0L) {
            return true;
        }
        long ageMs = System.currentTimeMillis() - pendingOrder.lastPayAt;
        return ageMs < 0L || ageMs > PENDING_ORDER_MAX_AGE_MS;
    }

    /**
     * Does nothing unless the given order is pending and has a trade number. The trade number for
     * the server close comes from the argument, so it survives clearPendingOrder.
     */
    private void releasePendingOrder(WeChatPaySession.PendingOrder pendingOrder, boolean closeRemoteOrder, String message) {
        if (pendingOrder == null || !pendingOrder.pending || pendingOrder.outTradeNo == null || pendingOrder.outTradeNo.length() == 0) {
            return;
        }
        paySession.clearPendingOrder();
        currentQueryAttempt = 0;
        refreshAdapterClickable();
        updatePendingCard();
        // The toast is skipped for a null or empty message, and also once the activity is
        // finishing.
        if (message != null && message.length() > 0 && !isInactive()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        if (closeRemoteOrder) {
            closeRemoteOrderSilently(pendingOrder.outTradeNo);
        }
    }

    /**
     * The close request ignores its outcome; both callbacks are empty, so failures are dropped.
     */
    private void closeRemoteOrderSilently(String outTradeNo) {
        if (outTradeNo == null || outTradeNo.length() == 0 || repository == null) {
            return;
        }
        repository.closeOrder(authSession, outTradeNo, new WeChatPayRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * For the caller's activity result. Returns null when the extras are absent or expiresAtMs is
     * not positive, matching putMembershipResult, which writes nothing in that case.
     */
    public static WeChatPayModels.AndroidMembership membershipFromResult(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_MEMBERSHIP_EXPIRES_AT_MS)) {
            return null;
        }
        WeChatPayModels.AndroidMembership membership = new WeChatPayModels.AndroidMembership();
        membership.isActive = data.getBooleanExtra(EXTRA_MEMBERSHIP_IS_ACTIVE, false);
        membership.productId = data.getStringExtra(EXTRA_MEMBERSHIP_PRODUCT_ID);
        membership.productName = data.getStringExtra(EXTRA_MEMBERSHIP_PRODUCT_NAME);
        membership.planType = data.getStringExtra(EXTRA_MEMBERSHIP_PLAN_TYPE);
        membership.expiresAt = data.getStringExtra(EXTRA_MEMBERSHIP_EXPIRES_AT);
        membership.expiresAtMs = data.getLongExtra(EXTRA_MEMBERSHIP_EXPIRES_AT_MS, 0L);
        membership.serverTimeMs = data.getLongExtra(EXTRA_MEMBERSHIP_SERVER_TIME_MS, 0L);
        return membership.expiresAtMs > 0L ? membership : null;
    }

    private void putMembershipResult(Intent data, WeChatPayModels.AndroidMembership membership) {
        if (data == null || membership == null || membership.expiresAtMs <= 0L) {
            return;
        }
        data.putExtra(EXTRA_MEMBERSHIP_IS_ACTIVE, membership.isActive);
        data.putExtra(EXTRA_MEMBERSHIP_PRODUCT_ID, membership.productId);
        data.putExtra(EXTRA_MEMBERSHIP_PRODUCT_NAME, membership.productName);
        data.putExtra(EXTRA_MEMBERSHIP_PLAN_TYPE, membership.planType);
        data.putExtra(EXTRA_MEMBERSHIP_EXPIRES_AT, membership.expiresAt);
        data.putExtra(EXTRA_MEMBERSHIP_EXPIRES_AT_MS, membership.expiresAtMs);
        data.putExtra(EXTRA_MEMBERSHIP_SERVER_TIME_MS, membership.serverTimeMs);
    }

    /**
     * Every change to the flag redraws the list lock, the bottom bar and the pending card.
     */
    private void setSubmittingOrder(boolean submittingOrder) {
        this.submittingOrder = submittingOrder;
        refreshAdapterClickable();
        updatePendingCard();
    }

    private void refreshAdapterClickable() {
        // The same lock rule is used by updateBottomBar: a purchase may start only when none is
        // submitting and none is pending.
        boolean clickable = !submittingOrder && !paySession.hasPendingOrder();
        adapter.setClickable(clickable);
        updateBottomBar();
    }

    /**
     * With no selection the pay button is disabled. Otherwise it is enabled under the same rule as
     * the list lock, and its label switches to a processing text while locked.
     */
    private void updateBottomBar() {
        if (btnPay == null) {
            return;
        }
        WeChatPayModels.PayProduct selected = adapter == null ? null : adapter.getSelectedProduct();
        if (selected == null) {
            bottomSelectedView.setText("请选择套餐");
            bottomPriceView.setText("");
            btnPay.setEnabled(false);
            btnPay.setText("立即支付");
            return;
        }
        // A product with a null name is shown with a generic label.
        bottomSelectedView.setText("已选 " + (selected.productName == null ? "套餐" : selected.productName));
        bottomPriceView.setText(formatProductPrice(selected));
        boolean enabled = !submittingOrder && !paySession.hasPendingOrder();
        btnPay.setEnabled(enabled);
        btnPay.setText(enabled ? "立即支付" : "处理中…");
    }

    /**
     * A non-empty display string from the server wins. Otherwise amountTotal is read as cents, so
     * 1990 gives ¥19.90; zero or less gives an empty string.
     */
    private String formatProductPrice(WeChatPayModels.PayProduct product) {
        if (!TextUtils.isEmpty(product.displayPrice)) {
            return product.displayPrice;
        }
        if (product.amountTotal > 0) {
            return String.format(Locale.CHINA, "¥%.2f", product.amountTotal / 100.0);
        }
        return "";
    }

    /**
     * Hidden unless the saved order is pending and has a trade number. The amount is converted
     * from cents, so 990 shows as 9.90 yuan; a time of 0 or less shows as unknown.
     */
    private void updatePendingCard() {
        WeChatPaySession.PendingOrder pendingOrder = paySession.getPendingOrder();
        if (!pendingOrder.pending || pendingOrder.outTradeNo == null || pendingOrder.outTradeNo.length() == 0) {
            pendingCard.setVisibility(View.GONE);
            pendingInfoView.setText("");
            return;
        }
        pendingCard.setVisibility(View.VISIBLE);
        pendingInfoView.setText("订单号：" + pendingOrder.outTradeNo
                + "\n商品：" + fallback(pendingOrder.productId, "未知")
                + "\n金额：" + String.format(Locale.CHINA, "%.2f 元", pendingOrder.amountTotal / 100.0)
                + "\n发起时间：" + formatTime(pendingOrder.lastPayAt));
    }

    /**
     * Any code other than 0 or -2 gets the generic "querying" text.
     */
    private String payResultHint(int errCode) {
        if (errCode == 0) {
            return "微信支付已返回，正在确认订单...";
        }
        if (errCode == -2) {
            return "支付已取消，正在确认订单...";
        }
        return "支付结果待确认，正在查询...";
    }

    /**
     * A non-empty description from the server takes priority. Otherwise known states are mapped to
     * text, an unrecognised state is shown in its normalized form, and an empty state gets an
     * unknown label.
     */
    private String tradeStateText(String tradeState, String tradeStateDesc) {
        if (tradeStateDesc != null && tradeStateDesc.length() > 0) {
            return tradeStateDesc;
        }
        String normalized = normalizeTradeState(tradeState);
        if ("SUCCESS".equals(normalized)) {
            return "支付成功";
        }
        if ("NOTPAY".equals(normalized)) {
            return "待支付";
        }
        if ("USERPAYING".equals(normalized)) {
            return "用户支付中";
        }
        if ("CLOSED".equals(normalized)) {
            return "订单已关闭";
        }
        if ("FAILED".equals(normalized)) {
            return "支付失败";
        }
        return normalized.length() == 0 ? "未知状态" : normalized;
    }

    private String normalizeTradeState(String tradeState) {
        // Locale.US keeps upper-casing independent of the device language when comparing with the
        // English state names.
        return tradeState == null ? "" : tradeState.trim().toUpperCase(Locale.US);
    }

    private String fallback(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }

    /**
     * Zero or negative times are shown as unknown; other times are formatted in the device's
     * locale and time zone.
     */
    private String formatTime(long timeMs) {
        if (timeMs <= 0L) {
            return "未知";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(timeMs));
    }

    @Override
    public void onBackPressed() {
        final WeChatPaySession.PendingOrder pendingOrder = paySession.getPendingOrder();
        if (!pendingOrder.pending || pendingOrder.outTradeNo == null || pendingOrder.outTradeNo.length() == 0) {
            super.onBackPressed();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("关闭未支付订单")
                .setMessage("当前存在待确认的微信支付订单，返回时可选择关闭。")
                .setNegativeButton("继续保留", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BuyForMembershipActivity.super.onBackPressed();
                    }
                })
                .setPositiveButton("关闭订单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePendingOrderAndExit(pendingOrder);
                    }
                })
                .show();
    }

    /**
     * Either way the local order is released without a second server close (false) and the
     * activity exits. On error the local state is still cleared, and the toast tells the user they
     * can order again.
     */
    private void closePendingOrderAndExit(final WeChatPaySession.PendingOrder pendingOrder) {
        repository.closeOrder(authSession, pendingOrder.outTradeNo, new WeChatPayRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                releasePendingOrder(pendingOrder, false, null);
                if (isInactive()) {
                    return;
                }
                Toast.makeText(BuyForMembershipActivity.this, "订单已关闭", Toast.LENGTH_SHORT).show();
                BuyForMembershipActivity.super.onBackPressed();
            }

            @Override
            public void onError(String message) {
                if (isInactive()) {
                    return;
                }
                releasePendingOrder(pendingOrder, false, null);
                Toast.makeText(BuyForMembershipActivity.this, "已解除本地待确认订单，可重新下单", Toast.LENGTH_SHORT).show();
                BuyForMembershipActivity.super.onBackPressed();
            }
        });
    }

    /**
     * Joins the local destroyed flag with the framework's finishing and destroyed checks;
     * asynchronous callbacks test this before touching views.
     */
    private boolean isInactive() {
        return destroyed || isFinishing() || isDestroyed();
    }

    /**
     * A touch on a link returns false, so LinkMovementMethod opens the link. A touch anywhere else
     * is consumed and toggles the checkbox on ACTION_UP, so the whole sentence acts as the
     * checkbox label. The transparent highlight removes the press background.
     */
    private void bindAgreementText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder(AGREEMENT_TEXT);
        applyAgreementSpan(ssb, MEMBER_AGREEMENT_LABEL, getPPMembership());
        applyAgreementSpan(ssb, PRIVACY_POLICY_LABEL, getPPPrivate());
        agreementTextView.setText(ssb);
        agreementTextView.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTextView.setOnTouchListener((v, event) -> {
            if (isTouchOnAgreementLink(agreementTextView, event)) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                toggleAgreementAccepted();
            }
            return true;
        });
    }

    /**
     * Styles only the first occurrence of the label. The color is always applied, but the label
     * becomes clickable only when a non-empty URL is given. updateDrawState keeps the link color
     * and removes the default underline.
     */
    private void applyAgreementSpan(SpannableStringBuilder ssb, String label, String url) {
        int start = ssb.toString().indexOf(label);
        if (start < 0) {
            return;
        }
        int end = start + label.length();
        int linkColor = ContextCompat.getColor(this, R.color.my_colorPrimary);
        ssb.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(linkColor);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggleAgreementAccepted() {
        agreementCheckbox.setChecked(!agreementCheckbox.isChecked());
    }

    /**
     * Turns the touch point into layout coordinates by removing the total padding and adding the
     * scroll. Example: x=50 with paddingLeft=16 and scrollX=0 gives 34. Points above or below the
     * text, or beside the end of a line, count as misses.
     */
    private boolean isTouchOnAgreementLink(TextView textView, MotionEvent event) {
        CharSequence text = textView.getText();
        Layout layout = textView.getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return false;
        }
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        if (x < 0 || y < 0 || y > layout.getHeight()) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        // Asks for spans at the exact offset, so the touch hits only if a ClickableSpan covers
        // that character.
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Declining closes it and leaves the
     * box unchecked. Agreeing checks the box first and then runs the follow-up, which is the
     * purchase when opened from the pay button.
     */
    private void showAgreementConsentDialog(Runnable afterConsent) {
        if (isInactive()) {
            return;
        }
        // The app's own label is read from the package manager and inserted into the consent
        // message.
        String message = "以下内容将帮助你了解" + getApplicationInfo().loadLabel(getPackageManager())
                + "收集、保护、共享你的个人信息情况，以及你的相关权利。请你阅读 "
                + MEMBER_AGREEMENT_LABEL + " 和 " + PRIVACY_POLICY_LABEL + " 后，点击\"同意\"开始接受我们的服务。";
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        applyAgreementSpan(ssb, MEMBER_AGREEMENT_LABEL, getPPMembership());
        applyAgreementSpan(ssb, PRIVACY_POLICY_LABEL, getPPPrivate());

        View view = LayoutInflater.from(this).inflate(R.layout.mb_dialog_agreement, null);
        TextView messageView = view.findViewById(R.id.mb_agreement_msg);
        messageView.setText(ssb);
        messageView.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(this, R.style.Mb_AgreementDialog)
                .setView(view)
                .setNegativeButton("不同意", null)
                .setPositiveButton("同意", (dialog, which) -> {
                    agreementCheckbox.setChecked(true);
                    if (afterConsent != null) {
                        afterConsent.run();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * An empty URL and a device with no app for the link each end in a toast instead of an
     * exception.
     */
    private void openAgreementUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "协议地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到可打开链接的应用", Toast.LENGTH_SHORT).show();
        }
    }

}
