/*
 * Shows an account ledger for a chosen date range and user. onCreate fills both date fields with
 * today's date in dd-MM-yyyy form, wires two Material date pickers and a user spinner, then starts
 * two requests. getsearch2 fetches the user list, and parseResult2 turns it into the parallel
 * lists griditem and worldlist that back the spinner. getsearch fetches the ledger, and
 * parseResult spreads it into seven parallel string arrays from which the table rows are built.
 * The spinner choice is kept in UserId and sent as rtype on the next search, while both requests
 * share mProgressBar, shown when a request starts and hidden when it finishes or fails.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import maes.tech.intentanim.CustomIntent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements View.OnClickListener so every table cell built by getTextView and getTextView3 can
 * pass this activity as its click listener.
 */
public class AccountReport extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened in onCreate on the "MyPrefs" file; getsearch and getsearch2 read the Username and
     * Password entries from it, so it must be set before either request is built.
     */
    SharedPreferences SharedPrefs;
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private ProgressBar mProgressBar;
    Intent intent;
    /**
     * fromstring and tostring hold today's date as first shown. UserId is the rtype value sent
     * with each search, and it stays the literal text "null" until the spinner selects an entry
     * past the first.
     */
    String fromstring = "", tostring = "", UserId = "null";

    Button bttnSearch;
    EditText etFrom, etTo;
    ImageButton imgFrom, imgTo;
    ImageView imgErrow;
    Spinner spUsers;

    private ArrayList<GridItem7> mGridData;

    MaterialToolbar toolbar;

    /**
     * id through date are parallel ledger columns. parseResult replaces all seven with arrays of
     * the same length, one slot per Recharge element, and getsearch reads slot i of each to build
     * row i. Until a search succeeds, each holds a single entry.
     */
    String id[] = {
            "1"
    };


    String credit[] = {
            "1"
    };

    String debit[] = {
            "1"
    };

    String balance[] = {
            "1"
    };


    String type[] = {
            "1"
    };

    String user[] = {
            "1"
    };

    String date[] = {
            "1"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_report);
        AccountReport.this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(Html.fromHtml("<small>" + "Account Report" + "</small>"));
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Account Report"));
        // Closing from the toolbar plays the same right-to-left transition as onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountReport.this.finish();
                CustomIntent.customType(AccountReport.this, "right-to-left");
            }
        });

        spUsers = (Spinner) findViewById(R.id.spUsers);
        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        imgErrow = (ImageView) findViewById(R.id.imgErrow);
        imgFrom = (ImageButton) findViewById(R.id.imgFrom);
        imgTo = (ImageButton) findViewById(R.id.imgTo);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);

        Calendar c = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();

        // Calendar.MONTH counts from zero, hence the +1. c and c1 are both the current time, so
        // From and To start equal.
        String from_set_month = "" + (c.get(Calendar.MONTH) + 1);
        String from_set_day = "" + (c.get(Calendar.DAY_OF_MONTH));
        String to_set_month = "" + (c1.get(Calendar.MONTH) + 1);
        String to_set_day = "" + (c1.get(Calendar.DAY_OF_MONTH));

        // dd-MM-yyyy with zero-padded day and month
        fromstring = (from_set_day.length() == 1 ? "0" + from_set_day : from_set_day)
                + "-" + (from_set_month.length() == 1 ? "0" + from_set_month : from_set_month) + "-" + (c.get(Calendar.YEAR));

        // Example: day 5 and month index 2 give "05-03-" plus the four-digit year, the same form
        // the pickers write and the server receives.
        etFrom.setText(fromstring);

        tostring = (to_set_day.length() == 1 ? "0" + to_set_day : to_set_day)
                + "-" + (to_set_month.length() == 1 ? "0" + to_set_month : to_set_month) + "-" + (c1.get(Calendar.YEAR));

        etTo.setText(tostring);


        // date1 and date2 seed the two pickers' initial selections.
        Date date1 = c.getTime();
        Date date2 = c1.getTime();

        // The picker treats its selection as a UTC instant, so the local zone offset is added to
        // now before seeding. At 02:00 local in a zone five hours ahead of UTC, the raw instant
        // falls on the previous UTC day, and adding the offset moves it onto the local calendar
        // day.
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("From Date");
        // Now we add the selection made to that view because if the user
        // does not select a date but hits the ok button by mistake, this
        // value of our initial selection is the one we will get
        builder.setSelection(date1.getTime() + c.getTimeZone().getOffset(date1.getTime()));
        // mdp1 is built once and reused, so each tap on the field or its icon shows the same
        // instance.
        final MaterialDatePicker mdp1 = builder.build();

        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mdp1.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");

            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mdp1.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");

            }
        });
        // The selection is milliseconds at UTC midnight of the chosen day, so the formatter is set
        // to UTC. Formatting in a zone behind UTC would otherwise show the previous day.
        mdp1.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                Date date = new Date((long) selection);

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = format.format(date);

                etFrom.setText(formattedDate);
            }
        });

        MaterialDatePicker.Builder<Long> builder1 = MaterialDatePicker.Builder.datePicker();
        builder1.setTitleText("To Date");
        // Same local-offset seeding as the From picker.
        builder1.setSelection(date2.getTime() + c1.getTimeZone().getOffset(date2.getTime()));
        final MaterialDatePicker mdp2 = builder1.build();

        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mdp2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");

            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mdp2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");

            }
        });
        // Mirrors the From listener, writing dd-MM-yyyy into etTo.
        mdp2.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                Date date = new Date((long) selection);

                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = format.format(date);

                etTo.setText(formattedDate);
            }
        });


        // The arrow icon opens the spinner's dropdown as if the spinner itself were tapped.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spUsers.performClick();
            }
        });


        // griditem and worldlist are filled in step by parseResult2, so spinner position i maps to
        // griditem entry i. Position 0 is sent as the text "null"; any other position sends that
        // entry's Id as rtype.
        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                UserId = i == 0 ? "null" : griditem.get(i).getOpcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The user-list request starts first and the ledger search right after, both using today's
        // range. getsearch builds its URL at once, before any spinner selection event, so this
        // first search sends rtype "null".
        getsearch2();
        getsearch();

        // Each tap reads the current date fields and UserId afresh.
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch();
            }
        });


    }


    /**
     * Row layout: fills the table width, with a 2px left and bottom margin separating cells.
     */
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }


    /**
     * Converts 20dp to pixels, where the +0.1f absorbs float error before truncation: density 2.0
     * gives 40 and density 1.5 gives 30. Cells get this fixed height and wrap their width.
     */
    private TableRow.LayoutParams getLayoutParams2() {
        int twentyDP = (int) ((20 * getApplicationContext().getResources().getDisplayMetrics().density) + 0.1f);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                twentyDP);

        params.setMargins(2, 0, 0, 2);
        return params;
    }

    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        );
    }


    /**
     * Data cell: the title is uppercased, so server values appear in capitals, and bgColor fills
     * the cell behind the text.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title.toUpperCase());
        tv.setTextColor(color);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(14);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams2());
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * Header cell: built the same way as getTextView but with no background colour set.
     */
    private TextView getTextView3(int id, String title, int color, int typeface) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title.toUpperCase());
        tv.setTextColor(color);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(14);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setLayoutParams(getLayoutParams2());
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the text of the first child of the first tag element under element, or "" if that
     * element has no children, as with <Debit/>. If no tag element exists, item(0) is null and the
     * call throws; callers either catch that or let it end the parse.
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
     * Sends the stored credentials, the date range and UserId to acreport.aspx. The dates go
     * unencoded, since dd-MM-yyyy holds only digits and hyphens.
     */
    private void getsearch() {
        try {
            String url = clsVariables.DomailUrl(getApplicationContext()) +
                    "acreport.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&from=" + etFrom.getText().toString() +
                    "&to=" + etTo.getText().toString() +
                    "&rtype=" + URLEncoder.encode(UserId, "UTF-8")
            ;

            // Looked up again here because both requests share this field.
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService webservice = new WebService(AccountReport.this, url,
                    new OnTaskDoneListener() {

                        @Override
                        public void onTaskDone(String responseData) {
                            // parseResult returns "found" only when at least one Recharge element
                            // was read in full; issuccess is then 0, and 1 otherwise.
                            String parser = parseResult(responseData);

                            System.out.println("parser: " + parser);

                            Integer issuccess = (parser.equals("found")) ? 0 : 1;

                            // Runs on every response: clearing the table and redrawing the header
                            // means a search with no data leaves just the header row, never rows
                            // from an earlier search.
                            addHeaders();

                            if (issuccess == 0) {

                                // All seven arrays share this length, since parseResult sizes them
                                // together.
                                final int numRowsToAdd = id.length;

                                final TableLayout table = (TableLayout)
                                        findViewById(R.id.table);

                                for (int counter = 0; counter < numRowsToAdd; counter++) {
                                    final TableRow row = new TableRow(AccountReport.this);
                                    row.setLayoutParams(getLayoutParams());

                                    // View ids are numbered column by column: for n rows, column k
                                    // gets ids k*n+1 to k*n+n. With n=3, Id cells get 1-3, Credit
                                    // 4-6, and so on up to 19-21 for Date, while header cells use
                                    // id 0.
                                    row.addView(getTextView(counter + 1, id[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                                    // Credit comes before Debit here, matching the header order in
                                    // addHeaders rather than the order parseResult reads them.
                                    row.addView(getTextView(counter + 1 + id.length, credit[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                                    row.addView(getTextView(counter + 1 + id.length + credit.length, debit[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                                    row.addView(getTextView(counter + 1 + id.length + credit.length + debit.length, balance[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                                    row.addView(getTextView(counter + 1 + id.length + credit.length + debit.length + balance.length, type[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                                    row.addView(getTextView(counter + 1 + id.length + credit.length + debit.length + balance.length + type.length, user[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                                    row.addView(getTextView(counter + 1 + id.length + credit.length + debit.length + balance.length + type.length + user.length, date[counter], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));


                                    table.addView(row, getTblLayoutParams());
                                }


                            } else if (issuccess == 1) {
                                Toast.makeText(AccountReport.this, "No data found",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(AccountReport.this, responseData,
                                        Toast.LENGTH_SHORT).show();
                            }


                            mProgressBar.setVisibility(View.GONE);
                        }

                        // Hides the progress bar and shows a toast, leaving the table as it was.
                        public void onError() {
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(AccountReport.this, "Error", Toast.LENGTH_SHORT).show();
                        }

                    });
            webservice.execute();
            // The bar is shown after execute; onTaskDone or onError hides it again.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception cv) {
            // Any failure while building the URL lands here, such as a missing Username or
            // Password making URLEncoder.encode throw, and no request is sent.
            cv.printStackTrace();
        }
    }


    // Loads the user list for the spinner
    private void getsearch2() {
        try {
            // Requests the user list from getypes.aspx with the same stored credentials.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "getypes.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService webservice = new WebService(AccountReport.this, url,
                    new OnTaskDoneListener() {

                        @Override
                        public void onTaskDone(String responseData) {


                            // parseResult2 replaces griditem and worldlist on every call before
                            // parsing, so a failed parse leaves both lists, and then the spinner,
                            // empty.
                            parseResult2(responseData);

                            Integer issuccess = 1;


                            if (issuccess == 1) {

                                ArrayAdapter<String> adapter;
                                // worldlist supplies the spinner's labels; griditem, in the same
                                // order, supplies the Id looked up in onItemSelected.
                                adapter = new ArrayAdapter<String>(AccountReport.this,
                                        android.R.layout.simple_spinner_item, worldlist);
                                adapter.setDropDownViewResource(R.layout.simple_dialog);
                                spUsers.setAdapter(adapter);

                            } else {
                                Toast.makeText(AccountReport.this, responseData,
                                        Toast.LENGTH_SHORT).show();
                            }
                            mProgressBar.setVisibility(View.GONE);
                        }

                        public void onError() {
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(AccountReport.this, "Error", Toast.LENGTH_SHORT).show();
                        }

                    });
            webservice.execute();
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception cv) {
            cv.printStackTrace();
        }
    }


    /**
     * Parallel lists from parseResult2: griditem holds each user's name and Id, and worldlist
     * holds just the names shown in the spinner. Both stay null until the first user-list
     * response.
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;

    /**
     * Parses the response as XML and, for each Recharge element, stores its User text as title and
     * its Id as opcode. A missing User or Id tag throws inside the loop, which keeps the entries
     * read before it and drops the rest.
     */
    private void parseResult2(String result) {
        try {
            System.out.println(result);
            String XmlString = result;

            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();

            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder;
                dBuilder = dbFactory.newDocumentBuilder();

                InputSource is = new InputSource(new ByteArrayInputStream(XmlString.getBytes()));

                Document doc = null;

                try {
                    doc = dBuilder.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("Recharge");

                    GridItem item;

                    if (nList.getLength() > 0) {
                        for (int temp = 0; temp < nList.getLength(); temp++) {

                            Node nNode = nList.item(temp);

                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                                Element eElement = (Element) nNode;

                                item = new GridItem();

                                String MobileNo = getValue("User", eElement);
                                String Id = getValue("Id", eElement);


                                item.setTitle(MobileNo);
                                item.setOpcode(Id);


                                griditem.add(item);
                                worldlist.add(MobileNo);


                            }
                        }
                    } else {
                        // A response with no Recharge elements shows this toast and leaves both
                        // lists empty.
                        Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception cv) {
                    cv.printStackTrace();
                }
            } catch (Exception cv) {
                cv.printStackTrace();
            }
        } catch (Exception cv) {
            cv.printStackTrace();
        }
    }


    /**
     * Parses the ledger XML into the seven column arrays. The arrays are replaced only when at
     * least one Recharge element exists, so a response with none keeps the previous arrays and
     * returns "notfound".
     */
    private String parseResult(String result) {
        try {
            System.out.println(result);
            String XmlString = result;
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder;
                dBuilder = dbFactory.newDocumentBuilder();

                InputSource is = new InputSource(new ByteArrayInputStream(XmlString.getBytes()));

                Document doc = null;
                try {
                    doc = dBuilder.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("Recharge");


                    if (nList.getLength() > 0) {
                        // All seven arrays are sized together to the element count, keeping them
                        // parallel for the row loop in getsearch.
                        id = new String[nList.getLength()];
                        debit = new String[nList.getLength()];
                        credit = new String[nList.getLength()];
                        balance = new String[nList.getLength()];
                        type = new String[nList.getLength()];
                        user = new String[nList.getLength()];
                        date = new String[nList.getLength()];

                        for (int temp = 0; temp < nList.getLength(); temp++) {

                            Node nNode = nList.item(temp);

                            if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                                Element eElement = (Element) nNode;

                                String slID = getValue("Id", eElement);

                                String Debit = getValue("Debit", eElement);
                                String Credit = getValue("Credit", eElement);
                                String Balance = getValue("Balance", eElement);
                                String Type = getValue("TransactionType", eElement);
                                // User is optional: when the tag is absent, getValue throws, the
                                // empty catch swallows it, and the cell shows "-". Any other
                                // missing tag aborts the parse, and the method returns "notfound".
                                String User = "-";


                                try {
                                    User = getValue("User", eElement);
                                } catch (Exception bvc) {

                                }

                                String Date = getValue("Date", eElement);

                                id[temp] = slID;
                                debit[temp] = Debit;
                                credit[temp] = Credit;
                                balance[temp] = Balance;
                                type[temp] = Type;
                                user[temp] = User;
                                date[temp] = Date;


                            }
                        }
                        // Reached only after every element was read without an exception.
                        return "found";
                    }


                } catch (Exception cv) {
                    cv.printStackTrace();
                }

            } catch (Exception cv) {
                cv.printStackTrace();
            }
        } catch (Exception cv) {
            cv.printStackTrace();
        }
        return "notfound";
    }


    /**
     * Clears every row, header included, then adds one header row with the seven column titles in
     * the same order getsearch fills its cells.
     */
    public void addHeaders() {

        final TableLayout table = (TableLayout)
                findViewById(R.id.table);

        table.removeAllViews();
        final TableRow row = new TableRow(AccountReport.this);
        row.setLayoutParams(getLayoutParams());

        row.addView(getTextView3(0, "ID", Color.WHITE, Typeface.BOLD));
        row.addView(getTextView3(0, "CREDIT", Color.WHITE, Typeface.BOLD));
        row.addView(getTextView3(0, "DEBIT", Color.WHITE, Typeface.BOLD));
        row.addView(getTextView3(0, "BALANCE", Color.WHITE, Typeface.BOLD));
        row.addView(getTextView3(0, "TYPE", Color.WHITE, Typeface.BOLD));
        row.addView(getTextView3(0, "USER", Color.WHITE, Typeface.BOLD));
        row.addView(getTextView3(0, "DATE", Color.WHITE, Typeface.BOLD));

        table.addView(row, getTblLayoutParams());
    }


    /**
     * Plays the same right-to-left transition as the toolbar's navigation button after the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(this, "right-to-left");
    }


}
