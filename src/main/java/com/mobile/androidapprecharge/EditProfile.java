/*
 * Shows the stored username, user type and mobile as read-only text, and fills editable name and
 * e-mail fields from MyPrefs. The update button validates the two fields and then calls update,
 * which sends the stored username and password with the new values to updateprofile.aspx through
 * WebService while a progress dialog is shown. The reply's XML status decides whether the new name
 * and e-mail are written back to MyPrefs. In either case the server's message appears in a custom
 * dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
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

/** The signed-in user's profile: shows it and updates the name and e-mail (updateprofile.aspx). */
public class EditProfile extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    TextInputLayout etName, etEmail;
    CustomProgress customProgress;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Profile");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            maes.tech.intentanim.CustomIntent.customType(EditProfile.this, "right-to-left");
        });
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        ((TextView) findViewById(R.id.tvUsername)).setText(SharedPrefs.getString("Username", "") + " (" + SharedPrefs.getString("Usertype", "") + ")");
        ((TextView) findViewById(R.id.tvMobile)).setText(SharedPrefs.getString("Mobile", ""));
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etName.getEditText().setText(SharedPrefs.getString("Name", ""));
        etEmail.getEditText().setText(SharedPrefs.getString("Email", ""));

        findViewById(R.id.bttnUpdate).setOnClickListener(v -> {
            String name = etName.getEditText().getText().toString().trim();
            String email = etEmail.getEditText().getText().toString().trim();
            // Both errors are cleared first, so a field the user has corrected loses its old
            // message even when the other field now fails.
            etName.setErrorEnabled(false);
            etEmail.setErrorEnabled(false);
            if (name.isEmpty()) {
                etName.requestFocus();
                etName.setError("Please Enter Name");
            } else if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                etEmail.requestFocus();
                etEmail.setError("Please Enter Valid Email");
            } else {
                update(name, email);
            }
        });
    }

    private void update(final String name, final String email) {
        try {
            // Each value is URL-encoded as UTF-8 so that a space or '&' cannot break the query;
            // for example, "A B" is sent as "A+B". If Username or Password is missing from the
            // prefs, the null default makes encode throw, no request is sent, and the outer catch
            // only prints the trace.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "updateprofile.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&Name=" + URLEncoder.encode(name, "UTF-8") + "&Email=" + URLEncoder.encode(email, "UTF-8");
            // The dialog is shown before the request starts, and each callback hides it first.
            customProgress.showProgress(this, getString(R.string.app_name), false);
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    customProgress.hideProgress();
                    try {
                        XMLParser parser = new XMLParser();
                        // Reads only the first <data> element. A reply that is not XML or has no
                        // such element throws here; the catch below shows that exception's message
                        // in the dialog.
                        Element data = (Element) parser.getDomElement(output).getElementsByTagName("data").item(0);
                        // Only the exact, case-sensitive string "Success" saves the values. Any
                        // other status leaves the stored name and e-mail as they were, but the
                        // server's message is still shown.
                        if (parser.getValue(data, "status").equals("Success")) {
                            // commit() writes synchronously, so the prefs already hold the new
                            // values before the dialog appears.
                            SharedPrefs.edit().putString("Name", name).putString("Email", email).commit();
                        }
                        showCustomDialog(parser.getValue(data, "message"));
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    // On a request failure the user sees only a toast, and the stored profile is
                    // left unchanged.
                    Toast.makeText(EditProfile.this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates my_dialog with the content view as parent only for layout params, without attaching
     * it. The OK button does nothing but dismiss the dialog.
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
