/*
 * Walks the user through granting four runtime permissions: contacts, external storage write,
 * phone state and camera, each shown as a row with a switch. setUiData rechecks every permission,
 * marks granted rows, makes denied rows request their single permission when tapped, and enables
 * Next only when all four are granted. Results arrive in onRequestPermissionsResult, which either
 * refreshes the rows or, on denial, shows a warning dialog that can open the system app settings.
 * isSettingClick makes onResume recheck after the user returns from there. The caller receives
 * RESULT_OK only once every permission is granted.
 */
package com.mobile.androidapprecharge;

import androidx.core.view.ViewCompat;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

public class PermissionActivity extends AppCompatActivity {

    /**
     * All four requests share one request code, so the result handler cannot tell them apart by
     * code and looks at the permission names instead.
     */
    private static final int REQUEST_PERMISSIONS = 123;
    private AppCompatImageView iconCamera;
    private LinearLayout textCameraView;
    private LinearLayout switchCameraView;
    private SwitchCompat switchCamera;
    private AppCompatImageView iconContact;
    private LinearLayout textContactView;
    private LinearLayout switchContactView;
    private SwitchCompat switchContact;
    private AppCompatImageView iconStorage;
    private LinearLayout textStorageView;
    private LinearLayout switchStorageView;
    private SwitchCompat switchStorage;
    private LinearLayout textPhoneView;
    private LinearLayout switchPhoneView;
    private AppCompatImageView iconPhone;
    private SwitchCompat switchPhone;
    private AppCompatTextView nextBtn;
    /**
     * True only after the latest setUiData found all four permissions granted. It gates both the
     * Next button and the result set on back press.
     */
    boolean  isNextClicable;
    /**
     * Set when the user leaves for the app settings screen, and consumed by onResume to refresh
     * the rows once.
     */
    private boolean isSettingClick;
    /**
     * Kept so showWarningDialog can avoid stacking a second warning while one is still showing.
     */
    private Dialog alertDialogWarning;

    /**
     * onCreate links this span to "Terms of Use" and privacy to "Privacy Policy"; both open
     * ActivityTermAndPrivacy.
     */
    ClickableSpan terms = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startActivity(new Intent(PermissionActivity.this,ActivityTermAndPrivacy.class));
        }
    };

    ClickableSpan privacy = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startActivity(new Intent(PermissionActivity.this,ActivityTermAndPrivacy.class));
        }
    };

    /**
     * Must run after setContentView. It binds every row before calling setUiData, which needs all
     * the switches and rows to exist.
     */
    private void findViews() {

        //camera Permission view
        iconCamera= (AppCompatImageView) findViewById(R.id.iconCamera);
        textCameraView = (LinearLayout) findViewById(R.id.textCameraView);
        switchCameraView = (LinearLayout) findViewById(R.id.switchCameraView);
        switchCamera = (SwitchCompat) findViewById(R.id.switchCamera);

        //contact permission view
        iconContact= (AppCompatImageView) findViewById(R.id.iconContact);
        textContactView = (LinearLayout) findViewById(R.id.textContactView);
        switchContactView = (LinearLayout) findViewById(R.id.switchContactView);
        switchContact = (SwitchCompat) findViewById(R.id.switchContact);

        //storage permission view
        iconStorage= (AppCompatImageView) findViewById(R.id.iconStorage);
        textStorageView = (LinearLayout) findViewById(R.id.textStorageView);
        switchStorageView = (LinearLayout) findViewById(R.id.switchStorageView);
        switchStorage = (SwitchCompat) findViewById(R.id.switchStorage);

        //phone Permission view
        textPhoneView = (LinearLayout) findViewById(R.id.textPhoneView);
        switchPhoneView = (LinearLayout) findViewById(R.id.switchPhoneView);
        switchPhone = (SwitchCompat) findViewById(R.id.switchPhone);

        nextBtn = (AppCompatTextView) findViewById(R.id.nextBtn);
        // Next does nothing until all permissions are granted; after that it returns RESULT_OK and
        // closes.
        nextBtn.setOnClickListener(v -> {
            if(isNextClicable) {
                setResult(RESULT_OK);
                finish();
            }
        });
        setUiData();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, but the caller sees RESULT_OK only when all four
        // permissions were granted. Otherwise the activity keeps the default cancelled result.
        if(isNextClicable) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViews();
        TextView tvtermandc = (TextView) findViewById(R.id.tvtandc);
        // Both labels must appear verbatim in the terms_and_policy string, because
        // setClickableString locates them with indexOf.
        setClickableString(getString(R.string.terms_and_policy),tvtermandc,new String[]{"Terms of Use","Privacy Policy"},new ClickableSpan[]{terms,privacy});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result was granted; a single denial gives -1 and leads to the warning. An empty
        // grantResults also goes to showDialogOnCancel, which returns at once if permissions is
        // empty too.
        if (requestCode == REQUEST_PERMISSIONS) {
            int result=0;
            for (int grantResult : grantResults) {
                result += grantResult;
            }

            if (grantResults.length > 0 && result==0) {
               setUiData();
            } else {
                showDialogOnCancel(permissions);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a trip to the settings screen. The flag is cleared before refreshing, so
        // later resumes skip the recheck.
        if(isSettingClick) {
            isSettingClick=false;
            setUiData();
        }
    }

    /**
     * subString and spans are parallel arrays, and spans[i] covers the first occurrence of
     * subString[i]. For example, in "By continuing you accept Terms of Use", "Terms of Use" starts
     * at 25, so the span covers 25 to 37. Each substring must occur in string, because indexOf
     * returning -1 would give a negative start that setSpan rejects.
     */
    public void setClickableString(String string,TextView textView,String[] subString,ClickableSpan[] spans){
        SpannableString spannableString=new SpannableString(string);
        for(int i=0;i<subString.length;i++){
            ClickableSpan span=spans[i];
            String subStr=subString[i];
            int start=string.indexOf(subStr);
            int end=start+subStr.length();
            spannableString.setSpan(span,start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what routes taps to the spans; the transparent highlight hides the
        // tint otherwise left on a tapped link.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Rebuilds the rows from the current permission state and recounts grants from zero, so it can
     * be called repeatedly: from findViews, after a granted request and after returning from
     * settings. A denied row is unchecked and, when tapped, requests only its own permission. A
     * granted row is checked and made non-clickable. With three of four granted, Next stays
     * disabled.
     */
    public void setUiData(){
        int total=4;
        isNextClicable=false;
        int grant=0;
        if(androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            switchContact.setChecked(false);
            switchContactView.setOnClickListener(v->androidx.core.app.ActivityCompat.requestPermissions(PermissionActivity.this,new String[]{android.Manifest.permission.READ_CONTACTS},REQUEST_PERMISSIONS));

        }else {
            switchContact.setChecked(true);
            switchContactView.setClickable(false);
            grant++;
        }

        if(androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            switchStorage.setChecked(false);
            switchStorageView.setOnClickListener(v->androidx.core.app.ActivityCompat.requestPermissions(PermissionActivity.this,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PERMISSIONS));
        }else {
            switchStorage.setChecked(true);
            switchStorageView.setClickable(false);
            grant++;
        }

        if(androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            switchPhone.setChecked(false);
            switchPhoneView.setOnClickListener(v->androidx.core.app.ActivityCompat.requestPermissions(PermissionActivity.this,new String[]{android.Manifest.permission.READ_PHONE_STATE},REQUEST_PERMISSIONS));
        }else {
            switchPhone.setChecked(true);
            switchPhoneView.setClickable(false);
            grant++;
        }

        if(androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            switchCamera.setChecked(false);
            switchCameraView.setOnClickListener(v->androidx.core.app.ActivityCompat.requestPermissions(PermissionActivity.this,new String[]{android.Manifest.permission.CAMERA},REQUEST_PERMISSIONS));
        }else {
            switchCamera.setChecked(true);
            switchCameraView.setClickable(false);
            grant++;
        }
        // The primary colour is applied to Next only when all four permissions are granted.
        if(grant==total) {
            isNextClicable=true;
            nextBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Chooses the dialog from permissions[0] alone, matching a substring of the permission name.
     * READ_PHONE_STATE contains PHONE, READ_CONTACTS contains CONTACT, WRITE_EXTERNAL_STORAGE
     * contains STORAGE, and CAMERA matches itself. The first matching branch wins, and a name that
     * matches none shows nothing.
     */
    public void showDialogOnCancel(String[] permissions){
        if(permissions.length<=0) return;
        String title = null;
        String description = null;
        int color = 0;
        int iconSrc = 0;
        if (permissions[0].contains("PHONE")) {
            description= getString(R.string.phone_permission_msg);
            iconSrc=R.drawable.ic_smartphone_col;
            color=R.color.color_accent;
            title="Phone Permission";
            showWarningDialog(title,description,iconSrc,color);
        } else if (permissions[0].contains("CONTACT")) {
            description=getString(R.string.contact_permission_msg);
            iconSrc=R.drawable.ic_contact_col;
            color=R.color.color_amber;
            title="Contact Permission";
            showWarningDialog(title,description,iconSrc,color);
        } else if (permissions[0].contains("STORAGE")) {
            description= getString(R.string.storage_permission_msg);
            iconSrc=R.drawable.ic_storage_col;
            color=R.color.lightDarkGreen;
            title="Storage Permission";
            showWarningDialog(title,description,iconSrc,color);
        } else if (permissions[0].contains("CAMERA")) {
            description=getString(R.string.camera_permission_msg);
            iconSrc=R.drawable.ic_camera_col;
            color=R.color.color_indigo;
            title="Camera Permission";
            showWarningDialog(title,description,iconSrc,color);
        }
    }

    /**
     * Builds a full-screen, non-cancelable dialog from dialog_permission_grant, but only when no
     * warning is currently showing; a repeated denial while one is open is ignored. Any exception
     * while building the dialog is swallowed, in which case no dialog appears.
     */
    public void showWarningDialog(String title,String msg,int icon,int color){
        try {
            if (alertDialogWarning == null || !alertDialogWarning.isShowing()) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_permission_grant, null);
                ImageView iconIv = (ImageView) view.findViewById(R.id.icon);
                alertDialogWarning = new Dialog(this, R.style.alert_dialog_light);
                alertDialogWarning.setCancelable(false);
                alertDialogWarning.setContentView(view);
                alertDialogWarning.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iconIv.setImageResource(icon);
                // color is a colour resource id, resolve it before tinting
                ViewCompat.setBackgroundTintList(iconIv, ColorStateList.valueOf(getResources().getColor(color)));
                ((TextView) view.findViewById(R.id.msg)).setText(msg);
                ((TextView) view.findViewById(R.id.title)).setText(title);
                ((TextView) view.findViewById(R.id.setting)).setOnClickListener(view1 -> {
                    // The flag is set before leaving, so onResume rechecks the permissions when
                    // the user comes back.
                    isSettingClick = true;
                    Intent intent = new Intent();
                    // Opens this package's app details page in the system settings as a separate
                    // task that stays out of recents and history.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    alertDialogWarning.dismiss();
                });
                ((TextView) view.findViewById(R.id.skip)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skip only dismisses the dialog; the rows keep their denied state until
                        // the user taps one again.
                        alertDialogWarning.dismiss();
                    }
                });
                alertDialogWarning.show();
            }
        } catch (Exception ignored) {

        }

    }


}
