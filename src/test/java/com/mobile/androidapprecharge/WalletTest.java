/*
 * Runs the wallet screens in Robolectric against the AppTest backend: payment requests sent by a
 * downline and accepted or rejected by the upline, the company bank master and bank details, and
 * KYC uploads. Tests sign in, build a screen, drive it through the private helpers (field typing,
 * row lookup in a GridView, the accept or reject dialog sequence), then check both the message
 * shown and backend.store. Rows are read by inflating them from the adapter, so checks see the
 * bound data rather than what happens to be on screen. Picasso needs its provider registered
 * before any screen loads images, which the @Before method does for every test. The later tests
 * stop the backend or replace one page reply and check that progress is taken down.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import backend.Row;
import backend.Txn;
import backend.Xml;

/** Wallet area: payment requests and their approval, company banks, bank master and bank details, KYC. */
public class WalletTest extends AppTest {

    @Before
    public void picasso() {
        // Picasso takes its context from this content provider; without it a screen that loads
        // images has no Picasso instance under Robolectric.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the window, not only in the content
        // view.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(Activity a, int id, String value) {
        // Fields are either TextInputLayouts or plain EditTexts; any other view type fails with a
        // ClassCastException.
        View v = a.findViewById(id);
        (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (EditText) v).setText(value);
    }

    private static View row(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** The row of a list whose view id shows the text, or null. */
    private static View row(GridView grid, int id, String value) {
        // A matching row is inflated twice, once to test it and once to return it; with no match
        // the caller gets null and fails on its first read.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) if (text(row(grid, i), id).equals(value)) return row(grid, i);
        return null;
    }

    private Paymentreq paymentRequestScreen(String user) {
        signIn(user);
        Paymentreq screen = Robolectric.buildActivity(Paymentreq.class).setup().get();
        // Position 0 is the placeholder, so a count above 1 means the company banks have loaded.
        assertTrue(idleUntil(() -> ((Spinner) screen.findViewById(R.id.spBanks)).getCount() > 1));
        return screen;
    }

    /** Accept or Reject on a request row, Yes in the confirmation, remarks, Submit; answers the message shown. */
    private String decide(View row, int button, String remarks) {
        // The order matters: the action button opens a yes/no alert, Yes opens the remarks dialog,
        // and Submit sends the decision. Each step only finds its dialog as the latest one shown.
        row.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks)).setText(remarks);
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        // The waits are not asserted, so a timeout shows up as a null or unexpected message in the
        // caller's assertion.
        idleUntil(() -> dialogText() != null);
        return dialogText();
    }

    private long ledgerLines(String category) {
        return backend.store.ledger.stream().filter(t -> t.category.equals(category)).count();
    }

    @Test
    public void paymentRequestReachesTheUplineWhoAcceptsItFromHisOwnBalance() {
        Paymentreq screen = paymentRequestScreen("ret1");
        ((Spinner) screen.findViewById(R.id.spBanks)).setSelection(1);
        // Items read as bank name and account number joined by " - "; the row assertions below
        // show they are stored as separate fields.
        assertEquals("HDFC Bank - 50200012345678", ((Spinner) screen.findViewById(R.id.spBanks)).getSelectedItem());
        ((Spinner) screen.findViewById(R.id.spMode)).setSelection(2);
        // Selecting DMR makes the request for the DMR wallet, which the row shows as its balance
        // type.
        screen.findViewById(R.id.rbDMR).performClick();
        type(screen, R.id.etAmount, "1500");
        type(screen, R.id.etTranNo, "NEFT4471");
        screen.findViewById(R.id.bttnSubmit).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        // startsWith is used since the message goes on after the part checked; the first argument
        // puts the actual text in the failure message.
        assertTrue(dialogText(), dialogText().startsWith("Payment request of Rs 1500.00 sent to dist1 for approval"));

        signIn("dist1");
        UserPaymentRequest list = Robolectric.buildActivity(UserPaymentRequest.class).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        // dist1 sees the new request from ret1 next to one already pending from ret2.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 2));
        View row = row(grid, R.id.tvUser, "ret1");
        assertEquals("1500.00", text(row, R.id.tvAmount));
        assertEquals("DMR", text(row, R.id.tvBalanceType));
        assertEquals("NEFT", text(row, R.id.tvPaymentMode));
        assertEquals("HDFC Bank", text(row, R.id.tvBank));
        assertEquals("50200012345678", text(row, R.id.tvAccountNo));
        assertEquals("NEFT4471", text(row, R.id.tvTranNo));

        assertEquals("Payment request of ret1 for Rs 1500.00 accepted", decide(row, R.id.bttnAccept, "Received"));
        // Accepting moves 1500 from dist1's DMR (10000.00 → 8500.00) into ret1's DMR (3000.00 →
        // 4500.00); Main stays at 20000.00 since only the requested wallet is used.
        assertEquals(new BigDecimal("8500.00"), backend.store.user("dist1").balance("DMR"));
        assertEquals(new BigDecimal("4500.00"), backend.store.user("ret1").balance("DMR"));
        assertEquals(new BigDecimal("20000.00"), backend.store.user("dist1").balance("Main"));
        Txn cr = backend.store.ledger("ret1").get(0);
        assertEquals("Payment Request", cr.category);
        assertEquals("Cr", cr.drcr);
        assertEquals("dist1", cr.other);
        assertEquals("Dr", backend.store.ledger("dist1").get(0).drcr);

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Closing the message reloads the list, leaving only ret2's request.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 1));
        assertEquals("ret2", text(row(grid, 0), R.id.tvUser));
    }

    @Test
    public void rejectingAPaymentRequestMovesNoMoney() {
        backend.store.user("dist1").put("password", "Dist&1+2"); // a password that needs encoding in the call
        signIn("dist1");
        UserPaymentRequest list = Robolectric.buildActivity(UserPaymentRequest.class).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 1));
        assertEquals("Payment request of ret2 for Rs 500.00 rejected", decide(row(grid, 0), R.id.bttnReject, "No deposit found"));
        // Rejection marks request 21 "Rejected" and moves nothing: both Main balances stay the
        // same and the ledger is empty.
        assertEquals("Rejected", backend.store.find("payreq", "Id", "21").get("Status"));
        assertEquals(new BigDecimal("100.00"), backend.store.user("ret2").balance("Main"));
        assertEquals(new BigDecimal("20000.00"), backend.store.user("dist1").balance("Main"));
        assertEquals(0, backend.store.ledger.size());

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // With no request left, the screen shows a toast and closes itself.
        assertTrue(idleUntil(list::isFinishing));
        assertEquals("No payment request found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentRequestChecksItsFieldsAndTheUserTypeLimits() {
        Paymentreq screen = paymentRequestScreen("ret1");
        TextInputLayout amount = screen.findViewById(R.id.etAmount);
        screen.findViewById(R.id.bttnSubmit).performClick();
        // Checks stop at the first problem in this order: bank, empty amount, amount range,
        // transaction number.
        assertEquals("Please select bank", dialogText());
        ((Spinner) screen.findViewById(R.id.spBanks)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spMode)).setSelection(1);
        screen.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Please Enter Valid Amount", amount.getError().toString());
        type(screen, R.id.etAmount, "5");
        screen.findViewById(R.id.bttnSubmit).performClick();
        // 5 is below the 10 minimum and 60000 is above the 50000 maximum, so both fail with the
        // same error.
        assertEquals("Amount value must be between ₹ 10 to ₹ 50000", amount.getError().toString());
        type(screen, R.id.etAmount, "60000");
        screen.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Amount value must be between ₹ 10 to ₹ 50000", amount.getError().toString());
        type(screen, R.id.etAmount, "200");
        screen.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Please Enter Transaction Number", ((TextInputLayout) screen.findViewById(R.id.etTranNo)).getError().toString());

        Paymentreq admin = paymentRequestScreen("admin");
        ((Spinner) admin.findViewById(R.id.spBanks)).setSelection(1);
        ((Spinner) admin.findViewById(R.id.spMode)).setSelection(1);
        type(admin, R.id.etAmount, "200");
        type(admin, R.id.etTranNo, "C1");
        admin.findViewById(R.id.bttnSubmit).performClick();
        // The admin has no upline, so the request is refused by the server after the form passes.
        assertTrue(idleUntil(() -> "You have no upline to send a payment request to".equals(dialogText())));
        // Only the request that was already there remains; neither attempt stored a row.
        assertEquals(1, backend.store.table("payreq").size());
    }

    @Test
    public void acceptingNeedsTheUplineBalance() {
        // 499.00 is just short of ret2's 500.00 request.
        backend.store.user("dist1").put("main", "499.00");
        signIn("dist1");
        UserPaymentRequest list = Robolectric.buildActivity(UserPaymentRequest.class).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 1));
        assertEquals("Insufficient balance", decide(row(grid, 0), R.id.bttnAccept, ""));
        // A refused accept leaves the request "Pending", ret2's balance at 100.00 and no ledger
        // lines.
        assertEquals("Pending", backend.store.find("payreq", "Id", "21").get("Status"));
        assertEquals(new BigDecimal("100.00"), backend.store.user("ret2").balance("Main"));
        assertEquals(0, backend.store.ledger.size());
    }

    @Test
    public void companyBanksShowInBankDetailsAndFilterBySearch() {
        signIn("ret1");
        EditBankPrime screen = Robolectric.buildActivity(EditBankPrime.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 2));
        View hdfc = row(grid, 0);
        assertEquals("HDFC Bank", text(hdfc, R.id.tvBank));
        // Each row adds its own label before the stored value.
        assertEquals("A/c No 50200012345678", text(hdfc, R.id.tvAccountNo));
        assertEquals("IFSC HDFC0001234", text(hdfc, R.id.tvIFSC));
        assertEquals("Branch Pune Camp", text(hdfc, R.id.tvBranch));
        assertEquals("A/c Name Recharge Services Pvt Ltd", text(hdfc, R.id.tvAccountName));

        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
        // The search view filters the adapter at once, so the count is checked without idling; the
        // query matches a field other than the bank name.
        search.setQuery("SBIN", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("State Bank of India", text(row(grid, 0), R.id.tvBank));
    }

    @Test
    public void aBankAddedToTheMasterShowsInBankListAndInAddBankDetails() {
        MainActivity home = home("admin");
        tap(home, R.id.grid_view_image_text1, "Add bank");
        // The home grid's tap opens AddBank, which next picks up from the intent started by home.
        AddBank add = next(home, AddBank.class);
        type(add, R.id.etBankName, "Axis Bank");
        add.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Axis Bank added to the bank list", dialogText());
        // A successful add clears the name field.
        assertEquals("", text(add, R.id.etBankName));

        tap(home, R.id.grid_view_image_text1, "Bank list");
        BankList list = next(home, BankList.class);
        GridView grid = list.findViewById(R.id.gridView);
        // Three banks are seeded, so the new one is the fourth and last.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 4));
        assertEquals("Axis Bank", grid.getAdapter().getItem(3));

        tap(home, R.id.grid_view_image_text1, "Add bank details");
        AddBankDetails details = next(home, AddBankDetails.class);
        Spinner banks = details.findViewById(R.id.spBanks);
        // The details spinner lists the same banks below a placeholder at position 0, so four
        // banks give five entries.
        assertTrue(idleUntil(() -> banks.getCount() == 5));
        assertEquals(" - Select Banks - ", banks.getItemAtPosition(0));
        assertEquals("Axis Bank", banks.getItemAtPosition(4));
    }

    @Test
    public void bankDetailsAddedAreFoundBySearch() {
        signIn("admin");
        AddBankDetails add = Robolectric.buildActivity(AddBankDetails.class).setup().get();
        Spinner banks = add.findViewById(R.id.spBanks);
        // Placeholder plus the three seeded banks.
        assertTrue(idleUntil(() -> banks.getCount() == 4));
        banks.setSelection(3, false);
        ((Spinner) add.findViewById(R.id.spAccountType)).setSelection(2, false);
        // An idle with a condition already true runs the posted selection listeners once before
        // typing.
        idleUntil(() -> true);
        type(add, R.id.etAccountname, "Recharge Services Pvt Ltd");
        type(add, R.id.etAccountNo, "002105500123");
        type(add, R.id.etIFSC, "ICIC0000021");
        type(add, R.id.etBranch, "Baner");
        add.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Bank details added successfully", dialogText());
        assertEquals("", text(add, R.id.etAccountNo));
        // After a successful add the form resets, including the bank spinner back to its
        // placeholder.
        assertEquals(0, banks.getSelectedItemPosition());

        BankDetalisList list = fromHome("admin", R.id.grid_view_image_text1, "Bank details list", BankDetalisList.class);
        // Two details are seeded; the new one makes three.
        assertTrue(idleUntil(() -> ((GridView) list.findViewById(R.id.gridView)).getAdapter().getCount() == 3));
        // The search is lower case yet finds the entry, so matching ignores case.
        type(list, R.id.etNo, "icic");
        list.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> ((GridView) list.findViewById(R.id.gridView)).getAdapter().getCount() == 1));
        View row = row(list.findViewById(R.id.gridView), 0);
        assertEquals("ICICI Bank", text(row, R.id.tvBank));
        // Position 2 of the account type spinner is stored and shown as "Saving".
        assertEquals("Saving", text(row, R.id.tvAccountType));
        assertEquals("A/c No 002105500123", text(row, R.id.tvAccountNo));
        assertEquals("Branch Baner", text(row, R.id.tvBranch));
        assertEquals("A/c Name Recharge Services Pvt Ltd", text(row, R.id.tvAccountName));
    }

    @Test
    public void bankScreensRefuseEmptyFieldsDuplicatesAndNonAdministrators() {
        signIn("admin");
        AddBank add = Robolectric.buildActivity(AddBank.class).setup().get();
        add.findViewById(R.id.bttnAdd).performClick();
        // An empty bank name is rejected on the field itself, before any call.
        assertEquals("Please enter Bank name", ((EditText) add.findViewById(R.id.etBankName)).getError().toString());
        type(add, R.id.etBankName, "hdfc bank");
        add.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        // "hdfc bank" matches a seeded bank differing only in case, so duplicates are found
        // ignoring case.
        assertEquals("hdfc bank is already in the bank list", dialogText());

        AddBankDetails details = Robolectric.buildActivity(AddBankDetails.class).setup().get();
        details.findViewById(R.id.bttnAdd).performClick();
        // With no bank chosen, the details form refuses before any call, with the message shown.
        assertEquals("Please select package", dialogText());

        signIn("ret1");
        AddBank retailer = Robolectric.buildActivity(AddBank.class).setup().get();
        type(retailer, R.id.etBankName, "Axis Bank");
        retailer.findViewById(R.id.bttnAdd).performClick();
        // A retailer can open the screen but the server refuses the add.
        assertTrue(idleUntil(() -> "Only the administrator can manage the company banks".equals(dialogText())));
        // None of the attempts added a bank; the three seeded ones remain.
        assertEquals(3, backend.store.table("bank").size());
    }

    /** Picks an image for one of MyKYC's four image areas through the gallery chooser. */
    private void pick(MyKYC screen, int area, int n) throws Exception {
        // Each area gets its own URI through n, so the four picks do not share a stream; all four
        // serve the same placeholder bytes.
        Uri uri = Uri.parse("content://media/external/images/media/" + n);
        shadowOf(context.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/drawable/nopreview.png"))));
        screen.findViewById(area).performClick();
        // Clicking an area starts a chooser for a result; feeding RESULT_OK with the URI back is
        // how the screen receives the image.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void kycDocumentsSentWithTheSaveButtonArePending() throws Exception {
        signIn("ret2");
        // Granted up front so the screen goes straight to the chooser instead of asking for
        // permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyKYC screen = Robolectric.buildActivity(MyKYC.class).setup().get();
        type(screen, R.id.input_aadhaarnumber, "123456789012");
        type(screen, R.id.input_pan, "ABCDE1234F");
        pick(screen, R.id.pan_click, 1);
        pick(screen, R.id.aadhaar_front_click, 2);
        pick(screen, R.id.aadhaar_back_click, 3);
        pick(screen, R.id.profile_click, 4);
        // Picking the profile image hides the profile_hide view.
        assertEquals(View.GONE, screen.findViewById(R.id.profile_hide).getVisibility());
        screen.findViewById(R.id.bttnSend).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Your KYC documents have been submitted. Status: Pending", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Closing the success message closes the screen.
        assertTrue(screen.isFinishing());
        Row kyc = backend.store.find("kyc", "user", "ret2");
        assertEquals("Pending", kyc.get("Status"));
        assertEquals("ABCDE1234F", kyc.get("PanNo"));

        // A fresh screen loads the saved request from the server: its status and the numbers come
        // back, and the images are loaded by URL through Picasso.
        MyKYC again = Robolectric.buildActivity(MyKYC.class).setup().get();
        assertTrue(idleUntil(() -> text(again, R.id.kyc_status).length() > 0));
        assertEquals("Your eKyc request is PENDING", text(again, R.id.kyc_status));
        assertEquals("123456789012", ((TextInputLayout) again.findViewById(R.id.input_aadhaarnumber)).getEditText().getText().toString());
        byte[] sent = backend.store.files.get("kyc/ret2/PanImage.jpg");
        int width = BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth(); // the nopreview placeholder is 48
        for (int id : new int[]{R.id.pan_img, R.id.aadhaar_front_img, R.id.aadhaar_back_img, R.id.profile_img}) {
            ImageView v = again.findViewById(id);
            assertTrue(idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // Picasso hands its results over in timed batches
                return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
            }));
        }
    }

    @Test
    public void kycNeedsValidNumbersAndAllFourImages() {
        signIn("ret2");
        MyKYC screen = Robolectric.buildActivity(MyKYC.class).setup().get();
        // Eleven digits is one short of the twelve the Aadhaar check needs.
        type(screen, R.id.input_aadhaarnumber, "12345678901");
        screen.findViewById(R.id.bttnSend).performClick();
        assertEquals("Enter Valid Aadhaar Number", ((TextInputLayout) screen.findViewById(R.id.input_aadhaarnumber)).getError().toString());
        type(screen, R.id.input_aadhaarnumber, "123456789012");
        type(screen, R.id.input_pan, "ABCDE1234F");
        screen.findViewById(R.id.bttnSend).performClick();
        // With valid numbers but no images, the first missing image stops the send and nothing
        // reaches the store.
        assertEquals("Please Upload Pan Card Image.", dialogText());
        assertEquals(null, backend.store.find("kyc", "user", "ret2"));
    }

    @Test
    public void bankScreensHideTheirProgressAndSayErrorWhenTheServerIsDown() {
        signIn("admin");
        AddBank add = Robolectric.buildActivity(AddBank.class).setup().get();
        // Both screens are built before the backend stops, so the bank list the details form needs
        // is already loaded.
        AddBankDetails details = Robolectric.buildActivity(AddBankDetails.class).setup().get();
        Spinner banks = details.findViewById(R.id.spBanks);
        assertTrue(idleUntil(() -> banks.getCount() == 4));
        banks.setSelection(3, false);
        ((Spinner) details.findViewById(R.id.spAccountType)).setSelection(2, false);
        idleUntil(() -> true);
        type(details, R.id.etAccountname, "Recharge Services Pvt Ltd");
        type(details, R.id.etAccountNo, "002105500123");
        type(details, R.id.etIFSC, "ICIC0000021");
        type(details, R.id.etBranch, "Baner");
        backend.stop();

        type(add, R.id.etBankName, "Axis Bank");
        for (Activity a : new Activity[]{add, details}) {
            a.findViewById(R.id.bttnAdd).performClick();
            // Taken right after the click, the latest dialog is the progress dialog; it must be
            // closed once the error comes.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(idleUntil(() -> "Error".equals(dialogText())));
            assertFalse(progress.isShowing());
        }
        // Each of these screens calls the server as it opens, so each must show the toast and hide
        // its inline progress bar.
        for (Class<? extends Activity> screen : Arrays.asList(AddBankDetails.class, EditBankPrime.class, BankDetalisList.class)) {
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(screen).setup().get();
            assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void aDecisionOnAPaymentRequestSaysErrorWhenTheServerIsDown() {
        signIn("dist1");
        UserPaymentRequest list = Robolectric.buildActivity(UserPaymentRequest.class).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 1));
        backend.stop();
        assertEquals("Error", decide(row(grid, 0), R.id.bttnAccept, "Received"));
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count()); // the remarks and the message
    }

    @Test
    public void aKycReplyLackingItsFieldsStillTakesTheProgressDown() {
        // The KYC page answers success with none of the expected fields.
        backend.page("getkyc.aspx", r -> Xml.ok(""));
        signIn("ret2");
        Robolectric.buildActivity(MyKYC.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The screen must still close its progress dialog on such a reply.
        assertTrue(idleUntil(() -> !progress.isShowing()));
    }
}
