/*
 * Runs a two-step FASTag payment screen: the user enters a vehicle number, a bill lookup fills a
 * label/value list and an amount, and a confirmed recharge request is then sent. getFetch sends
 * the lookup and hands the XML reply to setFetch, which switches the form from fetch mode to
 * recharge mode and decides whether the server or the user supplies the amount. The recharge goes
 * through a confirmation dialog, a background thread and mobile_recharge2, whose reply is stored
 * in responseMobile and parsed by the handler, which resets the form on success. Replies and parse
 * errors are reported through showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FastagRecharge extends AppCompatActivity {
    /**
     * Holds the Username, Password and Balance entries read by this screen; it is opened as
     * MyPrefs in onCreate before any click can use it.
     */
    SharedPreferences SharedPrefs;
    TextView tvOperator;
    ImageView imgLogo;
    TextInputLayout etMobile, etAmount;
    Button bttnRecharge, bttnFetch;
    RecyclerView recyclerview;
    /**
     * Raw recharge reply, or an exception message, written in mobile_recharge2 and read when the
     * handler processes message 1, so it must be set before that message is sent.
     */
    String responseMobile="";
    /**
     * ll_amount shows the server-set amount; liBilldetails wraps the fetched bill details and
     * becomes visible only after a successful fetch.
     */
    LinearLayout ll_amount, liBilldetails;
    TextView tvAmount;
    /**
     * Confirmation dialog built by the recharge button; it is kept as a field so the submit
     * listener and a successful reply can both cancel it.
     */
    AlertDialog dialog1;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * Label/value rows of the last successful fetch, rebuilt on each one and handed to
     * CustomAdapterFetchLabels.
     */
    public ArrayList<GridItem> gridItems;
    /**
     * Operator code from the launching intent, sent with both the fetch and the recharge request.
     */
    String opcode="";
    /**
     * Amount sent when the amount field is hidden: it is set to the server amount when autoamount
     * is yes and reset to 0.000 after a successful recharge.
     */
    String amount="0.000";
    String no1="";
    String operator1="";
    public static final int RequestPermissionCode = 1;
    /**
     * Last message dialog built by showCustomDialog, replaced on each call.
     */
    AlertDialog alertDialog;
    CustomProgress  customProgress;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Default back handling closes the screen first, then the right-to-left exit animation is
        // applied.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag_recharge);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        TextView title = (TextView) findViewById(R.id.title_text);
        final ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        TextView tvBalance = (TextView) findViewById(R.id.tvBalance);
        // Requires a Balance entry in MyPrefs; with none, getString returns null, trim throws and
        // onCreate stops.
        tvBalance.setText("₹ "+SharedPrefs.getString("Balance", null).trim());

        // textView is the TextView view that should display it
        title.setText(Html.fromHtml("FASTag"));
        imgBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(FastagRecharge.this, "right-to-left");
            }
        });
        // title, image and opcode come from the launching intent; tilte is rendered as HTML in
        // both the header row and the confirmation dialog, and img is loaded into both logos.
        String tilte=getIntent().getStringExtra("title");
        String img=getIntent().getStringExtra("image");
        opcode=getIntent().getStringExtra("opcode");
        tvOperator= findViewById(R.id.tvOperator);
        etMobile=findViewById(R.id.etMobile);
        etAmount=findViewById(R.id.etAmount);
        bttnRecharge=findViewById(R.id.bttnRecharge);
        bttnFetch=findViewById(R.id.bttnFetch);
        recyclerview=findViewById(R.id.recyclerview);
        ll_amount=findViewById(R.id.ll_amount);
        tvAmount=findViewById(R.id.tvAmount);
        liBilldetails=findViewById(R.id.liBilldetails);
        imgLogo=findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(tilte));
        // Shows a loading animation while the operator logo downloads and the nopreview drawable
        // if the load fails.
        Picasso.get().load(img)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(imgLogo);

        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty vehicle number blocks the lookup; any other text, including
                // spaces, goes on to getFetch.
                if (etMobile.getEditText().getText().toString().equals("")){
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter Vehicle number");
                }
                else{
                    etMobile.setErrorEnabled(false);
                    getFetch();
                }
            }
        });
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMobile.getEditText().getText().toString().equals("")){
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter Vehicle number");
                }
                else{
                    etMobile.setErrorEnabled(false);
                    // The amount is checked only while its field is visible, that is when the
                    // fetch reply did not set autoamount to yes; with a server amount both checks
                    // are skipped.
                    if (etAmount.getVisibility()==View.VISIBLE && etAmount.getEditText().getText().toString().equals("")){
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Enter Amount");
                    }
                    else if (etAmount.getVisibility()==View.VISIBLE && etAmount.getEditText().getText().toString().startsWith("0")){
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Enter Valid Amount");
                    }
                    else{
                        etAmount.setErrorEnabled(false);
                        AlertDialog.Builder builder = new AlertDialog.Builder(FastagRecharge.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.confirm_recharge, null);
                        ImageView imgLogo=dialogLayout.findViewById(R.id.imgLogo);
                        TextView tvOperator=dialogLayout.findViewById(R.id.tvOperator);
                        TextView tvAmount=dialogLayout.findViewById(R.id.tvAmount);
                        TextView tvMobile=dialogLayout.findViewById(R.id.tvMobile);
                        tvOperator.setText(Html.fromHtml(tilte));
                        // Shows the typed amount when the field is visible, otherwise the fetched
                        // one; with autoamount yes and a server amount of 499.00 the dialog reads
                        // ₹ 499.00.
                        tvAmount.setText("₹ "+(etAmount.getVisibility()==View.VISIBLE?etAmount.getEditText().getText().toString():amount));
                        tvMobile.setText(etMobile.getEditText().getText().toString());
                        Picasso.get().load(img).into(imgLogo);
                        builder.setCancelable(false); // if you want user to wait for some process to finish,
                        builder.setView(dialogLayout);

                        final TextView bttnCancel=dialogLayout.findViewById(R.id.bttnCancel);
                        final TextView bttnSubmit=dialogLayout.findViewById(R.id.bttnSubmit);
                        dialog1 = builder.create();
                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirmation is closed first, and the progress indicator
                                // then stays until the handler or onError hides it.
                                dialog1.cancel();
                                customProgress.showProgress(FastagRecharge.this, getString(R.string.title_pleasewait), false);
                                // The URL is built and mobile_recharge2 called on a new thread;
                                // any exception thrown while building it is only printed to the
                                // stack trace.
                                Thread thread = new Thread() {
                                    public void run() {
                                        try {
                                            // The amount parameter follows the same visible-field
                                            // rule as the dialog, so the value sent matches the
                                            // one the user confirmed.
                                            mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12" + "&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount, "UTF-8") + "&rechargeType=FASTag&dob=na");
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                };
                                thread.start();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                        dialog1.show();

                    }
                }
            }
        });
    }
    /**
     * Sends the bill lookup for the vehicle number and operator code; a reply goes to setFetch,
     * which hides the progress, while onError hides it after a Toast, so the progress must be
     * shown before the request starts.
     */
    private void getFetch(){
        try {
            customProgress.showProgress(FastagRecharge.this, getString(R.string.title_pleasewait), false);
            String URL = clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8");
            // Prints only the address before the query string, so the encoded parameters are left
            // out of the log.
            System.out.println(URL.split("\\?")[0]);
            WebService webService = new WebService(getApplicationContext(), URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    setFetch(output);
                }
                @Override
                public void onError() {
                    Toast.makeText(FastagRecharge.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });

            webService.execute();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    /**
     * Sends the recharge request and hands the reply to the handler as message 1 instead of
     * handling it here; if building or starting the request throws, the exception message takes
     * the reply's place and the handler tries to parse that text.
     */
    private void mobile_recharge2(String URL){
        try {
            System.out.println("output:....." + URL.split("\\?")[0]);
            WebService webService = new WebService(this, URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onError() {
                    Toast.makeText(FastagRecharge.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });

            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Returns the text of the first child of the first tag element inside element, or empty text
     * when it has no children, so <status></status> gives "". A missing tag makes item(0) null and
     * throws NullPointerException, which the callers catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0) != null) ? nodes.item(0).getNodeValue() : "";
    }
    /**
     * Created along with the activity on the main thread, so it handles messages there and can
     * update views; message 1 carries the recharge reply from mobile_recharge2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1: {
                    System.out.println("output: " + responseMobile);
                    // Progress is hidden before parsing, so it is cleared whether the parse
                    // succeeds or throws.
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        // Only the first data element is read; a reply without one just clears the
                        // progress and shows nothing.
                        NodeList operatorNodeList = doc.getElementsByTagName("data");
                        if (operatorNodeList.getLength() > 0)
                        {
                            Element e = (Element) operatorNodeList.item(0);

                            String status = getValue("status", e);
                            String desc = getValue("message", e);
                            // Success is matched here without regard to case, so SUCCESS also
                            // resets the form.
                            if (status.equalsIgnoreCase("Success")){
                                showCustomDialog(desc);
                                // Returns the screen to the fetch step: fields re-enabled and
                                // cleared, fetch button back, bill details hidden and the stored
                                // amount back to its default.
                                etMobile.setEnabled(true);
                                etAmount.setEnabled(true);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                amount="0.000";
                                if (dialog1!=null) dialog1.cancel();
                            }
                            else
                                showCustomDialog(desc);
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                }
                // Parses responseMobile the same way but only shows its message, whatever the
                // status, and changes no fields.
                case 0: {
                    customProgress.hideProgress();
                    try {
                        System.out.println("OUTPUT:......." + responseMobile);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList operatorNodeList = doc.getElementsByTagName("data");
                        if (operatorNodeList.getLength() > 0)
                        {
                            Element e = (Element) operatorNodeList.item(0);

                            String status = getValue("status", e);
                            String desc = getValue("message", e);
                            if (status.equals("Success"))
                                showCustomDialog(desc);
                            else
                                showCustomDialog(desc);
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                }
            }
        }
    };
    /**
     * Parses the lookup reply; on Success the message text is itself JSON whose data array becomes
     * the label/value list, the form moves to recharge mode with the vehicle number locked, and
     * autoamount decides who supplies the amount.
     */
    private void setFetch(String output){
        customProgress.hideProgress();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList operatorNodeList = doc.getElementsByTagName("data");
            if (operatorNodeList.getLength() > 0)
            {
                Element e = (Element) operatorNodeList.item(0);

                String status = getValue("status", e);
                String desc = getValue("message", e);
                String autoAmount = getValue("autoamount", e);
                String amount1 = getValue("amount", e);
                if (status.equals("Success")){
                    // A JSON error in the message is only printed; rows added before it stay, and
                    // the screen still switches to recharge mode.
                    gridItems = new ArrayList<>();
                    try {
                        // Expects a message such as {"data":[{"label":"Name","value":"X"}]}, which
                        // yields a single row Name / X.
                        JSONObject obj= new JSONObject(desc);
                        JSONArray m_jArry = obj.getJSONArray("data");

                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            String label = jo_inside.getString("label");
                            String value = jo_inside.getString("value");
                            GridItem item = new GridItem();
                            item.setName(label);
                            item.setValue(value);
                            gridItems.add(item);

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    customAdapterFetchLabels = new CustomAdapterFetchLabels(this, gridItems);
                    recyclerview.setAdapter(customAdapterFetchLabels);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false));
                    // The amount text is set in both cases but is only seen when ll_amount is
                    // shown.
                    tvAmount.setText("₹ "+amount1);
                    bttnFetch.setVisibility(View.GONE);
                    bttnRecharge.setVisibility(View.VISIBLE);
                    liBilldetails.setVisibility(View.VISIBLE);
                    etMobile.setEnabled(false);

                    // With autoamount yes the server amount is stored in amount and shown
                    // read-only while the input is hidden, so the recharge checks are skipped; any
                    // other value hides the fixed amount and asks the user to type one.
                    if (autoAmount.equalsIgnoreCase("yes")){
                        amount=amount1;
                        ll_amount.setVisibility(View.VISIBLE);
                        etAmount.setVisibility(View.GONE);
                    }
                    else{
                        ll_amount.setVisibility(View.GONE);
                        etAmount.setVisibility(View.VISIBLE);
                        etAmount.requestFocus();
                    }
                }
                else{
                    // A failure with an empty message falls back to a desc tag; if that tag is
                    // also missing, getValue throws, desc2 stays empty and an empty dialog is
                    // shown.
                    if (desc.length()==0){
                        String desc2="";
                        try {
                            desc2 = getValue("desc", e);
                        } catch (Exception e23) {
                            e23.printStackTrace();
                        }
                        showCustomDialog(desc2);
                    }
                    else{
                        showCustomDialog(desc);
                    }
                }
            }
        } catch (Exception ex) {
            // Parse errors, including a missing status, message, autoamount or amount tag, are
            // shown as the exception's message.
            showCustomDialog(ex.getMessage());
        }
    }
    /**
     * Inflates my_dialog with the message and an OK button; each call builds a new dialog and
     * stores it in alertDialog, which the OK listener dismisses.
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
        alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }
}
