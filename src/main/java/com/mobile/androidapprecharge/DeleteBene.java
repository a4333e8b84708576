/*
 * Deletes a saved beneficiary after the user enters an OTP. The account details come from the
 * launching intent and are only displayed; the button checks that an OTP was entered, shows
 * progress and, on a worker thread, builds a deletebeneotp.aspx query from stored credentials, the
 * sender stored in preferences and the intent's "id" extra. mobile_recharge2 passes the reply
 * through responseMobile and message 0 to handler, which parses the XML. On "Success" it saves the
 * raw reply under "data", closes the screen and toasts the message; otherwise it shows the message
 * in a dialog.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Button;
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

public class DeleteBene extends AppCompatActivity {
    CustomProgress customProgress;
    String responseMobile = "";
    /**
     * Launching intent, kept in a field because the worker thread reads its "id" extra as the
     * beneficiary id.
     */
    Intent intent;
    TextInputLayout etOTP;
    TextView tvAccountName,tvBank,tvIFSC,tvAccountNo;
    Button bttnTransfer,bttnResend;
    MaterialToolbar toolbar;
    SharedPreferences SharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_bene);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Delete Beneficiary"));
        // Implementing Navigation click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(DeleteBene.this, "right-to-left");
            }
        });
        intent = getIntent();
        etOTP = findViewById(R.id.etOTP);
        tvAccountName = findViewById(R.id.tvAccountName);
        tvBank = findViewById(R.id.tvBank);
        tvIFSC = findViewById(R.id.tvIFSC);
        tvAccountNo = findViewById(R.id.tvAccountNo);
        // These four extras are only shown; the delete request uses just the "id" extra.
        tvAccountName.setText(intent.getStringExtra("name"));
        tvBank.setText(intent.getStringExtra("bank"));
        tvIFSC.setText(intent.getStringExtra("ifsc"));
        tvAccountNo.setText(intent.getStringExtra("account"));

        bttnTransfer = findViewById(R.id.bttnTransfer);
        bttnTransfer.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the OTP's length and content are left to the server.
                if(etOTP.getEditText().getText().toString().equals("")){
                   etOTP.requestFocus();
                   etOTP.setErrorEnabled(true);
                   etOTP.setError("Please Enter OTP");
                }else{
                    etOTP.setErrorEnabled(false);
                    // Progress is shown before the thread starts; handler or onError hides it.
                    customProgress  = CustomProgress.getInstance();
                    customProgress.showProgress(DeleteBene.this, getString(R.string.app_name), false);
                    // create a new thread to make webservice call
                    new Thread(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        public void run() {
                            try {
                                String login = clsVariables.DomailUrl(getApplicationContext())+"deletebeneotp.aspx?";
                                String params;
                                // Username, password, sender mobile, beneficiary id and OTP are
                                // URL-encoded as UTF-8, while senderid is appended raw. A null
                                // among the encoded values makes encode throw, and the exception
                                // is printed without a request being made.
                                params ="UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")
                                        + "&senderid=" + SharedPrefs.getString("senderid",null)
                                        + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile",null), "UTF-8")
                                        + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8")
                                        + "&otp=" + URLEncoder.encode(etOTP.getEditText().getText().toString(), "UTF-8");
                                mobile_recharge2(login+params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }
    // Handles the delete beneficiary response
    Handler handler = new Handler()
    {
        // Runs on the main thread, because the handler was created with the no-argument
        // constructor while the activity was being built; message 0 is the one posted by
        // mobile_recharge2.
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                customProgress.hideProgress();
                System.out.println("Response: "+responseMobile);
                try {

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                    Document doc = db.parse(is);
                    // Parse the XML response
                    doc.getDocumentElement().normalize();
                    // Only the first data element is read; a reply without one gives no feedback
                    // beyond hiding the progress.
                    NodeList nodeList = doc.getElementsByTagName("data");
                    if (nodeList.getLength()>0)
                    {
                        Element fstElmnt = (Element)nodeList.item(0);
                        String status = getValue("status", fstElmnt);
                        String message = getValue("message", fstElmnt);
                        if(status.equals("Success")) {
                            // On success the raw XML reply is stored under "data" in MyPrefs;
                            // commit() writes synchronously, before the screen closes.
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("data",responseMobile);
                            editor.commit();
                            etOTP.getEditText().setText("");
                            finish();
                            maes.tech.intentanim.CustomIntent.customType(DeleteBene.this, "right-to-left");
                            // The toast uses the application context, so it still appears after
                            // finish() closes this screen.
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                        }else{
                            showCustomDialog(message);
                        }

                    }
                } catch (Exception e) {
                    // A parse failure or a missing status or message tag is shown as the
                    // exception's message.
                    showCustomDialog(e.getMessage());

                }
            }
        }
    };
    /**
     * Returns the text of the first child of the first element with that tag, or "" when it is
     * empty; a missing tag makes item(0) null and throws, which the handler's catch reports.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if(node!=null)
            return node.getNodeValue();
        else
            return "";
    }
    /**
     * Starts the WebService call; the reply is stored in responseMobile before message 0 is
     * posted, and an exception while starting is stored as its message and parsed the same way.
     */
    private void mobile_recharge2(String url)
    {
        try
        {
            new WebService(DeleteBene.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(final String responseString)
                {
                    responseMobile = responseString;
                    handler.sendEmptyMessage(0);

                }
                public void onError()
                {
                    // On a failed call the progress is hidden and a generic "Error" dialog is
                    // shown.
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Shows msg in the my_dialog layout with one OK button that dismisses it; used for failure
     * replies and errors.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //inflate the dialog with custom view
        Rect recF = new Rect();
        getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(recF);
        View dialogView = LayoutInflater.from(DeleteBene.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        final AlertDialog.Builder builder = new AlertDialog.Builder(DeleteBene.this,R.style.NewDialog);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same right-to-left exit animation as the toolbar's back navigation.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }
}
