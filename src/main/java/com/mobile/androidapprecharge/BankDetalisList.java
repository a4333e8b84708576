/*
 * Shows bank account details in a grid: onCreate loads the list once with the literal search text
 * "null", and the search button reloads it with the typed text. getsearch binds a fresh adapter
 * over a new empty mGridData and starts the request; on reply, parseResult appends one GridItem5
 * per Recharge element before the adapter is given the data. The action bar's up button and the
 * back key both finish the activity.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankDetalisList extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    SharedPreferences SharedPrefs;
    private GridView mGridView;
    private GridViewAdapterBankDetailList mGridAdapter;
    private ArrayList<GridItem5> mGridData;
    private ProgressBar mProgressBar;
    ImageButton bttnSearch;
    EditText etNo;
    Intent intent;


    /**
     * Returns the first child text of the first tag element, or "" when it is empty; an absent tag
     * throws NullPointerException, which ends parseResult's loop with only the earlier items kept.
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
     * Appends to mGridData, which getsearch has just replaced, so results from earlier searches
     * are not carried over.
     */
    private void parseResult(String result) {

        try {

            System.out.println(result);

            try {Document doc = null;
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource source = new InputSource(new ByteArrayInputStream(result.getBytes()));

                doc = db.parse(source);
                doc.getDocumentElement().normalize();

                NodeList nodeLst = doc.getElementsByTagName("Recharge");

                if (nodeLst != null) {
                    if (nodeLst.getLength() <= 0) {
                        // No matches show a toast and leave the grid empty.
                        Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                for (int s = 0; s < nodeLst.getLength(); s++) {
                    Node fstNode = nodeLst.item(s);

                    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element fstElmnt = (Element) fstNode;
                        GridItem5 item = new GridItem5();
                        String name = getValue("Bank", fstElmnt);
                        String id = getValue("Id", fstElmnt);
                        String branch = getValue("Branch", fstElmnt);
                        String number = getValue("AccountNo", fstElmnt);
                        String ifsc = getValue("IFSCode", fstElmnt);
                        String accountName = getValue("AccountName", fstElmnt);
                        String accountType = getValue("AccountType", fstElmnt);

                        // GridItem5 fields hold bank data under other names: account name goes
                        // into Username, IFSCode into Creditid, AccountType into Dmr and Branch
                        // into Balance, and the grid adapter sees them under those names.
                        item.setName(name);
                        item.setId(id);
                        item.setUsername(accountName);
                        item.setNumber(number);
                        item.setCreditid(ifsc);
                        item.setDmr(accountType);
                        item.setBalance(branch);
                        mGridData.add(item);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call rebinds the grid to a new adapter over an empty list before sending the request,
     * so the grid stays empty until the reply arrives.
     */
    public void getsearch(String searchText) {
        try {
            String link = clsVariables.DomailUrl(getApplicationContext()) + "bankdetailslist.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+ "&searchtext=" + URLEncoder.encode(searchText, "UTF-8");

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
            mGridData = new ArrayList<>();

            mGridAdapter = new GridViewAdapterBankDetailList(this, R.layout.grid_item_bank_details_list, mGridData, this);

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);


            // Each cell's fade starts 0.2 of the animation's duration later per column and per
            // row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);

            mGridView.setLayoutAnimation(controller);

            mGridView.setAdapter(mGridAdapter);
            new WebService(this, link, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String xmlResult) {
                    parseResult(xmlResult);
                    int result = 1;

                    if (result == 1) {
                        // The filled list is handed to the adapter only after parsing has
                        // finished.
                        mGridAdapter.setGridData(mGridData);
                    } else {
                        Toast.makeText(BankDetalisList.this, xmlResult, Toast.LENGTH_SHORT).show();
                    }

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(BankDetalisList.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();

            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }
    /**
     * Joins all lines of the stream with no separator, dropping line breaks, and closes the stream
     * after the last line.
     */
    String streamToString(InputStream i) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(i));
        String result = "";

        String str;
        while ((str = in.readLine()) != null) {
            result = result + str;
        }

        if (i != null) {
            i.close();
        }
        return result;
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this,"right-to-left");

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details_list);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        this.setTitle(Html.fromHtml("<small>Bank details list</small>"));
        SharedPrefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        bttnSearch=findViewById(R.id.bttnSearch);
        etNo=findViewById(R.id.etNo);
        // The first load sends the text "null" as searchtext.
        getsearch("null");

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty search box sends an empty searchtext parameter.
                getsearch(etNo.getText().toString());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the action bar carries only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){

            // The up arrow finishes the activity without the right-to-left transition that
            // onBackPressed applies.
            case android.R.id.home:{
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
