/*
 * Collects bank account details and submits them to the server. onCreate wires the views, fills
 * the account-type spinner from accountTypes and calls getsearch to request banklist.aspx.
 * parseResult turns that reply into two parallel lists: griditem, with titles and Ids, and
 * worldlist, with the titles shown in spBanks, each starting with a placeholder. Picking a bank
 * copies its Id into BankId, and picking a type copies its text into AccountType. Add validates
 * the fields in order, then a background thread sends bankdetails.aspx through mobile_recharge2.
 * That reply reaches handler through responseMobile and message 0 for parsing and display.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBankDetails extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    SharedPreferences SharedPrefs;
    MaterialToolbar  toolbar;
    Spinner spBanks;

    ArrayAdapter<String> adapter1;
    ArrayAdapter<String> adapter;
    /**
     * Text of the chosen account-type entry, sent as the AccountType parameter.
     */
    String AccountType = "";
    EditText etAccountNo,etIFSC,etBranch,etAccountname;
    /**
     * Parallel to worldlist: index i in both lists is the same bank, so a spBanks position can
     * index griditem directly. parseResult replaces both lists on each call.
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;
    /**
     * Id of the selected bank from the banklist reply; "0" while the placeholder is selected.
     */
    String BankId = "";
    private ProgressBar mProgressBar;
    /**
     * Reply of the submit request, set by its callback before message 0 is posted. The bank-list
     * callback gets its reply as a parameter and does not use this field.
     */
    String responseMobile = "";
    Spinner spAccountType;
    CustomProgress customProgress;
    ImageView imgErrow,imgPack;
    Button bttnAdd;
    //Account type choices
    static final String[] accountTypes=new String[]{" - Select AccountType - ","Current","Saving"};
    /**
     * Runs messages on the thread that created it, so the submit reply is parsed and shown where
     * views may change. Only message 0 is handled.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
                            // On an exact "Success", all four text fields are cleared and both
                            // spinners return to their placeholders, ready for another entry.
                            // Otherwise the inputs are kept, and the server message is shown
                            // either way.
                            if (status.equals("Success")) {
                                showCustomDialog(message);

                                etBranch.setText("");
                                etAccountNo.setText("");
                                etIFSC.setText("");
                                etAccountname.setText("");
                                spBanks.setSelection(0);
                                spAccountType.setSelection(0);
                            }else{
                                showCustomDialog(message);
                            }
                        }

                    }catch(Exception ex){
                        // Unparseable replies and missing status or message tags show the
                        // exception text.
                        showCustomDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };
    /**
     * Text of the first child of the first tag element, or "" when that element is empty. It
     * throws when the tag is absent, so a malformed reply lands in the caller's catch.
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
     * Requests the bank list for the stored user and fills spBanks when it arrives. The progress
     * bar becomes visible after execute and is hidden in both callbacks.
     */
    private void getsearch() {
        String url = "";
        try {
            url = clsVariables.DomailUrl(getApplicationContext()) +
                    "banklist.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8");
            System.out.println("Output:......"+url.replaceAll("Password=[^&]*", "Password=****"));
            mProgressBar= (ProgressBar) findViewById(R.id.progressBar);

  WebService webService =
          new WebService(AddBankDetails.this,  url, new OnTaskDoneListener() {

              @Override
              public void onTaskDone(String responseMobile) {
                  parseResult(responseMobile);
              int result = 1;
                  if(result==1){
                      spBanks.setVisibility(View.VISIBLE);
                      // Wraps the worldlist that parseResult just built, so spinner positions stay
                      // aligned with griditem.
                      adapter1 = new ArrayAdapter<String>(AddBankDetails.this,    android.R.layout.simple_spinner_item, worldlist);
                      adapter1.setDropDownViewResource(R.layout.simple_dialog);
                      spBanks.setAdapter(adapter1);
                  }else{
                      Toast.makeText(AddBankDetails.this, responseMobile, Toast.LENGTH_SHORT).show();
                  }
                 mProgressBar.setVisibility(View.GONE);
              }

              @Override
              public void onError() {
                  mProgressBar.setVisibility(View.GONE);
                  Toast.makeText(AddBankDetails.this, "Error", Toast.LENGTH_SHORT).show();
              }
          });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Failing to encode the credentials, e.g. when one is missing from storage, or to
            // start the request is only logged. spBanks then never gets an adapter.
            e.printStackTrace();
        }
    }
    /**
     * Joins every line of the stream with no separators, since readLine drops line endings, so
     * "a\nb" becomes "ab". The stream is closed afterwards.
     */
    String streamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        if (is != null) {
            is.close();
        }
        return sb.toString();
    }
    /**
     * Runs the submit request. Success stores the reply in responseMobile and posts message 0;
     * failure hides the progress and shows "Error".
     */
    private void mobile_recharge2(final String url) {

        // Masks the Password value up to the next & before printing.
        System.out.println("OUTput:............"+url.replaceAll("Password=[^&]*", "Password=****"));

        try {
            WebService webService =
                    new WebService(AddBankDetails.this, url, new OnTaskDoneListener() {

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
            // An exception while starting the request goes through handler, with its message used
            // as the reply text.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Rebuilds griditem and worldlist from Recharge elements, each holding Bank and Id children.
     * Index 0 of both is " - Select Banks - " with code "0". For example, entries (A, 5) and (B,
     * 7) give titles [prompt, A, B] and codes ["0", "5", "7"], so spinner position 2 sets BankId
     * to "7".
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);
            griditem = new ArrayList<>();
            worldlist = new ArrayList<String>();

            GridItem item = new GridItem();

        item.setTitle(" - Select Banks - ");
        item.setOpcode("0");
        griditem.add(item);
        worldlist.add(" - Select Banks - ");
        try {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("Recharge");

            // With no Recharge elements, the lists keep only the prompt and a toast says no
            // records were found.
            if(nList.getLength()>0){

                String title = "";
                String code = "";
                for (int temp = 0; temp < nList.getLength(); temp++) {

                    Node nNode = nList.item(temp);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;

                        // Each element adds one entry to both lists together, which keeps their
                        // indices aligned.
                        GridItem item1 = new GridItem();

                        title = getValue("Bank", eElement);
                        code = getValue("Id", eElement);


                        item1.setTitle(title);
                        item1.setOpcode(code);
                        griditem.add(item1);
                        worldlist.add(title);

                    }
                }

            }else{
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }

        }catch(Exception ex){
            // If the XML cannot be parsed, the lists still hold the prompt added above, so the
            // spinner offers only that entry.
            ex.printStackTrace();
        }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * Shows message in the my_dialog layout with the NewDialog style, and its OK button dismisses
     * it. The content view only supplies layout params and is not attached.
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
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbankdetails);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        toolbar= findViewById(R.id.toolbar);
        // The navigation icon closes the screen with the same right-to-left animation as Back.
        toolbar.setTitle(Html.fromHtml("Add bank details"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(AddBankDetails.this, "right-to-left");
            }
        });

        etAccountNo=(EditText) findViewById(R.id.etAccountNo);
        etIFSC=(EditText) findViewById(R.id.etIFSC);
        etBranch=(EditText) findViewById(R.id.etBranch);
        etAccountname=(EditText) findViewById(R.id.etAccountname);
        imgErrow = (ImageView) findViewById(R.id.imgErrow);
        imgPack = (ImageView) findViewById(R.id.imgpack);
        spAccountType = (Spinner) findViewById(R.id.spAccountType);

        spBanks = (Spinner) findViewById(R.id.spBanks);

        bttnAdd= (Button) findViewById(R.id.bttnAdd);


        // The bank list loads asynchronously, so spBanks has no entries until the reply arrives.
        getsearch();
        adapter=new ArrayAdapter<String>(this,    android.R.layout.simple_spinner_item, accountTypes);
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        spAccountType.setAdapter(adapter);

        // The arrow image opens the bank drop-down, and imgPack below does the same for account
        // types.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spBanks.performClick();
            }
        });
        spAccountType.
                setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected
                            (AdapterView<?> parent, View view, int position, long id) {
                                 // Every selection, including the prompt at index 0, is copied
                                 // into AccountType. The Add check on position 0 is what keeps the
                                 // prompt from being sent.
                                 if (!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - ")) {
                                     System.out.println("Usertype: "+parent.getItemAtPosition(position).toString());
                                   AccountType=parent.getItemAtPosition(position).toString();

                                }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        imgPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spAccountType.performClick();
            }
        });
        spBanks.
                setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected
                            (AdapterView<?> parent, View view, int position, long id) {

                        // The position indexes griditem because it runs parallel to the spinner's
                        // worldlist, and position 0 yields "0".
                        BankId=griditem.get(position).getOpcode();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and stop at the first failure, focusing that field and
                // showing its prompt. The request starts only when all checks pass.
                if(spBanks.getSelectedItemPosition()==0){
                    spBanks.requestFocus();
                    showCustomDialog("Please select package");
                }else if(spAccountType.getSelectedItemPosition()==0){
                    spAccountType.requestFocus();
                    showCustomDialog("Please select account type");
                }else if(etAccountname.getText().toString().equals("")){
                    etAccountname.requestFocus();
                    showCustomDialog("Please enter account name");
                }else if(etAccountNo.getText().toString().equals("")){
                    etAccountNo.requestFocus();
                    showCustomDialog("Please enter account no");
                }else if(etIFSC.getText().toString().equals("")){
                    etIFSC.requestFocus();
                    showCustomDialog("Please enter ifscode");
                }else if(etBranch.getText().toString().equals("")){
                    etBranch.requestFocus();
                    showCustomDialog("Please enter branch");
                }else{
                    // The progress stays up until handler case 0 or the error callback hides it.
                    customProgress = CustomProgress.getInstance();

                    customProgress.showProgress(AddBankDetails.this, getString(R.string.app_name),
                            false);
                    // The URL is built and the request started off the main thread. BankId is
                    // appended as received in the Id element; the other values are URL-encoded as
                    // UTF-8.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                mobile_recharge2(clsVariables.DomailUrl(
                                        getApplicationContext()) +
                                        "bankdetails.aspx?UserName="+
                                        URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")+
                                        "&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8")+
                                        "&bankid="+BankId+
                                        "&AccountType="+URLEncoder.encode(AccountType, "UTF-8")+
                                        "&AccountNo="+URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8")+
                                        "&Branch="+URLEncoder.encode(etBranch.getText().toString(), "UTF-8")+
                                        "&IFSCode="+ URLEncoder.encode(etIFSC.getText().toString(), "UTF-8")+
                                        "&AccountName="+ URLEncoder.encode(etAccountname.getText().toString(), "UTF-8"));
                            } catch (Exception e) {
                                // A missing stored Username or Password makes encoding throw, and
                                // only the stack trace is printed, so nothing is sent.
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }
            }
        });
    }
}
