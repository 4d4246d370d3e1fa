/*
 * Draws an animated radar with the local device as a labelled circle in the middle and up to five
 * discovered devices as avatars around it, and reports taps on those avatars. setDevices keeps and
 * sorts the device list, a repeating ValueAnimator moves ripplePhase to drive the ripple rings,
 * and onDraw lays out each avatar from its index and a hash of its name and IP. onDraw also
 * records one hit rectangle per avatar, index-aligned with the device list, and onTouchEvent tests
 * a released touch against those rectangles. The ripple animation starts on attach and stops on
 * detach.
 */
package com.cc.nearbytransfer.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cc.nearbytransfer.config.TransferUiTheme;
import com.cc.nearbytransfer.model.DiscoveredDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达动画视图
 * - 自己在中心，设备在外围
 * - 点击设备头像触发回调
 * - 涟漪与中心样式由 {@link com.cc.nearbytransfer.config.TransferUiTheme} 提供，设备头像为固定配色
 */
public class RadarView extends View {
    /**
     * Upper bound on shown devices; setDevices keeps only the first this many entries of its
     * input.
     */
    public static final int MAX_DEVICES = 5;

    /**
     * Receives the device whose avatar contained the point where a touch was released.
     */
    public interface OnDeviceClickListener {
        void onDeviceClick(DiscoveredDevice device);
    }

    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selfFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selfStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint peerFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint peerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint selfTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF peerDrawRect = new RectF();

    /**
     * Null whenever no animation is running; setDevices uses that to decide whether to start one.
     */
    private ValueAnimator rippleAnimator;
    /**
     * Current position in the ripple cycle, from 0 to 1, written by the animator and read by
     * onDraw.
     */
    private float ripplePhase;

    private final List<DiscoveredDevice> devices = new ArrayList<>();
    /**
     * Rebuilt on every onDraw so entry i is the drawn square around devices.get(i); it is empty
     * until the first draw.
     */
    private final List<RectF> peerHitRects = new ArrayList<>();

    private String selfLabel = "本机";
    private OnDeviceClickListener deviceClickListener;

    // 设备头像固定配色，不随主题变化
    private static final int PEER_FILL_COLOR = 0xFF3498DB;
    private static final int PEER_STROKE_COLOR = 0xFF2980B9;
    private static final int PEER_TEXT_COLOR = Color.WHITE;

    public RadarView(Context c) { super(c); init(); }
    public RadarView(Context c, AttributeSet a) { super(c, a); init(); }
    public RadarView(Context c, AttributeSet a, int s) { super(c, a, s); init(); }

    /**
     * Sets the fixed stroke widths, text sizes and alignment in density-scaled pixels, then
     * applies a default theme so colours are set before any caller theme arrives.
     */
    private void init() {
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setStrokeWidth(dp(2f));

        selfFillPaint.setStyle(Paint.Style.FILL);
        selfStrokePaint.setStyle(Paint.Style.STROKE);
        selfStrokePaint.setStrokeWidth(dp(2f));

        peerFillPaint.setStyle(Paint.Style.FILL);
        peerStrokePaint.setStyle(Paint.Style.STROKE);
        peerStrokePaint.setStrokeWidth(dp(1.5f));

        selfTextPaint.setTextAlign(Paint.Align.CENTER);
        selfTextPaint.setTextSize(dp(14f));
        selfTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(13.5f));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);

        applyTheme(TransferUiTheme.materialBlue());
        // Makes the view clickable so it takes touch events and reaches onTouchEvent.
        setClickable(true);
    }

    /** 应用 UI 主题；设备头像颜色保持固定 */
    public void applyTheme(TransferUiTheme theme) {
        int primary = theme.colorPrimary;
        int primaryDark = theme.colorPrimaryDark;
        int onPrimary = theme.colorOnPrimary;
        int peerFill = PEER_FILL_COLOR;
        int peerStroke = PEER_STROKE_COLOR;
        // 0x78 is 120, the same alpha onDraw restores after drawing the rings.
        ripplePaint.setColor(withAlpha(primary, 0x78));
        selfFillPaint.setColor(primary);
        selfStrokePaint.setColor(primaryDark);
        peerFillPaint.setColor(peerFill);
        peerStrokePaint.setColor(peerStroke);
        selfTextPaint.setColor(onPrimary);
        textPaint.setColor(PEER_TEXT_COLOR);
        invalidate();
    }

    private static int withAlpha(int color, int alpha) {
        // The alpha is clamped to 0..255 and the colour's own alpha is dropped, so
        // withAlpha(primary, 0x78) gives primary's RGB at alpha 120.
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setSelfLabel(String label) {
        this.selfLabel = label;
        invalidate();
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.deviceClickListener = listener;
    }

    /**
     * 设置设备列表（最多 {@link #MAX_DEVICES} 个）。仅按设备标识排序，
     * 保证同一设备槽位稳定。
     */
    public void setDevices(List<DiscoveredDevice> list) {
        // A null list just clears the view; otherwise the first MAX_DEVICES entries are taken
        // before sorting, so sorting never changes which devices are kept.
        this.devices.clear();
        if (list != null) {
            int count = Math.min(MAX_DEVICES, list.size());
            for (int i = 0; i < count; i++) {
                this.devices.add(list.get(i));
            }
            this.devices.sort(RadarView::compareDeviceIdentity);
        }
        // Restarts the ripple when a device list arrives after stopRipple while the view is still
        // attached.
        if (rippleAnimator == null && isAttachedToWindow()) startRipple();
        invalidate();
    }

    /**
     * 稳定比较：仅按设备标识（名称 + IP）的字典序。
     */
    private static int compareDeviceIdentity(DiscoveredDevice a, DiscoveredDevice b) {
        // Null fields count as empty strings, with "|" between name and IP, so a device with no
        // name sorts before any device with a name.
        String keyA = (a.deviceName != null ? a.deviceName : "") + "|" + (a.ip != null ? a.ip : "");
        String keyB = (b.deviceName != null ? b.deviceName : "") + "|" + (b.ip != null ? b.ip : "");
        return keyA.compareTo(keyB);
    }

    public void startRipple() {
        // Cancels any running animator first so repeated calls never stack two animators.
        stopRipple();
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        // One ring cycle lasts 2.4 s, and the linear interpolator makes the rings grow at a
        // constant speed.
        rippleAnimator.setDuration(2400L);
        rippleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rippleAnimator.setInterpolator(new LinearInterpolator());
        rippleAnimator.addUpdateListener(anim -> {
            ripplePhase = (float) anim.getAnimatedValue();
            invalidate();
        });
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
        }
    }

    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); startRipple(); }
    /**
     * Stopping before super ends the endless animation and clears its reference, so a later attach
     * starts a fresh one.
     */
    @Override protected void onDetachedFromWindow() { stopRipple(); super.onDetachedFromWindow(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radar fills 88% of the shorter half-dimension; a 1000×800 px view gives cx 500, cy
        // 400 and maxR 352.
        float maxR = Math.min(cx, cy) * 0.88f;

        // 涟漪波
        for (int i = 0; i < 2; i++) {
            // Two rings half a cycle apart; at ripplePhase 0.7 ring 0 has p 0.7, alpha 42 and
            // radius 0.745·maxR, and ring 1 has p 0.2, alpha 112 and radius 0.32·maxR.
            float p = (ripplePhase + i * 0.5f) % 1f;
            int alpha = (int) ((1f - p) * 140f);
            float r = maxR * (0.15f + p * 0.85f);
            ripplePaint.setAlpha(Math.max(0, alpha));
            canvas.drawCircle(cx, cy, r, ripplePaint);
        }
        // Puts the paint back at the alpha the theme gave it after the per-ring changes.
        ripplePaint.setAlpha(120);

        // 设备：固定位置（圆周均分 + 哈希扰动）
        peerHitRects.clear();
        float avatarR = dp(30f);
        float minR = maxR * 0.42f;
        float maxRPeer = maxR * 0.85f;
        float pad = dp(6f);
        // Labels may use the avatar diameter minus 10 dp, which is 50 dp for a 30 dp radius.
        float maxTextWidth = avatarR * 2f - dp(10f);

        Paint.FontMetrics fm = textPaint.getFontMetrics();

        int n = devices.size();
        for (int i = 0; i < n; i++) {
            DiscoveredDevice dd = devices.get(i);
            String name = dd.deviceName;
            // The label falls back to the IP, then to "?", when the name is empty.
            if (TextUtils.isEmpty(name)) name = dd.ip;
            if (name == null) name = "?";

            // 纯确定性几何定位：固定角度 + 确定性扰动（由设备标识哈希决定，永远稳定）
            int h = mix((name + "|" + (dd.ip != null ? dd.ip : "")).hashCode());
            // Slots are spread evenly from the top and go clockwise; with n = 4, slot 0 sits at
            // −π/2 (top) and slot 1 at 0 (right).
            double baseAngle = 2 * Math.PI * i / n - Math.PI / 2;
            // The low 16 bits give an angular offset within ±0.3·π/n, about ±13.5° for n = 4, so
            // neighbouring avatars keep their order.
            double angleJitter = (((h & 0xFFFF) / 65535f) - 0.5) * (Math.PI / n) * 0.6;
            double angle = baseAngle + angleJitter;
            double rJitter = (((h >>> 16) & 0xFFFF) / 65535f);
            // The high 16 bits place the avatar between 42% and 85% of maxR from the centre.
            double dist = minR + ((maxRPeer - minR)) * rJitter;
            float px = cx + (float) (Math.cos(angle) * dist);
            float py = cy + (float) (Math.sin(angle) * dist);

            // 边界夹紧（确定性）
            if (px - avatarR < pad) px = pad + avatarR;
            if (px + avatarR > getWidth() - pad) px = getWidth() - pad - avatarR;
            if (py - avatarR < pad) py = pad + avatarR;
            if (py + avatarR > getHeight() - pad) py = getHeight() - pad - avatarR;

            // 名称超出圆内可用宽度时截断并加省略号
            CharSequence trunc = TextUtils.ellipsize(name, textPaint,
                    maxTextWidth, TextUtils.TruncateAt.END);
            String label = trunc.toString();

            canvas.drawCircle(px, py, avatarR, peerFillPaint);
            canvas.drawCircle(px, py, avatarR, peerStrokePaint);
            // Because ascent is negative, the baseline shifts by half the text height to centre
            // the glyphs on py; ascent −12 and descent 3 put the baseline at py + 4.5.
            canvas.drawText(label, px, py - (fm.ascent + fm.descent) / 2f, textPaint);

            // 更新 hit rect（点击判定用同一坐标）
            peerDrawRect.set(px - avatarR, py - avatarR, px + avatarR, py + avatarR);
            // The shared rectangle is reused while drawing, so a copy is stored; the hit area is
            // the avatar's bounding square, corners included.
            peerHitRects.add(new RectF(peerDrawRect));
        }

        // 中心自己
        float selfR = dp(36f);
        canvas.drawCircle(cx, cy, selfR, selfFillPaint);
        canvas.drawCircle(cx, cy, selfR, selfStrokePaint);
        Paint.FontMetrics selfFm = selfTextPaint.getFontMetrics();
        float selfTextY = cy - (selfFm.ascent + selfFm.descent) / 2f;
        canvas.drawText(selfLabel, cx, selfTextY, selfTextPaint);
    }

    /** 简单整型混合哈希（保证不同槽位扰动独立） */
    private static int mix(int h) {
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起时按绘制时记录的区域判定点中的设备
        if (event.getAction() == MotionEvent.ACTION_UP && deviceClickListener != null) {
            float x = event.getX();
            float y = event.getY();
            // The bound uses both list sizes so a device list shorter than the last drawn set of
            // rectangles cannot index past its end.
            for (int i = 0; i < peerHitRects.size() && i < devices.size(); i++) {
                if (peerHitRects.get(i).contains(x, y)) {
                    deviceClickListener.onDeviceClick(devices.get(i));
                    return true;
                }
            }
        }
        return true;
    }

    private float dp(float dp) {
        // Converts dp to pixels with the display density; at density 3, dp(30f) is 90 px.
        return dp * getResources().getDisplayMetrics().density;
    }
}
