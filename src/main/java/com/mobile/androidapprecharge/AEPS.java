/*
 * Collects an AePS request at the counter and sends it to the server as one GET. The bank comes
 * from spBank and the type from rgType, and the amount field is shown only for a withdrawal. The
 * scan button stores the captured PID data in pidData. submit is reached only after the Aadhaar,
 * mobile, amount and scan checks pass. The XML reply carries a status and a message, plus the new
 * balances on success, which are saved to MyPrefs and shown at the top.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import org.w3c.dom.Element;

import java.net.URLEncoder;

import rdservice.FingerprintDevice;

/**
 * AePS at the retailer's counter: a customer's balance enquiry or cash withdrawal by Aadhaar number, bank and
 * fingerprint (aeps.aspx). A withdrawal credits the amount to the Main wallet; the retailer pays the cash.
 */
public class AEPS extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    RadioGroup rgType;
    Spinner spBank;
    TextInputLayout etAadhaar, etMobile, etAmount;
    TextView tvBalance, tvFinger;
    /**
     * Holds the captured fingerprint data, and empty means no scan yet, which blocks Submit. It is
     * cleared after each parsed reply but kept when the request ends in onError.
     */
    String pidData = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeps);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("AePS");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            maes.tech.intentanim.CustomIntent.customType(AEPS.this, "right-to-left");
        });
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        tvBalance = findViewById(R.id.tvBalance);
        // Shows the last balance saved in MyPrefs, and it is refreshed only after a successful
        // transaction.
        tvBalance.setText("\u20b9 " + SharedPrefs.getString("Balance", null));
        rgType = findViewById(R.id.rgType);
        spBank = findViewById(R.id.spBank);
        etAadhaar = findViewById(R.id.etAadhaar);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        tvFinger = findViewById(R.id.tvFinger);
        // Switching the type only hides the amount field. A typed amount stays in the field but is
        // ignored for a balance enquiry, because submit then gets an empty amount.
        rgType.setOnCheckedChangeListener((group, checkedId) -> etAmount.setVisibility(checkedId == R.id.rbWithdrawal ? View.VISIBLE : View.GONE));

        findViewById(R.id.bttnScan).setOnClickListener(v -> {
            // The label is set whatever capture returns, and Submit later checks only that pidData
            // is not empty.
            pidData = FingerprintDevice.capture(this);
            tvFinger.setText("Fingerprint captured");
        });

        findViewById(R.id.bttnSubmit).setOnClickListener(v -> {
            boolean withdrawal = rgType.getCheckedRadioButtonId() == R.id.rbWithdrawal;
            String amount = etAmount.getEditText().getText().toString();
            etAadhaar.setErrorEnabled(false);
            etMobile.setErrorEnabled(false);
            etAmount.setErrorEnabled(false);
            // The checks run in order and stop at the first failure. Only the length is tested, so
            // any 12-character entry passes here.
            if (etAadhaar.getEditText().getText().length() != 12) {
                etAadhaar.requestFocus();
                etAadhaar.setError("Aadhaar number must be 12 digits");
            } else if (etMobile.getEditText().getText().length() != 10) {
                etMobile.requestFocus();
                etMobile.setError("Mobile no must be 10 digit");
            } else if (withdrawal && amount.equals("")) {
                etAmount.requestFocus();
                etAmount.setError("Enter Amount");
            } else if (withdrawal && amount.startsWith("0")) {
                etAmount.requestFocus();
                etAmount.setError("Enter Valid Amount");
            } else if (pidData.isEmpty()) {
                showCustomDialog("Please scan the customer's fingerprint");
            } else {
                // A withdrawal of 500 sends Type Cash Withdrawal with Amount 500, and an enquiry
                // sends Type Balance Enquiry with an empty Amount.
                submit(withdrawal ? "Cash Withdrawal" : "Balance Enquiry", withdrawal ? amount : "");
            }
        });
    }

    private void submit(String type, String amount) {
        try {
            // If Username or Password is missing from MyPrefs, URLEncoder.encode throws and the
            // catch below prints it, so no progress dialog or request follows.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "aeps.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&Type=" + URLEncoder.encode(type, "UTF-8") + "&Bank=" + URLEncoder.encode(spBank.getSelectedItem().toString(), "UTF-8")
                    + "&Aadhaar=" + etAadhaar.getEditText().getText().toString() + "&Mobile=" + etMobile.getEditText().getText().toString()
                    + "&Amount=" + amount + "&PidData=" + URLEncoder.encode(pidData, "UTF-8");
            // Shown only after the URL is built, so a failure above never leaves it on screen, and
            // both callbacks hide it.
            customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    customProgress.hideProgress();
                    try {
                        XMLParser parser = new XMLParser();
                        // The first data element holds status, message, balance and balance2. An
                        // unparsable reply throws into the catch, whose dialog shows the exception
                        // message and keeps the scan.
                        Element data = (Element) parser.getDomElement(output).getElementsByTagName("data").item(0);
                        if (parser.getValue(data, "status").equals("Success")) {
                            // commit writes synchronously, so the balance read back just below is
                            // the new one.
                            SharedPrefs.edit().putString("Balance", parser.getValue(data, "balance"))
                                    .putString("Balance2", parser.getValue(data, "balance2")).commit();
                            tvBalance.setText("\u20b9 " + SharedPrefs.getString("Balance", null));
                            etAadhaar.getEditText().getText().clear();
                            etMobile.getEditText().getText().clear();
                            etAmount.getEditText().getText().clear();
                        }
                        // Reached for any status, so a failed transaction also needs a fresh scan.
                        pidData = "";
                        tvFinger.setText("");
                        showCustomDialog(parser.getValue(data, "message"));
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    // A failed request shows only a toast, and the form and the scan stay for a
                    // retry.
                    Toast.makeText(AEPS.this, "Error!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg in my_dialog. The content view supplies layout parameters only and is not attached
     * to, and OK dismisses the dialog.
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
