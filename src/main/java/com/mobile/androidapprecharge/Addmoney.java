package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Addmoney extends AppCompatActivity {

    MaterialToolbar toolbar;
    static {
        // If the library fails to load, the error is only logged, so the first call to fromData,
        // fromData2 or fromData3 in onCreate then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("native-lib");
        } catch (UnsatisfiedLinkError e) {
            Log.e("native", "WARNING: Could not load native library:" + e.getMessage());
        }
    }

    LinearLayout cv_root2,cv_root1;
    RadioButton rbMain,rbDMR;
    TextInputLayout etAmount;
    RadioButton rb_main,rb_dmr;
    TextView tv_submain,tv_subdmr;
    Button bttnAdd;
    RadioGroup rgBalance;
    /**
     * Sent as balancetype in sendpaymentreq. The radio group and the two card clicks change it,
     * and handler case 44 resets it to "Main" after a Success.
     */
    String wallettype="Main";
    String paymentType="";
    /**
     * Set from the Id of the updatepayment reply in handler case 11. It is used as the tr
     * parameter of the UPI URI, and in AES-encrypted form as the id sent by updatepaymentfinal.
     */
    String transid="";
    /**
     * Holds the name text of the tapped row in the UPI app list. It becomes the third part of the
     * final report and is cleared after a Success reply.
     */
    String paymentname="";
    String originaltransid="";
    SharedPreferences SharedPrefs;
    /**
     * Request code passed to startActivityForResult in onItemClicked and matched in
     * onActivityResult.
     */
    final int UPI_PAYMENT = 0;
    CustomProgress customProgress;
    boolean validamt = false;
    /**
     * Inclusive amount bounds chosen in onCreate from the login user type. Both stay 0 when the
     * type matches no branch, and then every amount of 1 or more fails the range check.
     */
    int maxfinal=0 , minfinal=0 ;
    /**
     * key1 is the Base64 public key and key2 the Base64 private key, both encoded with NO_WRAP.
     * EncryptData replaces them on every Add press, so the final report always uses the pair from
     * the latest request.
     */
    String key1="",key2="";
    AlertDialog alertDialog;

    /**
     * Rebuilt by each parseResult call. The adapter shows it, and onItemClicked indexes it by the
     * tapped position, so both depend on the same list instance.
     */
    private ArrayList<GridItemUpi> mGridData;
    RecyclerView recyclerView;
    RecyclerViewClickListener listener;
    AlertDialog dialog = null;
    /**
     * Static and filled in onCreate from the native methods; generateKey reads PASSWORD and SALT,
     * and getCipher reads IV. For AES-CBC, IV must encode to exactly 16 UTF-8 bytes, or
     * Cipher.init throws.
     */
    private static String PASSWORD = "";
    private static String SALT = "";
    private static String IV = "";
    public native String fromData();
    public native String fromData2();
    public native String fromData3();

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the exit animation applies to the activity that is finishing.
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        customProgress = CustomProgress.getInstance();
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(Html.fromHtml("Add Money"));


        // Navigation icon finishes the screen with the same right-to-left transition used by the
        // back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Respond to navigation icon click event here
                finish();
                maes.tech.intentanim.CustomIntent.customType(Addmoney.this, "right-to-left");

            }
        });
        // Must run before any encryption, because encryptAndEncode reads these three values
        // through generateKey and getCipher.
        IV = fromData();
        PASSWORD = fromData2();
        SALT = fromData3();


        tv_submain = findViewById(R.id.tv_submain);
        tv_subdmr = findViewById(R.id.tv_subdmr);
        rb_main = findViewById(R.id.rb_main);
        rb_dmr = findViewById(R.id.rb_dmr);
        cv_root1 = findViewById(R.id.cv_root1);
        cv_root2 = findViewById(R.id.cv_root2);
        rbMain = findViewById(R.id.rbMain);
        rbDMR = findViewById(R.id.rbDMR);
        etAmount = findViewById(R.id.etAmount);
        // String concatenation turns a missing preference into the text "null", so a balance that
        // was never stored shows as "₹null".
        tv_submain.setText("Available Balance : ₹" + SharedPrefs.getString("Balance", null));
        tv_subdmr.setText("Available Balance : ₹" + SharedPrefs.getString("Balance2", null));

        String MinRet = SharedPrefs.getString("MinRet", null);
        String MaxRet = SharedPrefs.getString("MaxRet", null);
        String MinDist = SharedPrefs.getString("MinDist", null);
        String MaxDist = SharedPrefs.getString("MaxDist", null);
        String MinSd = SharedPrefs.getString("MinSd", null);
        String MaxSd = SharedPrefs.getString("MaxSd", null);
        String MinAPIUser = SharedPrefs.getString("MinAPIUser", null);
        String MaxAPIUser = SharedPrefs.getString("MaxAPIUser", null);
        String MinUser = SharedPrefs.getString("MinUser", null);
        String MaxUser = SharedPrefs.getString("MaxUser", null);
        String SHMinAmt = SharedPrefs.getString("SHMinAmt", null);
        String SHMaxAmt = SharedPrefs.getString("SHMaxAmt", null);
        String loginUserType = SharedPrefs.getString("Usertype", null);
        // Picks the min/max pair for the user type, case-insensitively. For example, a Retailer
        // with MinRet "100" and MaxRet "5000" gets bounds 100 to 5000. The chosen pair must be
        // stored as decimal integers, since Integer.parseInt is applied to them.
        if (loginUserType.equalsIgnoreCase("Distributor")) {
            minfinal = Integer.parseInt(MinDist);
            maxfinal = Integer.parseInt(MaxDist);
        } else if (loginUserType.equalsIgnoreCase("Super Distributor")) {
            minfinal = Integer.parseInt(MinSd);
            maxfinal = Integer.parseInt(MaxSd);
        } else if (loginUserType.equalsIgnoreCase("Retailer")) {
            minfinal = Integer.parseInt(MinRet);
            maxfinal = Integer.parseInt(MaxRet);
        } else if (loginUserType.equalsIgnoreCase("API User")) {
            minfinal = Integer.parseInt(MinAPIUser);
            maxfinal = Integer.parseInt(MaxAPIUser);
        } else if (loginUserType.equalsIgnoreCase("User")) {
            minfinal = Integer.parseInt(MinUser);
            maxfinal = Integer.parseInt(MaxUser);
        }

        bttnAdd = findViewById(R.id.bttnAdd);
        rgBalance = findViewById(R.id.rgBalance);
        rgBalance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only exact button texts "Main" and "DMR" change wallettype; any other text
                // leaves the previous value.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                if (rb.getText().equals("Main")) {
                    wallettype = "Main";
                } else if (rb.getText().equals("DMR")) {
                    wallettype = "DMR";
                }
            }
        });


        // Tapping either card sets the wallet directly and calls radiocolorchange, so the card
        // highlight and radio state stay in step with wallettype.
        cv_root1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                wallettype = "Main";
                radiocolorchange("Main");
            }
        });

        cv_root2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                wallettype = "DMR";
                radiocolorchange("DMR");
            }
        });


        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, then a leading zero, then the range. Each
                // failure focuses the field and stops before any network work starts.
                if (etAmount.getEditText().getText().toString().equals("")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Please Enter Amount");

                } else if (etAmount.getEditText().getText().toString().startsWith("0")) {
                    etAmount.requestFocus();
                    etAmount.setErrorEnabled(true);
                    etAmount.setError("Please Enter Valid Amount");

                } else {
                    etAmount.setErrorEnabled(false);
                    // Integer.parseInt needs a plain decimal integer within int range. With bounds
                    // 100 to 5000, an input of 50 shows "Amount value must be between ₹ 100 to ₹
                    // 5000".
                    if (Integer.parseInt(etAmount.getEditText().getText().toString()) < minfinal ||
                            Integer.parseInt(etAmount.getEditText().getText().toString()) > maxfinal) {
                        etAmount.requestFocus();
                        etAmount.setError("Amount value must be between ₹ "+minfinal+
                                " to ₹ "+maxfinal);
                    } else {
                        etAmount.setError("");
                        // The progress shown here is hidden later by the handler case or by an
                        // onError callback, not by this method.
                        customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);
                        // RSA-4096 key generation and PBKDF2 key derivation both happen inside
                        // EncryptData. Running it on this thread keeps them off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EncryptData();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                }
            }
        });
    }


    /**
     * Only "Main" or "DMR" (any case) changes the views; other values do nothing. The SDK check
     * guards setButtonTintList, which exists only from API 21.
     */
    public void radiocolorchange(String type) {
        if (type.equalsIgnoreCase("Main")) {
            rb_main.setChecked(true);
            rb_dmr.setChecked(false);
            cv_root1.setBackground(getResources().getDrawable(R.drawable.stroke_background_pressed));
            cv_root2.setBackground(getResources().getDrawable(R.drawable.stroke_background_released));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rb_main.setButtonTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary)));
                rb_dmr.setButtonTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(this, R.color.dark_gray)));
            }
            rb_main.setHighlightColor(getResources().getColor(R.color.colorPrimary));
            rb_dmr.setHighlightColor(getResources().getColor(R.color.dark_gray));

        } else if (type.equalsIgnoreCase("DMR")) {
            rb_main.setChecked(false);
            rb_dmr.setChecked(true);
            cv_root1.setBackground(getResources().getDrawable(R.drawable.stroke_background_released));
            cv_root2.setBackground(getResources().getDrawable(R.drawable.stroke_background_pressed));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rb_main.setButtonTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(this, R.color.dark_gray)));
                rb_dmr.setButtonTintList(ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary)));
            }
            rb_main.setHighlightColor(getResources().getColor(R.color.dark_gray));
            rb_dmr.setHighlightColor(getResources().getColor(R.color.colorPrimary));

        }
    }


    /**
     * This overload takes bytes, which keeps it apart from Activity.getString(int) used elsewhere
     * for R.string.app_name.
     */
    private String getString(byte[] bytes) throws UnsupportedEncodingException {
        return new String(bytes, "UTF-8");
    }

    private byte[] getBytes(String str) throws UnsupportedEncodingException {
        return str.getBytes("UTF-8");
    }

    /**
     * Derives the AES key by running PBKDF2 with HMAC-SHA1 over PASSWORD and the UTF-8 bytes of
     * SALT, with 65536 iterations. The requested 128 bits give a 16-byte AES-128 key. The
     * derivation repeats on every getCipher call.
     */
    private Key generateKey() throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        char[] chars = PASSWORD.toCharArray();
        byte[] salt = getBytes(SALT);
        PBEKeySpec spec = new PBEKeySpec(chars, salt, 65536, 128);
        SecretKey secret = factory.generateSecret(spec);
        byte[] key = secret.getEncoded();
        return new SecretKeySpec(key, "AES");
    }


    /**
     * Builds a fresh AES/CBC/PKCS5Padding cipher each time, using the derived key and the UTF-8
     * bytes of IV as the initialisation vector. Callers encrypt a single message with it.
     */
    private Cipher getCipher(int mode) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        Cipher result = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = getBytes(IV);
        result.init(mode, generateKey(), new IvParameterSpec(iv));
        return result;
    }

    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * has no children. A missing tag makes item(0) return null, so the call throws; each caller
     * runs it inside a try block.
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
     * Reports true only when there is an active network that is connected, connecting-or-connected
     * and available. A missing ConnectivityManager counts as no connection.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case UPI_PAYMENT:
                // A result code of 11 is handled the same as RESULT_OK. Any other result, or a
                // missing Intent, is reported as the string "nothing", so every return from the
                // payment app leads to a final report.
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        String trxt = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
                break;
        }
    }

    /**
     * Without a connection, the progress is hidden and nothing is posted to the server for this
     * payment.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        if (isConnectionAvailable(Addmoney.this)) {
            String str = null;
            try {
                str = data.get(0);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null response extra is replaced by "discard" before it goes into the report.
            String paymentCancel = str;
            if (paymentCancel == null) {
                paymentCancel = "discard";
            }
            customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);
            // The report joins three fields with "###". For example, transid "123", response
            // "nothing" and paymentname "AppX" give "123###nothing###AppX".
            String inputs=transid+"###"+paymentCancel+"###"+paymentname;
            updatepaymentfinal(inputs);

        } else {
            customProgress.hideProgress();
            Toast.makeText(Addmoney.this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Fetches the UPI app list from the given URL. When parseResult returns "found", it shows the
     * list in a dialog, and every way of closing that dialog without a pick reports
     * "status=failure". Any other result shows "No data found".
     */
    private void sendupi(String url) {


        WebService webService = null;
        try {
            webService = new WebService(Addmoney.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    int geterrorcode = 0;
                    // parseResult replaces mGridData before the adapter below is created, so the
                    // dialog always lists this reply's apps.
                    String msg = parseResult(result);
                    if (msg.equals("found")) {
                        geterrorcode = 0;
                    } else {
                        geterrorcode = 1;
                    }
                    if (geterrorcode == 0) {
                        ViewGroup viewGroup = findViewById(android.R.id.content);

                        Rect displayRectangle = new Rect();
                        Window window = Addmoney.this.getWindow();
                        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Addmoney.this, R.style.NewDialog);
                        LayoutInflater inflater = LayoutInflater.from(Addmoney.this);
                        final View dialogView = inflater.inflate(R.layout.confirmaddmoney, viewGroup, false);
                        recyclerView = dialogView.findViewById(R.id.card_recycler_view);
                        int noofcolumns = 1;
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), noofcolumns);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        // A row tap goes to onItemClicked with the tapped view and its adapter
                        // position.
                        listener = (view, position) -> onItemClicked(view, position);
                        DataAdapterUpi adapter = new DataAdapterUpi(Addmoney.this, mGridData, listener);
                        recyclerView.setAdapter(adapter);
                        dialogBuilder.setView(dialogView);
                        final ImageView img_close =  dialogView.findViewById(R.id.imgClose);
                        dialog = dialogBuilder.create();
                        // A touch outside the dialog cancels it, which runs the cancel listener
                        // below and sends the failure report.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                System.out.println("outside click");
                                dialogInterface.dismiss();
                                customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);
                                String inputs=transid+"###"+"status=failure"+"###"+paymentname;
                                updatepaymentfinal(inputs);

                            }
                        });
                        // Returning true consumes every key, so Back never reaches the dialog's
                        // default cancel path. Only this branch reports the failure, not the
                        // cancel listener as well.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);
                                    String inputs=transid+"###"+"status=failure"+"###"+paymentname;
                                    updatepaymentfinal(inputs);
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        });
                        // dismiss, unlike cancel, does not run the cancel listener, so the close
                        // button sends its own single failure report.
                        img_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);
                                String inputs=transid+"###"+"status=failure"+"###"+paymentname;
                                updatepaymentfinal(inputs);
                            }
                        });




                    } else if (geterrorcode == 1) {
                        Toast toast = Toast.makeText(Addmoney.this, "No data found", Toast.LENGTH_SHORT);
                        toast.show();

                    } else {

                        Toast toast = Toast.makeText(Addmoney.this, result, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    // Runs after both the found and not-found branches, ending the progress shown
                    // since the Add press.
                    customProgress.hideProgress();

                }

                @Override
                public void onError() {

                }
            });
            webService.execute();

        } catch (Exception e) {
            // The exception message is sent as the reply to case 33. Since it is not XML, parsing
            // there fails and the dialog shows the parser's error message instead.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(33);
        }

    }

    private void onItemClicked(View view, int position) {
        TextView tvName = view.findViewById(R.id.tvName);
        paymentname=tvName.getText().toString();
        // Uses dismiss rather than cancel, so picking an app does not trigger the failure report
        // in the cancel listener.
        dialog.dismiss();
        GridItemUpi item = mGridData.get(position);
        //UPI based payment
        Uri uri = Uri.parse("upi://pay").buildUpon()
                .appendQueryParameter("pa", item.getUpiid())
                .appendQueryParameter("pn", "CustomerPayment")
                .appendQueryParameter("tn", "your-transaction-note")
                .appendQueryParameter("tr", transid)
                .appendQueryParameter("am", etAmount.getEditText().getText().toString())
                .build();

        Intent upiPayIntent = new Intent(Intent.ACTION_VIEW);
        upiPayIntent.setData(uri);
        // Limits the intent to the package named by the chosen row, so only that app can handle
        // the link.
        upiPayIntent.setPackage(item.getApp());

        //will always show a dialog to user to choose an app
        Intent chooser = Intent.createChooser(upiPayIntent, "Pay with");
        // check if intent resolves
        if (null != chooser.resolveActivity(getPackageManager())) {
            // The app's answer comes back through onActivityResult under UPI_PAYMENT.
            startActivityForResult(chooser, UPI_PAYMENT);
        } else {
            Toast.makeText(Addmoney.this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each Recharge element of the XML reply into a GridItemUpi built from its Name, Image,
     * Id, App and UpiId values. It returns "found" once every element is read, and "notfound" for
     * a reply with no Recharge element or one that fails to parse.
     */
    private String parseResult(String result) {
        try {
            System.out.println(result);
            // Starting a new list means an error midway leaves only the items read so far. The
            // result stays "notfound", so the dialog is not shown.
            mGridData = new ArrayList<>();
            String response = "notfound";
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("Recharge");
                if (nodeList.getLength() > 0) {

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            GridItemUpi item = new GridItemUpi();
                            String Name = getValue("Name", element);
                            String Image = getValue("Image", element);
                            String Id = getValue("Id", element);
                            String AppMain = getValue("App", element);
                            String UpiIdmain = getValue("UpiId", element);
                            item.setName(Name);
                            item.setImage(Image);
                            item.setId(Id);
                            item.setApp(AppMain);
                            item.setUpiid(UpiIdmain);
                            mGridData.add(item);
                        }
                    }
                    response = "found";
                } else {
                    response = "notfound";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return "notfound";
        }
    }

    /**
     * Shared hand-off between network callbacks and the handler. Each callback writes it just
     * before sending a message code, and handleMessage reads it.
     */
    String responseMobile = "";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and can touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println(responseMobile);
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String Status = getValue("status", element);
                            String Msg = getValue("message", element);
                            if (Status.equals("Success")) {
                                String Balance = getValue("balance", element);
                                String Balance2 = getValue("balance2", element);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", Balance);
                                editor.putString("Balance2", Balance2);
                                editor.commit();
                                showCustomDialog(Msg);
                                etAmount.getEditText().setText("");
                                paymentname="";
                                if(dialog1!=null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(Msg);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;

                // Reply to the updatepayment request. On Success, the Id from the data element
                // becomes transid and the UPI app list is requested; otherwise the server message
                // is shown.
                case 11:
                    customProgress.hideProgress();
                    try {
                        System.out.println(responseMobile);
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String Status = getValue("status", element);
                            String Msg = getValue("message", element);
                            if (Status.equals("Success")) {
                                // sendupi is started from a new thread, while its dialog work
                                // happens later in the WebService callback.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            String id = getValue("Id", element);
                                            transid = id.trim();
                                            // Username and Password are URL-encoded into the query
                                            // string of getupi.aspx.
                                            sendupi(clsVariables.DomailUrl(getApplicationContext()) + "getupi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                showCustomDialog(Msg);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;

                // Receives the exception path from sendupi. Its Success branch stores both
                // balances, clears the amount and shows the server message.
                case 33:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String Status = getValue("status", element);
                            String Msg = getValue("message", element);
                            if (Status.equals("Success")) {
                                String Balance = getValue("balance", element);
                                String Balance2 = getValue("balance2", element);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", Balance);
                                editor.putString("Balance2", Balance2);
                                editor.commit();
                                showCustomDialog(Msg);
                                etAmount.getEditText().setText("");
                                paymentname="";
                                if(dialog1!=null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(Msg);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;

                // Reply to the final updateupi report. On Success, it stores the balances,
                // refreshes both balance labels, and returns the screen to the Main wallet.
                case 44:
                    customProgress.hideProgress();
                    try {
                        System.out.println(responseMobile);
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String Status = getValue("status", element);
                            String Msg = getValue("message", element);
                            if (Status.equals("Success")) {
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                String Balance = getValue("balance", element);
                                // Missing balance2 makes getValue throw. Catching it here means
                                // Balance is still updated and Balance2 keeps its previous stored
                                // value.
                                try {
                                    editor.putString("Balance2", getValue("balance2", element));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                editor.putString("Balance", Balance);
                                editor.commit();
                                etAmount.getEditText().setText("");
                                tv_submain.setText("Available Balance : ₹" + SharedPrefs.getString("Balance", null));
                                tv_subdmr.setText("Available Balance : ₹" + SharedPrefs.getString("Balance2", null));
                                paymentname="";
                                // Resets the wallet choice together with its visuals, so the next
                                // request starts from Main.
                                wallettype = "Main";
                                radiocolorchange("Main");
                                showCustomDialog(Msg);
                            } else {
                                showCustomDialog(Msg);
                            }
                        }

                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;

            }
        }
    };

    private void updatepayment(String url) {

        WebService webService = null;
        try {
            System.out.println("output:....." + url);
            webService = new WebService(Addmoney.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    responseMobile = result;
                    handler.sendEmptyMessage(44);
                }

                @Override
                public void onError() {

                }
            });

            webService.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(44);
        }

    }


    /**
     * Makes a new key pair for this request and stores both halves before sendpaymentreq reads
     * key2. Any failure, including a null pair from getKeyPair, is printed and no request is sent.
     */
    public void EncryptData() {
        try {
            KeyPair keys = getKeyPair();
            byte[] pub = keys.getPublic().getEncoded();
            key1 = new String(Base64.encodeToString(pub, Base64.NO_WRAP));
            byte[] pvt = keys.getPrivate().getEncoded();
            key2 = new String(Base64.encodeToString(pvt, Base64.NO_WRAP));

            sendpaymentreq();
        } catch (Exception e) {
            System.out.println("" + e);
        }
    }

    /**
     * Generates a 4096-bit RSA pair with the default provider, or returns null if generation
     * throws.
     */
    public static KeyPair getKeyPair() {
        KeyPair keys = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator
                    .getInstance("RSA");
            kpg.initialize(4096);
            keys = kpg.generateKeyPair();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return keys;
    }


    /**
     * Returns the Base64 (NO_WRAP) form of the AES-CBC ciphertext of the UTF-8 message. Any
     * failure, such as an IV of the wrong length, is rethrown as a RuntimeException.
     */
    public String encryptAndEncode(String message) {
        try {
            Cipher result = getCipher(Cipher.ENCRYPT_MODE);
            byte[] encrypted = result.doFinal(getBytes(message));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
    /**
     * Parses a Base64 X.509 public key and encrypts with RSA OAEP SHA-1. With a 4096-bit key, the
     * plaintext can be at most 512 - 2*20 - 2 = 470 bytes. On any failure it returns "".
     */
    public String encryptRSAToString(String cleartext, String publicKey)
    {
        String encryptedBase64 = "";
        try {
            KeyFactory keyFac = KeyFactory.getInstance("RSA");
            KeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey.trim().getBytes(), Base64.DEFAULT));
            PublicKey key = keyFac.generatePublic(keySpec);

            // get an RSA cipher object and print the provider
            final Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // encrypt the plain text using the public key
            byte[] encryptedBytes = cipher.doFinal(cleartext.getBytes("UTF-8"));
            encryptedBase64 = new String(Base64.encodeToString(encryptedBytes, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing CR and LF keeps the result on a single line before it is URL-encoded into a
        // form field.
        return encryptedBase64.replaceAll("(\\r|\\n)", "");
    }

    /**
     * Posts the add-money request to updatepayment.aspx with the user's credentials, the wallet
     * type, the amount and the AES-encrypted private key. The reply, or an exception message, goes
     * to handler case 11.
     */
    private void sendpaymentreq() {
        WebServicePost webService = null;
        try {
            String request_url = clsVariables.DomailUrl(getApplicationContext()) + "updatepayment.aspx";

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
            param.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
            param.put("bankid", "0");
            param.put("mode", "UPI");
            param.put("balancetype", wallettype);
            // The private key is AES-encrypted first and then URL-encoded, since Base64 can
            // contain '+', '/' and '='.
            param.put("key", URLEncoder.encode(encryptAndEncode(key2), "UTF-8"));
            param.put("android", "1");
            param.put("amount", etAmount.getEditText().getText().toString());
            param.put("message", "");

            webService = new WebServicePost(Addmoney.this, request_url, param, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    responseMobile = result;
                    // Hands the reply to the main thread, because this callback may not run there.
                    handler.sendEmptyMessage(11);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    Toast.makeText(Addmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });

            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(11);
        }
    }


    /**
     * Shows msg in the custom dialog. alertDialog is overwritten each time, so the OK button
     * dismisses the dialog it was created with, because that button's listener reads the field
     * before any later call replaces it.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created

        Rect displayRectangle = new Rect();
        Window window = Addmoney.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        //Now we need an AlertDialog.Builder object
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        Button dismissButton = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NewDialog);

        //finally create and show the dialog
        textView.setText(msg);

        builder.setView(dialogView);

        alertDialog = builder.create();
        alertDialog.show();

        //we need to create a listener for our positive
        //Button in our custom layout
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss the dialog
                alertDialog.dismiss();
            }
        });

    }


    /**
     * RSA-encrypts the "###" report with key1, then posts it to updateupi.aspx from a new thread
     * with the AES-encrypted transid as id. The reply goes to handler case 44.
     */
    private void updatepaymentfinal(String input) {
        try {
            // Runs on the caller's thread. If encryption fails, the empty string from
            // encryptRSAToString is still posted as data.
            String inputbase64=encryptRSAToString(input,key1);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String request_url = clsVariables.DomailUrl(getApplicationContext()) + "updateupi.aspx";
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.put("UserName", URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8"));
                        param.put("Password", URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                        // transid is trimmed again before encryption, so stray whitespace in the
                        // stored Id does not change the id sent.
                        param.put("id", URLEncoder.encode(encryptAndEncode(transid.trim()), "UTF-8"));
                        param.put("data", URLEncoder.encode(inputbase64, "UTF-8"));
                        WebServicePost webService = new WebServicePost(Addmoney.this, request_url, param, new OnTaskDoneListener() {
                            @Override
                            public void onTaskDone(String result) {
                                responseMobile = result;
                                handler.sendEmptyMessage(44);
                            }

                            @Override
                            public void onError() {
                                customProgress.hideProgress();
                                Toast.makeText(Addmoney.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                            }
                        });

                        webService.execute();

                    } catch (Exception e) {
                        try {
                            responseMobile = e.getMessage();
                            handler.sendEmptyMessage(44);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                    }
                }
            }).start();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows msg in a custom icon layout. The snackbar's own background is cleared and its padding
     * removed, and the custom view is inserted at index 0 so it draws first.
     */
    public void snackBarIconInfo(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_SHORT);

        LayoutInflater mInflater = getLayoutInflater();
        View snackView = mInflater.inflate(R.layout.snackbar_icon_text, null);
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarLayout.setPadding(0, 0, 0, 0);

        TextView textViewTop = (TextView) snackView.findViewById(R.id.message);
        textViewTop.setText(msg);
        ImageView imageView = snackView.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_error_outline);
        snackView.findViewById(R.id.parent_view).setBackgroundColor(getResources().getColor(R.color.blue_500));
        snackbarLayout.addView(snackView, 0);
        snackbar.show();

    }

    AlertDialog dialog1;

    /**
     * Multiplies by the system display density and truncates; for example, 8 dp at density 2.0
     * gives 16 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
