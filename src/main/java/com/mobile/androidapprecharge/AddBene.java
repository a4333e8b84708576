/*
 * Registers a bank beneficiary and offers a searchable IFSC picker. Button clicks check the form
 * on the UI thread, then start a background thread that builds a URL-encoded query from
 * SharedPreferences values and form text. That query goes to WebService through mobile_recharge2
 * (add beneficiary) or mobile_recharge3 (IFSC list). Each callback stores the raw reply in
 * responseMobile and posts message 0 or 1 to handler, which parses the XML and updates the views.
 * The IFSC dialog's rows write the chosen code into tvIfsc, and its Ok button copies that code
 * into the IFSC field.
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
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBene extends Fragment {


    /**
     * "MyPrefs" store. It supplies Username, Password, sendermobile and senderid for the requests,
     * and receives the raw reply under "data" after a beneficiary is added.
     */
    SharedPreferences SharedPrefs;

    TextInputLayout etAccountNo, etName, etIFSC, etOTP;
    Button bttnSubmit, bttnOTP;
    ProgressDialog progressDialog;

    CustomProgress customProgress;
    /**
     * Last server reply, or an exception message, shared between the WebService callbacks and
     * handler. Each new request overwrites it, so handler always parses the most recent reply.
     */
    String responseMobile = "";
    /**
     * Filled from the reply's "id" element when the server answers "OTP sent".
     */
    String senderid = "";
    String mobile = "";
    String name = "";

    ImageView imgIfsc;
    View rootView;
    /**
     * Built only when an IFSC reply holds at least one Recharge element. Otherwise it keeps
     * whatever it held before, possibly null.
     */
    private MyAdapter adapter1;


    /**
     * Replaced by a new list on every IFSC reply. The adapter receives this same instance as both
     * its original and displayed list.
     */
    private ArrayList<Product> mProductArrayList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_add_bene, container, false);


        SharedPrefs = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        etAccountNo = rootView.findViewById(R.id.etAccountNo);
        etName = rootView.findViewById(R.id.etName);
        etIFSC = rootView.findViewById(R.id.etIFSC);
        etOTP = rootView.findViewById(R.id.etOTP);
        imgIfsc = rootView.findViewById(R.id.imgIfsc);
        bttnSubmit = rootView.findViewById(R.id.bttnSubmit);
        bttnOTP = rootView.findViewById(R.id.bttnOTP);

        // The IFSC icon shows the shared progress spinner, then runs the lookup on a new thread so
        // the network call stays off the UI thread.
        imgIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Credentials are URL-encoded. For example, a username "a b@c" becomes
                            // "a+b%40c". If a preference is missing, getString returns null and
                            // URLEncoder.encode throws, which the catch below only prints.
                            String url = clsVariables.DomailUrl(getContext()) + "getifsc.aspx?"
                                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

                            mobile_recharge3(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        });

        // Fields are checked in the order account number, IFSC, name. The first empty one gets
        // focus and an error message, and later fields are not checked on that click. Each field
        // that passes has its error cleared.
        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (etAccountNo.getEditText().getText().toString().equals("")) {
                    etAccountNo.requestFocus();
                    etAccountNo.setErrorEnabled(true);
                    etAccountNo.setError("Please enter account no");

                } else {
                    etAccountNo.setErrorEnabled(false);

                    if (etIFSC.getEditText().getText().toString().equals("")) {
                        etIFSC.requestFocus();
                        etIFSC.setErrorEnabled(true);
                        etIFSC.setError("Please enter IFSC");
                    } else {
                        etIFSC.setErrorEnabled(false);
                        if (etName.getEditText().getText().toString().equals("")) {
                            etName.requestFocus();
                            etName.setErrorEnabled(true);
                            etName.setError("Please enter name");
                        } else {
                            etName.setErrorEnabled(false);
                            customProgress = CustomProgress.getInstance();
                            customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Both benemobile and mobile carry the stored sendermobile
                                        // value. The form text is encoded too, so a name "A B" is
                                        // sent as "A+B".
                                        String url = clsVariables.DomailUrl(getContext()) + "addbene.aspx?"
                                                + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                                + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                + "&benemobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")
                                                + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")
                                                + "&senderid=" + URLEncoder.encode(SharedPrefs.getString("senderid", null), "UTF-8")
                                                + "&benename=" + URLEncoder.encode(etName.getEditText().getText().toString(), "UTF-8")
                                                + "&beneifsc=" + URLEncoder.encode(etIFSC.getEditText().getText().toString(), "UTF-8")
                                                + "&accountno=" + URLEncoder.encode(etAccountNo.getEditText().getText().toString(), "UTF-8");

                                        // This call routes the reply to handler message 0, the
                                        // add-beneficiary branch.
                                        mobile_recharge2(url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        }
                    }
                }
            }
        });

        // The OTP button requires a non-empty OTP before it shows the spinner.
        bttnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etOTP.getEditText().getText().toString().equals("")) {
                    etOTP.requestFocus();
                    etOTP.setErrorEnabled(true);
                    etOTP.setError("Please Enter OTP");
                } else {
                    etOTP.setErrorEnabled(false);
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    thread.start();
                }
            }
        });


        return rootView;

    }

    /**
     * Returns the value of the first child node of the first descendant named tag. If that element
     * is empty, such as <status/>, it returns "". If no element with that tag exists, item(0) is
     * null and a NullPointerException propagates to the caller's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String mValue = "";
        if (node != null) {
            mValue = nodes.item(0).getNodeValue();
        }
        return mValue;
    }

    /**
     * Starts a WebService request whose reply goes to handler message 0. On error, the spinner is
     * hidden and an "Error" dialog is shown directly. If building the request throws, the
     * exception message takes the reply's place and is still posted.
     */
    private void mobile_recharge2(String url) {
        try {
            WebService send = null;
            // Logs the URL with the Password value masked. The regex replaces everything after
            // "Password=" up to the next "&", so "Password=x1&mobile=..." prints as
            // "Password=***&mobile=...".
            System.out.println("output:........" + url.replaceAll("Password=[^&]*", "Password=***"));
            send = new WebService(getActivity(), url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String Response) {


                    responseMobile = Response;
                    // The reply is stored before the message is sent so that handler reads this
                    // reply and not an older one.
                    handler.sendEmptyMessage(0);
                }
            });
            send.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Same flow as mobile_recharge2, but the reply goes to handler message 1, which builds the
     * IFSC list.
     */
    private void mobile_recharge3(String url) {
        try {
            WebService send = null;
            System.out.println("output:........" + url.replaceAll("Password=[^&]*", "Password=***"));
            send = new WebService(getActivity(), url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }

                @Override
                public void onTaskDone(String Response) {


                    responseMobile = Response;
                    handler.sendEmptyMessage(1);
                }
            });
            send.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Shows message in the my_dialog layout, wrapped in an AlertDialog styled with NewDialog. The
     * content view is passed as parent with attachToRoot false, so layout params resolve without
     * attaching the view there.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);

        // inflate the custom alert dialog layout
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);


        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The Ok listener is attached after show(). That still works because it refers to the
        // already inflated dialogView and the final alertDialog.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * List adapter for bank rows that filters by bank-name prefix. Tapping a row writes that
     * bank's IFSCode into the enclosing fragment's tvIfsc.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed

        /**
         * Both fields start as the same list. Filtering replaces only mDisplayedValues, so
         * mOriginalValues keeps the full set for later searches.
         */
        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            this.mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // The count follows the filtered list, so the ListView shows only matching banks.
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row inflates ifsc_row and caches its views in a ViewHolder tag. A recycled row
            // reuses the cached views instead of looking them up again.
            if (convertView == null) {
                holder = new MyAdapter.ViewHolder();

                convertView = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = convertView.findViewById(R.id.llContainer);
                holder.tvName = convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);

            // The listener is set on every bind so that a recycled row points to its current
            // position. The Product is looked up in mDisplayedValues when the row is clicked.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    final FilterResults results = new FilterResults();
                    final ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    // If the original list is null, it is rebuilt from the displayed list so that
                    // filtering always has a source.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues);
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
                        results.values = mOriginalValues;
                    } else {
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {

                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swaps in the filtered list and refreshes the ListView. results.values always
                    // holds an ArrayList<Product> built above, so the cast holds.
                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }
            };
        }

        /**
         * Holds the row views found once per inflated row.
         */
        private class ViewHolder {

            TextView tvName, tvPrice;
            LinearLayout llContainer;
        }
    }

    /**
     * TextView in the currently open IFSC dialog. Adapter row clicks write the selected code here,
     * and the dialog's Ok button reads it.
     */
    TextView tvIfsc;

    /**
     * Dispatches on message.what. Message 0 is the add-beneficiary reply and 1 is the IFSC list; 2
     * and 3 dismiss progressDialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case 0:
                    // The spinner is hidden before parsing so it closes even when the reply is
                    // malformed.
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: " + responseMobile);
                        org.w3c.dom.Document doc = null;
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The reply string is turned into bytes for the DOM parser. Any parse
                        // failure falls to the catch below.
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        doc = db.parse(is);

                        // Adjacent text nodes are merged, so the single child that getValue reads
                        // holds the element's full text.
                        doc.getDocumentElement().normalize();


                        String status = "";
                        String webstatus = "";
                        // Only the first <data> element is read, shaped like
                        // <data><status>Success</status><message>OTP
                        // sent</message><id>..</id></data>.
                        NodeList nList1 = doc.getElementsByTagName("data");
                        if (nList1.getLength() > 0) {
                            Node nNode = nList1.item(0);


                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                Element eElement = (Element) nNode;
                                status = getValue("status", eElement);
                                webstatus = getValue("message", eElement);

                                // There are three outcomes, compared exactly and case-sensitively.
                                // "OTP sent" switches the form to the OTP step. "Beneficiary
                                // added" clears the form, saves the reply and shows the message.
                                // Anything else just shows the server's message.
                                if (status.equals("Success") && webstatus.equals("OTP sent")) {
                                    senderid = getValue("id", eElement);
                                    bttnSubmit.setVisibility(View.GONE);
                                    bttnOTP.setVisibility(View.VISIBLE);
                                    etOTP.setVisibility(View.VISIBLE);
                                    // The name field is locked while the OTP step is shown.
                                    etName.setEnabled(false);
                                } else if (status.equals("Success") && webstatus.equals("Beneficiary added")) {
                                    etAccountNo.getEditText().getText().clear();
                                    etIFSC.getEditText().getText().clear();
                                    etName.getEditText().getText().clear();
                                    final SharedPreferences.Editor editor = SharedPrefs.edit();
                                    editor.putString("data", responseMobile);
                                    // commit() writes the reply synchronously before the
                                    // confirmation dialog appears.
                                    editor.commit();
                                    showCustomDialog(webstatus);
                                } else {
                                    showCustomDialog(webstatus);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Parse failures, including a tag missing in getValue, surface as a dialog
                        // showing the exception message.
                        showCustomDialog(ex.getMessage());
                    }
                    break;

                case 1:
                    customProgress.hideProgress();
                    try {
                        // A new list is created on each reply, so repeated lookups do not stack
                        // earlier banks onto the list.
                        mProductArrayList = new ArrayList<Product>();
                        org.w3c.dom.Document doc = null;
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        doc = db.parse(is);

                        doc.getDocumentElement().normalize();


                        NodeList nList1 = doc.getElementsByTagName("Recharge");
                        if (nList1.getLength() > 0) {
                            for (int i = 0; i < nList1.getLength(); i++) {
                                Node nNode = nList1.item(i);

                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) nNode;
                                    String bank = getValue("Bank", eElement);
                                    String ifsc = getValue("IFSCode", eElement);
                                    String id = getValue("Id", eElement);

                                    Product p = new Product(id, bank, ifsc);
                                    mProductArrayList.add(p);
                                }
                            }

                            // When the reply has no Recharge elements, no adapter is built, and
                            // the ListView gets the previous adapter1 or null.
                            adapter1 = new MyAdapter(getActivity(), mProductArrayList);
                        }

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        LayoutInflater factory = getActivity().getLayoutInflater();
                        final View view = factory.inflate(R.layout.list_view, null);

                        EditText etSearch = view.findViewById(R.id.search);
                        ListView lv = view.findViewById(R.id.listView);
                        // tvIfsc is reassigned to this dialog's view, so adapter row clicks write
                        // into the dialog the user is currently seeing.
                        tvIfsc = view.findViewById(R.id.tvIfsc);

                        lv.setAdapter(adapter1);

                        etSearch.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                // Filters on every keystroke. The null check covers the case where
                                // no list was ever loaded.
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
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(view);
                        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Copies tvIfsc into the IFSC field, which is empty if no row was
                                // tapped, and moves the cursor to the end. An 11-character code
                                // puts the cursor at 11.
                                etIFSC.getEditText().setText(tvIfsc.getText().toString());
                                int position = etIFSC.getEditText().length();
                                Editable etext = etIFSC.getEditText().getText();
                                Selection.setSelection(etext, position);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        final AlertDialog dialog = alertDialogBuilder.create();
                        // Button colors are set in onShow because getButton returns the dialog's
                        // buttons only once the dialog is created and shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog1) {

                                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        dialog.show();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                // Displays responseMobile as HTML inside a WebView placed in an alert dialog with
                // the app name as its title.
                case 2: {
                    progressDialog.dismiss();
                    WebView webView = new WebView(getActivity());
                    webView.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(webView);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                }

                // Only dismisses progressDialog and shows nothing.
                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

}
