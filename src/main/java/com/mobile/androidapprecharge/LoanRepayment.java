/*
 * Screen that fetches a loan bill for an entered identifier and then submits a repayment, with
 * searchable pick lists for a secondary code. Button handlers check the inputs, show the shared
 * progress indicator and start a worker thread. The worker builds a query URL from the stored
 * credentials and the entered number. The WebService callbacks, or a direct HTTP read, store the
 * reply in responseMobile and post one of the message codes to handler, which parses the XML on
 * the main thread and updates the views, opens the list dialog or shows showCustomDialog. handler
 * shows the pay button only after a successful fetch and hides it again after a successful
 * payment. The opcode intent extra decides which inputs are visible, which lookup runs and whether
 * field1 is sent.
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
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LoanRepayment extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    RecyclerView recyclerview;
    TextInputLayout etMobile, etDealerCode, etAmount,etProcessingCycle,etSubdivisioncode;
    ImageView imgLogo,imgSubdivisioncode;
    LinearLayout liBilldetails, ll_amount,lin2,llSubdivision;
    TextView tvOperator, tvAmount, tvHint,tvValue,tvIfsc;
    AlertDialog dialog1;
    ArrayAdapter<String> spinnerArrayAdapter;
    Button bttnFetch, bttnRecharge;
    /**
     * Text of the chosen spinner entry, or empty while the placeholder is selected; it is appended
     * as field1 to the fetch and pay requests only when opcode is BAF.
     */
    String field1   ="";
    Spinner sp;
    /**
     * Entry 0 is a placeholder. The spinner listener matches its exact text and both button checks
     * treat position 0 as no selection, so it has to stay first and keep this text.
     */
    String[] service = {" - Loan Payment Mode - ", "Customer ID", "Loan Account Number","Mobile Number", "Provisional RC No","Registration Number"};
    String sName;
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    CustomProgress customProgress;
    /**
     * responseMobile hands each server reply from a worker or callback to handler and holds only
     * the latest reply. amount holds the bill amount when the server fixes it, and goes back to
     * 0.000 after a successful payment.
     */
    String responseMobile = "", opcode = "", amount = "0.000";
    /**
     * Created while the activity is built, so handleMessage runs on that thread and may touch
     * views; the request code only sets responseMobile and sends a code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case that follows a request first hides the progress indicator that the
            // request showed.
            switch (msg.what) {
                case SEARCHLIST:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);
                    try {
                        // A fresh list for each reply, so the picker never mixes rows from two
                        // lookups.
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();

                        // getBytes uses the platform default charset; the reply is parsed as XML
                        // whose rows are Recharge elements.
                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList1 = doc.getElementsByTagName("Recharge");
                        // With no Recharge rows, adapter1 keeps whatever it held before (null on
                        // first use), and listSelect below still opens the dialog.
                        if (nodeList1.getLength() > 0) {
                            for (int i = 0; i < nodeList1.getLength(); i++) {
                                Node node = nodeList1.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el = (Element) node;
                                    String Name = getValue("Name", el);
                                    String Value = getValue("Value", el);
                                    String Id = getValue("Id", el);
                                    // The Id, the display name and the value go into Product in
                                    // this order, which matches the order the filter uses when it
                                    // copies rows.
                                    mProductArrayList.add(new Product(Id, Name, Value));
                                }
                            }
                            adapter1 = new MyAdapter(LoanRepayment.this, mProductArrayList);
                        }
                        // Sits inside the try, so a reply that fails to parse only logs the error
                        // and no dialog opens.
                        listSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Same flow as SEARCHLIST, but the row name comes from Subdivision and the value
                // from Code.
                case CITY_SEARCHLIST:
                    customProgress.hideProgress();
                    System.out.println("output.........." + responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();

                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList1 = doc.getElementsByTagName("Recharge");
                        if (nodeList1.getLength() > 0) {
                            for (int i = 0; i < nodeList1.getLength(); i++) {
                                Node node = nodeList1.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el = (Element) node;
                                    String Name = getValue("Subdivision", el);
                                    String Value = getValue("Code", el);
                                    String Id = getValue("Id", el);
                                    mProductArrayList.add(new Product(Id, Name, Value));
                                }
                            }
                            adapter1 = new MyAdapter(LoanRepayment.this, mProductArrayList);
                        }
                        listSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Bill fetch reply: its first data element carries the status, message, autoamount
                // and amount tags.
                case BILLFETCH:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList1 = doc.getElementsByTagName("data");
                        if (nodeList1.getLength() > 0) {
                            Element el = (Element) nodeList1.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            String autoamount = getValue("autoamount", el);
                            String billAmount = getValue("amount", el);
                            // Case-sensitive, so only the exact text Success counts as a
                            // successful fetch.
                            if (status.equals("Success")) {
                                // the message holds the bill details as JSON label/value pairs
                                gridItems = new ArrayList<GridItem>();
                                try {
                                    // Example: a message of
                                    // {"data":[{"label":"Name","value":"X"}]} yields one grid row
                                    // labelled Name showing X. If the JSON is malformed, gridItems
                                    // keeps the rows parsed so far and the bill section is still
                                    // shown.
                                    JSONArray jsonArray = new JSONObject(message).getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String label = jsonObject.getString("label");
                                        String value = jsonObject.getString("value");
                                        GridItem item = new GridItem();
                                        item.setName(label);
                                        item.setValue(value);
                                        gridItems.add(item);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                customAdapterFetchLabels = new CustomAdapterFetchLabels(LoanRepayment.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                tvAmount.setText("\u20B9 " + billAmount);
                                // Moves the form to the pay step by hiding fetch and showing pay;
                                // BILL_PAY reverses this after a successful payment.
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);
                                // A value of yes (in any case) fixes the payable amount to the
                                // bill amount and hides the amount field. Otherwise the user types
                                // the amount, and the pay button then requires it because the
                                // field is visible.
                                if (autoamount.equalsIgnoreCase("yes")) {
                                    amount = billAmount;
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);
                                } else {
                                    ll_amount.setVisibility(View.GONE);
                                    etAmount.setVisibility(View.VISIBLE);
                                    etAmount.requestFocus();
                                }
                            } else if (message.length() == 0) {
                                String desc = "";
                                try {
                                    desc = getValue("desc", el);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showCustomDialog(desc);
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures land here, including the plain error text that the
                        // request code stores when its setup throws, so the user sees the
                        // exception message.
                        showCustomDialog(e.getMessage());
                    }
                    break;

                case STATUS_MESSAGE:
                    customProgress.hideProgress();
                    // The amount field is hidden for any status reply, before the status is
                    // checked.
                    etAmount.setVisibility(View.GONE);
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList1 = doc.getElementsByTagName("data");
                        if (nodeList1.getLength() > 0) {
                            Element el = (Element) nodeList1.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            // Both branches show the server message, so the status only affects
                            // what the server writes in it.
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


                // Payment reply. On Success the form goes back to its state before the fetch, so
                // the next payment starts with a new fetch.
                case BILL_PAY:
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();

                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList1 = doc.getElementsByTagName("data");
                        if (nodeList1.getLength() > 0) {
                            Element el = (Element) nodeList1.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            // Case-sensitive, as in BILLFETCH: any other status keeps the form and
                            // the PIN dialog as they are.
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                                etMobile.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                etAmount.getEditText().getText().clear();
                                etAmount.setVisibility(View.GONE);
                                // Cleared with the other inputs; an auto-amount fetch sets it
                                // again before it is used.
                                amount = "0.000";
                                // dialog1 is the PIN prompt, which is created only when pin
                                // security is on. It stays open while the request runs and closes
                                // here on success; after a failure it stays open, so Ok can send
                                // another PIN.
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }

                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (final Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;

                // Same parsing as SEARCHLIST, applied to the reply of the billing unit lookup.
                case BILLING_UNIT_LIST:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();

                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList1 = doc.getElementsByTagName("Recharge");
                        if (nodeList1.getLength() > 0) {
                            for (int i = 0; i < nodeList1.getLength(); i++) {
                                Node node = nodeList1.item(i);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element el = (Element) node;
                                    String Name = getValue("Name", el);
                                    String Value = getValue("Value", el);
                                    String Id = getValue("Id", el);
                                    mProductArrayList.add(new Product(Id, Name, Value));
                                }
                            }
                            adapter1 = new MyAdapter(LoanRepayment.this, mProductArrayList);
                        }
                        listSelect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    // Message codes handled by the handler above
    private final int BILLING_UNIT_LIST = 4, CITY_SEARCHLIST = 2, BILL_PAY = 1, BILLFETCH = 3, STATUS_MESSAGE = 0, SEARCHLIST = 5;
    /**
     * Holds the adapter built from the latest successful fetch so the recycler view keeps a
     * reference to it.
     */
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    public ArrayList<GridItem> gridItems;
    /**
     * Rows of the latest lookup reply; it is replaced on every list reply and handed to a new
     * MyAdapter.
     */
    private ArrayList<Product> mProductArrayList;
    /**
     * Adapter for the searchable picker. It lists each Product's name and, on tap, writes that
     * product's value into the dialog's text view for the Ok button to copy.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        private ArrayList<Product> mDisplayedValues;
        private ArrayList<Product> mOriginalValues;
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<Product> myItems) {
            super();
            // Both references point to the same list at first. Filtering only replaces
            // mDisplayedValues, so mOriginalValues keeps the full set for later queries.
            this.mOriginalValues = myItems;
            this.mDisplayedValues = myItems;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Product; the row code reads mDisplayedValues
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row inflates the layout once and caches its views in a ViewHolder; a recycled
            // row reuses the cached holder from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);

                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);

            // The listener is set again on every bind so that a recycled row reports its current
            // position.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads from mDisplayedValues, so after filtering a tap maps to the filtered
                    // row and not to the original index.
                    tvValue.setText(mDisplayedValues.get(position).IFSCode);
                    sName = mDisplayedValues.get(position).Bank;

                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mDisplayedValues = (ArrayList<Product>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues);
                    }

                    // Empty or null text restores the full list.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {

                        // Lower-cases both the query and each name and keeps the names that start
                        // with the query. Example: ab keeps Abc and ABX but not Cab.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                // Copies the matching rows into new Product objects instead of
                                // sharing the originals.
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
                            }
                        }
                        results.count = FilteredArrList.size();

                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
            return filter;
        }
        private class ViewHolder {
            TextView tvName, tvPrice;
            LinearLayout llContainer;
        }
    }

    /**
     * Returns the text of the first child of the first element named tag under element, or an
     * empty string when that element has no child. A tag that is absent makes item(0) null and the
     * call throws, which the callers' catch blocks turn into a log line or a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * The picker's adapter. It is rebuilt by the three list replies and read by listSelect and by
     * the search listener.
     */
    private MyAdapter adapter1;

    /**
     * Builds and shows the picker dialog over adapter1. Typing filters the list, tapping a row
     * puts its value in the dialog's text view, and Ok copies that text into the subdivision field
     * with the cursor at the end. Cancel leaves the field unchanged.
     */
    public void listSelect() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.list_view, null);
        final EditText etSearch = dialogView.findViewById(R.id.search);

        final ListView lv = dialogView.findViewById(R.id.listView);
        // tvValue and tvIfsc point to the same view, which the adapter writes on tap and Ok reads;
        // both are bound again for each new dialog.
        tvValue = dialogView.findViewById(R.id.tvIfsc);
        tvIfsc = (TextView) dialogView.findViewById(R.id.tvIfsc);

        lv.setAdapter(adapter1);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; the null check covers a dialog opened before any
                // adapter exists.
                if (adapter1 != null) adapter1.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The dialog is not cancelable, so it closes only through Ok or Cancel.
        b.setCancelable(false);
        b.setView(dialogView);
        b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                etSubdivisioncode.getEditText().setText(tvIfsc.getText().toString());
                int end = etSubdivisioncode.getEditText().length();
                Selection.setSelection(etSubdivisioncode.getEditText().getText(), end);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = b.create();

        // The button colours are set in onShow because getButton returns the buttons only once the
        // dialog is shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        alertDialog.show();
    }

    /**
     * Starts the list request for opcode HPG on a worker thread; its reply reaches handler as
     * SEARCHLIST and opens the picker.
     */
    private void SearchList() {
        try {
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (opcode.equals("HPG")) {
                            mobile_recharge5("http://offers.example/offer/gasagency.aspx");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the exit transition after super has begun finishing the activity.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_loan_repayment);
            overridePendingTransition(R.anim.right_move, R.anim.move_left);
            SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            customProgress = CustomProgress.getInstance();
            TextView title = findViewById(R.id.title_text);
            ImageView imgBack = findViewById(R.id.imgBack);
            TextView tvBalance = findViewById(R.id.tvBalance);
            // Expects a stored Balance value: with the null default, trim throws when it is
            // missing.
            tvBalance.setText("\u20B9 " + SharedPrefs.getString("Balance", null).trim());
            title.setText(Html.fromHtml("Loan Repayment"));
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    maes.tech.intentanim.CustomIntent.customType(LoanRepayment.this, "right-to-left");
                }
            });
             String Title = getIntent().getStringExtra("title");
             String image = getIntent().getStringExtra("image");
             // opcode drives which fields appear, which lookup runs and whether field1 is sent. It
             // is compared without a null check, so the starting intent has to supply it.
             opcode = getIntent().getStringExtra("opcode");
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
            tvHint = findViewById(R.id.tvHint);
            etDealerCode = findViewById(R.id.etDealerCode);
            lin2 = findViewById(R.id.lin2);
            sp = findViewById(R.id.sp);

                // Only BAF gets the payment mode list; for other opcodes the spinner has no
                // adapter and stays empty.
                if (opcode.equalsIgnoreCase("BAF")) {
                    spinnerArrayAdapter = new ArrayAdapter<String>
                            (getApplicationContext(), android.R.layout.simple_spinner_item, service);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
                    sp.setAdapter(spinnerArrayAdapter);
                }

                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final AdapterView<?> parentView, View v, final int position, long id) {
                        // Compares the item text with the placeholder. A real mode becomes field1
                        // and the number field's hint, and the field is cleared so that a value
                        // typed for one mode is not sent under another.
                        if (!parentView.getItemAtPosition(position).toString().equalsIgnoreCase(" - Loan Payment Mode - ")) {
                            System.out.println("Payment: " + parentView.getItemAtPosition(position).toString());
                            field1 = parentView.getItemAtPosition(position).toString();
                            etMobile.getEditText().getText().clear();
                            etMobile.setHint(field1);
                            etMobile.setVisibility(View.VISIBLE);
                        } else {
                            field1 = "";
                            etMobile.getEditText().getText().clear();
                            etMobile.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                // BAF22 and JHAR show the subdivision row with different hints. BAF shows the
                // spinner row and hides the number field until a mode is chosen.
                if (opcode.equals("BAF22")) {
                    llSubdivision.setVisibility(View.VISIBLE);
                    etSubdivisioncode.setHint("Loan Payment Mode");
                } else if (opcode.equals("JHAR")) {
                    etSubdivisioncode.setHint("SubDivision Code");
                    llSubdivision.setVisibility(View.VISIBLE);
                } else if(opcode.equals("BAF")){
                    lin2.setVisibility(View.VISIBLE);
                    etMobile.setVisibility(View.GONE);
                }

                bttnFetch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both checks run before any request is made; the error text reuses the
                        // field's current hint, which is the chosen mode for BAF.
                        if (opcode.equals("BAF") && sp.getSelectedItemPosition() == 0) {
                            showCustomDialog("Please select Loan Payment Type");
                            sp.requestFocus();
                        } else if (etMobile.getEditText().getText().toString().equals("")) {
                            etMobile.requestFocus();
                            etMobile.setErrorEnabled(true);
                            etMobile.setError("Please Enter " + etMobile.getEditText().getHint());
                        } else {
                            etMobile.setErrorEnabled(false);
                            try {
                                customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String field = "";
                                            // field1 is added to the query only for BAF, the one
                                            // opcode that shows the mode spinner.
                                            if (opcode.equals("BAF")) {
                                                field = "&field1=" + field1;
                                            }
                                            // The username, password and number are URL-encoded;
                                            // sendfillfetch sends the reply to handler as
                                            // BILLFETCH.
                                            sendfillfetch(clsVariables.DomailUrl(getApplicationContext()) +
                                                    "billinfo.aspx?UserName=" +
                                                    URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                                    "&Password=" +
                                                    URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                                    "&operatorcode=" + opcode + "&number=" +
                                                    URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") + field
                                            );
                                        } catch (Exception ex) {
                                            ex.printStackTrace();

                                        }
                                    }
                                });
                                thread.start();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

                etMobile.setFocusable(true);
                imgLogo = findViewById(R.id.imgLogo);
                tvOperator.setText(Html.fromHtml(Title));
                Picasso.get().load(image)
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.nopreview)
                        .into(imgLogo);

                // Pay button: it repeats the fetch checks, then asks for confirmation before any
                // payment request is sent.
                bttnRecharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (opcode.equals("BAF") && sp.getSelectedItemPosition() == 0) {
                            showCustomDialog("Please select Loan Payment Type");
                            sp.requestFocus();
                        } else if (etMobile.getEditText().getText().toString().equals("")) {
                            etMobile.requestFocus();
                            etMobile.setErrorEnabled(true);
                            etMobile.setError("Please Enter " + etMobile.getEditText().getHint());
                        } else {
                            etMobile.setErrorEnabled(false);
                            // The amount is required only while its field is shown, which is when
                            // the fetch did not fix the amount.
                            if (etAmount.getVisibility() == View.VISIBLE && etAmount.getEditText().getText().toString().equals("")) {
                                etAmount.requestFocus();
                                etAmount.setErrorEnabled(true);
                                etAmount.setError("Please enter amount");
                            } else {
                                etAmount.setErrorEnabled(false);

                                ViewGroup viewGroup = findViewById(android.R.id.content);
                                final Rect r = new Rect();
                                View decorView = getWindow().getDecorView();
                                decorView.getWindowVisibleDisplayFrame(r);

                                AlertDialog.Builder builder = new AlertDialog.Builder(LoanRepayment.this, R.style.NewDialog);
                                View dialogView = LayoutInflater.from(LoanRepayment.this).inflate(R.layout.confirm_recharge, viewGroup, false);
                                ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                                TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                                TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

                                tvOperator.setText(Html.fromHtml(Title));
                                // Uses the same choice of amount that creditbalance sends, so the
                                // confirmation shows the value that will go out.
                                tvAmount.setText("\u20B9 " + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount));
                                tvMobile.setText(etMobile.getEditText().getText().toString());

                                Picasso.get().load(image)
                                        .into(imgLogo);
                                etSubdivisioncode.requestFocus();
                                etProcessingCycle.requestFocus();

                                builder.setCancelable(false);
                                builder.setView(dialogView);

                                final TextView tvCancel = dialogView.findViewById(R.id.bttnCancel);
                                final TextView tvSubmit = dialogView.findViewById(R.id.bttnSubmit);

                                final AlertDialog dialog = builder.create();
                                tvSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // pinsecurity counts as on when it was never stored, so
                                        // the PIN prompt appears unless the preference holds some
                                        // other value.
                                        if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(LoanRepayment.this);

                                            View dialogView1 = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                            final EditText etRemarks = (EditText) dialogView1.findViewById(R.id.etRemarks2);
                                            builder.setCancelable(false);
                                            builder.setView(dialogView1);
                                            Button bttnCan = dialogView1.findViewById(R.id.bttnCan);
                                            Button bttnOK = dialogView1.findViewById(R.id.bttnOK);
                                            dialog1 = builder.create();
                                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Sends the typed PIN. The prompt stays open until a
                                                    // successful payment closes it or the user cancels.
                                                    creditbalance(etRemarks.getText().toString());
                                                }

                                            });
                                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    etRemarks.getText().clear();
                                                    dialog1.dismiss();
                                                }
                                            });

                                            dialog1.show();

                                        } else {
                                            creditbalance("");
                                        }
                                        // The confirmation dialog closes in both branches, right
                                        // after the request or the PIN prompt has started.
                                        dialog.cancel();
                                    }
                                });

                                tvCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }
                });

            // Lookup icon: it shows the progress, then fetches the list of codes for the picker on
            // a worker thread.
            imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // TPL reads the city list with a direct HTTP call and MSEDC
                                    // requests the billing unit list; for other opcodes only the
                                    // progress is hidden.
                                    if (opcode.equals("TPL")) {
                                        mobile_recharge3(clsVariables.DomailUrl(getApplicationContext()) + "getcity.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                                    } else if (opcode.equalsIgnoreCase("MSEDC")) {
                                        mobile_recharge4("http://offers.example/offer/billingunit.aspx");
                                    } else {
                                        customProgress.hideProgress();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
    }

    /**
     * Sends the payment on a worker thread. The URL is built there from the input fields, so it
     * uses their values at that moment.
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(LoanRepayment.this, getString(R.string.title_pleasewait), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String field = "";
                    if (opcode.equals("BAF")) {
                        field = "&field1=" + field1;
                    }
                     // circlecode is always 12 and rechargeType always Loan Repayment for payments
                     // from this screen; the reply goes to BILL_PAY.
                     mobile_recharge2(
                                    clsVariables.DomailUrl(getApplicationContext()) +
                                            "MobRecharge.aspx?UserName=" +
                                            URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                            "&Password=" +
                                            URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                            "&circlecode=" +
                                            "12" + "&operatorcode=" +
                                            opcode + "&number=" +
                                            URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8") +
                                            "&amount=" + URLEncoder.encode(etAmount.getVisibility()==View.VISIBLE?etAmount.getEditText().getText().toString():amount, "UTF-8") +
                                            "&PIN=" + URLEncoder.encode(pin, "UTF-8") +
                                            "&pinsecurity=" +
                                                    SharedPrefs.getString("pinsecurity", null) +
                                            "&rechargeType=Loan Repayment" +
                                            "&dob=na" +
                                            field
                            );

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Runs the payment through WebService. A reply goes to BILL_PAY, and an error hides the
     * progress and shows a plain Error dialog. An exception during setup sends its message to
     * BILL_PAY, where parsing fails and that message is shown.
     */
    private void mobile_recharge2(String url) {
        try {
            WebService webservice = new WebService(LoanRepayment.this, url, new OnTaskDoneListener() {

                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(BILL_PAY);
                }
            });
            webservice.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(BILL_PAY);
        }
    }

    /**
     * Reads the city list with a blocking HttpURLConnection on the calling thread, so it runs from
     * the lookup worker. Non-200 responses and exceptions still post CITY_SEARCHLIST so handler
     * hides the progress; their text does not parse as XML, so no picker opens.
     */
    private void mobile_recharge3(String url) {
        try {
            HttpURLConnection conn;

            conn = WebService.open(url);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                InputStreamReader stream = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(stream);
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                responseMobile = sb.toString();
                handler.sendEmptyMessage(CITY_SEARCHLIST);
            } else {
                responseMobile = "Error in request";
                handler.sendEmptyMessage(CITY_SEARCHLIST);
            }
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(CITY_SEARCHLIST);
        }
    }

    /**
     * Same pattern as mobile_recharge2, with the reply routed to BILLING_UNIT_LIST; on error the
     * progress is hidden and no list opens.
     */
    private void mobile_recharge4(String url) {
        System.out.println(url);
        try {
            WebService webservice = new WebService(LoanRepayment.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(BILLING_UNIT_LIST);
                }
            });
            webservice.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(BILLING_UNIT_LIST);
        }
    }

    /**
     * Same pattern, routed to SEARCHLIST for the HPG list request.
     */
    private void mobile_recharge5(String url) {
        System.out.println(url);
        try {
            WebService webservice = new WebService(LoanRepayment.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(SEARCHLIST);
                }
            });
            webservice.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(SEARCHLIST);
        }
    }

    /**
     * Runs the bill fetch; replies and setup failures both go to BILLFETCH, which hides the
     * progress and shows either the bill or a message.
     */
    private void sendfillfetch(String url) {
        try {
            WebService webservice = new WebService(LoanRepayment.this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(BILLFETCH);
                }
            });
            webservice.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(BILLFETCH);
        }
    }

    /**
     * Shows msg in the app's dialog layout. The Ok button dismisses the dialog held in
     * alertDialog, and each call to this method replaces that field.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final Rect r = new Rect();
        View decorView = getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);

        AlertDialog.Builder builder;

        View dialogView = LayoutInflater.from(LoanRepayment.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);

        tvDialogText.setText(msg);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        builder = new AlertDialog.Builder(LoanRepayment.this, R.style.NewDialog);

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
