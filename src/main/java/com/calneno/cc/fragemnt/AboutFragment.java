/*
 * Builds the account and settings screen and keeps its account card in step with the login state.
 * initView wires every row to a handler and fills the card; onResume refills it, so changes made
 * in the login or membership screens show up on return. The avatar comes from the first source
 * that works: a locally stored image URI, a cached copy of the remote avatar, the remote URL, and
 * finally a text placeholder. Logout clears local state before telling the server, while account
 * deletion clears it only after the server confirms or reports the session invalid. A custom
 * background is saved on a worker thread and applied by recreating the activity.
 */
package com.calneno.cc.fragemnt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.calneno.cc.CommonSettingsActivity;
import com.calneno.cc.MainNewActivity;
import com.calneno.cc.R;
import com.calneno.cc.extractor.Global;
import com.calneno.cc.util.BackgroundConfig;
import com.calneno.cc.util.PreviewBackgroundHelper;
import com.bumptech.glide.Glide;
import com.cc.common.ui.BaseActivity;
import com.cc.common.util.MarketUtils;
import com.cc.membership.auth.AuthRepository;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LocalAvatarStore;
import com.cc.membership.auth.LoginActivity;
import com.cc.membership.pay.BuyForMembershipActivity;
import com.cc.membership.pay.MembershipActivity;
import com.cc.membership.pay.WeChatPayRepository;
import com.cc.membership.premium.PaidMembershipGate;
import com.cc.membership.premium.PremiumGate;
import com.cc.membership.premium.ServerMembershipStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutFragment extends BaseFragment {

    private Dialog ppDialog;
    /**
     * Built on the first call to ShowCoolDialog and reused after that, so the dialog stays bound
     * to the context it was first built with.
     */
    private Dialog coolDialog;
    private AuthSession authSession;
    private LocalAvatarStore localAvatarStore;
    private TextView accountTitle;
    private TextView accountSubtitle;
    private TextView accountAvatarText;
    private ImageView accountAvatarImage;
    private View loginNow;
    private View membershipCenterGroup;
    private View authActionsGroup;
    private View settingLogout;
    private View settingDeleteAccount;
    private View btnOpenMembership;
    private ServerMembershipStore serverMembershipStore;
    /**
     * Application context captured in initView, so clearLocalAccountState can still clear cached
     * membership after the fragment has detached and requireContext would throw.
     */
    private Context appContext;
    /**
     * AndroidX requires this registration before the fragment is created, which is why it sits in
     * a field initializer rather than in a click handler. The chosen URI, or null when the user
     * backs out, goes to onImagePicked.
     */
    private final ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onImagePicked);

    @Override
    public View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragemnt_about, null);
        // These helpers use requireContext, so initView must only run while the fragment is
        // attached.
        authSession = new AuthSession(requireContext());
        serverMembershipStore = new ServerMembershipStore(requireContext());
        localAvatarStore = new LocalAvatarStore(requireContext());
        appContext = requireContext().getApplicationContext();
        accountTitle = view.findViewById(R.id.account_title);
        accountSubtitle = view.findViewById(R.id.account_subtitle);
        accountAvatarText = view.findViewById(R.id.account_avatar_text);
        accountAvatarImage = view.findViewById(R.id.account_avatar_image);
        loginNow = view.findViewById(R.id.login_now);
        membershipCenterGroup = view.findViewById(R.id.membership_center_group);
        authActionsGroup = view.findViewById(R.id.auth_actions_group);
        settingLogout = view.findViewById(R.id.setting_logout);
        settingDeleteAccount = view.findViewById(R.id.setting_delete_account);
        btnOpenMembership = view.findViewById(R.id.btn_open_membership);
        // Tapping the card opens the membership screen when logged in and the login screen
        // otherwise (see openAccountEntry).
        view.findViewById(R.id.account_card).setOnClickListener(v -> openAccountEntry());
        loginNow.setOnClickListener(v -> {
            com.calneno.cc.util.FeatureStats.track("ab_lg_btn");
            startActivity(new Intent(requireActivity(), LoginActivity.class));
        });
        view.findViewById(R.id.membership_center).setOnClickListener(v -> openMembershipCenter());
        btnOpenMembership.setOnClickListener(v -> {
            com.calneno.cc.util.FeatureStats.track("ab_by");
            startActivity(new Intent(requireActivity(), BuyForMembershipActivity.class));
        });
        settingLogout.setOnClickListener(v -> {
            com.calneno.cc.util.FeatureStats.track("ab_lo");
            confirmLogoutAccount();
        });
        settingDeleteAccount.setOnClickListener(v -> {
            com.calneno.cc.util.FeatureStats.track("ab_da");
            confirmDeleteAccount();
        });
        // Must come after every view field above is assigned; updateAccountCard returns without
        // doing anything while accountTitle is still null.
        updateAccountCard();
        view.findViewById(R.id.rate).setOnClickListener(view1 -> {
            com.calneno.cc.util.FeatureStats.track("ab_rt");
            MarketUtils.startMarket(requireActivity());
            Toast.makeText(requireActivity(), getString(R.string.rate_content), Toast.LENGTH_LONG).show();
        });
        view.findViewById(R.id.pp).setOnClickListener(view12 -> {
            com.calneno.cc.util.FeatureStats.track("ab_pp");
            ShowDialog(); // 弹出对话框
        });
        view.findViewById(R.id.background_setting).setOnClickListener(view1 -> {
            com.calneno.cc.util.FeatureStats.track("ab_bg");
            showBackgroundSettingDialog();
        });
        view.findViewById(R.id.common_settings).setOnClickListener(view1 -> {
            com.calneno.cc.util.FeatureStats.track("ab_cs");
            startActivity(new Intent(requireActivity(), CommonSettingsActivity.class));
        });
        // The cast assumes the host is MainNewActivity; any other host activity would throw
        // ClassCastException here.
        view.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.calneno.cc.util.FeatureStats.track("ab_fb");
                ((MainNewActivity) requireActivity()).feedBack(getString(R.string.app_name));
            }
        });
        view.findViewById(R.id.list_name).setOnClickListener((view1) -> {
            ShowCoolDialog();
        });
        view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.calneno.cc.util.FeatureStats.track("ab_sa");
                Global.shareThisApp(mContext);
            }
        });
        view.findViewById(R.id.beian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/"));
                startActivity(intent);

            }
        });
        view.findViewById(R.id.grxxsjqd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)requireActivity()).openGrxxgxQd();
            }
        });
        view.findViewById(R.id.dsfxxgxqd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)requireActivity()).openDsfxxgxQd();
            }
        });
        // When a custom background is on, the caller receives the frosted wrapper from
        // applyCustomBackground instead of the inflated root.
        if (BackgroundConfig.isCustomBackgroundEnabled(requireContext())) {
            return applyCustomBackground(view);
        }
        return view;
    }

    /**
     * Casts the inflated root to ViewGroup, so the layout's root must be a container. The root,
     * its first child and the account card are made transparent so the background shows through.
     * Dividers are darkened so they stay visible against the image. The frosted wrapper is then
     * returned in place of the root.
     */
    private View applyCustomBackground(View view) {
        view.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup root = (ViewGroup) view;
        if (root.getChildCount() > 0) {
            View inner = root.getChildAt(0);
            if (inner instanceof ViewGroup) {
                ((ViewGroup) inner).setBackgroundColor(Color.TRANSPARENT);
                // 在自定义背景下加深分割线等带纯色背景的非文本控件。
                darkenDividers((ViewGroup) inner);
            }
        }
        View accountCard = view.findViewById(R.id.account_card);
        if (accountCard != null) {
            accountCard.setBackgroundColor(Color.TRANSPARENT);
        }
        return PreviewBackgroundHelper.wrapWithFrost(requireActivity(), view);
    }

    /**
     * Walks the tree depth first and changes only leaf views that are not TextViews (this also
     * skips Button and EditText) and whose background is a ColorDrawable. A divider with
     * background 0x1F000000 becomes opaque 0xFF9E9E9E. Only the exact value Color.TRANSPARENT (0)
     * is left alone, so a color such as 0x00FFFFFF is still turned gray.
     */
    private void darkenDividers(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                darkenDividers((ViewGroup) child);
            } else if (!(child instanceof TextView)) {
                Drawable bg = child.getBackground();
                if (bg instanceof ColorDrawable
                        && ((ColorDrawable) bg).getColor() != Color.TRANSPARENT) {
                    child.setBackgroundColor(0xFF9E9E9E); // 肉眼可见的中性灰
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login or membership may have changed in another activity, so the card is rebuilt each
        // time the fragment resumes.
        updateAccountCard();
    }

    private void showBackgroundSettingDialog() {
        Activity act = getActivity();
        if (act == null) return;
        // Users without premium are passed to PremiumGate.guard with the feature key and no
        // chooser is shown.
        if (!PremiumGate.isPremium(act)) {
            PremiumGate.guard(act, "custom_background");
            return;
        }
        String[] options = {"默认背景", "选择图片"};
        new AlertDialog.Builder(act)
                .setTitle("背景图设置")
                .setItems(options, (dialog, which) -> {
                    // Item 0 resets to the default background and recreates the activity to apply
                    // it. Any other item opens the picker for any image MIME type, and the result
                    // arrives in onImagePicked.
                    if (which == 0) {
                        BackgroundConfig.setDefault(act);
                        act.recreate();
                    } else {
                        pickImageLauncher.launch("image/*");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * A null URI means the picker was cancelled, and nothing happens.
     */
    private void onImagePicked(Uri uri) {
        if (uri == null) return;
        // The activity and context are captured before the thread starts, so the worker never
        // calls fragment getters that fail after detach.
        final Activity act = getActivity();
        final Context ctx = getContext();
        if (act == null || ctx == null) return;
        new Thread(() -> {
            // Saving reads the picked content, so it runs on a plain worker thread rather than the
            // main thread.
            boolean ok = BackgroundConfig.saveCustomImage(ctx, uri);
            act.runOnUiThread(() -> {
                // The fragment may have detached while the image was saved. In that case neither
                // the recreate nor the toast runs.
                if (!isAdded()) return;
                if (ok) {
                    act.recreate();
                } else {
                    Toast.makeText(act, "图片读取失败，请换一张试试", Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }

    public void ShowCoolDialog() {
        // The dialog is built only once. Later calls just show the cached instance again.
        if (null == coolDialog) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View view = layoutInflater.inflate(R.layout.private_cool, null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refers to the cached field rather than the callback's dialog argument. Both
                    // are the same dialog, because this listener only exists on it.
                    coolDialog.dismiss();
                }
            });
            builder.setView(view);
            coolDialog = builder.create();
        }
        coolDialog.show();
    }

    // 通过宿主 Activity 弹出对话框
    public void ShowDialog() {

        ((MainNewActivity) requireActivity())
                .ShowDialog(null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
    }

    /**
     * Returns early when called before initView has set the fields. When logged in, the fallback
     * text is set before the avatar lookup, because that lookup may hide the image again and show
     * the text. The buy button is shown only when hasActivePaidMembership is false. When logged
     * out, fixed texts are shown and any pending Glide load into the avatar is cleared.
     */
    private void updateAccountCard() {
        if (authSession == null || accountTitle == null) {
            return;
        }
        if (authSession.isLoggedIn()) {
            accountTitle.setText(authSession.getDisplayName());
            accountSubtitle.setText(buildAccountSubtitle());
            accountAvatarText.setText(buildAvatarFallbackText());
            showLocalAvatarIfAvailable();
            loginNow.setVisibility(View.GONE);
            membershipCenterGroup.setVisibility(View.VISIBLE);
            authActionsGroup.setVisibility(View.VISIBLE);
            btnOpenMembership.setVisibility(hasActivePaidMembership() ? View.GONE : View.VISIBLE);
        } else {
            accountTitle.setText("登录账号");
            accountSubtitle.setText("登录享更多特权");
            accountAvatarText.setText("未登录");
            accountAvatarText.setVisibility(View.VISIBLE);
            accountAvatarImage.setVisibility(View.GONE);
            Glide.with(this).clear(accountAvatarImage);
            loginNow.setVisibility(View.VISIBLE);
            membershipCenterGroup.setVisibility(View.GONE);
            authActionsGroup.setVisibility(View.GONE);
            btnOpenMembership.setVisibility(View.GONE);
        }
    }

    private void openAccountEntry() {
        // The session is created lazily here in case the card is tapped before initView has
        // assigned it.
        if (authSession == null) {
            authSession = new AuthSession(requireContext());
        }
        if (authSession.isLoggedIn()) {
            com.calneno.cc.util.FeatureStats.track("ab_mc_card");
            // Starts a membership refresh in the background and then opens the membership screen
            // without waiting for it.
            WeChatPayRepository.refreshMembershipInBackground(requireContext());
            startActivity(new Intent(requireActivity(), MembershipActivity.class));
        } else {
            com.calneno.cc.util.FeatureStats.track("ab_lg_card");
            startActivity(new Intent(requireActivity(), LoginActivity.class));
        }
    }

    private void openMembershipCenter() {
        // Without a logged-in session, the user gets a prompt and is sent to the login screen
        // instead.
        if (authSession == null || !authSession.isLoggedIn()) {
            Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            com.calneno.cc.util.FeatureStats.track("ab_lg_mb");
            startActivity(new Intent(requireActivity(), LoginActivity.class));
            return;
        }
        com.calneno.cc.util.FeatureStats.track("ab_mc_row");
        WeChatPayRepository.refreshMembershipInBackground(requireContext());
        startActivity(new Intent(requireActivity(), MembershipActivity.class));
    }

    /**
     * Without a user id, the placeholder is shown. A locally stored image URI wins over the remote
     * avatar. With neither a local image nor a remote URL, the placeholder is shown.
     */
    private void showLocalAvatarIfAvailable() {
        AuthSession.AuthUser user = authSession.getUser();
        if (user == null || TextUtils.isEmpty(user.id)) {
            showAvatarPlaceholder();
            return;
        }
        String avatarUri = localAvatarStore.getAvatarUri(user.id);
        if (!TextUtils.isEmpty(avatarUri)) {
            showAvatar(Uri.parse(avatarUri));
            return;
        }
        final String userId = user.id;
        String avatarUrl = user.avatarUrl;
        if (TextUtils.isEmpty(avatarUrl)) {
            showAvatarPlaceholder();
            return;
        }
        File cached = localAvatarStore.getRemoteAvatarFile(userId, avatarUrl);
        // On a cache hit, the cached file is shown. Otherwise a download into the cache starts
        // with no callback while the URL is loaded directly, so a later refresh can find the
        // cached file.
        if (cached != null) {
            loadCachedAvatarFile(cached, userId, avatarUrl);
        } else {
            localAvatarStore.downloadRemoteAvatar(userId, avatarUrl, null);
            loadRemoteAvatarUrl(avatarUrl);
        }
    }

    private void showAvatar(Uri uri) {
        accountAvatarText.setVisibility(View.GONE);
        accountAvatarImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(uri)
                .circleCrop()
                .into(accountAvatarImage);
    }

    /**
     * If the cached file fails to decode, its cache entry is invalidated and the remote URL is
     * tried instead. Returning true tells Glide the failure was handled, so it does not apply its
     * own failure handling to the target.
     */
    private void loadCachedAvatarFile(File cached, final String userId, final String avatarUrl) {
        accountAvatarText.setVisibility(View.GONE);
        accountAvatarImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(cached)
                .circleCrop()
                .listener(new com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
                        if (!isAdded()) {
                            return false;
                        }
                        localAvatarStore.invalidateRemoteAvatar(userId, avatarUrl);
                        // The retry is posted to the view's message queue rather than started from
                        // inside Glide's failure callback, and it runs only if the fragment is
                        // still attached.
                        accountAvatarImage.post(() -> {
                            if (isAdded()) {
                                loadRemoteAvatarUrl(avatarUrl);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded image into the view as usual.
                        return false;
                    }
                })
                .into(accountAvatarImage);
    }

    /**
     * The last stage of the avatar chain. If the URL also fails, the text placeholder is shown on
     * the next pass of the view's queue, provided the fragment is still attached.
     */
    private void loadRemoteAvatarUrl(String avatarUrl) {
        accountAvatarText.setVisibility(View.GONE);
        accountAvatarImage.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(avatarUrl)
                .circleCrop()
                .listener(new com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, boolean isFirstResource) {
                        if (!isAdded()) {
                            return false;
                        }
                        accountAvatarImage.post(() -> {
                            if (isAdded()) {
                                showAvatarPlaceholder();
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource, Object model, com.bumptech.glide.request.target.Target<android.graphics.drawable.Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(accountAvatarImage);
    }

    /**
     * The fallback text is rebuilt here because this path can run on its own, for example after a
     * failed load, without updateAccountCard.
     */
    private void showAvatarPlaceholder() {
        accountAvatarText.setText(buildAvatarFallbackText());
        accountAvatarText.setVisibility(View.VISIBLE);
        accountAvatarImage.setVisibility(View.GONE);
        Glide.with(this).clear(accountAvatarImage);
    }

    /**
     * The empty-name check comes before the login check, so an empty name gives "已" when logged in
     * and "未登录" otherwise. A name containing "****" yields what follows the first run of four
     * asterisks. For example, "138****5678" has the asterisks at index 3 and 3+4=7 is below 11, so
     * the result is "5678". "abc****" has nothing after them and falls through to "a". A
     * one-character name is returned whole.
     */
    private String buildAvatarFallbackText() {
        String displayName = authSession.getDisplayName();
        if (displayName == null || displayName.length() == 0) {
            return authSession.isLoggedIn() ? "已" : "未登录";
        }
        if (!authSession.isLoggedIn()) {
            return "未登录";
        }
        int star = displayName.indexOf("****");
        if (star >= 0 && star + 4 < displayName.length()) {
            return displayName.substring(star + 4);
        }
        return displayName.length() == 1 ? displayName : displayName.substring(0, 1);
    }

    /**
     * Server membership is checked first and shows its expiry date when known. For example, an
     * expiry of 0 drops the date part completely. Without server membership, an unsubscribed user
     * sees the not-a-member suffix. A subscriber instead sees the subscription's productId where a
     * date would otherwise go, or nothing extra when that is empty.
     */
    private String buildAccountSubtitle() {
        String subtitle = authSession.getLoginTypeText();
        if (serverMembershipStore != null && serverMembershipStore.isActive()) {
            String dateText = formatExpireDate(serverMembershipStore.getExpireAtMs());
            return subtitle + " · 会员有效" + (dateText.length() == 0 ? "" : " · 至 " + dateText);
        }
        if (!authSession.isSubscribed()) {
            return subtitle + " · 当前未开通会员";
        }
        AuthSession.AuthSubscriptionState subscription = authSession.getSubscription();
        String dateText = "";
        if (subscription != null && subscription.detail != null) {
            dateText = subscription.detail.productId;
        }
        return subtitle + " · 会员有效" + (TextUtils.isEmpty(dateText) ? "" : " · " + dateText);
    }

    /** 是否已有有效的付费会员（订阅或服务端会员），有则隐藏开通按钮。 */
    private boolean hasActivePaidMembership() {
        // With no session, there is no membership. A subscription is checked before the server
        // store, and a null store counts as inactive.
        if (authSession == null) {
            return false;
        }
        if (authSession.isSubscribed()) {
            return true;
        }
        return serverMembershipStore != null && serverMembershipStore.isActive();
    }

    /**
     * Zero or negative timestamps mean no known expiry and give an empty string. Otherwise a new
     * formatter is built on each call and uses the device's default time zone. For example, a
     * timestamp at midnight UTC may show the previous day in a zone west of UTC.
     */
    private static String formatExpireDate(long expireAtMs) {
        if (expireAtMs <= 0L) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(expireAtMs));
    }

    private void confirmLogoutAccount() {
        // requireContext would throw when detached, so the dialog is skipped in that case.
        if (!isAdded()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle("退出登录")
                .setMessage("确认退出当前账号？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAccount();
                    }
                })
                .show();
    }

    /** 退出登录：先清除本地登录态与缓存，有访问令牌时再通知服务端。 */
    private void logoutAccount() {
        // Both tokens are read before clear() because clearing the session removes them. Local
        // state and the card are reset at once, whatever the server later replies. The server is
        // contacted only when an access token existed, and a server error does not restore the
        // session.
        if (authSession == null) {
            return;
        }
        String token = authSession.getAccessToken();
        String refreshToken = authSession.getRefreshToken();
        authSession.clear();
        PaidMembershipGate.clearCachedPaidMembership(requireContext());
        updateAccountCard();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AuthRepository repository = new AuthRepository(requireContext());
        repository.logout(token, refreshToken, new AuthRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isAdded()) {
                    // Toasts need an attached fragment, so both callbacks check isAdded first.
                    Toast.makeText(requireActivity(), "已退出登录", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) {
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void confirmDeleteAccount() {
        // Same attachment guard as the logout dialog, since the builder uses requireContext.
        if (!isAdded()) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle("注销账号")
                .setMessage("删除账号将清除你的所有个人信息且不可恢复。\n\n"
                        + "如有未取消的微信支付订阅，请先到对应平台取消，否则将继续扣费。\n\n"
                        + "确认删除？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                })
                .show();
    }

    /** 注销账号：调用服务端删除并清除本地状态。 */
    private void deleteAccount() {
        // Without an access token, the user is asked to log in and nothing is sent. The user id is
        // captured before the request because clearing the session later would lose it, yet it is
        // still needed to remove the stored avatar.
        if (!isAdded() || authSession == null) {
            return;
        }
        String token = authSession.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        AuthSession.AuthUser user = authSession.getUser();
        final String userId = user == null ? null : user.id;
        AuthRepository repository = new AuthRepository(requireContext());
        repository.deleteAccount(token, new AuthRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // Local state is cleared only after the server confirms deletion, so on failure
                // the user stays logged in.
                clearLocalAccountState(userId);
                if (isAdded()) {
                    Toast.makeText(requireActivity(), "账号已注销", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String message) {
                // A plain error leaves the session and avatar untouched and just shows the server
                // message.
                if (isAdded()) {
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSessionInvalid(String message) {
                // An invalid session is treated like a completed deletion, and local state is
                // cleared so the app stops using the dead tokens.
                clearLocalAccountState(userId);
                if (isAdded()) {
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Local state is cleared even when detached; only the card refresh needs an attached fragment.
     */
    private void clearLocalAccountState(String userId) {
        // The avatar is removed by user id before the session is cleared. A null or empty id skips
        // this step.
        if (localAvatarStore != null && !TextUtils.isEmpty(userId)) {
            localAvatarStore.clearAvatar(userId);
        }
        if (authSession != null) {
            authSession.clear();
        }
        PaidMembershipGate.clearCachedPaidMembership(appContext);
        if (isAdded()) {
            updateAccountCard();
        }
    }

    /**
     * Nothing is loaded here; all setup and the first fill of the card happen in initView.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

    }


}
