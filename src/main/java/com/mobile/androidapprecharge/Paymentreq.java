/*
 * Collects a payment request and sends it. onCreate fills the payment-mode spinner, works out the
 * amount range for the user type stored in MyPrefs, and starts getbanks, whose reply fills the
 * bank spinner and griditem in the same order. The Submit handler checks the fields in turn. When
 * all checks pass, sendrequest builds the paymentreq.aspx URL from the chosen bank's id, the mode,
 * amount, transaction number and balance type. Replies and errors are shown in a one-button
 * dialog, and a success clears the form.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * "Payment Request": after paying into a company bank account, the user asks the upline to credit the Main or DMR
 * balance (paymentreq.aspx); the upline accepts or rejects it in UserPaymentRequest.
 */
public class Paymentreq extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;
    Spinner spBanks, spMode;
    TextInputLayout etAmount, etTranNo;
    RadioButton rbMain;
    Button bttnSubmit;
    CustomProgress customProgress;
    /**
     * griditem and worldlist are kept index-aligned, with the placeholder at index 0 of each. That
     * lets the bank spinner's position pick the matching GridItem's bank id in sendrequest.
     */
    ArrayList<GridItem> griditem = new ArrayList<>();
    ArrayList<String> worldlist = new ArrayList<>();
    /**
     * Set from MyPrefs only for a known user type. Otherwise both stay 0, and the range check is
     * skipped because limits is null.
     */
    int minfinal = 0, maxfinal = 0;
    /**
     * Position 0 is the prompt and the submit check rejects it. The text of any other entry is
     * sent as the mode.
     */
    static final String[] modes = new String[]{" - Select Payment Mode - ", "Cash", "NEFT", "IMPS", "RTGS", "UPI", "Cheque"};

    private static String getValue(String tag, Element element) {
        // Returns the first child of the first element with the tag. An empty element gives "",
        // while a missing tag throws.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentreq);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        customProgress = CustomProgress.getInstance();
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Payment Request"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Paymentreq.this, "right-to-left");
            }
        });
        spBanks = findViewById(R.id.spBanks);
        spMode = findViewById(R.id.spMode);
        etAmount = findViewById(R.id.etAmount);
        etTranNo = findViewById(R.id.etTranNo);
        rbMain = findViewById(R.id.rbMain);
        bttnSubmit = findViewById(R.id.bttnSubmit);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modes);
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        spMode.setAdapter(adapter);

        // the same amount limits per user type as Addmoney
        String loginUserType = SharedPrefs.getString("Usertype", "");
        // Maps the stored user type, ignoring case, to the suffix of its limit keys. For example,
        // "retailer" gives "Ret", so the range is read from "MinRet" and "MaxRet". Any other type
        // gives null.
        String limits = loginUserType.equalsIgnoreCase("Distributor") ? "Dist" : loginUserType.equalsIgnoreCase("Super Distributor") ? "Sd"
                : loginUserType.equalsIgnoreCase("Retailer") ? "Ret" : loginUserType.equalsIgnoreCase("API User") ? "APIUser"
                : loginUserType.equalsIgnoreCase("User") ? "User" : null;
        if (limits != null) {
            // The stored limits must be plain integer strings, because parseInt accepts nothing
            // else.
            minfinal = Integer.parseInt(SharedPrefs.getString("Min" + limits, "0"));
            maxfinal = Integer.parseInt(SharedPrefs.getString("Max" + limits, "0"));
        }

        getbanks();
        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = etAmount.getEditText().getText().toString();
                // Old errors are cleared first, so a field that has been corrected loses its
                // message. The checks below stop at the first failure, so at most one problem is
                // reported per tap.
                etAmount.setError(null);
                etTranNo.setError(null);
                // "<= 0" also catches -1, which the spinner reports while it has no adapter, that
                // is, before getbanks has answered.
                if (spBanks.getSelectedItemPosition() <= 0) {
                    showCustomDialog("Please select bank");
                } else if (spMode.getSelectedItemPosition() == 0) {
                    showCustomDialog("Please select payment mode");
                } else if (amount.equals("") || amount.startsWith("0")) {
                    etAmount.requestFocus();
                    etAmount.setError("Please Enter Valid Amount");
                } else if (limits != null && (Integer.parseInt(amount) < minfinal || Integer.parseInt(amount) > maxfinal)) {
                    etAmount.requestFocus();
                    etAmount.setError("Amount value must be between ₹ " + minfinal + " to ₹ " + maxfinal);
                } else if (etTranNo.getEditText().getText().toString().trim().equals("")) {
                    etTranNo.requestFocus();
                    etTranNo.setError("Please Enter Transaction Number");
                } else {
                    sendrequest(amount);
                }
            }
        });
    }

    /** The company bank accounts, as EditBankPrime gets them. */
    private void getbanks() {
        try {
            // The stored username and password are URL-encoded into the query. If either is
            // missing, the encode call throws and the catch below skips the request.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "getbanks.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            new WebService(Paymentreq.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    // Both lists are rebuilt from scratch with the placeholder added first, so a
                    // repeated call never duplicates entries and the two lists stay aligned.
                    griditem.clear();
                    worldlist.clear();
                    worldlist.add(" - Select Bank - ");
                    griditem.add(new GridItem());
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        // Each Recharge element becomes one bank entry labelled "Bank -
                        // AccountNo", with its Id kept as the opcode that sendrequest sends as
                        // bankid.
                        NodeList nList = doc.getElementsByTagName("Recharge");
                        for (int i = 0; i < nList.getLength(); i++) {
                            Element e = (Element) nList.item(i);
                            GridItem item = new GridItem();
                            item.setTitle(getValue("Bank", e) + " - " + getValue("AccountNo", e));
                            item.setOpcode(getValue("Id", e));
                            griditem.add(item);
                            worldlist.add(item.getTitle());
                        }
                    } catch (Exception e) {
                        // A parse failure keeps the entries added before it. The spinner is still
                        // set below, holding at least the placeholder.
                        e.printStackTrace();
                    }
                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(Paymentreq.this, android.R.layout.simple_spinner_item, worldlist);
                    adapter1.setDropDownViewResource(R.layout.simple_dialog);
                    spBanks.setAdapter(adapter1);
                }

                @Override
                public void onError() {
                    Toast.makeText(Paymentreq.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendrequest(String amount) {
        // The progress dialog is shown before the request, and every path below hides it: success,
        // network error, and a failure while building the URL.
        customProgress.showProgress(Paymentreq.this, getString(R.string.app_name), false);
        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) + "paymentreq.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&bankid=" + griditem.get(spBanks.getSelectedItemPosition()).getOpcode()
                    + "&mode=" + URLEncoder.encode(spMode.getSelectedItem().toString(), "UTF-8")
                    + "&amount=" + amount
                    + "&TranNo=" + URLEncoder.encode(etTranNo.getEditText().getText().toString().trim(), "UTF-8")
                    + "&balancetype=" + (rbMain.isChecked() ? "Main" : "DMR");
            new WebService(Paymentreq.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    customProgress.hideProgress();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        // The reply is read as a data element holding status and message. Any
                        // other shape throws, and the exception text is shown in the dialog
                        // instead.
                        Element eElement = (Element) doc.getElementsByTagName("data").item(0);
                        // Only an exact "Success" resets the inputs and spinners. The server's
                        // message is shown either way.
                        if (getValue("status", eElement).equals("Success")) {
                            etAmount.getEditText().setText("");
                            etTranNo.getEditText().setText("");
                            spBanks.setSelection(0);
                            spMode.setSelection(0);
                        }
                        showCustomDialog(getValue("message", eElement));
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(Paymentreq.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            customProgress.hideProgress();
            e.printStackTrace();
        }
    }

    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflating against the content view gives the layout its parent's layout params without
        // attaching it, because attachToRoot is false.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // OK only dismisses the dialog; no other action follows.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
