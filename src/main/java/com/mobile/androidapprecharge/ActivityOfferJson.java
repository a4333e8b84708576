/*
 * Shows mobile recharge plans for a number and operator as tabs, one per category from a JSON
 * response. onCreate reads the "operator1" and "no1" extras into the header views and calls
 * refreshData. refreshData requests getplan.aspx with the encoded number, operator and stored
 * credentials through WebService. On success, parseResult stores the raw text as "opData", clears
 * and rebuilds the tabs from the "plans" array and fills subname. The listener then builds an
 * OfferAdapter from the tab count and subname and links the ViewPager and TabLayout.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityOfferJson extends AppCompatActivity {

    /**
     * Visible while the request runs, and hidden by onError and by every exit from parseResult,
     * including both catches.
     */
    ProgressBar progressBar;
    String no1 = "";
    ViewPager viewPager;
    TabLayout tabLayout;
    Intent intent;
    public static int itemcount,itemtotal;

    /**
     * Category positions 0..n-1 given to OfferAdapter. It is replaced only when "plans" is
     * non-empty, so an empty array keeps the earlier list, or null on the first call.
     */
    ArrayList<Integer> subname;
    String operator1 = "";
    TextView tvNumber,tvOperator;
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_json);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        tvOperator=findViewById(R.id.tvOperator);
        tvNumber=findViewById(R.id.tvNumber);
     toolbar=findViewById(R.id.toolbar);
     toolbar.setTitle(Html.fromHtml("Select Plan"));
     // The navigation arrow finishes the screen and plays the "right-to-left" animation, like
     // onBackPressed.
     toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             finish();
             maes.tech.intentanim.CustomIntent.customType(ActivityOfferJson.this, "right-to-left");
         }
     });
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        intent = getIntent();

         operator1= intent.getStringExtra("operator1");
         no1= intent.getStringExtra("no1");
            // Concatenating with "" turns a missing extra into the text "null" rather than passing
            // null to setText.
            tvOperator.setText(""+ operator1);
            tvNumber.setText(""+ no1);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        refreshData();

    }


    /**
     * Starts the asynchronous plan request; the listener must parse before wiring the pager,
     * because the adapter is sized by the tabs parseResult adds.
     */
    public void refreshData() {

        progressBar.setVisibility(View.VISIBLE);
        String url = null;
        try {
            // The number, the operator and the "Username" and "Password" values from "MyPrefs" are
            // each UTF-8 URL-encoded, so a name like "Vi Prepaid" becomes "Vi+Prepaid".
            url = clsVariables.DomailUrl(getApplicationContext()) + "getplan.aspx?number=" +URLEncoder.encode(no1, "UTF-8") + "&operator=" + URLEncoder.encode(operator1, "UTF-8") + "&UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        WebService task = new WebService(this, url, new OnTaskDoneListener() {
            @Override
            public void onError() {
                // On a failed request the pager is never given an adapter, so the screen stays
                // without plans.
                Toast.makeText(ActivityOfferJson.this, "server error", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onTaskDone(String responseData) {

                parseResult(responseData);

                viewPager = (ViewPager) findViewById(R.id.viewPager);
                // If parsing failed, getTabCount() is 0 and subname may be null or stale from an
                // earlier call.
                final OfferAdapter adapter = new OfferAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), subname);
                viewPager.setAdapter(adapter);
                // Swipes update the selected tab, and the listener below moves the pager on tab
                // clicks, keeping both in step.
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



    private void parseResult(String result) {
        try {


            // Clearing first keeps a repeated refresh from stacking duplicate category tabs.
            tabLayout.removeAllTabs();


        try {
            SharedPreferences.Editor editData = SharedPrefs.edit();
            // The raw text is saved before it is parsed, so an unparseable response still
            // overwrites "opData".
            editData.putString("opData", result);
            editData.commit();

            JSONObject obj = new JSONObject(result);
            // If "plans" is absent, optJSONArray gives null and length() throws a
            // NullPointerException. That bypasses the JSONException handler, so the outer catch
            // hides the spinner without a dialog.
            JSONArray jsonArray =  obj.optJSONArray("plans");


            if (jsonArray.length() > 0) {

                // Each entry's index is stored, so two plans give [0, 1]; optString supplies ""
                // for a missing "name", producing a blank tab.
                subname = new ArrayList<Integer>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object1 = jsonArray.getJSONObject(i);
                    String category = object1.optString("name");

                    JSONArray jsonArray1 = object1.optJSONArray("subplan");

                    subname.add(i);
                    System.out.println("s-" + i);
                    tabLayout.addTab(tabLayout.newTab().setText(category));

                }

            }

            progressBar.setVisibility(View.GONE);


        } catch (JSONException err) {
            progressBar.setVisibility(View.GONE);
            // Only invalid JSON or a non-object entry in "plans" leads to the "Error" dialog.
            showCustomDialog("Error");
            System.out.println(err);
            err.printStackTrace();
        }
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }




    /**
     * Reads the text of the first child of the first tag element under element, giving "" when it
     * has no children and throwing a NullPointerException when the tag is absent.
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
     * Shows a one-button message dialog from my_dialog in the NewDialog style; OK only dismisses
     * it.
     */
    private void showCustomDialog(String dialogText) {
        // Create a customized dialog
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The parent is passed only so that layout parameters resolve; the builder attaches the
        // view itself.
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
     * Finishes through the default back handling, then plays the "right-to-left" transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(ActivityOfferJson.this, "right-to-left");
    }
}
