/*
 * Shows the user's commission packages from the createpackage.aspx endpoint and lets them add a
 * new one through a dialog. onCreate starts two WebService requests: one caches the raw
 * getusertype.aspx response in SharedPreferences under "UserTypeData", and one loads the package
 * list into the RecyclerView through parseResult. Opening the add dialog parses that cached data
 * into the user-type spinner, and the chosen type is kept in the Usertype field. addPackage sends
 * the name and type, and a "Success" reply closes the dialog, clears Usertype and reloads the
 * list. All requests share the CustomProgress singleton, so one callback can hide a progress shown
 * by another.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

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

public class ActivityCreateCommPackage extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();
    MaterialToolbar toolbar;

    LinearLayout ll_add_new_comm_package;
    Spinner spUsertype;
    /**
     * Spinner choice used by the Add button; empty means no type chosen. It is reset on the
     * placeholder entry and after a successful add.
     */
    String Usertype="";
    TextView tvEmptyList;
    /**
     * Holds the add-package dialog so parseResultAddPackage can dismiss it after a successful add;
     * showCustomDialog uses its own local dialog and never overwrites this field.
     */
    AlertDialog alertDialog;

    private ProgressBar mProgressBar;
    SharedPreferences SharedPrefs;

    CustomProgress customProgress;

    /**
     * Spinner entries, rebuilt each time the add dialog opens; index 0 is always the " - Select
     * User Type - " placeholder.
     */
    ArrayList<String> worldlist;
    ArrayAdapter<String> adapter;

    /**
     * One GridItem per package row from the last list response; replaced, not appended, on every
     * reload.
     */
    private ArrayList<GridItem> mGridData;
    RecyclerView recyclerview;
    ViewPagerAdapterCommPackageList adapter1;
    RecyclerViewClickListener listener1;

    /**
     * Plays the right-to-left exit animation after the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(ActivityCreateCommPackage.this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_package_comm);
        this.overridePendingTransition(R.anim.right_move,
                R.anim.move_left);

        // "MyPrefs" supplies the Username and Password sent with every request here and stores the
        // cached "UserTypeData".
        SharedPrefs = getSharedPreferences(
                "MyPrefs", android.content.Context.MODE_PRIVATE);

        customProgress= CustomProgress.getInstance();

        toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Create/Edit Package"));
        // The toolbar's navigation icon finishes the activity with the same exit animation as the
        // back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(ActivityCreateCommPackage.this, "right-to-left");
            }
        });

        ll_add_new_comm_package=findViewById(R.id.ll_add_new_comm_package);

        tvEmptyList=findViewById(R.id.tvEmptyList);
        recyclerview=findViewById(R.id.recyclerview);

        ll_add_new_comm_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDialogCommSetting();
            }
        });
        // getUserType shows the progress and getRvList does not. Both requests run asynchronously,
        // and whichever callback arrives first hides the shared progress.
        getUserType();
        getRvList();

    }
    /**
     * Sends commandtype=add with the package name and user type, each URL-encoded as UTF-8. A
     * missing stored Username or Password makes the encoding throw; the catch only logs it, so no
     * request is sent.
     */
    private void addPackage(final String name, String usertype) {
        customProgress.showProgress(ActivityCreateCommPackage.this,getString(R.string.app_name),false);
        try {
            String Url="";
            Url = clsVariables.DomailUrl(getApplicationContext()) + "createpackage.aspx?UserName=" + java.net.URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") + "&Password=" + java.net.URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8") + "&packagename=" + URLEncoder.encode(name, "UTF-8") + "&usertype=" + URLEncoder.encode(usertype, "UTF-8") + "&commandtype=add";

            //Asynctask present in WebService class
            WebService ws = new WebService(ActivityCreateCommPackage.this, Url, new
                    OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            // parseResultAddPackage hides the progress shown above before it reads
                            // the reply.
                            parseResultAddPackage(responseData);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(ActivityCreateCommPackage.this, "Error", Toast.LENGTH_SHORT).show();
                            customProgress.hideProgress();
                        }
                    });
            ws.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Requests the package list with commandtype=get. It shows no progress of its own: in onCreate
     * the progress from getUserType is already up, and after an add parseResultAddPackage shows it
     * before calling here. parseResult then hides it.
     */
    private void getRvList() {
        try {
            String Url="";
            Url = clsVariables.DomailUrl(getApplicationContext()) + "createpackage.aspx?UserName=" + java.net.URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") + "&Password=" + java.net.URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8") + "&commandtype=get";

            //Asynctask present in WebService class
            WebService ws = new WebService(ActivityCreateCommPackage.this, Url, new
                    OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            parseResult(responseData);
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(ActivityCreateCommPackage.this, "Error", Toast.LENGTH_SHORT).show();
                            customProgress.hideProgress();
                        }
                    });
            ws.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fetches the user types but stores the raw response unparsed. The spinner is only built from
     * it when the add dialog opens, so opening the dialog before this completes finds no cached
     * data.
     */
    private void getUserType() {
        customProgress.showProgress(ActivityCreateCommPackage.this,getString(R.string.app_name),false);
        try {
            String Url="";
            Url = clsVariables.DomailUrl(getApplicationContext()) + "getusertype.aspx?UserName=" + java.net.URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") + "&Password=" + java.net.URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8");

            //Asynctask present in WebService class
            WebService ws = new WebService(ActivityCreateCommPackage.this, Url, new
                    OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            SharedPreferences.Editor edit = SharedPrefs.edit();
                            edit.putString("UserTypeData", responseData);
                            // commit writes synchronously, so the value is readable as soon as
                            // this callback returns.
                            edit.commit();
                            customProgress.hideProgress();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(ActivityCreateCommPackage.this, "Error", Toast.LENGTH_SHORT).show();
                            customProgress.hideProgress();
                        }
                    });
            ws.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns the text of the first child of the first descendant element named tag. For example,
     * <status>Success</status> gives "Success", and an empty <Name/> gives "". If the tag is
     * absent, item(0) is null and the call throws; every caller here catches that.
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
    private void parseResult(String result) {
        customProgress.hideProgress();
        try {
            System.out.println(result);

            // Single-column vertical grid, so each package takes one full-width row.
            final GridLayoutManager lLayout = new GridLayoutManager(this, 1,GridLayoutManager.VERTICAL, false);
            recyclerview.setLayoutManager(lLayout);
            recyclerview.setHasFixedSize(true);

            mGridData = new ArrayList<GridItem>();

            try {
                // getBytes uses the platform default charset before the XML parser sees the bytes.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new
                        ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                // Each <Recharge> element becomes one row built from its Id, Name and Usertype
                // children. For example, a reply with two <Recharge> elements yields two rows. A
                // <Recharge> without one of those children throws in getValue, which abandons the
                // whole parse.
                NodeList nodeList = doc.getElementsByTagName("Recharge");

                if (nodeList.getLength() > 0) {
                    for (int temp = 0; temp < nodeList.getLength(); temp++) {
                        Node node = nodeList.item(temp);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;

                            String Id = getValue("Id", element);
                            String Name = getValue("Name", element);
                            String UserType = getValue("Usertype", element);

                            GridItem item = new GridItem();
                            item.setId(Id);
                            item.setName(Name);
                            item.setUserType(UserType);

                            mGridData.add(item);
                        }
                    }
                }

                // With no rows, the empty-list label replaces the RecyclerView. If parsing throws,
                // this block is skipped and the previous visibility and adapter stay on screen.
                if(mGridData.size()==0){
                    tvEmptyList.setVisibility(View.VISIBLE);
                    recyclerview.setVisibility(View.GONE);
                }else {
                    tvEmptyList.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                    // A new adapter is created on every reload rather than notifying the old one
                    // of changes.
                    adapter1 = new ViewPagerAdapterCommPackageList(ActivityCreateCommPackage.this, mGridData,listener1);
                    recyclerview.setAdapter(adapter1);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Expects a <data> element with <status> and <message>. The status check is case-sensitive and
     * exact, so only "Success" counts as success.
     */
    private void parseResultAddPackage(String result) {
        try {
            customProgress.hideProgress();
            System.out.println(result);

            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new
                        ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Node node = nodeList.item(0);
                    Element element = (Element) node;

                    String status = getValue("status", element);
                    String message = getValue("message", element);

                    if(status.equals("Success")) {
                        // Closes the add dialog and clears the chosen type so the next dialog
                        // starts unselected. It then shows the progress itself, because getRvList
                        // does not and parseResult will hide it.
                        alertDialog.dismiss();
                        Usertype="";
                        customProgress.showProgress(ActivityCreateCommPackage.this,getString(R.string.app_name),false);
                        getRvList();
                    }

                    // The server's message is shown whether the add succeeded or failed.
                    showCustomDialog(message);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Builds the spinner from the cached user-type response. Inside the <data> element, <message>
     * must hold JSON with a "usertypes" array of objects that each have "Type". For example,
     * {"usertypes":[{"Type":"A"},{"Type":"B"}]} gives the entries placeholder, A, B. With a null
     * cache, getBytes throws; the inner catch logs it, no adapter is set, and the Add button then
     * rejects the request with "Select UserType".
     */
    private void parseResultUserType(String result) {
        try {
            System.out.println(result);

            worldlist = new ArrayList<String>();
            worldlist.add(" - Select User Type - ");

            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new
                        ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Node node = nodeList.item(0);
                    Element element = (Element) node;

                    String status = getValue("status", element);
                    String message = getValue("message", element);

                    if(status.equals("Success")) {
                        try {
                            JSONObject obj;
                            obj = new JSONObject(message);
                            JSONArray usertypesArray = obj.getJSONArray("usertypes");

                            for(int i=0;i<usertypesArray.length();i++) {
                                JSONObject userObj = usertypesArray.getJSONObject(i);

                                String userTypeString = userObj.getString("Type");
                                
                                worldlist.add(userTypeString);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Creating adapter for spinner
                        adapter = new ArrayAdapter<String>(ActivityCreateCommPackage.this, android.R.layout.simple_spinner_item, worldlist);

                        // Drop down layout style
                        adapter.setDropDownViewResource(R.layout.simple_dialog);

                        // attaching data adapter to spinner
                        spUsertype.setAdapter(adapter);
                    }else {
                        // On a non-success status, the server message opens on top of the add
                        // dialog and the spinner keeps no adapter.
                        showCustomDialog(message);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows a one-button message dialog. Its AlertDialog is a local variable, so the alertDialog
     * field still refers to the add dialog.
     */
    private void showCustomDialog(String message)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        //then we will inflate the custom alert file
        View dialogView = LayoutInflater.from(ActivityCreateCommPackage.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreateCommPackage.this,R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show(); that order works because the button only reads it
        // when it is clicked.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Builds and shows the add-package dialog, then fills its spinner. The Add button passes input
     * to addPackage only when both a name and a type are present.
     */
    private void showCustomDialogCommSetting()
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

        //then we will inflate the custom alert file
        View dialogView = LayoutInflater.from(ActivityCreateCommPackage.this).inflate(R.layout.comm_package_add_dialog, viewGroup, false);

        Button bttnAdd = (Button) dialogView.findViewById(R.id.bttnAdd);
        TextInputLayout etName = (TextInputLayout) dialogView.findViewById(R.id.etName);

        // Reassigned on every opening, so parseResultUserType always fills the spinner of the
        // dialog currently shown.
        spUsertype = (Spinner) dialogView.findViewById(R.id.spUsertype);

        ImageButton dialogClose = (ImageButton) dialogView.findViewById(R.id.dialog_close);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCreateCommPackage.this,R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        alertDialog = builder.create();
        alertDialog.show();

        // Must run after spUsertype is assigned above, because it sets that spinner's adapter.
        parseResultUserType(SharedPrefs.getString("UserTypeData",null));

        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is compared case-insensitively and maps to an empty Usertype,
                // which the Add button treats as no selection.
                if(!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - ")) {
                    System.out.println("Type: "+parent.getItemAtPosition(position).toString());

                    Usertype = parent.getItemAtPosition(position).toString();
                }else {
                    Usertype="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        dialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog; Usertype keeps its last value until the next selection
                // event or a successful add.
                alertDialog.dismiss();
            }
        });

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked first and then the type. Only an empty name is rejected:
                // whitespace passes the check and is sent as typed.
                if(etName.getEditText().getText().toString().equalsIgnoreCase("")){
                    etName.requestFocus();
                    etName.setError("Enter Package Name");
                }else if(Usertype.equalsIgnoreCase("")){
                    Toast.makeText(ActivityCreateCommPackage.this, "Select UserType", Toast.LENGTH_SHORT).show();
                } else {
                    addPackage(etName.getEditText().getText().toString(),Usertype);
                }
            }
        });
    }
}
