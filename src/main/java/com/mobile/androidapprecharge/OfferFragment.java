/*
 * Draws one page of plan rows. onCreateView reads the shared "opData" string, chooses JSON or XML
 * by its first non-blank character, and calls addPlan for each plan of the page's category.
 * addPlan inflates a row and sets its click to return the amount to the hosting activity and close
 * it. Pages must be created through newInstance, because onCreateView reads the "index" argument
 * that newInstance stores.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One plan category of a plan browser: the plans of category "index" in MyPrefs "opData", stored by the browser either
 * as XML (getoffer2/dthplan: the index-th Plan, its Item elements) or as JSON (getplan/getdthplan: plans[index].subplan).
 * Choosing a plan returns RESULT_OK with the extra "Amount" to the screen that opened the browser.
 */
public class OfferFragment extends Fragment {

    public static OfferFragment newInstance(int index) {
        OfferFragment fragment = new OfferFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recharge_offer_page, container, false);
        LinearLayout llPlans = view.findViewById(R.id.llPlans);
        String opData = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("opData", "");
        // Requires the arguments bundle set by newInstance. This read is outside the try, so a
        // missing bundle is not caught below.
        int index = getArguments().getInt("index");
        try {
            // A string that begins with "{" once leading blanks are trimmed is parsed as JSON.
            // Anything else goes to the XML parser.
            if (opData.trim().startsWith("{")) {
                JSONArray subplan = new JSONObject(opData).getJSONArray("plans").getJSONObject(index).getJSONArray("subplan");
                for (int i = 0; i < subplan.length(); i++) {
                    JSONObject plan = subplan.getJSONObject(i);
                    addPlan(inflater, llPlans, plan.optString("amount"), plan.optString("validity"), plan.optString("desc"));
                }
            } else {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(opData.getBytes())));
                // item(index) takes the Plan elements in document order, so index 2 is the third
                // Plan. An index past the last Plan gives null, and the call on it throws into the
                // catch.
                NodeList items = ((Element) doc.getElementsByTagName("Plan").item(index)).getElementsByTagName("Item");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    addPlan(inflater, llPlans, getValue("Amount", item), getValue("Validity", item), getValue("Desc", item));
                }
            }
        } catch (Exception e) {
            // Any parse or lookup failure stops at the plan that failed. Rows already added stay
            // on the page.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * amount is final because the row's click listener captures it and sends it back unchanged.
     */
    private void addPlan(LayoutInflater inflater, LinearLayout llPlans, final String amount, String validity, String desc) {
        View row = inflater.inflate(R.layout.recharge_offer_row, llPlans, false);
        ((TextView) row.findViewById(R.id.tvPlanAmount)).setText("₹ " + amount);
        ((TextView) row.findViewById(R.id.tvPlanValidity)).setText(validity);
        ((TextView) row.findViewById(R.id.tvPlanDesc)).setText(desc);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("Amount", amount);
                // The result is set on the hosting activity, not on the fragment, so the caller of
                // that activity receives RESULT_OK with "Amount".
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
        llPlans.addView(row);
    }

    private static String getValue(String tag, Element element) {
        // Reads the text of the first element with this tag inside the Item. A tag with no child
        // yields "", while a missing tag makes item(0) null and throws.
        Node node = element.getElementsByTagName(tag).item(0).getFirstChild();
        return node != null ? node.getNodeValue() : "";
    }
}
