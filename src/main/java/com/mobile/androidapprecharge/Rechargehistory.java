/*
 * Shows the user's recharge records for a chosen date range in a grid, using XML replies fetched
 * from the server. onCreate sets the From and To fields to today's date and links each one to a
 * Material date picker. It then calls getsearch2 to fill the status spinner and getsearch to load
 * records, and the Search button runs getsearch again with the current field values. parseResult
 * adds one GridItem2 per Recharge element to mGridData, while parseResult2 rebuilds griditem and
 * worldlist in the same order. The SearchView in the options menu filters mGridData in memory and
 * sends no new request.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Rechargehistory extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();

    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;

    EditText etFrom, etTo, etNo;

    ImageButton imgFrom, imgTo;
    Button bttnSearch;
    /**
     * UserId is sent as the status parameter. It holds the Id of the selected spinner entry, or
     * the text null when position 0 is chosen. fromstring and tostring keep the dd-MM-yyyy
     * defaults built in onCreate.
     */
    String UserId = "null", fromstring = "", tostring = "";

    Intent intent;
    Spinner spUsers;
    ImageView imgErrow;
    /**
     * parseResult2 fills griditem and worldlist together, so spinner position i, which comes from
     * worldlist, matches griditem.get(i). onItemSelected depends on this.
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;

    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter2 mGridAdapter;
    /**
     * Holds every row from the last getsearch reply, with no filter applied. getsearch replaces it
     * with a new list before each request, parseResult appends to it, and the menu filter reads
     * it.
     */
    private ArrayList<GridItem2> mGridData;


    /**
     * Returns the text of the first child node of the first descendant element named tag, or ""
     * when that element has no children. Callers must pass elements that contain tag. If tag is
     * missing, item(0) is null, the chained call throws, and the caller's catch block ends the
     * parse.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        }
        return "";
    }

    /**
     * Builds the getrecharges.aspx query from the stored credentials, the From and To text, UserId
     * as status and the number filter. It then resets the grid to an empty list and starts a
     * WebService request whose callback fills it. An empty number field is sent as the text null.
     */
    private void getsearch() {
        try {

            String NumSearch = "null";

            if (!etNo.getText().toString().equals("")) {
                NumSearch = etNo.getText().toString();
            }

            // If Username or Password is missing from MyPrefs, getString returns null, encode
            // throws, and the outer catch logs the error so no request is sent. The date text is
            // added unencoded, in the dd-MM-yyyy form the pickers write.
            String URLval = clsVariables.DomailUrl(getApplicationContext()) + "getrecharges.aspx?UserName=" +
                    URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")
                    + "&Password=" +
                    URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8")
                    + "&from=" + etFrom.getText().toString() +
                    "&to=" + etTo.getText().toString() + "&status=" +
                    URLEncoder.encode(UserId,"UTF-8") + "&searchno=" +
                    URLEncoder.encode(NumSearch,"UTF-8");
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            //Initialize with empty data
            mGridData = new ArrayList<>();
            // The adapter wraps the same mGridData list that parseResult appends to, so on success
            // the callback only passes that list to setGridData.
            mGridAdapter = new GridViewAdapter2(this, R.layout.grid_item_layout2, mGridData);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each grid cell fades with a 0.2 delay between columns and between rows. The
            // controller is rebuilt on every search.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);


            new WebService(this, URLval, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String result) {
                    // By the time this comparison runs, parseResult has already appended any rows
                    // to mGridData. found maps to 0 and shows the rows, and any other result maps
                    // to 1 and shows the No data found toast.
                    Integer success = 0;// 0=found, 1=not
                    if (parseResult(result).equals("found")) {
                        success = 0;
                    } else {
                        success = 1;//not found
                    }
                    if (success == 0) {
                        mGridAdapter.setGridData(mGridData);
                    } else if (success == 1) {
                        Toast.makeText(Rechargehistory.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Rechargehistory.this, result, Toast.LENGTH_SHORT).show();
                    }
                    // The progress bar is hidden after both outcomes, and also in onError.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Rechargehistory.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests getstatus.aspx with the stored credentials and makes worldlist from parseResult2
     * the spinner's item list. The progress bar is shown right after execute() and hidden again in
     * both callbacks.
     */
    private void getsearch2() {
        try {
            String URLval = clsVariables.DomailUrl(getApplicationContext()) + "getstatus.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            new WebService(this, URLval, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String result) {
                    Integer success = 1;
                    // parseResult2 creates new griditem and worldlist lists before parsing, so the
                    // adapter below always gets a non-null list, even if that list is empty.
                    parseResult2(result);
                    if (success == 1) {

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                Rechargehistory.this, android.R.layout.simple_spinner_item, worldlist);

                        // simple_spinner_item draws the closed spinner, and R.layout.simple_dialog
                        // draws each row of the open dropdown.
                        dataAdapter.setDropDownViewResource(R.layout.simple_dialog);

                        spUsers.setAdapter(dataAdapter);
                    } else {
                        Toast.makeText(Rechargehistory.this, result, Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Rechargehistory.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses result as XML and reads the child fields of each Recharge element with getValue into
     * a new GridItem2 added to mGridData. It returns found when at least one Recharge element
     * exists and notfound when there are none or any step throws. For example, a reply with three
     * Recharge elements adds three items and returns found.
     */
    private String parseResult(String result) {
        try {
            System.out.println(result);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The reply string is turned back into bytes so the DOM parser can read it through an
            // InputSource.
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            // normalize merges adjacent text nodes, so the single first child that getValue reads
            // holds a field's full text.
            doc.getDocumentElement().normalize();
            // getElementsByTagName searches every descendant in document order, so Recharge
            // elements at any depth are counted.
            NodeList nodeList = doc.getElementsByTagName("Recharge");
            if (nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    // Only element nodes are cast to Element. Other node types are skipped but
                    // still count toward the found result.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) node;
                        GridItem2 item = new GridItem2();
                        String Image = getValue("Logo", fstElmnt);
                        String ServiceType = getValue("Service", fstElmnt);
                        String Rechargeid = getValue("Id", fstElmnt);
                        String Opname = getValue("Operator", fstElmnt);
                        String Number = getValue("Number", fstElmnt);
                        String Cost = getValue("Cost", fstElmnt);
                        String Amount = getValue("Amount", fstElmnt);
                        String Balance = getValue("ClosingBal", fstElmnt);
                        String Status = getValue("Status", fstElmnt);
                        String Commamt = getValue("CommAmt", fstElmnt);
                        getValue("User", fstElmnt);
                        String Rechargedate = getValue("Date", fstElmnt);
                        String Operatorid = getValue("OperatorRef", fstElmnt);
                        String Dispute = getValue("Dispute", fstElmnt);

                        item.setServicetype(ServiceType);
                        item.setDispute(Dispute);
                        item.setImage(Image);
                        item.setRechargeid(Rechargeid);

                        item.setOpname(Opname);
                        item.setNumber(Number);
                        item.setCost(Cost);
                        item.setCommamt(Commamt);

                        item.setAmount(Amount);
                        item.setBalance(Balance);

                        item.setStatus(Status);
                        item.setRechargedate(Rechargedate);
                        item.setOperatorid(Operatorid);
                        item.setComplainStatus("");
                        item.setComplainMsg("ComplainMsg");
                        item.setComplainReply("ComplainReply");
                        mGridData.add(item);
                    }
                }
                return "found";
            } else {
                return "notfound";
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            return "notfound";
        }
    }

    /**
     * Rebuilds griditem and worldlist from the Recharge elements of a getstatus reply. User
     * becomes the spinner label and Id becomes the opcode. With no Recharge elements it shows a No
     * record(s) found toast and leaves both lists empty, and parse errors are only logged.
     */
    private void parseResult2(String result) {
        try {
            System.out.println(result);
            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element fstElmnt = (Element) node;
                            GridItem item = new GridItem();
                            String title = getValue("User", fstElmnt);
                            String id = getValue("Id", fstElmnt);

                            item.setTitle(title);
                            item.setOpcode(id);
                            griditem.add(item);
                            worldlist.add(title);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No record(s) found", Toast.LENGTH_LONG)
                            .show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Lets the default back handling finish the activity, then applies the same right-to-left
     * transition that the toolbar and home button use.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehistory);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // getsearch and getsearch2 read Username and Password from this MyPrefs store, so both
        // must be saved before this screen opens.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Recharge History"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Rechargehistory.this, "right-to-left");
            }
        });

        setSupportActionBar(toolbar);


        spUsers = (Spinner) findViewById(R.id.spUsers);
        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        etNo = (EditText) findViewById(R.id.etNo);
        imgErrow = (ImageView) findViewById(R.id.imgErrow);
        imgFrom = (ImageButton) findViewById(R.id.imgFrom);
        imgTo = (ImageButton) findViewById(R.id.imgTo);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);

        // Both calendars come from Calendar.getInstance and hold the current time, so the From and
        // To fields start on the same day.
        Calendar today = Calendar.getInstance();
        Calendar nextWeek = Calendar.getInstance();
        String myDays = "", myDays2 = "", myMonth = "", myMonth2 = "";

        // These strings only test whether the day or month has one digit. Calendar.MONTH counts
        // from zero, so 1 is added to it.
        myMonth = "" + (today.get(Calendar.MONTH) + 1);
        myDays = "" + today.get(Calendar.DATE);
        myMonth2 = "" + (nextWeek.get(Calendar.MONTH) + 1);
        myDays2 = "" + nextWeek.get(Calendar.DATE);


        // Dates as dd-MM-yyyy with zero-padded day and month
        fromstring = (myDays.length() == 1 ? "0" : "") + today.get(Calendar.DATE) + "-" + (myMonth.length() == 1 ? "0" : "") + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR);
        // Worked example: day 7 with MONTH 2 gives 07-03- followed by the four-digit year. Day 15
        // with MONTH 10 gives 15-11- with no padding.
        etFrom.setText(fromstring);
        tostring = (myDays2.length() == 1 ? "0" : "") + nextWeek.get(Calendar.DATE) + "-" + (myMonth2.length() == 1 ? "0" : "") + (nextWeek.get(Calendar.MONTH) + 1) + "-" + nextWeek.get(Calendar.YEAR);
        etTo.setText(tostring);


        Date today2 = today.getTime();
        Date nextWeek2 = nextWeek.getTime();


        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("From Date");
        // The picker's selection is UTC milliseconds, so the local zone offset is added to make it
        // open on the local calendar day. At an offset of +5:30, for example, 19,800,000 ms is
        // added to the current instant.
        builder.setSelection(today2.getTime() + today.getTimeZone().getOffset(today2.getTime()));
        MaterialDatePicker materialDatePicker = builder.build();

        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text field and the calendar icon open the same picker instance under one
                // fragment tag.
                materialDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });

        materialDatePicker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener() {
                    // The picker reports the chosen day as a UTC-midnight millisecond value.
                    // Formatting it in UTC with a fixed US locale writes that same day as
                    // dd-MM-yyyy, matching the onCreate defaults.
                    @Override
                    public void onPositiveButtonClick(Object o) {
                        Date date = new Date((long) o);
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        etFrom.setText(simpleFormat.format(date));
                    }
                }
        );


        MaterialDatePicker.Builder<Long> builder2 = MaterialDatePicker.Builder.datePicker();
        builder2.setTitleText("To Date");
        // Works like the From picker, with its own instance, listener and etTo target.
        builder2.setSelection(nextWeek2.getTime() + nextWeek.getTimeZone().getOffset(nextWeek2.getTime()));
        MaterialDatePicker materialDatePicker2 = builder2.build();

        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDatePicker2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDatePicker2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });

        materialDatePicker2.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object o) {
                        Date date = new Date((long) o);
                        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        simpleFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        etTo.setText(simpleFormat.format(date));
                    }
                }
        );


        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the arrow image opens the spinner's dropdown, just as tapping the
                // spinner does.
                spUsers.performClick();
            }
        });

        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sends the text null as status. Any other position looks up the Id at
                // the same index in griditem, which shares worldlist's order.
                if (position == 0) {
                    UserId = "null";
                } else {
                    UserId = griditem.get(position).getOpcode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // These two requests start independently and neither waits for the other. The first
        // getsearch therefore runs with UserId at whatever value it holds when getsearch is
        // called.
        getsearch2();
        getsearch();

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap reads the date, number and status values again at the moment of the
                // click.
                getsearch();
            }
        });

    }


    /**
     * Inflates the search menu, replaces the SearchView's launcher icon with a white filter icon,
     * and filters the grid on every text change.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView search = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        // getIdentifier finds the framework view android:id/search_button by name at runtime so
        // its icon can be changed.
        ImageView searchIcon = (ImageView) search.findViewById(getResources().getIdentifier("android:id/search_button", null, null));

        searchIcon.setImageResource(R.drawable.ic_filter);
        searchIcon.setColorFilter(getResources().getColor(R.color.white));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false lets SearchView carry out its default submit behaviour. Filtering
            // happens only in onQueryTextChange.
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            // Collects every item in mGridData whose listed fields contain the query as a
            // case-sensitive substring, then shows the matches through a new GridViewAdapter2.
            // mGridData itself is never changed, so clearing the query brings back all loaded
            // rows.
            @Override
            public boolean onQueryTextChange(String query) {
                System.out.println("output:......." + query);

                ArrayList<GridItem2> filteredData = new ArrayList<>();

                for (int i = 0; i < mGridData.size(); i++) {
                    final GridItem2 item = mGridData.get(i);

                    System.out.println("output:......." + query);

                    //  if any field contains the query, add the item
                    if (item.getServicetype().contains(query)
                            || item.getDispute().contains(query)
                            || item.getImage().contains(query)
                            || item.getRechargeid().contains(query)
                            || item.getOpname().contains(query)
                            || item.getNumber().contains(query)
                            || item.getCost().contains(query)
                            || item.getCommamt().contains(query)
                            || item.getAmount().contains(query)
                            || item.getBalance().contains(query)
                            || item.getStatus().contains(query)
                            || item.getRechargedate().contains(query)
                            || item.getOperatorid().contains(query)) {

                        filteredData.add(item);
                    }
                    // The replacement adapter is stored in mGridAdapter. A later getsearch creates
                    // its own adapter again, so a new search is not limited to the filtered rows.
                    mGridAdapter = new GridViewAdapter2(Rechargehistory.this, R.layout.grid_item_layout2, filteredData);

                    Animation anim = AnimationUtils.loadAnimation(Rechargehistory.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
                    mGridView.setLayoutAnimation(controller);
                    mGridView.setAdapter(mGridAdapter);
                }

                // Returning false tells SearchView that the listener did not consume the text
                // change.
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home item finishes the activity with the right-to-left transition. Other items go to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                maes.tech.intentanim.CustomIntent.customType(Rechargehistory.this, "right-to-left");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
