/*
 * Fetches the commission list for the logged-in user and shows it as an expandable list with one
 * group per service type. onCreate reads the "MyPrefs" preferences, shows the progress dialog and
 * calls getCategory, which sends the stored username and password to the getcomm.aspx page through
 * WebService. When the response arrives, loadimages2 parses the XML "Recharge" records into
 * listDataParent (group titles) and listDataChild (rows per title) and hands both to the adapter.
 * The expand listener keeps at most one group open at a time.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Comm extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    private ExpandableListView expandableListView;
    /**
     * Maps each group title to its rows; the keys are exactly the strings held in listDataParent,
     * and both are replaced together on each parse that finds records.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * listDataParent holds group titles in the order their service first appears in the response.
     */
    List<String> listDataParent,listDataParentCountProduct;
    CustomProgress customProgress;

    private int lastExpandedPosition = -1;

    int totalCount=0;
    MaterialToolbar toolbar;

    @Override
    public void onBackPressed() {
        // After the default back handling closes the activity, the right-to-left transition is
        // applied, matching the toolbar navigation handler in onCreate.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    private void getCategory() {

        try {

            // The base URL is used as a plain prefix, so the page name is appended directly to it.
            String Domailurl = clsVariables.DomailUrl(getApplicationContext());

            // Both credentials are URL-encoded so characters such as spaces or & stay inside their
            // parameter; if either preference is missing, encode receives null and throws, which
            // lands in the catch below and no request is sent.
            String url = Domailurl+"getcomm.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8")+"&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8");

            // Log the endpoint only, the query string carries the credentials
            System.out.println("OUTPUT:..............."+Domailurl+"getcomm.aspx");

            // getCategory itself produces no result; the outcome arrives only through this
            // listener, error feedback in onError and the raw response text in onTaskDone.
            new WebService(getApplicationContext(), url, new OnTaskDoneListener() {

                @Override
                public void onError() {

                    Toast.makeText(Comm.this, "Error", Toast.LENGTH_SHORT).show();
                    // Hides the progress dialog shown in onCreate just before getCategory was
                    // called.
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String output) {
                    loadimages2(output);
                }

            }).execute();

        } catch (Exception e1) {

            e1.printStackTrace();
        }
    }



    /**
     * Expects Recharge elements that each contain Service, Operator, Id and Amount; for example
     * Service "mobile", Operator "X", Id "5", Amount "2.5" becomes row "X,5,2.5" under the group
     * "Prepaid". When the response has no Recharge elements the block below is skipped, so the
     * adapter is not set and the progress dialog stays as it is.
     */
    private void loadimages2(String xmlStr) {

        System.out.println(xmlStr);

        try {
            DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
            DocumentBuilder dbBuilder = db.newDocumentBuilder();
            // The response string is turned into bytes and parsed as a DOM document; malformed XML
            // throws and is caught at the end of the method.
            Document doc = dbBuilder.parse(new InputSource(new ByteArrayInputStream(xmlStr.getBytes())));
            doc.getDocumentElement().normalize();

            // One accumulator per service, created fresh on each call; each list is stored in
            // listDataChild the first time its service appears and later puts store the same list
            // again, so the map ends with every row.
            List<String> prepd = new ArrayList<String>();
            List<String> dth = new ArrayList<String>();
            List<String> DataCard = new ArrayList<String>();

            List<String> Postpaid = new ArrayList<String>();
            List<String> Electricity = new ArrayList<String>();
            List<String> Gas = new ArrayList<String>();

            List<String> Insurance = new ArrayList<String>();
            List<String> DTHConnection = new ArrayList<String>();
            List<String> Fastag = new ArrayList<String>();

            NodeList nodeListcategory = doc.getElementsByTagName("Recharge");

            if(nodeListcategory.getLength()>0)
            {

                // Replacing both collections here means a new response never mixes with rows from
                // an earlier one.
                listDataChild = new HashMap<String, List<String>>();
                listDataParent = new ArrayList<String>();

                for (int icategory = 0; icategory < nodeListcategory.getLength(); icategory++) {

                    Node nodecategory = nodeListcategory.item(icategory);

                    if (nodecategory.getNodeType() == Node.ELEMENT_NODE) {
                        Element elementcategory = (Element) nodecategory;

                        String category = getValue("Service", elementcategory);
                        String company = getValue("Operator", elementcategory);
                        String code = getValue("Id", elementcategory);
                        String per = getValue("Amount", elementcategory);

                        // Service names are compared case-insensitively; "Mobile" is shown under
                        // the title "Prepaid", while the other services keep their own name as the
                        // title, and a service matching no branch is skipped.
                        if(category.equalsIgnoreCase("Mobile"))
                        {
                            // The contains check keeps each title once, so repeated records for a
                            // service add rows but not groups.
                            if(!listDataParent.contains("Prepaid"))
                                listDataParent.add("Prepaid");

                            // Each row joins operator, id and amount with commas into one string.
                            prepd.add(company + "," + code+","+per);

                            listDataChild.put("Prepaid", prepd);

                        }

                        else if(category.equalsIgnoreCase("DTH"))
                        {
                            if(!listDataParent.contains("DTH"))
                                listDataParent.add("DTH");

                            dth.add(company + "," + code+","+per);

                            listDataChild.put("DTH", dth);

                        }

                        else if(category.equalsIgnoreCase("Data Card"))
                        {
                            if(!listDataParent.contains("Data Card"))
                                listDataParent.add("Data Card");

                            DataCard.add(company + "," + code+","+per);

                            listDataChild.put("Data Card", DataCard);

                        }

                        else if(category.equalsIgnoreCase("Postpaid"))
                        {
                            if(!listDataParent.contains("Postpaid"))
                                listDataParent.add("Postpaid");

                            Postpaid.add(company + "," + code+","+per);

                            listDataChild.put("Postpaid", Postpaid);

                        }

                        else if(category.equalsIgnoreCase("Electricity"))
                        {
                            if(!listDataParent.contains("Electricity"))
                                listDataParent.add("Electricity");

                            Electricity.add(company + "," + code+","+per);

                            listDataChild.put("Electricity", Electricity);

                        }

                        else if(category.equalsIgnoreCase("Gas"))
                        {
                            if(!listDataParent.contains("Gas"))
                                listDataParent.add("Gas");

                            Gas.add(company + "," + code+","+per);

                            listDataChild.put("Gas", Gas);

                        }

                        else if(category.equalsIgnoreCase("Insurance"))
                        {
                            if(!listDataParent.contains("Insurance"))
                                listDataParent.add("Insurance");

                            Insurance.add(company + "," + code+","+per);

                            listDataChild.put("Insurance", Insurance);

                        }

                        else if(category.equalsIgnoreCase("DTH Connection"))
                        {
                            if(!listDataParent.contains("DTH Connection"))
                                listDataParent.add("DTH Connection");

                            DTHConnection.add(company + "," + code+","+per);

                            listDataChild.put("DTH Connection", DTHConnection);

                        }

                        else if(category.equalsIgnoreCase("FASTag"))
                        {
                            if(!listDataParent.contains("FASTag"))
                                listDataParent.add("FASTag");

                            Fastag.add(company + "," + code+","+per);

                            listDataChild.put("FASTag", Fastag);

                        }

                    }
                }

                // The adapter is built only after the loop, so it receives every group and row at
                // once.
                ExpandableListAdapter1 expandableListAdapter = new ExpandableListAdapter1(this, listDataParent, listDataChild);
                expandableListView.setAdapter(expandableListAdapter);

                customProgress.hideProgress();
            }

        } catch (Exception e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Returns the text of the first descendant with the given tag, or "" when that element is
     * empty; if the tag is missing, item(0) is null and the call throws, which makes the caller
     * abandon the whole parse.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm);

        // Plays the entrance animation that pairs with the right-to-left exit used when leaving.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // The same "MyPrefs" file supplies the Username and Password that getCategory sends.
        SharedPrefs = getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Commission"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Comm.this, "right-to-left");
            }
        });

        expandableListView = findViewById(R.id.lvExp);
        expandableListView.setGroupIndicator(null);

        // Shown before the request starts; it is hidden either in onError or after a parse that
        // finds records.
        customProgress.showProgress(this, getString(R.string.app_name), true);
        getCategory();

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expanding and collapsing to the list's default handling.
                return false;
            }
        });

        // This method is called when the group is expanded
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group; expanding group 2 while group 0 is open collapses
            // 0, and expanding the same group again skips the collapse.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    // Collapse the previously expanded group
                    expandableListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        // This method is called when the group is collapsed
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // This method is called when the child in any group is clicked
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // Returning false reports the click as not handled.
                return false;
            }

        });

    }
}
