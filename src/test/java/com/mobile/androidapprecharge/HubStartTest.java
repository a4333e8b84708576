/*
 * Robolectric tests drive the app's real activities against a local backend: they build screens,
 * type into their fields, click, and then check toasts, dialogs, the started intents, the
 * "MyPrefs" session file and the backend's store. Before each test, providers() starts Firebase
 * and Picasso, fixes the device's ANDROID_ID and opens the prefs that every test reads. The
 * private helpers chain together; for example, login returns its screen so a test can follow it
 * with next or started. Several tests change the backend's store or stop the backend itself. They
 * do this so the app takes its server-driven paths, such as a device check, a changed password or
 * a failed network call.
 */
package com.mobile.androidapprecharge;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hub's flows from their start: launch routing, sign-in with and without OTP, security PIN, home, drawer, logout. */
public class HubStartTest extends AppTest {
    /**
     * The "MyPrefs" file where the app keeps its session; the tests read Username, Usertype and
     * Remember from it and read or write HomePin.
     */
    private SharedPreferences prefs;

    @Before
    public void providers() {
        // Creates and attaches both providers before every test, so that Firebase messaging and
        // Picasso are initialised before any activity is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fixed device id that the server-side device check compares against: after a correct
        // OTP, ret2's stored serial becomes "a1b2c3d4", and writing that serial into the store
        // lets ret2 reach home without an OTP.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        prefs = context.getSharedPreferences("MyPrefs", 0);
    }

    /**
     * Sets text on the EditText inside a TextInputLayout, so the id must belong to a
     * TextInputLayout or the cast fails.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Turns the layout's error into a String so it can be compared with assertEquals; it returns
     * null while no error is shown.
     */
    private static String error(Activity screen, int id) {
        CharSequence e = ((TextInputLayout) screen.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Grants all four runtime permissions; until they are granted, the splash screen routes to
     * PermissionActivity, as the first test shows before calling this.
     */
    private void grantPermissions() {
        shadowOf((Application) context).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, READ_PHONE_STATE, READ_CONTACTS);
    }

    /**
     * Builds a fresh splash screen through create, start and resume; tests read its routing
     * decision from the activity it starts.
     */
    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps sign-in without waiting; it returns the same screen so that
     * callers can chain next or started onto the result.
     */
    private static Login login(Login screen, String username, String password) {
        type(screen, R.id.etUsername, username);
        type(screen, R.id.etPassword, password);
        screen.findViewById(R.id.bttnLogin).performClick();
        return screen;
    }

    /**
     * Runs the drawer menu item by id, as a tap would, without having to open the drawer.
     */
    private static void drawer(MainActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static Login logout(MainActivity home) {
        drawer(home, R.id.nav_logout);
        // The logout confirmation is a dialog, and its submit button is what actually signs the
        // user out.
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        return next(home, Login.class);
    }

    /** Types the OTP into the six boxes; the last one submits it. */
    private static void typeOtp(ActivityForgotOTP screen, String otp) {
        // Each box takes one character, so the OTP must be at least six characters long or
        // substring throws. For example, "654321" puts "6" in the first box and "1" in the last.
        int[] boxes = {R.id.et_number1, R.id.et_number2, R.id.et_number3, R.id.et_number4, R.id.et_number5, R.id.et_number6};
        for (int i = 0; i < 6; i++) ((TextView) screen.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
    }

    private String smsOtp(String mobile) {
        // Waits for the toast that confirms sending, and only then reads the code from the
        // backend's "otp" table row that is keyed by this mobile number.
        assertTrue(idleUntil(() -> "OTP sent successfully".equals(ShadowToast.getTextOfLatestToast())));
        return backend.store.find("otp", "Mobile", mobile).get("OTP");
    }

    @Test
    public void splashRoutesByPermissionsFirstRunSessionAndPin() {
        // Clearing "MyPrefsUrl" makes the splash screen write the server URL itself, which the
        // assertion three lines below checks.
        context.getSharedPreferences("MyPrefsUrl", 0).edit().clear().commit();
        SplashActivity splash = launch();
        Intent ask = started(splash, PermissionActivity.class);
        assertEquals(backend.url(), context.getSharedPreferences("MyPrefsUrl", 0).getString("Url", null));
        grantPermissions();
        // Sends the permission screen's OK result back to the splash screen; with permissions now
        // granted, the splash screen moves on to the intro.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, null);
        ScreenPlay intro = next(splash, ScreenPlay.class);
        assertEquals("Recharge and pay bills", text(intro, R.id.tvTitle));
        // The intro has three pages: two Next taps reach "Grow your network", and the third tap
        // opens Login.
        intro.findViewById(R.id.bttnNext).performClick();
        intro.findViewById(R.id.bttnNext).performClick();
        assertEquals("Grow your network", text(intro, R.id.tvTitle));
        intro.findViewById(R.id.bttnNext).performClick();
        started(intro, Login.class);

        // A second launch skips the intro and goes to Login, because no session exists yet; after
        // signIn, a launch goes straight to home.
        started(launch(), Login.class);
        signIn("ret1");
        started(launch(), MainActivity.class);
        // Once a HomePin is stored, a launch asks for it first, and tags the PIN screen with Type
        // "Login".
        prefs.edit().putString("HomePin", "2468").commit();
        assertEquals("Login", started(launch(), ActivitySecurityPin.class).getStringExtra("Type"));
    }

    @Test
    public void signInWithoutOtpKeepsTheSessionAndRememberMeSkipsSignInNextTime() {
        grantPermissions();
        MainActivity home = next(login(Robolectric.buildActivity(Login.class).setup().get(), "ret1", "Ret@123"), MainActivity.class);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals("Retailer", prefs.getString("Usertype", null));
        assertEquals("On", prefs.getString("Remember", null));
        // The balance arrives after a server call, so the test polls until the rupee-formatted
        // value appears.
        assertTrue(idleUntil(() -> text(home, R.id.rechargeBalance2).equals("\u20b9 5000.00")));
        started(launch(), MainActivity.class);

        prefs.edit().clear().commit();
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        // Remember-me starts checked; this tap unchecks it, so the session is saved with Remember
        // "Off".
        again.findViewById(R.id.chkRemember).performClick();
        started(login(again, "ret1", "Ret@123"), MainActivity.class);
        assertEquals("Off", prefs.getString("Remember", null));
        // With Remember "Off" and Remember2 set to "on" in "MyPrefs2", launch goes back to Login
        // instead of home.
        context.getSharedPreferences("MyPrefs2", 0).edit().putString("Remember2", "on").commit();
        started(launch(), Login.class);
    }

    @Test
    public void aNewDeviceSignsInWithTheOtpTheServerSent() {
        // ret2's device serial doesn't match yet, so the server asks for an OTP and sign-in stops
        // at OtpClass.
        OtpClass otp = next(login(Robolectric.buildActivity(Login.class).setup().get(), "ret2", "Ret2@123"), OtpClass.class);
        String sent = backend.store.user("ret2").get("otp");
        // Picks a code that always differs from the sent one: if the sent code is "123456", it
        // types "654321", otherwise it types "123456".
        type(otp, R.id.etOtp, sent.equals("123456") ? "654321" : "123456");
        otp.findViewById(R.id.bttnAdd).performClick();
        assertEquals("OTP is not valid", error(otp, R.id.etOtp));
        // A wrong OTP must not save a session.
        assertNull(prefs.getString("Username", null));

        type(otp, R.id.etOtp, sent);
        otp.findViewById(R.id.bttnAdd).performClick();
        started(otp, MainActivity.class);
        // A correct OTP records this device's ANDROID_ID as ret2's serial on the server, and only
        // then is the session saved.
        assertEquals("a1b2c3d4", backend.store.user("ret2").get("serial"));
        assertEquals("ret2", prefs.getString("Username", null));
        assertEquals("On", prefs.getString("Remember", null));
    }

    @Test
    public void signInChecksTheFieldsAndThePasswordAndLinksToForgotPassword() {
        Login screen = Robolectric.buildActivity(Login.class).setup().get();
        // Validation runs in order: the empty username is reported first, then the empty password,
        // and only then does the server see the request.
        screen.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please Enter User Name", error(screen, R.id.etUsername));
        type(screen, R.id.etUsername, "ret1");
        screen.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please Enter Password", error(screen, R.id.etPassword));
        login(screen, "ret1", "Ret@999");
        // A bad password is rejected by the server in a dialog, so the test waits for the dialog
        // to appear.
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Invalid user name or password", dialogText());
        assertNull(prefs.getString("Username", null));

        screen.findViewById(R.id.tvForgot).performClick();
        started(screen, Forgot.class);
    }

    @Test
    public void aSecurityPinIsSetAfterAnOtpAndAskedAtLaunch() {
        grantPermissions();
        signIn("ret1");
        ChangePin changePin = Robolectric.buildActivity(ChangePin.class).setup().get();
        // Setting a PIN first needs an OTP sent to ret1's mobile number.
        changePin.findViewById(R.id.tvSecurityPin).performClick();
        ActivityForgotOTP otp = next(changePin, ActivityForgotOTP.class);
        typeOtp(otp, smsOtp("9800000004"));
        ActivitySecurityPin set = next(otp, ActivitySecurityPin.class);
        assertEquals("Set a security PIN", text(set, R.id.tvTitle));
        type(set, R.id.etPin, "2468");
        // The confirmation differs from the PIN by one digit, so the screen must refuse it and
        // store nothing.
        type(set, R.id.etPin2, "2460");
        set.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("PINs do not match", error(set, R.id.etPin2));
        type(set, R.id.etPin2, "2468");
        set.findViewById(R.id.bttnSubmit).performClick();
        // The PIN is kept only in local prefs, which is what the next launch checks.
        assertEquals("2468", prefs.getString("HomePin", null));

        ActivitySecurityPin lock = next(launch(), ActivitySecurityPin.class);
        type(lock, R.id.etPin, "1357");
        lock.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Wrong PIN", error(lock, R.id.etPin));
        type(lock, R.id.etPin, "2468");
        lock.findViewById(R.id.bttnSubmit).performClick();
        started(lock, MainActivity.class);
    }

    @Test
    public void aForgottenPinIsDeletedAfterAnOtp() {
        signIn("ret1");
        prefs.edit().putString("HomePin", "2468").commit();
        // The lock screen is built directly with the same Type extra that launch sends, so the
        // controller stays available for the pause and resume below.
        ActivityController<ActivitySecurityPin> lock = Robolectric.buildActivity(ActivitySecurityPin.class,
                new Intent(context, ActivitySecurityPin.class).putExtra("Type", "Login")).setup();
        lock.get().findViewById(R.id.tvForgotPin).performClick();
        ActivityForgotOTP otp = next(lock.get(), ActivityForgotOTP.class);
        String sent = smsOtp("9800000004");
        typeOtp(otp, sent.equals("123456") ? "654321" : "123456");
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Invalid OTP", dialogText());
        // A wrong OTP leaves the stored PIN untouched.
        assertEquals("2468", prefs.getString("HomePin", null));

        typeOtp(otp, sent);
        // A correct OTP deletes the PIN and finishes the OTP screen; the test waits for both.
        assertTrue(idleUntil(otp::isFinishing));
        assertEquals("Security PIN deleted", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("HomePin", null));
        // Going back to the lock screen (pause, then resume) lets it see that no PIN is left, and
        // it moves on to home.
        lock.pause().resume();
        started(lock.get(), MainActivity.class);
    }

    @Test
    public void homeShowsTheBalancesAndGridsOfEachUserTypeAndFindsNoUpdate() {
        // Every user type shares these service labels; the trailing ", " lets each case append its
        // own extra tiles.
        String services = "Prepaid, DTH, Postpaid, Electricity, Data Card, DTH Connection, FASTag, Landline, Broadband, Piped Gas, "
                + "Book A Cylinder, LIC/Insurance, Water, Loan Repayment, Credit Card, Google Play, Cable TV, Education Fees, "
                + "Municipal Tax, AePS, Pan Card, ";
        // Columns: username, recharge balance, DMR balance, service grid labels, report grid
        // labels; the report tiles grow from the retailer case to the admin case.
        String[][] cases = {
                {"admin", "\u20b9 500000.00", "\u20b9 200000.00", services + "Add Money, Send Money, Digital Mall", "Daily Report, Add Users, "
                        + "Credit & Debit Balance, Distributor List, Retailer List, Commission, Bank Details, Recharge History, "
                        + "Downline Transactions, Account Report, Payment Request, User Payment Request, Comm. Settings, "
                        + "Super Distributor List, DMR History, Add bank, Bank list, Add bank details, Bank details list"},
                {"dist1", "\u20b9 20000.00", "\u20b9 10000.00", services + "Send Money, Digital Mall", "Daily Report, Add Users, Credit & Debit Balance, "
                        + "Retailer List, Commission, Bank Details, Account Report, Recharge History, Downline Transactions, "
                        + "Payment Request, User Payment Request, Comm. Settings, DMR History"},
                {"ret1", "\u20b9 5000.00", "\u20b9 3000.00", services + "Send Money, Digital Mall",
                        "Daily Report, Commission, Bank Details, Recharge History, Account Report, Payment Request, DMR History"}};
        // Kept after the loop, so the update check below runs with the last user's home screen,
        // ret1's.
        MainActivity home = null;
        for (String[] c : cases) {
            home = home(c[0]);
            assertEquals(c[1], text(home, R.id.rechargeBalance2));
            assertEquals(c[2], text(home, R.id.DMR2));
            assertEquals(backend.store.user(c[0]).get("name"), text(home, R.id.tvUsername));
            assertEquals(c[3], labels(home, R.id.grid_view_image_text));
            assertEquals(c[4], labels(home, R.id.grid_view_image_text1));
        }
        // no Play Store here: the update check fails, which is the app's "no update" path, and home stays
        Task<AppUpdateInfo> check = AppUpdateManagerFactory.create(context).getAppUpdateInfo();
        assertTrue(idleUntil(check::isComplete));
        assertFalse(check.isSuccessful());
        // Home must neither start another screen nor close when the check fails.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeTilesOpenTheirScreensWithTheExtrasHomeSends() {
        MainActivity home = home("ret1");
        tap(home, R.id.grid_view_image_text, "Prepaid");
        // The Prepaid and LIC/Insurance tiles open the same operator list and differ only in their
        // rechargetype extra.
        assertEquals("Mobile", started(home, SelectOperatorFilter.class).getStringExtra("rechargetype"));
        tap(home, R.id.grid_view_image_text, "LIC/Insurance");
        assertEquals("Insurance", started(home, SelectOperatorFilter.class).getStringExtra("rechargetype"));
        tap(home, R.id.grid_view_image_text, "AePS");
        assertEquals("JIO Phone Booking", started(home, AEPS.class).getStringExtra("rechargetype"));
        tap(home, R.id.grid_view_image_text, "Credit Card");
        started(home, ActivityCreditCard.class);
        tap(home, R.id.grid_view_image_text, "Education Fees");
        // This tile opens nothing and shows only a toast.
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        tap(home, R.id.grid_view_image_text1, "Recharge History");
        started(home, Rechargehistory.class);
        tap(home, R.id.grid_view_image_text1, "Bank Details");
        started(home, EditBankPrime.class);
        tap(home, R.id.grid_view_image_text1, "Payment Request");
        started(home, Paymentreq.class);
        home.findViewById(R.id.imgNotification).performClick();
        started(home, Notification.class);
        home.findViewById(R.id.imgWhatsapp).performClick();
        // The WhatsApp button opens a send link with the support number and empty text, and the
        // test checks the link's data string.
        assertEquals("https://api.whatsapp.com/send?phone=919800000000&text=", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void ret2IsAskedTheOtpOnANewDeviceAndKycBeforeAnyService() {
        signIn("ret2");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home itself finds that the device isn't known for ret2 and forwards the server's OTP,
        // its raw response and the password to OtpClass, then finishes.
        Intent otp = started(home, OtpClass.class);
        assertEquals(backend.store.user("ret2").get("otp"), otp.getStringExtra("otp"));
        assertTrue(otp.getStringExtra("responseMobile").contains("<askotp>yes</askotp>"));
        assertEquals("Ret2@123", otp.getStringExtra("Password"));
        assertTrue(home.isFinishing());

        // Recording this device's id as ret2's serial lets home load, but KYC still blocks the
        // services.
        backend.store.user("ret2").put("serial", "a1b2c3d4");
        home = home("ret2");
        tap(home, R.id.grid_view_image_text, "Prepaid");
        Dialog kyc = ShadowDialog.getLatestDialog();
        kyc.findViewById(R.id.button_positive).performClick();
        started(home, MyKYC.class);
        home.findViewById(R.id.llmain).performClick();
        // For ret2, the wallet area shows a new KYC prompt instead of Addmoney, unlike the admin
        // home screen below.
        assertTrue(ShadowDialog.getLatestDialog() != kyc && ShadowDialog.getLatestDialog().findViewById(R.id.button_positive) != null);
    }

    @Test
    public void drawerItemsAndTheToolbarOpenTheirScreens() {
        MainActivity home = home("admin");
        // Index-aligned with screens: item i must open screens[i], so the two arrays must stay the
        // same length and in the same order.
        int[] items = {R.id.nav_profile, R.id.nav_kyc, R.id.nav_changepwd, R.id.nav_changepin, R.id.nav_contact, R.id.nav_about, R.id.nav_privacy_policy};
        Class<?>[] screens = {EditProfile.class, MyKYC.class, ChangePwd.class, ChangePin.class, ContactUs.class, AboutUs.class, ActivityTermAndPrivacy.class};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            started(home, screens[i]);
        }
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.editprofilelink).performClick();
        started(home, EditProfile.class);
        // The dashboard tab in the bottom navigation also opens EditProfile.
        home.findViewById(R.id.navigation).findViewById(R.id.navigation_dashboard).performClick();
        started(home, EditProfile.class);
        home.findViewById(R.id.llmain).performClick();
        started(home, Addmoney.class);
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsInAfterLogout() {
        MainActivity home = home("ret1");
        drawer(home, R.id.nav_changepwd);
        ChangePwd change = next(home, ChangePwd.class);
        type(change, R.id.etOldPassword, "Ret@123");
        type(change, R.id.etNewPassword, "Ravi@456");
        type(change, R.id.etConfirmPassword, "Ravi@456");
        change.findViewById(R.id.bttnChange).performClick();
        // The change is confirmed in a dialog from the server, so the test waits for its text.
        assertTrue(idleUntil(() -> "Password changed successfully".equals(dialogText())));

        Login login = logout(home);
        assertNull(prefs.getString("Username", null));
        login(login, "ret1", "Ret@123");
        // After the change, the old password is refused and only the new one signs in.
        assertTrue(idleUntil(() -> "Invalid user name or password".equals(dialogText())));
        started(login(login, "ret1", "Ravi@456"), MainActivity.class);
    }

    @Test
    public void aPushedAnnouncementShowsInNotificationsUntilLogout() {
        MainActivity home = home("ret1");
        // Delivers the push straight to the messaging service, with title and message data on the
        // app's package topic, as Firebase would.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder(
                "/topics/" + context.getPackageName()).addData("title", "Diwali offer").addData("message", "2% extra on DTH").build());
        home.findViewById(R.id.imgNotification).performClick();
        Notification list = next(home, Notification.class);
        assertEquals("Diwali offer", text(list, R.id.tvTitle));
        assertEquals("2% extra on DTH", text(list, R.id.tvMessage));

        logout(home);
        list = Robolectric.buildActivity(Notification.class).setup().get();
        // Logout also clears the stored announcements, so the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void aPasswordChangedOnTheServerSignsTheUserOut() {
        signIn("ret1");
        // Changing the password in the store makes the saved session stale, and home's startup
        // check then signs the user out.
        backend.store.user("ret1").put("password", "Other@789");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(home, Login.class);
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("Username", null));
    }

    @Test
    public void homeRefreshAndTheOtpCheckSayErrorWhenTheServerIsDown() {
        MainActivity home = home("ret1");
        // The OTP screen is opened while the server is still up, because reaching it needs a
        // server response.
        OtpClass otp = next(login(Robolectric.buildActivity(Login.class).setup().get(), "ret2", "Ret2@123"), OtpClass.class);
        backend.stop();
        home.findViewById(R.id.imgRefresh).performClick();
        assertTrue(idleUntil(() -> "Failed to fetch data!".equals(ShadowToast.getTextOfLatestToast())));
        // After a failed refresh, the refresh icon comes back and its progress spinner is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgRefresh).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.refreshProgress).getVisibility());

        type(otp, R.id.etOtp, backend.store.user("ret2").get("otp"));
        otp.findViewById(R.id.bttnAdd).performClick();
        // Captured before the wait, so the test can show that the error closes this same progress
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> "Error".equals(dialogText())));
        assertFalse(progress.isShowing());
    }
}
