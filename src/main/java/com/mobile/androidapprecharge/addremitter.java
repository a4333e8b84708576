/*
 * Registers a new remitter for a mobile number in two server round trips. The Submit button checks
 * name, surname and a six-digit pincode, then calls addsender.aspx. The OTP button sends the OTP
 * and the returned sender id to getsender2.aspx. Each request is built on a worker thread from the
 * stored base URL and saved login, goes through WebService, and leaves its reply in responseMobile
 * before posting a code to handler. handler parses the XML on the main thread: code 0 switches the
 * form to OTP entry, and code 1 saves the sender's limits to preferences and opens Dmr.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maes.tech.intentanim.CustomIntent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class addremitter extends AppCompatActivity {
    MaterialToolbar toolbar;
    Intent intent;
    SharedPreferences SharedPrefs;
    TextInputLayout etMobile,etName,etSurname,etPincode,etOTP;
    Button bttnSubmit,bttnOTP;
    /**
     * responseMobile holds the latest raw server reply, written by the WebService callbacks and
     * read by handler, so the message code each callback posts decides how that reply is
     * interpreted.
     */
    String responseMobile = "";CustomProgress customProgress;
    /**
     * senderid stays empty until a successful add-sender reply supplies its "id", and it is then
     * sent with the OTP; mobile is copied from the launching intent.
     */
    String senderid ="";String mobile="" ,name="";
    ProgressDialog progressDialog;
    /**
     * Applies replies on the main thread by message code: 0 is the add-sender reply, 1 the OTP
     * reply, 2 shows responseMobile as HTML in a WebView dialog, and 3 only dismisses
     * progressDialog.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			/*
			 * Message object to use message to get the response from the received
			 * message and display
			 */
            switch (msg.what) {
                case 0:
                    // The spinner opened by the Submit click is hidden before parsing, so it
                    // closes whether the reply parses or not.
                    customProgress.hideProgress();

                    try {
                        Document doc;
                        System.out.println("Response: " + responseMobile);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // The reply is parsed as XML from its bytes in the platform default
                        // charset; a non-XML reply throws, and the catch shows the exception
                        // message.
                        doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        // Only the first <data> element is read; if the reply has none, the form
                        // is left as it was and no dialog appears.
                        NodeList nl = doc.getElementsByTagName("data");
                        if (nl.getLength() > 0) {
                            final Element e = (Element) nl.item(0);
                            String status =getValue("status", (Element) nl.item(0));
                            String message=getValue("message", (Element) nl.item(0));
                            // The status comparison is case-sensitive. For example, status
                            // "Success" with id "123" stores senderid "123", hides Submit, shows
                            // the OTP field and button, and locks name, surname and pincode.
                            if (status.equals("Success")) {
                                senderid=getValue("id", e);
                                bttnSubmit.setVisibility(View.GONE);
                                bttnOTP.setVisibility(View.VISIBLE);
                                etOTP.setVisibility(View.VISIBLE);
                                etName.setEnabled(false);
                                etSurname.setEnabled(false);
                                etPincode.setEnabled(false);

                            } else {
                                // Any other status restores the form for another submit and shows
                                // the server's message text.
                                bttnSubmit.setVisibility(View.VISIBLE);
                                bttnOTP.setVisibility(View.GONE);
                                etOTP.setVisibility(View.GONE);
                                etName.setEnabled(true);
                                etSurname.setEnabled(true);
                                etPincode.setEnabled(true);
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // getValue throws when a tag is absent, so a reply missing status or
                        // message also ends up here.
                        showCustomDialog(e.getMessage());
                    }

                    break;
                case 1:
                    customProgress.hideProgress();
                    try {
                        Document doc;
                        System.out.println("Response2: " + responseMobile);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nl = doc.getElementsByTagName("data");
                        if (nl.getLength() > 0) {
                            String status =getValue("status", (Element) nl.item(0));
                            String message=getValue("message", (Element) nl.item(0));
                            // On success, the sender details are read from the first Recharges2
                            // element, not from the data element.
                            if (status.equals("Success")) {
                                NodeList nl2 = doc.getElementsByTagName("Recharges2");
                                final Element e2 = (Element) nl2.item(0);
                                getValue("name", e2);
                                String senderMobile=getValue("mobile", e2);
                                getValue("id", e2);
                                String ConsumedLimitAmt=getValue("consumedlimit", e2);
                                String RemainingLimitAmt=getValue("remaininglimit", e2);
                                String TotalLimitAmt=getValue("totallimit", e2);

                                //save value in sharedpreferance
                                SharedPreferences.Editor prefsEditor ;
                                // Stored in the same MyPrefs file that holds the login. senderid
                                // comes from the submit step, the name comes from the form field
                                // rather than the reply, and the whole XML reply is kept under
                                // "data".
                                prefsEditor = SharedPrefs.edit() ;
                                prefsEditor.putString("senderid",senderid);
                                prefsEditor.putString("sendermobile",senderMobile);
                                prefsEditor.putString("sendername",etName.getEditText().getText().toString());
                                prefsEditor.putString("consumedlimit",ConsumedLimitAmt);
                                prefsEditor.putString("remaininglimit",RemainingLimitAmt);
                                prefsEditor.putString("totallimit",TotalLimitAmt);
                                prefsEditor.putString("data",responseMobile);
                                // commit writes synchronously, so the values are on disk before
                                // this activity finishes and Dmr starts.
                                prefsEditor.commit();
                                //close activity and call another activity address to transfer money
                                addremitter.this.finish();
                                startActivity(new Intent(getApplicationContext(), Dmr.class) );

                            } else {
                                // A failed OTP keeps the OTP form visible, so another code can be
                                // entered and sent with the same senderid.
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;
                case 2:

                    progressDialog.dismiss();
                    WebView webView = new WebView(addremitter.this);
                    webView.loadData(responseMobile, "text/html", "utf-8");

                    AlertDialog alertDialog = new AlertDialog.Builder(addremitter.this).create();

                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(webView);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);

                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Returns the text of the first child of the first element named tag under element. For
     * example, <status>Success</status> gives "Success" and an empty <message/> gives "". A
     * missing tag throws NullPointerException.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node!=null)
            return node.getNodeValue();
        else
            return "";

    }
    /**
     * Called on the worker thread started by Submit. A reply is stored and posted as code 0, and a
     * WebService error hides the spinner and shows "Error".
     */
    private void mobile_recharge2(String url) {
        try {
            // Logs only the part before '?', so "base/addsender.aspx?UserName=..." prints
            // "base/addsender.aspx" without the query values.
            System.out.println("output:........" + url.split("\\?")[0]);
            new WebService(this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseString1) {
                    responseMobile = responseString1;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();
        } catch (Exception e) {
            // If starting the request throws, the exception message stands in as the reply, fails
            // XML parsing in handler, and is reported through the error dialog.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Same flow as mobile_recharge2 for the OTP request, but a reply is posted as code 1 so
     * handler treats it as the final confirmation.
     */
    private void mobile_recharge3(String url) {
        try {
            new WebService(this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseString1) {
                    responseMobile = responseString1;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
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
     * Shows messsage in the my_dialog layout, inflated against the content view without attaching,
     * inside an alert styled NewDialog; its OK button dismisses it.
     */
    private void showCustomDialog(String messsage) {

        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);


        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(messsage);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        //now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show, which works because buttonOk belongs to the already
        // inflated dialog view.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Runs the default back handling, which closes the activity, then applies the right-to-left
     * transition.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addremitter);
        // Sets the entry animation for this screen; the toolbar navigation and back both leave
        // with the right-to-left transition.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Add Remitter"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(addremitter.this, "right-to-left");
            }
        });
        intent = getIntent();
        etMobile = findViewById(R.id.etMobile);
        etName = findViewById(R.id.etName);
        etSurname = findViewById(R.id.etSurname);
        etPincode = findViewById(R.id.etPincode);
        etOTP = findViewById(R.id.etOTP);
        // The number comes from the intent extra "mobile" and is later placed into both URLs
        // without URL encoding.
        etMobile.getEditText().setText(intent.getStringExtra("mobile"));
        mobile= intent.getStringExtra("mobile");
        bttnSubmit = findViewById(R.id.bttnSubmit);
        bttnOTP = findViewById(R.id.bttnOTP);
        //fatch data fron shared preference
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Fields are checked in order: name, surname, then pincode. The first failure focuses that
        // field, shows its error and stops, and each passing field has its error cleared.
        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etName.getEditText().getText().toString().equals("")) {
                    etName.requestFocus();
                    etName.setErrorEnabled(true);
                    etName.setError("Please enter name");
                    return;

                }else{
                    etName.setErrorEnabled(false);
                }
                if (etSurname.getEditText().getText().toString().equals("")) {
                    etSurname.requestFocus();
                    etSurname.setErrorEnabled(true);
                    etSurname.setError("Please enter surname");
                    return;

                }else{
                    etSurname.setErrorEnabled(false);
                }
                if (etPincode.getEditText().getText().toString().equals("")) {
                    etPincode.requestFocus();
                    etPincode.setErrorEnabled(true);
                    etPincode.setError("Please enter pincode");
                    return;

                }else{
                    // Only the length is checked: "56001" (5 characters) is rejected, and any
                    // 6-character text passes.
                    if (etPincode.getEditText().getText().toString().length()!=6){
                        etPincode.requestFocus();
                        etPincode.setErrorEnabled(true);
                        etPincode.setError("Please valid enter pincode");
                        return;
                    }
                    etPincode.setErrorEnabled(false);
                }
                // The spinner is shown before the thread starts, and handler case 0 or the
                // WebService error callback hides it.
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(addremitter.this,getString(R.string.title_pleasewait),false);
                // create a thread to be started to get the response later
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Username, Password, name and surname are URL-encoded, while mobile
                            // and pincode are sent as typed. Any exception while building the URL
                            // is only printed.
                            mobile_recharge2(

                                    clsVariables.DomailUrl(getApplicationContext())+

                                            "addsender.aspx?"+
                                            "UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+
                                            "&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+
                                            "&mobile="+etMobile.getEditText().getText().toString()+
                                            "&name="+URLEncoder.encode(etName.getEditText().getText().toString(), "UTF-8")+
                                            "&surname="+URLEncoder.encode(etSurname.getEditText().getText().toString(), "UTF-8")+
                                            "&pincode="+etPincode.getEditText().getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
        // Needs a non-empty OTP, then sends it with senderid from the submit step using the same
        // spinner and thread pattern.
        bttnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etOTP.getEditText().getText().toString().equals("")) {
                    etOTP.requestFocus();
                    etOTP.setErrorEnabled(true);
                    etOTP.setError("Please Enter OTP");
                    return;

                }else{
                    etOTP.setErrorEnabled(false);
                }
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(addremitter.this,getString(R.string.title_pleasewait),false);
                // create a thread to be started to get the response later
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The target is getsender2.aspx, and its reply is handled as code 1.
                            mobile_recharge3(

                                    clsVariables.DomailUrl(getApplicationContext())+
                                            "getsender2.aspx?"+
                                            "UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+
                                            "&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+
                                            "&mobile="+etMobile.getEditText().getText().toString()+
                                            "&senderid="+URLEncoder.encode(senderid, "UTF-8")+
                                            "&OTP="+URLEncoder.encode(etOTP.getEditText().getText().toString(), "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });

    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // The Home item finishes the activity without the right-to-left transition used by the
            // toolbar navigation and back.
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
