/*
 * Sends money to one beneficiary whose name, bank, IFSC, account number and id arrive as intent
 * extras. The Transfer button checks the amount and asks for confirmation. A background thread
 * then builds a request URL from the stored credentials, the chosen IMPS or NEFT mode and those
 * extras, and hands it to WebService. The response string is stored in responseMobile and parsed
 * inside handler. On success the returned balance is cached under "Balance2" and the screen
 * closes; any other status shows the server message in a custom dialog. customProgress is only
 * created in the confirmation's Yes handler, and both handler and onError need it to hide the
 * progress.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransferMoney extends AppCompatActivity {
    /**
     * Launching intent; its "name", "bank", "ifsc", "account" and "id" extras are read twice, once
     * for the labels in onCreate and again when the request URL is built.
     */
    Intent intent;
    TextInputLayout etAmount;
    TextView tvBalance, tvAccountName, tvBank, tvIFSC, tvAccountNo;

    /**
     * Handoff buffer between the web-service callback (or the exception path in mobile_recharge2)
     * and handler: it is written first, then sendEmptyMessage(0) tells handler to parse it.
     */
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;
    RadioButton rbIMPS, rbNEFT;

    Button bttnTransfer;
    CustomProgress customProgress;


    /**
     * Returns the text of the first child of the first descendant named tag, or "" when that
     * element is empty; if no such tag exists, item(0) is null and the resulting exception
     * propagates to the caller.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }
    /**
     * Acts only on message 0. It parses responseMobile as XML and reads the first <data> element;
     * for example
     * <data><status>Success</status><message>Done</message><balance2>950</balance2></data> caches
     * "950", clears the amount, finishes and toasts "Done". If there is no <data> element, only
     * the progress is hidden.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                System.out.println("Response: " + responseMobile);
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // getBytes() encodes with the platform default charset, which the parser then
                    // reads back.
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("data");
                    if (nList.getLength() > 0) {
                        Node node = nList.item(0);
                        Element eElement = (Element) node;

                        String message = "", status = "", balance2 = "";
                        status = getValue("status", eElement);
                        message = getValue("message", eElement);
                        // The comparison is exact and case-sensitive, so "success" takes the
                        // dialog branch; balance2 is only read on this path, so a failure response
                        // does not need that tag.
                        if (status.equals("Success")) {
                            balance2 = getValue("balance2", eElement);
                            // commit() writes synchronously, so the new balance is stored before
                            // the screen that shows it is reopened.
                            SharedPreferences.Editor edit = SharedPrefs.edit();
                            edit.putString("Balance2", balance2);
                            edit.commit();
                            etAmount.getEditText().setText("");
                            // finish() only schedules closing; the toast below still runs and
                            // shows the server message.
                            finish();
                            Toast.makeText(TransferMoney.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            showCustomDialog(message);
                        }
                    }
                } catch (Exception ex) {
                    showCustomDialog(ex.getMessage());
                }

            }
        }
    };
    /**
     * Runs the request for a prepared URL. Successful responses go through handler, while onError
     * hides the progress and shows "Error" directly without touching responseMobile.
     */
    private void mobile_recharge2(final String surl) {
        try {
            WebService webService = new WebService(TransferMoney.this, surl, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String response) {


                    responseMobile = response;
                    handler.sendEmptyMessage(0);

                }
            });
            webService.execute();

        } catch (Exception ex) {
            // If creating or starting the service throws, its message is routed through handler
            // like a response; text that is not XML then fails parsing and ends in the handler's
            // catch, which shows it as a dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Shows s in the my_dialog layout with the NewDialog style; its OK button dismisses it.
     */
    private void showCustomDialog(String s) {
        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect rect = new Rect();
        Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(rect);


        // The content view is passed only so the root's layout params resolve; attachToRoot is
        // false because the AlertDialog owns the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);


        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(s);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(TransferMoney.this, R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();


        // Attaching the listener after show() still works because alertDialog is a final local
        // captured by the click handler.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * The right-to-left animation call comes after super.onBackPressed(), so it applies to the
     * transition out of this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transfer_money);
         overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // The same "MyPrefs" file supplies Username, Password, sendermobile and the cached
        // Balance2.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(Html.fromHtml("Transfer Money"));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    maes.tech.intentanim.CustomIntent.customType(TransferMoney.this, "right-to-left");
                }
            });

        intent=getIntent();

        etAmount= (TextInputLayout) findViewById(R.id.etAmount);
        tvBalance= (TextView) findViewById(R.id.tvBalance);
        tvAccountName= (TextView) findViewById(R.id.tvAccountName);
        tvBank= (TextView) findViewById(R.id.tvBank);
        tvIFSC= (TextView) findViewById(R.id.tvIFSC);
        tvAccountNo= (TextView) findViewById(R.id.tvAccountNo);
        rbIMPS= (RadioButton) findViewById(R.id.rbIMPS);
        rbNEFT= (RadioButton) findViewById(R.id.rbNEFT);

        // Shows the cached balance; if "Balance2" was never stored, string concatenation renders
        // the text as "Balance ₹ null".
        tvBalance.setText("Balance ₹ " + SharedPrefs.getString("Balance2", null));
        tvAccountName.setText(intent.getStringExtra("name"));
        tvBank.setText(intent.getStringExtra("bank"));
        tvIFSC.setText(intent.getStringExtra("ifsc"));
        tvAccountNo.setText(intent.getStringExtra("account"));

            bttnTransfer = findViewById(R.id.bttnTransfer);
            bttnTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input is rejected first. Any value beginning with "0" is then
                    // rejected, so "0", "050" and "0.5" all fail, while "500" passes.
                    if(etAmount.getEditText().getText().toString().equals("")){
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please Enter Amount");
                    }
                    else if(etAmount.getEditText().getText().toString().startsWith("0")){
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please Enter Valid Amount");
                    }
                    else {
                        // Clears the error left by an earlier rejected attempt before confirming.
                        etAmount.setErrorEnabled(false);
                        new AlertDialog.Builder(TransferMoney.this)
                                .setTitle("Are you sure want to send money?")
                                .setMessage("Account no: "+ intent.getStringExtra("account")+"\nName: "+intent.getStringExtra("name"))
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // customProgress must be assigned here, before the thread
                                        // starts, because handler and onError both call
                                        // hideProgress on it.
                                        customProgress = CustomProgress.getInstance();
                                        customProgress.showProgress(TransferMoney.this, getString(R.string.app_name), false);
                                        // The URL is built and the service started off the UI
                                        // thread; the amount field and radio button are read from
                                        // this thread at the moment it runs.
                                        Thread thread = new Thread(new Runnable() {

                                            @Override
                                            public void run() {


                                                try {
                                                    // Mode is "IMPS" when rbIMPS is checked and "NEFT"
                                                    // otherwise. mobile and Amount are appended
                                                    // unencoded, while the other values pass through
                                                    // URLEncoder. A missing preference or extra makes
                                                    // encode throw, and the catch below only prints it,
                                                    // so no message reaches handler.
                                                    String surl = clsVariables.DomailUrl(getApplicationContext())+"dmr.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                            + "&mode=" + (rbIMPS.isChecked()? "IMPS":"NEFT") + "&mobile=" + SharedPrefs.getString("sendermobile", null) + "&Amount=" + etAmount.getEditText().getText().toString()
                                                            + "&bank=" + URLEncoder.encode(intent.getStringExtra("bank"), "UTF-8") +"&name="+ URLEncoder.encode(intent.getStringExtra("name"), "UTF-8")+"&accountno="+ URLEncoder.encode(intent.getStringExtra("account"), "UTF-8")
                                                            +"&beneid="+ URLEncoder.encode(intent.getStringExtra("id"), "UTF-8")+"&ifsc="+ URLEncoder.encode(intent.getStringExtra("ifsc"), "UTF-8");

                                                    mobile_recharge2(surl);


                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }


                                            }
                                        });
                                        thread.start();

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Choosing No only closes the confirmation; nothing is
                                        // sent.
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            });
    }
}
