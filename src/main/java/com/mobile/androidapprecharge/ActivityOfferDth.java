/*
 * Shows DTH plans for a subscriber number and operator as tabs, one per plan category, read from
 * an XML response. onCreate takes the "operator1" and "no1" extras, shows the operator, and calls
 * refreshData. refreshData requests dthplan.aspx with the number, the operator and the stored
 * Username and Password through WebService. parseResult reads the XML twice. The first pass checks
 * status and message in the first "data" element and stops with a dialog unless the status is
 * "success". The second pass saves the raw text as "opData" and adds one tab per "Plan", titled by
 * its "Category". After parseResult returns, the listener builds an OfferDTHAdapter from the tab
 * count and subname.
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
import android.widget.Button;
import android.widget.ProgressBar;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityOfferDth extends AppCompatActivity {

    ProgressBar progressBar;
    String no1 = "";
    ViewPager viewPager;
    TabLayout tabLayout;
    Intent intent;
    public static int itemcount,itemtotal;

    /**
     * Positions 0..n-1 of the "Plan" elements that became tabs, passed to OfferDTHAdapter; null
     * until a response containing plans is parsed.
     */
    ArrayList<Integer> subname;
    String operator1 = "";
    TextView tvNumber,tvOperator;
    SharedPreferences SharedPrefs;
    myDbAdapter.myDbHelper myhelper;
    myDbAdapter helper;
    ArrayList<GridItem> griditem;
    MaterialToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_dth);
        // Entry animation; the toolbar arrow and onBackPressed play the reverse "right-to-left"
        // transition on exit.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("DTH Plan"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(ActivityOfferDth.this, "right-to-left");
            }
        });
        intent = getIntent();

         operator1= intent.getStringExtra("operator1");
         no1= intent.getStringExtra("no1");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvOperator=findViewById(R.id.tvOperator);
        // The operator extra is shown as given; the number is only used in the request.
        tvOperator.setText(operator1);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        refreshData();

    }


    /**
     * Shows the spinner and fires the request asynchronously; parseResult runs inside onTaskDone
     * before the pager is wired, because the adapter needs the tabs it creates.
     */
    public void refreshData() {

        progressBar.setVisibility(View.VISIBLE);
        String url = null;
        try {
            // The operator and the credentials stored under "Username" and "Password" in "MyPrefs"
            // are UTF-8 URL-encoded, while the number is appended as given.
            url = clsVariables.DomailUrl(getApplicationContext()) + "dthplan.aspx?number=" + no1  + "&operatorcode=" + URLEncoder.encode(operator1, "UTF-8") + "&UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        WebService task = new WebService(this, url, new OnTaskDoneListener() {
            @Override
            public void onError() {
                Toast.makeText(ActivityOfferDth.this, "server error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onTaskDone(String responseData) {

                // parseResult may return early on a non-success status, but the lines below still
                // run, giving an adapter with zero tabs.
                parseResult(responseData);

                viewPager = (ViewPager) findViewById(R.id.viewPager);
                // The tab count and subname reflect whatever parseResult managed to add before it
                // returned or threw.
                final OfferDTHAdapter adapter = new OfferDTHAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), subname);
                viewPager.setAdapter(adapter);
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
        task.execute();


    }


    /**
     * Parses in two stages. A failure in the status stage is only printed, and control falls
     * through to the plan stage; for example, a "data" element without a "status" tag makes
     * getValue throw there.
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);

            tabLayout.removeAllTabs();

        Document document = null;
        String mystatus = "";
        String msg = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // getBytes uses the platform default charset, and the parser then detects the encoding
            // from the byte stream.
            document = dbf.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            document.getDocumentElement().normalize();

            NodeList nList = document.getElementsByTagName("data");

            // The status check applies only when a "data" element is present; without one, the
            // response goes straight to plan parsing.
            if (nList.getLength() > 0) {
                Element fstElmnt = (Element) nList.item(0);
                 msg = getValue("message", fstElmnt);
                 mystatus = getValue("status", fstElmnt);

                // Any status other than "success", compared ignoring case, stops here. For
                // example, <data><status>Failed</status><message>Invalid number</message></data>
                // shows "Invalid number", adds no tabs and hides the spinner.
                if (!mystatus.equalsIgnoreCase("success")) {


                    showCustomDialog(msg);
                    progressBar.setVisibility(View.GONE);

                    return;
                }


            }

        } catch (Exception e) {


            e.printStackTrace();
        }

        try {
            // The document is parsed again because the first one is scoped to the earlier try.
            // Malformed XML here is caught below, which hides the spinner.
            Document document1 = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            document1.getDocumentElement().normalize();
            // The raw response becomes "opData" only after the status check has passed or been
            // skipped.
            SharedPreferences.Editor editData = SharedPrefs.edit();
            editData.putString("opData", result);
            editData.commit();
            // Here comes the root node
            NodeList nList1 = document1.getElementsByTagName("Plan");
            if (nList1.getLength() > 0) {
                subname = new ArrayList<Integer>();
                System.out.println("xyz");
                for (int i = 0; i < nList1.getLength(); i++) {
                    Node nNode = nList1.item(i);
                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element eElement = (Element) nNode;

                        // getValue throws if a Plan lacks "Category". The loop then stops, and the
                        // tabs and indices already added remain.
                        String category = getValue("Category", eElement);
                        // The index stored is the node's position, so four plans give [0, 1, 2,
                        // 3].
                        subname.add(i);
                        System.out.println("s-" + i);
                        tabLayout.addTab(tabLayout.newTab().setText(category));
                    }

                }
                System.out.println("array size:" + subname.size());
                // GRAVITY_FILL spreads the tabs evenly across the available width.
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                progressBar.setVisibility(View.GONE);

            } else {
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
     * Returns the first child node's text of the first tag element under element, or "" if it is
     * empty. A missing tag makes item(0) null and throws a NullPointerException, which the
     * callers' catches absorb.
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
     * Builds the message dialog from my_dialog with the NewDialog style and shows it immediately;
     * alertDialog is captured by the OK listener so that the button can dismiss it.
     */
    private void showCustomDialog(String dialogText) {
        // Create a customized dialog
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // attachToRoot is false because the AlertDialog adds the view itself; the parent only
        // supplies layout parameters.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        // Set text for the dialog TextView
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(dialogText);
        // OK button of the dialog
        Button btnOk = dialogView.findViewById(R.id.buttonOk);
        // Initialize a new instance of alert dialog builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        // Set the dialog layout
        builder.setView(dialogView);
        // Create the dialog object
        AlertDialog alertDialog = builder.create();
        // Display the custom alert dialog on interface
        alertDialog.show();

        // Set OK button click listener
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Keeps the normal back behaviour and adds the "right-to-left" exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(ActivityOfferDth.this, "right-to-left");

    }
}
