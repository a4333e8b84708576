/*
 * Validates the old, new and confirmed password, then sends one request with the saved credentials
 * and both passwords. The server checks the old password, and the message from its XML reply is
 * always shown in a dialog. On success the new password replaces MyPrefs "Password", which this
 * and other screens put in their request URLs, and the fields are cleared.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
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

/** Changes the signed-in user's password: the server checks the old one and sets the new one (changepwd.aspx). */
public class ChangePwd extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    TextInputLayout etOldPassword, etNewPassword, etConfirmPassword;
    CustomProgress customProgress;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Change Password");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            maes.tech.intentanim.CustomIntent.customType(ChangePwd.this, "right-to-left");
        });
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        // Old and new passwords only need to be non-empty, with no length rule. The new one must
        // equal the confirmation exactly, case included, and the first failing check stops the
        // rest.
        findViewById(R.id.bttnChange).setOnClickListener(v -> {
            String oldPassword = etOldPassword.getEditText().getText().toString();
            String newPassword = etNewPassword.getEditText().getText().toString();
            etOldPassword.setErrorEnabled(false);
            etNewPassword.setErrorEnabled(false);
            etConfirmPassword.setErrorEnabled(false);
            if (oldPassword.isEmpty()) {
                etOldPassword.requestFocus();
                etOldPassword.setError("Please Enter Old Password");
            } else if (newPassword.isEmpty()) {
                etNewPassword.requestFocus();
                etNewPassword.setError("Please Enter New Password");
            } else if (!newPassword.equals(etConfirmPassword.getEditText().getText().toString())) {
                etConfirmPassword.requestFocus();
                etConfirmPassword.setError("Passwords do not match");
            } else {
                change(oldPassword, newPassword);
            }
        });
    }

    private void change(String oldPassword, final String newPassword) {
        try {
            // The saved password is sent as Password alongside OldPassword. A missing saved
            // Username or Password makes URLEncoder.encode throw, and the catch skips the request.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "changepwd.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&OldPassword=" + URLEncoder.encode(oldPassword, "UTF-8") + "&NewPassword=" + URLEncoder.encode(newPassword, "UTF-8");
            // The progress dialog is titled with the app name, and both callbacks hide it.
            customProgress.showProgress(this, getString(R.string.app_name), false);
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    customProgress.hideProgress();
                    try {
                        XMLParser parser = new XMLParser();
                        // The first data element holds status and message. An exception while
                        // parsing is shown as its message, and nothing is saved.
                        Element data = (Element) parser.getDomElement(output).getElementsByTagName("data").item(0);
                        if (parser.getValue(data, "status").equals("Success")) {
                            // Saved only on Success and with commit, so the requests that follow
                            // are signed with the new password. On any other status the old
                            // password stays.
                            SharedPrefs.edit().putString("Password", newPassword).commit();
                            etOldPassword.getEditText().getText().clear();
                            etNewPassword.getEditText().getText().clear();
                            etConfirmPassword.getEditText().getText().clear();
                        }
                        showCustomDialog(parser.getValue(data, "message"));
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    // A failed request shows only a toast and keeps the typed passwords for a
                    // retry.
                    Toast.makeText(ChangePwd.this, "Error!", Toast.LENGTH_SHORT).show();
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
