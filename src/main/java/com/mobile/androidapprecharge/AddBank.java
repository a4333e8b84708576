/*
 * Lets the user send a bank name to the server and shows the result. Tapping Add checks the field,
 * shows a progress indicator and starts a thread. That thread builds an addbank.aspx URL from the
 * stored Username and Password plus the entered name, and passes it to mobile_recharge2. The
 * request's success callback stores the reply in responseMobile and posts message 0 to handler.
 * The handler parses the XML, hides the progress and shows the server's message through
 * showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBank extends AppCompatActivity {
    EditText etBankName;
    Button bttnAdd;
    SharedPreferences SharedPrefs;
    ProgressDialog progressDialog;
    /**
     * Holds the last server reply. The request callback writes it and handler case 0 reads it, so
     * it must be set before message 0 is posted.
     */
    String responseMobile = "";
    ImageView imgPassword, imgPassword2, imgPassword3;

    /**
     * Assigned only when Add passes validation. Handler case 0 and the error callback both call
     * hideProgress on it, so they rely on that tap having happened first.
     */
    CustomProgress customProgress;
    /**
     * Reads the whole stream as UTF-8 in chunks of up to 4096 chars and returns one string. The
     * stream is not closed here.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }
    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * is empty, e.g. <status></status>. If no such element exists, item(0) is null and the call
     * throws, and the caller's catch handles it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value;
        if(node!=null){
            value = node.getNodeValue();
        }else{
            value = "";
        }
        return value;
    }
    /**
     * Built while the activity is constructed, so it runs messages on the thread that created it.
     * That lets replies posted from the request callback update views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Expects a reply like
                // <data><status>Success</status><message>text</message></data>. Only the first
                // data element is read, and a reply with none shows nothing.
                case 0:
customProgress.hideProgress();
                    try{
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");

                        if(nList.getLength()>0){
                            Element eElement = (Element) nList.item(0);
                            String status = getValue("status", eElement);
                            String message = getValue("message", eElement);
                            // Only an exact, case-sensitive "Success" clears the input; any other
                            // status keeps the text for another try. The message is shown in both
                            // cases.
                            if (status.equals("Success")) {
                                etBankName.setText("");


                            }
                            showCustomDialog(message);
                        }

                    }catch(Exception ex){
                        // Malformed XML or a missing status or message tag lands here, and the
                        // exception text is shown instead.
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // Cases 1 to 3 dismiss progressDialog. Case 2 also renders responseMobile as HTML
                // in a WebView inside an alert with an OK button.
                case 1:
                case 3:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                     WebView wv = new WebView(AddBank.this);
            wv.loadData(responseMobile, "text/html", "utf-8");
            AlertDialog alertDialog = new AlertDialog.Builder(AddBank.this).create();
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setView(wv);
            alertDialog.setIcon(R.drawable.ic_menu_gallery);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
                    break;
            }
        }
    };
    /**
     * Starts the request for url and does no parsing itself. Success goes through responseMobile
     * and handler, and failure shows an "Error" dialog directly.
     */
    private void mobile_recharge2(final String url) {
        // The regex masks the Password value up to the next &, e.g.
        // "UserName=u&Password=p1&Bank=X" prints as "UserName=u&Password=****&Bank=X".
        try{System.out.println("OUTPUT:........."+url.replaceAll("Password=[^&]*", "Password=****"));
            WebService webService =
                    new WebService(AddBank.this, url, new OnTaskDoneListener() {

                        @Override
                        public void onTaskDone(String Data) {
                            responseMobile = Data;

                            handler.sendEmptyMessage(0);

                        }

                        @Override
                        public void onError() {
                            customProgress.hideProgress();
                            showCustomDialog("Error");
                        }
                    });
            webService.execute();
        }catch(Exception ex){
            // An exception while creating or starting the request goes down the same handler path,
            // with its message used as the reply text.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Shows message in the my_dialog layout with the NewDialog style, and its OK button dismisses
     * the dialog. The content view is passed only for layout params; attachToRoot is false, so
     * nothing is added to the activity.
     */
    private void showCustomDialog(String message) {
        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);



        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        //setting the view of the builder to our custom view that we already inflated
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this, R.style.NewDialog);

        alert.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final android.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();


            }
        });

    }

    /**
     * The Up arrow enabled in onCreate closes the screen; other items get default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the right-to-left exit animation after back navigation starts.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Returning true without adding items leaves the menu empty.
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle(Html.fromHtml("<small>Add bank</small>"));
        etBankName = (EditText) findViewById(R.id.etBankName);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);
        // Username and Password are read from this store when Add is tapped, not here.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
             }
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully empty field is rejected; whitespace alone passes.
                if(etBankName.getText().toString().equals("")){
                    etBankName.setError("Please enter Bank name");
                }else{
                    SharedPreferences.Editor editor = SharedPrefs.edit();
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(AddBank.this, getString(R.string.app_name), false);
                    // Building the URL and starting the request happen off the main thread; the
                    // outcome returns through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mobile_recharge2(clsVariables.DomailUrl(
                                        getApplicationContext()) +
                                        "addbank.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+"&Bank="+URLEncoder.encode(etBankName.getText().toString(), "UTF-8"));
                            } catch (Exception e1) {
                                // A missing stored Username or Password makes URLEncoder.encode
                                // throw, and this catch only prints the trace, so no request is
                                // sent.
                                e1.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }
}
