/*
 * One screen serves two modes, chosen by the Type extra: check the stored 4-character PIN, or
 * enter a PIN twice to store it. In login mode a match, or no stored PIN at all, opens
 * MainActivity and closes this screen. In set mode a stored PIN closes the screen with a toast.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

/**
 * The app's security PIN (MyPrefs "HomePin"). Type "Login": asks the PIN and opens the home screen on a match; a
 * forgotten PIN is deleted after an OTP (ActivityForgotOTP, Type "Delete"). Any other Type sets a new PIN.
 */
public class ActivitySecurityPin extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    TextInputLayout etPin, etPin2;
    boolean login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_pin);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A missing Type extra gives false, so the screen opens in set mode.
        login = "Login".equalsIgnoreCase(getIntent().getStringExtra("Type"));
        etPin = findViewById(R.id.etPin);
        etPin2 = findViewById(R.id.etPin2);
        TextView tvForgotPin = findViewById(R.id.tvForgotPin);
        ((TextView) findViewById(R.id.tvTitle)).setText(login ? "Enter your security PIN" : "Set a security PIN");
        etPin2.setVisibility(login ? View.GONE : View.VISIBLE);
        tvForgotPin.setVisibility(login ? View.VISIBLE : View.GONE);
        tvForgotPin.setOnClickListener(v -> {
            Intent intent = new Intent(ActivitySecurityPin.this, ActivityForgotOTP.class);
            intent.putExtra("Type", "Delete");
            startActivity(intent);
        });
        findViewById(R.id.bttnSubmit).setOnClickListener(v -> submit());
    }

    @Override
    protected void onResume() {
        // Runs on first show as well as on return, so a Login start with no PIN ever stored goes
        // straight to MainActivity.
        super.onResume();
        // the PIN was deleted after an OTP (forgot PIN): nothing is left to ask
        if (login && SharedPrefs.getString("HomePin", null) == null) {
            openHome();
        }
    }

    private void submit() {
        String pin = etPin.getEditText().getText().toString();
        etPin.setErrorEnabled(false);
        etPin2.setErrorEnabled(false);
        // Both modes require exactly four characters before anything else is checked.
        if (pin.length() != 4) {
            etPin.requestFocus();
            etPin.setError("PIN must be 4 digits");
        } else if (login) {
            // A null stored PIN never equals the entry, so it counts as wrong here.
            if (pin.equals(SharedPrefs.getString("HomePin", null))) {
                openHome();
            } else {
                // The wrong entry is cleared so the next try starts empty.
                etPin.getEditText().getText().clear();
                etPin.setError("Wrong PIN");
            }
        } else if (!pin.equals(etPin2.getEditText().getText().toString())) {
            etPin2.requestFocus();
            etPin2.setError("PINs do not match");
        } else {
            // commit writes before finish, so a later Login start compares against this PIN.
            SharedPrefs.edit().putString("HomePin", pin).commit();
            Toast.makeText(this, "Security PIN set", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openHome() {
        // finish removes this screen, so back from MainActivity does not return to the PIN prompt.
        startActivity(new Intent(ActivitySecurityPin.this, MainActivity.class));
        finish();
    }
}
