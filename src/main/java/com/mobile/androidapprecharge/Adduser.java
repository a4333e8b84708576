/*
 * Lets a logged-in user create a subordinate account. onCreate wires the form and calls
 * getUserType, whose XML reply (a data element whose message holds JSON usertypes) fills the
 * usertype spinner. Choosing a real usertype calls getsearch, which fetches packages for that
 * type, fills griditem and worldlist in step, and reveals the package section; choosing a package
 * stores its Id in PackageId. The add button checks the spinners and text fields in order, builds
 * the register2 request on a worker thread and passes it to mobile_recharge2. That reply lands in
 * responseMobile and is handed to handler for parsing and feedback.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Adduser extends AppCompatActivity {
    Spinner spUsertype,spPackage;
    Button bttnAdd;
    MaterialToolbar toolbar;
    SharedPreferences SharedPrefs;
    TextInputLayout etUsername,etName,etNumber,etAddress,etEmail;
    ImageView imgErrow,imgpack;
    ArrayAdapter<String> adapter1;
    LinearLayout linearLayout;
    static final String[] administrator = new String[] { " - Select Usertype - ","Super Distributor","Distributor","Retailer" };
    static final String[] distributor = new String[] {" - Select Usertype - ","Retailer" };
    static final String[] sd = new String[] { " - Select Usertype - ","Distributor", "Retailer"};
    /**
     * Parallel to worldlist after parseResult: index 0 is the placeholder with opcode "0", and
     * index n+1 holds the nth Recharge record, so a package spinner position maps straight to an
     * entry here.
     */
    ArrayList<GridItem> griditem;
    ArrayAdapter<String> adapter;
    /**
     * Backing list for whichever spinner was filled last; both parseResultUserType and parseResult
     * replace it with a fresh list headed by a placeholder.
     */
    ArrayList<String> worldlist;
    /**
     * Usertype and PackageId hold the current spinner choices read when the register request is
     * built; responseMobile carries the register reply from mobile_recharge2 to handler.
     */
    String Usertype="",PackageId="",responseMobile="";
    CustomProgress customProgress;
    private ProgressBar mProgressBar;

    private static final String TAG = Rechargehistory.class.getSimpleName();

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped; for example "a\nb" yields "ab". The stream is closed only after all lines are read.
     */
    String streamToString(InputStream i) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(i));
        String result = "";

        String str;
        while ((str = in.readLine()) != null) {
            result = result + str;
        }

        if (i != null) {
            i.close();
        }
        return result;
    }
    /**
     * Requests the packages available for usertype ut and, on reply, rebuilds griditem and
     * worldlist through parseResult and binds the result to spPackage.
     */
    private void getsearch(String ut) {
        try {
            String url;

            try {

                // Username and password are read from MyPrefs with a null default and URL-encoded
                // into the query; if either is absent, encode throws, the catch below prints it,
                // and no request is sent.
                url = clsVariables.DomailUrl(getApplicationContext()) + "getpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Usertype=" + URLEncoder.encode(ut, "UTF-8");
                mProgressBar = (ProgressBar)findViewById(R.id.progressBar);


                new WebService(this, url, new OnTaskDoneListener() {
                    @Override
                    public void onTaskDone(String xmlResult) {
                        parseResult(xmlResult);
                        int result = 1;

                        if (result == 1) {
                            // The package section is shown even when parseResult found no records,
                            // in which case spPackage offers only the placeholder.
                            linearLayout.setVisibility(View.VISIBLE);
                            adapter1 = new ArrayAdapter<String>(Adduser.this,
                                    android.R.layout.simple_spinner_item, worldlist);
                            adapter1.setDropDownViewResource(R.layout.simple_dialog);
                            spPackage.setAdapter(adapter1);
                        } else {
                            Toast.makeText(Adduser.this, xmlResult, Toast.LENGTH_SHORT).show();
                        }

                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(Adduser.this,"Error", Toast.LENGTH_SHORT).show();
                    }
                }).execute();

                // The bar is shown after execute is called and hidden again in both onTaskDone and
                // onError.
                mProgressBar.setVisibility(View.VISIBLE);

            } catch (Exception exception1) {
                exception1.printStackTrace();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }
    /**
     * Returns the text of the first child of the first tag element under element, or "" when that
     * element has no children. If no such tag exists, item(0) is null and the call throws
     * NullPointerException, which the callers' catch blocks absorb.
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
     * Rebuilds both lists from scratch, so packages from an earlier usertype never linger; the
     * placeholder goes in first so that spinner position 0 means nothing chosen.
     */
    private void parseResult(String result) {

        try {

            System.out.println(result);
            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();

            GridItem g=new GridItem();
            g.setTitle(" - Select Package - ");
            g.setOpcode("0");
            griditem.add(g);
            worldlist.add(" - Select Package - ");


            try {Document doc = null;
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource source = new InputSource(new ByteArrayInputStream(result.getBytes()));

                doc = db.parse(source);
                doc.getDocumentElement().normalize();

                // Each Recharge element adds its Service text as the label and its Id as the
                // opcode. For a reply with A (Id 5) and B (Id 9), worldlist becomes placeholder,
                // A, B, and picking position 2 sets PackageId to 9.
                NodeList nodeLst = doc.getElementsByTagName("Recharge");

                if (nodeLst != null) {
                    // An empty result shows a toast and leaves only the placeholder in both lists.
                    if (nodeLst.getLength() <= 0) {
                        Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                String servicename = "";
                for (int s = 0; s < nodeLst.getLength(); s++) {
                    Node fstNode = nodeLst.item(s);

                    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element fstElmnt = (Element) fstNode;
                        GridItem item = new GridItem();
                        servicename = getValue("Service", fstElmnt);
                        String opcode = getValue("Id", fstElmnt);
                        item.setTitle(servicename);
                        item.setOpcode(opcode);
                        griditem.add(item);
                        worldlist.add(servicename);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows the blocking progress dialog and requests the usertypes this account may create;
     * parseResultUserType hides the dialog on a reply, onError hides it on failure.
     */
    private void getUserType() {
        customProgress.showProgress(Adduser.this, getString(R.string.app_name), false);

        try {
            String url;

            try {

                url = clsVariables.DomailUrl(getApplicationContext()) + "getusertype.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") ;

                new WebService(this, url, new OnTaskDoneListener() {
                    @Override
                    public void onTaskDone(String xmlResult) {
                        parseResultUserType(xmlResult);

                    }

                    @Override
                    public void onError() {
                        Toast.makeText(Adduser.this,"Error", Toast.LENGTH_SHORT).show();
                        customProgress.hideProgress();
                    }
                }).execute();



            } catch (Exception exception1) {
                exception1.printStackTrace();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }
    /**
     * Expects a data element with status and message. When status is exactly Success, message is
     * parsed as JSON with a usertypes array whose Type strings follow the placeholder in the
     * spinner; any other status shows message in the dialog.
     */
    private void parseResultUserType(String result) {

        try {
            customProgress.hideProgress();
            System.out.println(result);
            worldlist = new ArrayList<String>();

            worldlist.add(" - Select Usertype - ");

            try {Document doc = null;
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource source = new InputSource(new ByteArrayInputStream(result.getBytes()));

                doc = db.parse(source);
                doc.getDocumentElement().normalize();

                NodeList nodeLst = doc.getElementsByTagName("data");

                if (nodeLst != null) {
                    if (nodeLst.getLength() <= 0) {
                        return;
                    }
                }

                // Only the first data element is read; any further ones are ignored.
                Node fstNode = nodeLst.item(0);
                Element fstElmnt = (Element) fstNode;
                String status = getValue("status", fstElmnt);
                String message = getValue("message", fstElmnt);

                if (status.equals("Success")){
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(message);
                        JSONArray jsonArrayTeams = jsonObjectRoot.getJSONArray("usertypes");
                        for (int i = 0 ;i<jsonArrayTeams.length() ; i++){
                            JSONObject jsonObjectTeamNames = jsonArrayTeams.getJSONObject(i);
                            String type = jsonObjectTeamNames.getString("Type");
                            worldlist.add(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, worldlist);
                    adapter.setDropDownViewResource(R.layout.simple_dialog);
                    spUsertype.setAdapter(adapter);

                }else {
                    showCustomDialog(message);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to that thread's looper and handleMessage runs there. Message 0 means
     * responseMobile holds a register reply to parse; other what values are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int messageType = msg.what;
            if (messageType == 0) {
                customProgress.hideProgress();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));

                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();

                    NodeList nodeLst = doc.getElementsByTagName("data");

                    if (nodeLst != null) {
                        if (nodeLst.getLength() <= 0) {
                            return;
                        }
                    }

                    Node fstNode = nodeLst.item(0);
                    Element fstElmnt = (Element) fstNode;
                    String status = getValue("status", fstElmnt);
                    String message = getValue("message", fstElmnt);

                    // On success the form is cleared and the usertype spinner reset to the
                    // placeholder, which also hides the package section; the server message is
                    // shown in the dialog either way.
                    if (status.equals("Success")){
                        showCustomDialog(message);
                        etEmail.getEditText().setText("");
                        etNumber.getEditText().setText("");
                        etName.getEditText().setText("");
                        etAddress.getEditText().setText("");
                        etUsername.getEditText().setText("");
                        linearLayout.setVisibility(View.GONE);
                        spUsertype.setSelection(0);
                    }else {
                        showCustomDialog(message);
                    }
                } catch (Exception e) {

                    // Parse failures show the exception message in the dialog; for a reply that is
                    // not XML this is the parser's error text.
                    showCustomDialog(e.getMessage());
                }
            }
        }
    };
    /**
     * Sends the register request URL s; the reply travels through responseMobile to handler rather
     * than being handled here. If creating or starting the request throws, the exception message
     * is stored as the reply and handler reports it through its own parse path.
     */
    private void mobile_recharge2(String s) {

        try {
            new WebService(this, s, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String xmlResult) {
                    responseMobile = xmlResult;
                    handler.sendEmptyMessage(0);

                }

                @Override
                public void onError() {
                    Toast.makeText(Adduser.this,"Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            }).execute();
        } catch (Exception exception) {
            responseMobile = exception.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Inflates my_dialog into an AlertDialog with the NewDialog style, puts message in its text
     * view and dismisses the dialog from its OK button.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textViewTitle = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textViewTitle.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog showDialog = builder.create();
        showDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog.dismiss();
            }
        });
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applies the right-to-left transition after the activity has started finishing.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adduser);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        customProgress = CustomProgress.getInstance();
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Add User"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Adduser.this, "right-to-left");
            }
        });
        etName = findViewById(R.id.etName);
        etNumber=findViewById(R.id.etNumber);
        imgErrow=findViewById(R.id.imgErrow);
        etAddress=findViewById(R.id.etAddress);
        etEmail =findViewById(R.id.etEmail);
        imgpack=findViewById(R.id.imgpack);
        linearLayout=findViewById(R.id.lin);
        etUsername=findViewById(R.id.etUsername);
        spUsertype =findViewById(R.id.spUsertype);
        spPackage =findViewById(R.id.spPackage);
        bttnAdd=findViewById(R.id.bttnAdd);



        // Usertypes are requested before the listeners are attached; spUsertype has no adapter
        // until the reply arrives.
        getUserType();

        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is matched by exact text; picking it hides the package section
                // instead of fetching packages. Each real choice sends a fresh package request.
                if(!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - ")) {
                    System.out.println("Usertype: " + parent.getItemAtPosition(position).toString());
                    Usertype = parent.getItemAtPosition(position).toString();
                    getsearch(parent.getItemAtPosition(position).toString());
                }else
                    linearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spUsertype.performClick();
            }
        });
        spPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Relies on griditem matching spPackage's entries by index; position 0 yields
                // opcode "0".
                PackageId = griditem.get(position).getOpcode();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgpack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spPackage.performClick();
            }
        });
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure; each text field that passes has its error
                // cleared, so only the failing field shows one. Fields are tested only for being
                // exactly empty, so whitespace-only input passes.
                if(spUsertype.getSelectedItemPosition()==0){
                    spUsertype.requestFocus();
                    showCustomDialog("Please select usertype");
                }else if(spPackage.getSelectedItemPosition()==0){
                    spPackage.requestFocus();
                    showCustomDialog("Please select package");
                }else if(etUsername.getEditText().getText().toString().equals("")){
                    etUsername.requestFocus();
                    etUsername.setErrorEnabled(true);
                    etUsername.setError("Please enter username");
                }else {
                    etUsername.setErrorEnabled(false);
                    if(etName.getEditText().getText().toString().equals("")){
                        etName.requestFocus();
                        etName.setErrorEnabled(true);
                        etName.setError("Please enter name");
                    }else {
                        etName.setErrorEnabled(false);
                        if(etNumber.getEditText().getText().toString().equals("")){
                            etNumber.requestFocus();
                            etNumber.setErrorEnabled(true);
                            etNumber.setError("Please enter mobile number");

                        }else {
                            etNumber.setErrorEnabled(false);
                            if(etAddress.getEditText().getText().toString().equals("")){
                                etAddress.requestFocus();
                                etAddress.setErrorEnabled(true);
                                etAddress.setError("Please enter address");
                            }else {
                                etAddress.setErrorEnabled(false);
                                if(etEmail.getEditText().getText().toString().equals("")){
                                    etEmail.requestFocus();
                                    etEmail.setErrorEnabled(true);
                                    etEmail.setError("Please enter email");
                                }else {
                                    etEmail.setErrorEnabled(false);
                                    // The progress dialog stays up until handler or onError hides
                                    // it.
                                    customProgress.showProgress(Adduser.this, getString(R.string.app_name), false);

                                    // The new thread only builds the link and calls
                                    // mobile_recharge2; the reply is handled through handler.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // PackageId is appended as stored, while the
                                                // credentials and form values are URL-encoded;
                                                // android=1 is sent with every request.
                                                String link = clsVariables.DomailUrl(getApplicationContext()) + "register2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Package=" + PackageId + "&Usertype=" + URLEncoder.encode(Usertype, "UTF-8") + "&Mobile=" + URLEncoder.encode(etNumber.getEditText().getText().toString(), "UTF-8") + "&android=1" + "&Email=" + URLEncoder.encode(etEmail.getEditText().getText().toString(), "UTF-8") + "&Address=" + URLEncoder.encode(etAddress.getEditText().getText().toString(), "UTF-8") + "&Username1=" + URLEncoder.encode(etUsername.getEditText().getText().toString(), "UTF-8") + "&Name=" + URLEncoder.encode(etName.getEditText().getText().toString(), "UTF-8");
                                                mobile_recharge2(link);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        }
                    }

                }

            }
        });


    }


}
