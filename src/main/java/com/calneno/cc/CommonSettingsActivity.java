/*
 * Settings screen with a white-tinted toolbar whose back action closes it, plus one switch bound
 * to the auto-start-scan preference in CommonSettings; each toggle is saved at once and reported
 * to FeatureStats.
 */
package com.calneno.cc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calneno.cc.util.CommonSettings;
import com.calneno.cc.util.FeatureStats;

public class CommonSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        if (toolbar.getNavigationIcon() != null) {
            // Mutating before tinting keeps the white tint from spreading to other users of the
            // same navigation drawable.
            android.graphics.drawable.Drawable drawable = DrawableCompat.wrap(toolbar.getNavigationIcon().mutate());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.white));
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        SwitchCompat switchAutoStartScan = findViewById(R.id.switch_auto_start_scan);
        // The stored value is applied before the listener is attached, so setting the initial
        // state neither writes the preference nor sends an event.
        switchAutoStartScan.setChecked(CommonSettings.isAutoStartScanOnEnter(this));
        switchAutoStartScan.setOnCheckedChangeListener((btn, checked) -> {
            CommonSettings.setAutoStartScanOnEnter(this, checked);
            // On and off are reported as separate event codes.
            FeatureStats.track(checked ? "ab_as_on" : "ab_as_off");
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Matches the toolbar click handler, so both back routes simply finish the screen.
        finish();
        return true;
    }
}
