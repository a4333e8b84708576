/*
 * Validates the old, new and confirmed PIN on the form, then sends one request with the saved
 * credentials and both PINs. The server decides whether the old PIN is right, and the message from
 * its XML reply is always shown in a dialog. On success the three fields are cleared. No PIN is
 * stored on the device here, and a link on the same screen leads to setting the app's separate
 * security PIN.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import org.w3c.dom.Element;

import java.net.URLEncoder;

/** Changes the signed-in user's transaction PIN: the server checks the old one and sets the new one (changepin.aspx). */
public class ChangePin extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    TextInputLayout etOldPin, etNewPin, etConfirmPin;
    CustomProgress customProgress;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Change PIN");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            maes.tech.intentanim.CustomIntent.customType(ChangePin.this, "right-to-left");
        });
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        etOldPin = findViewById(R.id.etOldPin);
        etNewPin = findViewById(R.id.etNewPin);
        etConfirmPin = findViewById(R.id.etConfirmPin);

        // the app's security PIN is set after an OTP (ActivityForgotOTP passes the Type on to ActivitySecurityPin)
        findViewById(R.id.tvSecurityPin).setOnClickListener(v -> startActivity(new Intent(ChangePin.this, ActivityForgotOTP.class).putExtra("Type", "Set")));
        // Errors are reset first, and the checks run in order, stopping at the first failure. The
        // old PIN only needs to be non-empty. The new one must be exactly four characters and
        // equal the confirmation, so 1234 with 1234 passes, while 123, or 1234 with 1243, does
        // not.
        findViewById(R.id.bttnChange).setOnClickListener(v -> {
            String oldPin = etOldPin.getEditText().getText().toString();
            String newPin = etNewPin.getEditText().getText().toString();
            etOldPin.setErrorEnabled(false);
            etNewPin.setErrorEnabled(false);
            etConfirmPin.setErrorEnabled(false);
            if (oldPin.isEmpty()) {
                etOldPin.requestFocus();
                etOldPin.setError("Please Enter Old PIN");
            } else if (newPin.length() != 4) {
                etNewPin.requestFocus();
                etNewPin.setError("PIN must be 4 digits");
            } else if (!newPin.equals(etConfirmPin.getEditText().getText().toString())) {
                etConfirmPin.requestFocus();
                etConfirmPin.setError("PINs do not match");
            } else {
                change(oldPin, newPin);
            }
        });
    }

    private void change(String oldPin, String newPin) {
        try {
            // Credentials come from MyPrefs. If either is missing, URLEncoder.encode throws and
            // the catch prints it, so no request is made.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "changepin.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&OldPin=" + URLEncoder.encode(oldPin, "UTF-8") + "&NewPin=" + URLEncoder.encode(newPin, "UTF-8");
            // The progress dialog is titled with the app name, and both callbacks hide it.
            customProgress.showProgress(this, getString(R.string.app_name), false);
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    customProgress.hideProgress();
                    try {
                        XMLParser parser = new XMLParser();
                        // The first data element holds status and message. An unparsable reply
                        // throws into the catch, whose dialog shows the exception message instead.
                        Element data = (Element) parser.getDomElement(output).getElementsByTagName("data").item(0);
                        // On success only the fields are cleared, and MyPrefs is left unchanged.
                        if (parser.getValue(data, "status").equals("Success")) {
                            etOldPin.getEditText().getText().clear();
                            etNewPin.getEditText().getText().clear();
                            etConfirmPin.getEditText().getText().clear();
                        }
                        showCustomDialog(parser.getValue(data, "message"));
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    // A failed request shows only a toast and keeps the typed PINs for a retry.
                    customProgress.hideProgress();
                    Toast.makeText(ChangePin.this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg in my_dialog. The content view supplies layout parameters only, and OK dismisses
     * the dialog.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(msg);
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.NewDialog).setView(dialogView).create();
        alertDialog.show();
        ((Button) dialogView.findViewById(R.id.buttonOk)).setOnClickListener(v -> alertDialog.dismiss());
    }
}
