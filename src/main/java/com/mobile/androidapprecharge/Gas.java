/*
 * Cylinder-booking screen: the user enters a consumer identifier, fetches bill details from a
 * server, confirms the amount and submits a booking, optionally behind a PIN. Click handlers build
 * query URLs from the form, shared preferences and the opcode passed in the launching Intent, then
 * start each request on a worker thread through WebService or a direct HttpURLConnection. Each
 * reply is written into the shared responseMobile field and followed by a numbered message to
 * handler. The handler's switch parses the XML, and for bill details the JSON inside it, then
 * updates views or shows a dialog. The opcode decides which inputs appear: one code uses a
 * booking-type spinner plus dealer code, another a searchable agency list whose picked value is
 * sent as field1; MyAdapter backs that list and filters it by name prefix.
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
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class Gas extends AppCompatActivity {

    /**
     * Fetched from CustomProgress.getInstance() and shown before each request; each handler case
     * and each onError callback hides it first.
     */
    CustomProgress customProgress;
    TextView tvOperator, tvAmount, tvHint;
    ImageView imgLogo,imgSubdivisioncode,imgGascode;
    /**
     * Operator code from the launching Intent's "opcode" extra. Most checks compare it
     * case-insensitively, but SearchList and the recharge checks use equals, so its exact case
     * matters there.
     */
    String opcode = "";
    LinearLayout liBilldetails,llGasCode,ll_amount,llSubdivision;
    TextInputLayout etSubdivisioncode, etMobile, etProcessingCycle, etAmount, etDealerCode,etGascode;
    RecyclerView recyclerview;
    /**
     * Booking type chosen in the spinner, sent URL-encoded as field1 for the spinner operator.
     * Reselecting the placeholder does not reset it; the fetch check relies on etMobile being
     * hidden instead.
     */
    String field1 = "";
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * Rebuilt on each successful bill fetch from the JSON label/value pairs and handed to a new
     * CustomAdapterFetchLabels.
     */
    public ArrayList<GridItem> gridItems;
    SharedPreferences SharedPrefs;
    Button bttnFetch, bttnRecharge;
    /**
     * Server bill amount, stored only when the fetch reply says autoamount is yes. It is used
     * instead of the typed amount whenever etAmount is hidden, and reset to "0.000" after a
     * successful booking.
     */
    String amount = "0.000";
    /**
     * dialog1 is the PIN-entry dialog; it stays open while the booking runs and is cancelled by
     * handler case 1 only on success.
     */
    android.app.AlertDialog alertDialog, dialog1;
    ArrayAdapter<String> spinnerArrayAdapter;
    Spinner sp;
    LinearLayout lin2;
    /**
     * Spinner entries. Index 0 is the placeholder, detected by its text in the spinner listener
     * and by position 0 in the recharge check, so both must change together.
     */
    String[] service2 = {" - Select Booking Type - ", "Consumer No and Dealer Code", "LPG ID", "Mobile No"};
    /**
     * Single reply buffer shared by every request: a callback or worker writes it, then posts a
     * message number, and the handler case reads it.
     */
    String responseMobile = "";
    /**
     * Backing list for the picker dialog, replaced with a new list by handler cases 2, 4 and 5.
     */
    private ArrayList<Product> mProductArrayList;
    /**
     * Only replaced when a reply has at least one Recharge node; otherwise listSelect shows the
     * previous adapter, or none.
     */
    private MyAdapter adapter1;
    ProgressDialog progressDialog;
    /**
     * Name of the last tapped picker row; copied into etGascode when the picker's Ok is pressed.
     */
    String sName;
    /**
     * Points at the tvIfsc view inside the latest picker dialog. A row tap puts that row's code
     * there, and both fetch and booking send its text as field1 for the agency-picker operator.
     */
    TextView tvValue;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * switch below runs on the UI thread. Worker threads reach the views only by setting
     * responseMobile and posting a message number.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Reused by every case to hold the matched elements.
            NodeList rootNodes;
            // Message numbers: 0 shows a status reply, 1 handles a booking result, 2 builds the
            // picker from Subdivision/Code items, 3 shows fetched bill details, and 4 and 5 build
            // the picker from Name/Value items.
            switch (msg.what) {

                case 0:
                    customProgress.hideProgress();
                    // Case 0 hides the amount entry and shows the message whatever the status is.
                    etAmount.setVisibility(View.GONE);


                    try {

                        // Parses the reply as XML from its platform-default bytes. A reply that is
                        // not XML, such as an exception message stored by a catch, throws here and
                        // its parser message is shown by the catch below.
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        byte[] encoded = responseMobile.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);

                        Document dom = db.parse(new InputSource(bais));
                        dom.getDocumentElement().normalize();


                        Element root;

                        // Only the first data element is read; a reply with no data element shows
                        // nothing at all.
                        rootNodes = dom.getElementsByTagName("data");

                        if (rootNodes.getLength() > 0) {
                            root = (Element) rootNodes.item(0);


                            // getValue throws when status or message is missing, which lands in
                            // the catch and shows that exception's message.
                            String Status = getValue("status", root);
                            String Msg = getValue("message", root);
                            // Both branches show Msg; the status makes no difference in this case.
                            if (Status.equals("Success")) {
                                showCustomDialog(Msg);


                            } else {
                                showCustomDialog(Msg);

                            }


                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;


                case 1:

                    // Case 1 handles the booking reply produced by mobile_recharge2 after
                    // creditbalance.
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();


                    try {

                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        byte[] encoded = responseMobile.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);

                        Document dom = db.parse(new InputSource(bais));
                        dom.getDocumentElement().normalize();


                        Element root;

                        rootNodes = dom.getElementsByTagName("data");

                        if (rootNodes.getLength() > 0) {
                            root = (Element) rootNodes.item(0);


                            String Status = getValue("status", root);
                            String Msg = getValue("message", root);
                            // Success returns the screen to its pre-fetch state so the next
                            // booking starts with a new fetch: number cleared, Fetch shown,
                            // Recharge and bill details hidden, amount reset.
                            if (Status.equals("Success")) {
                                showCustomDialog(Msg);

                                etMobile.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                etAmount.getEditText().getText().clear();
                                etAmount.setVisibility(View.GONE);
                                amount = "0.000";

                                // dialog1 is only created when PIN security is on, so it can be
                                // null here.
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            } else {
                                // On failure the PIN dialog stays open, letting the user correct
                                // the PIN and press OK again.
                                showCustomDialog(Msg);

                            }


                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;


                case 2:
                    customProgress.hideProgress();
                    // Case 2 handles the city list read by mobile_recharge3.
                    System.out.println("output.........."+ responseMobile);

                    try {
                        // A new list each time, so items from an earlier reply never carry over.
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        byte[] encoded = responseMobile.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
                        Document dom = db.parse(new InputSource(bais));
                        dom.getDocumentElement().normalize();


                        // Each Recharge element becomes Product(Id, Subdivision, Code); nodes that
                        // are not elements are skipped.
                        rootNodes = dom.getElementsByTagName("Recharge");
                        if (rootNodes.getLength() > 0) {
                            for (int i = 0; i < rootNodes.getLength(); i++) {
                                Node nNode = rootNodes.item(i);
                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                                    Element eElement = (Element) nNode;

                                    String Bank = getValue("Subdivision", eElement);
                                    String IFSCode = getValue("Code", eElement);
                                    String Id = getValue("Id", eElement);
                                    mProductArrayList.add(new Product(Id, Bank, IFSCode));
                                }
                            }
                            adapter1 = new MyAdapter(Gas.this, mProductArrayList);
                        }
                        // Runs even when no Recharge nodes were found; an XML parse error skips it
                        // because the exception jumps straight to the catch, which only prints the
                        // stack trace.
                        listSelect();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    break;

                case 3:
                    // Case 3 handles the bill-fetch reply produced by sendfillfetch.
                    customProgress.hideProgress();

                    try {

                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        byte[] encoded = responseMobile.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);

                        Document dom = db.parse(new InputSource(bais));
                        dom.getDocumentElement().normalize();


                        Element root;

                        rootNodes = dom.getElementsByTagName("data");

                        if (rootNodes.getLength() > 0) {
                            root = (Element) rootNodes.item(0);


                            String Status = getValue("status", root);
                            String Msg = getValue("message", root);
                            // autoamount and amount are read before the status check, so a reply
                            // missing either tag fails into the catch even when it reports a
                            // failure.
                            String autoamount = getValue("autoamount", root);
                            String amount1 = getValue("amount", root);
                            if (Status.equals("Success")) {


                                // On success message holds a JSON object whose data array lists
                                // label/value pairs; for example
                                // {"data":[{"label":"Name","value":"X"}]} yields one row labelled
                                // Name with value X.
                                gridItems = new ArrayList<>();
                                try {
                                    JSONObject obj = new JSONObject(Msg);

                                    JSONArray data = obj.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject info = data.getJSONObject(i);
                                        String label = info.getString("label");
                                        String value = info.getString("value");
                                        GridItem gridItem = new GridItem();
                                        gridItem.setName(label);
                                        gridItem.setValue(value);
                                        gridItems.add(gridItem);

                                    }


                                } catch (JSONException e) {
                                    // Rows parsed before a JSONException are kept and the rest are
                                    // dropped; the screen still switches to the bill-details state
                                    // below.
                                    e.printStackTrace();
                                }


                                // A new adapter and layout manager are set on every fetch,
                                // replacing the previous rows.
                                customAdapterFetchLabels = new CustomAdapterFetchLabels(Gas.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

                                // The server amount is displayed even when autoamount is not yes
                                // and the user must type the amount.
                                tvAmount.setText("₹ " + amount1);
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);
                                // With autoamount yes the server amount is stored in the amount
                                // field and the entry is hidden, so creditbalance and the
                                // confirmation dialog use it; otherwise the entry is shown and
                                // focused for the user to type.
                                if (autoamount.equalsIgnoreCase("yes")) {
                                    amount = amount1;
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);

                                } else {

                                    ll_amount.setVisibility(View.GONE);
                                    etAmount.setVisibility(View.VISIBLE);
                                    etAmount.requestFocus();

                                }

                            } else {

                                // An empty failure message falls back to the desc tag. If desc is
                                // also missing, getValue throws, the stack trace is printed, and
                                // the empty Msg is shown.
                                if (Msg.length() == 0) {
                                    try {
                                        Msg = getValue("desc", root);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showCustomDialog(Msg);
                                } else {
                                    showCustomDialog(Msg);
                                }
                            }


                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                case 4:
                    customProgress.hideProgress();
                    // Cases 4 and 5 parse the same Name/Value item shape; 4 serves the
                    // billing-unit list and 5 the agency list.
                    System.out.println(responseMobile);

                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        byte[] encoded = responseMobile.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
                        Document dom = db.parse(new InputSource(bais));
                        dom.getDocumentElement().normalize();


                        rootNodes = dom.getElementsByTagName("Recharge");
                        if (rootNodes.getLength() > 0) {
                            for (int i = 0; i < rootNodes.getLength(); i++) {
                                Node nNode = rootNodes.item(i);
                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                                    Element eElement = (Element) nNode;

                                    // Product(Id, Name, Value): the Name text is what rows display
                                    // and filter on, and the Value text is what a tap puts into
                                    // tvValue.
                                    String Bank = getValue("Name", eElement);
                                    String IFSCode = getValue("Value", eElement);
                                    String Id = getValue("Id", eElement);
                                    mProductArrayList.add(new Product(Id, Bank, IFSCode));
                                }
                            }
                            adapter1 = new MyAdapter(Gas.this, mProductArrayList);
                        }
                        listSelect();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    break;

                case 5:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);

                    try {
                        mProductArrayList = new ArrayList<>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        byte[] encoded = responseMobile.getBytes();
                        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
                        Document dom = db.parse(new InputSource(bais));
                        dom.getDocumentElement().normalize();


                        rootNodes = dom.getElementsByTagName("Recharge");
                        if (rootNodes.getLength() > 0) {
                            for (int i = 0; i < rootNodes.getLength(); i++) {
                                Node nNode = rootNodes.item(i);
                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                                    Element eElement = (Element) nNode;

                                    String Bank = getValue("Name", eElement);
                                    String IFSCode = getValue("Value", eElement);
                                    String Id = getValue("Id", eElement);
                                    mProductArrayList.add(new Product(Id, Bank, IFSCode));
                                }
                            }
                            adapter1 = new MyAdapter(Gas.this, mProductArrayList);
                        }
                        listSelect();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    break;

            }
        }
    };

    /**
     * Opens the agency list: the request is started only when opcode equals the agency-picker code
     * exactly (case-sensitive), and its reply arrives at handler case 5, which then opens
     * listSelect.
     */
    private void SearchList() {
        try {
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(Gas.this, getString(R.string.title_pleasewait), false);
            // mobile_recharge5 and its WebService are started from this worker thread, not the UI
            // thread.
            new Thread(new Runnable() {
                public void run() {

                    try {


                        if (opcode.equals("HPG")) {

                            mobile_recharge5("http://rechargeoffers.example/offer/gasagency.aspx");


                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the booking; pin is the typed PIN, or empty when PIN security is off. The reply
     * reaches handler case 1 through mobile_recharge2.
     */
    private void creditbalance(String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(Gas.this, getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {

                try {
                    String field = "";
                    String amount;
                    // Same amount rule as the confirmation dialog, so the amount sent matches the
                    // one shown; for example autoamount yes with amount 450.00 sends 450.00 even
                    // if something was typed earlier.
                    if (etAmount.getVisibility() == View.VISIBLE) {
                        amount = etAmount.getEditText().getText().toString();
                    } else {
                        amount = Gas.this.amount;
                    }


                    // The two opcode checks exclude each other, so field carries at most one
                    // field1 value; the suffix matches what the fetch handler sends for the same
                    // operator.
                    if (opcode.equalsIgnoreCase("INDANE")) {
                        field = "&field1=" + URLEncoder.encode(field1, "UTF-8") + "&field2=" + etDealerCode.getEditText().getText().toString();
                    }

                    // For the agency-picker operator field1 is the code from the most recently
                    // tapped picker row.
                    if (opcode.equalsIgnoreCase("HPG")) {
                        field = field + "&field1=" + URLEncoder.encode(tvValue.getText().toString(), "UTF-8");
                    }

                    // Username and Password come from shared preferences and are URL-encoded; the
                    // number and amount are appended as they stand in the inputs.
                    String  url = clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + etMobile.getEditText().getText().toString() + "&amount=" + amount + "&PIN=" + pin + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=Book A Cylinder&dob=na" + field;
                    mobile_recharge2(url);
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }).start();
    }


    /**
     * Returns the text of the first child of the first tag element under element, or "" when that
     * element has no children. If the tag is absent, item(0) returns null and the call throws
     * NullPointerException; every call in this class sits inside a try. Example:
     * <status>Success</status> gives "Success" and <message/> gives "". The callers' normalize()
     * merges adjacent text nodes, so plain text arrives as one child.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else return "";
    }

    /**
     * Runs the booking request through WebService: a reply goes to handler case 1, while onError
     * hides progress and shows "Error". If creating or starting WebService throws, its message
     * becomes responseMobile and case 1 shows the resulting parse error.
     */
    private void mobile_recharge2(String url) {

        try {

            new WebService(Gas.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String s) {
                    responseMobile = s;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();


        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }


    }


    /**
     * Unlike the other request methods this reads the HTTP response directly on the calling
     * thread, so it is called from the worker thread in the imgSubdivisioncode handler. A non-200
     * status or an exception stores plain text, which makes case 2 fail to parse and only print a
     * stack trace.
     */
    private void mobile_recharge3(String url) {
        try {

            HttpURLConnection urlConnection = WebService.open(url);
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader inputStreamReader=new InputStreamReader(in);
                BufferedReader r = new BufferedReader(inputStreamReader);
                StringBuilder total = new StringBuilder();
                String line;
                // readLine strips line terminators, so the lines are joined without separators;
                // the XML parser does not need them.
                while ((line = r.readLine()) != null) {
                    total.append(line);
                    // Updated after every line; once the loop ends it holds the whole body.
                    responseMobile=total.toString();

                }
                handler.sendEmptyMessage(2);
            } else {
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);
            }


        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(2);
        }


    }
    private void mobile_recharge4(String url) {

        // Fetches the billing-unit list; replies reach handler case 4, errors show "Error".
        System.out.println(url);
        try {

            new WebService(Gas.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String s) {
                    responseMobile = s;
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();


        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(4);
        }


    }   private void mobile_recharge5(String url) {

        // mobile_recharge5 serves SearchList's agency list; replies reach handler case 5 and build
        // the picker, and a thrown exception's message is posted to the same case.
        System.out.println(url);
        try {

            new WebService(Gas.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String s) {
                    responseMobile = s;
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();


        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(5);
        }


    }

    /**
     * Bill fetch: the reply goes to handler case 3, which fills the bill details; onError hides
     * progress and shows "Error".
     */
    private void sendfillfetch(String url) {
        try {

            new WebService(Gas.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String s) {
                    responseMobile = s;
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();


        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Inflates my_dialog into a new dialog on each call, stores it in alertDialog, and lets its OK
     * button dismiss it. It touches views, so it is called from handler cases and callbacks rather
     * than from worker threads directly.
     */
    private void showCustomDialog(String response) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(response);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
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

    /**
     * Shows the picker over adapter1 with a search box. It reassigns tvValue to this dialog's
     * view, so the code sent later is the row tapped in the most recent picker. Ok copies sName
     * into the agency field; Cancel leaves that field unchanged.
     */
    public void listSelect() {


        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_view, null);


        final EditText editText = (EditText) dialogView.findViewById(R.id.search);
        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        tvValue = (TextView) dialogView.findViewById(R.id.tvIfsc);
        listView.setAdapter(adapter1);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke re-filters by name prefix; the null check covers a picker opened
                // before any reply built an adapter.
                if (adapter1 != null) adapter1.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Not cancelable, so only Ok or Cancel close the picker.
        alert.setCancelable(false);
        alert.setView(dialogView);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                etGascode.getEditText().setText(sName);
                // Moves the cursor to the end of the copied agency name.
                int position = etGascode.getEditText().length();
                Editable etext = etGascode.getEditText().getText();
                Selection.setSelection(etext, position);

            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = alert.create();
        // Button colours are set in onShow because getButton returns the buttons only once the
        // dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        dialog.show();

    }










    /**
     * Plays the right-to-left transition after the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    /**
     * Reads the opcode and display extras, binds the views, shows the inputs for the opcode and
     * wires the fetch, recharge and list-picker handlers that start every request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        Gas.this.overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // MyPrefs supplies Balance, Username, Password and pinsecurity to this screen.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        TextView tvTitle = (TextView) findViewById(R.id.title_text);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);

        TextView tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvBalance.setText("₹ " + SharedPrefs.getString("Balance", null).trim());
        tvTitle.setText(Html.fromHtml("Gas"));

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Gas.this, "right-to-left");
            }
        });
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String logo = intent.getStringExtra("image");
        opcode = intent.getStringExtra("opcode");
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        ll_amount = (LinearLayout) findViewById(R.id.ll_amount);
        liBilldetails = (LinearLayout) findViewById(R.id.liBilldetails);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        etAmount = (TextInputLayout) findViewById(R.id.etAmount);
        etMobile = (TextInputLayout) findViewById(R.id.etMobile);
        bttnFetch = (Button) findViewById(R.id.bttnFetch);
        etProcessingCycle = (TextInputLayout) findViewById(R.id.etProcessingCycle);
        etSubdivisioncode = (TextInputLayout) findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode = (ImageView) findViewById(R.id.imgSubdivisioncode);
        llSubdivision = (LinearLayout) findViewById(R.id.llSubdivision);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        llGasCode = (LinearLayout) findViewById(R.id.llGasCode);
        etGascode = (TextInputLayout) findViewById(R.id.etGascode);
        imgGascode = (ImageView) findViewById(R.id.imgGascode);

        tvHint = (TextView) findViewById(R.id.tvHint);
        etDealerCode = (TextInputLayout) findViewById(R.id.etDealerCode);
        lin2 = (LinearLayout) findViewById(R.id.lin2);
        sp = (Spinner) findViewById(R.id.sp);
        // Only the spinner operator gets the service2 entries and the simple_dialog drop-down
        // layout.
        if (opcode.equalsIgnoreCase("INDANE")) {
            spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, service2);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);

        }
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder is detected by its text; any other choice stores the type, shows
                // the number field and clears both inputs so values typed for a different type are
                // not reused.
                if (!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select Booking Type - ")) {
                    field1 = parent.getItemAtPosition(position).toString();
                    etMobile.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.VISIBLE);
                    etDealerCode.setVisibility(View.GONE);
                    etMobile.getEditText().setText("");
                    etDealerCode.getEditText().setText("");
                    etMobile.requestFocus();
                    // Consumer No and Dealer Code is the only type that also shows the dealer-code
                    // field, which the fetch check then requires.
                    if (field1.equalsIgnoreCase("Consumer No and Dealer Code")) {

                        etMobile.setHint("Consumer No");
                        tvHint.setText("Enter Consumer No. registered with Indane or proceed with Consumer No and Dealer Code");
                        etDealerCode.setVisibility(View.VISIBLE);

                    } else if (field1.equalsIgnoreCase("LPG ID")) {

                        etMobile.setHint("LPG ID");
                        tvHint.setText("Enter the last 16 digits of your LPG ID. Example: Enter 705xxxxxxxxxxx82 for LPG ID 3705xxxxxxxxxxx82");
                    } else if (field1.equalsIgnoreCase("Mobile No")) {

                        etMobile.setHint("Mobile No");
                        tvHint.setText("Enter Mobile no. Registered with Indane or proceed with LPG ID");
                    }


                } else {
                    // Choosing the placeholder hides the inputs and clears the number, so the
                    // fetch handler asks for a type instead.
                    etMobile.getEditText().setText("");
                    tvHint.setVisibility(View.GONE);
                    etDealerCode.setVisibility(View.GONE);
                    etMobile.setVisibility(View.GONE);

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Spinner operator: the number field stays hidden until a type is chosen. Agency-picker
        // operator: the number field, hint and agency field are shown from the start.
        if (opcode.equalsIgnoreCase("INDANE")) {

            lin2.setVisibility(View.VISIBLE);
            etMobile.setVisibility(View.GONE);

        } else if (opcode.equalsIgnoreCase("HPG")) {
            etMobile.setVisibility(View.VISIBLE);
            tvHint.setVisibility(View.VISIBLE);
            etMobile.setHint("Consumer No./ Mobile No./17-digit LPG ID");
            tvHint.setText("Enter Mobile No. registered with HP Gas or proceed with Consumer No./17-Digit LPG ID");
            llGasCode.setVisibility(View.VISIBLE);
            etGascode.setHint("Gas Agency");
        }
        // The icon and the agency field both open the list through SearchList.
        imgGascode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchList();

            }
        });
        etGascode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SearchList();

            }
        });

        bttnFetch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // lin2 visible marks the booking-type mode; there, a hidden etMobile means the
                // placeholder is still selected.
                if (lin2.getVisibility() == View.VISIBLE) {
                    // Each branch requires the inputs its type shows, stopping at the first empty
                    // one; a passed check clears that field's error.
                    if (etMobile.getVisibility() == View.VISIBLE) {
                        if (field1.equalsIgnoreCase("Consumer No and Dealer Code")) {
                            if (etMobile.getEditText().getText().toString().equals("")) {
                                etMobile.requestFocus();
                                etMobile.setErrorEnabled(true);
                                etMobile.setError("Please Enter Consumer No");
                                return;
                            } else {
                                etMobile.setErrorEnabled(false);
                            }
                            if (etDealerCode.getEditText().getText().toString().equals("")) {
                                etDealerCode.requestFocus();
                                etDealerCode.setErrorEnabled(true);
                                etDealerCode.setError("Please Enter Dealer Code");
                                return;
                            } else {
                                etDealerCode.setErrorEnabled(false);
                            }
                        } else if (field1.equalsIgnoreCase("LPG ID")) {
                            if (etMobile.getEditText().getText().toString().equals("")) {
                                etMobile.requestFocus();
                                etMobile.setErrorEnabled(true);
                                etMobile.setError("Please Enter LPG ID");
                                return;
                            } else {
                                etMobile.setErrorEnabled(false);
                            }

                        } else if (field1.equalsIgnoreCase("Mobile No")) {

                            if (etMobile.getEditText().getText().toString().equals("")) {
                                etMobile.requestFocus();
                                etMobile.setErrorEnabled(true);
                                etMobile.setError("Please Enter Mobile No");
                                return;
                            } else {
                                etMobile.setErrorEnabled(false);
                            }

                        }
                    } else {
                        showCustomDialog("Please Select Type");
                        return;
                    }

                } else {

                    // Without the spinner, the agency-picker operator needs both a number and an
                    // agency; any other operator needs only the number.
                    if (opcode.equalsIgnoreCase("HPG")) {
                        if (etMobile.getEditText().getText().toString().equals("")) {
                            etMobile.requestFocus();
                            etMobile.setErrorEnabled(true);
                            etMobile.setError("Please Enter Consumer No./ Mobile No./17-digit LPG ID");
                            return;
                        } else {
                            etMobile.setErrorEnabled(false);
                        }


                        if (etGascode.getEditText().getText().toString().equals("")) {
                            etGascode.requestFocus();
                            etGascode.setErrorEnabled(true);
                            etGascode.setError("Please Enter Gas Agency");
                            return;
                        } else {
                            etGascode.setErrorEnabled(false);
                        }
                    } else {
                        if (etMobile.getEditText().getText().toString().equals("")) {
                            etMobile.requestFocus();
                            etMobile.setErrorEnabled(true);
                            etMobile.setError("Please Enter Consumer number/LPG Id/Mobile No.");
                            return;
                        } else {
                            etMobile.setErrorEnabled(false);
                        }
                    }

                }

                try {
                    // The request runs on a new thread; sendfillfetch posts the reply to handler
                    // case 3.
                    customProgress.showProgress(Gas.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                String field = "";


                                if (opcode.equalsIgnoreCase("INDANE")) {
                                    field = "&field1=" + URLEncoder.encode(field1, "UTF-8") + "&field2=" + etDealerCode.getEditText().getText().toString();
                                }

                                // tvValue is set only by a picker row tap, so the agency must have
                                // been picked from the list before this fetch.
                                if (opcode.equalsIgnoreCase("HPG")) {
                                    field = field + "&field1=" + URLEncoder.encode(tvValue.getText().toString(), "UTF-8");
                                }

                                // Same credentials and opcode as the booking URL, with the number
                                // as typed followed by the operator-specific suffix.
                                String url = clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&operatorcode=" + opcode + "&number=" + etMobile.getEditText().getText().toString() + field;
                                sendfillfetch(url);
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        etMobile.setFocusable(true);


        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        // Shows an animated placeholder while the logo loads and the nopreview drawable if loading
        // fails.
        Picasso.get().load(logo).placeholder(R.drawable.progress_animation).
                error(R.drawable.nopreview).into(imgLogo);

        // Checks run in order and stop at the first failure, each passed check clearing its own
        // error; only then is the confirmation dialog built.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // All three opcode-specific checks test etSubdivisioncode; the second and third
                // report their error on etProcessingCycle.
                if (opcode.equals("MSEDC")) {
                    if (etSubdivisioncode.getEditText().getText().toString().equals("")) {
                        etSubdivisioncode.requestFocus();
                        etSubdivisioncode.setErrorEnabled(true);
                        etSubdivisioncode.setError("Please enter billing unit");
                        return;
                    }
                }
                etSubdivisioncode.setErrorEnabled(false);
                if (opcode.equals("JHAR")) {
                    if (etSubdivisioncode.getEditText().getText().toString().equals("")) {
                        etProcessingCycle.requestFocus();
                        etProcessingCycle.setErrorEnabled(true);
                        etProcessingCycle.setError("Please select District/Type");
                        return;
                    }
                }
                etProcessingCycle.setErrorEnabled(false);
                if (opcode.equals("TPL")) {
                    if (etSubdivisioncode.getEditText().getText().toString().equals("")) {
                        etProcessingCycle.requestFocus();
                        etProcessingCycle.setErrorEnabled(true);
                        etProcessingCycle.setError("Please select city");
                        return;
                    }
                }
                etProcessingCycle.setErrorEnabled(false);
                // In booking-type mode the spinner must not be on its placeholder at position 0.
                if (lin2.getVisibility() == View.VISIBLE) {

                    if (sp.getSelectedItemPosition() == 0) {
                        showCustomDialog("Please select Distrct Type");
                        sp.requestFocus();

                        return;
                    }
                }


                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter number");
                    return;
                } else {
                    etMobile.setErrorEnabled(false);
                }


                // For these three codes the amount must be non-empty and must not start with "0":
                // "0500" and "0.75" are rejected, "500" passes. These checks read the field even
                // when it is hidden.
                if (opcode.equalsIgnoreCase("DGVCL")

                        || opcode.equalsIgnoreCase("PGVCL")

                        || opcode.equalsIgnoreCase("UGVCL")) {
                    if (etAmount.getEditText().getText().toString().length() == 0) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please Enter Amount");
                        return;
                    } else {
                        etAmount.setErrorEnabled(false);
                    }


                    if (etAmount.getEditText().getText().toString().startsWith("0")) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please Enter Valid Amount");
                        return;
                    } else {
                        etAmount.setErrorEnabled(false);
                    }
                }


                // A visible amount entry must not be empty; when it is hidden the server amount is
                // used.
                if (etAmount.getVisibility() == View.VISIBLE) {
                    if (etAmount.getEditText().getText().toString().equals("")) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please enter amount");
                        return;
                    }
                }
                etAmount.setErrorEnabled(false);


                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect displayRectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this, R.style.NewDialog);
                View dialogView = LayoutInflater.from(Gas.this).inflate(R.layout.confirm_recharge, viewGroup, false);
                ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);
                tvOperator.setText(Html.fromHtml(title));
                String amount;
                // Same rule as creditbalance, so the amount confirmed here is the one sent.
                if (etAmount.getVisibility() == View.VISIBLE) {
                    amount = etAmount.getEditText().getText().toString();
                } else {
                    amount = Gas.this.amount;
                }
                tvAmount.setText("₹ " + amount);
                tvMobile.setText(etMobile.getEditText().getText().toString());


                Picasso.get().load(logo).
                        into(imgLogo);
                etSubdivisioncode.requestFocus();
                etProcessingCycle.requestFocus();
                // Not cancelable; only Cancel or Submit closes it.
                builder.setCancelable(false);
                builder.setView(dialogView);

                final TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                final TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);


                final AlertDialog dialog = builder.create();
                bttnSubmit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // pinsecurity defaults to "on" when absent, so a PIN is asked for unless
                        // the stored value is something else.
                        if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                            final AlertDialog.Builder alert = new AlertDialog.Builder(Gas.this);

                            LayoutInflater inflater = getLayoutInflater();

                            View dialogView = inflater.inflate(R.layout.input_dailog2, null);


                            final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);

                            alert.setCancelable(false);
                            alert.setView(dialogView);
                            Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                            Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);
                            // Kept in dialog1 so handler case 1 can close it after a successful
                            // booking; OK starts a booking with the typed PIN and leaves the
                            // dialog open.
                            dialog1 = alert.create();

                            bttnOK.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    creditbalance(etRemarks2.getText().toString());
                                }
                            });
                            bttnCan.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Cancel clears the typed PIN before closing, so reopening
                                    // starts empty.
                                    etRemarks2.getText().clear();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        } else {

                            creditbalance("");
                        }
                        // The confirmation closes in both branches once Submit is tapped; the PIN
                        // dialog, if any, stays open.
                        dialog.cancel();
                    }
                });
                bttnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                dialog.show();
            }
        });


        // Loads a selection list for two operators: one via mobile_recharge3 into handler case 2,
        // the other via mobile_recharge4 into case 4; other codes make no request.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Gas.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                String url;

                                // mobile_recharge3 blocks this worker thread while it reads the
                                // response, then posts case 2 itself.
                                if (opcode.equals("TPL")) {


                                    url = clsVariables.DomailUrl(getApplicationContext()) + "getcity.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
                                    mobile_recharge3(url);
                                }else if (opcode.equalsIgnoreCase("MSEDC")){


                                    url="http://rechargeoffers.example/offer/billingunit.aspx";

                                    mobile_recharge4(url);
                                }



                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });


    }


    /**
     * Picker adapter: rows show Bank, and a tap records IFSCode in tvValue and Bank in sName.
     * Filtering swaps mDisplayedValues while mOriginalValues keeps the full list.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {

        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed
        LayoutInflater inflater;

        /**
         * Both fields start as the same list; the filter never changes that list, it only replaces
         * mDisplayedValues with a new one.
         */
        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            this.mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        /**
         * Returns the position, not a Product; row data is read from mDisplayedValues directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views: a new row stores its ViewHolder in the view tag and a reused row
         * reads it back, avoiding repeated findViewById calls.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;


            View view;
            if (convertView == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = (LinearLayout) view.findViewById(R.id.llContainer);

                holder.tvName = (TextView) view.findViewById(R.id.tvName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);


            // The listener is set again on each bind so position matches this row's current entry;
            // after filtering, positions index the filtered list.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tvValue.setText(mDisplayedValues.get(position).IFSCode);
                    sName = mDisplayedValues.get(position).Bank;
                }
            });

            return view;
        }


        private class ViewHolder {
            TextView tvName, tvPrice;
            LinearLayout llContainer;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Filter calls publishResults on the UI thread, so swapping the list and
                    // notifying here is safe for the ListView.
                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Filter runs performFiltering off the UI thread, so it reads mOriginalValues
                    // without touching views.
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    // Rebuilds the originals from the displayed values when none are held.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {


                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        // An empty or null constraint restores the full list, e.g. clearing the
                        // search box shows all rows again.
                        results.values = mOriginalValues;
                    } else {
                        // Case-insensitive prefix match on Bank: typing "Ag" becomes "ag" and
                        // matches "Agency One" but not "New Agency".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                // Matches are copied into new Product objects carrying the same
                                // Id, Bank and IFSCode.
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }
    }
}
