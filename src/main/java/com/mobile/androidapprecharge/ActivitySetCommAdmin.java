/*
 * Runs the admin flow for setting commission: it loads the cached API choices, asks the server for
 * user types, then for that type's packages, then for the chosen package's commission rows, and
 * shows those rows in a list. Each network call goes through WebService with the stored username
 * and password, and its listener hands the raw XML to a matching parse method. The parse methods
 * rebuild the shared lists (user types, packages, API choices and rows), which back the two
 * spinners and the row adapter. Spinner selections drive the chain: a user type loads packages,
 * and a package loads rows. The charge-type list and the API lists must exist before a package
 * response arrives, because parseResult passes them to CustomAdapterSetCommAdmin.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivitySetCommAdmin extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();

    RecyclerView recyclerview;
    /**
     * Commission rows for the selected package, recreated on every package response in
     * parseResult.
     */
    private ArrayList<GridItem> mGridData;
    TextView tvEmptyList;
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    MaterialToolbar toolbar;
    /**
     * adapter feeds the user-type spinner and adapter2 feeds the package spinner; each is replaced
     * whenever its list is rebuilt.
     */
    ArrayAdapter<String> adapter, adapter2;
    RecyclerViewClickListener listener1;
    /**
     * worldlist2 and griditem2 are filled in the same order by parseResult2, so spinner position i
     * names griditem2 entry i; worldlistAPI and griditemAPI pair API titles with their ids in the
     * same way, with "Select" at index 0.
     */
    ArrayList<String> worldlist2, worldlistAPI;
    ArrayList<GridItem> griditem2, griditemAPI;
    Spinner spUsertype, spCommPackage;
    /**
     * worldlist holds the user-type spinner labels and worldlist3 holds the charge-type choices
     * given to each row.
     */
    ArrayList<String> worldlist, worldlist3;
    CustomAdapterSetCommAdmin adapter1;
    /**
     * The current user type and package id; an empty string means the spinner's placeholder is
     * selected.
     */
    String Usertype = "", PackageId = "";

    LinearLayout ll_comm_package;

    /**
     * Builds the fixed charge-type options with a "Select" placeholder first, so index 0 never
     * names a real type. This runs synchronously in onCreate, so the list exists before any
     * package response can reach parseResult.
     */
    private void getChargeType() {
        try {
            worldlist3 = new ArrayList<String>();
            worldlist3.add("Select");
            worldlist3.add("Percentage");
            worldlist3.add("Rs");

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Requests the commission rows for one package with commandtype=getadmin; the credentials are
     * URL-encoded, while the package id is appended as given. A response goes to parseResult,
     * which hides the progress dialog; an error shows a toast and hides it here.
     */
    private void getRvList(final String PackageId) {
        customProgress.showProgress(ActivitySetCommAdmin.this, this.getString(R.string.app_name), false);
        try {
            String URL = clsVariables.DomailUrl(getApplicationContext()) + "setcomm.aspx?"
                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&packageid=" + PackageId
                    + "&commandtype=getadmin";
            // The listener runs when the request finishes, so parsing happens after this method
            // has returned.
            new WebService(ActivitySetCommAdmin.this, URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivitySetCommAdmin.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData,PackageId);
                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Requests the user types available to the logged-in account; the response fills the first
     * spinner through parseResultUserType, and an error shows a toast and hides the progress
     * dialog.
     */
    private void getUserType() {
        customProgress.showProgress(ActivitySetCommAdmin.this, this.getString(R.string.app_name), false);
        try {
            String URL = clsVariables.DomailUrl(getApplicationContext()) + "getusertype.aspx?"
                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            new WebService(ActivitySetCommAdmin.this, URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivitySetCommAdmin.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseData) {
                    parseResultUserType(responseData);
                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns the text of the first child of the first element named tag under element, or "" when
     * that element has no children. For example, <status>Success</status> gives "Success" and
     * <message/> gives "". If no element has that tag, item(0) is null and the call throws; the
     * callers' catch blocks absorb this.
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
     * Plays the right-to-left transition after the default back handling, which matches the
     * toolbar's navigation button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        maes.tech.intentanim.CustomIntent.customType(ActivitySetCommAdmin.this, "right-to-left");
    }

    /**
     * Requests the packages for the chosen user type, with the type URL-encoded, and passes the
     * response to parseResult2, which fills the package spinner.
     */
    private void getsearch(String UserType) {

        try {
            customProgress.showProgress(ActivitySetCommAdmin.this, this.getString(R.string.app_name), false);
            String URL = clsVariables.DomailUrl(getApplicationContext()) + "getpackage.aspx?"
                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&Usertype=" + URLEncoder.encode(UserType, "UTF-8");
            new WebService(ActivitySetCommAdmin.this, URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(ActivitySetCommAdmin.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String responseData) {
                    parseResult2(responseData);
                }
            }).execute();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sets up the screen in an order the later callbacks depend on: the preferences and the
     * progress helper first, because every request uses them, then the views, the cached API list,
     * the user-type request and the charge types.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_comm);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Set Commission"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySetCommAdmin.this.finish();
                maes.tech.intentanim.CustomIntent.customType(ActivitySetCommAdmin.this, "right-to-left");
            }
        });

        tvEmptyList = findViewById(R.id.tvEmptyList);
        recyclerview = findViewById(R.id.recyclerview);
        spUsertype = findViewById(R.id.spUsertype);

        ll_comm_package = findViewById(R.id.ll_comm_package);
        spCommPackage = findViewById(R.id.spCommPackage);

        // The API choices come from XML cached in preferences under "APIData", not from a request.
        // If nothing is stored, parsing fails inside parseResulAPI and only the "Select" entry
        // remains.
        String dataAPI = SharedPrefs.getString("APIData", null);
        parseResulAPI(dataAPI);

        getUserType();
        getChargeType();


        // The placeholder is matched by its exact text, ignoring case, so it must match the label
        // added in parseResultUserType. Any change hides the package row and the list, so results
        // for the previous type stay hidden until new data arrives.
        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean flagSelect = parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - ");

                if (!flagSelect) {
                    System.out.println("Type: " + parent.getItemAtPosition(position).toString());
                    Usertype = parent.getItemAtPosition(position).toString();
                    ll_comm_package.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);
                    // The package request starts only for a real type; the placeholder clears
                    // Usertype and does no request.
                    getsearch(parent.getItemAtPosition(position).toString());
                } else {
                    Usertype = "";
                    ll_comm_package.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // A package choice maps its spinner position to an id through griditem2. For example,
        // position 2 reads griditem2.get(2), which is the second package parsed, because index 0
        // holds the placeholder.
        spCommPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean flagSelect = parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select Package - ");
                if (!flagSelect) {
                    PackageId = griditem2.get(position).getOpcode();
                    getRvList(PackageId);
                } else {
                    // Choosing the placeholder clears the package id and hides the list without
                    // making a request.
                    PackageId = "";
                    recyclerview.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the API choices from XML shaped <data><status/><message/></data>. On "Success",
     * message holds JSON whose "usertypes" array supplies the "API" title and "Id" of each entry.
     * Any other status shows message in a dialog. The lists are created before parsing, so a parse
     * or JSON failure still leaves the "Select" entry at index 0.
     */
    private void parseResulAPI(String response) {
        try {
            System.out.println(response);
            griditemAPI = new ArrayList<GridItem>();
            worldlistAPI = new ArrayList<String>();

            GridItem item_Select = new GridItem();
            item_Select.setTitle("Select");
            item_Select.setOpcode("0");
            griditemAPI.add(item_Select);
            worldlistAPI.add("Select");

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList statusList = doc.getElementsByTagName("data");
                // Only the first <data> element is read; a response without one adds nothing
                // beyond "Select".
                if (statusList.getLength() > 0) {
                    Element e = (Element) statusList.item(0);
                    String status = getValue("status", e);
                    String message = getValue("message", e);
                    if (status.equals("Success")) {
                        try {
                            JSONObject jObject = new JSONObject(message);
                            JSONArray jArray = jObject.getJSONArray("usertypes");
                            for (int j = 0; j < jArray.length(); j++) {
                                JSONObject json_data = jArray.getJSONObject(j);
                                String API = json_data.getString("API");
                                String id = json_data.getString("Id");
                                worldlistAPI.add(API);
                                GridItem item = new GridItem();
                                item.setTitle(API);
                                item.setOpcode(id);
                                griditemAPI.add(item);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        showCustomDialog(message);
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
     * Hides the progress dialog first, so it closes even when parsing fails. It then turns each
     * <Recharge> element into a row holding the package id, operator, service, the "setper" value
     * as the amount, the charge type, and api1 to api5. With no rows, the empty-list message is
     * shown instead of the list.
     */
    private void parseResult(String response, String PackageId) {
        customProgress.hideProgress();
        try {
            System.out.println(response);
            // A one-column vertical grid, which lays the rows out like a plain vertical list.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(layoutManager);
            recyclerview.setHasFixedSize(true);
            mGridData = new ArrayList<GridItem>();
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList statusList = doc.getElementsByTagName("Recharge");
                if (statusList.getLength() > 0) {
                    for (int i = 0; i < statusList.getLength(); i++) {
                        Node node = statusList.item(i);
                        // Only element nodes are turned into rows; a node of any other type is
                        // skipped.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) node;

                            String Id = getValue("Id", e);
                            String Operatorname = getValue("Operator1", e);
                            String Servicename = getValue("ServiceName", e);
                            String Amount = getValue("setper", e);
                            String ChargeType = getValue("Chargetype", e);
                            String api1 = getValue("api1", e);
                            String api2 = getValue("api2", e);
                            String api3 = getValue("api3", e);
                            String api4 = getValue("api4", e);
                            String api5 = getValue("api5", e);

                            GridItem item = new GridItem();
                            item.setId(Id);
                            item.setPackageId(PackageId);
                            item.setOperatorName(Operatorname);
                            item.setService(Servicename);
                            item.setAmount(Amount);
                            item.setChargeType(ChargeType);
                            item.setAPI1(api1);
                            item.setAPI2(api2);
                            item.setAPI3(api3);
                            item.setAPI4(api4);
                            item.setAPI5(api5);
                            mGridData.add(item);


                        } // end of if
                    } // end of for loop
                } // end of if
                if (mGridData.size() == 0) {
                    tvEmptyList.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                } else {
                    tvEmptyList.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    System.out.println(worldlistAPI);
                    // The row adapter is attached only when API choices exist. Once parseResulAPI
                    // has run this list holds at least "Select", so the check only fails when the
                    // list is empty.
                    if (worldlistAPI.size() != 0) {
                        // Each row receives the charge-type and API lists, so the adapter can
                        // offer them as choices for every row.
                        adapter1 = new CustomAdapterSetCommAdmin(this, ActivitySetCommAdmin.this, mGridData, worldlist3, worldlistAPI, griditemAPI);
                        recyclerview.setAdapter(adapter1);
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
     * Rebuilds the package lists with the " - Select Package - " placeholder at index 0 and id
     * "0", then adds each <Recharge> element's "Service" as the label and its "Id" as the id. The
     * package row and a new spinner adapter appear only when at least one such element exists;
     * otherwise a toast says no package was found and the row stays hidden.
     */
    private void parseResult2(String response) {
        try {
            customProgress.hideProgress();
            System.out.println(response);
            griditem2 = new ArrayList<GridItem>();
            worldlist2 = new ArrayList<String>();

            GridItem item_Select = new GridItem();
            item_Select.setTitle(" - Select Package - ");
            item_Select.setOpcode("0");
            griditem2.add(item_Select);
            worldlist2.add(" - Select Package - ");

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList statusList = doc.getElementsByTagName("Recharge");
                if (statusList.getLength() > 0) {
                    for (int i = 0; i < statusList.getLength(); i++) {
                        Node node = statusList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) node;
                            GridItem item = new GridItem();
                            String service = getValue("Service", e);
                            String id = getValue("Id", e);
                            item.setTitle(service);
                            item.setOpcode(id);
                            griditem2.add(item);
                            worldlist2.add(service);
                        } // end of if
                    } // end of for loop

                    // The user-type listener hid this row, so it becomes visible again only once
                    // the new packages are in place.
                    ll_comm_package.setVisibility(View.VISIBLE);

                    adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, worldlist2);
                    adapter2.setDropDownViewResource(R.layout.simple_dialog);
                    spCommPackage.setAdapter(adapter2);

                } else {
                    Toast.makeText(getApplicationContext(), "No Package found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the user-type spinner from a <data> response whose "Success" message holds JSON with a
     * "usertypes" array of "Type" strings. The placeholder goes first so that the listener's text
     * check can spot it. If the JSON is malformed, the types read before the error are still
     * shown; a non-success status shows the message in a dialog and leaves the spinner without a
     * new adapter.
     */
    private void parseResultUserType(String response) {
        customProgress.hideProgress();
        try {
            System.out.println(response);
            worldlist = new ArrayList<String>();
            worldlist.add(" - Select User Type - ");

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList statusList = doc.getElementsByTagName("data");
                if (statusList.getLength() > 0) {
                    Element e = (Element) statusList.item(0);
                    String status = getValue("status", e);
                    String message = getValue("message", e);
                    if (status.equals("Success")) {
                        try {
                            JSONObject jObject = new JSONObject(message);
                            JSONArray jArray = jObject.getJSONArray("usertypes");
                            for (int j = 0; j < jArray.length(); j++) {
                                JSONObject json_data = jArray.getJSONObject(j);
                                String Type = json_data.getString("Type");
                                worldlist.add(Type);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, worldlist);
                        adapter.setDropDownViewResource(R.layout.simple_dialog);
                        spUsertype.setAdapter(adapter);
                    } else {
                        showCustomDialog(message);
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
     * Shows mTitle in the app's own dialog layout, using the NewDialog style; its OK button
     * dismisses the dialog. It is used to show a non-success server message.
     */
    private void showCustomDialog(String mTitle) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView body_text = dialogView.findViewById(R.id.tvDialogText);
        final Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        body_text.setText(mTitle);
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }

}
