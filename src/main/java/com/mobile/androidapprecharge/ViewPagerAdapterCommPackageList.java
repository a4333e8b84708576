/*
 * Shows commission packages as RecyclerView rows, each with a name, a user type and edit and
 * delete actions. Delete asks for confirmation, then builds a request from credentials stored in
 * the "MyPrefs" preferences and sends it through WebService. When the XML reply's data element
 * reports Success, the row is removed. Edit opens a dialog filled from the row and loads user-type
 * choices from JSON cached in preferences. It then sends an edit request, and a successful reply
 * replaces the row's item in place. Every reply path shows the reply's message in a small dialog.
 * ViewHolder construction sets the shared SharedPrefs and customProgress fields, so both exist
 * before any row action can run.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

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

@SuppressWarnings("deprecation")
public class ViewPagerAdapterCommPackageList extends RecyclerView.Adapter<ViewPagerAdapterCommPackageList.ViewHolder> {
    /**
     * Backing list, taken by reference from the caller, so removals and replacements made here
     * also change the caller's list.
     */
    public ArrayList<GridItem> android1;
    Context context;
    /**
     * Holds the last raw reply to a delete request, or the exception message if starting that
     * request threw. mobile_recharge_result parses this field rather than its own argument.
     */
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    /**
     * Edit dialog, kept as a field so a successful update can dismiss it from the reply handler.
     */
    AlertDialog alertDialog;
    /**
     * Spinner choices for the edit dialog, rebuilt each time it opens, with the placeholder always
     * at index 0.
     */
    ArrayList<String> worldlist;
    Spinner spUsertype;
    ArrayAdapter<String> adapter;
    /**
     * User type chosen in the edit dialog. Empty means nothing is chosen, and the add button will
     * not send while it is empty.
     */
    String Usertype = "";
    private RecyclerViewClickListener mListener;
    private int selectedItem;

    public ViewPagerAdapterCommPackageList(Context context, ArrayList<GridItem> android1
            , RecyclerViewClickListener listener) {
        this.android1 = android1;
        this.context = context;
        this.mListener = listener;
        this.selectedItem = -1;
    }

    /**
     * Returns the text of the first child of the first element named tag under element, or "" when
     * that element is empty; for example, <status></status> gives "". If no such tag exists,
     * item(0) is null and this throws, which the callers' catch blocks absorb.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String result = "";
        if (node != null) {
            result = node.getNodeValue();
        }
        return result;
    }

    /**
     * Sends the delete request asynchronously, and a reply is passed on to mobile_recharge_result
     * with the same holder. On a network error it shows a toast and hides the progress spinner, so
     * nothing is left blocking the screen.
     */
    final void mobile_recharge2(String url, final ViewHolder viewHolder, final int postion) {
        try {
            WebService webService = new WebService(context, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();

                }

                @Override
                public void onTaskDone(String responseData) {
                    // Stored in the field first because the result parser reads responseMobile,
                    // not the value it is handed.
                    responseMobile = responseData;
                    mobile_recharge_result(responseMobile, viewHolder, postion);
                }
            });
            webService.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
        }
    }

    /**
     * Hides progress before parsing, so the spinner also goes away when the reply is not valid
     * XML. A reply is expected to look like <data><status>…</status><message>…</message></data>.
     */
    private void mobile_recharge_result(String responseData, final ViewHolder viewHolder, final int postion) {
        customProgress.hideProgress();
        System.out.println(responseData);
        try {
            Document doc = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(new ByteArrayInputStream(responseMobile.getBytes()));
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("data");
            if (nodeList.getLength() > 0) {
                Element e = (Element) nodeList.item(0);
                String status = getValue("status", e);
                String message = getValue("message", e);
                if (status.equals("Success")) {
                    // Uses the holder's current adapter position rather than the index captured at
                    // bind time. For example, a row bound at 3 reports 2 after row 1 has been
                    // removed.
                    int pos = viewHolder.getAdapterPosition();
                    android1.remove(pos);
                    notifyItemRemoved(pos);
                    // Rebinding every row from pos to the end refreshes the index i that their
                    // click listeners captured in onBindViewHolder.
                    notifyItemRangeChanged(pos, android1.size());
                }
                // The server's message is shown on failure as well as on success.
                showCustomDialog(message);
            }
        } catch (Exception ex) {
            // A parse failure shows the exception's message in place of a server message.
            showCustomDialog(ex.getMessage());
        }
    }

    /**
     * On a Success reply, closes the edit dialog, clears Usertype and puts the edited item at the
     * same index, redrawing only that row. Parse failures are only printed, so no dialog appears
     * for them.
     */
    private void parseResultUpdatePackage(String responseData, ViewHolder vieHolder, int position, GridItem gridItem) {
        try {
            customProgress.hideProgress();
            System.out.println(responseData);
            try {
                Document doc = null;
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(new ByteArrayInputStream(responseData.getBytes()));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                if (nodeList.getLength() > 0) {
                    Element e = (Element) nodeList.item(0);
                    String status = getValue("status", e);
                    String message = getValue("message", e);
                    if (status.equals("Success")) {
                        alertDialog.dismiss();
                        Usertype = "";
                        android1.remove(position);
                        // Removing and then adding at the same index keeps the list's size and
                        // order, so only one row changes.
                        android1.add(position, gridItem);
                        notifyItemChanged(position);
                    }
                    showCustomDialog(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Fills the spinner with the placeholder followed by every Type in the usertypes array of the
     * JSON carried in message. For example, {"usertypes":[{"Type":"X"}]} gives [placeholder, X].
     * The spinner gets an adapter only when status is Success.
     */
    private void parseResultUserType(String responseData) {
        try {
            System.out.println(responseData);



            // Reset before parsing so stale entries from an earlier dialog never remain and the
            // placeholder stays at index 0.
            worldlist = new ArrayList<String>();
            worldlist.add(" - Select User Type - ");
            try {
                Document doc = null;
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(new ByteArrayInputStream(responseData.getBytes()));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                if (nodeList.getLength() > 0) {
                    Element e = (Element) nodeList.item(0);
                    String status = getValue("status", e);
                    String message = getValue("message", e);
                    if (status.equals("Success")) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            JSONArray jsonArray = jsonObject.getJSONArray("usertypes");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String type = jsonObject1.getString("Type");
                                worldlist.add(type);
                            }

                        }catch (JSONException e1){
                            // A JSON error keeps the types gathered before it, and the adapter
                            // below is still set with them.
                            e1.printStackTrace();
                        }
                        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worldlist);

                        adapter.setDropDownViewResource(R.layout.simple_dialog);


                        spUsertype.setAdapter(adapter);
                    }
                    else {
                        // A non-success reply shows its message and leaves the spinner with no
                        // adapter.
                        showCustomDialog(message);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows Message in the my_dialog layout with an OK button that closes it. context must be an
     * Activity, because both lookups cast it. The local alertDialog hides the field of the same
     * name, so these message dialogs never replace the edit dialog that the update path dismisses.
     */
    private void showCustomDialog(String Message) {
        ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textView.setText(Message);
        Button buttonShow = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();


        buttonShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();


            }
        });
    }

    /**
     * Builds and shows the edit dialog for one row. spUsertype must be assigned before
     * parseResultUserType gives it an adapter, and that adapter must exist before setSelection
     * picks the row's current type.
     */
    private void showCustomDialogCommSetting(final ViewHolder vieHolder, final int position, final GridItem gridItem) {
        ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        Rect displayRectangle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.comm_package_add_dialog, viewGroup, false);
        Button bttnAdd = (Button) dialogView.findViewById(R.id.bttnAdd);
        final TextInputLayout etName = (TextInputLayout) dialogView.findViewById(R.id.etName);
        // Written to the field because parseResultUserType sets its adapter through spUsertype.
        spUsertype = (Spinner) dialogView.findViewById(R.id.spUsertype);
        ImageButton dialog_close = (ImageButton) dialogView.findViewById(R.id.dialog_close);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NewDialog);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        alertDialog = builder.create();
        alertDialog.show();


        //--UserType---------------------------------------------------------------
        String userTypeData = SharedPrefs.getString("UserTypeData", null);
        parseResultUserType(userTypeData);

        etName.getEditText().setText(gridItem.getName());
        // The placeholder at index 0 shifts every server type by one; for example, the second type
        // in usertypes sits at index 2.
        spUsertype.setSelection(worldlist.indexOf(gridItem.getUserType()));
        // Preset so saving works without touching the spinner. The selection listener may still
        // replace it when the spinner reports its initial selection.
        Usertype = gridItem.getUserType();

        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder clears Usertype, which makes the add button show
                // "Select UserType" instead of sending.
                if (!parent.getItemAtPosition(position).toString().equalsIgnoreCase(" - Select User Type - ")) {
                    System.out.println("Type: " + parent.getItemAtPosition(position).toString());
                    Usertype = parent.getItemAtPosition(position).toString();
                } else {

                    Usertype = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        //---------------------------------------------------------------


        dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the name first, then the type, so an empty name is reported even if no
                // type is chosen.
                if (etName.getEditText().getText().toString().equalsIgnoreCase("")) {
                    etName.requestFocus();
                    etName.setError("Enter Package Name");
                } else {
                    if (Usertype.equalsIgnoreCase("")) {
                        Toast.makeText(context, "Select UserType", Toast.LENGTH_SHORT).show();
                    } else {
                        updatePackage(etName.getEditText().getText().toString(), Usertype, vieHolder, position, gridItem);
                    }
                }
            }
        });

    }


    /**
     * Sends an edit request with URL-encoded credentials, name and user type; the package id is
     * appended as is. The progress spinner shown here is hidden by the reply parser or the error
     * callback.
     */
    private void updatePackage(String PackageName, String UserT, ViewHolder vieHolder, int postion, GridItem gridItem) {
        customProgress.showProgress(context, context.getString(R.string.app_name), false);
        try {
            String packageUrl = clsVariables.DomailUrl(context) +
                    "createpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&packagename=" + URLEncoder.encode(PackageName, "UTF-8") +
                    "&usertype=" + URLEncoder.encode(UserT, "UTF-8") +
                    "&packageid=" + gridItem.getId()+"&commandtype=edit";
            WebService service = new WebService(context, packageUrl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    // The replacement row is built from the values that were sent, not from the
                    // reply, and only id, name and user type are set on it.
                    GridItem edited = new GridItem();
                    edited.setId(gridItem.getId());
                    edited.setName(PackageName);
                    edited.setUserType(UserT);
                    parseResultUpdatePackage(response, vieHolder, postion, edited);
                }

                @Override
                public void onError() {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            service.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewPagerAdapterCommPackageList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_detail_comm_package, parent, false);

        return new ViewHolder(view, mListener);
    }

    @Override
    public int getItemCount() {
        return (android1.size());
    }

    /**
     * Each click listener captures the bound index i, which stays valid only until rows above it
     * are removed; the delete path rebinds the rows after a removal for this reason.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.itemView.setTag(android1.get(i));
        // Names and user types go through Html.fromHtml, so markup in them is rendered rather than
        // shown as text.
        viewHolder.tv_package.setText(Html.fromHtml(android1.get(i).getName()));
        viewHolder.tv_usertype.setText(Html.fromHtml(android1.get(i).getUserType()));
        viewHolder.ll_Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current item at i, which the dialog uses to prefill its fields and to
                // take the package id for the edit request.
                showCustomDialogCommSetting(viewHolder, i, android1.get(i));
            }
        });
        viewHolder.ll_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context).setTitle("Are you sure want to delete package?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Preferences are read again here, before the worker thread uses them to
                        // build the request.
                        SharedPrefs = context.getSharedPreferences("MyPrefs",
                                Context.MODE_PRIVATE);
                        customProgress
                                .showProgress(context,
                                        context.getString(R.string.title_pleasewait),
                                        false);
                        // The URL is built and WebService is started from this worker thread, not
                        // from the click handler.
                        Thread thDoMobile = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // A delete request carries only the credentials, the package
                                    // id and commandtype=delete.
                                    String packageUrl = clsVariables.DomailUrl(context) +
                                            "createpackage.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                            "&packageid=" + android1.get(i).getId()+
                                            "&commandtype=delete";
                                    mobile_recharge2(packageUrl, viewHolder, i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thDoMobile.start();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing No only closes the confirmation, and nothing is sent.
                        dialog.cancel();
                    }
                }).show();

            }
        });

    }

    /**
     * Holds one row's views. Its constructor also sets the adapter-wide SharedPrefs and
     * customProgress fields that the edit and delete paths rely on.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_package,tv_usertype;
        LinearLayout ll_Edit,ll_Delete;


        public ViewHolder(View view, RecyclerViewClickListener mListener) {
            super(view);

            // Every new holder overwrites the adapter's listener with the one it is given, which
            // is the same listener the adapter passed in.
            ViewPagerAdapterCommPackageList.this.mListener = mListener;
            view.setOnClickListener(this);
            SharedPrefs = context.getSharedPreferences("MyPrefs",
                    Context.MODE_PRIVATE);
            // CustomProgress.getInstance() is assigned to one field shared by every row, and the
            // request paths show and hide progress through it.
            customProgress = CustomProgress.getInstance();

            tv_package = (TextView) view.findViewById(R.id.tv_package);
            tv_usertype = (TextView) view.findViewById(R.id.tv_usertype);
            ll_Edit = (LinearLayout) view.findViewById(R.id.ll_Edit);
            ll_Delete = (LinearLayout) view.findViewById(R.id.ll_Delete);


        }


        @Override
        public void onClick(View v) {

        }
    }
}
