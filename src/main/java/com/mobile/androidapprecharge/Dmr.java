/*
 * Shows the sender's name, mobile and three limit figures, then swaps pages into the frame
 * container below them. The figures are read from the MyPrefs preferences once, in onCreate, so a
 * later change to them appears only when the activity is created again. Beneficiaries opens as a
 * separate activity. Adding a beneficiary and the transfer list are fragments that replace
 * whatever the frame currently holds.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * The money-transfer sender's home, opened by SendMoney and addremitter once the sender is known: the sender and the
 * limits they stored in MyPrefs, the way to the beneficiaries, adding one (AddBene) and the transfers (Dmrlist).
 */
public class Dmr extends AppCompatActivity {
    MaterialToolbar toolbar;
    TextView tvSenderName, tvSenderMobile, tvTotalLimit, tvConsumedLimit, tvRemainingLimit;
    Button bttnBeneficiaries, bttnAddBene, bttnTransfers;
    SharedPreferences SharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Every displayed value is read from this file. A missing key shows as an empty string
        // after its label, for example "Used ₹ " with no figure.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Money Transfer"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Runs after finish() so that the right-to-left animation is applied to this
                // activity's exit.
                maes.tech.intentanim.CustomIntent.customType(Dmr.this, "right-to-left");
            }
        });
        tvSenderName = findViewById(R.id.tvSenderName);
        tvSenderMobile = findViewById(R.id.tvSenderMobile);
        tvTotalLimit = findViewById(R.id.tvTotalLimit);
        tvConsumedLimit = findViewById(R.id.tvConsumedLimit);
        tvRemainingLimit = findViewById(R.id.tvRemainingLimit);
        bttnBeneficiaries = findViewById(R.id.bttnBeneficiaries);
        bttnAddBene = findViewById(R.id.bttnAddBene);
        bttnTransfers = findViewById(R.id.bttnTransfers);

        tvSenderName.setText(SharedPrefs.getString("sendername", ""));
        tvSenderMobile.setText("Mobile " + SharedPrefs.getString("sendermobile", ""));
        tvTotalLimit.setText("Total limit \u20b9 " + SharedPrefs.getString("totallimit", ""));
        tvConsumedLimit.setText("Used \u20b9 " + SharedPrefs.getString("consumedlimit", ""));
        tvRemainingLimit.setText("Remaining \u20b9 " + SharedPrefs.getString("remaininglimit", ""));

        bttnBeneficiaries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dmr.this, Beneficiaries.class));
            }
        });
        bttnAddBene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new AddBene());
            }
        });
        bttnTransfers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(new Dmrlist());
            }
        });
        // On a fresh start the transfer list is the first page. After recreation, such as a
        // rotation, the fragment manager restores the fragment that was showing, and adding
        // Dmrlist again here would replace the page the user was on.
        if (savedInstanceState == null) {
            show(new Dmrlist());
        }
    }

    /**
     * The frame holds one fragment at a time. Because no back-stack entry is added, Back closes
     * the activity instead of returning to the previous fragment.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the custom exit animation is applied after that.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }
}
