/*
 * Shows the signed-in user's account and membership screen: avatar, name, membership status with
 * expiry, and any pending payment order. onCreate builds the session, repository and avatar
 * helpers and binds the views, starting the login screen when there is no session. onResume
 * rebinds the user info and pending card, then asks the server for membership status unless a
 * purchase result has just suppressed that. The status block is filled either by updateMembership
 * or by the local ad-membership fallback, which also covers missing server config and request
 * errors. Async callbacks and Glide listeners check isInactive before touching views, because they
 * can arrive after the activity is finishing or destroyed.
 */
package com.cc.membership.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cc.membership.MembershipSDK;
import com.cc.membership.R;
import com.cc.membership.activity.BaseUpActivity;
import com.cc.membership.auth.AuthRepository;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LocalAvatarStore;
import com.cc.membership.auth.LoginActivity;
import com.cc.membership.premium.LocalAdMembership;
import com.cc.membership.premium.PaidMembershipGate;
import com.cc.membership.premium.PrivilegeListBinder;
import com.cc.membership.utils.ThemeHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MembershipActivity extends BaseUpActivity {
    private static final String TAG = "MembershipActivity";
    /**
     * Request code for the purchase screen; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_BUY_MEMBERSHIP = 0x4D01;
    /**
     * Length of the window after a purchase result during which onResume skips the server status
     * query. This keeps the membership handed back by the purchase screen on screen instead of
     * replacing it at once.
     */
    private static final long POST_PAY_REFRESH_SUPPRESS_MS = 5_000L;

    private ImageView accountAvatarImage;
    private TextView accountAvatarText;
    private TextView tvUserName;

    // 会员信息
    private TextView tvMemberType;
    private TextView tvMemberStatus;
    private TextView tvExpireTimeLabel;
    private TextView tvExpireTime;
    private android.widget.LinearLayout layoutExpireTime;
    private Button btnRenew;

    // 待支付订单
    private View pendingCard;
    private TextView pendingInfoView;

    private AuthSession authSession;
    private AuthRepository authRepository;
    private WeChatPayRepository repository;
    private WeChatPaySession paySession;
    private LocalAvatarStore localAvatarStore;
    private LocalAdMembership localAdMembership;
    /**
     * Set first in onDestroy and read by isInactive together with the framework's finishing and
     * destroyed flags.
     */
    private boolean destroyed = false;
    /**
     * Epoch-millis deadline, where 0 means no suppression. Example: a purchase result at 1,000,000
     * sets 1,005,000, so a resume at 1,003,000 skips the refresh and a resume at 1,006,000 runs
     * it.
     */
    private long suppressMembershipRefreshUntilMs = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        setTitle("会员中心");
        ThemeHelper.applyThemeToActionBar(this);

        authSession = new AuthSession(this);
        authRepository = new AuthRepository(this);
        repository = new WeChatPayRepository(this);
        paySession = new WeChatPaySession(this);
        localAvatarStore = new LocalAvatarStore(this);
        localAdMembership = new LocalAdMembership(this);

        accountAvatarImage = findViewById(R.id.account_avatar_image);
        accountAvatarText = findViewById(R.id.account_avatar_text);
        tvUserName = findViewById(R.id.tvUserName);
        tvMemberType = findViewById(R.id.tvMemberType);
        tvMemberStatus = findViewById(R.id.tvMemberStatus);
        tvExpireTimeLabel = findViewById(R.id.tvExpireTimeLabel);
        tvExpireTime = findViewById(R.id.tvExpireTime);
        layoutExpireTime = findViewById(R.id.layoutExpireTime);
        btnRenew = findViewById(R.id.btnRenew);
        pendingCard = findViewById(R.id.membership_pending_card);
        pendingInfoView = findViewById(R.id.membership_pending_info);
        PrivilegeListBinder.bind(findViewById(R.id.privilege_list_container), MembershipSDK.getPrivileges());
        // Started for a result so that onActivityResult can apply the membership returned by the
        // purchase screen.
        btnRenew.setOnClickListener(v -> startActivityForResult(new Intent(MembershipActivity.this, BuyForMembershipActivity.class), REQUEST_BUY_MEMBERSHIP));

        // Without a session the views are left unfilled. The following onResume then finishes this
        // activity because the session is still missing.
        if (!ensureLoggedIn()) {
            return;
        }
        bindUserInfo();
    }

    protected boolean shouldShowCpOnResume() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also catches a logout or lost session that happened while another screen was on top.
        if (!authSession.isLoggedIn()) {
            finish();
            return;
        }
        bindUserInfo();
        updatePendingCard();
        // The user info and pending card are still refreshed inside the suppression window; only
        // the server membership query is skipped.
        if (System.currentTimeMillis() < suppressMembershipRefreshUntilMs) {
            return;
        }
        refreshMembershipStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BUY_MEMBERSHIP || resultCode != RESULT_OK) {
            return;
        }
        // A successful result without a parsable membership falls back to asking the server.
        WeChatPayModels.AndroidMembership membership = BuyForMembershipActivity.membershipFromResult(data);
        if (membership == null) {
            refreshMembershipStatus();
            return;
        }
        // Opens the suppression window before cancelling pending requests. This keeps a status
        // query started earlier from delivering a result after the membership shown here.
        suppressMembershipRefreshUntilMs = System.currentTimeMillis() + POST_PAY_REFRESH_SUPPRESS_MS;
        if (repository != null) {
            repository.cancelAll();
        }
        // Re-reads the pending order from the pay session so the card matches the state after the
        // purchase screen.
        updatePendingCard();
        updateMembership(membership);
    }

    @Override
    protected void onDestroy() {
        // Set before cancelling so that any callback still arriving sees the activity as inactive.
        destroyed = true;
        if (repository != null) {
            repository.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Returns false after launching login with a flag asking it to reopen membership afterwards.
     * This activity itself is not finished here.
     */
    private boolean ensureLoggedIn() {
        if (authSession.isLoggedIn()) {
            return true;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("open_membership_after_login", true);
        startActivity(intent);
        return false;
    }

    private void bindUserInfo() {
        tvUserName.setText(authSession.getDisplayName());
        bindAvatar();
    }

    /**
     * Picks the avatar source in priority order: a locally chosen avatar URI, then a cached copy
     * of the remote avatar, then the remote URL itself. The text placeholder is used when there is
     * no user id or no URL.
     */
    private void bindAvatar() {
        AuthSession.AuthUser user = authSession.getUser();
        if (user == null || TextUtils.isEmpty(user.id)) {
            showAvatarPlaceholder();
            return;
        }

        String localAvatarUri = localAvatarStore.getAvatarUri(user.id);
        if (!TextUtils.isEmpty(localAvatarUri)) {
            accountAvatarText.setVisibility(View.GONE);
            accountAvatarImage.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(Uri.parse(localAvatarUri))
                    .circleCrop()
                    .into(accountAvatarImage);
            return;
        }

        String remoteAvatarUrl = user.avatarUrl;
        if (TextUtils.isEmpty(remoteAvatarUrl)) {
            showAvatarPlaceholder();
            return;
        }

        File cachedRemoteAvatar = localAvatarStore.getRemoteAvatarFile(user.id, remoteAvatarUrl);
        if (cachedRemoteAvatar != null) {
            loadCachedAvatarFile(cachedRemoteAvatar, user.id, remoteAvatarUrl);
        } else {
            // Starts a cache download with no callback while Glide loads the URL directly. A later
            // bind may then find the file through getRemoteAvatarFile.
            localAvatarStore.downloadRemoteAvatar(user.id, remoteAvatarUrl, null);
            loadRemoteAvatarUrl(remoteAvatarUrl);
        }
    }

    private void loadCachedAvatarFile(File avatarFile, String userId, String remoteAvatarUrl) {
        accountAvatarText.setVisibility(View.GONE);
        accountAvatarImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(avatarFile)
                .circleCrop()
                .listener(new RequestListener<android.graphics.drawable.Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<android.graphics.drawable.Drawable> target,
                                                boolean isFirstResource) {
                        // When inactive, returning false leaves the failure to Glide's default
                        // handling. Otherwise returning true marks it handled here.
                        if (isInactive()) {
                            return false;
                        }
                        // Drops the broken cached file so later binds don't reuse it, then retries
                        // from the URL. The retry is posted to the view so the new Glide request
                        // starts after this listener returns, and it is re-checked for inactivity
                        // at that point.
                        localAvatarStore.invalidateRemoteAvatar(userId, remoteAvatarUrl);
                        accountAvatarImage.post(() -> {
                            if (!isInactive()) {
                                loadRemoteAvatarUrl(remoteAvatarUrl);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource,
                                                   Object model,
                                                   Target<android.graphics.drawable.Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                })
                .into(accountAvatarImage);
    }

    private void loadRemoteAvatarUrl(String remoteAvatarUrl) {
        accountAvatarText.setVisibility(View.GONE);
        accountAvatarImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(remoteAvatarUrl)
                .circleCrop()
                .listener(new RequestListener<android.graphics.drawable.Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<android.graphics.drawable.Drawable> target,
                                                boolean isFirstResource) {
                        if (isInactive()) {
                            return false;
                        }
                        // Posted so the placeholder swap and the Glide clear run outside the
                        // failing request's callback.
                        accountAvatarImage.post(() -> showAvatarPlaceholder());
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource,
                                                   Object model,
                                                   Target<android.graphics.drawable.Drawable> target,
                                                   DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                })
                .into(accountAvatarImage);
    }

    /**
     * Clearing the Glide request stops a pending load from later putting an image over the text
     * fallback.
     */
    private void showAvatarPlaceholder() {
        if (isInactive()) {
            return;
        }
        accountAvatarText.setText(buildAvatarFallbackText());
        accountAvatarText.setVisibility(View.VISIBLE);
        accountAvatarImage.setVisibility(View.GONE);
        Glide.with(this).clear(accountAvatarImage);
    }

    /**
     * Builds the text shown when there is no avatar. Example: "138****5678" has "****" at index 3
     * and 7 < 11, so the result is "5678". For "Alice" the result is "A". For "abc****" the mask
     * is at the end, so the result is "a". A null or empty name gives "已".
     */
    private String buildAvatarFallbackText() {
        String displayName = authSession.getDisplayName();
        if (displayName == null || displayName.length() == 0) {
            return "已";
        }
        int index = displayName.indexOf("****");
        if (index >= 0 && index + 4 < displayName.length()) {
            return displayName.substring(index + 4);
        }
        return displayName.length() == 1 ? displayName : displayName.substring(0, 1);
    }

    /**
     * Without server config, a running ad membership is shown if there is one; otherwise the
     * status block explains which settings are missing.
     */
    private void refreshMembershipStatus() {
        if (!repository.hasServerConfig()) {
            if (showLocalAdMembershipIfActive()) {
                return;
            }
            tvMemberStatus.setText("配置缺失");
            tvMemberType.setText("请检查 AUTH_BASE_URL / API_APP_KEY / WX_APP_ID");
            layoutExpireTime.setVisibility(View.GONE);
            btnRenew.setText("立即开通");
            return;
        }
        // On success the membership is rendered. An error falls back to the ad membership, or
        // shows "无法获取" with the message. An invalid session sends the user to login and closes
        // this screen.
        repository.getMembershipStatus(authSession, new WeChatPayRepository.Callback<WeChatPayModels.AndroidMembership>() {
            @Override
            public void onSuccess(WeChatPayModels.AndroidMembership data) {
                if (isInactive()) {
                    return;
                }
                updateMembership(data);
            }

            @Override
            public void onError(String message) {
                if (isInactive()) {
                    return;
                }
                if (showLocalAdMembershipIfActive()) {
                    return;
                }
                tvMemberStatus.setText("无法获取");
                Toast.makeText(MembershipActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSessionInvalid(String message) {
                if (isInactive()) {
                    return;
                }
                Toast.makeText(MembershipActivity.this, message, Toast.LENGTH_LONG).show();
                startActivity(new Intent(MembershipActivity.this, LoginActivity.class));
                finish();
            }
        });
    }

    private void updateMembership(WeChatPayModels.AndroidMembership data) {
        // A null response counts as inactive.
        boolean isActive = data != null && data.isActive;
        if (MembershipSDK.isDebug()) Log.d(TAG, "updateMembership active=" + isActive
                + ", productId=" + field(data == null ? null : data.productId)
                + ", productName=" + field(data == null ? null : data.productName)
                + ", planType=" + field(data == null ? null : data.planType));

        // A paid membership takes precedence over the ad membership. Only when it is inactive is
        // the ad fallback tried, before the plain "未开通" state.
        if (isActive) {
            tvMemberStatus.setText("付费会员有效中");
            tvMemberType.setText(displayPlan(data));
            String expireDate = formatExpireDate(data);
            // Hides the expiry row when neither an epoch time nor an expiry string is available.
            if (expireDate != null && expireDate.length() > 0) {
                layoutExpireTime.setVisibility(View.VISIBLE);
                tvExpireTimeLabel.setText("到期时间：");
                tvExpireTime.setText(expireDate);
            } else {
                layoutExpireTime.setVisibility(View.GONE);
            }
            btnRenew.setText("立即续费");
            return;
        }

        if (showLocalAdMembershipIfActive()) {
            return;
        }

        tvMemberStatus.setText("未开通");
        tvMemberType.setText("普通用户");
        layoutExpireTime.setVisibility(View.GONE);
        btnRenew.setText("立即开通");
    }

    /**
     * Returns false when the local store is null or the remaining time is zero or negative. The
     * caller then renders its own state instead.
     */
    private boolean showLocalAdMembershipIfActive() {
        long remainingMs = localAdMembership == null ? 0L : localAdMembership.getRemainingMs();
        if (remainingMs <= 0L) {
            return false;
        }
        tvMemberStatus.setText("广告临时会员有效中");
        tvMemberType.setText("广告临时会员");
        layoutExpireTime.setVisibility(View.VISIBLE);
        tvExpireTimeLabel.setText("剩余时间：");
        tvExpireTime.setText(formatDuration(remainingMs));
        btnRenew.setText("开通正式会员");
        return true;
    }

    private String displayPlan(WeChatPayModels.AndroidMembership data) {
        if (data == null) return "普通用户";
        // 优先显示 productName；没有的话显示默认文案
        String label = !TextUtils.isEmpty(data.productName) ? data.productName : "会员用户";
        if (MembershipSDK.isDebug()) Log.d(TAG, "displayPlan label=" + field(label)
                + ", productId=" + field(data.productId)
                + ", productName=" + field(data.productName)
                + ", planType=" + field(data.planType));
        return label;
    }

    /**
     * Used only in debug logging so that null and empty values show up visibly.
     */
    private String field(String value) {
        return TextUtils.isEmpty(value) ? "<empty>" : value;
    }

    /**
     * The card is shown only when the pending flag is set and there is a non-empty order number.
     */
    private void updatePendingCard() {
        WeChatPaySession.PendingOrder pending = paySession.getPendingOrder();
        if (!pending.pending || pending.outTradeNo == null || pending.outTradeNo.length() == 0) {
            pendingCard.setVisibility(View.GONE);
            pendingInfoView.setText("");
            return;
        }
        // 把待支付订单信息渲染到卡片里
        pendingCard.setVisibility(View.VISIBLE);
        // amountTotal is divided by 100 for display; for example, 1990 becomes "19.90 元".
        pendingInfoView.setText(
                "订单号：" + pending.outTradeNo
                        + "\n商品：" + fallback(pending.productId, "未知")
                        + "\n金额：" + String.format(Locale.CHINA, "%.2f 元", pending.amountTotal / 100.0)
                        + "\n发起时间：" + formatTime(pending.lastPayAt));
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage("确定退出登录？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        performLogout();
                    }
                })
                .show();
    }

    /**
     * The local session is cleared whether the server logout succeeds or fails.
     */
    private void performLogout() {
        String accessToken = authSession.getAccessToken();
        String refreshToken = authSession.getRefreshToken();
        authRepository.logout(accessToken, refreshToken, new AuthRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                clearAndExit();
            }

            @Override
            public void onError(String message) {
                clearAndExit();
            }
        });
    }

    /**
     * Session and cached paid-membership state are cleared before the inactivity check, so logout
     * completes locally even if the activity is already gone. Only the toast and finish are
     * skipped.
     */
    private void clearAndExit() {
        authSession.clear();
        PaidMembershipGate.clearCachedPaidMembership(this);
        if (isInactive()) {
            return;
        }
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Combines the local flag with both framework states, because callbacks may run between finish
     * and destroy.
     */
    private boolean isInactive() {
        return destroyed || isFinishing() || isDestroyed();
    }

    private String fallback(String value, String fallback) {
        return value == null || value.length() == 0 ? fallback : value;
    }

    private String formatTime(long value) {
        // A zero or negative timestamp means no pay attempt time was recorded.
        if (value <= 0L) return "未知";
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(value));
    }

    /**
     * The epoch-millis expiry is used first. Otherwise the string is cut to its first ten
     * characters, which is the date part of a yyyy-MM-dd-prefixed timestamp; shorter strings are
     * shown unchanged.
     */
    private String formatExpireDate(WeChatPayModels.AndroidMembership data) {
        if (data == null) return "";
        if (data.expiresAtMs > 0L) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(data.expiresAtMs));
        }
        if (TextUtils.isEmpty(data.expiresAt)) return "";
        return data.expiresAt.length() >= 10 ? data.expiresAt.substring(0, 10) : data.expiresAt;
    }

    /**
     * Seconds are truncated and negatives are clamped to zero. Example: 5,430,000 ms is 5430 s,
     * which gives 1 hour and 30 minutes, so "1小时30分钟". A value of 59,999 ms gives "0分钟".
     */
    private String formatDuration(long durationMs) {
        long totalSeconds = Math.max(0L, durationMs) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        if (hours > 0L) {
            return String.format(Locale.CHINA, "%d小时%d分钟", hours, minutes);
        }
        return String.format(Locale.CHINA, "%d分钟", minutes);
    }

}
