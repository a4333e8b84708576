/*
 * Robolectric tests that drive the app's stand-alone hub screens through their views, then check
 * the results in the backend's store, in the MyPrefs shared preferences and on the shadows of
 * activities and dialogs. Each test builds a new activity with Robolectric.buildActivity. Where a
 * user is needed, the test calls the inherited signIn first so the screen reads that user's data.
 * The helpers type, error and text reach fields through TextInputLayout and TextView. submit
 * clicks a button and waits for the app's message dialog, returning its text.
 */
package com.mobile.androidapprecharge;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Txn;

/** The hub's screens that stand alone: permissions, profile, password, PIN, about, notifications, AePS. */
public class HubTest extends AppTest {

    /**
     * Writes into the EditText inside the TextInputLayout with this id; the id must name a
     * TextInputLayout or the cast fails.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Returns the layout's error as a String, or null when no error is set, so assertions can
     * compare against plain text or null.
     */
    private static String error(Activity screen, int id) {
        CharSequence e = ((TextInputLayout) screen.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Takes any parent view, such as a dialog's decor view or a list row, not only an activity.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the app's message dialog; answers its text. */
    private static String submit(Activity screen, int button) {
        // Clearing the shadow's dialog record first means an earlier dialog cannot satisfy the
        // wait, so the text returned belongs to this click.
        ShadowDialog.reset();
        screen.findViewById(button).performClick();
        // The wait must succeed; otherwise the test fails here rather than reading a missing
        // message.
        assertTrue(idleUntil(() -> dialogText() != null));
        return dialogText();
    }

    @Test
    public void permissionsAreAskedRowByRowAndNextGoesOnOnceAllAreGranted() {
        // Before any permission is granted, Next must leave the screen open.
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        screen.findViewById(R.id.nextBtn).performClick();
        assertFalse(screen.isFinishing());

        // The three arrays are parallel: index i pairs a permission with its row and with the
        // switch that shows its state, in the order contacts, storage, phone, camera.
        String[] permissions = {READ_CONTACTS, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE, CAMERA};
        int[] rows = {R.id.switchContactView, R.id.switchStorageView, R.id.switchPhoneView, R.id.switchCameraView};
        int[] switches = {R.id.switchContact, R.id.switchStorage, R.id.switchPhone, R.id.switchCamera};
        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            // Tapping a row must request exactly that permission, checked as the first entry of
            // the latest request.
            assertEquals(permissions[i], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            // The grant is recorded on the shadow, and the result callback is then called by hand
            // with request code 123; the switch is expected to be on only after both steps.
            shadowOf(screen).grantPermissions(permissions[i]);
            screen.onRequestPermissionsResult(123, new String[]{permissions[i]}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(((SwitchCompat) screen.findViewById(switches[i])).isChecked());
        }
        // With all four permissions granted, Next finishes the screen with RESULT_OK.
        screen.findViewById(R.id.nextBtn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aDeniedPermissionLeadsToTheAppSettingsAndTheLinksOpenTheTerms() {
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        screen.findViewById(R.id.switchCameraView).performClick();
        // A denial for the camera row must open the warning dialog titled for that permission.
        screen.onRequestPermissionsResult(123, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("Camera Permission", text(warning.getWindow().getDecorView(), R.id.title));
        // The dialog's setting button must open this app's details page in system settings, which
        // is named by the package: data URI.
        warning.findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());

        TextView terms = screen.findViewById(R.id.tvtandc);
        // The terms text must carry exactly two clickable spans, and clicking either one starts
        // ActivityTermAndPrivacy.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(terms);
            assertEquals(ActivityTermAndPrivacy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        // Leaving with back before every permission is granted reports RESULT_CANCELED.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void profileShowsTheUserAndUpdatesNameAndEmail() {
        // Signing in ret1 first lets the screen show that user's stored name and role.
        signIn("ret1");
        EditProfile screen = Robolectric.buildActivity(EditProfile.class).setup().get();
        assertEquals("ret1 (Retailer)", text(screen.getWindow().getDecorView(), R.id.tvUsername));
        assertEquals("Ravi Retail", ((TextInputLayout) screen.findViewById(R.id.etName)).getEditText().getText().toString());

        // An empty name is refused with a field error. After that, an email without an @ is
        // refused with its own field error.
        type(screen, R.id.etName, "");
        screen.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Please Enter Name", error(screen, R.id.etName));
        type(screen, R.id.etName, "Ravi Kumar");
        type(screen, R.id.etEmail, "ravi.example.com");
        screen.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Please Enter Valid Email", error(screen, R.id.etEmail));

        type(screen, R.id.etEmail, "ravi@example.com");
        // A valid update is saved in the backend and also written to the Name preference.
        assertEquals("Profile updated successfully", submit(screen, R.id.bttnUpdate));
        assertEquals("Ravi Kumar", backend.store.user("ret1").get("name"));
        assertEquals("ravi@example.com", backend.store.user("ret1").get("email"));
        assertEquals("Ravi Kumar", context.getSharedPreferences("MyPrefs", 0).getString("Name", null));
    }

    @Test
    public void changePasswordChecksTheOldOneThenSetsTheNewOne() {
        signIn("ret1");
        ChangePwd screen = Robolectric.buildActivity(ChangePwd.class).setup().get();
        // The fields are checked in order: first an empty old password, then a confirmation that
        // differs from the new one, each shown as a field error.
        screen.findViewById(R.id.bttnChange).performClick();
        assertEquals("Please Enter Old Password", error(screen, R.id.etOldPassword));
        type(screen, R.id.etOldPassword, "Wrong@1");
        type(screen, R.id.etNewPassword, "Ravi@456");
        type(screen, R.id.etConfirmPassword, "Ravi@457");
        screen.findViewById(R.id.bttnChange).performClick();
        assertEquals("Passwords do not match", error(screen, R.id.etConfirmPassword));

        type(screen, R.id.etConfirmPassword, "Ravi@456");
        // With matching new fields but a wrong old password, the server's message is shown and the
        // stored password stays Ret@123.
        assertEquals("Old password is not correct", submit(screen, R.id.bttnChange));
        assertEquals("Ret@123", backend.store.user("ret1").get("password"));

        type(screen, R.id.etOldPassword, "Ret@123");
        assertEquals("Password changed successfully", submit(screen, R.id.bttnChange));
        assertEquals("Ravi@456", backend.store.user("ret1").get("password"));
        // the session goes on with the new password
        assertEquals("Ravi@456", context.getSharedPreferences("MyPrefs", 0).getString("Password", null));
    }

    @Test
    public void changePinChecksTheOldOneThenSetsTheNewOne() {
        signIn("ret1");
        ChangePin screen = Robolectric.buildActivity(ChangePin.class).setup().get();
        // A two-digit new PIN fails the four-digit rule on the screen, whatever old PIN was typed.
        type(screen, R.id.etOldPin, "4444");
        type(screen, R.id.etNewPin, "12");
        screen.findViewById(R.id.bttnChange).performClick();
        assertEquals("PIN must be 4 digits", error(screen, R.id.etNewPin));

        type(screen, R.id.etOldPin, "0000");
        type(screen, R.id.etNewPin, "8080");
        type(screen, R.id.etConfirmPin, "8080");
        // A wrong old PIN is rejected by the server, and the stored PIN 4444 is kept.
        assertEquals("Old PIN is not correct", submit(screen, R.id.bttnChange));
        assertEquals("4444", backend.store.user("ret1").get("pin"));

        type(screen, R.id.etOldPin, "4444");
        assertEquals("PIN changed successfully", submit(screen, R.id.bttnChange));
        assertEquals("8080", backend.store.user("ret1").get("pin"));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        AboutUs screen = Robolectric.buildActivity(AboutUs.class).setup().get();
        assertEquals("Recharge", text(screen.getWindow().getDecorView(), R.id.tvAppName));
        assertEquals("Version 1.0.2 (2)", text(screen.getWindow().getDecorView(), R.id.tvVersion));
    }

    @Test
    public void pushedAnnouncementsAreKeptAndListedNewestFirst() {
        signIn("ret1");
        // With nothing received yet, the empty-state label is visible.
        Notification empty = Robolectric.buildActivity(Notification.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());

        // Messages are passed straight to the service's onMessageReceived, addressed to the topic
        // named after the package, with title and message in the data payload.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String topic = "/topics/" + context.getPackageName();
        service.onMessageReceived(new RemoteMessage.Builder(topic).addData("title", "Diwali offer").addData("message", "2% extra on DTH").build());
        service.onMessageReceived(new RemoteMessage.Builder(topic).addData("title", "Maintenance").addData("message", "Bills are paused tonight").build());

        // A new screen is built so it reads the stored announcements. The later message,
        // Maintenance, must come first, and each row must carry a non-empty date.
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.llNotifications);
        assertEquals(2, list.getChildCount());
        assertEquals("Maintenance", text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Bills are paused tonight", text(list.getChildAt(0), R.id.tvMessage));
        assertEquals("Diwali offer", text(list.getChildAt(1), R.id.tvTitle));
        assertFalse(text(list.getChildAt(1), R.id.tvDate).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.tvEmpty).getVisibility());
    }

    private AEPS openAeps() {
        signIn("ret1");
        // as the services grid opens it
        return Robolectric.buildActivity(AEPS.class, new Intent(context, AEPS.class).putExtra("rechargetype", "JIO Phone Booking")).setup().get();
    }

    @Test
    public void aepsCashWithdrawalCreditsTheWalletFromTheCustomersAccount() {
        AEPS screen = openAeps();
        // The Aadhaar, mobile and amount are filled and the fingerprint scanned before submit.
        type(screen, R.id.etAadhaar, "234523452345");
        type(screen, R.id.etMobile, "9811111111");
        type(screen, R.id.etAmount, "500");
        screen.findViewById(R.id.bttnScan).performClick();
        assertEquals("Fingerprint captured", text(screen.getWindow().getDecorView(), R.id.tvFinger));

        // The wallet rises from 5000.00 to 5500.00 because a withdrawal credits the retailer. The
        // customer's account in the aeps table drops by the same 500 to 14500.00. The new balance
        // is shown on screen and saved in the Balance preference.
        String message = submit(screen, R.id.bttnSubmit);
        Txn t = backend.store.ledger("ret1").get(0);
        assertEquals("Cash withdrawal of Rs 500.00 from the State Bank of India account of Kiran Kumar is successful. "
                + "Pay Rs 500.00 to the customer. Txn Id " + t.id, message);
        assertEquals("AePS", t.category);
        assertEquals("Cr", t.drcr);
        assertEquals("5500.00", backend.store.user("ret1").get("main"));
        assertEquals("14500.00", backend.store.table("aeps").get(0).get("Balance"));
        assertEquals("\u20b9 5500.00", text(screen.getWindow().getDecorView(), R.id.tvBalance));
        assertEquals("5500.00", context.getSharedPreferences("MyPrefs", 0).getString("Balance", null));
    }

    @Test
    public void aepsBalanceEnquiryAndTheChecksOfAWithdrawal() {
        AEPS screen = openAeps();
        // A four-digit Aadhaar fails the twelve-digit check as a field error.
        type(screen, R.id.etAadhaar, "2345");
        screen.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Aadhaar number must be 12 digits", error(screen, R.id.etAadhaar));

        type(screen, R.id.etAadhaar, "678967896789");
        type(screen, R.id.etMobile, "9811111111");
        type(screen, R.id.etAmount, "1000");
        // Without a scan, submit is refused with a message dialog.
        assertEquals("Please scan the customer's fingerprint", submit(screen, R.id.bttnSubmit));

        screen.findViewById(R.id.bttnScan).performClick();
        // With the default bank selected, this Aadhaar has no linked account.
        assertEquals("Aadhaar number is not linked to an account in State Bank of India", submit(screen, R.id.bttnSubmit));

        ((Spinner) screen.findViewById(R.id.spBank)).setSelection(1);
        // After switching to the second bank the fingerprint is scanned again, and the 1000 asked
        // is more than this customer's account holds there.
        screen.findViewById(R.id.bttnScan).performClick();
        assertEquals("Insufficient balance in the customer's account", submit(screen, R.id.bttnSubmit));

        // Choosing balance enquiry hides the amount field, and the result reports only the account
        // balance.
        screen.findViewById(R.id.rbBalance).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.etAmount).getVisibility());
        screen.findViewById(R.id.bttnScan).performClick();
        assertEquals("Account balance of Meena Devi in Bank of Baroda: Rs 800.00", submit(screen, R.id.bttnSubmit));
        // Neither the refusals nor the enquiry change the wallet or add a ledger line.
        assertEquals("5000.00", backend.store.user("ret1").get("main"));
        assertTrue(backend.store.ledger("ret1").isEmpty());
    }

    @Test
    public void dualProgressViewDrawsItsOutlineInsideItsPaddedSquare() {
        DualProgressView view = new DualProgressView(context);
        view.setPadding(10, 20, 10, 20);
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // The Canvas subclass copies the last rectangle drawn, so the outline's bounds can be
        // compared after onDraw.
        RectF[] drawn = new RectF[1];
        view.onDraw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn[0] = new RectF(rect);
            }
        });
        // The width is fixed at 120, so the content square is 120 - 10 - 10 = 100, and the height
        // ignores the 200 offered and becomes 100 + 20 + 20 = 140. The outline sits 4 inside the
        // padding on each side: left 10 + 4 = 14, top 20 + 4 = 24, right 120 - 10 - 4 = 106,
        // bottom 140 - 20 - 4 = 116.
        assertEquals(140, view.getMeasuredHeight());
        assertEquals(new RectF(14, 24, 106, 116), drawn[0]);
    }
}
