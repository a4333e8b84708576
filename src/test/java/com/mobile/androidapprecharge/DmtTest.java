/*
 * Exercises the money transfer screens against the test backend: the sender lookup on SendMoney,
 * the sender home Dmr, the Beneficiaries grid, TransferMoney, DeleteBene and the Dmrhistory list.
 * The screens share the chosen sender through the MyPrefs shared preferences (senderid,
 * sendername, limits, Balance2), so tests look the sender up before opening Beneficiaries. A
 * beneficiary screen's intent is taken from the row that started it. Results are checked on
 * screen, in those preferences and in the rows of backend.store; after backend.stop, each step
 * must show "Error" and hide its progress.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Row;

/** Money transfer: senders, beneficiaries, IMPS/NEFT transfers, the transfers list and the DMR history. */
public class DmtTest extends AppTest {

    private SharedPreferences prefs() {
        return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Returns null when the field shows no error, so a test can also check that an error is
        // absent.
        return e == null ? null : e.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The screen the activity started next, waiting for it. */
    private static Intent next(Activity a) {
        // Polls with peek so the started intent is not consumed while waiting, then takes it so a
        // later call sees the next one.
        assertTrue(idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Presses Yes on the app's confirm dialog. */
    private static void confirm() {
        // Uses the latest alert dialog as the confirm dialog, so this must be called right after
        // the tap that opens it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Looks the sender up on SendMoney, as the user does; answers the intent of the sender's home it opens. */
    private Intent lookUp(String mobile) {
        // A new SendMoney each time, so the lookup runs for whoever is signed in and stores the
        // sender in the preferences for the screens that follow.
        SendMoney screen = Robolectric.buildActivity(SendMoney.class).setup().get();
        type(screen, R.id.etMobile, mobile);
        screen.findViewById(R.id.bttnSearch).performClick();
        return next(screen);
    }

    /** A beneficiary row of the Beneficiaries screen. */
    private static View row(Beneficiaries screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView);
        // Asks the adapter for a new view of the position with nothing to reuse, rather than the
        // view the grid shows; clicks on it run the same row handlers.
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void sendMoneyOpensTheSenderHomeForAKnownMobileAndRegistrationForAnUnknownOne() {
        signIn("ret1");
        SendMoney screen = Robolectric.buildActivity(SendMoney.class).setup().get();
        // The signed-in retailer's balance shows as soon as the screen opens.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.tvBalance).contains("3000.00"));
        screen.findViewById(R.id.bttnSearch).performClick();
        assertEquals("Please Enter Mobile No", error(screen, R.id.etMobile));
        type(screen, R.id.etMobile, "98765");
        screen.findViewById(R.id.bttnSearch).performClick();
        // A number shorter than 10 digits is refused before any lookup.
        assertEquals("Mobile no must be 10 digit", error(screen, R.id.etMobile));

        type(screen, R.id.etMobile, "9876500001");
        screen.findViewById(R.id.bttnSearch).performClick();
        assertEquals(Dmr.class.getName(), next(screen).getComponent().getClassName());
        // A known mobile opens Dmr and closes SendMoney, keeping the sender's id, name and
        // remaining limit in the preferences for the next screens.
        assertTrue(screen.isFinishing());
        assertEquals("501", prefs().getString("senderid", null));
        assertEquals("Mohan Kumar", prefs().getString("sendername", null));
        assertEquals("25000.00", prefs().getString("remaininglimit", null));

        Dmr home = Robolectric.buildActivity(Dmr.class).setup().get();
        assertEquals("Mohan Kumar", text(home.getWindow().getDecorView(), R.id.tvSenderName));
        // Dmr reads the sender name and remaining limit back from those preferences.
        assertEquals("Remaining ₹ 25000.00", text(home.getWindow().getDecorView(), R.id.tvRemainingLimit));
        home.findViewById(R.id.bttnBeneficiaries).performClick();
        assertEquals(Beneficiaries.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SendMoney other = Robolectric.buildActivity(SendMoney.class).setup().get();
        type(other, R.id.etMobile, "9876500009");
        other.findViewById(R.id.bttnSearch).performClick();
        Intent register = next(other);
        assertEquals(addremitter.class.getName(), register.getComponent().getClassName());
        // An unknown mobile opens registration, passing the typed number as the "mobile" extra.
        assertEquals("9876500009", register.getStringExtra("mobile"));
    }

    @Test
    public void sendMoneyVerifiesAnUnverifiedSenderWithTheOtpSent() {
        signIn("ret1");
        SendMoney screen = Robolectric.buildActivity(SendMoney.class).setup().get();
        type(screen, R.id.etMobile, "9876500002");
        screen.findViewById(R.id.bttnSearch).performClick();
        // An unverified sender gets an OTP field instead of the home screen, along with a toast
        // asking for the OTP.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE));
        assertEquals("Please enter otp", ShadowToast.getTextOfLatestToast());
        Row sender = backend.store.find("sender", "mobile", "9876500002");

        // Picks an OTP sure to differ from the stored one: if the stored OTP is 000000 it types
        // 111111, otherwise 000000.
        type(screen, R.id.etOTP, "000000".equals(sender.get("otp")) ? "111111" : "000000");
        screen.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Invalid OTP", dialogText());
        // A wrong OTP leaves the sender unverified.
        assertEquals("no", sender.get("verified"));

        type(screen, R.id.etOTP, sender.get("otp"));
        screen.findViewById(R.id.bttnSearch).performClick();
        assertEquals(Dmr.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("yes", sender.get("verified"));
        assertEquals("Lata Shah", prefs().getString("sendername", null));
    }

    @Test
    public void addremitterRegistersTheSenderWithItsOtp() {
        signIn("ret1");
        Intent intent = new Intent(context, addremitter.class).putExtra("mobile", "9876500009");
        addremitter screen = Robolectric.buildActivity(addremitter.class, intent).setup().get();
        screen.findViewById(R.id.bttnSubmit).performClick();
        // The name is the first required field checked, so its error is the one shown.
        assertEquals("Please enter name", error(screen, R.id.etName));
        type(screen, R.id.etName, "Ravi");
        type(screen, R.id.etSurname, "Patil");
        type(screen, R.id.etPincode, "41100");
        screen.findViewById(R.id.bttnSubmit).performClick();
        // A 5-digit pincode is refused.
        assertEquals("Please valid enter pincode", error(screen, R.id.etPincode));
        type(screen, R.id.etPincode, "411005");
        screen.findViewById(R.id.bttnSubmit).performClick();
        // A valid form creates the sender and reveals the OTP button; the stored row already holds
        // the surname.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.bttnOTP).getVisibility() == View.VISIBLE));
        Row sender = backend.store.find("sender", "mobile", "9876500009");
        assertEquals("Patil", sender.get("surname"));

        type(screen, R.id.etOTP, "000000".equals(sender.get("otp")) ? "111111" : "000000");
        screen.findViewById(R.id.bttnOTP).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Invalid OTP", dialogText());

        type(screen, R.id.etOTP, sender.get("otp"));
        screen.findViewById(R.id.bttnOTP).performClick();
        assertEquals(Dmr.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("yes", sender.get("verified"));
        // Verifying with the right OTP stores the new sender's id, mobile and total limit for the
        // following screens.
        assertEquals(sender.get("Id"), prefs().getString("senderid", null));
        assertEquals("9876500009", prefs().getString("sendermobile", null));
        assertEquals("25000.00", prefs().getString("totallimit", null));
        assertFalse(prefs().getString("data", "").contains("<Recharge>"));
    }

    @Test
    public void aBeneficiaryAddedFromTheSenderHomeIsListed() {
        signIn("ret1");
        // The intent from lookUp starts Dmr exactly as SendMoney would.
        Dmr home = Robolectric.buildActivity(Dmr.class, lookUp("9876500001")).setup().get();
        home.findViewById(R.id.bttnAddBene).performClick();
        // The result is not asserted; if the form never appears, the lookups below fail instead.
        idleUntil(() -> home.findViewById(R.id.etAccountNo) != null);
        home.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Please enter account no", error(home, R.id.etAccountNo));

        home.findViewById(R.id.imgIfsc).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = banks.findViewById(R.id.listView);
        // The bank list starts with five banks; typing "ax" narrows it to a single match.
        assertEquals(5, list.getAdapter().getCount());
        ((EditText) banks.findViewById(R.id.search)).setText("ax");
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        View axis = list.getAdapter().getView(0, null, list);
        assertEquals("Axis Bank", text(axis, R.id.tvName));
        // Tapping a bank selects it, and the positive button copies its IFSC into the form.
        axis.findViewById(R.id.llContainer).performClick();
        banks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "UTIB0000001".equals(((TextInputLayout) home.findViewById(R.id.etIFSC)).getEditText().getText().toString())));

        type(home, R.id.etAccountNo, "918010012345");
        type(home, R.id.etName, "Anil Joshi");
        home.findViewById(R.id.bttnSubmit).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Beneficiary added", dialogText());
        Row added = backend.store.find("bene", "account", "918010012345");
        assertEquals("Axis Bank", added.get("bank"));
        // The beneficiary is stored with the bank of the chosen IFSC, under sender 501, the one
        // looked up.
        assertEquals("501", added.get("sender"));

        Beneficiaries list2 = Robolectric.buildActivity(Beneficiaries.class).setup().get();
        // The new beneficiary comes after the two already stored, at position 2.
        assertEquals(3, ((GridView) list2.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("Anil Joshi", text(row(list2, 2), R.id.tvAccountName));
        assertEquals("918010012345", text(row(list2, 2), R.id.tvAccountNo));

        home.findViewById(R.id.bttnSubmit).performClick();
        // A successful add empties the form, so pressing submit again shows the account error.
        assertEquals("Please enter account no", error(home, R.id.etAccountNo));
        type(home, R.id.etAccountNo, "918010012345");
        type(home, R.id.etIFSC, "UTIB0000001");
        type(home, R.id.etName, "Anil Joshi");
        home.findViewById(R.id.bttnSubmit).performClick();
        // Adding the same account again is refused.
        assertTrue(idleUntil(() -> "Beneficiary already added".equals(dialogText())));
    }

    @Test
    public void aBeneficiaryRowVerifiesTheAccountAndDeletesWithTheOtpSent() {
        signIn("ret1");
        lookUp("9876500001");
        // The controller is kept so the screen can be paused and resumed after the delete.
        org.robolectric.android.controller.ActivityController<Beneficiaries> controller = Robolectric.buildActivity(Beneficiaries.class).setup();
        Beneficiaries screen = controller.get();
        assertEquals("Sita Devi", text(row(screen, 1), R.id.tvAccountName));

        row(screen, 0).findViewById(R.id.bttnValidate).performClick();
        // Validation goes through a confirm dialog, and the message carries the bank's name for
        // the account.
        confirm();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Account verified. Name at the bank: MOHAN KUMAR", dialogText());

        row(screen, 1).findViewById(R.id.bttnDelete).performClick();
        confirm();
        Intent intent = next(screen);
        assertEquals(DeleteBene.class.getName(), intent.getComponent().getClassName());
        // Delete opens DeleteBene for beneficiary 602, the one in row 1, passing its id as the
        // "id" extra.
        assertEquals("602", intent.getStringExtra("id"));
        Row bene = backend.store.find("bene", "Id", "602");

        DeleteBene delete = Robolectric.buildActivity(DeleteBene.class, intent).setup().get();
        assertEquals("HDFC Bank", text(delete.getWindow().getDecorView(), R.id.tvBank));
        delete.findViewById(R.id.bttnTransfer).performClick();
        assertEquals("Please Enter OTP", error(delete, R.id.etOTP));
        // Uses the same wrong-OTP choice as above, against the OTP stored on the beneficiary.
        type(delete, R.id.etOTP, "000000".equals(bene.get("otp")) ? "111111" : "000000");
        delete.findViewById(R.id.bttnTransfer).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Invalid OTP", dialogText());

        type(delete, R.id.etOTP, bene.get("otp"));
        delete.findViewById(R.id.bttnTransfer).performClick();
        assertTrue(idleUntil(delete::isFinishing));
        assertEquals("Beneficiary deleted", ShadowToast.getTextOfLatestToast());
        assertNull(backend.store.find("bene", "Id", "602"));
        // Resuming the list reloads it, dropping from two beneficiaries to one.
        controller.pause().resume();
        assertEquals(1, ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void verifyingABeneficiarySendsItsDetailsWhole() {
        signIn("ret1");
        // Gives beneficiary 602 a bank name containing & and account 111; the reply names both
        // whole, so the bank name reaches the server without being split at the &.
        backend.store.find("bene", "Id", "602").with("bank", "Jammu & Kashmir Bank", "account", "111");
        lookUp("9876500001");
        Beneficiaries screen = Robolectric.buildActivity(Beneficiaries.class).setup().get();
        row(screen, 1).findViewById(R.id.bttnValidate).performClick();
        confirm();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Account 111 not found at Jammu & Kashmir Bank", dialogText());
    }

    @Test
    public void senderStepsSayErrorWhenTheServerIsDown() {
        signIn("ret1");
        SendMoney otp = Robolectric.buildActivity(SendMoney.class).setup().get();
        type(otp, R.id.etMobile, "9876500002");
        otp.findViewById(R.id.bttnSearch).performClick();
        // Both OTP steps are brought up while the server still answers, so only the final requests
        // meet it stopped.
        assertTrue(idleUntil(() -> otp.findViewById(R.id.etOTP).getVisibility() == View.VISIBLE));
        addremitter registered = register();
        registered.findViewById(R.id.bttnSubmit).performClick();
        assertTrue(idleUntil(() -> registered.findViewById(R.id.bttnOTP).getVisibility() == View.VISIBLE));
        backend.stop();

        type(otp, R.id.etOTP, "123456");
        failsWithError(otp.findViewById(R.id.bttnSearch));
        SendMoney lookup = Robolectric.buildActivity(SendMoney.class).setup().get();
        type(lookup, R.id.etMobile, "9876500001");
        failsWithError(lookup.findViewById(R.id.bttnSearch));
        type(registered, R.id.etOTP, "123456");
        failsWithError(registered.findViewById(R.id.bttnOTP));
        // Standard output is captured only while the registration request fails, and the finally
        // block restores it even if the check throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            failsWithError(register().findViewById(R.id.bttnSubmit));
        } finally {
            System.setOut(out);
        }
        // The failing request must not print the password parameter.
        assertFalse(log.toString(), log.toString().contains("Password="));
    }

    @Test
    public void beneficiaryStepsSayErrorWhenTheServerIsDown() {
        signIn("ret1");
        // The transfer intent of row 1 is taken before the server stops; it is reused below for
        // both TransferMoney and DeleteBene.
        Intent dmr = lookUp("9876500001");
        Beneficiaries list = Robolectric.buildActivity(Beneficiaries.class).setup().get();
        row(list, 1).findViewById(R.id.bttnTransfer).performClick();
        Intent bene = shadowOf(list).getNextStartedActivity();
        backend.stop();

        Dmr home = Robolectric.buildActivity(Dmr.class, dmr).setup().get();
        // With the server down, Dmr's load of the transfers toasts "Error" and hides its progress
        // bar again.
        assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        home.findViewById(R.id.bttnAddBene).performClick();
        idleUntil(() -> home.findViewById(R.id.etAccountNo) != null);
        // The IFSC list request fails the same way.
        failsWithError(home.findViewById(R.id.imgIfsc));
        type(home, R.id.etAccountNo, "918010012345");
        type(home, R.id.etIFSC, "UTIB0000001");
        type(home, R.id.etName, "Anil Joshi");
        failsWithError(home.findViewById(R.id.bttnSubmit));

        row(list, 1).findViewById(R.id.bttnValidate).performClick();
        confirm();
        // Passes null because the confirm press already sent the request, so there is no button to
        // tap.
        failsWithError(null);
        row(list, 1).findViewById(R.id.bttnDelete).performClick();
        confirm();
        failsWithError(null);
        TransferMoney pay = Robolectric.buildActivity(TransferMoney.class, bene).setup().get();
        type(pay, R.id.etAmount, "500");
        pay.findViewById(R.id.bttnTransfer).performClick();
        confirm();
        failsWithError(null);
        DeleteBene delete = Robolectric.buildActivity(DeleteBene.class, bene).setup().get();
        type(delete, R.id.etOTP, "123456");
        failsWithError(delete.findViewById(R.id.bttnTransfer));
    }

    @Test
    public void anIfscListWithNoBanksCanBeSearched() {
        signIn("ret1");
        // Emptying the ifsc table leaves the picker with an empty bank list.
        backend.store.table("ifsc").clear();
        Dmr home = Robolectric.buildActivity(Dmr.class, lookUp("9876500001")).setup().get();
        home.findViewById(R.id.bttnAddBene).performClick();
        idleUntil(() -> home.findViewById(R.id.imgIfsc) != null);
        home.findViewById(R.id.imgIfsc).performClick();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) banks.findViewById(R.id.search)).setText("ax");
        // Searching the empty list keeps the dialog open.
        assertTrue(banks.isShowing());
    }

    @Test
    public void theListAdaptersCountTheListTheyAreGiven() {
        // Each adapter starts with its own list, and setGridData replaces it, so the counts follow
        // the new lists: 2, then 0 after one item.
        GridViewAdapter8 benes = new GridViewAdapter8(context, R.layout.grid_item_bene, new ArrayList<>(), null, null);
        benes.setGridData(new ArrayList<>(Arrays.asList(new GridItem8(), new GridItem8())));
        assertEquals(2, benes.getCount());
        GridViewAdapter9 transfers = new GridViewAdapter9(context, R.layout.grid_item_layout8, new ArrayList<>(Arrays.asList(new GridItem9())), null);
        transfers.setGridData(new ArrayList<>());
        assertEquals(0, transfers.getCount());
    }

    /** Opens addremitter for a new mobile with the form filled in. */
    private addremitter register() {
        addremitter screen = Robolectric.buildActivity(addremitter.class, new Intent(context, addremitter.class).putExtra("mobile", "9876500009")).setup().get();
        type(screen, R.id.etName, "Ravi");
        type(screen, R.id.etSurname, "Patil");
        type(screen, R.id.etPincode, "411005");
        return screen;
    }

    /** Taps the button (if any): the progress it shows is hidden again and the screen says "Error". */
    private static void failsWithError(View button) {
        // With null, an earlier tap or confirm has already started the request.
        if (button != null) button.performClick();
        // Taken before idling, so this is the progress dialog the request shows, which must be
        // hidden again once Error appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> "Error".equals(dialogText())));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aTransferLowersTheDmrBalanceAndTheSenderLimitAndIsListed() {
        signIn("ret1");
        Intent dmr = lookUp("9876500001");
        Beneficiaries list = Robolectric.buildActivity(Beneficiaries.class).setup().get();
        row(list, 0).findViewById(R.id.bttnTransfer).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        TransferMoney screen = Robolectric.buildActivity(TransferMoney.class, intent).setup().get();
        // TransferMoney opens on the DMR balance of 3000.00.
        assertEquals("Balance ₹ 3000.00", text(screen.getWindow().getDecorView(), R.id.tvBalance));
        type(screen, R.id.etAmount, "500");
        screen.findViewById(R.id.bttnTransfer).performClick();
        confirm();
        assertTrue(idleUntil(screen::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Rs 500.00 sent to Mohan Kumar by IMPS"));
        // The 500 comes off the DMR balance, 3000.00 − 500 = 2500.00, both in the Balance2
        // preference and in the user's stored dmr value; it is also added to the sender's consumed
        // limit.
        assertEquals("2500.00", prefs().getString("Balance2", null));
        assertEquals("2500.00", backend.store.user("ret1").get("dmr"));
        assertEquals("500.00", backend.store.find("sender", "Id", "501").get("consumedlimit"));
        assertEquals("Money Transfer", backend.store.ledger("ret1").get(0).category);

        Dmr home = Robolectric.buildActivity(Dmr.class, dmr).setup().get();
        GridView transfers = home.findViewById(R.id.gridView);
        // Reopening Dmr with the same intent lists the one transfer, with the balance left after
        // it.
        assertTrue(idleUntil(() -> transfers.getAdapter().getCount() == 1));
        View row = transfers.getAdapter().getView(0, null, transfers);
        assertEquals("Mohan Kumar", text(row, R.id.tvAccountName));
        assertEquals("IMPS", text(row, R.id.tvTtype));
        assertEquals("Amount 500.00", text(row, R.id.tvAmount));
        assertEquals("Balance 2500.00", text(row, R.id.tvBalance));
    }

    @Test
    public void aTransferOverTheBalanceOrTheSenderLimitOrWithNoAmountIsRefused() {
        signIn("ret1");
        lookUp("9876500001");
        Beneficiaries list = Robolectric.buildActivity(Beneficiaries.class).setup().get();
        row(list, 0).findViewById(R.id.bttnTransfer).performClick();
        TransferMoney screen = Robolectric.buildActivity(TransferMoney.class, shadowOf(list).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.bttnTransfer).performClick();
        assertEquals("Please Enter Amount", error(screen, R.id.etAmount));
        // A leading zero makes 0500 invalid even though its value is 500.
        type(screen, R.id.etAmount, "0500");
        screen.findViewById(R.id.bttnTransfer).performClick();
        assertEquals("Please Enter Valid Amount", error(screen, R.id.etAmount));

        type(screen, R.id.etAmount, "3500");
        screen.findViewById(R.id.bttnTransfer).performClick();
        confirm();
        assertTrue(idleUntil(() -> dialogText() != null));
        // 3500 is over the 3000.00 balance and is refused after the confirm.
        assertEquals("Insufficient balance", dialogText());

        // The sender's limit is 25000.00, as the lookup test shows, so 24800.00 consumed leaves
        // 25000 − 24800 = 200, which a 500 transfer exceeds.
        backend.store.find("sender", "Id", "501").put("consumedlimit", "24800.00");
        type(screen, R.id.etAmount, "500");
        screen.findViewById(R.id.bttnTransfer).performClick();
        confirm();
        assertTrue(idleUntil(() -> "Amount is more than the sender's remaining limit of Rs 200.00".equals(dialogText())));
        // Neither refusal debited anything: the balance stays 3000.00 and the ledger is empty.
        assertEquals("3000.00", backend.store.user("ret1").get("dmr"));
        assertTrue(backend.store.ledger("ret1").isEmpty());
    }

    @Test
    public void dmrHistoryListsTheTransfersOfTheDatesAndFiltersThem() throws Exception {
        String login = "UserName=ret1&Password=Ret%40123&mobile=9876500001&Amount=700";
        // Two 700 transfers are put through dmr.aspx before the history opens, first NEFT to
        // beneficiary 602, then IMPS to 601.
        backend.answer("dmr.aspx", login + "&mode=NEFT&beneid=602", null);
        backend.answer("dmr.aspx", login + "&mode=IMPS&beneid=601", null);
        Dmrhistory screen = fromHome("ret1", R.id.grid_view_image_text1, "DMR History", Dmrhistory.class);
        assertEquals("DMR History", ((MaterialToolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        GridView grid = screen.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 2));
        // Row 1 is the NEFT transfer made first, leaving 3000 − 700 = 2300, so the history lists
        // the later transfer first.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Sita Devi", text(row, R.id.tvAccountName));
        // The account number and mode share one field, separated by two spaces.
        assertEquals("50100123456789  NEFT", text(row, R.id.tvAccountNo));
        assertEquals("Balance ₹ 2300.00", text(row, R.id.tvBalance));

        SearchView search = (SearchView) ((MaterialToolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuSearch).getActionView();
        search.setQuery("Sita", false);
        // The search filters the loaded rows by name at once; "Sita" keeps one of the two.
        assertEquals(1, grid.getAdapter().getCount());

        // Formatted dd-MM-yyyy to match the date fields; a range of only yesterday matches neither
        // transfer.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        ((EditText) screen.findViewById(R.id.etFrom)).setText(yesterday);
        ((EditText) screen.findViewById(R.id.etTo)).setText(yesterday);
        screen.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> "No data found".equals(ShadowToast.getTextOfLatestToast())));
        // An empty result also clears the grid.
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount());

        backend.stop();
        screen.findViewById(R.id.bttnSearch).performClick();
        // With the server down, the search toasts Error and hides its progress bar.
        assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }
}
