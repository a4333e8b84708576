/*
 * Checks that a user name and password are typed, then sends them with the device's ANDROID_ID to
 * login.aspx and reads the first <data> element of the XML reply. A status other than Success
 * shows the server message in a dialog. When askotp is yes, the raw reply and the credentials go
 * to OtpClass and this screen closes. Otherwise the reply's fields are written into MyPrefs, the
 * app subscribes to a messaging topic named after its package, and MainActivity opens.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import org.w3c.dom.Element;

import java.net.URLEncoder;

/**
 * Sign-in (login.aspx with this device's SerialNo). When the server asks for an OTP, OtpClass checks it; otherwise
 * the session is stored as OtpClass stores it and the home screen opens.
 */
public class Login extends AppCompatActivity {
    /**
     * The MyPrefs file is shared with other screens; MobileRecharge, for example, reads Username,
     * Password, Balance and pinsecurity from it.
     */
    SharedPreferences SharedPrefs;
    TextInputLayout etUsername, etPassword;
    CheckBox chkRemember;
    CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        chkRemember = findViewById(R.id.chkRemember);

        findViewById(R.id.tvForgot).setOnClickListener(v -> {
            startActivity(new Intent(Login.this, Forgot.class));
            maes.tech.intentanim.CustomIntent.customType(Login.this, "left-to-right");
        });
        findViewById(R.id.bttnLogin).setOnClickListener(v -> {
            // Errors from an earlier attempt are cleared first, so only the current problem is
            // shown.
            etUsername.setErrorEnabled(false);
            etPassword.setErrorEnabled(false);
            // The user name is trimmed but the password is not, so spaces around the password are
            // sent as typed; a name of only spaces counts as empty.
            if (etUsername.getEditText().getText().toString().trim().isEmpty()) {
                etUsername.requestFocus();
                etUsername.setError("Please Enter User Name");
            } else if (etPassword.getEditText().getText().toString().isEmpty()) {
                etPassword.requestFocus();
                etPassword.setError("Please Enter Password");
            } else {
                login(etUsername.getEditText().getText().toString().trim(), etPassword.getEditText().getText().toString());
            }
        });
    }

    private void login(final String Username, final String Password) {
        try {
            // User name and password are URL-encoded; the ANDROID_ID is added as it is, and
            // SerialNoUpdate is always false from this screen.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "login.aspx?UserName=" + URLEncoder.encode(Username, "UTF-8")
                    + "&Password=" + URLEncoder.encode(Password, "UTF-8")
                    + "&SerialNo=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=false";
            // The progress dialog is not cancelable and is hidden in both WebService callbacks.
            customProgress.showProgress(this, getString(R.string.app_name), false);
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    customProgress.hideProgress();
                    // Any exception while reading the reply, such as malformed XML or a missing
                    // <data> element, shows its message in the dialog instead of crashing.
                    try {
                        parseResult(output, Username, Password);
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(Login.this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            // Failures while building the request are only printed, so the user sees no dialog or
            // progress for them.
            e.printStackTrace();
        }
    }

    private void parseResult(String output, String Username, String Password) {
        XMLParser parser = new XMLParser();
        // Only the first <data> element of the reply is read.
        Element element = (Element) parser.getDomElement(output).getElementsByTagName("data").item(0);
        String message = parser.getValue(element, "message");
        // Only an exact "Success" continues; any other status stops here with the server message
        // in a dialog.
        if (!parser.getValue(element, "status").equals("Success")) {
            showCustomDialog(message);
            return;
        }
        // Worked out before the branch, so the OTP path and the direct path both store the same
        // "On" or "Off" value.
        String remember = chkRemember.isChecked() ? "On" : "Off";
        Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
        // The full reply goes to OtpClass so it can store the same session fields once the OTP is
        // checked.
        if (parser.getValue(element, "askotp").equals("yes")) {
            Intent intent = new Intent(Login.this, OtpClass.class);
            intent.putExtra("otp", parser.getValue(element, "otp"));
            intent.putExtra("responseMobile", output);
            intent.putExtra("Remember", remember);
            intent.putExtra("Username", Username);
            intent.putExtra("Password", Password);
            startActivity(intent);
            // Closing Login means Back from the OTP screen does not return here.
            finish();
            return;
        }
        SharedPreferences.Editor editor = SharedPrefs.edit();
        editor.putString("fail", parser.getValue(element, "f"));
        editor.putString("success", parser.getValue(element, "s"));
        editor.putString("pending", parser.getValue(element, "p"));
        editor.putString("refund", parser.getValue(element, "r"));
        editor.putString("color", parser.getValue(element, "color"));
        editor.putString("news", parser.getValue(element, "news"));
        // The whole XML reply is kept under "images", not just one field.
        editor.putString("images", output);
        editor.putString("pinsecurity", parser.getValue(element, "PINStatus"));
        editor.putString("Username", Username);
        editor.putString("Password", Password);
        editor.putString("Remember", remember);
        editor.putString("Balance", parser.getValue(element, "balance"));
        editor.putString("Balance2", parser.getValue(element, "balance2"));
        editor.putString("Name", parser.getValue(element, "name"));
        editor.putString("Email", parser.getValue(element, "email"));
        editor.putString("Usertype", parser.getValue(element, "usertype"));
        editor.putString("MemberStatus", parser.getValue(element, "memberstatus"));
        editor.putString("EnableGateway", parser.getValue(element, "EnableGateway"));
        // commit writes synchronously, so every value is saved before MainActivity starts and
        // reads it.
        editor.commit();

        // The subscription result is reported only by a toast; MainActivity starts without waiting
        // for it.
        FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName())
                .addOnCompleteListener(task -> Toast.makeText(Login.this, task.isSuccessful()
                        ? "Announcement subscribed successfully" : "Announcement subscription failed", Toast.LENGTH_SHORT).show());
        startActivity(new Intent(Login.this, MainActivity.class));
        finish();
    }

    /**
     * Shows a message in the app's one-button dialog; OK only dismisses it.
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
