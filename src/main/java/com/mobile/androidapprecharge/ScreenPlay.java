/*
 * Steps through intro pages held in two parallel string arrays, with page as the current index.
 * Next advances and redraws until the last page. On the last page, Next and Skip both open Login
 * and finish this screen, so back does not return here.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The first-run introduction (SplashActivity shows it once): a few pages about the app, then sign-in. */
public class ScreenPlay extends AppCompatActivity {
    String[] titles, texts;
    int page = 0;
    TextView tvTitle, tvText;
    Button bttnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_play);
        titles = getResources().getStringArray(R.array.intro_titles);
        texts = getResources().getStringArray(R.array.intro_texts);
        tvTitle = findViewById(R.id.tvTitle);
        tvText = findViewById(R.id.tvText);
        bttnNext = findViewById(R.id.bttnNext);
        findViewById(R.id.tvSkip).setOnClickListener(v -> openLogin());
        bttnNext.setOnClickListener(v -> {
            // On the last index, Next opens sign-in instead of advancing, so page never passes
            // titles.length - 1. texts must have at least as many entries as titles.
            if (page == titles.length - 1) {
                openLogin();
            } else {
                page++;
                showPage();
            }
        });
        showPage();
    }

    private void showPage() {
        tvTitle.setText(titles[page]);
        tvText.setText(texts[page]);
        // With three titles, pages 0 and 1 show "Next" and page 2 shows "Get Started".
        bttnNext.setText(page == titles.length - 1 ? "Get Started" : "Next");
    }

    private void openLogin() {
        startActivity(new Intent(ScreenPlay.this, Login.class));
        finish();
    }
}
