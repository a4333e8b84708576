/*
 * Shows the app name and build version under a toolbar whose back arrow finishes with the same
 * slide animation as the system back.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

/** The app's name and version. */
public class AboutUs extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("About Us");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            maes.tech.intentanim.CustomIntent.customType(AboutUs.this, "right-to-left");
        });
        ((TextView) findViewById(R.id.tvAppName)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvVersion)).setText("Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }
}
