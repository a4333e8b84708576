/*
 * This activity looks up an electricity bill for a consumer number and then pays it from the
 * account balance. Fetch builds a billinfo request from saved credentials, the operator code, the
 * number and an operator-specific extra field, and runs it on a worker thread. Recharge checks the
 * inputs, shows a confirmation dialog, asks for a PIN if needed, and sends a MobRecharge request.
 * For some operators an icon loads a searchable list of codes that fills the extra field. Each
 * reply is stored in responseMobile before a numbered message reaches handler, which parses it on
 * the main thread.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maes.tech.intentanim.CustomIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Electricity extends AppCompatActivity {

    ImageView imgLogo, imgSubdivisioncode;
    RecyclerView recyclerview;
    TextView tvOperator, tvAmount, tvIfsc;
    Button bttnFetch, bttnRecharge;
    TextInputLayout etAmount, etMobile, etProcessingCycle, etSubdivisioncode;
    LinearLayout ll_amount, liBilldetails, llSubdivision,lin2;
    /**
     * Rebuilt from scratch by handler cases 2, 4 and 5 on every list reply, then wrapped by a new
     * adapter1 that listSelect shows in the picker dialog.
     */
    private ArrayList<Product> mProductArrayList;
    private MyAdapter adapter1;
    /**
     * Adapter for the bill-detail rows; handler case 3 replaces it after each successful fetch and
     * binds it to recyclerview.
     */
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    public ArrayList<GridItem> gridItems;
    ProgressDialog progressDialog;
    /**
     * District type chosen in the spinner, sent as field1 for MPMK, UPPC and MPPKVVJ. It stays ""
     * until a real entry is picked, and picking the placeholder again keeps the previous choice.
     */
    String field1 = "";
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    Spinner sp;
    ArrayAdapter<String> spinnerArrayAdapter;
    /**
     * Index 0 in both arrays is the placeholder. The Fetch and Recharge checks test for position
     * 0, and the spinner listener compares against this exact text, so the literal there must
     * change if this text changes.
     */
    String [] service = {" - Select District Type - ", "Urban", "Rural"};
    String [] service2 = {" - Select District Type - ", "Prepaid Meter Recharge", "Rural", "Urban- RAPDRP / Smart Meters"};


    /**
     * Runs the default back handling, then plays a right-to-left transition to match the back
     * arrow in the title bar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(Electricity.this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // The "MyPrefs" store supplies Balance, Username, Password and pinsecurity, all of which
        // this screen reads.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        TextView Tittle = findViewById(R.id.title_text);
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // Expects "Balance" to be saved before this screen opens, because the stored value is
        // trimmed directly. It is shown with a rupee sign in front.
        tvBalance.setText("\u20b9 "+SharedPrefs.getString("Balance",null).trim());
        Tittle.setText(Html.fromHtml("Electricity"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                CustomIntent.customType(Electricity.this, "right-to-left");
            }
        });
        customProgress = CustomProgress.getInstance();
        // The caller passes title, image and opcode. opcode must be present because it is compared
        // at once to choose the spinner contents.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String image = intent.getStringExtra("image");
        opcode = intent.getStringExtra("opcode");
        recyclerview = findViewById(R.id.recyclerview);
        ll_amount = findViewById(R.id.ll_amount);
        liBilldetails = findViewById(R.id.liBilldetails);
        tvOperator = findViewById(R.id.tvOperator);
        tvAmount = findViewById(R.id.tvAmount);
        etAmount = findViewById(R.id.etAmount);
        etMobile = findViewById(R.id.etMobile);
        bttnFetch = findViewById(R.id.bttnFetch);
        etProcessingCycle = findViewById(R.id.etProcessingCycle);
        etSubdivisioncode = findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode = findViewById(R.id.imgSubdivisioncode);
        llSubdivision = findViewById(R.id.llSubdivision);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        lin2 = findViewById(R.id.lin2);
        sp = findViewById(R.id.sp);

        // The opcode chooses the spinner items. MPMK and MPPKVVJ get the Urban/Rural list and UPPC
        // gets the four-entry list. Other operators never get an adapter on the spinner.
        if (opcode.equalsIgnoreCase("MPMK")) {

            spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, service);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);

        }else if (opcode.equalsIgnoreCase("UPPC")) {

            spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, service2);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);

        } else if (opcode.equalsIgnoreCase("MPPKVVJ")) {

            spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, service);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);

        }

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // The placeholder is ignored, so field1 only ever holds a real district type.
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select District Type - ")){
                    System.out.println("District: "+parent.getItemAtPosition(position).toString());
                    field1 = parent.getItemAtPosition(position).toString();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Shows the extra input each operator needs. MSEDC, JHAR and TPL get the subdivision field
        // with their own hint. MPMK, UPPC and MPPKVVJ get the spinner row lin2 instead.
        if (opcode.equals("MSEDC")) {
            llSubdivision.setVisibility(View.VISIBLE);
            etSubdivisioncode.setHint("Billing Unit");
        } else if (opcode.equals("JHAR")) {
            llSubdivision.setVisibility(View.VISIBLE);
            etSubdivisioncode.setHint("District/Type");
        } else if (opcode.equals("TPL")) {
            llSubdivision.setVisibility(View.VISIBLE);
            etSubdivisioncode.setHint("City");
        } else if (opcode.equals("MPMK")) {
            lin2.setVisibility(View.VISIBLE);
        } else if (opcode.equals("UPPC")) {
            lin2.setVisibility(View.VISIBLE);
        } else if (opcode.equals("MPPKVVJ")) {
            lin2.setVisibility(View.VISIBLE);
        }

        // Fetch runs its checks in this order. Each failing check marks its own field and returns
        // early, and each passing check clears the error it owns.
        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (opcode.equals("MSEDC") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etSubdivisioncode.requestFocus();
                    etSubdivisioncode.setErrorEnabled(true);
                    etSubdivisioncode.setError("Please enter billing unit");
                    return;
                }
                etSubdivisioncode.setErrorEnabled(false);
                if (opcode.equals("JHAR") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etSubdivisioncode.requestFocus();
                    etSubdivisioncode.setErrorEnabled(true);
                    etSubdivisioncode.setError("Please select District/Type");
                    return;
                }
                etSubdivisioncode.setErrorEnabled(false);
                if (opcode.equals("TPL") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etSubdivisioncode.requestFocus();
                    etSubdivisioncode.setErrorEnabled(true);
                    etSubdivisioncode.setError("Please select city");
                    return;
                }
                etSubdivisioncode.setErrorEnabled(false);
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter number");
                    return;
                }
                etMobile.setErrorEnabled(false);

                // && binds tighter than ||, so this reads as three opcode-and-placeholder pairs.
                // It only stops the three spinner operators while they still show position 0.
                if ( opcode.equals("MPMK") && sp.getSelectedItemPosition()==0 || opcode.equals("UPPC") && sp.getSelectedItemPosition()==0 || opcode.equals("MPPKVVJ") && sp.getSelectedItemPosition()==0)  {
                    showCustomDialog("Please select Distrct Type");
                    sp.requestFocus();
                    return;
                }
                // The progress dialog is shown on the main thread before the worker starts.
                // Handler case 3 or the onError callback in sendfillfetch hides it again.
                try {
                    customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);

                    new Thread(new Runnable() {
                        public void run() {

                            try {


                                // Other operators leave field empty, so no field1 parameter is
                                // added to the query.
                                String field = "";

                                // For example, if MSEDC has a billing unit "4627", field becomes
                                // "&field1=4627". For MPMK with "Rural" chosen, field becomes
                                // "&field1=Rural".
                                if (opcode.equals("MSEDC")) {
                                    field = "&field1=" + URLEncoder.encode(etSubdivisioncode.getEditText().getText().toString(), "UTF-8");
                                } else if (opcode.equals("JHAR")) {
                                    field = "&field1=" + URLEncoder.encode(etSubdivisioncode.getEditText().getText().toString(), "UTF-8");
                                } else if (opcode.equals("TPL")) {
                                    field = "&field1=" + URLEncoder.encode(etSubdivisioncode.getEditText().getText().toString(), "UTF-8");
                                }else if (opcode.equals("MPMK")) {
                                    field = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                                }else if (opcode.equals("UPPC")) {
                                    field = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                                }else if (opcode.equals("MPPKVVJ")) {
                                    field = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                                }


                                // Credentials and field are URL-encoded here, but the number is
                                // appended exactly as typed. The reply is routed through
                                // sendfillfetch to handler message 3.
                                sendfillfetch(clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName="
                                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                        + "&operatorcode=" + opcode
                                        + "&number=" + etMobile.getEditText().getText().toString()
                                        + field);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Lets the number field receive focus. The validation checks use requestFocus on it when
        // it is empty.
        etMobile.setFocusable(true);




        imgLogo = findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        // The operator logo shows an animated placeholder while it loads and falls back to a
        // no-preview image if loading fails.
        Picasso.get().load(image).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(imgLogo);

        // Recharge repeats the subdivision and number checks, because the fields can still be
        // edited after a fetch. It then checks the amount and opens a confirmation dialog.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (opcode.equals("MSEDC") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etSubdivisioncode.requestFocus();
                    etSubdivisioncode.setErrorEnabled(true);
                    etSubdivisioncode.setError("Please enter billing unit");
                    return;
                }
                etSubdivisioncode.setErrorEnabled(false);
                if (opcode.equals("JHAR") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etProcessingCycle.requestFocus();
                    etProcessingCycle.setErrorEnabled(true);
                    etProcessingCycle.setError("Please select District/Type");
                    return;
                }
                etProcessingCycle.setErrorEnabled(false);
                if (opcode.equals("TPL") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etProcessingCycle.requestFocus();
                    etProcessingCycle.setErrorEnabled(true);
                    etProcessingCycle.setError("Please select city");
                    return;
                }
                etProcessingCycle.setErrorEnabled(false);


                // This check covers every operator. A spinner with no adapter reports no selection
                // rather than position 0, so in practice only the three spinner operators are
                // stopped here.
                if (sp.getSelectedItemPosition()==0)  {
                    showCustomDialog("Please select Distrct Type");
                    sp.requestFocus();
                    return;
                }
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please enter number");
                    return;
                }
                etMobile.setErrorEnabled(false);

                // For DGVCL, PGVCL and UGVCL, when the amount is typed by hand, an empty amount or
                // one starting with "0" is rejected. For example, "0500" and "0" both fail, while
                // "500" passes.
                if ((opcode.equalsIgnoreCase("DGVCL") || opcode.equalsIgnoreCase("PGVCL") || opcode.equalsIgnoreCase("UGVCL")) && etAmount.getVisibility() == View.VISIBLE) {
                    if (etAmount.getEditText().getText().toString().length() == 0) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please Enter Amount");
                        return;
                    }
                    etAmount.setErrorEnabled(false);

                    if (etAmount.getEditText().getText().toString().startsWith("0")) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please Enter Valid Amount");
                        return;
                    }
                    etAmount.setErrorEnabled(false);

                }

                // A general empty check for any operator whose amount field is visible, that is,
                // whose last fetch did not return autoamount "yes".
                if (etAmount.getVisibility() == View.VISIBLE && etAmount.getEditText().getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Please enter amount");
                    return;
                }
                etAmount.setErrorEnabled(false);

                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect displayRectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

                AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this, R.style.NewDialog);
                View dialogView = LayoutInflater.from(Electricity.this).inflate(R.layout.confirm_recharge, viewGroup, false);
                ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = dialogView.findViewById(R.id.tvMobile);
                tvOperator.setText(Html.fromHtml(title));
                // The amount shown is the typed value when the field is visible, otherwise the
                // amount saved by the last fetch. For example, with autoamount "yes" and amount
                // 1250.00, the dialog shows "₹ 1250.00".
                tvAmount.setText("\u20b9 " + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount));
                tvMobile.setText(etMobile.getEditText().getText().toString());
                Picasso.get().load(image).into(imgLogo);
                etSubdivisioncode.requestFocus();
                etProcessingCycle.requestFocus();

                builder.setCancelable(false);
                builder.setView(dialogView);
                TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);
                final AlertDialog dialog2 = builder.create();

                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pinsecurity defaults to "on" when it was never saved, so the PIN prompt
                        // appears unless it is turned off explicitly. When it is off, an empty PIN
                        // is sent.
                        if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {

                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Electricity.this);
                            View dialogView1 = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks2 = dialogView1.findViewById(R.id.etRemarks2);
                            dialogBuilder.setCancelable(false);
                            //setting the view of the builder to our custom view that we already inflated
                            dialogBuilder.setView(dialogView1);
                            Button bttnCan = dialogView1.findViewById(R.id.bttnCan);
                            Button bttnOK = dialogView1.findViewById(R.id.bttnOK);
                            // Kept in a field so that handler case 1 can close the PIN dialog
                            // after a successful recharge. A failed recharge leaves it open for
                            // another try.
                            dialog1 = dialogBuilder.create();

                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each OK press starts a new request on its own worker thread
                                    // with the PIN as typed. The PIN dialog stays open until a
                                    // successful reply arrives.
                                    creditbalance(etRemarks2.getText().toString());
                                }
                            });

                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    etRemarks2.getText().clear();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        } else {
                            creditbalance("");
                        }
                        // The confirmation dialog closes as soon as Submit is pressed, whether or
                        // not the PIN dialog was opened.
                        dialog2.cancel();
                    }
                });

                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });

                dialog2.show();
            }
        });

        // The list icon loads operator-specific choices. JHAR loads subdivisions and posts message
        // 5. TPL loads cities with credentials and posts message 2. MSEDC loads billing units and
        // posts message 4. The reply fills the picker dialog.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    customProgress = CustomProgress.getInstance();
                    // Handler cases 2, 4 and 5 hide this progress again. For MSEDC and JHAR, the
                    // onError callbacks hide it as well.
                    customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);

                    new Thread(new Runnable() {
                        public void run() {

                            try {


                                if (opcode.equals("JHAR")) {
                                    mobile_recharge5("http://vendor.example/offer/subdivision.aspx");
                                } else if (opcode.equals("TPL")) {
                                    mobile_recharge3(clsVariables.DomailUrl(getApplicationContext()) + "getcity.aspx?UserName="
                                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                                } else if (opcode.equalsIgnoreCase("MSEDC")) {
                                    mobile_recharge4("http://vendor.example/offer/billingunit.aspx");

                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * responseMobile is the only channel between network callbacks and handler, so it must be
     * written before each sendEmptyMessage. amount holds the fetched bill amount and goes back to
     * "0.000" after a successful recharge.
     */
    String responseMobile = "", opcode = "", amount = "0.000";
    /**
     * Created during construction on the main thread, so this Handler uses the main looper. Every
     * view update in these cases therefore runs on the UI thread, even when the message comes from
     * a worker.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reads status and message from the first data element and shows the message
                // whatever the status. It also hides the amount field first.
                case 0:
                    customProgress.hideProgress();
                    etAmount.setVisibility(View.GONE);

                    try {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(responseMobile.getBytes());
                        Document doc = db.parse(new InputSource(is));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element el = (Element) nodeList.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                            } else {
                                showCustomDialog(message);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Recharge result. On "Success" the form goes back to its pre-fetch state: the
                // number and amount are cleared, Fetch is shown, Recharge and the bill details are
                // hidden, and the PIN dialog closes. A failure only shows the server message.
                case 1:
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(responseMobile.getBytes());
                        Document doc = db.parse(new InputSource(is));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element el = (Element) nodeList.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                etAmount.getEditText().getText().clear();
                                etAmount.setVisibility(View.GONE);
                                amount = "0.000";
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // City list for TPL. Each Recharge element becomes a Product made from Id, the
                // Subdivision text shown in the list, and the Code text copied into the field when
                // chosen.
                case 2:
                    customProgress.hideProgress();
                    System.out.println("output.........." + responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputStream inputStream = new ByteArrayInputStream(responseMobile.getBytes());
                        Document document = documentBuilder.parse(new InputSource(inputStream));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("Recharge");
                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Node node = nodeList.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element element = (Element) node;
                                    // The local names are reused across cases. Product keeps the
                                    // displayed text in Bank and the value copied into the
                                    // subdivision field in IFSCode.
                                    String bankName = getValue("Subdivision", element);
                                    String IFSCode = getValue("Code", element);
                                    String ID = getValue("Id", element);
                                    mProductArrayList.add(new Product(ID, bankName, IFSCode));
                                }
                            }
                            adapter1 = new MyAdapter(Electricity.this, mProductArrayList);
                        }
                        // Called even when the reply had no Recharge elements. In that case
                        // adapter1 still holds the previous list, or stays null if no list was
                        // ever loaded.
                        listSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Bill fetch reply. On success, message holds JSON such as
                // {"data":[{"label":"Name","value":"R Kumar"},{"label":"Due
                // Date","value":"10-05"}]}. Each row becomes a GridItem in the bill-detail list.
                case 3:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputStream is = new ByteArrayInputStream(responseMobile.getBytes());
                        Document doc = db.parse(new InputSource(is));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element el = (Element) nodeList.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            String autoAmount = getValue("autoamount", el);
                            // This local amount shadows the field. The field is only set from it
                            // when autoamount is "yes".
                            String amount = getValue("amount", el);
                            if (status.equals("Success")) {
                                gridItems = new ArrayList<>();
                                try {
                                    JSONObject obj = new JSONObject(message);
                                    JSONArray json = obj.getJSONArray("data");
                                    for (int j = 0; j < json.length(); j++) {
                                        JSONObject row = json.getJSONObject(j);
                                        String label = row.getString("label");
                                        String value = row.getString("value");
                                        GridItem gridItem = new GridItem();
                                        gridItem.setName(label);
                                        gridItem.setValue(value);
                                        gridItems.add(gridItem);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                customAdapterFetchLabels = new CustomAdapterFetchLabels(Electricity.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                tvAmount.setText("\u20b9 " + amount);
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);

                                // With autoamount "yes", the fetched amount is fixed: it is stored
                                // in the field, shown in ll_amount, and the input is hidden.
                                // Otherwise the user must type an amount into etAmount.
                                if (autoAmount.equalsIgnoreCase("yes")) {
                                    Electricity.this.amount = amount;
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);
                                } else {
                                    ll_amount.setVisibility(View.GONE);
                                    etAmount.setVisibility(View.VISIBLE);
                                    etAmount.requestFocus();
                                }
                            } else {
                                // When the server leaves message empty, the desc element is shown
                                // instead. getValue throws if desc is absent, so that lookup has
                                // its own try, and an empty dialog appears in that case.
                                String desc = "";
                                if (message.length() == 0) {
                                    try {
                                        desc = getValue("desc", el);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showCustomDialog(desc);
                                } else
                                    showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Billing units for MSEDC. Name is shown in the list and Value is copied into the
                // subdivision field.
                case 4:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputStream inputStream = new ByteArrayInputStream(responseMobile.getBytes());
                        Document document = documentBuilder.parse(new InputSource(inputStream));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("Recharge");
                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Node node = nodeList.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element element = (Element) node;
                                    String bankName = getValue("Name", element);
                                    String IFSCode = getValue("Value", element);
                                    String ID = getValue("Id", element);
                                    mProductArrayList.add(new Product(ID, bankName, IFSCode));
                                }
                            }
                            adapter1 = new MyAdapter(Electricity.this, mProductArrayList);
                        }
                        listSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Subdivisions for JHAR. Name is used for both the shown text and the copied
                // value, so the chosen name itself is sent as field1.
                case 5:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputStream inputStream = new ByteArrayInputStream(responseMobile.getBytes());
                        Document document = documentBuilder.parse(new InputSource(inputStream));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("Recharge");
                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Node node = nodeList.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element element = (Element) node;
                                    String bankName = getValue("Name", element);
                                    String IFSCode = getValue("Name", element);
                                    String ID = getValue("Id", element);
                                    mProductArrayList.add(new Product(ID, bankName, IFSCode));
                                }
                            }
                            adapter1 = new MyAdapter(Electricity.this, mProductArrayList);
                        }
                        listSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * Shows progress on the calling thread, then builds the MobRecharge URL on a worker. It uses
     * the same field1 choice as Fetch, a fixed circlecode of 12 and the same amount choice as the
     * confirmation dialog. The reply reaches handler message 1 through mobile_recharge2.
     */
    private void creditbalance(final String PIN) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String field = "";
                    if (opcode.equals("MSEDC")) {
                        field = "&field1=" + URLEncoder.encode(etSubdivisioncode.getEditText().getText().toString(), "UTF-8");
                    } else if (opcode.equals("JHAR")) {
                        field = "&field1=" + URLEncoder.encode(etSubdivisioncode.getEditText().getText().toString(), "UTF-8");
                    } else if (opcode.equals("TPL")) {
                        field = "&field1=" + URLEncoder.encode(etSubdivisioncode.getEditText().getText().toString(), "UTF-8");
                    }else if (opcode.equals("MPMK")) {
                        field = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                    }else if (opcode.equals("UPPC")) {
                        field = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                    }else if (opcode.equals("MPPKVVJ")) {
                        field = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                    }

                    // The PIN and the pinsecurity value are appended without encoding.
                    // rechargeType and dob are fixed values.
                    mobile_recharge2(clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName="
                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&circlecode="
                            + "12"
                            + "&operatorcode="
                            + opcode
                            + "&number="
                            + etMobile.getEditText().getText().toString()
                            + "&amount="
                            + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount)
                            + "&PIN=" + PIN
                            + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null)
                            + "&rechargeType=Electricity"
                            + "&dob=na" + field
                    );


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    /**
     * Returns the text of the first child of the first matching descendant. An element with no
     * children, such as <desc/>, gives "". A missing tag makes item(0) null, so the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node == null)
            return "";
        return node.getNodeValue();
    }

    /**
     * Sends the recharge URL through WebService. A reply is stored and posted as message 1.
     * onError hides the progress and shows "Error" directly. If setup throws, the exception text
     * is posted instead, and the XML parse in case 1 then shows the parse error.
     */
    private void mobile_recharge2(String urls) {

        try {
            new WebService(Electricity.this, urls, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseFirst) {
                    responseMobile = responseFirst;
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
     * Unlike the other loaders, this reads the URL synchronously on the calling thread, which is
     * the worker started by the list icon. Lines are joined with no separator, and message 2 is
     * posted in every outcome.
     */
    private void mobile_recharge3(String url) {
        try {
            HttpURLConnection urlConnection = WebService.open(url);

            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream it = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader read = new InputStreamReader(it);
                BufferedReader buff = new BufferedReader(read);
                StringBuilder dta = new StringBuilder();
                String chunks;
                while ((chunks = buff.readLine()) != null) {
                    dta.append(chunks);
                    // Updated after each line, so responseMobile always holds the text read so far
                    // and ends up with the whole body.
                    responseMobile = dta.toString();
                }
                handler.sendEmptyMessage(2);
            } else {
                // Any status other than 200 sends this plain text. It cannot be parsed as XML, so
                // case 2 only prints a stack trace and no picker appears.
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);
            }

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }
    }


    /**
     * Loads billing units for MSEDC through WebService and hands the reply to handler case 4. A
     * setup exception posts its message the same way.
     */
    private void mobile_recharge4(String url) {
        System.out.println(url);
        try {
            new WebService(Electricity.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseFirst) {
                    responseMobile = responseFirst;
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(4);
        }

    }

    /**
     * Loads subdivisions for JHAR and hands the reply to handler case 5. Errors from WebService
     * hide the progress and show "Error".
     */
    private void mobile_recharge5(String url) {
        System.out.println(url);
        try {
            new WebService(Electricity.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseFirst) {
                    responseMobile = responseFirst;
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(5);
        }

    }

    /**
     * Bill fetch transport. A reply, or the text of a setup exception, goes to handler case 3.
     * onError hides the progress and shows "Error" without touching the form.
     */
    private void sendfillfetch(String urls) {
        try {
            new WebService(Electricity.this, urls, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseFirst) {
                    responseMobile = responseFirst;
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            }).execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(3);
        }
    }


    /**
     * alertDialog is the message dialog last opened by showCustomDialog. dialog1 is the PIN
     * dialog, which handler case 1 closes on success.
     */
    AlertDialog alertDialog, dialog1;


    /**
     * Shows Message in the app's styled dialog. Each call stores its new dialog in alertDialog,
     * and the OK button dismisses whatever alertDialog holds at the moment it is pressed.
     */
    private void showCustomDialog(String Message) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View view = LayoutInflater.from(Electricity.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = view.findViewById(R.id.tvDialogText);
        tvDialogText.setText(Message);
        Button buttonOk = view.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this, R.style.NewDialog);
        builder.setView(view);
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
     * Opens a non-cancelable picker over adapter1. Typing in the search box filters it by prefix.
     * Tapping a row writes its value into tvIfsc, and OK copies tvIfsc into the subdivision field
     * with the cursor at the end.
     */
    public void listSelect() {

        AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.list_view, null);
        final EditText edittext = dialogView.findViewById(R.id.search);
        final ListView listView = dialogView.findViewById(R.id.listView);
        // Reassigned on each call so that row clicks in MyAdapter write into the dialog that is
        // open now. If no row is tapped, OK copies whatever text tvIfsc started with.
        tvIfsc = dialogView.findViewById(R.id.tvIfsc);
        listView.setAdapter(adapter1);
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ///No action
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers the case where no list reply has ever built adapter1.
                if (adapter1 != null) adapter1.getFilter().filter(s.toString());
            }
        });

        builder.setCancelable(false);
        builder.setView(dialogView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etSubdivisioncode.getEditText().setText(tvIfsc.getText().toString());
                int pos = etSubdivisioncode.getEditText().length();
                Selection.setSelection(etSubdivisioncode.getEditText().getText(), pos);
                etSubdivisioncode.setErrorEnabled(false);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // The positive and negative buttons only exist once the dialog is shown, so their colors
        // are set in onShow rather than on the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button okbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okbutton.setTextColor(getResources().getColor(R.color.colorPrimary));
                Button nobutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                nobutton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * List adapter with prefix filtering on Product.Bank. Both lists start as the same list passed
     * in, and filtering replaces only mDisplayedValues.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {

        LayoutInflater inflater;
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed
        private ArrayList<Product> mOriginalValues; // Original Values

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            this.mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Product> FilteredArrayNames = new ArrayList<Product>();

                    // Keeps an unfiltered copy so that later filters always search the full list,
                    // not the results of the previous filter.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }
                    // An empty constraint returns the original values, otherwise the names starting with it
                    if (constraint == null || constraint.length() == 0) {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Matching is case-insensitive and prefix-only. For example, "ra" keeps
                        // "Ranchi" but drops "Bokaro" and "Sarai".
                        constraint = constraint.toString().toLowerCase();

                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                // Filtered rows are new Product copies with the same Id, Bank and
                                // IFSCode, so the original list is never changed.
                                FilteredArrayNames.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrayNames.size();
                        results.values = FilteredArrayNames;
                    }
                    return results;
                }
            };
        }

        /**
         * Returns the position, not the Product. Code that needs the row data reads
         * mDisplayedValues directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView tvName, tvPrice;

            LinearLayout llContainer;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The usual ViewHolder reuse: a row view is inflated once, and recycled views get
            // their holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = convertView.findViewById(R.id.llContainer);
                holder.tvName = convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);

            // A new listener is set on every bind, so a recycled row always refers to the position
            // it currently shows.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position indexes the displayed, possibly filtered list. The value copied is
                    // the one behind the visible text, for example the Code of the tapped city.
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);
                }
            });
            return convertView;
        }
    }
}
