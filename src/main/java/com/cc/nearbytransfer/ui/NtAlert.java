/*
 * Builds rounded-card dialogs with a title, a message, an optional custom view and a vertical
 * stack of full-width text buttons. Builder collects these along with the cancel settings. create
 * lays them out in a white card inside a padded wrapper and hands that to an AppCompat
 * AlertDialog, whose window background is made transparent on show so that only the card appears.
 * Buttons appear in the order their actions were added. Cancel entries are just bold buttons and
 * are not tied to dialog cancelation. alert and confirm are shortcuts that chain the builder and
 * show the dialog at once.
 */
package com.cc.nearbytransfer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public final class NtAlert {
    public interface OnClick {
        void onClick();
    }

    /**
     * Fully opaque ARGB colors for button text, title, message, separators and the pressed state.
     */
    public static final int COLOR_ACTION = 0xFF007AFF;
    public static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    public static final int COLOR_TITLE = 0xFF000000;
    public static final int COLOR_MESSAGE = 0xFF8E8E93;
    public static final int COLOR_HAIRLINE = 0xFFC6C6C8;
    public static final int COLOR_PRESS = 0xFFE5E5EA;

    private NtAlert() {
    }

    @NonNull
    public static Builder build(@NonNull Context context) {
        return new Builder(context);
    }

    @NonNull
    public static AlertDialog alert(@NonNull Context context,
                                     @Nullable CharSequence title,
                                     @Nullable CharSequence message) {
        // The single button is added through cancel, so it is drawn bold, has no callback and only
        // dismisses the dialog.
        return build(context).title(title).message(message).cancel("确定", null).show();
    }

    @NonNull
    public static AlertDialog confirm(@NonNull Context context,
                                       @Nullable CharSequence title,
                                       @Nullable CharSequence message,
                                       @NonNull CharSequence positiveText,
                                       @Nullable OnClick onPositive,
                                       @NonNull CharSequence cancelText,
                                       @Nullable OnClick onCancel) {
        // The positive action is added first, so it sits above the bold cancel button.
        return build(context)
                .title(title)
                .message(message)
                .action(positiveText, onPositive)
                .cancel(cancelText, onCancel)
                .show();
    }

    /**
     * One button: destructive selects the red text color and bold selects the bold typeface;
     * cancel entries set only bold.
     */
    public static final class Action {
        final CharSequence title;
        final OnClick onClick;
        final boolean destructive;
        final boolean bold;

        Action(CharSequence title, OnClick onClick, boolean destructive, boolean bold) {
            this.title = title;
            this.onClick = onClick;
            this.destructive = destructive;
            this.bold = bold;
        }
    }

    public static final class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View customView;
        private final List<Action> actions = new ArrayList<>();
        /**
         * Passed to AlertDialog's setCancelable, so false blocks back-press and outside-touch
         * cancelation. onCancel runs only on such cancelation, never on button taps, since those
         * call dismiss.
         */
        private boolean cancelable = true;
        private Runnable onCancel;
        /**
         * When true, a button tap dismisses the dialog before running its callback. When false,
         * the callback runs and the dialog stays open.
         */
        private boolean dismissOnAction = true;

        Builder(Context context) {
            this.context = context;
        }

        @NonNull
        public Builder title(@Nullable CharSequence value) {
            this.title = value;
            return this;
        }

        @NonNull
        public Builder title(@StringRes int id) {
            this.title = context.getString(id);
            return this;
        }

        @NonNull
        public Builder message(@Nullable CharSequence value) {
            this.message = value;
            return this;
        }

        @NonNull
        public Builder message(@StringRes int id) {
            this.message = context.getString(id);
            return this;
        }

        /**
         * The args fill the string's format placeholders through Context.getString.
         */
        @NonNull
        public Builder message(@StringRes int id, Object... args) {
            this.message = context.getString(id, args);
            return this;
        }

        @NonNull
        public Builder customView(@Nullable View value) {
            this.customView = value;
            return this;
        }

        @NonNull
        public Builder action(@NonNull CharSequence label, @Nullable OnClick callback) {
            actions.add(new Action(label, callback, false, false));
            return this;
        }

        @NonNull
        public Builder action(@StringRes int id, @Nullable OnClick callback) {
            return action(context.getString(id), callback);
        }

        @NonNull
        public Builder destructive(@NonNull CharSequence label, @Nullable OnClick callback) {
            actions.add(new Action(label, callback, true, false));
            return this;
        }

        @NonNull
        public Builder destructive(@StringRes int id, @Nullable OnClick callback) {
            return destructive(context.getString(id), callback);
        }

        @NonNull
        public Builder cancel(@NonNull CharSequence label, @Nullable OnClick callback) {
            actions.add(new Action(label, callback, false, true));
            return this;
        }

        @NonNull
        public Builder cancel(@StringRes int id, @Nullable OnClick callback) {
            return cancel(context.getString(id), callback);
        }

        @NonNull
        public Builder cancelable(boolean value) {
            this.cancelable = value;
            return this;
        }

        @NonNull
        public Builder onCancel(@Nullable Runnable value) {
            this.onCancel = value;
            return this;
        }

        @NonNull
        public Builder dismissOnAction(boolean value) {
            this.dismissOnAction = value;
            return this;
        }

        @NonNull
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        @NonNull
        public AlertDialog create() {
            // All sizes are in dp and scaled by screen density. For example, at density 3 the
            // radius is 42 px, the padding 48 px and the button height 132 px.
            float density = context.getResources().getDisplayMetrics().density;
            float radius = 14f * density;
            int pad = (int) (16f * density);
            int btnHeight = (int) (44f * density);

            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(radius);
            card.setBackground(bg);
            // Clipping to the rounded outline keeps the square button backgrounds from drawing
            // past the card's corners.
            card.setClipToOutline(true);

            // The text block is added only when the title or the message is non-empty; with both
            // empty it is left out entirely.
            boolean hasText = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(message);
            if (hasText) {
                LinearLayout textWrap = new LinearLayout(context);
                textWrap.setOrientation(LinearLayout.VERTICAL);
                int top = (int) (18f * density);
                // The bottom padding reuses the corner radius in pixels (14 dp), which gives a gap
                // above the first hairline.
                textWrap.setPadding(pad, top, pad, (int) radius);
                if (!TextUtils.isEmpty(title)) {
                    TextView titleView = new TextView(context);
                    titleView.setText(title);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    titleView.setTextColor(COLOR_TITLE);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textWrap.addView(titleView);
                }
                if (!TextUtils.isEmpty(message)) {
                    TextView messageView = new TextView(context);
                    messageView.setText(message);
                    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    messageView.setTextColor(COLOR_MESSAGE);
                    messageView.setGravity(Gravity.CENTER_HORIZONTAL);
                    messageView.setLineSpacing(0, 1.15f);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The 6 dp gap is added only when a title sits above the message.
                    if (!TextUtils.isEmpty(title)) {
                        layoutParams.topMargin = (int) (6f * density);
                    }
                    messageView.setLayoutParams(layoutParams);
                    textWrap.addView(messageView);
                }
                card.addView(textWrap);
            }

            if (customView != null) {
                // With no text block above it, the custom view gets 16 dp side padding wherever
                // its own is zero, and at least 16 dp top padding; its bottom padding is kept.
                // This changes the passed view's padding in place.
                if (!hasText) {
                    customView.setPadding(
                            customView.getPaddingLeft() > 0 ? customView.getPaddingLeft() : pad,
                            Math.max(customView.getPaddingTop(), pad),
                            customView.getPaddingRight() > 0 ? customView.getPaddingRight() : pad,
                            customView.getPaddingBottom());
                }
                card.addView(customView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            List<Action> actionList = actions;
            // With no actions, a default bold button with no callback is added to a local list
            // only, so the builder's own list stays empty.
            if (actionList.isEmpty()) {
                actionList = new ArrayList<>();
                actionList.add(new Action("确定", null, false, true));
            }

            List<TextView> buttons = new ArrayList<>();
            // Each button gets a hairline above it, so the first one separates the buttons from
            // the content and nothing follows the last button.
            for (int index = 0; index < actionList.size(); index++) {
                card.addView(hairline(context, density));
                Action action = actionList.get(index);
                TextView button = actionButton(context, action, btnHeight);
                card.addView(button, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, btnHeight));
                buttons.add(button);
            }

            LinearLayout wrap = new LinearLayout(context);
            wrap.setOrientation(LinearLayout.VERTICAL);
            // Once the window background is cleared, this 24 dp side and 8 dp vertical padding is
            // transparent space around the card.
            int side = (int) (24f * density);
            int top = (int) (8f * density);
            wrap.setPadding(side, top, side, top);
            wrap.addView(card, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(wrap)
                    .setCancelable(cancelable)
                    .create();

            // Listeners are attached after the dialog exists because each one captures it. buttons
            // and actionList share indices, so button i runs action i.
            for (int index = 0; index < buttons.size(); index++) {
                Action action = actionList.get(index);
                // Copied to a local so the lambda keeps the value as of create; a later
                // dismissOnAction call does not affect this dialog.
                boolean autoDismiss = dismissOnAction;
                buttons.get(index).setOnClickListener(view -> {
                    if (autoDismiss) {
                        // Dismissing first means a callback that opens another dialog does so
                        // after this one has been told to close.
                        dialog.dismiss();
                    }
                    if (action.onClick != null) {
                        action.onClick.onClick();
                    }
                });
            }
            dialog.setOnCancelListener(value -> {
                if (onCancel != null) {
                    onCancel.run();
                }
            });
            dialog.setOnShowListener(value -> {
                // Clearing the window background removes the default dialog frame behind the
                // wrapper.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });
            return dialog;
        }
    }

    private static View hairline(Context context, float density) {
        View view = new View(context);
        view.setBackgroundColor(COLOR_HAIRLINE);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * density + 0.5f))));
        return view;
    }

    private static TextView actionButton(Context context, Action action, int height) {
        TextView button = new TextView(context);
        button.setText(action.title);
        button.setTextColor(action.destructive ? COLOR_DESTRUCTIVE : COLOR_ACTION);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Bold marks cancel-style entries; other buttons keep the default typeface.
        if (action.bold) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(height);

        // A light gray fill shows while pressed. The empty state set matches every state, so it
        // has to be added after the pressed entry, because the first matching entry wins.
        StateListDrawable background = new StateListDrawable();
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(COLOR_PRESS);
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        button.setBackground(background);
        // Making the TextView clickable and focusable lets it receive taps and focus, so its
        // pressed state can switch the background.
        button.setClickable(true);
        button.setFocusable(true);
        return button;
    }
}
