/*
 * Shows the user's payment requests in a grid. onCreate sets up the toolbar and calls getsearch,
 * which builds a URL from the stored credentials, binds an empty list to the adapter, starts
 * WebService and makes the progress bar visible. When the response arrives, parseResult turns
 * every <Recharge> element into a GridItem5 in the shared mGridData list. The callback then
 * refreshes the adapter, or closes the screen with a toast when parsing gives -1.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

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

public class UserPaymentRequest extends AppCompatActivity {
    MaterialToolbar toolbar;
    private static final String TAG = Rechargehistory.class.getSimpleName();
    SharedPreferences SharedPrefs;
    Intent intent;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapterUserPayment mGridAdapter;
    /**
     * Shared list: created empty in getsearch, handed to the adapter, filled by parseResult and
     * passed back to the adapter by setGridData.
     */
    private ArrayList<GridItem5> mGridData;

    /**
     * Text of the first child of the first tag under element, "" if that element is empty; throws
     * if the tag is absent, and parseResult catches that.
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
     * Returns 1 when at least one <Recharge> element was read and -1 when there is none or any
     * step throws. Items are appended as they are read, so an exception partway leaves earlier
     * items in mGridData, but the result is still -1.
     */
    private int parseResult(String result) {
        int iret = -1;
        try {
            System.out.println(result);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));

                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");

                System.out.println("len: " + nList.getLength());
                if (nList.getLength() > 0) {
                    GridItem5 item;

                    for (int i = 0; i < nList.getLength(); i++) {
                        Node node = nList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) node;

                            item = new GridItem5();

                            String bankName = "", UserName = "", AccountNo = "", Date = "", id = "", PaymentMode = "",
                                    Balance = "", TranNo = "", Balancetype = "";
                            // Each record must contain every tag read here, because a missing one
                            // throws and the whole parse returns -1.
                            bankName = getValue("Bank", eElement);
                            id = getValue("Id", eElement);
                            PaymentMode = getValue("PaymentMode", eElement);
                            AccountNo = getValue("Accountno", eElement);
                            Date = getValue("Date", eElement);
                            UserName = getValue("User", eElement);
                            Balancetype = getValue("Balancetype", eElement);
                            Balance = getValue("Amount", eElement);
                            TranNo = getValue("TranNo", eElement);
                            item.setName(bankName);
                            item.setId(id);
                            item.setUsername(UserName);
                            item.setNumber(AccountNo);
                            // Server fields are mapped onto differently named setters: Date goes
                            // to setCreditid, Balancetype to setDmr and Amount to setBalance, so
                            // the adapter reads them under those names.
                            item.setCreditid(Date);
                            item.setDmr(Balancetype);   //balance type
                            item.setBalance(Balance);
                            item.setPaymentMode(PaymentMode);
                            item.setTranNo(TranNo);
                            mGridData.add(item);

                        }


                    }

                    iret = 1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                iret = -1;
            }


        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return iret;
    }
    /**
     * Can be called again; each call replaces mGridData and the adapter with fresh empty ones
     * before requesting the list again.
     */
    public void getsearch() {
        try {
            String surl = clsVariables.DomailUrl(getApplicationContext())+"paymentreqlist2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            //Initialize with empty data
            mGridData = new ArrayList<>();

            mGridAdapter = new GridViewAdapterUserPayment(this, R.layout.grid_item_user_payment_request, mGridData,this);
            mGridView.setAdapter(mGridAdapter);


            //Start download


            WebService webService = new WebService(this,surl,new OnTaskDoneListener() {

                // Errors are ignored here, so the progress bar made visible after execute() stays
                // shown and the grid stays empty.
                @Override
                public void onError() {
                }

                @Override
                public void onTaskDone(String response) {


                    // 1 refreshes the grid; -1, meaning no records or a parse failure, closes the
                    // screen with "No payment request found".
                    int result = parseResult(response);
                    if (result == 1) {
                        mGridAdapter.setGridData(mGridData);
                    } else if (result == -1) {
                        // finish() only schedules closing, so the toast after it still appears.
                        UserPaymentRequest.this.finish();
                        Toast.makeText(UserPaymentRequest.this, "No payment request found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UserPaymentRequest.this, response, Toast.LENGTH_SHORT).show();
                    }

                    mProgressBar.setVisibility(View.GONE);


                }
            });
            webService.execute();

            // Set visible after execute() is called; onTaskDone hides it again with GONE.
            mProgressBar.setVisibility(View.VISIBLE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reads the stream line by line and joins the lines without separators, so "a\nb" becomes
     * "ab"; the stream is closed after reading.
     */
    String streamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(is));
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        if (is != null) {
            is.close();
        }
        return sb.toString();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payment_request);
         overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // Sets the activity title; the toolbar below is given its own plain title.
        setTitle(Html.fromHtml("<small>User Payment Request</small>"));
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

         toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("User Payment Request"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(UserPaymentRequest.this, "right-to-left");
            }
        });
        // The list is fetched on every creation, including after a configuration change recreates
        // the activity.
        getsearch();
    }
}
