package com.calneno.cc.fragemnt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;
import com.calneno.cc.databinding.ExtraItemAppInfoLinearBinding;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Hosts a list tab in a plain activity, as the main screen will, and drives it the way a user
 * does: taps, long presses and dialog buttons.
 */
final class ListTabHost {

    private ListTabHost() {
    }

    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    /**
     * A shared storage volume (Environment's all-files check needs one; access is granted unless a
     * test says otherwise), and FileProvider's roots, which it keeps across tests, forgotten.
     */
    static ListTabHost create() {
        ShadowEnvironment.addExternalDir("storage");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return new ListTabHost();
    }

    <F extends Fragment> F add(F fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background scans and copies post to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    RecyclerView list() {
        return activity.findViewById(R.id.content_recyclerview);
    }

    /** The rows on screen. */
    List<ExtraItemAppInfoLinearBinding> rows() {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<ExtraItemAppInfoLinearBinding> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(ExtraItemAppInfoLinearBinding.bind(list.getChildAt(i)));
        }
        return rows;
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (ExtraItemAppInfoLinearBinding row : rows()) {
            titles.add(row.itemAppTitle.getText().toString());
        }
        return titles;
    }

    ExtraItemAppInfoLinearBinding row(String title) {
        for (ExtraItemAppInfoLinearBinding row : rows()) {
            if (row.itemAppTitle.getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /** Clicks the view showing this text under root (dialog buttons, popups, chips). */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no view with text " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
