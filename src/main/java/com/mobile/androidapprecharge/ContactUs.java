/*
 * Shows the support contact details (phone, hours, email, address) that the server returns for the
 * logged-in user. onCreate binds the text views and calls getsearch, which sends the stored
 * username and password to the getappsettings.aspx page through WebService. On response,
 * parseResult first fills the cc, hrs, emails, address and strstatus fields from the first "data"
 * element, and the callback then copies them into the views when the status is "Success". The
 * fields are the state shared between parsing and display, so parseResult must run before they are
 * read.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ContactUs extends AppCompatActivity {

    TextView tvCC, tvEmail, tvWelcome, tvAddress, tvHrs;
    private ProgressBar mProgressBar;
    private static final String TAG = ContactUs.class.getSimpleName();
    SharedPreferences SharedPrefs;
    /**
     * All start empty, so until a successful parse the views would receive blank text, and an
     * empty strstatus takes the non-success branch.
     */
    String cc = "", hrs = "", emails = "", address = "", strstatus = "";

    MaterialToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Contact Us"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(ContactUs.this, "right-to-left");
            }
        });

        tvCC = (TextView) findViewById(R.id.tvCC);
        tvHrs = (TextView) findViewById(R.id.tvHrs);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWelcome = (TextView) findViewById(R.id.tvWelcome);

        setTitle(Html.fromHtml("<small>Contact Us</small>"));
        SharedPrefs = getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        // getSupportActionBar returns null when the activity has no action bar, hence the check
        // before enabling the up arrow.
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The request starts as soon as the views and preferences are ready.
        getsearch();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    private void getsearch() {

        try {

            String Domailurl = clsVariables.DomailUrl(getApplicationContext());

            // Credentials come from the "MyPrefs" preferences and are URL-encoded into the query;
            // a missing one makes encode throw, caught below, so no request is made.
            String url = Domailurl + "getappsettings.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            // Log the endpoint only, the query string carries the credentials
            System.out.println(Domailurl + "getappsettings.aspx");

            // Looked up before the request because both callbacks hide it.
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            new WebService(this, url, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(ContactUs.this, "Error", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String output) {
                    // Runs first because it writes strstatus and the contact fields read just
                    // below.
                    parseResult(output);
                    if (Integer.valueOf(1) == 1) {
                        if (strstatus.equals("Success")) {
                            tvCC.setText(cc);
                            tvEmail.setText(emails);
                            tvAddress.setText(address);
                            tvHrs.setText(hrs);
                            // The welcome sentence embeds the support email address parsed from
                            // the response.
                            tvWelcome.setText("Welcome to " + getString(R.string.app_name) + " moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simple email us on " + emails);
                        } else {
                            // On any other status the raw response is shown as a toast, in
                            // addition to any dialog parseResult opened with the server message.
                            Toast.makeText(ContactUs.this, output, Toast.LENGTH_SHORT).show();
                        }
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }).execute();
            // Made visible once the request is started; either callback hides it again.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reads only the first "data" element; status and message are always read, the contact fields
     * only when status is exactly "Success", otherwise the message is shown in a dialog. With no
     * "data" element, or a missing child tag that makes getValue throw, the fields keep their
     * previous values.
     */
    private void parseResult(String xmlStr) {

        try {
            System.out.println(xmlStr);

            DocumentBuilderFactory db;
            DocumentBuilder dbBuilder;
            String strmessage;

            try {
                db = DocumentBuilderFactory.newInstance();
                dbBuilder = db.newDocumentBuilder();
                Document doc = dbBuilder.parse(new InputSource(new ByteArrayInputStream(xmlStr.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("data");
                if (nodeList.getLength() > 0) {

                    Node node = nodeList.item(0);
                    Element element = (Element) node;
                    strstatus = getValue("status", element);
                    strmessage = getValue("message", element);

                    if (strstatus.equals("Success")) {
                        cc = getValue("CC", element);
                        hrs = getValue("Hrs", element);
                        emails = getValue("Emails", element);
                        address = getValue("Address", element);
                    } else {
                        showCustomDialog(strmessage);
                    }
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } catch (Exception e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Returns the first matching descendant's text, or "" for an empty element; a missing tag
     * throws because item(0) is null.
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
     * Concatenates the lines without separators, so "a" and "b" on two lines become "ab", then
     * closes the stream.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        if (stream != null) {
            stream.close();
        }
        return result;
    }

    /**
     * Inflates my_dialog with the content view as parent but not attached, so the layout gets
     * proper parameters before the dialog takes it.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View emailDialog = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = emailDialog.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOK = emailDialog.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(emailDialog);
        // Declared final so the OK button's listener can dismiss this same dialog.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });
    }
}
