// Stand-in for FlycoDialog (not served by any registry): a small working dialog built on android.app.Dialog.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;

/**
 * Title (hidden when not set), scrollable content, then btnNum text buttons laid out right-aligned
 * in btnText order. Button i runs listener i from setOnBtnClickL, or just dismisses when it has none.
 */
public class MaterialDialog extends android.app.Dialog {

    private String title;
    private String content;
    private int btnNum = 2;
    private String[] btnTexts = new String[0];
    private OnBtnClickL[] listeners = new OnBtnClickL[0];

    public MaterialDialog(Context context) {
        super(context);
    }

    public MaterialDialog title(String title) {
        this.title = title;
        return this;
    }

    public MaterialDialog content(String content) {
        this.content = content;
        return this;
    }

    public MaterialDialog btnNum(int btnNum) {
        // Counts outside 1..3 are clamped here, so btnNum(5) gives three buttons and btnNum(0)
        // gives one, whereas FlycoDialog throws an IllegalStateException for such a count.
        this.btnNum = Math.max(1, Math.min(3, btnNum));
        return this;
    }

    public MaterialDialog btnText(String... texts) {
        this.btnTexts = texts != null ? texts : new String[0];
        return this;
    }

    /**
     * Any number of listeners is accepted, including none or null: extra ones are never called and
     * buttons without one just dismiss. FlycoDialog instead throws when the count is not 1 to 3.
     */
    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners != null ? listeners : new OnBtnClickL[0];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context c = getContext();
        int pad = dp(20);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, dp(8));
        root.setMinimumWidth(dp(280));

        if (title != null) {
            TextView tvTitle = new TextView(c);
            tvTitle.setText(title);
            tvTitle.setTextSize(18);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(Color.BLACK);
            tvTitle.setPadding(0, 0, 0, dp(12));
            root.addView(tvTitle);
        }

        ScrollView scroll = new ScrollView(c);
        TextView tvContent = new TextView(c);
        tvContent.setText(content != null ? content : "");
        tvContent.setTextSize(15);
        tvContent.setTextColor(Color.DKGRAY);
        scroll.addView(tvContent);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        String[] defaults = btnNum == 1 ? new String[]{"确定"} : new String[]{"取消", "确定", "继续"};
        for (int i = 0; i < btnNum; i++) {
            final int index = i;
            String text = i < btnTexts.length && btnTexts[i] != null ? btnTexts[i] : defaults[i];
            TextView btn = new TextView(c);
            btn.setText(text);
            btn.setTextSize(15);
            btn.setTextColor(0xFF1E88E5);
            btn.setPadding(dp(12), dp(10), dp(12), dp(10));
            btn.setOnClickListener(v -> {
                if (index < listeners.length && listeners[index] != null) {
                    listeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            });
            buttons.addView(btn);
        }
        root.addView(buttons);
        setContentView(root);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
