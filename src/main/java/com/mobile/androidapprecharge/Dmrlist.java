/*
 * Fragment that lists DMR records from getdmrlist.aspx and reloads them when the refresh image is
 * tapped. onCreateView finds the views and calls getsearch once; getsearch sends the stored
 * credentials with an empty searchtext, shows the progress bar, and on reply lets parseResult
 * append one GridItem9 per Recharge element to mGridData before the adapter is refreshed. Unlike
 * the history screen, it reads lowercase XML tag names and reports an empty reply from inside
 * parseResult.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Dmrlist extends Fragment {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private ProgressBar mProgressBar;
    SharedPreferences SharedPrefs;
    private GridView mGridView;
    /**
     * Rows of the latest load: replaced by each getsearch call and filled by parseResult.
     */
    private ArrayList<GridItem9> mGridData;
    private GridViewAdapter9 mGridAdapter;
    ImageView bttnRefresh;
    String data = "";
    View rootView;

    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_dmrlist, container, false);
        // Same MyPrefs file the history screen uses, so both read the same stored credentials.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        bttnRefresh=(ImageView)rootView.findViewById(R.id.bttnRefresh);
        mGridView = (GridView) rootView.findViewById(R.id.gridView);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        bttnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch();
            }
        });

        // Loads the list once as soon as the view is built; the refresh image reruns the same
        // request.
        getsearch();
        return rootView;
    }

    private void getsearch() {
        try {
            String urlString = "";
            // searchtext is always sent empty. A missing Username or Password preference makes
            // URLEncoder.encode throw, so the catch prints the trace and no request is sent.
            urlString = clsVariables.DomailUrl(getContext()) + "getdmrlist.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+
                    "&searchtext=";

            //Initialize with empty data
            mGridData = new ArrayList<>();
            // A new list and adapter on each call clear the old rows before the reply arrives.
            mGridAdapter = new GridViewAdapter9(getActivity(), R.layout.grid_item_layout8, mGridData, getActivity());
            mGridView.setAdapter(mGridAdapter);
            new WebService(getActivity(), urlString, new OnTaskDoneListener() {
                public void onTaskDone(String response) {
                    // parseResult returns nothing and istatus stays 1, so the adapter is refreshed
                    // with whatever rows were appended, even when there are none.
                    Integer istatus = 1;
                    parseResult(response);
                    if (istatus == 1) {
                        mGridAdapter.setGridData(mGridData);
                    } else {
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);

                }

                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
            // Shown once the call has been started; both callbacks hide it again.
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one GridItem9 per Recharge element; with none, shows a long "No record(s) found"
     * toast. Any exception, including a Recharge missing one of the read tags, is printed and
     * dropped, leaving rows added before it in mGridData.
     */
    private void parseResult(String result) {

        try {

            System.out.println("OUT:...................." + result);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nodeLst = doc.getElementsByTagName("Recharge");


            if (nodeLst.getLength() > 0) {
                for (int s = 0; s < nodeLst.getLength(); s++) {

                    final Node fstNode = nodeLst.item(s);
                    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element fstElmnt = (Element) fstNode;
                        GridItem9 item = new GridItem9();

                        String ifsc = getValue("ifsc", fstElmnt);
                        String id = getValue("id", fstElmnt);
                        String name = getValue("name", fstElmnt);
                        String ttype = getValue("ttype", fstElmnt);
                        // Tag names here are lowercase and differ from the history reply; account
                        // feeds setAccount and transid feeds setTransId.
                        String accountno = getValue("account", fstElmnt);
                        String bank = getValue("bank", fstElmnt);
                        String status = getValue("status", fstElmnt);
                        String date = getValue("date", fstElmnt);
                        String transid = getValue("transid", fstElmnt);
                        String amt = getValue("amount", fstElmnt);
                        String balance = getValue("balance", fstElmnt);

                        item.setIfsc(ifsc);
                        item.setId(id);
                        item.setName(name);
                        item.setTtype(ttype);
                        item.setAccount(accountno);
                        item.setBank(bank);
                        item.setStatus(status);
                        item.setDate(date);
                        item.setTransId(transid);
                        item.setAmount(amt);
                        item.setBalance(balance);
                        mGridData.add(item);

                    }
                }
            } else {
                 Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();

            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();


            } catch (Exception ex1) {
                ex1.printStackTrace();


            }
        }

    }

    /**
     * Returns the first child value of the first descendant named tag, "" for an element with no
     * children, and throws when the tag is absent, which parseResult catches.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        return node != null ? node.getNodeValue() : "";
    }
}
