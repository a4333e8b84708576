/*
 * Lists pending payment requests in a grid and lets the user accept or reject each one with
 * remarks. getView binds each GridItem5 to a row and wires Accept and Reject to processreq.
 * processreq asks for confirmation, then opens a remarks dialog whose Submit starts a background
 * thread that calls mobile_recharge2. mobile_recharge2 sends the update URL through WebService,
 * stores the reply in responseMobile and posts message 0 to handler, which parses the XML and
 * shows a success or error dialog. responseMobile, dialog1 and customProgress are shared fields,
 * so each must be set before handler reads it.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Needs mContext to be an Activity, because getView and processreq cast it to one to get a
 * LayoutInflater, and showCustomDialog2 further casts it to UserPaymentRequest.
 */
public class GridViewAdapterUserPayment extends ArrayAdapter<GridItem5> {


    private Context mContext;
    private int layoutResourceId;
    Activity activity;
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
    ArrayList<GridItem> griditem;
    static String shopid="";
    AlertDialog dialog1;
    EditText etAccountNo,etAccountname,etIFSC,etRemarks,etBranch;
    Spinner spBanks,spAccountType;
    static int index = -1;
    static int index2 = -1;
    static int index3 = -1;
    ArrayList<String> worldlist;
    /**
     * Static, so the values are shared by every adapter instance; oldareaId is the bank name that
     * case 2 of handler tries to reselect in spBanks.
     */
    static String oldareaId = "",oldAccounttype="";
    TextView tvDetails;
    /**
     * Holds the last server reply or error text. The network methods write it just before posting
     * a message and handler reads it, so a reply must be stored before its message is sent.
     */
    String responseMobile = "";
    String Usertype = "";
    String BankName = "";
    CustomProgress customProgress; SharedPreferences SharedPrefs;
    ArrayAdapter<String> adapter,adapter1; String BankId;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the adapter, and handleMessage runs there rather than on the network thread. msg.what
     * chooses how responseMobile is read: 0 for the accept/reject reply, 1 for a reply that also
     * resets the account form, and 2 for a bank list.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Document doc, doc2;
            switch (msg.what) {
                case 0:

                    customProgress.hideProgress();
                    try {
                        // Parses responseMobile as XML; if it holds plain error text such as an
                        // exception message, parsing throws and the catch shows that exception's
                        // message instead.
                        doc = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();
                        final NodeList nList2 = doc
                                .getElementsByTagName("data");
                        // Only the first data element is read; a reply without one hides the
                        // progress, leaves dialog1 open and shows nothing.
                        if (nList2.getLength() > 0) {
                            Element fstElmnt3 = (Element) nList2.item(0);
                             String Status = getValue("status", fstElmnt3);
                             String Message = getValue("message", fstElmnt3);
                            // The comparison is case-sensitive: only the exact text Success
                            // dismisses the remarks dialog and shows the success dialog, whose OK
                            // calls getsearch. Any other status keeps dialog1 open so the user can
                            // submit again.
                            if(Status.equals("Success"))
                            {
                                dialog1.dismiss();
                                showCustomDialog2(Message);
                            }
                            else
                            {
                                showCustomDialog(Message);
                            }

                        }
                    } catch (final Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Same parse as case 0, but on success it also empties the account fields and
                // returns both spinners to their first entry before dismissing dialog1.
                case 1:

                    customProgress.hideProgress();
                    try {
                        doc = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();
                        final NodeList nList2 = doc
                                .getElementsByTagName("data");
                        if (nList2.getLength() > 0) {
                            Element fstElmnt3 = (Element) nList2.item(0);
                            String Status = getValue("status", fstElmnt3);
                            String Message = getValue("message", fstElmnt3);
                            if(Status.equals("Success"))
                            {
                                etAccountname.getText().clear();
                                etAccountNo.getText().clear();
                                etIFSC.getText().clear();
                                etBranch.getText().clear();
                                spBanks.setSelection(0);
                                spAccountType.setSelection(0);
                                dialog1.dismiss();
                                showCustomDialog2(Message);
                            }
                            else
                            {
                                showCustomDialog(Message);
                            }

                        }
                    } catch (final Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 2:
                    customProgress.hideProgress();
                    try {
                        System.out.println(responseMobile);
                        griditem = new ArrayList<GridItem>();
                        worldlist = new ArrayList<String>();

                        // Entry 0 is a placeholder with opcode 0, so griditem and worldlist stay
                        // index-aligned with the spinner: position n in spBanks corresponds to
                        // griditem.get(n).
                        GridItem item11 = new GridItem();
                        item11.setTitle(" - Select Bank - ");
                        item11.setOpcode("0");
                        griditem.add(item11);
                        worldlist.add(" - Select Bank - ");

                        try {
                            doc2 = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder()
                                    .parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                            doc2.getDocumentElement().normalize();
                            final NodeList nList = doc2
                                    .getElementsByTagName("Recharge");
                            if (nList.getLength() > 0) {
                                for (int j = 0; j < nList.getLength(); j++) {
                                    Node nNode = nList.item(j);
                                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Element fstElmnt = (Element) nNode;

                                        GridItem item = new GridItem();
                                        String Id = getValue("Id", fstElmnt);
                                        String Name = getValue("Bank", fstElmnt);
                                        item.setTitle(Name);
                                        item.setOpcode(Id);
                                        griditem.add(item);
                                        worldlist.add(Name);
                                    }
                                }

                                spBanks.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, worldlist));
                                // getIndex matches oldareaId against the displayed bank names;
                                // with no match it returns 0, so the placeholder stays selected.
                                int pos = getIndex(spBanks, oldareaId);
                                spBanks.setSelection(pos);
                            }else {
                                Toast.makeText(mContext,
                                        "No record(s) found", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (final Exception e) {
                            // Parse failures in this case are only logged; the progress indicator
                            // is already hidden, so the user sees no message.
                            e.printStackTrace();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };

    /**
     * Linear scan comparing each item's toString with myString, case-sensitively. For items [ -
     * Select Bank - , A, B] and myString B it returns 2; an empty or unknown string returns 0.
     */
    private int getIndex(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the text of the first child of the first tag element under element, or an empty
     * string when that element has no children. A missing tag makes item(0) null and throws
     * NullPointerException, which the handler's catch blocks deal with.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0)
                .getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    /**
     * The same list goes to ArrayAdapter, which uses it for getCount, and into mGridData, which
     * getView indexes. activity supplies the window and content view for the error dialog.
     */
    public GridViewAdapterUserPayment(Context mContext, int layoutResourceId,
                                      ArrayList<GridItem5> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;

        // Rows are inflated once and their views are cached in a ViewHolder on the row tag.
        // Recycled rows reuse the holder, so every field below must be set on each call or a
        // previous item's text would show.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvUser = (TextView) row
                    .findViewById(R.id.tvUser);
            viewHolder.tvPaymentMode = (TextView) row
                    .findViewById(R.id.tvPaymentMode);
            viewHolder.tvAmount = (TextView) row
                    .findViewById(R.id.tvAmount);
            viewHolder.tvBalanceType = (TextView) row
                    .findViewById(R.id.tvBalanceType);
            viewHolder.tvBank = (TextView) row
                    .findViewById(R.id.tvBank);
            viewHolder.tvAccountNo = (TextView) row
                    .findViewById(R.id.tvAccountNo);
            viewHolder.tvDate = (TextView) row
                    .findViewById(R.id.tvDate);
            viewHolder.tvTranNo = (TextView) row
                    .findViewById(R.id.tvTranNo);
            viewHolder.bttnAccept = (Button) row
                    .findViewById(R.id.bttnAccept);
            viewHolder.bttnReject = (Button) row
                    .findViewById(R.id.bttnReject);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        final GridItem5 item = mGridData.get(position);


        // Each field goes through Html.fromHtml, so markup in the server values is rendered rather
        // than shown literally; tvDate is filled from getCreditid.
        viewHolder.tvUser.setText(Html.fromHtml(item.getUsername()));
        viewHolder.tvPaymentMode.setText(Html.fromHtml(item.getPaymentMode()));
        viewHolder.tvAmount.setText(Html.fromHtml(item.getBalance()));
        viewHolder.tvBalanceType.setText(Html.fromHtml(item.getDmr()));
        viewHolder.tvBank.setText(Html.fromHtml(item.getName()));
        viewHolder.tvAccountNo.setText(Html.fromHtml(item.getNumber()));
        viewHolder.tvDate.setText(Html.fromHtml(item.getCreditid()));
        viewHolder.tvTranNo.setText(Html.fromHtml(item.getTranNo()));

        // Listeners are replaced on every bind, so a recycled row acts on its current item,
        // captured here as the final item.
        viewHolder.bttnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processreq(item,"Reject");
            }
        });

        viewHolder.bttnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processreq(item,"Accept");
            }
        });


        return row;
    }

    /**
     * Shows two dialogs in sequence. First comes a Yes/No confirmation built from the request's
     * account number and amount. On Yes, a non-cancelable remarks dialog opens and is stored in
     * dialog1 so handler can dismiss it after a successful reply.
     */
    private void processreq(final GridItem5 item, final String reqtype) {
        new AlertDialog.Builder(mContext)
                .setTitle("Are you sure?")
                .setMessage(reqtype+" Payment Request: \nAccountNo "+item.getNumber()+"\nAmount: "+item
                .getBalance())
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                LayoutInflater li = ((Activity) mContext).getLayoutInflater();
                                View view = li.inflate(R.layout.remarks_dailog, null);
                                TextView tvDetails = (TextView) view.findViewById(R.id.tvDetails);
                                // Kept in a field because both the Submit thread and the Cancel
                                // listener read it.
                                etRemarks = (EditText) view
                                        .findViewById(R.id.etRemarks);
                                builder.setCancelable(false);
                                builder.setView(view);
                                Button bttnCancel = (Button) view
                                        .findViewById(R.id.bttnCancel);
                                Button bttnSubmit = (Button) view
                                        .findViewById(R.id.bttnSubmit);
                                dialog1 = builder.create();

                                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Prefs and progress are set up on the UI thread before
                                        // the network thread starts; customProgress must be
                                        // non-null because handler and onError both hide it.
                                        SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                        customProgress = CustomProgress.getInstance();
                                        customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);

                                        // The request runs off the UI thread. The status is
                                        // reqtype followed by ed, so Accept sends Accepted and
                                        // Reject sends Rejected. Username and Password come from
                                        // MyPrefs and are URL-encoded along with the remarks,
                                        // while payid is appended unencoded.
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    mobile_recharge2(clsVariables
                                                            .DomailUrl(mContext)
                                                            + "updatepayrequest.aspx?UserName="
                                                            + URLEncoder.encode(SharedPrefs
                                                            .getString("Username",
                                                                    null), "UTF-8")
                                                            + "&Password="
                                                            + URLEncoder.encode(SharedPrefs
                                                            .getString(
                                                                    "Password",
                                                                    null), "UTF-8")
                                                            + "&payid="
                                                            + item.getId()
                                                            + "&Remarks="
                                                            + URLEncoder.encode(etRemarks
                                                            .getText()
                                                            .toString(), "UTF-8")
                                                            + "&status="
                                                            + reqtype + "ed"
                                                    );

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                });

                                bttnCancel
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    View v) {
                                                // Cancel clears the remarks so the next dialog
                                                // starts empty, and sends nothing.
                                                etRemarks.getText().clear();
                                                dialog1.dismiss();
                                            }
                                        });
                                dialog1.show();


                            }
                        })
                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }


    /**
     * Caches a row's views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tvUser,tvPaymentMode,tvAmount,tvBalanceType,tvBank,tvAccountNo,tvDate,tvTranNo;
        Button bttnAccept,bttnReject;


    }

    /**
     * Replaces the list that getView reads and asks attached views to redraw.
     */
    public void setGridData(ArrayList<GridItem5> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }
    /**
     * Builds the success dialog from the my_dialog layout in the NewDialog style, using mContext.
     * OK hides it and calls getsearch on the hosting screen, so mContext must be a
     * UserPaymentRequest or the cast throws ClassCastException.
     */
    private void showCustomDialog2(String message) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = ((Activity)mContext).getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tv=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tv.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
                // Reload the payment request list
                ((UserPaymentRequest)mContext).getsearch();

            }
        });
    }



    /**
     * Error version of the same layout, built from activity instead of mContext; OK only dismisses
     * it, leaving any remarks dialog open for another attempt.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();

        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tv=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tv.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss(); // Dismiss the dialog

            }
        });
    }
    /**
     * Hands the URL to WebService; on completion the reply reaches handler message 0 through
     * responseMobile. If construction or execute throws, the exception message is stored and the
     * same message is posted, so parsing fails and the handler's catch shows an error dialog.
     */
    private void mobile_recharge2(final String opUrl) {
        try {


            WebService wst = new WebService(mContext, opUrl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String data) {
                    responseMobile = data;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog("Error");
                }
            });
            wst.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Blocking GET meant for a background thread. On HTTP 200 it reads the body line by line, and
     * because each pass overwrites responseMobile, the field ends up holding the last line read. A
     * non-200 code stores Error in request and an exception stores its message; every path then
     * posts message 1.
     */
    private void mobile_recharge3(final String opUrl) {
        try {
            URL url = new URL(opUrl);
            System.out.println("OUTPUT:............" + opUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(
                        con.getInputStream());

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                    responseMobile = inputLine;
                }
                handler.sendEmptyMessage(1);
            } else {
                responseMobile = "Error in request";
                handler.sendEmptyMessage(1);
            }

        } catch (final Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same request flow as mobile_recharge3, but it posts message 2, so handler parses the reply
     * as the bank list for spBanks.
     */
    private void mobile_recharge4(final String opUrl) {
        try {
            URL url = new URL(opUrl);
            System.out.println("OUTPUT:............" + opUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(
                        con.getInputStream());

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                    responseMobile = inputLine;
                }
                handler.sendEmptyMessage(2);
            } else {
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);
            }

        } catch (final Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }
    }
}
