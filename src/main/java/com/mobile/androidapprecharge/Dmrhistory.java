/*
 * Shows the user's DMR transaction history for a chosen date range and lets the list be filtered
 * in place. onCreate fills both date fields with today's date in dd-MM-yyyy, wires a Material date
 * picker to each field and runs getsearch once, then again on each Search tap. getsearch sends the
 * stored credentials and the two field texts to getdmr.aspx, and its callback hands the reply to
 * parseResult, which appends one GridItem10 per Recharge element to mGridData. The search box in
 * the options menu filters mGridData into a new list without changing it, so clearing the query
 * brings every row back.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Dmrhistory extends AppCompatActivity {
    Intent intent;
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private ProgressBar mProgressBar;
    SharedPreferences SharedPrefs;
    private GridView mGridView;
    /**
     * Rows of the latest search: replaced by each getsearch call, filled by parseResult and read
     * by the menu filter.
     */
    private ArrayList<GridItem10> mGridData;
    /**
     * Replaced both by getsearch and by every filter pass, so at any moment it may hold a filtered
     * list rather than mGridData.
     */
    private GridViewAdapter10 mGridAdapter;
    Button bttnSearch;
    String fromstring="", tostring="";
    EditText etFrom, etTo;
    ImageButton imgFrom, imgTo;
    MaterialToolbar toolbar;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-to-left exit animation once the activity has started finishing.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrhistory);
        // Entry animation for this screen, paired with the exit animation used on back and toolbar
        // navigation.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Username and Password stored here are read by getsearch for every request.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("DMR History"));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Uses the same transition as onBackPressed so both ways out look alike.
                maes.tech.intentanim.CustomIntent.customType(Dmrhistory.this, "right-to-left");
            }
        });

        etFrom=(EditText)findViewById(R.id.etFrom);
        etTo=(EditText)findViewById(R.id.etTo);
        imgFrom=(ImageButton)findViewById(R.id.imgFrom);
        imgTo=(ImageButton)findViewById(R.id.imgTo);

        bttnSearch=(Button)findViewById(R.id.bttnSearch);

        //-------------Select date
        Calendar c = Calendar.getInstance();
        // Both calendars read the current time, so the range starts and ends on today and the
        // first search covers only today.
        Calendar c1 = Calendar.getInstance();

        // Calendar months are zero-based, hence the +1; these strings exist only so their length
        // can decide whether a leading zero is needed.
        String month = "" + (c.get(Calendar.MONTH) + 1);
        String day = "" + c.get(Calendar.DAY_OF_MONTH);

        String month1 = "" + (c1.get(Calendar.MONTH) + 1);
        String day1 = "" + c1.get(Calendar.DAY_OF_MONTH);

        // Builds a zero-padded dd-MM-yyyy string: day 5 of month 3 gives 05-03- followed by the
        // year, while day 12 of month 11 gives 12-11- followed by the year, matching the pattern
        // the pickers write later.
        etFrom.setText(day.length() == 1 ? "0" + c.get(Calendar.DATE) + "-" + (month.length() == 1 ? "0" + (c.get(Calendar.MONTH) + 1) : "" + (c.get(Calendar.MONTH) + 1)) + "-" + c.get(Calendar.YEAR) : "" + c.get(Calendar.DATE) + "-" + (month.length() == 1 ? "0" + (c.get(Calendar.MONTH) + 1) : "" + (c.get(Calendar.MONTH) + 1)) + "-" + c.get(Calendar.YEAR));
        fromstring=etFrom.getText().toString();
        etTo.setText(day1.length() == 1 ? "0" + c1.get(Calendar.DATE) + "-" + (month1.length() == 1 ? "0" + (c1.get(Calendar.MONTH) + 1) : "" + (c1.get(Calendar.MONTH) + 1)) + "-" + c1.get(Calendar.YEAR) : "" + c1.get(Calendar.DATE) + "-" + (month1.length() == 1 ? "0" + (c1.get(Calendar.MONTH) + 1) : "" + (c1.get(Calendar.MONTH) + 1)) + "-" + c1.get(Calendar.YEAR));
        tostring=etTo.getText().toString();
        Date todayday = c.getTime();
        Date todayday1 = c1.getTime();

        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText("From Date");
        // Preselects today; the picker's selection is a millisecond timestamp.
        builder.setSelection(todayday.getTime());
        // Built once here, so the text field and the icon both open this same picker instance.
        final MaterialDatePicker picker = builder.build();
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                // The picker reports its selection as a Long of epoch milliseconds, hence the
                // cast; Locale.US fixes the formatting locale regardless of device settings, and
                // the result replaces the field text that getsearch reads.
                Date date = new Date((long) selection);
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                etFrom.setText(fmt.format(date));
            }
        });

        MaterialDatePicker.Builder<Long> builder1 = MaterialDatePicker.Builder.datePicker();
        builder1.setTitleText("To Date");
        builder1.setSelection(todayday1.getTime());
        // Same setup as the From picker, writing into etTo instead.
        final MaterialDatePicker picker1 = builder1.build();
        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker1.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker1.show(getSupportFragmentManager(), "MATERIAL_DATE_PICKER");
            }
        });
        picker1.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Object>() {
            @Override
            public void onPositiveButtonClick(Object selection) {
                Date date = new Date((long) selection);
                SimpleDateFormat fmt = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                etTo.setText(fmt.format(date));
            }
        });
//-------------End of select date

        getsearch();
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch();
            }
        });

    }

    /**
     * Builds the request URL, resets the grid to an empty list and starts the WebService call;
     * results arrive through the callback, not a return value.
     */
    private void getsearch() {
        try {
            String urlString = "";
            // Username and Password are URL-encoded; a missing preference yields null, which makes
            // URLEncoder.encode throw, so the catch below prints the trace and no request is sent.
            // The from and to texts go in unencoded; dd-MM-yyyy text holds only digits and
            // hyphens.
            urlString = clsVariables.DomailUrl(getApplicationContext()) + "getdmr.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+
            "&from="+etFrom.getText().toString()+"&to="+etTo.getText().toString();

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            //Initialize with empty data
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter10(this, R.layout.dmrhistory_layout, mGridData);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each cell's fade-out starts 0.2 of the animation's duration after the previous
            // column and row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
            mGridView.setLayoutAnimation(controller);

            mGridView.setAdapter(mGridAdapter);
            new WebService(Dmrhistory.this, urlString, new OnTaskDoneListener() {
                public void onTaskDone(String response) {
                    Integer istatus = 0;
                    String flag = "";
                    // The parse outcome is mapped to a code: 0 shows the rows, 1 a "No data found"
                    // toast, anything else the raw response as a toast.
                    flag = parseResult(response);
                    if (flag.equals("found")) {
                        istatus = 0;
                    } else if (flag.equals("notfound")) {
                        istatus = 1;
                    } else {
                        istatus = 2;
                    }

                    if (istatus == 0) {
                        // Hands the list parseResult just filled to the adapter so the grid
                        // redraws with the new rows.
                        mGridAdapter.setGridData(mGridData);
                    } else if (istatus == 1) {
                        Toast.makeText(Dmrhistory.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Dmrhistory.this, response, Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);

                }

                // Runs instead of onTaskDone when the request fails; the grid stays on the empty
                // list set above.
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Dmrhistory.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the XML reply and appends one GridItem10 per Recharge element to mGridData. Returns
     * "found" when at least one Recharge element exists and "notfound" when none does or any step
     * throws, such as a malformed reply or a Recharge lacking one of the read tags; rows appended
     * before such an exception stay in mGridData but are not shown, since the caller refreshes the
     * adapter only on "found".
     */
    private String parseResult(String result) {
        try {

            System.out.println("OUTPUT:......" + result);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            // Merges adjacent text nodes so the first child getValue reads holds the whole text of
            // an element.
            doc.getDocumentElement().normalize();
            NodeList nodeLst = doc.getElementsByTagName("Recharge");


            if (nodeLst.getLength() > 0) {
                for (int s = 0; s < nodeLst.getLength(); s++) {

                    final Node fstNode = nodeLst.item(s);
                    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element fstElmnt = (Element) fstNode;
                        GridItem10 item = new GridItem10();

                        // XML names differ from the item fields: Id becomes the recharge id,
                        // ClosingBal the balance, Date the recharge date and OperatorRef the
                        // operator id.
                        String ifsc = getValue("IFSC", fstElmnt);
                        String bank = getValue("Bank", fstElmnt);
                        String id = getValue("Id", fstElmnt);
                        String accountname = getValue("AccountName", fstElmnt);
                        String accountno = getValue("AccountNo", fstElmnt);
                        String tot = getValue("TotalAmount", fstElmnt);
                        String amount = getValue("Amount", fstElmnt);

                        String balance=getValue("ClosingBal", fstElmnt);
                        String status = getValue("Status", fstElmnt);
                        String commamt = getValue("CommAmt", fstElmnt);
                        String transtype = getValue("TransType", fstElmnt);
                        String rechargedate = getValue("Date", fstElmnt);
                        String operatorid = getValue("OperatorRef", fstElmnt);

                        item.setBank(bank);
                        item.setIFSC(ifsc);
                        item.setTranstype(transtype);
                        item.setRechargeid(id);
                        item.setAccountname(accountname);
                        item.setAccountno(accountno);
                        item.setTotalamt(tot);
                        item.setCommamt(commamt);
                        item.setAmount(amount);
                        item.setBalance(balance);
                        item.setStatus(status);
                        item.setRechargedate(rechargedate);
                        item.setOperatorid(operatorid);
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
                return "notfound";
            } catch (Exception ex1) {
                ex1.printStackTrace();
                return "notfound";
            }
        }

    }


    /**
     * Returns the text of the first descendant named tag, or "" when that element has no children;
     * when no such element exists, item(0) is null and the call throws, which parseResult catches.
     * Example: <Bank>ABC</Bank> gives "ABC", <Bank/> gives "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        return node != null ? node.getNodeValue() : "";

    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so "a\nb" becomes "ab";
     * the stream is closed after the last line is read.
     */
    String streamToString(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream)
        );
        String s = "", output = "";
        while ((s = in.readLine()) != null) {
            output += s;

        }
        if (inputStream != null) {
            inputStream.close();
        }

        return output;

    }

    /**
     * Inflates the search menu and turns its SearchView into a live filter over the latest
     * results.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menuSearch);

        final SearchView searchView = (SearchView) searchItem.getActionView();

        // The SearchView's built-in search icon is found by its framework id name and swapped for
        // a filter icon tinted white.
        ImageView searchButton = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        searchButton.setImageResource(R.drawable.ic_filter);
        searchButton.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String searchQuery) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchQuery) {
                System.out.println("output:......." + searchQuery);
                ArrayList<GridItem10> newMoveList = new ArrayList<GridItem10>();
                for (int i = 0; i < mGridData.size(); i++) {
                    GridItem10 item = mGridData.get(i);
                    System.out.println("output:......." + searchQuery);
                    System.out.println("output:....." + item.getStatus());

                    // Case-sensitive substring match over all thirteen fields: "SUCC" keeps a row
                    // whose status is SUCCESS but "succ" does not, and an empty query matches
                    // every row.
                    if (item.getBank().contains(searchQuery) || item.getIFSC().contains(searchQuery) || item.getTranstype().contains(searchQuery) ||
                            item.getRechargeid().contains(searchQuery) || item.getAccountname().contains(searchQuery) || item.getAccountno().contains(searchQuery)
                            || item.getTotalamt().contains(searchQuery) || item.getCommamt().contains(searchQuery) || item.getAmount().contains(searchQuery)
                            || item.getBalance().contains(searchQuery) || item.getStatus().contains(searchQuery)
                            || item.getRechargedate().contains(searchQuery) || item.getOperatorid().contains(searchQuery)
                    ) {
                        newMoveList.add(item);
                    }
                    // The grid gets an adapter over newMoveList, leaving mGridData untouched for
                    // the next query.
                    mGridAdapter = new GridViewAdapter10(Dmrhistory.this, R.layout.dmrhistory_layout, newMoveList);
                    Animation animation = AnimationUtils.loadAnimation(Dmrhistory.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
                    mGridView.setLayoutAnimation(controller);
                    mGridView.setAdapter(mGridAdapter);

                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }


}
