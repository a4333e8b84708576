/*
 * Asks getcheckouttotal.aspx for the cart total on opening and shows it with the delivery charge
 * added; the order button then calls placeorder.aspx. Both requests go through call, which adds
 * the stored Username and Password, sends the URL with WebService and reads the reply's first
 * element with the given tag. A placed order stores the returned balance and shows a dialog whose
 * OK ends the screen with RESULT_OK; a refused one shows the server's message and leaves the
 * screen open.
 */
package com.mobile.androidapprecharge.shopping;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.mobile.androidapprecharge.CustomProgress;
import com.mobile.androidapprecharge.OnTaskDoneListener;
import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.WebService;
import com.mobile.androidapprecharge.clsVariables;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Places the order for the cart and the delivery address (started for result by DMCheckout): shows the amount
 * payable, pays it from the Main wallet and answers RESULT_OK once the order is placed.
 */
public class DMPlaceOrder extends AppCompatActivity {

    MaterialToolbar toolbar;
    SharedPreferences SharedPrefs;
    TextView tvOrderAmount;
    CustomProgress customProgress;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dm_place_order);
        // Username and Password are read from here on each call, and a placed order writes Balance
        // back.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Place Order"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvOrderAmount = findViewById(R.id.tvOrderAmount);
        findViewById(R.id.bttnOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
        // Runs once per creation with no progress shown; the amount text stays as laid out until
        // the reply comes.
        call("shop/getcheckouttotal.aspx?", "Product", false);
    }

    private void placeOrder() {
        // Not cancellable; call's listener hides it on reply or error.
        customProgress.showProgress(this, getString(R.string.app_name), false);
        call("shop/placeorder.aspx?", "data", true);
    }

    /**
     * page must end in '?' so the credentials start the query. tag names the reply element to
     * read. order chooses between reading the total and reading an order result.
     */
    private void call(String page, final String tag, final boolean order) {
        try {
            // URLEncoder.encode throws when Username or Password is not stored; the outer catch
            // then only prints, and no request is sent.
            String url = clsVariables.DomailUrl(getApplicationContext()) + page
                    + "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            new WebService(DMPlaceOrder.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    // Also runs after the total request, where no progress was shown.
                    customProgress.hideProgress();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        Element e = (Element) doc.getElementsByTagName(tag).item(0);
                        if (!order) {
                            // Both fields must be whole numbers: AmountTotal "450" and
                            // DeliveryCharge "40" show "Amount payable ₹ 490", while "450.00"
                            // throws and the catch leaves the text unchanged.
                            int grandTotal = Integer.parseInt(getValue("AmountTotal", e)) + Integer.parseInt(getValue("DeliveryCharge", e));
                            tvOrderAmount.setText("Amount payable \u20B9 " + grandTotal);
                        } else if (getValue("status", e).equalsIgnoreCase("Success")) {
                            // Stored before the dialog, so the new balance is saved even if the
                            // user never taps OK.
                            SharedPrefs.edit().putString("Balance", getValue("balance", e)).apply();
                            showCustomDialog(getValue("message", e), true);
                        } else {
                            showCustomDialog(getValue("message", e), false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(DMPlaceOrder.this, "Error", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showCustomDialog(String msg, final boolean placed) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        ((TextView) dialogView.findViewById(R.id.tvDialogText)).setText(msg);
        Button btnOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Only a placed order closes the screen and reports RESULT_OK to DMCheckout; after
                // a refusal the user stays here and may try again.
                if (placed) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private static String getValue(String tag, Element element) {
        // A missing tag makes item(0) null and throws, which is caught in onTaskDone; an empty
        // element gives "".
        Node node = element.getElementsByTagName(tag).item(0).getFirstChild();
        return node != null ? node.getNodeValue() : "";
    }
}
