/*
 * Backs a RecyclerView of admin commission rows, one per GridItem in the shared static list. Each
 * row shows service and operator names, a commission field, a charge-type spinner and five API
 * spinners that share one adapter built from WorldlistAPI. Binding copies the model into the
 * widgets and resolves each chosen API title to an opcode. Spinner listeners and a TextWatcher
 * write the user's edits back into the same GridItem. The Update button checks the row, sends a
 * setcomm.aspx request with the stored credentials and the row's ids while the shared progress
 * dialog is up, and shows the XML reply's message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CustomAdapterSetCommAdmin extends RecyclerView.Adapter<CustomAdapterSetCommAdmin.MyViewHolder> {

    private LayoutInflater inflater;
    private Context context;

    SharedPreferences SharedPrefs;

    /**
     * Static, so every adapter instance shares the list last passed to a constructor; rows are
     * read and changed in place by index.
     */
    public static ArrayList<GridItem> editModelArrayList;
    /**
     * Assigned in MyViewHolder's constructor, so it is set before any row's Update button can be
     * tapped.
     */
    CustomProgress customProgress;

    //spinner charge type
    ArrayList<String> worldlist, WorldlistAPI;
    private ActivitySetCommAdmin activitySetComm;
    /**
     * Rebuilt on every bind, so these fields hold only the adapters made for the most recently
     * bound row.
     */
    ArrayAdapter<String> adapter, adapter2;

    /**
     * Index-aligned with WorldlistAPI: the API spinner listeners read the opcode from GriditemAPI
     * at the spinner's selected index, so both lists must keep the same order and length.
     */
    ArrayList<GridItem> GriditemAPI;

    /**
     * The lists are kept by reference, so later changes the caller makes to them appear on the
     * next bind; assigning editModelArrayList replaces the static list for every instance.
     */
    public CustomAdapterSetCommAdmin(Context context, ActivitySetCommAdmin activitySetComm, ArrayList<GridItem> editModelArrayList, ArrayList<String> worldlist
            , ArrayList<String> WorldlistAPI, ArrayList<GridItem> GriditemAPI) {
        this.context = context;
        this.worldlist = worldlist;
        this.WorldlistAPI = WorldlistAPI;
        this.GriditemAPI = GriditemAPI;
        this.activitySetComm = activitySetComm;
        inflater = LayoutInflater.from(context);
        this.editModelArrayList = editModelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_set_admin_comm_rv, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, worldlist);
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        holder.sp_charge_type.setAdapter(adapter);
        if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")) {
            holder.sp_charge_type.setSelection(worldlist.indexOf(0));
        } else {
            // indexOf matches exactly and is case-sensitive, while the empty check above ignores
            // case, so a stored value must match the worldlist entry letter for letter to be
            // selected.
            holder.sp_charge_type.setSelection(worldlist.indexOf(editModelArrayList.get(position).getChargeType()));
        }

        adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, WorldlistAPI);
        adapter2.setDropDownViewResource(R.layout.simple_dialog);
        holder.sp_api1.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI1().equalsIgnoreCase("")) {
            holder.sp_api1.setSelection(WorldlistAPI.indexOf(0));
            // An empty API 1 title is sent as id "-1", so the request still carries a value for
            // api1.
            editModelArrayList.get(position).setAPI1Id("-1");
        } else {
            holder.sp_api1.setSelection(WorldlistAPI.indexOf(editModelArrayList.get(position).getAPI1()));

            // find selected opcode
            for (GridItem griditem : GriditemAPI) {
                if (griditem.getTitle().equalsIgnoreCase(editModelArrayList.get(position).getAPI1())) {
                    editModelArrayList.get(position).setAPI1Id(griditem.getOpcode());
                }
            }
        }


        // The same adapter2 instance backs all five API spinners, and each spinner keeps its own
        // selection.
        holder.sp_api2.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI2().equalsIgnoreCase("")) {
            holder.sp_api2.setSelection(WorldlistAPI.indexOf(0));
            editModelArrayList.get(position).setAPI2Id("-1");
        } else {
            holder.sp_api2.setSelection(WorldlistAPI.indexOf(editModelArrayList.get(position).getAPI2()));

            // find selected opcode
            for (GridItem griditem : GriditemAPI) {
                if (griditem.getTitle().equalsIgnoreCase(editModelArrayList.get(position).getAPI2())) {
                    editModelArrayList.get(position).setAPI2Id(griditem.getOpcode());
                }
            }
        }

        holder.sp_api3.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI3().equalsIgnoreCase("")) {
            holder.sp_api3.setSelection(WorldlistAPI.indexOf(0));
            editModelArrayList.get(position).setAPI3Id("-1");

        } else {
            holder.sp_api3.setSelection(WorldlistAPI.indexOf(editModelArrayList.get(position).getAPI3()));

            // find selected opcode
            for (GridItem griditem : GriditemAPI) {
                if (griditem.getTitle().equalsIgnoreCase(editModelArrayList.get(position).getAPI3())) {
                    editModelArrayList.get(position).setAPI3Id(griditem.getOpcode());
                }
            }
        }

        holder.sp_api4.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI4().equalsIgnoreCase("")) {
            holder.sp_api4.setSelection(WorldlistAPI.indexOf(0));
            editModelArrayList.get(position).setAPI4Id("-1");

        } else {
            holder.sp_api4.setSelection(WorldlistAPI.indexOf(editModelArrayList.get(position).getAPI4()));

            // find selected opcode
            for (GridItem griditem : GriditemAPI) {
                if (griditem.getTitle().equalsIgnoreCase(editModelArrayList.get(position).getAPI4())) {
                    editModelArrayList.get(position).setAPI4Id(griditem.getOpcode());
                }
            }
        }

        holder.sp_api5.setAdapter(adapter2);
        if (editModelArrayList.get(position).getAPI5().equalsIgnoreCase("")) {
            holder.sp_api5.setSelection(WorldlistAPI.indexOf(0));
            editModelArrayList.get(position).setAPI5Id("-1");

        } else {

            holder.sp_api5.setSelection(WorldlistAPI.indexOf(editModelArrayList.get(position).getAPI5()));

            // find selected opcode
            for (GridItem griditem : GriditemAPI) {
                if (griditem.getTitle().equalsIgnoreCase(editModelArrayList.get(position).getAPI5())) {
                    editModelArrayList.get(position).setAPI5Id(griditem.getOpcode());
                }
            }
        }

        // Restores text that the holder's TextWatcher copied into the model, so a recycled view
        // shows this row's value; setText also fires that watcher, which writes the same value
        // back.
        holder.etComm.setText(editModelArrayList.get(position).getAmount());

        holder.tv_service.setText(editModelArrayList.get(position).getService());
        holder.tv_opName.setText(editModelArrayList.get(position).getOperatorName());

        // Uses the position captured at bind time, not getAdapterPosition, so it relies on the
        // list not shifting before the row is rebound.
        holder.bttnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: API 1, then charge type, then the commission text, and only
                // the first failure is reported. Both "select" in any case and empty count as
                // unset. APIs 2 to 5 are not checked and are sent as "-1" or their last id.
                if (editModelArrayList.get(position).getAPI1().equalsIgnoreCase("select") || editModelArrayList.get(position).getAPI1().equalsIgnoreCase("")) {
                    Toast.makeText(context, "Select API 1", Toast.LENGTH_SHORT).show();
                } else if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("select") || editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")) {
                    Toast.makeText(context, "Select Charge Type", Toast.LENGTH_SHORT).show();
                } else {
                    // The commission is read from the EditText, not the model, and any non-empty
                    // text is sent as the percentage.
                    if (holder.etComm.getText().toString().equalsIgnoreCase("")) {
                        holder.etComm.requestFocus();
                        holder.etComm.setError("Enter Comm.");
                        return;
                    } else {
                        updatePackage(holder.etComm.getText().toString(), editModelArrayList.get(position).getChargeType(), holder, position, editModelArrayList.get(position));
                    }
                }
            }
        });

        // spinner listiner
        holder.sp_charge_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                // Stores the chosen label itself, so if that label is "select", the Update check
                // treats the charge type as unset.
                editModelArrayList.get(position).setChargeType(parent.getItemAtPosition(position1).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // spinner listiner
        holder.sp_api1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                // Title and opcode are stored together, with the opcode taken from GriditemAPI at
                // the spinner index. For example, picking the third entry stores WorldlistAPI's
                // third title and GriditemAPI.get(2)'s opcode.
                editModelArrayList.get(position).setAPI1(parent.getItemAtPosition(position1).toString());

                editModelArrayList.get(position).setAPI1Id(GriditemAPI.get(position1).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // spinner listiner
        holder.sp_api2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                // Same title-and-opcode pairing as API 1, for the second slot.
                editModelArrayList.get(position).setAPI2(parent.getItemAtPosition(position1).toString());

                editModelArrayList.get(position).setAPI2Id(GriditemAPI.get(position1).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // spinner listiner
        holder.sp_api3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {

                // Same title-and-opcode pairing as API 1, for the third slot.
                editModelArrayList.get(position).setAPI3(parent.getItemAtPosition(position1).toString());

                editModelArrayList.get(position).setAPI3Id(GriditemAPI.get(position1).getOpcode());

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // spinner listiner
        holder.sp_api4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                // Same title-and-opcode pairing as API 1, for the fourth slot.
                editModelArrayList.get(position).setAPI4(parent.getItemAtPosition(position1).toString());

                editModelArrayList.get(position).setAPI4Id(GriditemAPI.get(position1).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        holder.sp_api5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position1, long id) {
                // Same title-and-opcode pairing as API 1, for the fifth slot.
                editModelArrayList.get(position).setAPI5(parent.getItemAtPosition(position1).toString());

                editModelArrayList.get(position).setAPI5Id(GriditemAPI.get(position1).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Returns the value of the first child of the first element named tag under element, or ""
     * when that element has no children. If no such element exists, item(0) is null and the call
     * throws, which parseResultUpdatePackage catches.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();

        Node node = nodes.item(0);
        if (node != null) {
            return nodes.item(0).getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Hides the progress dialog before parsing, so it closes even when the reply is not valid XML.
     * Only the first data element is read, and its message is shown whether or not status is
     * "Success". A reply with no data element shows nothing.
     */
    private void parseResultUpdatePackage(String result, final MyViewHolder holder, final int position, final GridItem editmode) {
        try {

            customProgress.hideProgress();
            System.out.println(result);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("data");
                if (nodeList.getLength() > 0) {
                    Element e1 = (Element) nodeList.item(0);
                    String status = getValue("status", e1);
                    String message = getValue("message", e1);

                    if (status.equals("Success")) {
                        showCustomDialog(message);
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

    private void showCustomDialog(String message) {
        // Casts context to Activity, so the adapter must be built with an Activity context. The
        // content view is used only as the parent for inflation, with attachToRoot false.
        ViewGroup viewGroup = ((Activity)context).findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity)context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // close the dialog on OK
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Builds a query URL on the domain from clsVariables. It carries the stored Username and
     * Password, the commission, charge type, package and operator ids, the five API ids and
     * commandtype=editadmin. Free-text values are URL-encoded, while ids are appended as stored.
     */
    private void updatePackage(String comm, String charge_type, final MyViewHolder holder, final int position, final GridItem editmode) {

        // Shown before the request and hidden in onError or at the start of
        // parseResultUpdatePackage.
        customProgress.showProgress(context, context.getString(R.string.app_name), false);

        try {
            String url = clsVariables.DomailUrl(context) + "setcomm.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                    "&percentage=" + URLEncoder.encode(comm, "UTF-8") +
                    "&chargetype=" + URLEncoder.encode(charge_type, "UTF-8") +
                    "&packageid=" + editmode.getPackageId() + "&operatorid=" + editmode.getId() +
                    "&api1=" + editmode.getAPI1Id() +
                    "&api2=" + editmode.getAPI2Id() +
                    "&api3=" + editmode.getAPI3Id() +
                    "&api4=" + editmode.getAPI4Id() +
                    "&api5=" + editmode.getAPI5Id() + "&commandtype=editadmin";

            WebService webService = new WebService(context, url, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    // Only a toast is shown on failure, and the row keeps its edited values, so
                    // Update can be tapped again.
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String result) {
                    // The reply body goes to the XML parser; holder, position and the row model
                    // are passed along with it.
                    parseResultUpdatePackage(result, holder, position, editmode);
                }
            });
            webService.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return editModelArrayList.size();
    }

    /**
     * Creating a holder also assigns the adapter's shared customProgress and SharedPrefs fields,
     * which updatePackage reads.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        Spinner sp_charge_type, sp_api1, sp_api2, sp_api3, sp_api4, sp_api5;
        EditText etComm;
        Button bttnUpdate;
        TextView tv_service, tv_opName;


        public MyViewHolder(View itemView) {
            super(itemView);
            customProgress = CustomProgress.getInstance();
            SharedPrefs = context.getSharedPreferences(
                    "MyPrefs", Context.MODE_PRIVATE);
            sp_charge_type = (Spinner) itemView.findViewById(R.id.sp_charge_type);
            sp_api1 = (Spinner) itemView.findViewById(R.id.sp_api1);
            sp_api2 = (Spinner) itemView.findViewById(R.id.sp_api2);
            sp_api3 = (Spinner) itemView.findViewById(R.id.sp_api3);
            sp_api4 = (Spinner) itemView.findViewById(R.id.sp_api4);
            sp_api5 = (Spinner) itemView.findViewById(R.id.sp_api5);

            etComm = (EditText) itemView.findViewById(R.id.etComm);
            bttnUpdate = (Button) itemView.findViewById(R.id.bttnUpdate);
            tv_service = (TextView) itemView.findViewById(R.id.tv_service);
            tv_opName = (TextView) itemView.findViewById(R.id.tv_opName);

            etComm.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Uses the holder's current adapter position rather than a captured one, so a
                    // recycled holder writes into whichever row it now shows. Nothing is written
                    // while the holder has no position.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        editModelArrayList.get(getAdapterPosition()).setAmount(etComm.getText().toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }

    }
}
