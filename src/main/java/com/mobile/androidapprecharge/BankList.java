/*
 * Fetches the bank names once when the screen opens and lists them in a grid. The grid is first
 * bound to the empty list and the request is sent with the saved credentials. The reply's Recharge
 * records are then parsed into banks before a new adapter replaces the old one. The progress bar
 * is hidden on both success and error.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** "Bank list": the bank master (banklist.aspx) that AddBank fills and AddBankDetails chooses from. */
public class BankList extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    /**
     * Filled only by parseResult, and every adapter here shows this same list.
     */
    private ArrayList<String> banks = new ArrayList<>();

    /**
     * Returns the text of the first tag element under element, or "" when that element has no
     * child. A record without the tag throws, and parseResult catches it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankdetails);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Bank list"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(BankList.this, "right-to-left");
            }
        });
        mGridView = findViewById(R.id.gridView);
        mProgressBar = findViewById(R.id.progressBar);
        // Bound to the still-empty list so the grid exists while the reply is awaited.
        mGridView.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_dialog, banks));
        try {
            // A missing Username or Password makes URLEncoder.encode throw, so the catch prints it
            // and the screen stays empty with no progress shown.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "banklist.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            new WebService(BankList.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    parseResult(response);
                    mGridView.setAdapter(new ArrayAdapter<String>(BankList.this, R.layout.simple_dialog, banks));
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(BankList.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            }).execute();
            // Shown after the request starts, and both callbacks hide it.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResult(String result) {
        try {
            // A reply that is not well-formed XML lands in the catch, adds nothing and shows no
            // toast.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < nList.getLength(); i++) {
                // Each Recharge record adds its Bank text. If a record lacks Bank, the exception
                // ends the loop, so banks keeps the names read before it and the empty-list toast
                // is skipped.
                banks.add(getValue("Bank", (Element) nList.item(i)));
            }
            if (nList.getLength() == 0) {
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
