/*
 * An identity-verification screen: it fetches the user's stored record from the server, shows its
 * status and images, and lets the user pick four images and two ID numbers and submit them.
 * onCreate binds the views and click listeners, then calls getsearch, whose reply goes to
 * parseResult; that method fills the form, sets the upload flags and, for an accepted record,
 * locks the form. A tap on an image area opens the system picker, after a storage permission
 * request if needed, and onActivityResult scales and recompresses the chosen image, shows it and
 * sets that slot's flag. The update listener checks the numbers and the four flags, then
 * addDetails encodes the shown bitmaps and posts them; parseResult1 turns the reply into a dialog.
 * The four flag strings are the state shared between loading, picking and validating.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyKYC extends AppCompatActivity {
    /**
     * Preferences file "MyPrefs", opened in onCreate; getsearch and addDetails both read
     * "Username" and "Password" from it and send them with every request.
     */
    SharedPreferences SharedPrefs;
    Menu myMenu;

    TextInputLayout input_pan, input_aadhaarnumber;
    ImageView img_search_back;
    TextView update, kyc_status, kyc_reason;
    LinearLayout pan_hide, aadhaar_front_hide, aadhaar_back_hide, profile_hide;
    CustomProgress customProgress;
    RelativeLayout aadhaar_front_click, aadhaar_back_click, pan_click, profile_click;
    AppCompatImageView ivPanImage,ivAadhaarF,ivAadhaarB,ivProfilePhoto;
    /**
     * Request codes 1 to 4, one per image slot, passed to startActivityForResult and matched in
     * onActivityResult to decide which image view and flag receive the picked picture.
     */
    private static int RESULT_LOAD_IMAGE1 = 1;
    private static int RESULT_LOAD_IMAGE2 = 2;
    private static int RESULT_LOAD_IMAGE3 = 3;
    private static int RESULT_LOAD_IMAGE4 = 4;
    /**
     * Upload flags: an empty string means the slot has no image yet. They become "yes" after a
     * successful pick in onActivityResult, or when parseResult loads a pending or rejected record.
     * The update listener checks only their length, so any non-empty value counts as uploaded.
     */
    String PanCardimage="";
    String AadharFimage="";
    String AadharBimage="";
    String ProfilePhoto="";
    Button bttnSave;
    /**
     * Permission request codes 2001 to 2004, one per image slot, so onRequestPermissionsResult can
     * reopen the picker for the slot that asked for the permission.
     */
    private static final int PERMISSIONS_ACCESS_GALLERY1 = 2001;
    private static final int PERMISSIONS_ACCESS_GALLERY2 = 2002;
    private static final int PERMISSIONS_ACCESS_GALLERY3 = 2003;
    private static final int PERMISSIONS_ACCESS_GALLERY4 = 2004;

    /**
     * Shows the progress dialog, turns each of the four image views' current bitmaps into JPEG
     * bytes and then Base64, and posts them with the credentials and the two numbers to
     * addkyc.aspx. It requires each view to currently hold a BitmapDrawable, because the cast
     * reads the pixels back out of the view rather than from a stored file. The reply is handled
     * by parseResult1, which also hides the progress dialog.
     */
    private void addDetails() {
        customProgress.showProgress(MyKYC.this,getString(R.string.app_name), false);
        try {
            String encodedImage="";
            byte[] inputData = compressImage(((BitmapDrawable)ivPanImage.getDrawable()).getBitmap());
            // Base64.DEFAULT inserts a line break about every 76 output characters, so the values
            // sent contain newlines.
            encodedImage = Base64.encodeToString(inputData, Base64.DEFAULT);

            String encodedImageF="";
            byte[] inputDataF = compressImage(((BitmapDrawable)ivAadhaarF.getDrawable()).getBitmap());
            encodedImageF = Base64.encodeToString(inputDataF, Base64.DEFAULT);

            String encodedImageB="";
            byte[] inputDataB = compressImage(((BitmapDrawable)ivAadhaarB.getDrawable()).getBitmap());
            encodedImageB = Base64.encodeToString(inputDataB, Base64.DEFAULT);

            String encodedImageP="";
            byte[] inputDataP = compressImage(((BitmapDrawable)ivProfilePhoto.getDrawable()).getBitmap());
            encodedImageP = Base64.encodeToString(inputDataP, Base64.DEFAULT);

            String url = clsVariables.DomailUrl(getApplicationContext()) + "addkyc.aspx";
            HashMap<String, String> params = new HashMap<>();
            // Only the credentials go through URLEncoder here. The numbers and Base64 strings are
            // put into the map as they are. URLEncoder.encode throws on a null string, so both
            // preference keys must already be stored.
            params.put("UserName",URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8"));
            params.put("Password",URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8"));
            params.put("AadhaarNo",input_aadhaarnumber.getEditText().getText().toString());
            params.put("PanNo",input_pan.getEditText().getText().toString());
            params.put("PanImage",encodedImage);
            params.put("AadhaarFImage",encodedImageF);
            params.put("AadhaarBImage",encodedImageB);
            params.put("ProfileImage",encodedImageP);
            // Prints only the eight key names, not the values, so the large Base64 strings stay
            // out of standard output.
            System.out.println(params.keySet());
            WebServicePost task = new WebServicePost(MyKYC.this, url, params, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    // Success path; parseResult1 hides the progress dialog itself before parsing.
                    parseResult1(response);
                }
                @Override
                public void onError() {
                    // hide progress if an error occurs
                    customProgress.hideProgress();
                    Toast.makeText(MyKYC.this, "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                }
            });
            task.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 with no resizing. The byte size therefore depends
     * on how far onActivityResult already shrank the image.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        byte[] byteArray = byteStream.toByteArray();
        return byteArray;
    }

    /**
     * Re-encodes the bitmap as JPEG at falling quality until it fits the size bound, then decodes
     * the JPEG back into a new Bitmap. Trace: a quality-100 encoding of 350 KB loops, 90 gives 240
     * KB and loops again, 80 gives 180 KB and stops, leaving compressQuality at 70. The returned
     * object is decoded pixels, so the size bound holds only for this intermediate JPEG;
     * addDetails later encodes it again at quality 100.
     */
    private Bitmap compressImageBitmap(Bitmap bitmap) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int compressQuality = 90;
        // lower the JPEG quality step by step until the image is at most 200 KB
        while (out.toByteArray().length / 1024 > 200) {
            // reset empties the stream, so each pass measures only the latest encoding and not all
            // attempts appended together.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
            // Quality goes 90, 80, 70 and so on, one step of 10 per extra attempt.
            compressQuality -= 10;
        }

        ByteArrayInputStream bmpIs = new ByteArrayInputStream(out.toByteArray());
        // No decode options are given, so the bitmap comes back at the size it was encoded at,
        // with the default config.
        Bitmap nbitmap = BitmapFactory.decodeStream(bmpIs, null, null);

        return nbitmap;
    }

    /**
     * Returns the text of the first child node of the first element named sTag under eElement, or
     * "" when that element has no child, as in an empty tag. If no element of that name exists,
     * item(0) returns null and the chained getChildNodes call throws a NullPointerException, which
     * each caller's catch block absorbs. The callers normalize the document first, so adjacent
     * text nodes are merged and the first child holds the whole text of a plain text element.
     */
    private static String getValue(String sTag, Element eElement) {
        String result = "";
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) {
            result = nValue.getNodeValue();
        }
        return result;
    }
    /**
     * Shows the progress dialog and requests the stored record with a GET whose query string
     * carries the URL-encoded credentials. The reply goes to parseResult, which hides the dialog.
     * On error, onError hides it and shows a short toast.
     */
    private void getsearch() {
        customProgress.showProgress(MyKYC.this,getString(R.string.app_name), false);
        String URL="";
        try {
            URL = clsVariables.DomailUrl(getApplicationContext()) + "getkyc.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        WebService task = new WebService(MyKYC.this, URL, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String response) {
                parseResult(response);
            }
            @Override
            public void onError() {
                // hide progress if an error occurs
                Toast.makeText(MyKYC.this, "Error", Toast.LENGTH_SHORT).show();
                customProgress.hideProgress();
            }
        });
        task.execute();
    }
    /**
     * Shared between mobile_recharge2 and handler: the callback or the catch block stores the text
     * here and then posts message 0, and handleMessage reads it.
     */
    String responseMobile="";
    /**
     * Fetches the given URL and forwards the reply text to handler through responseMobile and an
     * empty message with what 0. onError has an empty body, so a failed request posts nothing and
     * shows nothing.
     */
    private void mobile_recharge2(String URL) {
        try {
            WebService task = new WebService(MyKYC.this, URL,  new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile=response;
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onError() {
                }
            });
            task.execute();
        } catch (Exception ex) {

            // On an exception the message text itself is handed to the handler, which tries to
            // parse it as XML. If it is not XML, the dialog shows the parse exception's message
            // instead.
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Created while the activity object is constructed, so this no-argument Handler binds to that
     * thread's Looper. handleMessage therefore runs on the same thread as the activity, which is
     * what allows it to show dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                try {
                    // Parses the stored reply with the platform default charset from getBytes,
                    // then reads status and message from the first data element.
                    Document doc =  DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("data");
                    if(nList.getLength() > 0) {
                        Element eElement = (Element) nList.item(0);
                        String sts = getValue("status", eElement);
                        String msgReturn = getValue("message", eElement);
                        // Both branches show the server message in the same dismiss-only dialog,
                        // so the status does not change what the user sees.
                        if (sts.equals("Success"))
                            showCustomDialog(msgReturn);
                        else
                            showCustomDialog(msgReturn);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure, including a missing status or message tag,
                    // shows the exception's message in the dialog.
                    showCustomDialog(e.getMessage());
                }
            }
        }
    };

    /**
     * Parses the reply from getsearch as XML and, when the first data element has a status of
     * Success (case-insensitive), fills both number fields and sets up the form by KycStatus.
     * There are three cases: Accepted locks the form, Pending keeps it editable, and anything else
     * is shown as rejected. Every path through the inner try hides the progress dialog, and the
     * outer try only catches what the inner catch itself throws.
     */
    private void parseResult(String result) {
        try {
            System.out.println("OUTPUT:.........."+result);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("data");
                if(nList.getLength() > 0) {
                    Element eElement = (Element) nList.item(0);
                    String sts = getValue("status", eElement);
                    String msgReturn=getValue("message",eElement);
                    // A status other than Success leaves the form as the layout defined it; the
                    // code only hides the progress dialog further down.
                    if(sts.equalsIgnoreCase("Success")){
                        String Reason=getValue("Reason",eElement);
                        String KycStatus=getValue("KycStatus",eElement);
                        String AadhaarNo=getValue("AadhaarNo",eElement);
                        String PancardImage=getValue("PancardImage",eElement);
                        String AadhaarImage1=getValue("AadhaarImage1",eElement);
                        String AadhaarImage2=getValue("AadhaarImage2",eElement);
                        String ProfilePhotoUrl=getValue("ProfilePhoto",eElement);
                        String PanNo=getValue("PanNo",eElement);
                        input_aadhaarnumber.getEditText().setText(AadhaarNo);
                        input_pan.getEditText().setText(PanNo);
                        // Accepted is a read-only state: the upload hints and the update view are
                        // hidden, both inputs and all four tap areas are disabled, and the save
                        // button is removed. No upload flags are set, because no submission is
                        // possible from here.
                        if(KycStatus.equalsIgnoreCase("Accepted")){
                            kyc_reason.setText(Reason);
                            kyc_status.setText(Html.fromHtml("Your eKyc is <font color='#3F650F'>APPROVED</font>"));
                            profile_hide.setVisibility(View.GONE);
                            aadhaar_back_hide.setVisibility(View.GONE);
                            aadhaar_front_hide.setVisibility(View.GONE);
                            pan_hide.setVisibility(View.GONE);
                            update.setVisibility(View.GONE);

                            // Both NO_CACHE policies make Picasso skip its memory cache and the
                            // HTTP cache, so each visit fetches the image again and a replaced
                            // image at the same URL shows its new content. A failed load shows the
                            // nopreview drawable.
                            Picasso.get()
                                    .load(PancardImage)
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.nopreview)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(ivPanImage);
                            Picasso.get()
                                    .load(AadhaarImage1)
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.nopreview)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .into(ivAadhaarF);

                            Picasso.get()
                                    .load(AadhaarImage2)
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.nopreview)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                                    .into(ivAadhaarB);

                            Picasso.get()
                                    .load(ProfilePhotoUrl)
                                    .placeholder(R.drawable.progress_animation)
                                    .error(R.drawable.nopreview)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE )
                                    .into(ivProfilePhoto);
                            input_pan.setEnabled(false);
                            input_aadhaarnumber.setEnabled(false);
                            aadhaar_front_click.setEnabled(false);
                            aadhaar_back_click.setEnabled(false);
                            pan_click.setEnabled(false);
                            profile_click.setEnabled(false);
                            bttnSave.setVisibility(View.GONE);
                        }
                        else {
                            // Pending keeps the update view visible, so the user can resubmit, and
                            // loads the server's images into the same views that addDetails later
                            // reads its bitmaps from.
                            if(KycStatus.equalsIgnoreCase("Pending")){
                                kyc_status.setText(Html.fromHtml("Your eKyc request is <font color='#FF9800'>PENDING</font>"));
                                profile_hide.setVisibility(View.GONE);
                                aadhaar_back_hide.setVisibility(View.GONE);
                                aadhaar_front_hide.setVisibility(View.GONE);
                                pan_hide.setVisibility(View.GONE);
                                update.setVisibility(View.VISIBLE);
                                Picasso.get()
                                        .load(PancardImage)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(ivPanImage);
                                Picasso.get()
                                        .load(AadhaarImage1)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(ivAadhaarF);
                                Picasso.get()
                                        .load(AadhaarImage2)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .into(ivAadhaarB);
                                Picasso.get()
                                        .load(ProfilePhotoUrl)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .into(ivProfilePhoto);
                                // Setting the flags lets the update listener accept a resubmission
                                // where the user replaces only some of the images; the server
                                // copies shown in the views fill the rest.
                                PanCardimage = "yes";
                                AadharFimage = "yes";
                                AadharBimage = "yes";
                            }
                            else {
                                // Any KycStatus other than Accepted or Pending, an empty one
                                // included, lands here and is shown as rejected together with the
                                // server's Reason text.
                                kyc_status.setText(Html.fromHtml("Your eKyc is <font color='#FF0000'>REJECTED</font>"));
                                kyc_reason.setText(Reason);
                                profile_hide.setVisibility(View.GONE);
                                aadhaar_back_hide.setVisibility(View.GONE);
                                aadhaar_front_hide.setVisibility(View.GONE);
                                pan_hide.setVisibility(View.GONE);
                                update.setVisibility(View.VISIBLE);
                                Picasso.get()
                                        .load(PancardImage)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(ivPanImage);
                                Picasso.get()
                                        .load(AadhaarImage1)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .into(ivAadhaarF);
                                Picasso.get()
                                        .load(AadhaarImage2)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .into(ivAadhaarB);
                                Picasso.get()
                                        .load(ProfilePhotoUrl)
                                        .placeholder(R.drawable.progress_animation)
                                        .error(R.drawable.nopreview)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE )
                                        .into(ivProfilePhoto);
                                PanCardimage = "yes";
                                AadharFimage = "yes";
                                AadharBimage = "yes";
                            }
                            // Set for both the pending and rejected cases, since this line sits
                            // after that inner if/else but still inside the non-accepted branch.
                            ProfilePhoto="yes";
                        }
                    }
                }
                // Reached after a successful parse whatever the status, so the progress dialog
                // also closes when the record is missing or the status is not Success.
                customProgress.hideProgress();
            } catch (Exception e) {
                customProgress.hideProgress();
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the reply from addDetails. It hides the progress dialog first, then parses the first
     * data element. An exact, case-sensitive "Success" (unlike the case-insensitive check in
     * parseResult) shows the dialog whose OK button closes the screen; any other status shows the
     * plain dialog. Parse failures are only printed, so the user then sees no message at all.
     */
    private void parseResult1(String result) {
        try {
            customProgress.hideProgress();
            System.out.println("OUTPUT:.........."+result);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("data");
                if(nList.getLength() > 0) {
                    Element eElement = (Element) nList.item(0);
                    String sts = getValue("status", eElement);
                    String msgReturn=getValue("message",eElement);

                    if(sts.equals("Success")) {
                        showCustomDialog1(msgReturn);
                    }else {
                        showCustomDialog(msgReturn);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales the image so that its longer side becomes maxImageSize while keeping its aspect
     * ratio, by taking the smaller of the two ratios. Trace with 1024: a 3000×2000 image gives
     * min(0.341, 0.512) = 0.341, so it becomes 1024×683. Smaller images are enlarged the same way:
     * 800×600 gives a ratio of 1.28 and becomes 1024×768. filter true asks for bilinear filtering
     * while scaling.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {

        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());


        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);

        return newBitmap;
    }

    /**
     * Inflates my_dialog with the content view only as the parent for its layout parameters
     * (attachToRoot false), shows the message, and dismisses the dialog on OK while staying on
     * this screen.
     */
    private void showCustomDialog(String msgReturn) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = MyKYC.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(MyKYC.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(msgReturn);
        Button btnOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(MyKYC.this, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Same dialog as showCustomDialog, except that OK also finishes the activity; it is used after
     * a successful submission so the user leaves the screen.
     */
    private void showCustomDialog1(String msgReturn) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        Rect displayRectangle = new Rect();
        Window window = MyKYC.this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View dialogView = LayoutInflater.from(MyKYC.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(msgReturn);
        Button btnOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(MyKYC.this, R.style.NewDialog);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * On API 23 and above, returns true only when write-storage permission is already held.
     * Otherwise it requests the permission with code 1 and returns false, so the caller must not
     * go on in the same call.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }



    /**
     * For each of the four request codes it runs the same pipeline: load the picked image, shrink
     * its longer side to 1024, recompress to about 200 KB, show it, set that slot's flag and hide
     * its hint. A cancelled pick or null data skips every branch. A failure is only printed, and
     * the flag then keeps its old value, so validation may still ask for that image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOAD_IMAGE1 && resultCode== RESULT_OK && data != null) {
            Uri targetUri = data.getData();
            Bitmap bitmap;
            try {
                // getBitmap decodes the whole picture at full resolution, and only afterwards does
                // scaleDown shrink it.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
                bitmap = scaleDown(bitmap, 1024, true);
                bitmap = compressImageBitmap(bitmap);
                ivPanImage.setImageBitmap(bitmap);
                // The flag is set only after the decode, scale and display all succeed.
                PanCardimage="yes";
                pan_hide.setVisibility(View.GONE);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        else if (requestCode == RESULT_LOAD_IMAGE2 && resultCode== RESULT_OK && data != null) {
            Uri targetUri = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
                bitmap = scaleDown(bitmap, 1024, true);
                bitmap = compressImageBitmap(bitmap);
                ivAadhaarF.setImageBitmap(bitmap);
                AadharFimage="yes";
                aadhaar_front_hide.setVisibility(View.GONE);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        else if (requestCode == RESULT_LOAD_IMAGE3 && resultCode== RESULT_OK && data != null) {
            Uri targetUri = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
                bitmap = scaleDown(bitmap, 1024, true);
                bitmap = compressImageBitmap(bitmap);
                ivAadhaarB.setImageBitmap(bitmap);
                AadharBimage="yes";
                aadhaar_back_hide.setVisibility(View.GONE);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        else if (requestCode == RESULT_LOAD_IMAGE4 && resultCode== RESULT_OK && data != null) {
            Uri targetUri = data.getData();
            Bitmap bitmap;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), targetUri);
                bitmap = scaleDown(bitmap, 1024, true);
                bitmap = compressImageBitmap(bitmap);
                ivProfilePhoto.setImageBitmap(bitmap);
                ProfilePhoto="yes";
                profile_hide.setVisibility(View.GONE);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Binds every view before any listener or request uses it. getsearch is called last, so
     * parseResult always finds the fields it writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_kyc);
        // Replaces the default transition with the app's own slide animations when this screen
        // opens.
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle(Html.fromHtml("<small>KYC</small>"));
        customProgress = CustomProgress.getInstance();
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        img_search_back = findViewById(R.id.img_search_back);
        update = findViewById(R.id.update);
        input_aadhaarnumber = findViewById(R.id.input_aadhaarnumber);
        input_pan = findViewById(R.id.input_pan);
        kyc_reason = findViewById(R.id.kyc_reason);
        kyc_status = findViewById(R.id.kyc_status);
        aadhaar_front_click = findViewById(R.id.aadhaar_front_click);
        aadhaar_back_click = findViewById(R.id.aadhaar_back_click);
        pan_click = findViewById(R.id.pan_click);
        profile_click = findViewById(R.id.profile_click);
        aadhaar_front_hide = findViewById(R.id.aadhaar_front_hide);
        aadhaar_back_hide = findViewById(R.id.aadhaar_back_hide);
        profile_hide = findViewById(R.id.profile_hide);
        pan_hide = findViewById(R.id.pan_hide);
        ivPanImage = findViewById(R.id.pan_img);
        ivAadhaarF = findViewById(R.id.aadhaar_front_img);
        ivAadhaarB = findViewById(R.id.aadhaar_back_img);
        ivProfilePhoto = findViewById(R.id.profile_img);
        bttnSave = findViewById(R.id.bttnSend);
        img_search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Validation order: the Aadhaar field must be exactly 12 characters, the PAN field must be
        // non-empty and then exactly 10 characters, then the flags are checked for PAN, Aadhaar
        // front, Aadhaar back and profile. The first failure stops the checks; for example "12345"
        // only marks the Aadhaar field. Only lengths are checked, never which characters were
        // typed.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input_aadhaarnumber.getEditText().getText().length() != 12) {
                    input_aadhaarnumber.requestFocus();
                    input_aadhaarnumber.setError("Enter Valid Aadhaar Number");
                } else if (input_pan.getEditText().getText().length() == 0) {
                    input_pan.requestFocus();
                    input_pan.setError("Enter Pan Card No.");
                }else if (input_pan.getEditText().getText().length() != 10) {
                    input_pan.requestFocus();
                    input_pan.setError("Enter valid Pan Card No.");
                } else if(PanCardimage.length()==0){
                    showCustomDialog("Please Upload Pan Card Image.");
                }else if(AadharFimage.length()==0){
                    showCustomDialog("Please Upload Aadhaar Card Front Image.");
                }else if(AadharBimage.length()==0){
                    showCustomDialog("Please Upload Aadhaar Card Back Image.");
                }else if(ProfilePhoto.length()==0){
                    showCustomDialog("Please Upload Your Image.");
                } else {
                    addDetails();
                }

            }
        });
        bttnSave.setOnClickListener(v -> update.performClick()); // the save button sends as the update view does
        // If write-storage permission is missing, it requests the permission with code 2001, and
        // onRequestPermissionsResult opens the picker after a grant. Otherwise it opens an image
        // chooser directly with request code 1.
        pan_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyKYC.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_ACCESS_GALLERY1);
                } else {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE1);
                }
            }
        });
        // Same pattern for the Aadhaar front image, with codes 2002 and 2.
        aadhaar_front_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyKYC.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_ACCESS_GALLERY2);
                } else {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE2);
                }
            }
        });
        // Same pattern for the Aadhaar back image, with codes 2003 and 3.
        aadhaar_back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyKYC.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_ACCESS_GALLERY3);
                } else {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE3);
                }
            }
        });
        // Same pattern for the profile photo, with codes 2004 and 4.
        profile_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MyKYC.this,
                            new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_ACCESS_GALLERY4);
                } else {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE4);
                }
            }
        });
        // Loads the stored record only after every listener is attached, so the update view and
        // save button work as soon as parseResult shows them.
        getsearch();
    }

    /**
     * Maps each gallery permission code to its slot and opens the picker with the matching load
     * code when the first result is a grant. An empty grantResults array, as after an interrupted
     * request, counts as a denial. A denial is only logged, so the user must tap the area again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_ACCESS_GALLERY1:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE1);
                } else {
                    Log.d("PERMISSION", "DENIED");
                }
                break;
            }
            case PERMISSIONS_ACCESS_GALLERY2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE2);
                } else {
                    Log.d("PERMISSION", "DENIED");
                }
                break;
            }
            case PERMISSIONS_ACCESS_GALLERY3:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE3);
                } else {
                    Log.d("PERMISSION", "DENIED");
                }
                break;
            }
            case PERMISSIONS_ACCESS_GALLERY4:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE4);
                } else {
                    Log.d("PERMISSION", "DENIED");
                }
                break;
            }
        }
    }
}
