/*
 * Verifies a one-time code sent to the mobile number stored under "Mobile" in the "MyPrefs"
 * preferences. When the screen opens it asks the server to send the code (verify=no). It also
 * starts the SMS Retriever and builds a receiver that spreads a received 6-digit code across six
 * single-digit fields. Text watchers move focus forward and key listeners move it back on delete,
 * and filling the sixth field submits the code (verify=yes). On a "Success" reply the activity
 * finishes and then either clears the stored PIN or opens ActivitySecurityPin, depending on the
 * "Type" extra. The receiver is registered in onResume and unregistered in onPause.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityForgotOTP extends AppCompatActivity {
    /**
     * Source of "Mobile", which is used in the subtitle and in both request URLs, and of
     * "HomePin", which is cleared on a Delete flow.
     */
    SharedPreferences SharedPrefs;
    TextInputEditText et_number1, et_number2, et_number3, et_number4, et_number5, et_number6;
    ImageButton btn_continue;
    Intent intent;
    ImageView imgBack;
    TextView tv_subtitle, tv_resend_otp;
    String mobileNumber;
    CustomProgress customProgress;
    /**
     * Read from the launching intent's "Type" extra. After a successful verification it decides
     * between clearing the PIN and opening the security PIN screen, and it is forwarded to that
     * screen.
     */
    String Type;

    /**
     * Replaced by initBroadCast on every resend; onResume and onPause register or unregister
     * whichever instance these fields hold at that moment.
     */
    private IntentFilter intentFilter;
    private AppSMSBroadcastReceiver appSMSBroadcastReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_otp2);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        intent = getIntent();
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        customProgress = CustomProgress.getInstance();
        Type = getIntent().getStringExtra("Type");
        mobileNumber = SharedPrefs.getString("Mobile", null);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_subtitle.setText(getString(R.string.enter_otp_received, mobileNumber));
        et_number1 = (TextInputEditText) findViewById(R.id.et_number1);
        et_number2 = (TextInputEditText) findViewById(R.id.et_number2);
        et_number3 = (TextInputEditText) findViewById(R.id.et_number3);
        et_number4 = (TextInputEditText) findViewById(R.id.et_number4);
        et_number5 = (TextInputEditText) findViewById(R.id.et_number5);
        et_number6 = (TextInputEditText) findViewById(R.id.et_number6);
        btn_continue = (ImageButton) findViewById(R.id.btn_continue);
        tv_resend_otp = (TextView) findViewById(R.id.tv_resend_otp);

        // The retriever is started and the receiver built here, but registration happens in
        // onResume, which runs after onCreate.
        smsListener();
        initBroadCast();

        // Continue stays disabled until checkButton finds all six fields holding one character
        // each.
        btn_continue.setClickable(false);
        btn_continue.setEnabled(false);

        // Each watcher is given the field that should take focus next; the sixth has no next field
        // and instead triggers checkButton.
        et_number1.addTextChangedListener(new GenericTextWatcher(et_number1, et_number2));
        et_number2.addTextChangedListener(new GenericTextWatcher(et_number2, et_number3));
        et_number3.addTextChangedListener(new GenericTextWatcher(et_number3, et_number4));
        et_number4.addTextChangedListener(new GenericTextWatcher(et_number4, et_number5));
        et_number5.addTextChangedListener(new GenericTextWatcher(et_number5, et_number6));
        et_number6.addTextChangedListener(new GenericTextWatcher(et_number6, null));

        // Each key listener is given the field to return to on backspace; the first field's null
        // is never used because onKey excludes et_number1 by id.
        et_number1.setOnKeyListener(new GenericKeyEvent(et_number1, null));
        et_number2.setOnKeyListener(new GenericKeyEvent(et_number2, et_number1));
        et_number3.setOnKeyListener(new GenericKeyEvent(et_number3, et_number2));
        et_number4.setOnKeyListener(new GenericKeyEvent(et_number4, et_number3));
        et_number5.setOnKeyListener(new GenericKeyEvent(et_number5, et_number4));
        et_number6.setOnKeyListener(new GenericKeyEvent(et_number6, et_number5));

        imgBack.setOnClickListener(v -> onBackClick(v));
        btn_continue.setOnClickListener(v -> onContinueClick(v));
        tv_resend_otp.setOnClickListener(v -> onResendClick(v));

        // Requests that the code be sent as soon as the screen opens.
        getsearch();
    }

    /**
     * Uses the first run of six digits in the SMS text, e.g. "Your OTP is 482913." gives "482913",
     * one character per field. Setting each field fires its watcher, so focus advances and the
     * sixth field can auto-submit.
     */
    private void fillOtpFields(String otp) {
        String number = extractDigits(otp);
        et_number1.setText("" + number.charAt(0));
        et_number2.setText("" + number.charAt(1));
        et_number3.setText("" + number.charAt(2));
        et_number4.setText("" + number.charAt(3));
        et_number5.setText("" + number.charAt(4));
        et_number6.setText("" + number.charAt(5));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onContinueClick(View v) {
        getsearch2();
    }

    /**
     * Finds the first run of six consecutive digits. A longer run such as "12345678" yields
     * "123456", and text with no such run yields "".
     */
    public static String extractDigits(final String source) {
        final Pattern pattern = Pattern.compile("(\\d{6})");
        final Matcher matcher = pattern.matcher(source);

        if (matcher.find()) {
            return matcher.group(0);
        } else {
            return "";
        }
    }

    /**
     * The current receiver is unregistered before initBroadCast overwrites the field, so the old
     * instance is not left registered. The new one is registered right away because onResume will
     * not run again here.
     */
    private void onResendClick(View v) {
        unregisterReceiver(appSMSBroadcastReceiver);
        smsListener();
        initBroadCast();
        registerReceiver(appSMSBroadcastReceiver, intentFilter);
        getsearch();
    }

    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * is empty. An absent tag makes item(0) null and the call throws, which the parse methods'
     * catch blocks absorb.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    /**
     * Asks the server to send a code; the raw response text goes to parseResult.
     */
    private void getsearch() {
        customProgress.showProgress(ActivityForgotOTP.this, getString(R.string.app_name), false);
        String packageName = "";
        String url = null;
        try {
            packageName = getPackageName();
            // The mobile number is URL-encoded, while the package name is appended as returned by
            // getPackageName.
            url = clsVariables.DomailUrl(getApplicationContext()) + "verifyotp.aspx?Mobile=" + URLEncoder.encode(SharedPrefs.getString("Mobile", null), "UTF-8") + "&verify=no&package=" + packageName;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println(url);
        WebService myWebService = new WebService(ActivityForgotOTP.this, url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String outPut) {
                parseResult(outPut);
            }

            @Override
            public void onError() {
                Toast.makeText(ActivityForgotOTP.this, "Error!", Toast.LENGTH_SHORT).show();
                // The resend link is shown on error as well as on success, so the user can always
                // retry.
                tv_resend_otp.setVisibility(View.VISIBLE);
                customProgress.hideProgress();
            }
        });
        myWebService.execute();
    }

    /**
     * Joins the six fields in order, e.g. 4,8,2,9,1,3 gives "482913", and sends it with
     * verify=yes; the reply goes to parseResult2.
     */
    private void getsearch2() {
        customProgress.showProgress(ActivityForgotOTP.this, getString(R.string.app_name), false);
        String a1 = et_number1.getText().toString();
        String a2 = et_number2.getText().toString();
        String a3 = et_number3.getText().toString();
        String a4 = et_number4.getText().toString();
        String a5 = et_number5.getText().toString();
        String a6 = et_number6.getText().toString();
        String OTP = a1 + a2 + a3 + a4 + a5 + a6;
        String url = null;
        try {
            // OTP is appended unencoded; the fields are expected to hold digits.
            url = clsVariables.DomailUrl(getApplicationContext()) + "verifyotp.aspx?Mobile=" +
                    URLEncoder.encode(SharedPrefs.getString("Mobile", null), "UTF-8") + "&verify=yes&OTP=" + OTP;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WebService myWebService = new WebService(ActivityForgotOTP.this, url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String outPut) {
                parseResult2(outPut);
            }

            @Override
            public void onError() {
                Toast.makeText(ActivityForgotOTP.this, "Error!", Toast.LENGTH_SHORT).show();
                customProgress.hideProgress();
            }
        });
        myWebService.execute();
    }

    /**
     * Dismisses the dialog most recently stored by showCustomDialog.
     */
    private void onDialogOkClick(View v) {
        alertDialog.dismiss();
    }

    /**
     * Creates a fresh filter and receiver on each call; the receiver's callback passes the
     * received message text to fillOtpFields.
     */
    private void initBroadCast() {
        intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        appSMSBroadcastReceiver = new AppSMSBroadcastReceiver();
        appSMSBroadcastReceiver.setOnSmsReceiveListener((String otp) -> {
            fillOtpFields(otp);
        });
    }

    /**
     * On backspace in an empty field, clears the previous field and moves focus there, returning
     * true to consume the key. Otherwise it returns false so normal deletion proceeds.
     */
    public final class GenericKeyEvent implements View.OnKeyListener {

        TextInputEditText currentView, previousView;

        public GenericKeyEvent(TextInputEditText currentView, TextInputEditText previousView) {
            this.currentView = currentView;
            this.previousView = previousView;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // The id check keeps the first field, whose previousView is null, out of this
                    // branch.
                    if (currentView.getId() != R.id.et_number1 && currentView.getText().toString().isEmpty()) {
                        //If current is empty then previous EditText's request focus
                        previousView.setText(null);
                        previousView.requestFocus();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * After a digit is typed, moves focus to the next field; for the last field, submits once all
     * six are filled.
     */
    public final class GenericTextWatcher implements TextWatcher {

        View currentView;
        View nextView;

        public GenericTextWatcher(View currentView, View nextView) {
            this.currentView = currentView;
            this.nextView = nextView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String text = editable.toString();
            switch (currentView.getId()) {
                case R.id.et_number1:
                case R.id.et_number2:
                case R.id.et_number3:
                case R.id.et_number4:
                case R.id.et_number5:
                    // Only a length of exactly one advances focus, so clearing a field (length 0)
                    // leaves focus where it is.
                    if (text.length() == 1)
                        nextView.requestFocus();
                    break;

                case R.id.et_number6:
                    // checkButton both updates the continue button and reports completeness; true
                    // submits without waiting for a tap on continue.
                    if (checkButton()) {
                        getsearch2();
                    }
                    break;
            }
        }
    }

    /**
     * True only when every field has length exactly 1. The continue button is enabled or disabled
     * to match, so any field edit keeps the button in step.
     */
    public boolean checkButton() {
        boolean ch;
        if (et_number1.length() == 1 && et_number2.length() == 1 && et_number3.length() == 1 && et_number4.length() == 1 && et_number5.length() == 1 && et_number6.length() == 1) {
            ch = true;
            btn_continue.setClickable(true);
            btn_continue.setEnabled(true);
        } else {
            ch = false;
            btn_continue.setClickable(false);
            btn_continue.setEnabled(false);
        }
        return ch;
    }

    /**
     * Expects XML whose first <data> element holds <status> and <message>. "Success" shows a toast
     * and any other status shows the message in a dialog. A reply with no <data>, or one that
     * fails to parse, changes nothing beyond the two steps below.
     */
    private void parseResult(String outPut) {
        // Done before parsing so the progress indicator is hidden and resend shown even when
        // parsing throws.
        tv_resend_otp.setVisibility(View.VISIBLE);
        customProgress.hideProgress();

        try {
            System.out.println(outPut);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // getBytes uses the platform default charset to turn the response back into bytes
                // for the parser.
                InputSource is = new InputSource(new ByteArrayInputStream(outPut.getBytes()));

                Document doc = builder.parse(is);
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);

                    String status = getValue("status", element);
                    String message = getValue("message", element);

                    if (status.equals("Success")) {
                        Toast.makeText(ActivityForgotOTP.this, "OTP sent successfully", Toast.LENGTH_SHORT).show();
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
     * Handles the verification reply, which uses the same <data>/<status>/<message> format as
     * parseResult.
     */
    private void parseResult2(String outPut) {
        customProgress.hideProgress();

        try {
            System.out.println("OUTPUT:.........." + outPut);
            try {

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(outPut.getBytes()));

                Document doc = builder.parse(is);
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);

                    String status = getValue("status", element);
                    String message = getValue("message", element);

                    if (status.equals("Success")) {
                        // finish only marks the activity to close after this callback returns, so
                        // the code below still runs.
                        ActivityForgotOTP.this.finish();
                        // Matched case-insensitively, so "delete" also counts; this branch stores
                        // null for "HomePin" instead of opening another screen.
                        if (Type.equalsIgnoreCase("Delete")) {
                            SharedPreferences.Editor edit = SharedPrefs.edit();
                            edit.putString("HomePin", null);
                            edit.apply();
                            Toast.makeText(ActivityForgotOTP.this, "Security PIN deleted", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent securityPin = new Intent(ActivityForgotOTP.this, ActivitySecurityPin.class);
                            securityPin.putExtra("Type", Type);
                            // With CLEAR_TOP, an ActivitySecurityPin already in the task has the
                            // activities above it cleared rather than a second copy being stacked.
                            securityPin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(securityPin);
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
     * Holds the last dialog shown so the OK handler can dismiss it.
     */
    AlertDialog alertDialog;

    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; attachToRoot is false because the
        // dialog hosts the view.
        View dialogView = LayoutInflater.from(ActivityForgotOTP.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityForgotOTP.this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(v -> onDialogOkClick(v));
    }

    /**
     * The Task returned by startSmsRetriever is not observed; a matching SMS arrives later as a
     * broadcast to the registered receiver.
     */
    private void smsListener() {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        SmsRetrieverClient client = SmsRetriever.getClient(this /* context */);

        // The matching SMS message will be sent via a Broadcast Intent with
        // action SmsRetriever#SMS_RETRIEVED_ACTION.
        client.startSmsRetriever();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the receiver only listens while the activity is in the
        // foreground.
        unregisterReceiver(appSMSBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver currently held in the field with the SMS_RETRIEVED_ACTION filter
        // built by initBroadCast.
        registerReceiver(appSMSBroadcastReceiver, intentFilter);
    }


}
