/*
 * Shows an account statement for a date range as two grids of eight labelled amount tiles.
 * onCreate binds the views, fills both date fields with today's date as dd-MM-yyyy, attaches
 * Material date pickers that rewrite those fields, and then calls getsearch once. getsearch builds
 * a GET URL from the stored credentials and the field text and runs it through WebService. Its
 * callback first calls parseResult, which copies values from the first data element of the XML
 * reply into shared string fields, and then renders those fields into the tiles. The refresh menu
 * item repeats the request with whatever dates are in the fields at that moment.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Activity state is kept in plain fields: views are bound in onCreate, and the result strings are
 * written by parseResult and read by the WebService callback.
 */
public class Acstmt extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();

    MaterialToolbar toolbar;
    EditText etFrom;
    EditText etTo;
    TextView tvUsername;

    /**
     * First tile set, filled from the unsuffixed result fields with amounts drawn in purple.
     */
    TextView bttnOpBal,bttnCloBal,bttnAddBal,bttnBalTransfer,
            bttnTotalRecharge,bttnOldRecharge,bttnCommission,bttnSurcharge;
    /**
     * Second tile set, filled from the result fields that end in 2, with amounts drawn in a dark
     * blue hex colour.
     */
    TextView bttnOpBal2,bttnCloBal2,bttnAddBal2,bttnBalTransfer2,
            bttnTotalRecharge2,bttnOldRecharge2,bttnCommission2,bttnSurcharge2;

    /**
     * Opened as "MyPrefs" in onCreate before getsearch runs; getsearch reads the Username and
     * Password keys from it.
     */
    SharedPreferences SharedPrefs;

    /**
     * Hold only the initial text of the date fields; dates chosen in the pickers go straight into
     * the EditTexts and never update these strings.
     */
    String fromstring="";
    String tostring="";

    private ProgressBar mProgressBar;
    /**
     * Returns the text of the first child node of the first tag element under element, or an empty
     * string when that element has no children. If the tag is absent, item(0) returns null and the
     * chained call throws a NullPointerException, which parseResult catches and shows in the
     * dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if(node!=null)
            return node.getNodeValue();
        else
            return "";
    }

    String username="";
    String mobile="";

    /**
     * These fields are only overwritten when the reply's status is Success; otherwise they keep
     * their previous values, which are empty strings on the first load, and the callback still
     * renders them.
     */
    String addbal="";
    String baltransfer="";
    String success="";
    String surcharge="";
    String comm="";
    String opBal="";
    String cloBal="";

    String addbal2="";
    String baltransfer2="";
    String success2="";
    String surcharge2="";
    String comm2="";
    String opBal2="";
    String cloBal2="";

    /**
     * Sends one statement request and leaves rendering to the listener; each call starts a new
     * WebService, so repeated refreshes issue independent requests.
     */
    private void getsearch() {

        try {
            String baseUrl= clsVariables.DomailUrl(getApplicationContext())+"acstmt.aspx";
            // Credentials are URL-encoded, but the dates are appended as raw field text in the
            // dd-MM-yyyy form, which is only digits and hyphens. If either preference is missing,
            // getString returns null and URLEncoder.encode throws, so the catch below skips the
            // request and the spinner stays hidden.
            String querystring="UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&from="+
                    etFrom.getText().toString()+"&to="+etTo.getText().toString();
            String url = baseUrl + "?" + querystring;

            System.out.println("OUTPUT:.........." + baseUrl);

            // The progress bar is looked up on every call rather than in onCreate, so mProgressBar
            // is null until the first search.
            mProgressBar = findViewById(R.id.progressBar);

            WebService webService = new WebService(this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    // The parse must run first so that the result fields hold the new reply before
                    // any tile text is built from them.
                    parseResult(responseData);
                    int status=1;
                    if(status==1) {
                        // Each tile shows a bold label, a blank line, and the amount prefixed with
                        // a rupee sign inside big coloured text. The Old Refund tiles always show
                        // a fixed 0.0 because no field feeds them.
                        tvUsername.setText(username+" ("+mobile+")");

                        bttnOpBal.setText(Html.fromHtml("<b>Opening Balance</b><br/><br/><font color='purple'><big>₹ "+
                                opBal+"</big></font>"));
                        bttnCloBal.setText(Html.fromHtml("<b>Closing Balance</b><br/><br/><font color='purple'><big>₹ "+
                                cloBal+"</big></font>"));
                        bttnAddBal.setText(Html.fromHtml("<b>Add Balance</b><br/><br/><font color='purple'><big>₹ "+
                                addbal+"</big></font>"));
                        bttnBalTransfer.setText(Html.fromHtml("<b>Balance Transfer</b><br/><br/><font color='purple'><big>₹ "+
                                baltransfer+"</big></font>"));
                        bttnTotalRecharge.setText(Html.fromHtml("<b>Total Recharge</b><br/><br/><font color='purple'><big>₹ "+
                                success+"</big></font>"));
                        bttnOldRecharge.setText(Html.fromHtml("<b>Add Old Refund</b><br/><br/><font color='purple'><big>₹ 0.0</big></font>"));
                        bttnCommission.setText(Html.fromHtml("<b>Commission</b><br/><br/><font color='purple'><big>₹ "+
                                comm+"</big></font>"));
                        bttnSurcharge.setText(Html.fromHtml("<b>Surcharge</b><br/><br/><font color='purple'><big>₹ "+
                                surcharge+"</big></font>"));

                        bttnOpBal2.setText(Html.fromHtml("<b>Opening Balance</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                opBal2+"</big></font>"));
                        bttnCloBal2.setText(Html.fromHtml("<b>Closing Balance</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                cloBal2+"</big></font>"));
                        bttnAddBal2.setText(Html.fromHtml("<b>Add Balance</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                addbal2+"</big></font>"));
                        bttnBalTransfer2.setText(Html.fromHtml("<b>Balance Transfer</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                baltransfer2+"</big></font>"));
                        bttnTotalRecharge2.setText(Html.fromHtml("<b>Total Recharge</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                success2+"</big></font>"));
                        bttnOldRecharge2.setText(Html.fromHtml("<b>Add Old Refund</b><br/><br/><font color='#0F2B70'><big>₹ 0.0</big></font>"));
                        bttnCommission2.setText(Html.fromHtml("<b>Commission</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                comm2+"</big></font>"));
                        bttnSurcharge2.setText(Html.fromHtml("<b>Surcharge</b><br/><br/><font color='#0F2B70'><big>₹ "+
                                surcharge2+"</big></font>"));

                    }else{
                        Toast.makeText(Acstmt.this,responseData,Toast.LENGTH_SHORT).show();
                    }
                    // The spinner is hidden only after every tile has been updated.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // The failure path only hides the spinner and shows a short toast, so the
                    // tiles keep whatever they showed before.
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Acstmt.this, "Error", Toast.LENGTH_SHORT).show();
                }

            });
            // The spinner is made visible right after execute is called, and one of the two
            // callbacks later hides it.
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            // Exceptions while building the URL, such as a null credential, are only printed, so
            // the screen stays unchanged.
            e.printStackTrace();
        }

    }

    /**
     * Parses the reply as XML and reads only the first data element. If the reply has no data
     * element, nothing changes and no dialog appears. A status of exactly "Success"
     * (case-sensitive) loads all sixteen result fields plus username and mobile; any other status
     * shows the server message in the dialog.
     */
    private void parseResult(String result) {
        try {
            System.out.println("sfggggggggggOutput:.................." + result);

            String status="";
            String message="";

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(
                        new ByteArrayInputStream(result.getBytes())));
                // Normalizing merges adjacent text nodes, so getValue's first child holds an
                // element's whole text.
                doc.getDocumentElement().normalize();

                NodeList data = doc.getElementsByTagName("data");

                if (data.getLength() > 0) {
                    Element e = (Element) data.item(0);

                    status = getValue("status", e);
                    message = getValue("message", e);

                    if (status.equals("Success")) {
                        // If a tag is missing partway through, the fields read before it keep
                        // their new values and the rest keep their old ones, because the exception
                        // stops the sequence.
                        username = getValue("username", e);
                        mobile = getValue("mobile", e);

                        addbal = getValue("addbal", e);
                        baltransfer = getValue("baltransfer", e);
                        success = getValue("success", e);
                        surcharge= getValue("surcharge", e);
                        comm= getValue("comm", e);
                        opBal= getValue("opBal", e);
                        cloBal= getValue("cloBal", e);

                        addbal2 = getValue("addbal2", e);
                        baltransfer2 = getValue("baltransfer2", e);
                        success2 = getValue("success2", e);
                        surcharge2 = getValue("surcharge2", e);
                        comm2 = getValue("comm2", e);
                        opBal2 = getValue("opBal2", e);
                        cloBal2 = getValue("cloBal2", e);


                    }else {
                        showCustomDialog(message);

                    }
                }
            }catch (Exception ex){
                // Parse errors and missing tags both end here, and the exception message becomes
                // the dialog text.
                showCustomDialog(ex.getMessage());
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows message in the app's my_dialog layout inside an AlertDialog styled with NewDialog; its
     * OK button only dismisses the dialog.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = Acstmt.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The content root is passed only as the parent used for layout parameters; false keeps
        // the view unattached so the dialog can own it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialog=dialogView.findViewById(R.id.tvDialogText);

        tvDialog.setText(message);

        Button buttonOk=dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show, which still works because the button belongs to the
        // view already set on the dialog.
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
        // The custom right-to-left animation runs after the activity starts finishing, matching
        // the toolbar and home exits.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acstmt);

        // Plays the entry animation in place of the default transition.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Daily Report"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar navigation icon closes the screen with the same transition as the
                // back key.
                finish();
                maes.tech.intentanim.CustomIntent.customType(Acstmt.this, "right-to-left");
            }
        });
        // Registering the toolbar as the action bar is what makes onCreateOptionsMenu add the
        // refresh item to it.
        setSupportActionBar(toolbar);

        etFrom=findViewById(R.id.etFrom);
        etTo=findViewById(R.id.etTo);
        tvUsername=findViewById(R.id.tvUsername);

        bttnOpBal=findViewById(R.id.bttnOpBal);
        bttnCloBal=findViewById(R.id.bttnCloBal);
        bttnAddBal=findViewById(R.id.bttnAddBal);
        bttnBalTransfer=findViewById(R.id.bttnBalTransfer);
        bttnTotalRecharge=findViewById(R.id.bttnTotalRecharge);
        bttnOldRecharge=findViewById(R.id.bttnOldRecharge);
        bttnCommission=findViewById(R.id.bttnCommission);
        bttnSurcharge=findViewById(R.id.bttnSurcharge);

        bttnOpBal2=findViewById(R.id.bttnOpBal2);
        bttnCloBal2=findViewById(R.id.bttnCloBal2);
        bttnAddBal2=findViewById(R.id.bttnAddBal2);
        bttnBalTransfer2=findViewById(R.id.bttnBalTransfer2);
        bttnTotalRecharge2=findViewById(R.id.bttnTotalRecharge2);
        bttnOldRecharge2=findViewById(R.id.bttnOldRecharge2);
        bttnCommission2=findViewById(R.id.bttnCommission2);
        bttnSurcharge2=findViewById(R.id.bttnSurcharge2);

        // Both calendars hold the current time, so from and to both start as today. MONTH is
        // zero-based, which is why 1 is added. Single-digit parts get a leading zero: day 7 of the
        // third month gives "07-03-" followed by the year.
        Calendar cal2=Calendar.getInstance();
        Calendar cal=Calendar.getInstance();
        String m=cal.get(Calendar.MONTH)+1+"";
        String t=cal.get(Calendar.DATE)+"";
        String m2=cal2.get(Calendar.MONTH)+1+"";
        String t2=cal2.get(Calendar.DATE)+"";
        StringBuilder newdate=new StringBuilder();

        fromstring = newdate.append(t.length()==1?"0":"").append(cal.get(Calendar.DATE))
                .append("-").append(m.length()==1?"0":"").append(cal.get(Calendar.MONTH)+1)
                .append("-").append(cal.get(Calendar.YEAR)).toString();

        etFrom.setText(fromstring);

        newdate=new StringBuilder();
        tostring=newdate.append(t2.length()==1?"0":"").append(cal2.get(Calendar.DATE))
                .append("-").append(m2.length()==1?"0":"").append(cal2.get(Calendar.MONTH)+1)
                .append("-").append(cal2.get(Calendar.YEAR)).toString();

        etTo.setText(tostring);

        Date from = cal.getTime();
        Date to = cal2.getTime();


        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("From Date");
        // The date picker treats the selection as UTC milliseconds, so the local zone offset is
        // added to keep the same calendar day. For example, in UTC+5:30, local 00:30 is 19:00 UTC
        // on the previous day; adding 5h30 gives 00:30 UTC on the correct day.
        builder.setSelection(from.getTime() + cal.getTimeZone().getOffset(from.getTime()));
        final MaterialDatePicker materialDatePicker = builder.build();


        etFrom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both pickers are shown under the same fragment tag; each instance is built once
                // here and reused on every tap.
                materialDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });


        materialDatePicker.addOnPositiveButtonClickListener(new
                                                                    MaterialPickerOnPositiveButtonClickListener() {
                                                                        @Override
                                                                        public void onPositiveButtonClick(Object selection) {
                                                                            // The selection is UTC midnight of the chosen day,
                                                                            // so formatting it in UTC keeps that day. The
                                                                            // dd-MM-yyyy pattern matches the initial text that
                                                                            // getsearch sends.
                                                                            Date date=new Date((Long) selection);
                                                                            SimpleDateFormat dateFormat = new
                                                                                    SimpleDateFormat("dd-MM-yyyy",
                                                                                    Locale.US);
                                                                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                                            String reportDate = dateFormat.format(date);
                                                                            etFrom.setText(reportDate);
                                                                        }
                                                                    });


        MaterialDatePicker.Builder<Long> builder2 = MaterialDatePicker.Builder.datePicker();
        builder2.setTitleText("To Date");
        // Mirrors the From picker setup, including the time-zone shift, for the To field.
        builder2.setSelection(to.getTime() + cal2.getTimeZone().getOffset(to.getTime()));
        final MaterialDatePicker materialDatePicker2 = builder2.build();


        etTo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                materialDatePicker2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });


        materialDatePicker2.addOnPositiveButtonClickListener(new
                                                                    MaterialPickerOnPositiveButtonClickListener() {
                                                                        @Override
                                                                        public void onPositiveButtonClick(Object selection) {
                                                                            Date date=new Date((Long) selection);
                                                                            SimpleDateFormat dateFormat = new
                                                                                    SimpleDateFormat("dd-MM-yyyy",
                                                                                    Locale.US);
                                                                            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                                            String reportDate = dateFormat.format(date);
                                                                            // Updating the field does not start a search; the
                                                                            // user must tap the refresh item.
                                                                            etTo.setText(reportDate);
                                                                        }
                                                                    });



        // The first request uses today for both ends of the range.
        getsearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.acreportmenu, menu);
        // Returning true makes the acreportmenu items, including the refresh button, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The home case closes the screen with the same exit animation used elsewhere.
            case android.R.id.home:
                this.finish();
                maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
                return true;
            case R.id.mybutton:
                // The refresh item reads the current field text, so it picks up dates chosen in
                // either picker.
                getsearch();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stream line by line and joins the lines with no separators, because readLine
     * strips the line endings. It closes the stream after reading everything; if a read fails, the
     * IOException propagates before close is reached.
     */
    String streamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        if (is != null) {
            is.close();
        }
        return sb.toString();
    }

}
