/*
 * Lets the user pick a circle, then lists recharge plans for the given number and operator in
 * tabs, one tab per plan category. onCreate reads the number and operator from the launching
 * intent and calls getState, whose reply parseResultState turns into a spinner list that starts
 * with a placeholder. Choosing a real circle calls refreshData, which requests offers for that
 * circle. Its callback runs parseResult to rebuild the tabs and save the raw reply under "opData"
 * in preferences, then attaches a new OfferAdapter to the ViewPager and links pager and tabs in
 * both directions. griditem and worldlist are parallel, so spinner position i maps to griditem
 * entry i.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import maes.tech.intentanim.CustomIntent;

public class ActivityOffer extends AppCompatActivity  {
    TabLayout tabLayout;
    MaterialToolbar toolbar;
    ViewPager viewPager;
    /**
     * Holds the positions 0..n-1 of the plan elements in the last reply, one per tab; it is handed
     * to OfferAdapter.
     */
    ArrayList<Integer> subname;
    ProgressBar progressBar;
    Intent intent;
    /**
     * Circle entries in the same order as worldlist; index 0 is the placeholder with code "0".
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;
    ArrayAdapter<String> adapter;
    Spinner spState;
    SharedPreferences SharedPrefs;
    TextView tvOperator,tvNumber;
    ImageView imgErrow;
    /**
     * Number and operator taken from the intent extras; they are sent unencoded in the offer
     * request.
     */
    String no1="",operator1 = "";
    public static int itemcount, itemtotal;
    /**
     * Circle code of the current spinner choice, or "0" while the placeholder is selected.
     */
    String stateId="0";
    myDbAdapter helper;
    myDbAdapter.myDbHelper myhelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CustomIntent.customType(this,"right-to-left");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Select Plan"));
       toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                CustomIntent.customType(ActivityOffer.this,"right-to-left");
            }
        });


        intent = getIntent();
        operator1 = intent.getStringExtra("operator1");
        no1 = intent.getStringExtra("no1");
        spState = findViewById(R.id.spState);
        imgErrow = findViewById(R.id.imgErrow);
        progressBar=findViewById(R.id.progressBar);
        tvOperator=findViewById(R.id.tvOperator);
        tvOperator.setText(operator1);

        tabLayout = findViewById(R.id.tabLayout);


        spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder takes the else branch, so no request is sent until a real circle
                // is chosen.
                if (!adapterView.getItemAtPosition(i).toString().equalsIgnoreCase(" - Select Circle - ")) {

                    System.out.println("state: " + adapterView.getItemAtPosition(i).toString());
                    // Relies on griditem and the adapter's list sharing one order; position 2 is
                    // the second circle in the reply, because position 0 is the placeholder.
                    stateId = griditem.get(i).getOpcode();
                    System.out.println(stateId);
                    refreshData(stateId);
                }
                else
                    stateId="0";
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow image opens the same dropdown as tapping the spinner.
                spState.performClick();
            }
        });


        // Circles are loaded first; offers are fetched only after one is chosen.
        getState();
    }
    /**
     * Requests the circle list with no parameters; the progress bar is hidden on error, or by
     * parseResultState once the list is built.
     */
    private void getState() {
        try {
        String domainurl = clsVariables.DomailUrl(getApplicationContext());
        String URL=domainurl+"getstateop.aspx";

            System.out.println(URL);
            WebService webService=new WebService(ActivityOffer.this,URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivityOffer.this,"Error",Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onTaskDone(String responseData) {
                    parseResultState(responseData);

                }
            });
            webService.execute();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Returns the value of the first child of the first tag element, or "" when that element is
     * empty; an absent tag makes item(0) null and throws, which the callers catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes =
                element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        } else {
            return "";
        }

    }
    /**
     * Parses the reply in two passes. The first reads status and message from the data element and
     * stops on a non-success status. The second stores the reply and builds one tab per Plan
     * element.
     */
    private void parseResult(String result) {

        try {


            System.out.println(result);
            // Old tabs go first, so choosing another circle does not append to the previous
            // categories; on an error reply the tab bar is left empty.
            tabLayout.removeAllTabs();
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("data");

                // A reply with no data element skips the status check and goes straight to reading
                // plans.
                if (nodeList.getLength()>0) {

                    Element eElement = (Element) nodeList.item(0);

                    String msg = getValue("message", eElement);
                    String status = getValue("status", eElement);

                    // Case-insensitive, so "Success" and "SUCCESS" both continue; any other value
                    // shows the server message and returns.
                    if (!status.equalsIgnoreCase("success")) {
                        showCustomDialog(msg);
                        progressBar.setVisibility(View.GONE);
                        return;

                    }
                }}
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                SharedPreferences.Editor editor = SharedPrefs.edit();

                // The whole reply is saved before plans are read, even when it holds no Plan
                // entries; commit writes synchronously.
                editor.putString("opData", result);

                editor.commit();
                NodeList nodeList = doc.getElementsByTagName("Plan");

                // With no Plan elements a toast is shown and subname keeps its earlier value,
                // which is null on the first load.
                if (nodeList.getLength() > 0)
                {
                    subname = new ArrayList<Integer>();
                    System.out.println("xyz");

                    for (int i = 0; i < nodeList.getLength(); i++)
                    {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element eElement = (Element) node;
                            String name = getValue("Category", eElement);
                            // Stores the element's position, so a reply with three plans gives [0,
                            // 1, 2].
                            subname.add(i);

                            System.out.println("s-" + i);
                            // Each Plan gets its own tab titled by its Category, so two plans with
                            // the same category give two tabs.
                            tabLayout.addTab(tabLayout.newTab().setText(name));
                        }

                    }
                    System.out.println("array size:" + subname.size());
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    progressBar.setVisibility(View.GONE);

                }
                else
                {

                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
            catch (Exception e)
            {
                progressBar.setVisibility(View.GONE);

                e.printStackTrace();
            }

    }

    /**
     * Rebuilds both lists from scratch with the placeholder first, then adds one entry per
     * Recharge element using its name and circlecode; a reply with two circles yields a three-item
     * spinner.
     */
    private void parseResultState(String result) {

        try {
            System.out.println(result);
            griditem = new ArrayList<>();
            worldlist = new ArrayList<>();
            GridItem item = new GridItem();
            item.setTitle(" - Select Circle - ");
            item.setOpcode("0");
            griditem.add(item);
            worldlist.add(" - Select Circle - ");
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("Recharge");

                if (nodeList.getLength() > 0) {
                    for (int i = 0; i < nodeList.getLength(); i++) {

                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) node;
                            GridItem gridItem = new GridItem();
                            String name = getValue("name", eElement);
                            String opcode = getValue("circlecode", eElement);
                            gridItem.setTitle(name);
                            gridItem.setOpcode(opcode);
                            griditem.add(gridItem);
                            worldlist.add(name);
                        }

                    }
                    // The adapter is replaced only when at least one circle came back; otherwise a
                    // toast is shown and the spinner keeps its earlier adapter, if any.
                    adapter = new ArrayAdapter<String>(ActivityOffer.this, R.layout.simple_spinner_item, worldlist);
                    adapter.setDropDownViewResource(R.layout.simple_dialog2);
                    spState.setAdapter(adapter);

                    progressBar.setVisibility(View.GONE);
                }
                else
                {

                    Toast.makeText(getApplicationContext(), "No state found", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }

    }
    /**
     * Shows the progress bar and requests the offers for the chosen circle; only the username and
     * password are URL-encoded.
     */
    public void refreshData(String statecode)
    {
        progressBar.setVisibility(View.VISIBLE);
        String URL=null;
        try {
            URL = clsVariables.DomailUrl(getApplicationContext()) + "getoffer2.aspx?number=" + no1 + "&operator=" + operator1 +
                    "&UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&CircleCode=" + statecode;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        WebService webService=new WebService(ActivityOffer.this, URL, new OnTaskDoneListener() {
            @Override
            public void onError() {
                Toast.makeText(ActivityOffer.this,"server error",Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onTaskDone(String responseData) {
                // parseResult runs first, so the tab count and subname passed to the adapter
                // reflect this reply; each call builds a new OfferAdapter that replaces the
                // previous one.
                parseResult(responseData);
                viewPager = (ViewPager) findViewById(R.id.viewPager);
                final OfferAdapter adapter = new OfferAdapter( getSupportFragmentManager(), tabLayout.getTabCount(),subname);
                viewPager.setAdapter(adapter);
                // Swiping pages moves the tab indicator, and the tab listener below moves the
                // pager when a tab is tapped, so the two stay in step.
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        viewPager.setCurrentItem(tab.getPosition());

                    }
                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

            }
        });
        webService.execute();
    }
    /**
     * Shows the server message in my_dialog; the dialog is a local final, so OK closes exactly
     * this instance.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = ActivityOffer.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView= LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        //Now we need an AlertDialog.Builder object
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.NewDialog);
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
