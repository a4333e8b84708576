/*
 * Shows the beneficiaries stored in the sender's XML under MyPrefs "data" as a grid of GridItem8
 * rows. onCreate binds the adapter to mGridData once. onResume empties that list, parses the
 * stored XML again, fills the list and tells the adapter to redraw, so the grid matches the prefs
 * each time the screen is shown.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The sender's beneficiaries, each with transfer, verify and delete (GridViewAdapter8). They are the "Recharge" records
 * of the sender's data that SendMoney, addremitter, AddBene and DeleteBene keep in MyPrefs "data".
 */
public class Beneficiaries extends AppCompatActivity {
    MaterialToolbar toolbar;
    SharedPreferences SharedPrefs;
    private GridView mGridView;
    /**
     * Shared with mGridAdapter, so it is refilled in place and never replaced, which keeps the
     * adapter pointing at it.
     */
    private ArrayList<GridItem8> mGridData = new ArrayList<>();
    private GridViewAdapter8 mGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beneficiaries);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Beneficiaries"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Beneficiaries.this, "right-to-left");
            }
        });
        mGridView = findViewById(R.id.gridView);
        mGridAdapter = new GridViewAdapter8(this, R.layout.grid_item_bene, mGridData, this, this);
        mGridView.setAdapter(mGridAdapter);
    }

    /** Reads the list again each time: DeleteBene leaves the sender's new data when it comes back here. */
    @Override
    protected void onResume() {
        super.onResume();
        mGridData.clear();
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // With no "data" saved, the default "" is parsed, which throws. The catch leaves the
            // list empty and the toast below shows.
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(SharedPrefs.getString("data", "").getBytes())));
            NodeList nl = doc.getElementsByTagName("Recharge");
            for (int i = 0; i < nl.getLength(); i++) {
                // Builds one GridItem8 per Recharge record from id, name, bank, ifsc and account.
                // A record missing any of these tags throws and ends the loop, keeping the rows
                // built before it.
                Element e = (Element) nl.item(i);
                GridItem8 item = new GridItem8();
                item.setId(getValue("id", e));
                item.setName(getValue("name", e));
                item.setBank(getValue("bank", e));
                item.setIfsc(getValue("ifsc", e));
                item.setAccount(getValue("account", e));
                mGridData.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Called even after a failed parse, so rows from the last visit never stay on screen.
        mGridAdapter.notifyDataSetChanged();
        if (mGridData.isEmpty()) {
            Toast.makeText(this, "No beneficiary found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text of the first tag element inside element, or "" when it has no child node,
     * and throws if the tag is absent.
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
}
