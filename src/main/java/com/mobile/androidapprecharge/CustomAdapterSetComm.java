/*
 * Shows one card per GridItem row (operator, service, charge type, commission amount, profit) and
 * lets the user send an edited commission for that row to the server. Each card's text field
 * writes what the user types back into the shared static list. The Update button checks the charge
 * type and the amount, then updatePackage builds a setcomm.aspx request from the saved credentials
 * and runs it as a WebService. The reply is parsed as XML, and its message is shown in a dialog.
 * customProgress and SharedPrefs are only set in the view holder constructor, so an update needs
 * at least one holder to have been created.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CustomAdapterSetComm extends RecyclerView.Adapter<CustomAdapterSetComm.MyViewHolder> {

    private Context context;
    /**
     * Static, so every instance and the holders' text watchers share one list; the constructor
     * replaces it for all of them.
     */
    public static ArrayList<GridItem> editModelArrayList;
    private LayoutInflater inflater;
    /**
     * Assigned by MyViewHolder's constructor rather than here, and null until the first holder is
     * created.
     */
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    ArrayList<String> worldlist;
    ArrayAdapter<String> adapter;
    private ActivitySetComm activitySetComm;

    public CustomAdapterSetComm(Context ctx, ActivitySetComm activitySetComm, ArrayList<GridItem> editModelArrayList, ArrayList<String> worldlist) {

        this.context = ctx;
        this.worldlist = worldlist;
        this.activitySetComm = activitySetComm;
        inflater = LayoutInflater.from(ctx);
        // Goes through the static field, so this assignment also replaces the list that any other
        // instance reads.
        this.editModelArrayList = editModelArrayList;

    }

    /**
     * Returns the text of the first child of the first descendant named tag, or "" when that
     * element has no children. If no such tag exists, item(0) is null and this throws, which the
     * caller's catch absorbs.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node nodeName = nodes.item(0);
        if (nodes.item(0) != null) {
            nodeName = nodes.item(0);
        } else {
            return "";
        }

        return nodeName.getNodeValue();
    }

    private void parseResultUpdatePackage(String result, CustomAdapterSetComm.MyViewHolder holder, int position, GridItem gridItem) {

        try {
            // Hidden before parsing, so the progress indicator clears even when the reply is not
            // valid XML.
            customProgress.hideProgress();
            System.out.println(result);

            String parent = "data";
            String child = "status";
            String child0 = "message";

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations where the parser supports it
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                // getBytes() uses the platform default charset to turn the reply text into bytes.
                InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = builder.parse(inputSource);
                doc.getDocumentElement().normalize();

                // Only the first data element is read; a reply without one shows no dialog.
                NodeList nList = doc.getElementsByTagName(parent);
                if (nList.getLength() > 0) {
                    Node node = nList.item(0);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;

                        String status = getValue(child, element);
                        String message = getValue(child0, element);
                        if (status.equals("Success")) {
                        }
                        // The message is shown whatever the status value is.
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
        // The cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException here.
        ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity) context).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NewDialog).setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The dialog uses a custom view, so this OK button is its only close action apart from the
        // defaults of the dialog itself.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows the progress indicator first; either the onError callback or parseResultUpdatePackage
     * hides it again.
     */
    private void updatePackage(String amount, CustomAdapterSetComm.MyViewHolder holder, int position, GridItem gridItem) {
        customProgress.showProgress(context, context.getString(R.string.app_name), false);
        try {
            String requestUrl;
            // Username, password and amount are URL-encoded, while the package and operator ids
            // are appended as they are. Example: amount "2.5" adds "&percentage=2.5", followed by
            // the item's packageid and operatorid and "&commandtype=edit".
            requestUrl = clsVariables.DomailUrl(context) + "setcomm.aspx?UserName=" +
                    URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&percentage=" + URLEncoder.encode(amount, "UTF-8")
                    + "&packageid=" + gridItem.getPackageId()
                    + "&operatorid=" + gridItem.getId()
                    + "&commandtype=edit";
            // The request runs asynchronously, so this method returns before either callback runs.
            WebService webService = new WebService(context, requestUrl, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }

                @Override
                public void onTaskDone(String result) {
                    parseResultUpdatePackage(result, holder, position, gridItem);
                }
            });
            webService.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the static list, so a list replaced by another instance changes
        // what this adapter reports.
        return editModelArrayList.size();
    }

    @NonNull
    @Override
    public CustomAdapterSetComm.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_set_comm_rv, parent, false);
        return new CustomAdapterSetComm.MyViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CustomAdapterSetComm.MyViewHolder holder, int position) {
        // Visibility is reset on every bind because holders are recycled and may still carry a
        // previous row's state.
        holder.ll_charge_setting.setVisibility(View.GONE);
        holder.ll_charge.setVisibility(View.VISIBLE);

        // An empty charge type hides the charge row; any other value shows it.
        if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")) {
            holder.ll_charge.setVisibility(View.GONE);
        } else {
            holder.ll_charge.setVisibility(View.VISIBLE);
        }
        holder.tv_charge.setText(editModelArrayList.get(position).getChargeType());

        holder.etComm.setText(editModelArrayList.get(position).getAmount());
        holder.tv_service.setText(editModelArrayList.get(position).getService());
        holder.tv_opName.setText(editModelArrayList.get(position).getOperatorName());
        // For example, a profit of "12" is shown as "Your Profit : 12".
        holder.tv_your_profit.setText("Your Profit : " + editModelArrayList.get(position).getProfit());
        holder.bttnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the row's charge type when the button is clicked, using the position
                // captured at bind time. Both "select" and an empty value block the update,
                // ignoring case.
                if (editModelArrayList.get(position).getChargeType().equalsIgnoreCase("select") ||
                        editModelArrayList.get(position).getChargeType().equalsIgnoreCase("")) {
                    Toast.makeText(context, "Select Charge Type", Toast.LENGTH_SHORT).show();
                } else if (holder.etComm.getText().toString().equalsIgnoreCase("")) {
                    holder.etComm.requestFocus();
                    holder.etComm.setError("Enter Comm.");
                } else {
                    // Sends the text currently in the field; the watcher has already stored the
                    // same text into the row.
                    updatePackage(holder.etComm.getText().toString(), holder, position, editModelArrayList.get(position));
                }
            }
        });

    }

    /**
     * Holds one card's views and sets the adapter's shared progress and preference fields each
     * time a holder is created.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_charge, tv_service, tv_your_profit, tv_opName;
        EditText etComm;
        Button bttnUpdate;
        LinearLayout ll_charge;
        LinearLayout ll_charge_setting;
        Spinner sp_charge_type;

        public MyViewHolder(View itemView) {
            super(itemView);
            customProgress = CustomProgress.getInstance();
            // Opens the "MyPrefs" store, where updatePackage reads the saved Username and
            // Password.
            SharedPrefs = context.getSharedPreferences("MyPrefs",
                    Context.MODE_PRIVATE);
            ll_charge_setting = itemView.findViewById(R.id.ll_charge_setting);
            sp_charge_type = itemView.findViewById(R.id.sp_charge_type);
            ll_charge = itemView.findViewById(R.id.ll_charge);
            tv_charge = itemView.findViewById(R.id.tv_charge);

            etComm = itemView.findViewById(R.id.etComm);
            bttnUpdate = itemView.findViewById(R.id.bttnUpdate);
            tv_service = itemView.findViewById(R.id.tv_service);
            tv_your_profit = itemView.findViewById(R.id.tv_your_profit);
            tv_opName = itemView.findViewById(R.id.tv_opName);
            etComm.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // getAdapterPosition returns NO_POSITION when the holder is not bound to an
                    // item. Without this check, text changes made then would call get(-1) and
                    // throw.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        editModelArrayList.get(getAdapterPosition()).setAmount(etComm.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


        }
    }

}
