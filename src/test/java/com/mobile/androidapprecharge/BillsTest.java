/*
 * Runs each bill screen from fetch to payment against the test backend. open builds a screen with
 * the extras the operator picker sends. fetch presses the fetch button and reads the bill lines
 * back from the RecyclerView. pay walks the confirm and PIN dialogs and returns the message shown.
 * Results are checked on screen and in the backend's store through balance, bill and lastTxn,
 * starting from the store's seeded balances: ret1 holds 5000.00, as the refused-payment test
 * shows. Failing paths stop the backend and go through failed or payFailed, which wait for the
 * progress dialog to close.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Row;
import backend.Txn;

/** The bill screens (B1-B7), each started as the operator picker starts it: fetch the bill, see it, pay it. */
public class BillsTest extends AppTest {

    /**
     * Picasso.get() needs the context its provider supplies, and every bill screen loads the
     * operator image passed in the "image" extra.
     */
    @Before
    public void picasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The offers vendor's fixed hosts answer from the stand-in, as a proxy would route them. */
    @Before
    public void offersHostsAtTheBackend() {
        // HttpURLConnection honours http.proxyHost and http.proxyPort, so plain-HTTP requests to
        // fixed outside hosts reach the test backend instead. JUnit runs AppTest's @Before first,
        // so backend is already started when port() is read here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    /**
     * Cleared so later tests, in this class or others, connect directly again.
     */
    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts a bill screen with the extras SelectOperatorFilter sends for an operator of the stand-in. */
    static <T extends Activity> T open(Class<T> screen, String opcode, String service) {
        // The title extra is what the screen shows in tvOperator, as "<opcode> operator"; opcode
        // and rechargetype choose the operator and service.
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen)
                .putExtra("title", opcode + " operator").putExtra("image", "http://logos.example/operator/x.png")
                .putExtra("opcode", opcode).putExtra("rechargetype", service);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    static void type(Activity a, int field, String text) {
        ((TextInputLayout) a.findViewById(field)).getEditText().setText(text);
    }

    /**
     * Answers null when the field shows no error.
     */
    static String error(Activity a, int field) {
        CharSequence e = ((TextInputLayout) a.findViewById(field)).getError();
        return e == null ? null : e.toString();
    }

    /** Fetches the bill and waits until its lines show; answers them as "label=value" joined by "; ". */
    static String fetch(Activity a) {
        // dialogText reads the latest showing dialog, so an earlier message still on screen would
        // satisfy the wait below at once; dismissing it first makes the wait see only this fetch's
        // outcome.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.bttnFetch).performClick();
        // Waits for either outcome: the bill details section showing, or a message such as "No
        // bill found for 1111".
        assertTrue(idleUntil(() -> a.findViewById(R.id.liBilldetails).getVisibility() == View.VISIBLE || dialogText() != null));
        RecyclerView list = a.findViewById(R.id.recyclerview);
        StringBuilder sb = new StringBuilder();
        // No adapter means no bill lines, which gives an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Binds each position into a freshly created holder of view type 0 and reads its label
            // and value. This reads every line whether or not it is laid out on screen, e.g. "Bill
            // Date=05-06-2024; Due Date=20-06-2024; Bill Amount=1325.00".
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            sb.append(sb.length() > 0 ? "; " : "").append(((TextView) h.itemView.findViewById(R.id.tv_label)).getText())
                    .append('=').append(((TextView) h.itemView.findViewById(R.id.tv_value)).getText());
        }
        return sb.toString();
    }

    /** Pays: confirms, types the PIN when the screen asks it (pin null: it must not ask), answers the message shown. */
    static String pay(Activity a, String pin) {
        a.findViewById(R.id.bttnRecharge).performClick();
        // The condition is already true, so the loop never runs and this just idles the main
        // looper once, letting the confirm dialog appear.
        idleUntil(() -> true);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm.findViewById(R.id.bttnSubmit));
        confirm.findViewById(R.id.bttnSubmit).performClick();
        idleUntil(() -> true);
        // The PIN dialog's field. When pin is null, the latest dialog must have no such field,
        // which proves the screen asked for no PIN.
        EditText pinField = ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2);
        if (pin == null) {
            assertNull(pinField);
        } else {
            pinField.setText(pin);
            ShadowDialog.getLatestDialog().findViewById(R.id.bttnOK).performClick();
        }
        // Waits for the outcome message, success or refusal.
        assertTrue(idleUntil(() -> dialogText() != null));
        return dialogText();
    }

    /** Opens a list picker with its icon, searches, taps the first row and presses Ok. */
    static void pickFromList(Activity a, int icon, String search) {
        // The icon opens a dialog holding a search box and a list; the wait below covers the list
        // loaded from the server.
        a.findViewById(icon).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null));
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = list.findViewById(R.id.listView);
        ((EditText) list.findViewById(R.id.search)).setText(search);
        // The search filters the rows; the test continues only once exactly one row matches.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 1));
        // The row view comes straight from the adapter and is not attached to the list. Its click
        // therefore runs only a listener set on that view itself, which is how these pickers mark
        // a row chosen.
        rows.getAdapter().getView(0, null, rows).performClick();
        // The Ok button copies the chosen row into the form field.
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
    }

    /** Taps the view while the stand-in is down; waits for the progress to go and answers the message or toast shown. */
    static String failed(View tap) {
        tap.performClick();
        // busy looks for a showing dialog whose content starts with a ProgressBar, so this waits
        // until the screen has closed its progress after the failure.
        assertTrue(idleUntil(() -> !busy()));
        // Prefers a message dialog's text, and falls back to the latest toast for screens that
        // report failure that way.
        return dialogText() != null ? dialogText() : ShadowToast.getTextOfLatestToast();
    }

    /** Pays as pay does with the PIN while the stand-in is down; answers what failed answers. */
    static String payFailed(Activity a) {
        // No idling between steps: the confirm and PIN dialogs must appear synchronously on each
        // click, and the PIN is ret1's "4444".
        a.findViewById(R.id.bttnRecharge).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2)).setText("4444");
        return failed(ShadowDialog.getLatestDialog().findViewById(R.id.bttnOK));
    }

    /** The Indane booking screen with the consumer number and dealer code typed. */
    Gas indane() {
        // Selecting item 1 of the spinner switches the form to consumer number plus dealer code.
        // The dealer-code field shows only after that, so the test waits for it before typing.
        Gas a = open(Gas.class, "INDANE", "Book A Cylinder");
        ((Spinner) a.findViewById(R.id.sp)).setSelection(1);
        assertTrue(idleUntil(() -> a.findViewById(R.id.etDealerCode).getVisibility() == View.VISIBLE));
        type(a, R.id.etMobile, "1234567");
        type(a, R.id.etDealerCode, "DLR100");
        return a;
    }

    /**
     * Answers the user's first ledger entry, or null on an empty ledger; the tests treat it as the
     * payment just made.
     */
    Txn lastTxn(String user) {
        List<Txn> l = backend.store.ledger(user);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * The user's main balance as the store keeps it, a string with two decimals such as "5000.00".
     */
    String balance(String user) {
        return backend.store.user(user).get("main");
    }

    Row bill(String number) {
        return backend.store.find("bill", "number", number);
    }

    /**
     * Paying 1325.00 from ret1's 5000.00 leaves 3675.00. The bill's amount drops to 0.00, and the
     * fetch button shows again for another bill.
     */
    @Test
    public void electricityBillIsFetchedAndPaidWithThePin() {
        signIn("ret1");
        Electricity a = open(Electricity.class, "BESCOM", "Electricity");
        assertEquals("BESCOM operator", ((TextView) a.findViewById(R.id.tvOperator)).getText().toString());
        type(a, R.id.etMobile, "9876543210");
        assertEquals("Customer Name=Kiran Rao; Bill Date=05-06-2024; Due Date=20-06-2024; Bill Amount=1325.00", fetch(a));
        assertEquals("₹ 1325.00", ((TextView) a.findViewById(R.id.tvAmount)).getText().toString());
        String msg = pay(a, "4444");
        assertTrue(msg, msg.startsWith("Electricity of Rs 1325.00 for 9876543210 (Bangalore Electricity Supply) is successful"));
        assertEquals("3675.00", balance("ret1"));
        assertEquals("Electricity", lastTxn("ret1").service);
        assertEquals("0.00", bill("9876543210").get("amount"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bttnFetch).getVisibility());
    }

    /**
     * Each picker fills etSubdivisioncode with the chosen row's code rather than its name, e.g.
     * "pune" yields 4617. The fetched bill echoes that code back.
     */
    @Test
    public void electricityListPickersFillTheBoardsField() {
        signIn("ret1");
        Electricity msedc = open(Electricity.class, "MSEDC", "Electricity");
        pickFromList(msedc, R.id.imgSubdivisioncode, "pune");
        assertEquals("4617", ((TextInputLayout) msedc.findViewById(R.id.etSubdivisioncode)).getEditText().getText().toString());
        type(msedc, R.id.etMobile, "170012345678");
        assertTrue(fetch(msedc).contains("Billing Unit=4617"));

        Electricity tpl = open(Electricity.class, "TPL", "Electricity");
        pickFromList(tpl, R.id.imgSubdivisioncode, "ahm");
        assertEquals("AHM", ((TextInputLayout) tpl.findViewById(R.id.etSubdivisioncode)).getEditText().getText().toString());

        Electricity jhar = open(Electricity.class, "JHAR", "Electricity");
        pickFromList(jhar, R.id.imgSubdivisioncode, "ranchi");
        type(jhar, R.id.etMobile, "500123");
        assertTrue(fetch(jhar).contains("Subdivision=Ranchi Urban"));
    }

    /**
     * A fixed-amount bill hides etAmount, so the whole 1500.00 is paid, and 5000.00 − 1500.00
     * leaves 3500.00.
     */
    @Test
    public void fixedAmountBillOfAGujaratBoardIsPaidWithoutTypingAnAmount() {
        signIn("ret1");
        Electricity a = open(Electricity.class, "DGVCL", "Electricity");
        type(a, R.id.etMobile, "33221100");
        fetch(a);
        assertEquals(View.GONE, a.findViewById(R.id.etAmount).getVisibility());
        assertTrue(pay(a, "4444").contains("Rs 1500.00 for 33221100"));
        assertEquals("3500.00", balance("ret1"));
    }

    /**
     * The field shows the agency name, but the payment records its code, HPG1001, in field1;
     * 5000.00 − 905.50 leaves 4094.50.
     */
    @Test
    public void gasCylinderIsBookedWithAnAgencyPickedFromTheList() {
        signIn("ret1");
        Gas a = open(Gas.class, "HPG", "Book A Cylinder");
        type(a, R.id.etMobile, "7700112233");
        pickFromList(a, R.id.imgGascode, "sai");
        assertEquals("Sai HP Gas Service", ((TextInputLayout) a.findViewById(R.id.etGascode)).getEditText().getText().toString());
        assertTrue(fetch(a).contains("Agency=Sai HP Gas Service"));
        assertTrue(pay(a, "4444").startsWith("Book A Cylinder of Rs 905.50 for 7700112233 (HP Gas) is successful"));
        assertEquals("4094.50", balance("ret1"));
        assertEquals("HPG1001", lastTxn("ret1").extra.get("field1"));
    }

    @Test
    public void indaneCylinderIsBookedByConsumerNumberAndDealerCode() {
        signIn("ret1");
        // Before a spinner choice, this operator's form hides the number field entirely.
        assertEquals(View.GONE, open(Gas.class, "INDANE", "Book A Cylinder").findViewById(R.id.etMobile).getVisibility());
        Gas a = indane();
        assertTrue(fetch(a).contains("Distributor=DLR100"));
        assertTrue(pay(a, "4444").contains("Rs 903.00 for 1234567 (Indane Gas)"));
    }

    /**
     * admin's session turns PIN security off, so pay(null) asserts that no PIN dialog appears.
     * 654.00 taken from admin's 500000.00 leaves 499346.00.
     */
    @Test
    public void pipedGasBillIsPaidWithoutAPinWhenPinSecurityIsOff() {
        signIn("admin");
        PipedGas a = open(PipedGas.class, "MGL", "Piped Gas");
        type(a, R.id.etMobile, "210000123456");
        assertTrue(fetch(a).startsWith("Customer Name=Farah Khan"));
        assertTrue(pay(a, null).startsWith("Piped Gas of Rs 654.00 for 210000123456 (Mahanagar Gas) is successful"));
        assertEquals("499346.00", balance("admin"));
    }

    /**
     * This screen asks no PIN even for ret1, whose session asks one elsewhere. 5000.00 − 320.00
     * leaves 4680.00, and the number field stays editable after paying.
     */
    @Test
    public void waterBillIsPaidAndItsScreenAsksNoPin() {
        signIn("ret1");
        Water a = open(Water.class, "DJB", "Water");
        type(a, R.id.etMobile, "1000200030");
        assertTrue(fetch(a).contains("Zone=South"));
        assertTrue(pay(a, null).startsWith("Water of Rs 320.00 for 1000200030 (Delhi Jal Board) is successful"));
        assertEquals("4680.00", balance("ret1"));
        assertTrue(a.findViewById(R.id.etMobile).isEnabled());
    }

    /**
     * The date is typed as 15-08-1985 and recorded in field1 as 15-Aug-1985. The amount label here
     * carries the "Amount" prefix.
     */
    @Test
    public void insurancePremiumIsFetchedAndPaidForThePolicyAndDate() {
        signIn("ret1");
        Insurance a = open(Insurance.class, "BHARTI", "Insurance");
        assertEquals(View.VISIBLE, a.findViewById(R.id.etFrom).getVisibility());
        type(a, R.id.etMobile, "50012345");
        type(a, R.id.etFrom, "15-08-1985");
        assertTrue(fetch(a).startsWith("Policy Holder=Arjun Mehta"));
        assertEquals("Amount ₹ 2500.00", ((TextView) a.findViewById(R.id.tvAmount)).getText().toString());
        assertTrue(pay(a, "4444").contains("Rs 2500.00 for 50012345 (Bharti AXA Life)"));
        assertEquals("15-Aug-1985", lastTxn("ret1").extra.get("field1"));
        assertEquals("0.00", bill("50012345").get("amount"));
    }

    /**
     * Spinner position 2 reveals the number field, and its mode label, "Loan Account Number", is
     * what the payment records in field1.
     */
    @Test
    public void loanEmiIsPaidByThePaymentModeChosen() {
        signIn("ret1");
        LoanRepayment a = open(LoanRepayment.class, "BAF", "Loan Repayment");
        ((Spinner) a.findViewById(R.id.sp)).setSelection(2);
        assertTrue(idleUntil(() -> a.findViewById(R.id.etMobile).getVisibility() == View.VISIBLE));
        type(a, R.id.etMobile, "4000123456");
        assertTrue(fetch(a).contains("EMI Due=05-07-2024"));
        assertTrue(pay(a, "4444").startsWith("Loan Repayment of Rs 3200.00 for 4000123456 (Bajaj Finance) is successful"));
        assertEquals("Loan Account Number", lastTxn("ret1").extra.get("field1"));
    }

    /**
     * Paying 350.00 from 5000.00 leaves 4650.00.
     */
    @Test
    public void cableTvBillIsPaid() {
        signIn("ret1");
        CableTV a = open(CableTV.class, "HATHWAY", "Cable TV");
        type(a, R.id.etMobile, "1100223344");
        assertTrue(fetch(a).startsWith("Subscriber Name=Pooja Nair"));
        assertTrue(pay(a, "4444").startsWith("Cable TV of Rs 350.00 for 1100223344 (Hathway Cable) is successful"));
        assertEquals("4650.00", balance("ret1"));
    }

    /**
     * When the bill leaves the amount open, etAmount shows and an empty amount is refused before
     * any call. Paying 1000 leaves 1100.00 on the bill, so it started at 2100.00.
     */
    @Test
    public void typedAmountIsPaidWhenTheBillLeavesItOpen() {
        signIn("ret1");
        LoanRepayment a = open(LoanRepayment.class, "HOMECR", "Loan Repayment");
        type(a, R.id.etMobile, "3300445566");
        fetch(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.etAmount).getVisibility());
        a.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter amount", error(a, R.id.etAmount));
        type(a, R.id.etAmount, "1000");
        assertTrue(pay(a, "4444").contains("Rs 1000.00 for 3300445566"));
        assertEquals("1100.00", bill("3300445566").get("amount"));
    }

    /**
     * Every fetch and list call here fails to connect and must end in "Error" with its progress
     * hidden. The last two calls check only that their progress closes, since failed asserts that
     * before returning.
     */
    @Test
    public void aFetchOrListWhoseCallFailsHidesTheProgressAndSaysSo() {
        signIn("ret1");
        backend.stop();
        Electricity bescom = open(Electricity.class, "BESCOM", "Electricity");
        type(bescom, R.id.etMobile, "9876543210");
        assertEquals("Error", failed(bescom.findViewById(R.id.bttnFetch)));
        assertEquals("Error", failed(open(Electricity.class, "MSEDC", "Electricity").findViewById(R.id.imgSubdivisioncode)));
        Gas indane = indane();
        assertEquals("Error", failed(indane.findViewById(R.id.bttnFetch)));
        PipedGas mgl = open(PipedGas.class, "MGL", "Piped Gas");
        type(mgl, R.id.etMobile, "210000123456");
        assertEquals("Error", failed(mgl.findViewById(R.id.bttnFetch)));
        CableTV hathway = open(CableTV.class, "HATHWAY", "Cable TV");
        type(hathway, R.id.etMobile, "1100223344");
        assertEquals("Error", failed(hathway.findViewById(R.id.bttnFetch)));
        LoanRepayment homecr = open(LoanRepayment.class, "HOMECR", "Loan Repayment");
        type(homecr, R.id.etMobile, "3300445566");
        assertEquals("Error", failed(homecr.findViewById(R.id.bttnFetch)));

        LoanRepayment baf22 = open(LoanRepayment.class, "BAF22", "Loan Repayment");
        assertEquals(View.VISIBLE, baf22.findViewById(R.id.imgSubdivisioncode).getVisibility());
        failed(baf22.findViewById(R.id.imgSubdivisioncode));
        failed(open(CableTV.class, "JHAR", "Cable TV").findViewById(R.id.imgSubdivisioncode));
    }

    @Test
    public void aPaymentWhoseCallFailsHidesTheProgressAndSaysSo() {
        signIn("ret1");
        Electricity bescom = open(Electricity.class, "BESCOM", "Electricity");
        type(bescom, R.id.etMobile, "9876543210");
        // The bills are fetched while the backend is up; it is stopped only before paying, so only
        // the payment call fails.
        fetch(bescom);
        Gas indane = indane();
        fetch(indane);
        PipedGas mgl = open(PipedGas.class, "MGL", "Piped Gas");
        type(mgl, R.id.etMobile, "210000123456");
        fetch(mgl);
        Insurance bharti = open(Insurance.class, "BHARTI", "Insurance");
        type(bharti, R.id.etMobile, "50012345");
        type(bharti, R.id.etFrom, "15-08-1985");
        fetch(bharti);
        backend.stop();
        for (Activity a : new Activity[]{bescom, indane, mgl, bharti}) {
            // Cleared per screen so failed cannot pick up the previous screen's "Error" toast.
            ShadowToast.reset();
            assertEquals(a.getClass().getSimpleName(), "Error", payFailed(a));
        }
    }

    @Test
    public void anEmptyPickListCanBeSearchedAndCableTvOffersThePaymentModes() {
        signIn("ret1");
        // With both pick tables emptied, each picker must open, accept a search and show zero rows
        // without failing.
        backend.store.table("billingunit").clear();
        backend.store.table("gasagency").clear();
        for (Activity a : new Activity[]{open(Electricity.class, "MSEDC", "Electricity"), open(Gas.class, "HPG", "Book A Cylinder"), open(PipedGas.class, "HPG", "Piped Gas")}) {
            // The electricity form uses the subdivision icon; both gas forms use the agency icon.
            a.findViewById(a instanceof Electricity ? R.id.imgSubdivisioncode : R.id.imgGascode).performClick();
            assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null));
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search)).setText("pune");
            assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getCount());
            ShadowDialog.getLatestDialog().dismiss();
        }

        // A cable TV screen opened with this opcode offers the same payment-mode spinner as the
        // loan screen, and position 2 reveals the number field.
        CableTV baf = open(CableTV.class, "BAF", "Cable TV");
        ((Spinner) baf.findViewById(R.id.sp)).setSelection(2);
        assertTrue(idleUntil(() -> baf.findViewById(R.id.etMobile).getVisibility() == View.VISIBLE));
        type(baf, R.id.etMobile, "4000123456");
        assertTrue(fetch(baf).contains("EMI Due=05-07-2024"));
    }

    @Test
    public void emptyNumberUnknownNumberWrongPinAndLowBalanceAreRefused() {
        signIn("ret1");
        Electricity a = open(Electricity.class, "BESCOM", "Electricity");
        // Fetching with an empty number is refused on the field itself, before any call.
        a.findViewById(R.id.bttnFetch).performClick();
        assertEquals("Please enter number", error(a, R.id.etMobile));

        type(a, R.id.etMobile, "1111");
        fetch(a);
        // An unknown number gives a message and keeps the pay button hidden.
        assertEquals("No bill found for 1111", dialogText());
        assertEquals(View.GONE, a.findViewById(R.id.bttnRecharge).getVisibility());

        type(a, R.id.etMobile, "9876543210");
        fetch(a);
        // A wrong PIN is refused, leaving the balance at 5000.00 and the ledger empty.
        assertEquals("Invalid PIN", pay(a, "0000"));
        assertEquals("5000.00", balance("ret1"));
        assertNull(lastTxn("ret1"));

        // ret2 holds 100.00, less than the 320.00 water bill, so the payment is refused and the
        // balance stays unchanged.
        signIn("ret2");
        Water w = open(Water.class, "DJB", "Water");
        w.findViewById(R.id.bttnFetch).performClick();
        assertEquals("Please Enter Consumer Number", error(w, R.id.etMobile));
        type(w, R.id.etMobile, "1000200030");
        fetch(w);
        assertEquals("Insufficient balance", pay(w, null));
        assertEquals("100.00", balance("ret2"));
    }
}
