/*
 * Collects a 10-digit data card number and an amount for one operator passed in by the launching
 * intent, confirms them in a dialog, optionally asks for a PIN, then sends a recharge request and
 * shows the server's reply. The recharge button's listener validates input and builds the
 * confirmation dialog, whose submit button calls creditbalance; that method builds the query on a
 * worker thread and hands it to mobile_recharge2. Its callback stores the reply in responseMobile
 * and posts message 1 to handler, which parses the XML on the main thread, shows the message and
 * clears the form on success. A contact picker can fill the number field.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Datacard extends AppCompatActivity {
    // Widgets
    ImageView imgLogo;
    TextView tvOperator;
    /**
     * Material text input wrappers; the typed text is read through getEditText(), while error
     * messages are set on the wrapper itself.
     */
    TextInputLayout etMobile,etAmount;
    ImageButton imgContact;
    Button bttnRecharge;
    /**
     * PIN entry dialog built in the submit listener; kept as a field so the success branch of
     * handler can close it once the recharge goes through.
     */
    AlertDialog dialog1;
    // Response
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    /**
     * Operator code from the intent extra "opcode", appended as-is, without URL encoding, to the
     * recharge query.
     */
    String opcode = "";
    String no1 = "";
    String operator1 ="";
    ProgressDialog progressDialog;
    /**
     * Progress indicator shown by creditbalance and hidden by handler or by the web call's
     * onError; it must be set before either callback runs.
     */
    CustomProgress customProgress;
    // Permission
    public static final int RequestPermissionCode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // SharedPrefs
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        TextView tvTitle = findViewById(R.id.title_text);
        ImageView back_btn = findViewById(R.id.imgBack);
        TextView tvBal = findViewById(R.id.tvBalance);
        // Requires a stored "Balance" value: getString returns the null default when the key is
        // absent, and trim() on null throws a NullPointerException.
        tvBal.setText("₹ "+SharedPrefs.getString("Balance",null).trim());
        tvTitle.setText(Html.fromHtml("Data Card"));
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Plays the right-to-left exit animation after finish(), matching onBackPressed.
                maes.tech.intentanim.CustomIntent.customType(Datacard.this,"right-to-left");
            }
        });
        // Getting Values from Intent
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        // opcode goes into a field because creditbalance reads it later from its worker thread;
        // title and image stay local and are captured by the listeners below.
        opcode = getIntent().getStringExtra("opcode");
        // Getting ID of all Widgets
        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        imgContact = findViewById(R.id.imgContact);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        imgLogo = findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        // Loads the operator logo asynchronously, with a placeholder while loading and a fallback
        // image if the load fails.
        Picasso.get().load(image).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(imgLogo);
        // Calling Method
        EnableRuntimePermission();
        // setOnClickListener of imgContact
        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 7 is matched in onActivityResult to read the picked contact's phone
                // number.
                startActivityForResult(intent, 7);
            }
        });
        // setOnClickListener of bttnRecharge
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (number empty, number length, amount empty, amount leading
                // zero) and stop at the first failure, focusing that field.
                if(etMobile.getEditText().getText().toString().equals("")){
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter datacard no");
                }else if(!(etMobile.getEditText().getText().length()==10)){
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Datacard no must be 10 digit");
                }else{
                    etMobile.setErrorEnabled(false);
                    // Clearing the error text as well as disabling it removes a message left by an
                    // earlier failed attempt.
                    etMobile.setError("");
                    if(etAmount.getEditText().getText().toString().equals("")){
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Enter Amount");
                    }else if(etAmount.getEditText().getText().toString().startsWith("0")){
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Enter Valid Amount");
                    }else{
                        etAmount.setErrorEnabled(false);
                        // Alert Dialog Start
                        ViewGroup viewGroup = findViewById(android.R.id.content);
                        Rect recF = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(recF);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this, R.style.NewDialog);
                        View dialogView = LayoutInflater.from(Datacard.this).inflate(R.layout.confirm_recharge, viewGroup, false);
                        ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                        TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        TextView tvMobile = dialogView.findViewById(R.id.tvMobile);
                        // The confirmation dialog repeats operator, amount and number so the user
                        // can check them before the request is sent.
                        tvOperator.setText(Html.fromHtml(title));
                        tvAmount.setText("₹ "+etAmount.getEditText().getText().toString());
                        tvMobile.setText(etMobile.getEditText().getText().toString());
                        Picasso.get().load(image).into(imgLogo);
                        // Non-cancelable, so only Cancel or Submit closes it.
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                        TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);
                        AlertDialog alertDialog = builder.create();
                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The PIN dialog appears when the "pinsecurity" preference is "on"
                                // or missing, since the default is "on"; any other value sends the
                                // request at once with an empty PIN.
                                if(SharedPrefs.getString("pinsecurity", "on").equals("on")){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this);
                                    LayoutInflater inflater = getLayoutInflater();
                                    @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.input_dailog2, null);
                                    // Edit Texts
                                    final EditText etRemarks2 = v.findViewById(R.id.etRemarks2);
                                    builder.setCancelable(false);
                                    builder.setView(v);
                                    Button bttnCan = v.findViewById(R.id.bttnCan);
                                    Button bttnOK = v.findViewById(R.id.bttnOK);
                                    // OK leaves this dialog open, so a failed attempt can be
                                    // retried with another PIN; handler cancels it after a
                                    // successful recharge.
                                    dialog1 = builder.create();
                                    bttnOK.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Each OK tap starts a separate request with the PIN
                                            // text currently entered.
                                            creditbalance(etRemarks2.getText().toString());
                                        }
                                    });
                                    bttnCan.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancel clears the entered PIN before dismissing, so
                                            // it is not left in the view.
                                            etRemarks2.getText().clear();
                                            dialog1.dismiss();
                                        }
                                    });
                                    dialog1.show();
                                }else {
                                    creditbalance("");
                                }
                                // The confirmation dialog is cancelled on both paths, once the PIN
                                // dialog is up or the request has started.
                                alertDialog.cancel();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        // Alert Dialog Ends
                    }
                }
            }
        });
    }
    public void EnableRuntimePermission() {
        // Shows an explanatory toast when the system reports that a rationale is due; otherwise
        // asks for READ_CONTACTS, with the answer arriving in onRequestPermissionsResult under
        // RequestPermissionCode.
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(Datacard.this, Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(Datacard.this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(Datacard.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }
    /**
     * Shows the progress indicator, then builds the recharge query on a new thread and passes it
     * to mobile_recharge2; pin is the entered PIN, or "" when PIN security is off.
     */
    private void creditbalance(String pin)
    {
        customProgress  = CustomProgress.getInstance();
        customProgress.showProgress(Datacard.this, getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The base address comes from clsVariables.DomailUrl, with the
                    // MobRecharge.aspx endpoint and "?" appended so the parameters can follow
                    // directly.
                    String url = clsVariables.DomailUrl(getApplicationContext())+"MobRecharge.aspx?";
                    // User name, password, number, amount and PIN are URL-encoded as UTF-8;
                    // operatorcode and pinsecurity are appended raw, circlecode and dob are fixed,
                    // and rechargeType is already percent-encoded. A null stored username or
                    // password makes encode throw, and the exception is printed without a request
                    // being made.
                    String params ="UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")
                            + "&circlecode=12"
                            + "&operatorcode=" + opcode
                            + "&number="+ URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8")
                            + "&amount=" + URLEncoder.encode(etAmount.getEditText().getText().toString(), "UTF-8")
                            + "&PIN=" + URLEncoder.encode(pin, "UTF-8")
                            + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null)
                            + "&rechargeType=" +"Data%20Card"
                            + "&dob=na";
                    mobile_recharge2(url+params);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    // Response handler which take action from Mobile Recharge Response
    Handler handler = new Handler()
    {
        // Runs on the main thread, because the handler was created with the no-argument
        // constructor while the activity was being built, so it may update views. Both branches
        // parse responseMobile as XML, read status and message from the first data element and
        // show the message; message 1 is the one posted by mobile_recharge2.
        @Override
        public void handleMessage(Message msg)
        {

            if(msg.what==0) {
                customProgress.hideProgress();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                    Document doc = db.parse(is);
                    // Parse the XML response
                    doc.getDocumentElement().normalize();
                    // Only the first data element is read; a reply without one shows nothing
                    // beyond hiding the progress.
                    NodeList nodeList = doc.getElementsByTagName("data");
                    if (nodeList.getLength()>0)
                    {
                        Element fstElmnt = (Element)nodeList.item(0);
                        String status = getValue("status", fstElmnt);
                        String message = getValue("message", fstElmnt);
                        if(status.equals("Success")){
                            showCustomDialog(message);
                         }else{
                            showCustomDialog(message);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure, including a missing status or message tag, is
                    // shown as the exception's message.
                    showCustomDialog(e.getMessage());
                }
            }else if(msg.what==1)
            {
                System.out.println("output: "+responseMobile);
                customProgress.hideProgress();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                    Document doc = db.parse(is);
                    // Parse the XML response
                    doc.getDocumentElement().normalize();
                    NodeList nodeList = doc.getElementsByTagName("data");
                    if (nodeList.getLength()>0)
                    {
                        Element fstElmnt = (Element)nodeList.item(0);
                        String status = getValue("status", fstElmnt);
                        String message = getValue("message", fstElmnt);
                        // Only the exact, case-sensitive text "Success" counts; then both fields
                        // are cleared and the PIN dialog, if one was shown, is closed.
                        if(status.equals("Success")){
                            showCustomDialog(message);
                            etMobile.getEditText().getText().clear();
                            etAmount.getEditText().getText().clear();
                            if(dialog1!=null){
                                dialog1.cancel();
                            }
                        }else{
                            showCustomDialog(message);
                        }
                    }
                } catch (Exception e) {
                    showCustomDialog(e.getMessage());
                }
            }
        }
    };
    /**
     * Returns the text of the first child node of the first descendant element with that tag, or
     * "" when that element has no children: a status element holding Success gives "Success", an
     * empty message element gives "". If no such element exists, item(0) is null and the call
     * throws, which the handler's catch reports.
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
     * Hands the URL to WebService and wires its callbacks. A reply is stored in responseMobile
     * before message 1 is posted, so handler parses this reply; an exception while starting the
     * call is stored as its message and goes through the same parse path.
     */
    private void mobile_recharge2(String url){
        try
        {
            new WebService(Datacard.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(final String responseString)
                {
                    responseMobile = responseString;
                    handler.sendEmptyMessage(1);
                }
                // On a failed call the progress is hidden and a generic "Error" dialog is shown;
                // responseMobile is left unchanged.
                public void onError(){
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Shows msg in the my_dialog layout with a single OK button that dismisses it; used for server
     * replies and errors.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //inflate the dialog with custom view
        Rect recF = new Rect();
        getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(recF);
        View dialogView = LayoutInflater.from(Datacard.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this,R.style.NewDialog);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        // The OK listener is attached after show(); it only runs on a later tap, so this order is
        // harmless.
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2018 expects an "Amount" extra such as "Rs. 199": after trimming, "Rs." and
        // spaces are removed, leaving "199" in the amount field. A missing extra makes trim()
        // throw.
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK){
                String strEditText = data.getStringExtra("Amount");
                String str = strEditText.trim();
                etAmount.getEditText().setText(str.replace("Rs.","").replace(" ",""));
            }
        }else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    // Reads the picked contact's name, id and has-phone flag; only a contact whose
                    // flag is 1 goes on to the phone query.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        if (Integer.valueOf(hasPhone) == 1) {
                            // Queries every phone row for that contact id; each number overwrites
                            // the field, so the last row wins.
                            Cursor cursorPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            while (cursorPhone.moveToNext()) {
                                String phone = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                System.out.println(phone.replace("(","").replace(")","").replace(" ","").replace("-","").replace("+91","").replace("+",""));
                                // Strips brackets, spaces, dashes, "+91" and "+" in that order:
                                // "+91 (98765) 432-10" becomes "+919876543210" and then
                                // "9876543210".
                                etMobile.getEditText().setText(phone.replace("(","").replace(")","").replace(" ","").replace("-","").replace("+91","").replace("+",""));
                                int pos = etMobile.getEditText().length();
                                // Moves the cursor to the end of the filled number.
                                Selection.setSelection(etMobile.getEditText().getText(), pos);
                            }
                        }
                    }
                }catch (Exception e){
                    // Any failure while reading the contact is printed and not shown to the user.
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int RC, String[] per, int[] PResult) {
        switch (RC) {
            case RequestPermissionCode:
                // A granted result needs no action; a refusal only shows a toast, and the picker
                // button stays active.
                if (PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED) {
                }
                else {
                    Toast.makeText(Datacard.this,"Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back arrow.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }
}
