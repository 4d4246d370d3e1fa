/*
 * Login screen offering WeChat sign-in and an SMS-code mobile sign-in, both gated on an agreement
 * checkbox whose label holds clickable links to two documents. Mobile login calls the repository
 * and finishes from its callback. WeChat login only launches the WeChat app and waits for the
 * outcome on AuthResultBus, which this activity listens to from onCreate until onDestroy. On
 * success it sets RESULT_OK, may open the membership purchase screen, and closes. A saved flag
 * keeps the mobile form expanded across recreation, and Back collapses it before leaving.
 */
package com.cc.membership.auth;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cc.membership.MembershipSDK;
import com.cc.membership.R;
import com.cc.membership.activity.BaseUpActivity;
import com.cc.membership.pay.BuyForMembershipActivity;
import com.cc.membership.pay.WeChatPayRepository;
import com.cc.membership.premium.PaidMembershipGate;
import com.cc.membership.utils.ThemeHelper;

public class LoginActivity extends BaseUpActivity implements AuthResultBus.Listener {
    /**
     * Boolean intent extra; when true and the user is not yet a paid member, a successful login
     * also opens BuyForMembershipActivity.
     */
    public static final String EXTRA_OPEN_MEMBERSHIP_AFTER_LOGIN = "open_membership_after_login";
    /**
     * Length of the resend lockout on the send-code button, ticking once per second in
     * startCountdown.
     */
    private static final long COUNTDOWN_MS = 60_000L;
    private static final String STATE_MOBILE_LOGIN_VISIBLE = "state_mobile_login_visible";
    /**
     * Both labels below must appear verbatim inside this text, because applyAgreementSpan finds
     * them with indexOf and skips styling any label it cannot find.
     */
    private static final String AGREEMENT_TEXT = "我已同意《用户协议》和《隐私政策》";
    private static final String USER_AGREEMENT_LABEL = "《用户协议》";
    private static final String PRIVACY_POLICY_LABEL = "《隐私政策》";

    private AuthRepository repository;
    private AuthSession session;
    private Button mobileLoginToggle;
    private View mobileLoginContainer;
    private EditText mobileInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button mobileLoginButton;
    private Button wechatLoginButton;
    private CheckBox agreementCheckbox;
    private TextView agreementTextView;
    private View agreementRow;
    private CountDownTimer countDownTimer;
    /**
     * Source of truth for which login mode is shown; saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private boolean mobileLoginVisible;

    protected boolean shouldShowCpOnResume() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        repository = new AuthRepository(this);
        session = new AuthSession(this);
        // With no saved state, as on a first launch, the screen starts with the mobile form
        // collapsed.
        mobileLoginVisible = savedInstanceState != null && savedInstanceState.getBoolean(STATE_MOBILE_LOGIN_VISIBLE, false);

        initViews();
        // The activity stays registered for its whole lifetime, so a WeChat result can arrive
        // while the screen is in the background; onAuthResult guards against a finishing activity.
        AuthResultBus.clearPending();
        AuthResultBus.register(this);
    }

    @Override
    protected void onDestroy() {
        AuthResultBus.unregister(this);
        // Cancelling stops further ticks from writing to the send-code button after the views are
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onAuthResult(AuthResultBus.Result result) {
        // The result may be delivered while the activity is closing, when showing toasts or
        // dialogs is no longer wanted.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (result.success) {
            Toast.makeText(this, TextUtils.isEmpty(result.message) ? "登录成功" : result.message, Toast.LENGTH_SHORT).show();
            finishAfterLoginSuccess();
            return;
        }
        // The WeChat button was disabled in loginWithWeChat and stays disabled until this failure
        // path or an error from startLogin turns it back on.
        if (wechatLoginButton != null) {
            wechatLoginButton.setEnabled(true);
        }
        // A deleted account gets the contact dialog instead of a toast, so its message is not
        // shown.
        if (result.accountDeleted) {
            showDeletedAccountContactDialog();
            return;
        }
        if (!TextUtils.isEmpty(result.message)) {
            Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void finishAfterLoginSuccess() {
        // The result is set before finish() so the calling screen receives RESULT_OK.
        setResult(RESULT_OK);
        if (getIntent().getBooleanExtra(EXTRA_OPEN_MEMBERSHIP_AFTER_LOGIN, false)
                && !PaidMembershipGate.isPaidMember(this)) {
            // The purchase screen is started before this activity finishes, so it opens on top as
            // the next screen.
            startActivity(new Intent(this, BuyForMembershipActivity.class));
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_MOBILE_LOGIN_VISIBLE, mobileLoginVisible);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        mobileLoginToggle = findViewById(R.id.login_mobile_toggle);
        mobileLoginContainer = findViewById(R.id.login_mobile_container);
        mobileInput = findViewById(R.id.login_mobile);
        codeInput = findViewById(R.id.login_code);
        sendCodeButton = findViewById(R.id.login_send_code);
        mobileLoginButton = findViewById(R.id.login_mobile_submit);
        wechatLoginButton = findViewById(R.id.login_wechat);
        agreementCheckbox = findViewById(R.id.login_agreement_checkbox);
        agreementTextView = findViewById(R.id.login_agreement_text);
        agreementRow = findViewById(R.id.login_agreement_row);
        ThemeHelper.applyThemeToActionBar(this);
        ThemeHelper.applyThemeToButtons(sendCodeButton, mobileLoginButton);
        bindAgreementText();
        // Taps on the row, like taps on the plain part of the agreement text, flip the checkbox.
        agreementRow.setOnClickListener(view -> toggleAgreementAccepted());

        mobileLoginToggle.setOnClickListener(view -> setMobileLoginVisible(true));
        sendCodeButton.setOnClickListener(view -> sendSmsCode());
        mobileLoginButton.setOnClickListener(view -> loginWithMobile());
        wechatLoginButton.setOnClickListener(view -> loginWithWeChat());
        // Applies the restored visibility once all views and listeners exist.
        setMobileLoginVisible(mobileLoginVisible);
    }

    private void setMobileLoginVisible(boolean visible) {
        // The mobile form and the toggle and WeChat buttons are mutually exclusive: showing one
        // hides the other.
        mobileLoginVisible = visible;
        mobileLoginContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        mobileLoginToggle.setVisibility(visible ? View.GONE : View.VISIBLE);
        wechatLoginButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void sendSmsCode() {
        // Here the agreement is checked before the phone number, whereas loginWithMobile validates
        // the inputs first.
        if (!ensureAgreementAccepted()) {
            return;
        }
        String phone = phoneInputValue();
        if (!isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the request runs to block repeat sends; it is re-enabled on errors, or by
        // the countdown's onFinish after a success.
        sendCodeButton.setEnabled(false);
        repository.sendSmsCode(phone, new AuthRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                startCountdown();
            }

            @Override
            public void onError(String message) {
                sendCodeButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAccountDeleted(String message) {
                sendCodeButton.setEnabled(true);
                showDeletedAccountContactDialog();
            }
        });
    }

    private void loginWithMobile() {
        String phone = phoneInputValue();
        String code = codeInput.getText().toString().trim();
        if (!isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ensureAgreementAccepted()) {
            return;
        }
        mobileLoginButton.setEnabled(false);
        repository.loginWithSmsCode(phone, code, new AuthRepository.Callback<AuthSession.AuthResult>() {
            @Override
            public void onSuccess(AuthSession.AuthResult data) {
                // The session is stored before the membership refresh, the avatar prefetch and
                // finishing, so those steps run after the new login is saved.
                session.save(data);
                WeChatPayRepository.refreshMembershipInBackground(getApplicationContext());
                // A null result skips the prefetch, because prefetchAvatar returns early on a null
                // user.
                prefetchAvatar(data == null ? null : data.user);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                finishAfterLoginSuccess();
            }

            @Override
            public void onError(String message) {
                mobileLoginButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAccountDeleted(String message) {
                mobileLoginButton.setEnabled(true);
                showDeletedAccountContactDialog();
            }
        });
    }

    private void loginWithWeChat() {
        if (!ensureAgreementAccepted()) {
            return;
        }
        wechatLoginButton.setEnabled(false);
        // The callback's onSuccess only means the request reached WeChat, so a success does not
        // re-enable the button.
        AuthResultBus.clearPending();
        WeChatAuthManager.startLogin(this, new AuthRepository.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                // The login result arrives later through AuthResultBus -> onAuthResult().
            }

            @Override
            public void onError(String message) {
                wechatLoginButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String phoneInputValue() {
        return mobileInput.getText().toString().trim();
    }

    private void prefetchAvatar(AuthSession.AuthUser user) {
        // The download needs both a user id and an avatar URL, so missing either skips it
        // silently.
        if (user == null || TextUtils.isEmpty(user.id) || TextUtils.isEmpty(user.avatarUrl)) {
            return;
        }
        new LocalAvatarStore(getApplicationContext()).downloadRemoteAvatar(user.id, user.avatarUrl, null);
    }

    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits starting with 1 then 3 to 9: 13812345678 passes, while
        // 12345678901 fails on its second digit and 1381234567 fails on length.
        return !TextUtils.isEmpty(phone) && phone.matches("^1[3-9]\\d{9}$");
    }

    private void bindAgreementText() {
        SpannableStringBuilder spannable = new SpannableStringBuilder(AGREEMENT_TEXT);
        applyAgreementSpan(spannable, USER_AGREEMENT_LABEL, getPPUser());
        applyAgreementSpan(spannable, PRIVACY_POLICY_LABEL, getPPPrivate());
        agreementTextView.setText(spannable);
        // A transparent highlight stops the link from flashing a background colour when pressed.
        agreementTextView.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));

        // Touches on a link go to LinkMovementMethod; touches on plain text toggle the checkbox.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning false for a link touch leaves the event to the TextView, whose
        // LinkMovementMethod fires the ClickableSpan; every other touch is consumed here and
        // toggles only on ACTION_UP, so one tap flips the checkbox once.
        agreementTextView.setOnTouchListener((view, event) -> {
            if (isTouchOnAgreementLink(agreementTextView, event)) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                toggleAgreementAccepted();
            }
            return true;
        });
    }

    private void applyAgreementSpan(SpannableStringBuilder spannable, String label, String url) {
        // Only the first occurrence of the label is styled.
        int start = spannable.toString().indexOf(label);
        if (start < 0) return;
        int end = start + label.length();
        int color = ContextCompat.getColor(this, R.color.my_colorPrimary);
        // The colour span is applied even without a URL, so the label looks the same while not
        // being clickable.
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementUrl(url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link styling, which would use the theme link colour with
                // an underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggleAgreementAccepted() {
        agreementCheckbox.setChecked(!agreementCheckbox.isChecked());
    }

    private boolean isTouchOnAgreementLink(TextView textView, MotionEvent event) {
        CharSequence text = textView.getText();
        Layout layout = textView.getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return false;
        }
        // Converts view coordinates to layout coordinates by removing the padding and compound
        // drawables and adding the scroll offset.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        if (x < 0 || y < 0 || y > layout.getHeight()) {
            return false;
        }
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal snaps to the nearest character, so without this check a tap in
        // blank space past a line's end could land on a link at that end.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        Spanned spanned = (Spanned) text;
        // An empty range at the touched offset still returns spans that cover that character.
        return spanned.getSpans(offset, offset, ClickableSpan.class).length > 0;
    }

    private boolean ensureAgreementAccepted() {
        if (agreementCheckbox.isChecked()) {
            return true;
        }
        Toast.makeText(this, "请先同意《用户协议》和《隐私政策》", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void openAgreementUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "协议地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Opening fails with ActivityNotFoundException when no installed app handles the URI,
            // which is reported as a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(this, "未找到可打开链接的应用", Toast.LENGTH_SHORT).show();
        }
    }


    private void showDeletedAccountContactDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("账号已注销")
                .setMessage("账号已注销，请联系客服")
                .setNegativeButton("取消", null)
                .setPositiveButton("联系客服", (dialogInterface, which) -> openContactEmail())
                .show();
        // getButton only returns the dialog's buttons once it is shown, which is why the colours
        // are set after show().
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        }
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
        }
    }

    private void openContactEmail() {
        String email = MembershipSDK.getContactEmail();
        // An empty configured address falls back to a built-in default, so the intent always has a
        // recipient.
        if (TextUtils.isEmpty(email)) {
            email = "support@contact.example";
        }
        // ACTION_SENDTO with a mailto URI targets only email apps; when none is installed the
        // address is shown in a long toast instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "账号已注销申诉");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "客服邮箱：" + email, Toast.LENGTH_LONG).show();
        }
    }

    private void startCountdown() {
        // Cancelling any running timer keeps two countdowns from writing to the same button after
        // a resend.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(COUNTDOWN_MS, 1_000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms remaining shows as 59s.
                sendCodeButton.setText(millisUntilFinished / 1_000L + "s");
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // Back first returns from the mobile form to the WeChat view and only leaves the screen
        // when the form is already hidden.
        if (mobileLoginVisible) {
            setMobileLoginVisible(false);
            return;
        }
        super.onBackPressed();
    }
}
