/*
 * Runs a screen that fetches and pays a piped-gas bill for the operator code passed in the
 * launching intent. onCreate wires the inputs, and the fetch button and the pay flow each start a
 * worker thread. That thread builds a query URL from stored credentials and form values and passes
 * it to a request helper. Every helper stores the reply in responseMobile and posts a numbered
 * message to handler, which parses the reply as XML and updates the form: code 3 shows a fetched
 * bill, code 1 a payment result, and codes 2, 4 and 5 load pick lists that listSelect shows. In
 * this code only a successful fetch reply makes the pay button visible.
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

public class PipedGas extends AppCompatActivity {
    /**
     * etMobile holds a consumer number, LPG ID or mobile number depending on the chosen booking
     * type; etAmount is shown only when a fetch reply does not supply a fixed amount.
     */
    TextInputLayout etAmount, etMobile, etProcessingCycle, etSubdivisioncode, etGascode;
    TextView tvAmount, tvOperator, tvValue;
    AlertDialog alertDialog, dialog1;
    ImageView imgLogo, imgGascode, imgSubdivisioncode;
    LinearLayout ll_amount, liBilldetails, llGasCode, lin2, llSubdivision;
    Button bttnFetch, bttnRecharge;
    RecyclerView recyclerview;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    /**
     * Rebuilt from scratch on each successful fetch reply, one entry per label/value pair.
     */
    public ArrayList<GridItem> gridItems;
    /**
     * Booking type text chosen in the spinner, sent URL-encoded as field1 for the INDANE opcode;
     * it stays "" until a non-placeholder item is picked.
     */
    String field1 = "";
    Spinner sp;
    /**
     * Index 0 is a placeholder: the spinner listener compares its text and the pay button checks
     * position 0. The other three texts are also compared in the spinner listener and the fetch
     * validation, so a change here has to be made there too.
     */
    String[] service2 = {" - Select Booking Type - ", "Consumer No and Dealer Code", "LPG ID", "Mobile No",};
    ArrayAdapter<String> spinnerArrayAdapter;
    TextView tvHint;
    TextInputLayout etDealerCode;
    /**
     * responseMobile holds only the most recent reply body or exception message, written by the
     * request helpers just before they post to handler. sName is the name of the row last tapped
     * in a pick list and is copied into the gas agency field when that list's Ok is pressed.
     */
    String responseMobile = "", sName;
    /**
     * opcode comes from the intent and selects most branches below. amount holds the fixed bill
     * amount from a fetch reply; it is "0.000" until such a reply sets it and is reset to "0.000"
     * after a successful payment.
     */
    String opcode = "", amount = "0.000";
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    SharedPreferences SharedPrefs;
    /**
     * Replaced on each list reply (codes 2, 4, 5); adapter1 wraps this same list object.
     */
    private ArrayList<Product> mProductArrayList;
    private MyAdapter adapter1;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity, so handleMessage runs on the main thread and may touch views. Codes used: 0 shows
     * a message, 1 handles a payment reply, 3 a bill fetch, and 2, 4 and 5 list replies.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    // Code 0 shows the reply's message whatever its status, after hiding the
                    // amount input.
                    etAmount.setVisibility(View.GONE);
                    DocumentBuilderFactory dbf = null;
                    DocumentBuilder db = null;
                    try {
                        dbf = DocumentBuilderFactory.newInstance();
                        db = dbf.newDocumentBuilder();
                        // getBytes uses the platform default charset to turn the stored reply back
                        // into bytes for the XML parser.
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));


                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        // Only the first data element is read; a reply with none changes nothing
                        // apart from hiding the progress.
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);
                            // getValue throws if status or message is absent, which lands in the
                            // catch below and is shown as a dialog.
                            String Response = getValue("status", e);
                            String message = getValue("message", e);
                            // Both branches show the same message, so here a failure and a success
                            // look alike to the user.
                            if (Response.equals("Failed")) {
                                showCustomDialog(message);
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // A reply that is not XML, such as an exception message stored by a
                        // helper, fails to parse and its parser error text is shown.
                        showCustomDialog(e.getMessage());
                    }
                    break;

                case 1:
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {

                        DocumentBuilderFactory dbf2 = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db2 = dbf2.newDocumentBuilder();
                        InputSource is2 = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc2 = db2.parse(is2);
                        doc2.getDocumentElement().normalize();
                        NodeList nodeList2 = doc2.getElementsByTagName("data");
                        if (nodeList2.getLength() > 0) {
                            Element e2 = (Element) nodeList2.item(0);
                            String Response = getValue("status", e2);
                            String message = getValue("message", e2);

                            // Only an exact, case-sensitive "Success" resets the form; any other
                            // status leaves it as it is.
                            if (Response.equals("Success")) {

                                showCustomDialog(message);
                                // Returns the screen to the fetch stage: number cleared, fetch
                                // button shown, pay button, bill details and amount input hidden.
                                etMobile.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                etAmount.getEditText().getText().clear();
                                etAmount.setVisibility(View.GONE);
                                // Resetting amount means a later payment cannot reuse this bill's
                                // fixed amount without a new fetch.
                                amount = "0.000";
                                // dialog1 is the PIN dialog from the pay flow; it is null when PIN
                                // entry was never shown, hence the check.
                                if (dialog1 != null)
                                    dialog1.cancel();

                            } else {
                                // On failure the form, including any open PIN dialog, is left as
                                // it is.
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e2) {
                        showCustomDialog(e2.getMessage());
                    }
                    break;
                // Code 3 handles a bill fetch reply from sendfillfetch.
                case 3:

                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbf3 = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db3 = dbf3.newDocumentBuilder();
                        InputSource is3 = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc3 = db3.parse(is3);
                        doc3.getDocumentElement().normalize();
                        NodeList nodeList3 = doc3.getElementsByTagName("data");
                        if (nodeList3.getLength() > 0) {
                            Element e3 = (Element) nodeList3.item(0);
                            String status = getValue("status", e3);
                            String message = getValue("message", e3);
                            // autoamount and amount are read before the status check, so a reply
                            // missing either tag throws even on failure and shows the parser
                            // exception text instead of the message.
                            String autoamount = getValue("autoamount", e3);
                            // This local amount shadows the field of the same name, which is why
                            // the field is written as PipedGas.this.amount below.
                            final String amount = getValue("amount", e3);
                            if (status.equals("Success")) {

                                gridItems = new ArrayList<>();
                                try {
                                    // On success the message element carries JSON text. For
                                    // example {"data":[{"label":"Name","value":"X"}]} gives one
                                    // row "Name"/"X". A JSON error is only printed; rows parsed
                                    // before it are kept and the screen still moves to the pay
                                    // stage.
                                    JSONObject jsonObj = new JSONObject(message);
                                    // Getting JSON Array node
                                    JSONArray contacts = jsonObj.getJSONArray("data");
                                    for (int i = 0; i < contacts.length(); i++) {
                                        JSONObject c = contacts.getJSONObject(i);
                                        String label = c.getString("label");
                                        String value = c.getString("value");

                                        GridItem gridItem = new GridItem();
                                        gridItem.setName(label);
                                        gridItem.setValue(value);

                                        gridItems.add(gridItem);
                                    }
                                } catch (JSONException e4) {
                                    e4.printStackTrace();
                                }
                                // A new adapter and layout manager are set on every successful
                                // reply, so old rows are discarded.
                                customAdapterFetchLabels = new CustomAdapterFetchLabels(PipedGas.this, gridItems);
                                recyclerview.setAdapter(customAdapterFetchLabels);
                                recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                                // The reply amount is shown even when the user must type an
                                // amount.
                                tvAmount.setText("₹ " + amount);
                                bttnFetch.setVisibility(View.GONE);
                                bttnRecharge.setVisibility(View.VISIBLE);
                                liBilldetails.setVisibility(View.VISIBLE);
                                // Matches "yes" in any case. With autoamount "Yes" and amount
                                // "350.00", the field becomes "350.00" and the amount input is
                                // hidden, so creditbalance sends 350.00. Otherwise the input is
                                // shown and whatever the user types is sent instead.
                                if (autoamount.equalsIgnoreCase("yes")) {
                                    PipedGas.this.amount = amount;
                                    ll_amount.setVisibility(View.VISIBLE);
                                    etAmount.setVisibility(View.GONE);
                                } else {
                                    ll_amount.setVisibility(View.GONE);
                                    etAmount.setVisibility(View.VISIBLE);
                                    etAmount.requestFocus();
                                }
                            } else {
                                // A failure with an empty message falls back to the desc element;
                                // if desc is absent too, getValue throws, the exception is only
                                // printed, and an empty dialog is shown.
                                if (message.length() == 0) {
                                    String desc = "";
                                    try {
                                        desc = getValue("desc", e3);
                                    } catch (Exception ev) {
                                        ev.printStackTrace();
                                    }
                                    showCustomDialog(desc);
                                } else {
                                    showCustomDialog(message);
                                }
                            }
                        }
                    } catch (Exception e3) {
                        showCustomDialog(e3.getMessage());
                    }
                    break;
                // Code 2 handles the list reply read by mobile_recharge3, mapping each Recharge
                // element's Subdivision, Code and Id.
                case 2:
                    customProgress.hideProgress();
                    System.out.println("output.........." + responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilderFactory dbf5 = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db5 = dbf5.newDocumentBuilder();
                        InputSource is5 = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc5 = db5.parse(is5);
                        NodeList nodeList5;
                        doc5.getDocumentElement().normalize();

                        // getElementsByTagName searches the whole document, so Recharge elements
                        // at any depth are collected, in document order.
                        nodeList5 = doc5.getElementsByTagName("Recharge");

                        if (nodeList5.getLength() > 0) {
                            for (int i = 0; i < nodeList5.getLength(); i++) {

                                Node node5 = nodeList5.item(i);


                                if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e5 = (Element) node5;

                                    String subdivision = getValue("Subdivision", e5);

                                    String code = getValue("Code", e5);

                                    String id = getValue("Id", e5);

                                    // Arguments follow the order the filter uses when copying
                                    // items (Id, Bank, IFSCode), so Subdivision becomes the shown
                                    // row text and Code the value written to tvValue on tap.
                                    mProductArrayList.add(new Product(id, subdivision, code));
                                }

                                // The adapter is rebuilt on every pass over the same list object,
                                // so after the loop it holds all rows. With no Recharge elements,
                                // adapter1 keeps its earlier value, which may be null.
                                adapter1 = new MyAdapter(PipedGas.this, mProductArrayList);

                            }
                        }
                        // The pick list opens even when nothing was parsed. A parse failure, for
                        // example on the "Error in request" text, skips it and is only printed,
                        // with no dialog.
                        listSelect();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                    break;
                // Code 4 handles the list reply from mobile_recharge4, mapping Name to shown text
                // and Value to the code written to tvValue.
                case 4:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilderFactory dbf5 = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db5 = dbf5.newDocumentBuilder();
                        InputSource is5 = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc5 = db5.parse(is5);
                        NodeList nodeList5;
                        doc5.getDocumentElement().normalize();

                        nodeList5 = doc5.getElementsByTagName("Recharge");

                        if (nodeList5.getLength() > 0) {
                            for (int i = 0; i < nodeList5.getLength(); i++) {

                                Node node5 = nodeList5.item(i);


                                if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e5 = (Element) node5;

                                    String name = getValue("Name", e5);

                                    String value = getValue("Value", e5);

                                    String id = getValue("Id", e5);

                                    mProductArrayList.add(new Product(id, name, value));
                                }

                                adapter1 = new MyAdapter(PipedGas.this, mProductArrayList);

                            }
                        }
                        listSelect();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                    break;
                // Code 5 handles the gas agency list from mobile_recharge5 and parses exactly as
                // code 4 does.
                case 5:
                    customProgress.hideProgress();
                    System.out.println(responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilderFactory dbf5 = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db5 = dbf5.newDocumentBuilder();
                        InputSource is5 = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc5 = db5.parse(is5);
                        NodeList nodeList5;
                        doc5.getDocumentElement().normalize();

                        nodeList5 = doc5.getElementsByTagName("Recharge");

                        if (nodeList5.getLength() > 0) {
                            for (int i = 0; i < nodeList5.getLength(); i++) {

                                Node node5 = nodeList5.item(i);


                                if (node5.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e5 = (Element) node5;

                                    String name = getValue("Name", e5);

                                    String value = getValue("Value", e5);

                                    String id = getValue("Id", e5);

                                    mProductArrayList.add(new Product(id, name, value));
                                }

                                adapter1 = new MyAdapter(PipedGas.this, mProductArrayList);

                            }
                        }
                        listSelect();
                    } catch (Exception e5) {
                        e5.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Shows the progress on the calling thread, then requests the list from a worker thread. The
     * reply arrives as message 5.
     */
    private void SearchList() {
        try {
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The agency list is requested only when opcode is exactly "HPG".
                        if (opcode.equals("HPG"))
                            mobile_recharge5("http://offers.example/offer/gasagency.aspx");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Searchable list adapter used by listSelect. mOriginalValues keeps the full list and
     * mDisplayedValues the current filtered view. Both start as the very list object passed in, so
     * the adapter reads mProductArrayList directly rather than a copy.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            mOriginalValues = mProductArrayList;
            mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the Product; code needing the row data has to index
            // mDisplayedValues.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Standard row recycling: a new row inflates the layout once and caches its views in a
            // ViewHolder stored as the tag, and a reused row takes them back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            // The Bank field is the text a row shows.
            holder.tvName.setText(mDisplayedValues.get(position).Bank);

            // The listener is set again on every bind. It reads mDisplayedValues when tapped, so
            // after filtering it picks from the filtered list. It writes the row's code into
            // tvValue, the text view of the currently open listSelect dialog, and remembers the
            // name in sName for the dialog's Ok button.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tvValue.setText(mDisplayedValues.get(position).IFSCode);
                    sName = mDisplayedValues.get(position).Bank;
                }
            });
            return convertView;

        }

        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so mDisplayedValues is only swapped on the UI thread.
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // performFiltering always stores an ArrayList<Product> in values, which is
                    // what this cast expects.
                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged(); // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults(); // Holds the results of a filtering operation in values
                    ArrayList<Product> FilteredArrayNames = new ArrayList<Product>();

                    // Restores a full list from the displayed values if none is held; the
                    // constructor sets it, so this matters only when it was given null.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues);
                    } // saves the original data in mOriginalValues

                    // Case-insensitive prefix match using the default locale. For example "Ga"
                    // becomes "ga": "Gas One" matches, "Big Gas" does not.
                    if (constraint != null && constraint.length() != 0) {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String dataNames = mOriginalValues.get(i).Bank;
                            if (dataNames.toLowerCase().startsWith(constraint.toString())) {
                                // Matching items are copied into new Product objects, so the full
                                // list is never changed by filtering.
                                FilteredArrayNames.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
                            }
                        }
                        results.count = FilteredArrayNames.size();
                        results.values = FilteredArrayNames;
                    } else {
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    }

                    return results;
                }
            };
            return filter;
        }

        /**
         * Caches a row's views so getView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            LinearLayout llContainer;
            TextView tvName;
            TextView tvPrice;
        }

    }

    /**
     * Sends the payment request from a worker thread. pin is the text typed in the PIN dialog, or
     * "" when PIN security is off.
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Operator-specific extras: INDANE and HPG each add fields, and other opcodes
                    // add none.
                    String f1 = "", f2 = "";
                    String field = "";
                    // For INDANE, field1 is the booking type, URL-encoded, and field2 the dealer
                    // code as typed. The dealer code is cleared on every type change, so types
                    // without one send an empty field2.
                    if (opcode.equalsIgnoreCase("INDANE")) {
                        f1 = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                        f2 = "&field2=" + etDealerCode.getEditText().getText().toString();
                        field = f1 + f2;
                    }
                    // tvValue is assigned only inside listSelect, so the HPG branch needs the
                    // agency list to have been opened first. Otherwise the call on a null tvValue
                    // throws, the exception is only printed, and no request is sent.
                    if (opcode.equalsIgnoreCase("HPG")) {
                        f1 = "&field1=" + URLEncoder.encode(tvValue.getText().toString(), "UTF-8");
                        field = f1;
                    }
                    // Credentials are URL-encoded and the number is inserted as typed. The amount
                    // is the input's text when it is visible, else the stored fixed amount, for
                    // example "350.00". If Username or Password is absent, URLEncoder.encode gets
                    // null and throws; that is only printed and no request is sent. A missing
                    // pinsecurity value is appended as the text "null".
                    String url = clsVariables.DomailUrl(getApplicationContext()) + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12"
                            + "&operatorcode=" + opcode + "&number=" + etMobile.getEditText().getText().toString() + "&amount=" + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount) + "&PIN=" + pin + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null);

                    // These fixed parameters are appended before the operator extras.
                    url = url + "&rechargeType=Piped Gas" + "&dob=na" + field;

                    // The reply comes back to handler as message 1.
                    mobile_recharge2(url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the value of the first child node of the first descendant named tag. For example
     * <status>Success</status> gives "Success" and an empty <desc/> gives "". If no such tag
     * exists, item(0) is null and this throws NullPointerException.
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
     * Sends the payment request through WebService. On success the reply is stored and message 1
     * posted. onError hides the progress and shows "Error" without involving handler. An exception
     * while starting stores its message, which then fails XML parsing in case 1 and is shown as
     * the parser error.
     */
    private void mobile_recharge2(String url) {
        // the query holds the credentials and PIN, so only the address is printed
        System.out.println("Url: " + url.split("\\?")[0]);
        try {
            final WebService ws = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            ws.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Reads the reply synchronously on the calling thread, so it must run off the main thread, as
     * it does from the imgSubdivisioncode worker thread.
     */
    private void mobile_recharge3(String myurl) {
        try {
            // the query holds the credentials, so only the address is printed
            System.out.println("url: " + myurl.split("\\?")[0]);
//          Creating the connection instance
            HttpURLConnection urlConnection = WebService.open(myurl);
//          getting the response code
            int statusCode = urlConnection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
//              if the response is ok code we will get the input stream which will read the response
                BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                // readLine drops line breaks, so the lines are joined with no separator; this is
                // harmless for XML between tags.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder result = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
                responseMobile = result.toString();

            } else {
//              if the response code is not ok
                responseMobile = "Error in request";
            }
            // Message 2 is posted on success, on a non-OK status and on exception alike, so the
            // progress is always hidden by case 2.
            handler.sendEmptyMessage(2);
        } catch (Exception exception) {
            responseMobile = exception.getMessage();
            handler.sendEmptyMessage(2);
        }
    }
    /**
     * Same pattern as mobile_recharge2 but posts message 4 and prints the full URL.
     */
    private void mobile_recharge4(String myurl) {
        System.out.println(myurl);
        try {
            final WebService ws =new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {

                    responseMobile = output;
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            ws.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(4);
        }
    }
    /**
     * Same pattern again, posting message 5 for the gas agency list.
     */
    private void mobile_recharge5(String myurl) {
        System.out.println(myurl);
        try {
            final WebService ws =new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {

                    responseMobile = output;
                    handler.sendEmptyMessage(5);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            ws.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Sends the bill fetch request; the reply, or an exception message, reaches handler as message
     * 3.
     */
    private void sendfillfetch(String url) {
        // the query holds the credentials, so only the address is printed
        System.out.println(url.split("\\?")[0]);
        try {
            final WebService ws = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            ws.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Builds and shows a new message dialog on each call and stores it in alertDialog. Its OK
     * button dismisses whichever dialog alertDialog holds at the time it is tapped.
     */
    private void showCustomDialog(String message) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = PipedGas.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final View dialogView = LayoutInflater.from(PipedGas.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(message);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(PipedGas.this, R.style.NewDialog);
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
     * Shows the current adapter1 list in a non-cancelable dialog with a search box. It is called
     * from handler, so it runs on the main thread.
     */
    public void listSelect(){
        AlertDialog.Builder builder = new AlertDialog.Builder(PipedGas.this);
        LayoutInflater myLayout = PipedGas.this.getLayoutInflater();
        final View dialogView = myLayout.inflate(R.layout.list_view, null);
        final EditText etSearch = (EditText) dialogView.findViewById(R.id.search);
        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
        // Rebinds tvValue to this dialog's text view on every call. Row taps write the picked code
        // here, and creditbalance and the fetch request read it later, after the dialog has
        // closed.
        tvValue = dialogView.findViewById(R.id.tvIfsc);
        // adapter1 may be null if no list reply has built one; the list is then empty and the null
        // check below skips filtering.
        listView.setAdapter(adapter1);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters again from the full list, so deleting characters widens
                // the match.
                if (adapter1 != null) adapter1.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Not cancelable: only Ok or Cancel closes it.
        builder.setCancelable(false);
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dbInterface, int i) {
                // Ok copies sName into the gas agency field whichever list was loaded. With no row
                // tapped, sName is still the earlier pick or null, and the cursor is moved to the
                // end of the text.
                etGascode.getEditText().setText(sName);
                int pos = etGascode.getEditText().length();
                Selection.setSelection(etGascode.getEditText().getText(), pos);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        // getButton returns the buttons only once the dialog is shown, so their colours are set in
        // the show listener.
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
     * Plays the exit transition after super.onBackPressed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    /**
     * Reads the intent extras, binds the views, sets the layout for the opcode and wires all
     * listeners; nothing is fetched until a button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piped_gas);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        TextView tvTitle = findViewById(R.id.title_text);
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // Expects "Balance" in the preferences; a missing key returns null and trim() throws at
        // startup.
        tvBalance.setText("₹ " + SharedPrefs.getString("Balance", null).trim());
        tvTitle.setText(Html.fromHtml("Piped Gas"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(PipedGas.this, "right-to-left");
            }
        });

        String title = getIntent().getStringExtra("title");
        String imgurl = getIntent().getStringExtra("image");
        // The intent must carry "opcode": a null value throws at the first equalsIgnoreCase below.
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
        llGasCode = findViewById(R.id.llGasCode);
        etGascode = findViewById(R.id.etGascode);
        imgGascode = findViewById(R.id.imgGascode);
        tvHint = findViewById(R.id.tvHint);
        etDealerCode = findViewById(R.id.etDealerCode);
        lin2 = findViewById(R.id.lin2);
        sp = findViewById(R.id.sp);
        // Only INDANE gets spinner items; for other opcodes the spinner has no adapter, so its
        // listener has nothing to report.
        if (opcode.equalsIgnoreCase("INDANE")) {
            spinnerArrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, service2);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
            sp.setAdapter(spinnerArrayAdapter);
        }
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its text, so it must match service2[0] exactly
                // apart from case.
                if (!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select Booking Type - ")) {
                    field1 = parent.getItemAtPosition(position).toString();
                    etMobile.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.VISIBLE);
                    etDealerCode.setVisibility(View.GONE);
                    // Both inputs are cleared on every type change, so a number typed for one type
                    // is never sent under another.
                    etMobile.getEditText().setText("");
                    etDealerCode.getEditText().setText("");
                    etMobile.requestFocus();
                    // Only the consumer-number type shows the dealer code input; the other types
                    // hide it through the default set above.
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
        // INDANE hides the number input until a booking type is chosen; HPG shows it with the gas
        // agency row. Other opcodes keep the layout's defaults.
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
        // Both the icon and the field open the gas agency search.
        imgGascode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchList();
            }
        });
        etGascode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchList();
            }
        });

        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this code lin2 is made visible only for INDANE, so its visibility selects the
                // INDANE checks.
                if (lin2.getVisibility() == View.VISIBLE) {
                    // A hidden number input means the spinner is still on the placeholder, which
                    // hides it.
                    if (etMobile.getVisibility() == View.VISIBLE) {
                        if (field1.equalsIgnoreCase("Consumer No and Dealer Code")) {
                            if (etMobile.getEditText().getText().toString().equals("")) {
                                etMobile.requestFocus();
                                etMobile.setErrorEnabled(true);
                                etMobile.setError("Please Enter Consumer No");
                                return;
                            } else {
                                etMobile.setErrorEnabled(false);
                                if (etDealerCode.getEditText().getText().toString().equals("")) {
                                    etDealerCode.requestFocus();
                                    etDealerCode.setErrorEnabled(true);
                                    etDealerCode.setError("Please Enter Dealer Code");
                                    return;
                                } else {
                                    etDealerCode.setErrorEnabled(false);
                                }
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
                    // HPG needs a number and a non-empty gas agency field, though the request
                    // itself sends tvValue, the code picked in the list.
                    if (opcode.equalsIgnoreCase("HPG")) {
                        if (etMobile.getEditText().getText().toString().equals("")) {
                            etMobile.requestFocus();
                            etMobile.setErrorEnabled(true);
                            etMobile.setError("Please Enter Consumer No./ Mobile No./17-digit LPG ID");
                            return;
                        } else {
                            etMobile.setErrorEnabled(false);
                            if (etGascode.getEditText().getText().toString().equals("")) {
                                etGascode.requestFocus();
                                etGascode.setErrorEnabled(true);
                                etGascode.setError("Please Enter Gas Agency");
                                return;
                            } else {
                                etGascode.setErrorEnabled(false);
                            }
                        }
                    } else {
                        // Any other opcode only needs a number.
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
                    // The progress is hidden later by handler case 3 or by the helper's onError.
                    customProgress.showProgress(PipedGas.this, getString(R.string.title_pleasewait), false);
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String f1 = "", f2 = "";
                                String field = "";
                                // Same operator extras as creditbalance, so the fetch and the
                                // payment describe the same account.
                                if (opcode.equalsIgnoreCase("INDANE")) {
                                    f1 = "&field1=" + URLEncoder.encode(field1, "UTF-8");
                                    f2 = "&field2=" + etDealerCode.getEditText().getText().toString();
                                    field = f1 + f2;
                                }
                                if (opcode.equalsIgnoreCase("HPG")) {
                                    f1 = "&field1=" + URLEncoder.encode(tvValue.getText().toString(), "UTF-8");
                                    field = f1;
                                }
                                String url = clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                        + "&operatorcode=" + opcode + "&number=" + etMobile.getEditText().getText().toString() + field;
                                // The reply reaches handler as message 3, which shows the bill and
                                // the pay button on success.
                                sendfillfetch(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        etMobile.setFocusable(true);
        imgLogo = findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));

        // Picasso shows an animated placeholder while loading and a fallback image if the URL
        // fails.
        Picasso.get().load(imgurl).placeholder(R.drawable.progress_animation).error(R.drawable.nopreview).into(imgLogo);

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each opcode-specific check clears its error when it does not apply, so a message
                // left by an earlier tap disappears.
                if (opcode.equals("MSEDC") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etSubdivisioncode.requestFocus();
                    etSubdivisioncode.setErrorEnabled(true);
                    etSubdivisioncode.setError("Please enter billing unit");
                    return;
                } else {
                    etSubdivisioncode.setErrorEnabled(false);
                }
                if (opcode.equals("JHAR") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etProcessingCycle.requestFocus();
                    etProcessingCycle.setErrorEnabled(true);
                    etProcessingCycle.setError("Please select District/Type");
                    return;
                } else {
                    etProcessingCycle.setErrorEnabled(false);
                }
                if (opcode.equals("TPL") && etSubdivisioncode.getEditText().getText().toString().equals("")) {
                    etProcessingCycle.requestFocus();
                    etProcessingCycle.setErrorEnabled(true);
                    etProcessingCycle.setError("Please select city");
                    return;
                } else {
                    etProcessingCycle.setErrorEnabled(false);
                }
                // For INDANE the spinner must not be on the placeholder at index 0.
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
                    // For these opcodes an amount must be entered and must not start with '0':
                    // "0500" is rejected, "500" accepted.
                    if (opcode.equalsIgnoreCase("DGVCL") || opcode.equalsIgnoreCase("PGVCL") || opcode.equalsIgnoreCase("UGVCL")) {
                        if (etAmount.getEditText().getText().toString().length() == 0) {
                            etAmount.requestFocus();
                            etAmount.setErrorEnabled(true);
                            etAmount.setError("Please Enter Amount");
                            return;
                        } else {
                            etAmount.setErrorEnabled(false);
                            char c = etAmount.getEditText().getText().toString().charAt(0);
                            String ha = String.valueOf(c);
                            if (ha.equalsIgnoreCase("0")) {
                                etAmount.requestFocus();
                                etAmount.setErrorEnabled(true);
                                etAmount.setError("Please Enter Valid Amount");
                                return;
                            } else {
                                etAmount.setErrorEnabled(false);
                            }
                        }
                    }
                }
                // Whenever the amount input is visible it must be non-empty; for other opcodes a
                // value such as "0" passes.
                if (etAmount.getVisibility() == View.VISIBLE) {
                    if (etAmount.getEditText().getText().toString().equals("")) {
                        etAmount.requestFocus();
                        etAmount.setErrorEnabled(true);
                        etAmount.setError("Please enter amount");
                        return;
                    } else {
                        etAmount.setErrorEnabled(false);
                    }
                }
                ViewGroup viewGroup = findViewById(android.R.id.content);
                Rect displayRectangle = new Rect();
                Window window = PipedGas.this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PipedGas.this, R.style.NewDialog);
                final View dialogView = LayoutInflater.from(PipedGas.this).inflate(R.layout.confirm_recharge, viewGroup, false);
                ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

                tvOperator.setText(Html.fromHtml(title));
                // Uses the same choice of amount as creditbalance, so the confirmation shows what
                // will be sent.
                tvAmount.setText("₹ " + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount));
                tvMobile.setText(etMobile.getEditText().getText().toString());
                Picasso.get().load(imgurl).into(imgLogo);
                // Of these two focus requests the second wins, leaving focus on the
                // processing-cycle field.
                etSubdivisioncode.requestFocus();
                etProcessingCycle.requestFocus();
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setView(dialogView);
                TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                TextView bttnPay = dialogView.findViewById(R.id.bttnSubmit);
                final AlertDialog ad = alertDialogBuilder.create();
                bttnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing pinsecurity key counts as "on", so the PIN is asked for by
                        // default.
                        if (SharedPrefs.getString("pinsecurity", "on").equals("on")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PipedGas.this);
                            LayoutInflater myLayout = PipedGas.this.getLayoutInflater();
                            final View dialogViewInput = myLayout.inflate(R.layout.input_dailog2, null);
                            final EditText etRemarks = (EditText) dialogViewInput.findViewById(R.id.etRemarks2);
                            builder.setCancelable(false);
                            builder.setView(dialogViewInput);
                            Button bttnCan = dialogViewInput.findViewById(R.id.bttnCan);
                            Button bttnOK = dialogViewInput.findViewById(R.id.bttnOK);
                            // Kept in a field so handler case 1 can cancel it after a successful
                            // payment. OK does not close it, so each tap sends another request
                            // until success or Cancel.
                            dialog1 = builder.create();
                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    creditbalance(etRemarks.getText().toString());
                                }
                            });
                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    etRemarks.getText().clear();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        } else {
                            creditbalance("");
                        }
                        // The confirmation closes in both branches, right after the PIN dialog
                        // opens or the request starts.
                        ad.cancel();
                    }
                });
                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ad.dismiss();
                    }
                });


                ad.show();
            }
        });

        // Opens the city or billing-unit lookup, depending on opcode.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    customProgress.showProgress(PipedGas.this, getString(R.string.title_pleasewait), false);
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // TPL uses the blocking mobile_recharge3 on this worker thread,
                                // with the reply as message 2. MSEDC uses mobile_recharge4, with
                                // the reply as message 4. Any other opcode sends nothing.
                                if (opcode.equals("TPL")) {
                                    String url = clsVariables.DomailUrl(getApplicationContext()) + "getcity.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
                                    mobile_recharge3(url);
                                } else if (opcode.equalsIgnoreCase("MSEDC")) {
                                    mobile_recharge4("http://offers.example/offer/billingunit.aspx");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
