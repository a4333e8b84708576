/*
 * Loads commission rows through three chained HTTP lookups whose XML responses are parsed with
 * DOM. On start it requests the user types and fills a fixed charge-type list. Choosing a user
 * type requests that type's packages, and choosing a package requests the per-operator rows that a
 * CustomAdapterSetComm shows in the RecyclerView. Each request shows the shared progress
 * indicator, and its error callback or parse method hides it. The stored Username and Password go
 * with every request, and the spinner choices are kept in Usertype and PackageId, where an empty
 * string means nothing is chosen.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivitySetComm extends AppCompatActivity
{
    MaterialToolbar toolbar;
    /**
     * Holds the Username and Password read for every request.
     */
    SharedPreferences SharedPrefs;
    Spinner spUsertype,spCommPackage;
    /**
     * Rows for the RecyclerView, rebuilt from scratch on each package response so earlier rows
     * never mix in.
     */
    private ArrayList<GridItem> mGridData;
    /**
     * Package entries whose positions match worldlist2 one for one: index 0 is the placeholder
     * with opcode "0", and index n+1 holds the package from the n-th parsed element, so a spinner
     * position can be used directly as an index here.
     */
    ArrayList<GridItem> griditem2;

    RecyclerView recyclerview;
    CustomAdapterSetComm adapter1;
    TextView tvEmptyList;
    CustomProgress customProgress;

    private final static String TAG = Rechargehistory.class.getSimpleName();
    /**
     * Current selections; an empty string marks that the placeholder is chosen.
     */
    String Usertype="",PackageId="";

    LinearLayout ll_comm_package;

    ArrayAdapter<String> adapter;
    /**
     * Spinner labels for user types and packages, and the fixed charge-type options handed to the
     * row adapter.
     */
    ArrayList<String> worldlist,worldlist2,worldlist3;
    ArrayAdapter<String> adapter2;

    @Override
    public void onBackPressed() {
        // The exit animation is applied after the default back handling finishes the activity.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(ActivitySetComm.this,"right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_comm);
        // Enter animation for this screen; the matching right-to-left animation runs on both
        // exits.
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Set Commission"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                maes.tech.intentanim.CustomIntent.customType(ActivitySetComm.this,"right-to-left");

            }
        });


        tvEmptyList = (TextView) findViewById(R.id.tvEmptyList);
        recyclerview= (RecyclerView) findViewById(R.id.recyclerview);
        spUsertype= (Spinner) findViewById(R.id.spUsertype);
        ll_comm_package= (LinearLayout) findViewById(R.id.ll_comm_package);
        spCommPackage= (Spinner) findViewById(R.id.spCommPackage);

        // Both run before the listeners are attached; getUserType only starts a request, so the
        // user-type spinner is filled later when the response arrives, while getChargeType fills
        // worldlist3 at once, before any package can be picked.
        getUserType();
        getChargeType();
        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long id) {
                // Setting the adapter selects position 0, the placeholder, which takes the else
                // branch, so no request is sent until a real type is picked. The check compares
                // the label text, not the position.
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - "))
                {

                    System.out.println("Type: "+parent.getItemAtPosition(position).toString());
                    Usertype=parent.getItemAtPosition(position).toString();

                    // Hiding the package row and list before the new request keeps the previous
                    // type's packages and rows out of view; parseResult2 shows the row again only
                    // if packages come back.
                    ll_comm_package.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);


                    getsearch(parent.getItemAtPosition(position).toString());
                }
                else
                {
                    Usertype="";
                    ll_comm_package.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spCommPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long id) {
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select Package - "))
                {

                    // The position indexes griditem2 directly, which holds because parseResult2
                    // adds to griditem2 and worldlist2 in the same order; for example position 2
                    // yields the Id of the second Recharge element.
                    PackageId=griditem2.get(position).getOpcode();
                    getRvList(PackageId);
                }
                else
                {
                    PackageId="";
                    // Only the list is hidden here; the package row stays visible so another
                    // package can be chosen.
                    recyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }




    private void getUserType() {
        // The indicator stays up until onError or parseResultUserType hides it.
        customProgress.showProgress(this, getString(R.string.app_name), false);
        try
        {

            // If no Username or Password is stored, getString returns null, encode throws, and the
            // catch below only prints the trace, so no request is sent.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "getusertype.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            // log only the endpoint, not the credentials in the query
            System.out.println(url.substring(0, url.indexOf('?')));
            // The response arrives through the listener; onError shows a short toast and hides the
            // progress, and onTaskDone hands the body to the parser.
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivitySetComm.this,"Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String response) {

                    parseResultUserType(response);

                }
            }).execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Returns the text of the first descendant element named tag, or "" when that element has no
     * child node. Because the callers normalize first, adjacent text nodes are merged, so the
     * first child holds the whole text. When no such element exists, item(0) is null and the call
     * throws, which the callers' catch blocks print before giving up the rest of the parse.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue(): "" ;
    }

    private void getsearch(String usertype) {

        try

        {

            customProgress.showProgress(this, getString(R.string.app_name), false);

            // The chosen user type is URL-encoded as well, since its label comes from the server
            // and may hold spaces.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "getpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&Usertype="+URLEncoder.encode(usertype, "UTF-8");

            // log only the endpoint, not the credentials in the query
            System.out.println("Output:......"+url.substring(0, url.indexOf('?')));

            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivitySetComm.this,"Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();

                }

                @Override
                public void onTaskDone(String response) {

                    // parseResult2 hides the progress itself.
                    parseResult2(response);

                }
            }).execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }



    /**
     * Turns a setcomm response into list rows: each Recharge element becomes one GridItem with its
     * Id, operator, service, set value, charge type and profit, plus the package id the request
     * was made with. Rows are shown through CustomAdapterSetComm together with worldlist3; with no
     * rows the empty-list text is shown instead.
     */
    private void parseResult(String result,String packageidd) {
        customProgress.hideProgress();
        try
        {
            System.out.println(result);
            // One span laid out vertically gives a plain one-column list.
            GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(manager);
            recyclerview.setHasFixedSize(true);
            // A new list replaces any rows from an earlier package.
            mGridData = new ArrayList<>();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try
            {

                Document doc = dbf.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                // doc contains the XML document.
                GridItem item = null;
                // A response without Recharge elements leaves mGridData empty and falls through to
                // the empty-list branch below.
                if (nList != null && nList.getLength() > 0)
                {
                    for (int z = 0; z < nList.getLength(); z++)
                    {
                        Node nNode = nList.item(z);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element eElement = (Element) nNode;

                            item = new GridItem();
                            String Id, Operator1,Amount,ChargeType,Package,Profit;

                            Id = getValue("Id", eElement);
                            Operator1 = getValue("Operator1", eElement);
                            Package= getValue("ServiceName", eElement);
                            // The value tagged setper is stored as the amount.
                            Amount = getValue("setper", eElement);
                            ChargeType = getValue("Chargetype", eElement);
                            Profit = getValue("yourprofit", eElement);

                            item.setId(Id);
                            item.setPackageId(packageidd);
                            item.setOperatorName(Operator1);
                            item.setService(Package);
                            item.setAmount(Amount);
                            item.setChargeType(ChargeType);
                            item.setProfit(Profit);


                            mGridData.add(item);

                        }
                    }
                }

                if (mGridData.size()==0)
                {
                    tvEmptyList.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                }
                else
                {
                    tvEmptyList.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    // A fresh adapter is built on every response rather than updating the old one.
                    adapter1 = new CustomAdapterSetComm(this,ActivitySetComm.this,mGridData,worldlist3);
                    recyclerview.setAdapter(adapter1);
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
     * Builds the package spinner from a getpackage response, reading Service as the label and Id
     * as the opcode of each Recharge element. The placeholder is added to both lists first so
     * spinner positions stay aligned with griditem2.
     */
    private void parseResult2(String result) {
        try
        {
            customProgress.hideProgress();
            System.out.println(result);
            // Both lists are recreated on each response, so packages from an earlier user type are
            // dropped.
            griditem2 = new ArrayList<>();
            worldlist2 = new ArrayList<String>();

            GridItem itemm = new GridItem();
            itemm.setTitle(" - Select Package - ");
            itemm.setOpcode("0");
            griditem2.add(itemm);
            worldlist2.add(" - Select Package - ");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try
            {

                Document doc = dbf.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                // doc contains the XML document.
                GridItem item = null;
                if (nList != null && nList.getLength() > 0)
                {
                    for (int z = 0; z < nList.getLength(); z++)
                    {
                        Node nNode = nList.item(z);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element eElement = (Element) nNode;

                            item = new GridItem();
                            String Service,Id;

                            Service = getValue("Service", eElement);
                            Id= getValue("Id", eElement);


                            item.setTitle(Service);
                            item.setOpcode(Id);

                            griditem2.add(item);
                            worldlist2.add(Service);

                        }
                    }

                    // The package row appears only when at least one Recharge element came back;
                    // otherwise it stays hidden from the user-type listener and a toast reports
                    // that no package was found.
                    ll_comm_package.setVisibility(View.VISIBLE);

                    adapter2 = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, worldlist2);
                    adapter2.setDropDownViewResource(R.layout.simple_dialog);
                    // Setting the adapter selects the placeholder, so the list stays hidden until
                    // a package is picked.
                    spCommPackage.setAdapter(adapter2);


                }
                else
                {

                    Toast.makeText(getApplicationContext(),"No Package found",Toast.LENGTH_LONG).show();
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
     * Expects a data element whose status and message children carry the result; on Success the
     * message is itself JSON text with a usertypes array, and each entry's Type becomes a spinner
     * label after the placeholder. For example, a message
     * {"usertypes":[{"Type":"A"},{"Type":"B"}]} gives [" - Select User Type - ", "A", "B"]. Any
     * other status shows the message in a dialog and leaves the spinner without an adapter.
     */
    private void parseResultUserType(String result) {
        customProgress.hideProgress();
        try
        {
            System.out.println(result);
            worldlist = new ArrayList<String>();

            worldlist.add(" - Select User Type - ");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try
            {

                Document doc = dbf.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                // Only the first data element is read.
                NodeList nList = doc.getElementsByTagName("data");
                // doc contains the XML document.
                if (nList != null && nList.getLength() > 0)
                {
                    Element eElement = (Element) nList.item(0);



                    String Status = getValue("status", eElement);
                    String Msg= getValue("message", eElement);

                    // The comparison is case-sensitive, so "success" in any other casing counts as
                    // a failure and opens the dialog.
                    if (Status.equals("Success"))
                    {
                        try
                        {
                            JSONObject apiResult = new JSONObject(Msg);
                            JSONArray jsonArray = apiResult.getJSONArray("usertypes");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String type = obj.getString("Type");

                                worldlist.add(type);

                            }

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // The adapter is set even when JSON parsing stops early, keeping the
                        // placeholder and any types read before the error.
                        adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, worldlist);
                        adapter.setDropDownViewResource(R.layout.simple_dialog);
                        spUsertype.setAdapter(adapter);

                    }
                    else
                    {
                        showCustomDialog(Msg);
                    }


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
     * Shows Msg in the my_dialog layout inside an AlertDialog styled NewDialog; the OK button only
     * dismisses it.
     */
    private void showCustomDialog(String Msg)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect rect=new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(ActivitySetComm.this).inflate(R.layout.my_dialog, viewGroup, false);


        TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(Msg);



        Button buttonOk = (Button)dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySetComm.this, R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();



        // alertDialog is final so this anonymous listener can capture and dismiss it.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();


            }
        });
    }


    /**
     * Requests the commission rows for one package with commandtype=get and passes the response to
     * parseResult.
     */
    private void getRvList(String packageId)
    {

        customProgress.showProgress(this, getString(R.string.app_name), false);

        try

        {
            String url = clsVariables.DomailUrl(getApplicationContext()) + "setcomm.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&packageid="+packageId+"&commandtype=get";
            // log only the endpoint, not the credentials in the query
            System.out.println("OUTPUT:............"+url.substring(0, url.indexOf('?')));
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivitySetComm.this,"Error",Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();

                }

                @Override
                public void onTaskDone(String response) {

                    // packageId is captured by the listener, so each row is tagged with the
                    // package this request was for even if the selection changes before the
                    // response arrives.
                    parseResult(response,packageId);

                }
            }).execute();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fills the charge-type options passed to every row adapter: "Select" at index 0, then
     * "Percentage" and "Rs".
     */
    private void getChargeType()
    {
        try
        {
            worldlist3 = new ArrayList<String>();

            worldlist3.add("Select");
            worldlist3.add("Percentage");
            worldlist3.add("Rs");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }
}
