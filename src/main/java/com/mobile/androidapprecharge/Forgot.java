/*
 * Sends a forgot-password request for the entered user name and reports the server's reply. The
 * button checks the field, shows a progress indicator and starts a thread that calls
 * mobile_recharge2 with the fpwd.aspx address. The reply is stored in responseMobile and message 0
 * sent to the handler, which parses the XML data element. Success gives a Toast and clears the
 * field, and anything else opens a message dialog from showCustomDialog. customProgress is set up
 * in the click handler before the thread starts, and both the handler and onError rely on it.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Forgot extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    /**
     * Reply text shared between the WebService callback and the handler; it is written before
     * message 0 is sent.
     */
    String responseMobile="";
    ProgressDialog progressDialog;
    TextInputLayout etMobile;
    /**
     * Assigned only when a valid request starts and before its thread runs, so each later
     * hideProgress call finds it set.
     */
    CustomProgress  customProgress;
    Button bttnLogin;
    private ProgressDialog progress;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(Html.fromHtml("<small>Forgot Password</small>"));

        etMobile=findViewById(R.id.etMobile);
        bttnLogin=findViewById(R.id.bttnLogin);
        bttnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; the text goes through Uri.encode, so a name
                // containing spaces or & stays a single Mobile parameter.
                if (etMobile.getEditText().getText().toString().isEmpty()) {
                    etMobile.requestFocus();
                    etMobile.setError("Please Enter User Name");
                }
                else{
                    etMobile.setError("");
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Forgot.this, getString(R.string.app_name), false);
                    Thread thread = new Thread() {
                        public void run() {
                            mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) + "fpwd.aspx?Mobile="+android.net.Uri.encode(etMobile.getEditText().getText().toString())+"&android=1");
                        }
                    };
                    thread.start();
                }
            }
        });
    }
    /**
     * Sends the request and passes the reply to the handler as message 0; if building or starting
     * it throws, the exception message is stored instead and the handler tries to parse that.
     * onError bypasses the handler, hiding the progress and showing Error itself.
     */
    private void mobile_recharge2(String URL){
        try {
            WebService webService = new WebService(this, URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });

            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Returns the text of the first child of the first tag element, or empty text when that
     * element has no children; an absent tag throws NullPointerException, which the handler's
     * catch turns into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }
    //To convert InputStream to String we use the
    // Reader.read(char[] buffer) method. We iterate until the
    // Reader return -1 which means there's no more data to
    // read. We use the StringWriter class to produce the string.
    public static String getStringFromInputStream(InputStream stream)
            throws IOException {

        // Each read returns at most 4096 chars, so a 10000-char stream takes at least three reads;
        // the stream is not closed here.
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }
    /**
     * Created along with the activity on the main thread, so replies are handled there and can
     * update views.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0: {
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // A null or non-XML reply throws here, and the exception's message is
                        // shown in a dialog.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList operatorNodeList = doc.getElementsByTagName("data");
                        String status="";
                        // With no data element nothing is shown; the progress has already been
                        // hidden.
                        if (operatorNodeList.getLength() > 0){
                            Element e = (Element) operatorNodeList.item(0);

                            status = getValue("status", e);
                            String message = getValue("message", e);
                            // Status is compared case-sensitively, so only exactly Success clears
                            // the field.
                            if (status.equals("Success")){
                                Toast.makeText(Forgot.this, message,Toast.LENGTH_LONG).show();
                                etMobile.getEditText().setText("");

                            }
                            else
                                showCustomDialog(message);
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                }
                // Messages 1 to 3 dismiss progressDialog; message 2 also shows responseMobile as
                // HTML in a WebView inside an alert with an OK button.
                case 1: {
                    progressDialog.dismiss();
                    break;
                }
                case 2: {
                    progressDialog.dismiss();
                    WebView wv = new WebView(Forgot.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alert = new AlertDialog.Builder(Forgot.this).create();
                    alert.setTitle(R.string.app_name);
                    alert.setView(wv);
                    alert.setIcon(R.drawable.ic_menu_gallery);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    break;
                }
                case 3: {
                    progressDialog.dismiss();
                    break;
                }
            }
        }
    };

    /**
     * Returns true without adding any items, so the options menu is left empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
        // other items go to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows the message in the my_dialog layout; the dialog is held in a final local, so each OK
     * button dismisses its own dialog.
     */
    private void showCustomDialog(String Message){
        ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect displayRectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(Message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        //finally creating the alert dialog and displaying it
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }
}
