/*
 * Verifies a one-time code typed by the user against the code passed in the launching intent, then
 * logs in with the username and password from that same intent. On a match, a worker thread builds
 * a login.aspx URL and hands it to WebService through mobile_recharge2, which stores the reply in
 * responseMobile and signals handler with message 0. The handler runs on the main thread and
 * parses the reply as XML, reading the first data element. On status Success it saves the account
 * fields to the MyPrefs preferences, subscribes to a messaging topic and opens MainActivity. Any
 * other status, or a parse failure, is shown through showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OtpClass extends AppCompatActivity {
    MaterialToolbar toolbar;
    TextInputLayout etOtp;
    Button bttnAdd;
    ImageView imgPassword,imgPassword2,imgPassword3;
    /**
     * responseMobile is overwritten with the server reply, or with an exception message, before
     * handler reads it. otp, Username and Password are filled from the launching intent in
     * onCreate and are null if those extras are absent.
     */
    String responseMobile = "",otp="",Username="",Password="";
    SharedPreferences          SharedPrefs;

    CustomProgress customProgress;
    ProgressDialog progressDialog;

    /**
     * Lets the default back handling finish the activity, then applies the right-to-left exit
     * transition from the intentanim library.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        //MaterialToolbar Setup
        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Verification"));
        // Toolbar navigation closes the screen with the same right-to-left transition that
        // onBackPressed uses.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OtpClass.this.finish();
                maes.tech.intentanim.CustomIntent.customType(OtpClass.this, "right-to-left");
            }
        });


        etOtp = (TextInputLayout) findViewById(R.id.etOtp);

        bttnAdd = (Button)findViewById(R.id.bttnAdd);
        // The caller must supply all four values as intent extras. otp is the only reference the
        // typed code is checked against, so verification itself makes no server round trip.
        otp = getIntent().getStringExtra("otp");
        Username = getIntent().getStringExtra("Username");
        Password = getIntent().getStringExtra("Password");
        responseMobile = getIntent().getStringExtra("responseMobile");
        // Displays the expected code in a short toast as soon as the screen opens.
        Toast.makeText(getApplicationContext(), "Your OTP..." + otp, Toast.LENGTH_SHORT).show();

        //SharedPreferences
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Enables the up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        bttnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // For empty input, this shows an error on the field and returns before any
                // comparison or network work.
                if (etOtp.getEditText().getText().toString().equals("")) {
                    etOtp.requestFocus();
                    etOtp.setErrorEnabled(true);
                    etOtp.setError("Please Enter OTP");
                    return;
                } else {
                    etOtp.setErrorEnabled(false);
                }
                //Check If otp is correct
                if (!etOtp.getEditText().getText().toString().equals(otp)) {
                    etOtp.requestFocus();
                    etOtp.setErrorEnabled(true);
                    etOtp.setError("OTP is not valid");
                    return;

                } else {
                    etOtp.setErrorEnabled(false);
                }

                SharedPrefs.edit();


                // The progress indicator stays up until handleMessage case 0 or the WebService
                // onError callback hides it.
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(OtpClass.this, getString(R.string.app_name), false);
                    // The URL is built on a worker thread. An exception thrown while building it
                    // is only printed, and no message reaches handler.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // Username and Password are URL-encoded as UTF-8, while the
                                // device's Settings.Secure.ANDROID_ID is appended unencoded.
                                // SerialNoUpdate=true is sent on every request.
                                String WebURL = clsVariables.DomailUrl(getApplicationContext()) + "login.aspx" + "?UserName=" + URLEncoder.encode(Username, "UTF-8") + "&Password=" + URLEncoder.encode(Password, "UTF-8") + "&SerialNo=" + android.provider.Settings.Secure.getString(OtpClass.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=true";
                                mobile_recharge2(WebURL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                thread.start();
            }
        });
    }

    /**
     * Reads the whole stream as UTF-8 text in 4096-character chunks, appending each chunk until
     * read returns -1. The stream is not closed here, so the caller keeps ownership of it.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException
    {
        int n = 0;

        char[] buffer = new char[1024 * 4];

        InputStreamReader reader = new InputStreamReader(stream, "UTF8");

        StringWriter writer = new StringWriter();

        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);

        return writer.toString();

    }
    /**
     * Returns the text of the first child of the first tag element under element, or an empty
     * string when that element has no children; for example, <balance/> gives "". If no tag
     * element exists, item(0) is null and the call throws a NullPointerException, which
     * handleMessage catches.
     */
    private static String getValue(String tag, Element element) {

        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node == null) {
            return "";
        }
        return node.getNodeValue();

    }
    /**
     * Starts the WebService request. A successful reply is stored in responseMobile and routed
     * through handler message 0, while onError hides the progress and shows a plain "Error" dialog
     * without using the handler. If building or executing the request throws, the exception
     * message takes the reply's place and goes through the same message 0 path, where it is parsed
     * as if it were the reply.
     */
    private void mobile_recharge2(final String WebURL) {
        try {
            new WebService(OtpClass.this, WebURL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseMobileText) {
                    responseMobile = responseMobileText;
                    handler.sendEmptyMessage(0);

                }

                @Override
                public void onError() {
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
     * This field is created on the main thread while the activity is constructed, so the
     * no-argument Handler binds to the main looper. handleMessage therefore runs there and can
     * safely touch views and dialogs after the worker and WebService callbacks.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:
                    // Hides the progress first, so it disappears whether parsing succeeds or
                    // throws.
                    customProgress.hideProgress();
                    try {
                        // The reply must be XML. The string is turned into bytes with the platform
                        // default charset before parsing.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        // Only the first data element is read. If there is none, nothing else
                        // happens and the screen stays open with no message.
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0) {
                            Element element = (Element) nodes.item(0);
                            String status = getValue("status", element);
                            String message = getValue("message", element);
                            // status must equal "Success" exactly; any other value, including
                            // "success", shows message in the custom dialog.
                            if (status.equals("Success")) {
                                Toast.makeText(OtpClass.this, message, Toast.LENGTH_LONG).show();
                                finish();
                                // Each getValue call below throws if its tag is missing. That
                                // skips the commit and the MainActivity launch and shows the
                                // exception message instead, although the toast and finish above
                                // have already run by then.
                                String balance = getValue("balance", element);
                                String balance2 = getValue("balance2", element);
                                String usertype = getValue("usertype", element);
                                String memberstatus = getValue("memberstatus", element);
                                String email = getValue("email", element);
                                String name = getValue("name", element);
                                String fail = getValue("f", element);
                                String success = getValue("s", element);
                                String pending = getValue("p", element);
                                String refund = getValue("r", element);
                                String color = getValue("color", element);
                                String news = getValue("news", element);

                                // Saves the session: the counts, colour and news from the reply,
                                // the whole raw reply under "images", the entered credentials, the
                                // Remember extra and the account fields. commit writes
                                // synchronously, so the values are stored before MainActivity
                                // starts.
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("fail", fail);
                                editor.putString("success", success);
                                editor.putString("pending", pending);
                                editor.putString("refund", refund);
                                editor.putString("color", color);
                                editor.putString("news", news);
                                editor.putString("images", responseMobile);
                                editor.putString("news", news);
                                editor.putString("pinsecurity", "off");
                                editor.putString("Username", Username);
                                editor.putString("Password", Password);
                                editor.putString("Remember", getIntent().getStringExtra("Remember"));
                                editor.putString("Balance", balance);
                                editor.putString("Balance2", balance2);
                                editor.putString("Name", name);
                                editor.putString("Email", email);
                                editor.putString("Usertype", usertype);
                                editor.putString("pinsecurity", "off");
                                editor.putString("MemberStatus", memberstatus);
                                editor.putString("EnableGateway", getValue("EnableGateway", element));
                                editor.commit();

                                // Subscribes this install to a topic named after the application
                                // package. The listener only reports the outcome in a toast and
                                // does not hold up the navigation below.
                                FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName())
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                String msg = "Announcement subscribed successfully";
                                                if (!task.isSuccessful()) {
                                                    msg = "Announcement subscription failed";
                                                }
                                                Toast.makeText(OtpClass.this, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                Toast.makeText(OtpClass.this, message, Toast.LENGTH_LONG).show();
                                finish();
                                // MainActivity receives the four counts, the colour and the news
                                // directly as extras, as well as the copies saved in preferences.
                                Intent intent = new Intent(OtpClass.this, MainActivity.class);
                                intent.putExtra("fail", fail);
                                intent.putExtra("success", success);
                                intent.putExtra("pending", pending);
                                intent.putExtra("refund", refund);
                                intent.putExtra("color", color);
                                intent.putExtra("news", news);
                                startActivity(intent);
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;
                case 1:
                    progressDialog.dismiss();

                    break;
                // Renders responseMobile as HTML in a WebView shown inside an alert dialog whose
                // single OK button cancels it.
                case 2:
                    progressDialog.dismiss();
                    // Build and show the dialog
                    WebView wv = new WebView(OtpClass.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog dialog = new AlertDialog.Builder(OtpClass.this).create();
                    dialog.setTitle(R.string.app_name);
                    dialog.setView(wv);
                    dialog.setIcon(R.drawable.ic_menu_gallery);
                    dialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };
    /**
     * Returns true without inflating any menu resource, so no items are added to the options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The home/up item finishes the activity; every other item falls through to the
            // default handling.
            case android.R.id.home:
                finish();
                return true;



        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows message in the my_dialog layout with the NewDialog style. The content view is passed
     * only so the inflated root gets layout parameters; it is not attached there. The OK listener
     * can be set after show because the button belongs to the view the dialog already holds, and
     * tapping it dismisses that dialog.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = OtpClass.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(OtpClass.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tv ;
        tv = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tv.setText(message);

        Button btOk = (Button) dialogView.findViewById(R.id.buttonOk);


        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(OtpClass.this,R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        btOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();



            }

        });

    }



}
