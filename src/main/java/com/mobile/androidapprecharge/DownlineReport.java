/*
 * Shows a report of recharge transactions made by downline users, filtered by a date range and an
 * optional user. On creation it fills both date fields with today's date as dd-MM-yyyy and wires a
 * Material date picker to each field. It then asks the server for the user list to fill the
 * spinner (getsearch2) and runs a first search (getsearch). Each search builds a query URL from
 * the stored credentials, the date field texts and the shared UserId. It runs the URL through
 * WebService and parses the XML reply into GridItem2 rows for a GridViewAdapterDownline. Picking a
 * spinner entry sets UserId from griditem, which parseResult2 keeps index-aligned with the spinner
 * labels in worldlist.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class DownlineReport extends AppCompatActivity {
    EditText etFrom, etTo;
    ImageButton imgFrom, imgTo;
    Spinner spUsers;
    /**
     * Hold the starting date text written into the two fields; searches read the fields
     * themselves, so later picks never update these strings.
     */
    String fromstring = "", tostring = "";
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    /**
     * Rows for the grid, appended by parseResult; getsearch replaces it with an empty list before
     * each request, so results of an earlier search are not kept.
     */
    private ArrayList<GridItem2> mGridData;
    private GridViewAdapterDownline mGridAdapter;
    /**
     * Backing entries for the spinner: index 0 is the " - All - " entry, and each later index
     * matches the same position in worldlist and in the spinner.
     */
    ArrayList<GridItem> griditem;
    Button bttnSearch;
    Intent intent;
    SharedPreferences SharedPrefs;
    ImageView imgErrow;
    /**
     * Sent as the userid query parameter; the literal text "null" stands for the All entry or for
     * no selection yet.
     */
    String UserId = "null";
    MaterialToolbar toolbar;

    /**
     * Spinner labels, in the same order as griditem, so a spinner position can index either list.
     */
    ArrayList<String> worldlist;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the named slide transition to the navigation that the back press just started.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Supplies the stored Username and Password that both server requests send.
        SharedPrefs = getSharedPreferences(
                "MyPrefs", MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Downline Transactions"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(DownlineReport.this, "right-to-left");
            }
        });

        spUsers = findViewById(R.id.spUsers);
        etFrom = findViewById(R.id.etFrom);
        etTo = findViewById(R.id.etTo);
        imgFrom = findViewById(R.id.imgFrom);
        imgTo = findViewById(R.id.imgTo);
        bttnSearch = findViewById(R.id.bttnSearch);
        imgErrow = findViewById(R.id.imgErrow);

        Calendar calendarfrom = Calendar.getInstance();
        Calendar calendarto = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1; these strings are used only to check for a
        // single digit when zero-padding.
        String datemonth = "" + (calendarfrom.get(Calendar.MONTH) + 1);
        String dateday = "" + calendarfrom.get(Calendar.DAY_OF_MONTH);
        String datemonth2 = "" + (calendarto.get(Calendar.MONTH) + 1);
        String dateday2 = "" + calendarto.get(Calendar.DAY_OF_MONTH);

        // Pads day and month to two digits, e.g. day 5 and month 3 give "05-03-" followed by the
        // four-digit year, matching the dd-MM-yyyy pattern the pickers write.
        etFrom.setText(fromstring = ((dateday.length() == 1 ? "0" + calendarfrom.get(Calendar.DAY_OF_MONTH) : "" + calendarfrom.get(Calendar.DAY_OF_MONTH)) + "-" + (datemonth.length() == 1 ? "0" + (calendarfrom.get(Calendar.MONTH) + 1) : "" + (calendarfrom.get(Calendar.MONTH) + 1)) + "-" + (calendarfrom.get(Calendar.YEAR))));
        // Both calendars are read at the same moment, so the To field starts equal to the From
        // field.
        etTo.setText(tostring = ((dateday2.length() == 1 ? "0" + calendarto.get(Calendar.DAY_OF_MONTH) : "" + calendarto.get(Calendar.DAY_OF_MONTH)) + "-" + (datemonth2.length() == 1 ? "0" + (calendarto.get(Calendar.MONTH) + 1) : "" + (calendarto.get(Calendar.MONTH) + 1)) + "-" + (calendarto.get(Calendar.YEAR))));

        Date minDate = calendarfrom.getTime();
        Date maxDate = calendarto.getTime();

        MaterialDatePicker.Builder<Long> builder1 = MaterialDatePicker.Builder.datePicker();
        builder1.setTitleText("From Date");
        // The picker treats a selection as UTC milliseconds, so adding the local offset makes the
        // UTC reading fall on the local calendar day; e.g. at 01:00 in a UTC+05:30 zone, UTC is
        // still 19:30 of the previous day, and +5.5 h lands on the local day.
        builder1.setSelection(minDate.getTime() + calendarfrom.getTimeZone().getOffset(minDate.getTime()));
        // Built once and reused, so each tap shows the same picker instance and it keeps the last
        // chosen day.
        final MaterialDatePicker mDatePicker = builder1.build();

        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        mDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The selection is a Long of UTC milliseconds; formatting in UTC keeps the picked
                // day from shifting by the device's offset.
                Date date = new Date((long) selection);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String selectedDate = dateFormat.format(date);
                // Only the field text changes; the new range takes effect when a search next reads
                // etFrom.
                etFrom.setText(selectedDate);
            }
        });

        // Set up DatePicker for etTo (maxDate)
        MaterialDatePicker.Builder<Long> builder2 = MaterialDatePicker.Builder.datePicker();
        builder2.setTitleText("To Date");
        // Same local-offset shift as the From picker, so the preselected day is today in local
        // time.
        builder2.setSelection(maxDate.getTime() + calendarto.getTimeZone().getOffset(maxDate.getTime()));
        final MaterialDatePicker mDatePicker2 = builder2.build();

        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker2.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        mDatePicker2.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                Date date = new Date((long) selection);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String selectedDate = dateFormat.format(date);
                // Like the From picker, only the text is set; the range is not checked against the
                // From date here.
                etTo.setText(selectedDate);
            }
        });


        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow image opens the spinner's dropdown as if the spinner itself were
                // tapped.
                spUsers.performClick();
            }
        });
        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the All entry and maps to "null"; any other position reads the Id
                // that parseResult2 stored at the same index, which exists because the spinner
                // adapter is only built from worldlist after parsing.
                UserId = i == 0 ? "null" : griditem.get(i).getOpcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The two requests run independently, so the first search always goes out with UserId
        // "null", whichever reply arrives first.
        getsearch2();
        getsearch();

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getsearch();

            }
        });
    }

    /**
     * Sends the transaction query for the current date fields and UserId, and replaces the grid
     * contents with the parsed rows when the reply arrives.
     */
    private void getsearch() {
        try {
            String cmdurl = "";
            // Dates go in as the field text in dd-MM-yyyy form; if a stored credential is missing,
            // URLEncoder.encode throws on null and the catch below only logs it, so no request is
            // sent.
            cmdurl = clsVariables.DomailUrl(getApplicationContext())
                    + "getrecharges2.aspx?UserName="
                    + URLEncoder.encode(
                    SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(
                    SharedPrefs.getString("Password", null), "UTF-8")

                    + "&from=" + etFrom.getText().toString()

                    + "&to=" + etTo.getText().toString()
                    + "&userid=" + UserId;

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


            //Initialize with empty data
            mGridData = new ArrayList<>();
            // The adapter is created over the same list that parseResult appends to, so rows
            // parsed later belong to this adapter's data.
            mGridAdapter = new GridViewAdapterDownline(this, R.layout.grid_item_layout2, mGridData);
            Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Fades grid cells out with a 0.2 delay fraction per column and per row when the new
            // adapter lays them out.
            GridLayoutAnimationController controllerOut = new GridLayoutAnimationController(animationFadeOut, .2f, .2f);

            mGridView.setLayoutAnimation(controllerOut);
            mGridView.setAdapter(mGridAdapter);

            WebService webService = new WebService(DownlineReport.this, cmdurl, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DownlineReport.this, "Error", Toast.LENGTH_SHORT).show();
                }


                @Override
                public void onTaskDone(String data) {

                    Integer code = 0;
                    // parseResult fills mGridData as a side effect and returns only "found" or
                    // "notfound".
                    String seccess = parseResult(data);

                    code = seccess.equals("found") ? 0
                            : seccess.equals("notfound") ? 1 : 2;

                    if (code == 0) {
                        // Hands the now-filled list to the adapter so the grid redraws with the
                        // parsed rows.
                        mGridAdapter.setGridData(mGridData);

                    } else if (code == 1) {
                        // An empty or unparsable reply leaves mGridData empty, so the grid just
                        // set up stays blank.
                        Toast.makeText(DownlineReport.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DownlineReport.this, data, Toast.LENGTH_SHORT).show();
                    }
                    // Hides the progress bar whatever the outcome, including when another request
                    // had shown it.
                    mProgressBar.setVisibility(View.GONE);

                }
            });

            webService.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the downline user list for the spinner; String.valueOf turns a missing credential into
     * the text "null" instead of throwing, unlike getsearch.
     */
    private void getsearch2() {
        try {
            String cmdurl = "";
            cmdurl = clsVariables.DomailUrl(getApplicationContext())
                    + "getusers.aspx?UserName="
                    + URLEncoder.encode(String.valueOf(SharedPrefs.getString(
                    "Username", null)), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(String.valueOf(SharedPrefs.getString(
                    "Password", null)), "UTF-8");
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);


            WebService webService = new WebService(this, cmdurl, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DownlineReport.this, "Error", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onTaskDone(String data) {

                    // Rebuilds griditem and worldlist from the reply, always starting with the All
                    // entry, so the spinner gets at least one item.
                    parseResult2(data);


                    if (Integer.valueOf(1) == 1) {
                        // Creating adapter for spinner
                        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(DownlineReport.this, android.R.layout.simple_spinner_item, worldlist);

                        // Drop down layout style
                        dataAdapter1.setDropDownViewResource(R.layout.simple_dialog);

                        // attaching data adapter to spinner
                        spUsers.setAdapter(dataAdapter1);


                    } else {
                        Toast.makeText(DownlineReport.this, data, Toast.LENGTH_SHORT).show();

                    }
                    mProgressBar.setVisibility(View.GONE);

                }
            });

            webService.execute();
            // Shown after the request starts and hidden in either callback.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String streamToString(InputStream in) throws IOException {
        StringBuilder out = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        for (String line = br.readLine(); line != null; line = br.readLine())
            out.append(line);
        if (in != null) {
            in.close();
        }
        return out.toString();
    }

    /**
     * Parses the reply as XML and appends one GridItem2 per Recharge element to mGridData,
     * returning "found" when at least one exists. No Recharge element, or any parse error, gives
     * "notfound". Because getValue throws when a child tag is absent, such an element ends the
     * loop with "notfound" and keeps the rows already added.
     */
    private String parseResult(String result) {
        try {
            System.out.println(result);
            DocumentBuilderFactory dbf;
            DocumentBuilder db;
            InputSource is;
            Document doc;
            try {
                dbf = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations so no external entities are resolved
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                    // feature not supported by this parser
                }
                db = dbf.newDocumentBuilder();
                is = new InputSource(new ByteArrayInputStream(
                        result.getBytes()));

                doc = db.parse(is);
                // Normalizing merges adjacent text nodes, so the first child read by getValue
                // holds the whole field text.
                doc.getDocumentElement().normalize();
                NodeList n1 = doc.getElementsByTagName("Recharge");

                if (n1.getLength() > 0) {
                    for (int i = 0; i < n1.getLength(); i++) {
                        Node nNode = n1.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;

                            GridItem2 item = new GridItem2();
                            String logourl = getValue("Logo", eElement);

                            String service = getValue("Service", eElement);
                            String id = getValue("Id", eElement);
                            String opname = getValue("Operator", eElement);
                            String number = getValue("Number", eElement);

                            String cost = getValue("Cost", eElement);
                            String amount = getValue("Amount", eElement);
                            String balance = getValue("ClosingBal", eElement);
                            String status = getValue("Status", eElement);

                            String commamt = getValue("CommAmt", eElement);
                            String user = getValue("User", eElement);
                            String dt = getValue("Date", eElement);
                            String opid = getValue("OperatorRef", eElement);
                            String dispute = getValue("Dispute", eElement);

                            // Fields are copied unchanged as text; any number or date formatting
                            // is left to GridItem2 and the adapter.
                            item.setServicetype(service);
                            item.setImage(logourl);
                            item.setDispute(dispute);
                            item.setRechargeid(id);
                            item.setOpname(opname);
                            item.setNumber(number);
                            item.setCost(cost);
                            item.setCommamt(commamt);
                            item.setAmount(amount);
                            item.setBalance(balance);
                            item.setStatus(status);
                            item.setRechargedate(dt);
                            item.setUser(user);
                            item.setOperatorid(opid);

                            mGridData.add(item);

                        }
                    }
                    return "found";
                } else {
                    return "notfound";
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "notfound";
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return "notfound";
    }

    /**
     * Returns the node value of the first child of the first descendant with that tag, or "" when
     * that element has no children (e.g. an empty Cost element). If no such descendant exists,
     * item(0) is null and the call throws, which callers catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0)
                .getChildNodes();
        Node node = nodes.item(0);

        return node != null ? node.getNodeValue() : "";
    }

    /**
     * Rebuilds the spinner lists: the All entry with opcode "0" first, then one entry per Recharge
     * element, with User as the label and Id as the code. With no records it shows a toast and the
     * lists hold only All. A parse failure keeps All plus any entries added before the error.
     */
    private void parseResult2(String result) {
        try {
            System.out.println(result);
            GridItem item2 = new GridItem();
            item2.setTitle(" - All - ");
            item2.setOpcode("0");
            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();
            griditem.add(item2);
            worldlist.add(" - All - ");
            DocumentBuilderFactory dbf;
            DocumentBuilder db;
            InputSource is;
            Document doc;
            try {
                dbf = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations so no external entities are resolved
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception ignored) {
                    // feature not supported by this parser
                }
                db = dbf.newDocumentBuilder();
                is = new InputSource(new ByteArrayInputStream(
                        result.getBytes()));

                doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList n1 = doc.getElementsByTagName("Recharge");
                if (n1.getLength() > 0) {
                    for (int i = 0; i < n1.getLength(); i++) {
                        Node nNode = n1.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;

                            GridItem item = new GridItem();

                            // The label shown in the spinner is the User text; its Id becomes the
                            // userid value sent by later searches.
                            String title = getValue("User", eElement);
                            String opcode = getValue("Id", eElement);

                            item.setTitle(title);
                            item.setOpcode(opcode);

                            griditem.add(item);

                            worldlist.add(title);

                        }
                    }
                } else {
                    // The spinner then offers only " - All - ", so searches stay unfiltered.
                    Toast.makeText(getApplicationContext(),
                            "No record(s) found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCustomDialog(String message) {
        ViewGroup root = findViewById(android.R.id.content);

        // Visible display frame of the window
        Rect dialogRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(dialogRect);

        // Inflate the dialog layout
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.my_dialog, root, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        // Set up click listener for the OK button
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        dialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
