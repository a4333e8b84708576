/*
 * Runs a two-step water bill payment screen: the user enters a consumer number, fetches the bill,
 * then confirms and pays. Fetch sends the number to the billinfo.aspx endpoint through WebService,
 * and setFetch parses the XML reply, lists the returned label/value pairs and swaps the Fetch
 * button for the Recharge button. Recharge opens a confirmation dialog whose OK button builds a
 * MobRecharge.aspx request on a worker thread; the reply is stored in responseMobile and passed to
 * handler, which parses it on the main thread and resets the form after success. The amount field
 * links the two steps: setFetch fills it when the server sets autoamount, and the payment request
 * sends it whenever the amount input is hidden. Server results and parse errors are reported
 * through showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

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
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Water extends AppCompatActivity {
    TextView tvAmount,tvOperator;
    TextInputLayout etMobile,etAmount;
    Button bttnRecharge,bttnFetch;
    ImageView imgLogo;
    /**
     * Rebuilt on each successful fetch; holds the label/value rows shown in recyclerview.
     */
    public ArrayList<GridItem> gridItems;
    private CustomAdapterFetchLabels customAdapterFetchLabels;
    RecyclerView recyclerview;
    LinearLayout ll_amount;
    /**
     * Raw reply of the payment request, written by mobile_recharge2 before it messages handler, so
     * handler always reads the latest reply.
     */
    String responseMobile = "";
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    LinearLayout liBilldetails;
    public static final int RequestPermissionCode = 1;
    /**
     * Taken from the launching intent's "opcode" extra and sent unencoded as operatorcode in both
     * the fetch and the payment request.
     */
    String opcode="";
    /**
     * Bill amount supplied by the fetch when autoamount is yes; sent instead of the typed amount
     * while etAmount is hidden, and set back to "0.000" after a successful payment.
     */
    String amount="0.000";
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    /**
     * Kept as a field so its own buttons and the handler can close the latest confirmation dialog.
     */
    AlertDialog dialog1;
    String no1="";
    String operator1="";

    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then applies the right-to-left transition so
        // leaving looks the same as tapping the back arrow.
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        TextView title_text = findViewById(R.id.title_text);
        ImageView imgBack = findViewById(R.id.imgBack);
        TextView tvBalance = findViewById(R.id.tvBalance);
        // Shows the balance stored under "Balance" in MyPrefs, prefixed with the rupee sign.
        tvBalance.setText("\u20b9 " + SharedPrefs.getString("Balance", null).trim());
        title_text.setText(Html.fromHtml("Water"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                maes.tech.intentanim.CustomIntent.customType(Water.this, "right-to-left");
            }
        });
        // Final because the click listeners below use them: title labels both this screen and the
        // confirmation dialog, image is loaded into both logos.
        final String title = getIntent().getStringExtra("title");
        final String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        bttnFetch = findViewById(R.id.bttnFetch);
        recyclerview = findViewById(R.id.recyclerview);
        ll_amount = findViewById(R.id.ll_amount);
        tvAmount = findViewById(R.id.tvAmount);
        liBilldetails = findViewById(R.id.liBilldetails);
        imgLogo = findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        // Picasso shows the progress animation while loading and the nopreview drawable if the
        // image cannot be loaded.
        Picasso.get()
                .load(image)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.nopreview)
                .into(imgLogo);
        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fetch needs a non-empty number; the error text is built from the field's own
                // hint, so it follows whatever label the layout gives.
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter " + etMobile.getEditText().getHint());
                    return;
                } else
                    etMobile.setErrorEnabled(false);
                // Only reached once the number is present; getFetch reads the number from the
                // field itself.
                getFetch();
            }
        });

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etMobile.getEditText().getText().toString().equals("")) {
                    etMobile.requestFocus();
                    etMobile.setErrorEnabled(true);
                    etMobile.setError("Please Enter " + etMobile.getEditText().getHint());
                    return;
                } else
                    etMobile.setErrorEnabled(false);
                // The amount field is only checked when shown; otherwise the fetched amount is used
                if (etAmount.getVisibility() == View.VISIBLE && etAmount.getEditText().getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Enter Amount");
                    return;
                }
                // startsWith("0") rejects "0", "05" and "0.50" alike; like the empty check, it
                // applies only while the field is visible, i.e. when the fetch supplied no amount.
                if (etAmount.getVisibility() == View.VISIBLE && etAmount.getEditText().getText().toString().startsWith("0")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Enter Valid Amount");
                    return;
                }
                else
                    etAmount.setErrorEnabled(false);
                // Not cancelable, so the dialog closes only through its Cancel or OK buttons.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Water.this);
                LayoutInflater inflater = getLayoutInflater();
                dialogBuilder.setCancelable(false);
                int layout=R.layout.confirm_recharge;

                final View dialogView = inflater.inflate(layout, null);
                dialogBuilder.setView(dialogView);
                TextView tvCancel = dialogView.findViewById(R.id.bttnCancel);
                TextView tvOk = dialogView.findViewById(R.id.bttnSubmit);
                ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = dialogView.findViewById(R.id.tvMobile);
                tvOperator.setText(Html.fromHtml(title));
                // Shows the same value the request will send: the typed amount if the field is
                // visible, otherwise the fetched amount.
                tvAmount.setText("\u20b9 " + (etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount));
                tvMobile.setText(etMobile.getEditText().getText().toString());
                Picasso.get().load(image).into(imgLogo);
                dialog1 = dialogBuilder.create();
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirmation is closed before the progress indicator is shown, so
                        // the indicator is not left behind the dialog.
                        dialog1.cancel();
                        customProgress.showProgress(Water.this, getString(R.string.title_pleasewait), false);
                        // The URL is built on a new thread and mobile_recharge2 is called from it;
                        // the result comes back to the main thread only through handler.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Stored Username and Password, the number and the amount are
                                    // URL-encoded as UTF-8; circlecode is the fixed value 12,
                                    // rechargeType is Water and dob is "na".
                                    String url = clsVariables.DomailUrl(getApplicationContext())
                                            + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                            + "&circlecode=" + 12
                                            + "&operatorcode=" + opcode
                                            + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8")
                                            + "&amount=" + URLEncoder.encode(etAmount.getVisibility() == View.VISIBLE ? etAmount.getEditText().getText().toString() : amount, "UTF-8")
                                            + "&rechargeType=Water&dob=na";
                                    mobile_recharge2(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel sends nothing; the fetched bill stays on screen, so Recharge can
                        // be tapped again.
                        dialog1.dismiss();
                    }
                });
                dialog1.show();
            }
        });
    }
    /**
     * Shows the progress indicator, then runs the billinfo request asynchronously; onTaskDone
     * hands the raw reply to setFetch, which hides the indicator, while onError shows a toast and
     * hides it.
     */
    private void getFetch() {
        try {
            customProgress.showProgress(Water.this,getString(R.string.title_pleasewait),false);
            // Same credentials and number encoding as the payment request, but without circle,
            // amount or recharge type.
            String url = clsVariables.DomailUrl(getApplicationContext()) + "billinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getEditText().getText().toString(), "UTF-8");
            WebService webService = new WebService(getApplicationContext(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    setFetch(output);
                }

                @Override
                public void onError() {
                    Toast.makeText(Water.this, "Error", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            webService.execute();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Returns the text of the first child element named tag, or "" if that element has no child
     * node; if no such element exists, item(0) is null and the call throws, so callers wrap it in
     * try blocks.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (nodes.item(0)!=null)?nodes.item(0).getNodeValue():"";
    }

    /**
     * Starts the payment request; on success the reply is stored and message 1 sent, and if
     * starting fails the exception text is stored and sent the same way, so handler still hides
     * the progress indicator and reports through showCustomDialog.
     */
    private void mobile_recharge2(String url) {
        try {
            WebService webService = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(final String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    Toast.makeText(Water.this, "Error!", Toast.LENGTH_SHORT).show();
                    customProgress.hideProgress();
                }
            });
            webService.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created without a looper argument during activity construction, so it binds to the main
     * thread's looper and its UI changes run there even when messages are sent from other threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses responseMobile like case 1 but only shows the message, without touching
                // the form.
                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println("OUTPUT:......."+responseMobile);
                        DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // The reply string is turned into bytes with the platform default charset
                        // and parsed as XML; only the first data element is read.
                        Document document = newDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList nl = document.getElementsByTagName("data");
                        if (nl.getLength() > 0) {
                            Element e = (Element) nl.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            if (status.equals("Success")) {
                                showCustomDialog(message);
                            } else
                                showCustomDialog(message);
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Handles the payment reply sent by mobile_recharge2.
                case 1:
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder newDocumentBuilder1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document document1 = newDocumentBuilder1.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        document1.getDocumentElement().normalize();
                        NodeList nl1 = document1.getElementsByTagName("data");
                        if (nl1.getLength() > 0) {
                            Element e = (Element) nl1.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            // Compared ignoring case here, so "SUCCESS" also counts, while case 0
                            // and setFetch require exactly "Success".
                            if (status.equalsIgnoreCase("Success")) {
                                showCustomDialog(message);
                                // Returns the form to its pre-fetch state: number re-enabled, both
                                // inputs cleared, Fetch shown, Recharge and bill details hidden,
                                // amount back to "0.000".
                                etMobile.setEnabled(true);
                                etAmount.setEnabled(true);
                                etMobile.getEditText().getText().clear();
                                etAmount.getEditText().getText().clear();
                                bttnFetch.setVisibility(View.VISIBLE);
                                bttnRecharge.setVisibility(View.GONE);
                                liBilldetails.setVisibility(View.GONE);
                                amount="0.000";
                                // Closes the confirmation dialog if one exists.
                                if(dialog1!=null)
                                    dialog1.cancel();
                            }
                            else
                                showCustomDialog(message);
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
            }
        }
    };
    /**
     * Hides the progress indicator first, so it closes whatever the reply holds; then reads
     * status, message, autoamount and amount from the first data element.
     */
    private void setFetch(String output) {
        customProgress.hideProgress();
        try {
            DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = newDocumentBuilder.parse(new InputSource(new ByteArrayInputStream(output.getBytes())));
            document.getDocumentElement().normalize();
            NodeList nl = document.getElementsByTagName("data");
            if (nl.getLength() > 0) {
                Element e = (Element) nl.item(0);
                String status = getValue("status", e);
                String message = getValue("message", e);
                String autoamount = getValue("autoamount", e);
                // This local shadows the field; the field is written only when autoamount is yes.
                String amount = getValue("amount", e);
                if (status.equals("Success")) {
                    gridItems = new ArrayList<>();
                    try {
                        // On success, message holds JSON whose "data" array lists label/value
                        // objects; for example {"data":[{"label":"Name","value":"A"}]} yields one
                        // row. Malformed JSON is only printed, and the empty or partial list is
                        // still shown.
                        JSONObject obj = new JSONObject(message);
                        JSONArray m_jArry = obj.getJSONArray("data");
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i);
                            String label = jo_inside.getString("label");
                            String value = jo_inside.getString("value");
                            GridItem gridItem = new GridItem();
                            gridItem.setName(label);
                            gridItem.setValue(value);
                            gridItems.add(gridItem);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // A new adapter and layout manager are set on every successful fetch,
                    // replacing the previous rows.
                    customAdapterFetchLabels = new CustomAdapterFetchLabels(Water.this, gridItems);
                    recyclerview.setAdapter(customAdapterFetchLabels);
                    recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    tvAmount.setText("\u20b9 " + amount);
                    bttnFetch.setVisibility(View.GONE);
                    bttnRecharge.setVisibility(View.VISIBLE);
                    liBilldetails.setVisibility(View.VISIBLE);
                    // The number is locked after a fetch, so the number sent for payment stays the
                    // one the bill was fetched for until a successful payment re-enables it.
                    etMobile.setEnabled(false);
                    // With autoamount "yes" the server amount is stored, shown in ll_amount, and
                    // the input is hidden, so Recharge sends it; otherwise the user must type an
                    // amount.
                    if (autoamount.equalsIgnoreCase("yes")) {
                        this.amount=amount;
                        ll_amount.setVisibility(View.VISIBLE);
                        etAmount.setVisibility(View.GONE);

                    } else {
                        ll_amount.setVisibility(View.GONE);
                        etAmount.setVisibility(View.VISIBLE);
                        etAmount.requestFocus();
                    }
                } else {
                    // An empty message falls back to the desc element; if desc is absent, getValue
                    // throws, the exception is printed and the dialog shows empty text.
                    if(message.length() == 0) {
                        String desc = "";
                        try {
                            desc = getValue("desc", e);
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                        showCustomDialog(desc);
                    }
                    else
                        showCustomDialog(message);
                }
            }
        } catch (Exception e) {
            // Parse failures and missing tags end here and are shown as the exception's message.
            showCustomDialog(e.getMessage());
        }
    }
    /**
     * Inflates my_dialog against the content view for layout parameters, builds it with the
     * NewDialog style and shows it; its OK button dismisses the dialog held in alertDialog.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Water.this, R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
