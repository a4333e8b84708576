/*
 * Robolectric tests for the recharge and bill-payment screens. Each test starts a screen with the
 * intent extras it expects, fills its fields and taps through the confirmation dialog and, where
 * needed, the PIN dialog. It then checks the message dialog and the backend store's users, ledger
 * and tables. Plan browsers are built from the intent the screen started for result, and their
 * result intent is fed back to the screen so the amount field can be checked. The confirm and
 * failed helpers drive the shared confirm-then-PIN sequence, and the nested Contacts provider
 * answers the contact picker's queries.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import backend.Txn;

/** Recharges R1-R8: each screen started with the extras the operator picker (or the home grid) sends. */
public class RechargeTest extends AppTest {

    /**
     * Picasso is set up through its content provider, so the provider must be registered before a
     * screen loads an operator image.
     */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void prepaidRechargeAsksThePinAndDebitsTheWallet() {
        // ret1 uses a PIN, so confirm is given 4444; ret2, used elsewhere, pays without one and
        // gets null.
        signIn("ret1");
        MobileRecharge screen = start(MobileRecharge.class, "title", "Airtel", "image", "airtel.png", "opcode", "AT", "rechargetype", "Mobile");
        // The balance label shows the 5000.00 wallet with the rupee sign.
        assertEquals("₹ 5000.00", text(screen, R.id.tvBalance));
        type(screen, R.id.etMobile, "9876543210");
        type(screen, R.id.etAmount, "299");
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm("4444");
        Txn t = lastTxn("ret1");
        assertEquals("Mobile of Rs 299.00 for 9876543210 (Airtel) is successful. Txn Id " + t.id, dialogText());
        assertEquals("AT 9876543210 299.00", t.opcode + " " + t.number + " " + t.amount);
        // The wallet's drop is compared with the transaction's recorded cost rather than with the
        // 299.00 amount.
        assertEquals(new BigDecimal("5000.00").subtract(t.cost), backend.store.user("ret1").balance("Main"));
        // A successful recharge clears the number field.
        assertEquals("", field(screen, R.id.etMobile).getEditText().getText().toString());
    }

    @Test
    public void postpaidPaysWithoutPinWhenPinSecurityIsOff() {
        signIn("ret2");
        MobileRecharge screen = start(MobileRecharge.class, "title", "Jio Postpaid", "image", "jio.png", "opcode", "JIOP", "rechargetype", "Postpaid");
        type(screen, R.id.etMobile, "9123456780");
        type(screen, R.id.etAmount, "60");
        screen.findViewById(R.id.bttnRecharge).performClick();
        // confirm(null) skips the PIN step because this user pays without a PIN.
        confirm(null);
        assertTrue(dialogText().startsWith("Postpaid of Rs 60.00 for 9123456780 (Jio Postpaid) is successful"));
        assertEquals("Postpaid", lastTxn("ret2").service);
    }

    @Test
    public void mobilePlansByCircleFillTheAmount() {
        signIn("ret1");
        MobileRecharge screen = start(MobileRecharge.class, "title", "Airtel", "image", "airtel.png", "opcode", "AT", "rechargetype", "Mobile");
        type(screen, R.id.etMobile, "9876543210");
        // The plan button starts the plan browser for result with request code 2018. The browser
        // is then built from that same intent so it receives the screen's extras.
        screen.findViewById(R.id.bttnPlan).performClick();
        ShadowActivity.IntentForResult plans = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2018, plans.requestCode);
        ActivityOffer offer = Robolectric.buildActivity(ActivityOffer.class, plans.intent).setup().get();
        Spinner circles = offer.findViewById(R.id.spState);
        // Four circle entries must load before one is picked. Picking index 1 must then load three
        // tabs, the third labelled Talktime.
        assertTrue(idleUntil(() -> circles.getCount() == 4));
        circles.setSelection(1);
        TabLayout tabs = offer.findViewById(R.id.tabLayout);
        assertTrue(idleUntil(() -> tabs.getTabCount() == 3));
        assertEquals("Talktime", tabs.getTabAt(2).getText().toString());
        assertEquals("719", pick(offer, "₹ 719"));
        // Feeding the browser's result intent back to the screen fills the amount field with the
        // picked 719.
        shadowOf(screen).receiveResult(plans.intent, Activity.RESULT_OK, shadowOf(offer).getResultIntent());
        assertEquals("719", field(screen, R.id.etAmount).getEditText().getText().toString());
    }

    @Test
    public void jsonPlanBrowsersReturnThePickedAmount() {
        signIn("ret1");
        // The extras operator1 and no1 carry the operator and the number. The mobile browser shows
        // two tabs with Unlimited first, and the DTH browser two tabs with Annual second.
        ActivityOfferJson mobile = start(ActivityOfferJson.class, "operator1", "Jio", "no1", "9123456780");
        TabLayout tabs = mobile.findViewById(R.id.tabLayout);
        assertTrue(idleUntil(() -> tabs.getTabCount() == 2));
        assertEquals("Unlimited", tabs.getTabAt(0).getText().toString());
        assertEquals("239", pick(mobile, "₹ 239"));

        ActivityOfferDTHJson dth = start(ActivityOfferDTHJson.class, "operator1", "Tata Play");
        TabLayout dthTabs = dth.findViewById(R.id.tabLayout);
        assertTrue(idleUntil(() -> dthTabs.getTabCount() == 2));
        assertEquals("Annual", dthTabs.getTabAt(1).getText().toString());
        assertEquals("3850", pick(dth, "₹ 3850"));
    }

    @Test
    public void dthRechargeRaisesTheSubscriberBalanceThatDthInfoShows() {
        signIn("ret1");
        DTH screen = start(DTH.class, "title", "Tata Play", "image", "tataplay.png", "opcode", "TTP");
        type(screen, R.id.etMobile, "1234567890");
        type(screen, R.id.etAmount, "350");
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm("4444");
        assertTrue(dialogText().startsWith("DTH of Rs 350.00 for 1234567890 (Tata Play) is successful"));
        assertEquals(new BigDecimal("5000.00").subtract(lastTxn("ret1").cost), backend.store.user("ret1").balance("Main"));

        // The info lookup reads the subscriber just recharged, and its text must show the 350.00
        // as the last recharge, with a balance of 470.00.
        type(screen, R.id.etMobile, "1234567890");
        screen.findViewById(R.id.bttnOffer).performClick();
        assertTrue(idleUntil(() -> dialogText() != null && dialogText().startsWith("Customer Name")));
        assertTrue(dialogText().contains("Customer Name: Meena Sharma\nPack: Hindi Smart Pack (Rs 350.00 a month)\nBalance: Rs 470.00\nLast Recharge: Rs 350.00"));
    }

    @Test
    public void dthPlansFillTheAmount() {
        signIn("ret1");
        DTH screen = start(DTH.class, "title", "Tata Play", "image", "tataplay.png", "opcode", "TTP");
        type(screen, R.id.etMobile, "1234567890");
        // DTH plans use the same request code 2018 and the same result hand-back as the mobile
        // plans.
        screen.findViewById(R.id.bttnPlan).performClick();
        ShadowActivity.IntentForResult plans = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2018, plans.requestCode);
        ActivityOfferDth offer = Robolectric.buildActivity(ActivityOfferDth.class, plans.intent).setup().get();
        TabLayout tabs = offer.findViewById(R.id.tabLayout);
        assertTrue(idleUntil(() -> tabs.getTabCount() == 2));
        assertEquals("Monthly", tabs.getTabAt(0).getText().toString());
        assertEquals("350", pick(offer, "₹ 350"));
        shadowOf(screen).receiveResult(plans.intent, Activity.RESULT_OK, shadowOf(offer).getResultIntent());
        assertEquals("350", field(screen, R.id.etAmount).getEditText().getText().toString());
    }

    @Test
    public void dataCardNumberPickedFromContactsIsRecharged() {
        signIn("ret1");
        // The nested Contacts provider is registered under the contacts authority so the picker's
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Datacard screen = start(Datacard.class, "title", "JioFi", "image", "jio.png", "opcode", "JIOF");
        screen.findViewById(R.id.imgContact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result points at contact 7, whose phone the provider gives as +91 99887-76655. The
        // field must end up holding the ten digits 9988776655, so the country code and separators
        // have to be dropped.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("9988776655", field(screen, R.id.etMobile).getEditText().getText().toString());
        type(screen, R.id.etAmount, "249");
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm("4444");
        assertTrue(dialogText().startsWith("Data Card of Rs 249.00 for 9988776655 (JioFi) is successful"));
    }

    @Test
    public void newDthConnectionIsBookedAfterThePinIsVerified() {
        signIn("ret1");
        DTHConnection screen = connection();
        // The package that connection() picks shows an MRP of 2349 and fills the price with 2249.
        assertEquals("MRP ₹ 2349", text(screen, R.id.tvMRP));
        assertEquals("2249", field(screen, R.id.etPrice).getEditText().getText().toString());
        type(screen, R.id.etFullName, "Kiran Joshi");
        type(screen, R.id.etMobile, "9811122233");
        type(screen, R.id.etPincode, "411001");
        type(screen, R.id.etInstallationAdrees, "4 Hill Road, Pune");
        // An empty price is refused with a message dialog before any confirmation.
        type(screen, R.id.etPrice, "");
        screen.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter valid price", dialogText());
        type(screen, R.id.etPrice, "2249");
        screen.findViewById(R.id.bttnRecharge).performClick();
        // This screen takes the PIN in its own dialog, through tvPinText and the Check button, not
        // the etRemarks2 and bttnOK pair that confirm uses, so the steps are done here by hand.
        click(R.id.bttnSubmit);
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextInputLayout) pin.findViewById(R.id.tvPinText)).getEditText().setText("4444");
        pin.findViewById(R.id.Check).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertTrue(dialogText().startsWith("DTH Connection of Rs 2249.00 for 9811122233 (Tata Play Connection) is successful"));
        Txn t = lastTxn("ret1");
        // The booking stores the package id, customer name and pincode as extras on a transaction
        // with opcode TPC.
        assertEquals("TPC 601 Kiran Joshi 411001", t.opcode + " " + t.extra.get("PackageId") + " " + t.extra.get("CustName") + " " + t.extra.get("AreaPincode"));
    }

    @Test
    public void fastagWithAFixedAmountIsPaidAfterTheFetch() {
        signIn("ret1");
        FastagRecharge screen = start(FastagRecharge.class, "title", "ICICI Bank FASTag", "image", "icici.png", "opcode", "ICFT");
        // The vehicle number goes in the number field, and the Recharge button appears only once
        // the fetch returns.
        type(screen, R.id.etMobile, "MH12AB1234");
        screen.findViewById(R.id.bttnFetch).performClick();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE));
        // The fetched bill shows four detail rows and a fixed 500.00, so no amount field is
        // offered.
        assertEquals(4, ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("₹ 500.00", text(screen, R.id.tvAmount));
        assertEquals(View.GONE, screen.findViewById(R.id.etAmount).getVisibility());
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm(null);
        assertTrue(dialogText().startsWith("FASTag of Rs 500.00 for MH12AB1234 (ICICI Bank FASTag) is successful"));
        // After payment the fetch button is back, and the stored bill for this vehicle is set to
        // 0.00.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bttnFetch).getVisibility());
        assertEquals("0.00", backend.store.find("bill", "number", "MH12AB1234").get("amount"));
    }

    @Test
    public void bsnlLandlineBillWithStdNumberIsPaid() {
        signIn("ret1");
        Broadband screen = start(Broadband.class, "title", "BSNL Landline", "image", "bsnl.png", "opcode", "BSNLL");
        // For this operator the number field's hint reads Account Number, and field1 takes the
        // second number.
        assertEquals("Account Number", field(screen, R.id.etMobile).getHint().toString());
        type(screen, R.id.etMobile, "9012345678");
        type(screen, R.id.etField1, "2024567890");
        screen.findViewById(R.id.bttnFetch).performClick();
        assertTrue(idleUntil(() -> screen.findViewById(R.id.etAmount).getVisibility() == View.VISIBLE));
        // The fetch reveals the amount field with 480.00 due. The payment stores field1 in the
        // transaction's extras and leaves the number field enabled.
        assertEquals("Amount ₹ 480.00", text(screen, R.id.tvAmount));
        type(screen, R.id.etAmount, "480");
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm("4444");
        assertTrue(dialogText().startsWith("Broadband of Rs 480.00 for 9012345678 (BSNL Landline) is successful"));
        assertEquals("2024567890", lastTxn("ret1").extra.get("field1"));
        assertTrue(field(screen, R.id.etMobile).isEnabled());
    }

    @Test
    public void creditCardBillIsPaidWithThePin() {
        signIn("ret1");
        // The credit card and Google Play screens are started with no extras; the Google Play test
        // checks that its transaction carries the opcode GPR.
        ActivityCreditCard screen = start(ActivityCreditCard.class);
        type(screen, R.id.etMobile, "4111111111111111");
        type(screen, R.id.etAmount, "1500");
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm("4444");
        assertTrue(dialogText().startsWith("Credit Card of Rs 1500.00 for 4111111111111111 (Credit Card) is successful"));
        assertEquals(new BigDecimal("5000.00").subtract(lastTxn("ret1").cost), backend.store.user("ret1").balance("Main"));
    }

    @Test
    public void googlePlayRechargeIsBought() {
        signIn("ret2");
        ActivityGooglePlay screen = start(ActivityGooglePlay.class);
        type(screen, R.id.etMobile, "9123456780");
        type(screen, R.id.etAmount, "50");
        screen.findViewById(R.id.bttnRecharge).performClick();
        confirm(null);
        assertTrue(dialogText().startsWith("Google Play of Rs 50.00 for 9123456780 (Google Play) is successful"));
        assertEquals("GPR", lastTxn("ret2").opcode);
    }

    @Test
    public void aWrongPinOrALowBalanceLeavesTheWalletAlone() {
        signIn("ret1");
        DTH dth = start(DTH.class, "title", "Tata Play", "image", "tataplay.png", "opcode", "TTP");
        type(dth, R.id.etMobile, "1234567890");
        type(dth, R.id.etAmount, "350");
        dth.findViewById(R.id.bttnRecharge).performClick();
        // A wrong PIN gets Invalid PIN and leaves ret1's 5000.00 and the whole ledger unchanged.
        confirm("9999");
        assertEquals("Invalid PIN", dialogText());
        assertEquals("5000.00", backend.store.user("ret1").get("main"));
        assertTrue(backend.store.ledger.isEmpty());

        signIn("ret2");
        ActivityGooglePlay play = start(ActivityGooglePlay.class);
        type(play, R.id.etMobile, "9123456780");
        // ret2 holds 100.00, so a 500 purchase is refused as Insufficient balance and the wallet
        // stays at 100.00.
        type(play, R.id.etAmount, "500");
        play.findViewById(R.id.bttnRecharge).performClick();
        confirm(null);
        assertEquals("Insufficient balance", dialogText());
        assertEquals("100.00", backend.store.user("ret2").get("main"));
    }

    @Test
    public void emptyOrUnknownNumbersAreRefused() {
        signIn("ret1");
        DTH dth = start(DTH.class, "title", "Tata Play", "image", "tataplay.png", "opcode", "TTP");
        // With no number, the field shows an error and no dialog opens.
        dth.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter subscriber no", field(dth, R.id.etMobile).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        type(dth, R.id.etMobile, "5550001111");
        // An unknown subscriber gets a not-found message from the info lookup. A vehicle with no
        // bill gets one from the fetch, and the Recharge button stays hidden.
        dth.findViewById(R.id.bttnOffer).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("No Tata Play subscriber found for 5550001111", dialogText());

        FastagRecharge fastag = start(FastagRecharge.class, "title", "ICICI Bank FASTag", "image", "icici.png", "opcode", "ICFT");
        type(fastag, R.id.etMobile, "DL01ZZ0001");
        fastag.findViewById(R.id.bttnFetch).performClick();
        assertTrue(idleUntil(() -> dialogText() != null && dialogText().startsWith("No bill")));
        assertEquals("No bill found for DL01ZZ0001", dialogText());
        assertFalse(fastag.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRechargeOrLookupWhoseCallFailsHidesTheProgressAndSaysSo() {
        signIn("ret1");
        // The backend is stopped before any screen opens, so every call in this test fails.
        backend.stop();
        DTH dth = start(DTH.class, "title", "Tata Play", "image", "tataplay.png", "opcode", "TTP");
        type(dth, R.id.etMobile, "1234567890");
        type(dth, R.id.etAmount, "350");
        dth.findViewById(R.id.bttnRecharge).performClick();
        // Each failure must end with the progress gone and the message Error.
        assertEquals("Error", failed("4444"));
        dth.findViewById(R.id.bttnOffer).performClick();
        assertTrue(idleUntil(() -> !busy()));
        assertEquals("Error", dialogText());

        Datacard card = start(Datacard.class, "title", "JioFi", "image", "jio.png", "opcode", "JIOF");
        type(card, R.id.etMobile, "9988776655");
        type(card, R.id.etAmount, "249");
        card.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Error", failed("4444"));

        DTHConnection connection = start(DTHConnection.class, "title", "Tata Play Connection", "image", "tataplay.png", "opcode", "TPC", "id", "141");
        // The connection screen loads its boxes when it starts. That failure shows as an Error
        // toast, with the progress bar hidden.
        assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, connection.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aRechargeAfterAFetchOrAPinCheckWhoseCallFailsHidesTheProgressAndSaysSo() {
        signIn("ret1");
        // The fetches and the connection setup run while the backend is up. It is stopped only
        // afterwards, so only the payment and PIN-check calls fail.
        FastagRecharge fastag = start(FastagRecharge.class, "title", "ICICI Bank FASTag", "image", "icici.png", "opcode", "ICFT");
        type(fastag, R.id.etMobile, "MH12AB1234");
        fastag.findViewById(R.id.bttnFetch).performClick();
        assertTrue(idleUntil(() -> fastag.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE));
        Broadband act = start(Broadband.class, "title", "ACT Fibernet", "image", "act.png", "opcode", "ACT");
        type(act, R.id.etMobile, "ACT1001");
        act.findViewById(R.id.bttnFetch).performClick();
        assertTrue(idleUntil(() -> act.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE));
        DTHConnection connection = connection();
        backend.stop();

        fastag.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Error", failed(null));
        // Toasts are reset between screens so that each failure reads its own toast rather than
        // the one before.
        ShadowToast.reset();
        act.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Error", failed("4444"));
        ShadowToast.reset();
        type(connection, R.id.etFullName, "Kiran Joshi");
        type(connection, R.id.etMobile, "9811122233");
        type(connection, R.id.etPincode, "411001");
        type(connection, R.id.etInstallationAdrees, "4 Hill Road, Pune");
        connection.findViewById(R.id.bttnRecharge).performClick();
        click(R.id.bttnSubmit);
        ((TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tvPinText)).getEditText().setText("4444");
        click(R.id.Check);
        assertTrue(idleUntil(() -> !busy()));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    /** The contacts app's provider: contact 7 with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone lookups are recognised by their URI prefix. Only a selection ending in = 7
            // gets the number; any other selection gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if (selection.endsWith("= 7")) phones.addRow(new Object[]{"+91 99887-76655"});
                return phones;
            }
            // Every other query answers a single row for contact 7, named Asha, with
            // HAS_PHONE_NUMBER set to 1.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{"Asha", "7", "1"});
            return contact;
        }

        /**
         * Only query is used. onCreate reports success so the provider loads, and the write
         * methods change nothing.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Extras are given as key, value pairs. A trailing key with no value is ignored because the
     * loop needs i + 1 below the length, so with three strings only the first pair is added.
     */
    private <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(context, screen);
        for (int i = 0; i + 1 < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The generic findViewById does the cast, so the id must name a TextInputLayout.
     */
    private static TextInputLayout field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static void type(Activity screen, int id, String text) {
        field(screen, id).getEditText().setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a view in the latest dialog, so the dialog meant must be the last one shown.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Confirms the shown recharge, types the PIN when one is given, and waits for the server's message. */
    private static void confirm(String pin) {
        // When a PIN is given, it is typed into the dialog that opens after the confirm button and
        // sent with OK. Without a PIN, the confirm alone must send the request.
        click(R.id.bttnSubmit);
        if (pin != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2)).setText(pin);
            click(R.id.bttnOK);
        }
        // The wait ends once a message dialog appears.
        assertTrue(idleUntil(() -> dialogText() != null));
    }

    /** Confirms as confirm does while the stand-in is down; answers the message or toast shown once the progress is gone. */
    private static String failed(String pin) {
        click(R.id.bttnSubmit);
        if (pin != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2)).setText(pin);
            click(R.id.bttnOK);
        }
        // The wait is on the busy state rather than on a dialog, since a failure may show only a
        // toast.
        assertTrue(idleUntil(() -> !busy()));
        // A dialog's text is returned when there is one; otherwise the latest toast is returned.
        return dialogText() != null ? dialogText() : ShadowToast.getTextOfLatestToast();
    }

    /** The new connection screen with the first box and its first package picked. */
    private DTHConnection connection() {
        // Selecting a box loads its packages, and each spinner must reach three entries before a
        // pick is made.
        DTHConnection screen = start(DTHConnection.class, "title", "Tata Play Connection", "image", "tataplay.png", "opcode", "TPC", "id", "141");
        Spinner boxes = screen.findViewById(R.id.spUsertype);
        assertTrue(idleUntil(() -> boxes.getCount() == 3));
        boxes.setSelection(1);
        Spinner packages = screen.findViewById(R.id.spSubPackage);
        assertTrue(idleUntil(() -> packages.getCount() == 3));
        long quiet = System.currentTimeMillis() + 300; // the spinner reports the box twice: let both package lists land
        idleUntil(() -> System.currentTimeMillis() > quiet);
        packages.setSelection(1);
        // The details section must be visible before the screen is returned to the test.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.alldata).getVisibility() == View.VISIBLE));
        return screen;
    }

    /** Taps the plan row showing the text and answers the "Amount" the plan browser returns. */
    private static String pick(Activity browser, String shown) {
        // A one-element array lets the lambda store the view it finds.
        View[] row = new View[1];
        // The search is retried until the plan's text is on screen.
        assertTrue(idleUntil(() -> (row[0] = find(browser.getWindow().getDecorView(), shown)) != null));
        while (!row[0].hasOnClickListeners()) row[0] = (View) row[0].getParent();
        // The matched text view is climbed to the nearest ancestor with a click listener, so the
        // click reaches whatever handles the row. Picking must finish the browser with RESULT_OK
        // and put the amount in its result intent under Amount.
        row[0].performClick();
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        return shadowOf(browser).getResultIntent().getStringExtra("Amount");
    }

    /**
     * A depth-first search that returns the first TextView, in child order, whose whole text
     * equals the string, or null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Index 0 is taken as the latest transaction, so this relies on the store listing each user's
     * ledger newest first.
     */
    private Txn lastTxn(String user) {
        List<Txn> lines = backend.store.ledger(user);
        return lines.get(0);
    }
}
