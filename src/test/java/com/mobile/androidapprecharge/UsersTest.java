/*
 * Drives the downline screens in Robolectric against the test backend that AppTest provides:
 * adding a user, moving money between an upline's and a downline's wallets, and the downline
 * lists. Each test signs in as a seeded user, builds a screen, fills it through the small helpers
 * at the top, then waits with idleUntil for the reply before checking both the screen and
 * backend.store. The helpers share a pattern: they change views directly and then run the main
 * looper so that posted work (listeners, replies) has happened before anything is asserted. The
 * last test stops the backend and checks that each screen takes its progress down and reports
 * "Error".
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Txn;
import backend.User;

/** Users: add a downline user, credit and debit its wallets, the downline lists. */
public class UsersTest extends AppTest {

    static void type(Activity screen, int field, String text) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().setText(text);
    }

    /** Waits for a spinner's choices and picks one. */
    static void pick(Spinner spinner, String choice) {
        // The wait needs more than one item, not just an adapter, because the choices are only
        // known to be loaded once there is an entry past the first; without it the loop below
        // could run over a list not yet filled.
        assertTrue(idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1));
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The loop does not stop at the first match, so with duplicate labels the last one is
            // chosen; animate=false keeps the selection synchronous.
            if (spinner.getAdapter().getItem(i).toString().equals(choice)) spinner.setSelection(i, false);
        }
        // If no item matched, the selection stays where it was and this fails with the missing
        // choice in the message.
        assertEquals(choice, spinner.getSelectedItem().toString());
        // Runs the selection listener, which is posted, so the screen can react (for example by
        // loading the next spinner) before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the progress dialog (CustomProgress) is up. */
    static boolean progressShowing() {
        // The exact class check counts only plain Dialog instances, so AlertDialogs and other
        // subclasses shown on top are not mistaken for the progress dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getClass() == Dialog.class && d.isShowing()) return true;
        return false;
    }

    static void clickInDialog(int id) {
        // Only the most recently shown dialog is searched, so callers must click in the order the
        // dialogs open.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The rows a downline list shows, as "username mobile;". */
    static String rows(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter inflate a fresh row each time, so
            // the text read is what that position binds and not a recycled row; an empty adapter
            // gives "".
            View row = grid.getAdapter().getView(i, null, grid);
            sb.append(((TextView) row.findViewById(R.id.tvUsername)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvNumber)).getText()).append(';');
        }
        return sb.toString();
    }

    /**
     * Fills every field except the username, so each test decides whether the username is present,
     * free or taken.
     */
    private Adduser addUserScreen(String type, String pack) {
        Adduser screen = Robolectric.buildActivity(Adduser.class).setup().get();
        pick(screen.findViewById(R.id.spUsertype), type);
        pick(screen.findViewById(R.id.spPackage), pack);
        type(screen, R.id.etName, "Mohan Shop");
        type(screen, R.id.etNumber, "9800000011");
        type(screen, R.id.etAddress, "4 Station Road");
        type(screen, R.id.etEmail, "mohan@example.com");
        return screen;
    }

    @Test
    public void aDistributorAddsARetailerAndSeesItInTheRetailerList() {
        signIn("dist1");
        Adduser screen = addUserScreen("Retailer", "Divya Retail Plan");
        type(screen, R.id.etUsername, "ret3");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Retailer ret3 added. The password and PIN are sent to 9800000011", dialogText());
        // A successful add clears the username field so another user can be entered at once.
        assertEquals("", ((TextInputLayout) screen.findViewById(R.id.etUsername)).getEditText().getText().toString());
        User added = backend.store.user("ret3");
        assertEquals("dist1", added.get("parent"));
        // The chosen plan reaches the store as the id "4", not as the label shown in the spinner.
        assertEquals("4", added.get("package"));
        assertEquals("Mohan Shop", added.get("name"));

        RetailerList list = Robolectric.buildActivity(RetailerList.class).setup().get();
        GridView grid = list.findViewById(R.id.gridView);
        // Two retailers already sit under dist1, so the new one makes three, listed in the order
        // the assertion shows.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 3));
        assertEquals("ret1 9800000004;ret2 9800000005;ret3 9800000011;", rows(grid));
    }

    @Test
    public void addingAUserNeedsEveryFieldAFreeUsernameAndTheRightToAdd() {
        signIn("dist1");
        Adduser screen = addUserScreen("Retailer", "Divya Retail Plan");
        TextInputLayout username = screen.findViewById(R.id.etUsername);
        screen.findViewById(R.id.bttnAdd).performClick();
        // Pressing Add with no username stops on the form: the error is set at once and no reply
        // is awaited.
        assertEquals("Please enter username", username.getError().toString());

        type(screen, R.id.etUsername, "RET1");
        type(screen, R.id.etEmail, "");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter email", ((TextInputLayout) screen.findViewById(R.id.etEmail)).getError().toString());
        type(screen, R.id.etEmail, "mohan@example.com");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        // "RET1" clashes with the existing "ret1", so the check ignores letter case; the assertion
        // below shows the existing user was left as it was.
        assertEquals("Username RET1 is already taken", dialogText());
        assertEquals("Ravi Retail", backend.store.user("ret1").get("name"));

        signIn("ret1");
        Robolectric.buildActivity(Adduser.class).setup();
        // A retailer is refused when the screen opens, before any field is filled.
        assertTrue(idleUntil(() -> "You can not add users".equals(dialogText())));
    }

    private CreditBalance transfer(String user, boolean debit, boolean dmr, String amount) {
        CreditBalance screen = Robolectric.buildActivity(CreditBalance.class,
                new Intent(context, CreditBalance.class).putExtra("creditid", user)).setup().get();
        if (debit) ((RadioButton) screen.findViewById(R.id.rbDebit)).setChecked(true);
        if (dmr) ((RadioButton) screen.findViewById(R.id.rbDMR)).setChecked(true);
        type(screen, R.id.etAmount, amount);
        type(screen, R.id.etRemarks, "float");
        screen.findViewById(R.id.bttnAdd).performClick();
        // Add opens a confirmation dialog; its Submit sends the transfer, unless PIN security is
        // on, in which case a PIN dialog follows and the caller must fill it.
        clickInDialog(R.id.bttnSubmit);
        return screen;
    }

    @Test
    public void creditAndDebitMoveBothBalancesAndWriteTheLedger() {
        signIn("dist1");
        CreditBalance screen = transfer("ret1", false, false, "500");
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Rs 500.00 credited to ret1's Main wallet", dialogText());
        // 500 leaves dist1's Main wallet 20000.00 − 500 = 19500.00, shown on screen and also
        // written back to the "Balance" preference.
        assertTrue(((TextView) screen.findViewById(R.id.tvMain)).getText().toString().endsWith("19500.00"));
        assertEquals("19500.00", context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Balance", null));
        // ret1's Main wallet goes from 5000.00 to 5500.00; the credit is written as Cr on the
        // receiver and Dr on the sender, each naming the other user.
        assertEquals("5500.00", backend.store.user("ret1").get("main"));
        Txn in = backend.store.ledger("ret1").get(0);
        assertEquals("Credit Cr Main 500.00 dist1 float", in.category + " " + in.drcr + " " + in.wallet + " " + in.cost + " " + in.other + " " + in.remark);
        Txn out = backend.store.ledger("dist1").get(0);
        assertEquals("Credit Dr 500.00 ret1", out.category + " " + out.drcr + " " + out.cost + " " + out.other);

        // Both flags set gives a debit from the DMR wallet.
        screen = transfer("ret1", true, true, "200");
        assertTrue(idleUntil(() -> "Rs 200.00 debited from ret1's DMR wallet".equals(dialogText())));
        assertTrue(((TextView) screen.findViewById(R.id.tvDMR)).getText().toString().endsWith("10200.00"));
        // ret1's DMR wallet drops 3000.00 − 200 = 2800.00 while dist1's rises from 10000.00 to
        // 10200.00; the newest ledger line sits at index 0.
        assertEquals("2800.00", backend.store.user("ret1").get("dmr"));
        Txn back = backend.store.ledger("ret1").get(0);
        assertEquals("Debit Dr DMR", back.category + " " + back.drcr + " " + back.wallet);
    }

    @Test
    public void aTransferNeedsAnAmountTheRightPinAndEnoughBalance() {
        signIn("dist1");
        // Turning PIN security on makes every transfer below ask for a PIN in a further dialog.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("pinsecurity", "on").commit();
        CreditBalance screen = Robolectric.buildActivity(CreditBalance.class,
                new Intent(context, CreditBalance.class).putExtra("creditid", "ret1")).setup().get();
        screen.findViewById(R.id.bttnAdd).performClick();
        // An empty amount is rejected on the form before any dialog opens.
        assertEquals("Please Enter Amount", ((TextInputLayout) screen.findViewById(R.id.etAmount)).getError().toString());

        type(screen, R.id.etAmount, "100");
        screen.findViewById(R.id.bttnAdd).performClick();
        clickInDialog(R.id.bttnSubmit);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2)).setText("9999");
        clickInDialog(R.id.bttnOK);
        // A wrong PIN is refused with no money moved.
        assertTrue(idleUntil(() -> "Invalid PIN".equals(dialogText())));

        // 25000 is more than dist1's 20000.00 Main balance, so even with the right PIN the
        // transfer is refused.
        type(screen, R.id.etAmount, "25000");
        screen.findViewById(R.id.bttnAdd).performClick();
        clickInDialog(R.id.bttnSubmit);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2)).setText("3333");
        clickInDialog(R.id.bttnOK);
        assertTrue(idleUntil(() -> "Insufficient balance".equals(dialogText())));

        // ret2 holds 100.00 in Main, so debiting 101 fails on the downline's balance; transfer
        // stops at the PIN dialog because PIN security is still on.
        transfer("ret2", true, false, "101");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etRemarks2)).setText("3333");
        clickInDialog(R.id.bttnOK);
        assertTrue(idleUntil(() -> "Insufficient balance in ret2's Main wallet".equals(dialogText())));
        assertEquals("20000.00", backend.store.user("dist1").get("main"));
        // None of the three refusals changed a balance or wrote any ledger line.
        assertTrue(backend.store.ledger.isEmpty());
    }

    @Test
    public void downlineListsShowEachTypeBelowTheUserSearchAndOpenCreditBalance() {
        // The admin sees one super distributor below him.
        MDList sd = fromHome("admin", R.id.grid_view_image_text1, "Super Distributor List", MDList.class);
        GridView sdGrid = sd.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> sdGrid.getAdapter().getCount() == 1));
        assertEquals("sd1 9800000002;", rows(sdGrid));

        DistributorList dist = Robolectric.buildActivity(DistributorList.class).setup().get();
        GridView distGrid = dist.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> distGrid.getAdapter().getCount() == 1));
        assertEquals("dist1 9800000003;", rows(distGrid));

        RetailerList ret = Robolectric.buildActivity(RetailerList.class).setup().get();
        GridView retGrid = ret.findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> retGrid.getAdapter().getCount() == 2));
        ((TextView) ret.findViewById(R.id.etNo)).setText("rina");
        ret.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> retGrid.getAdapter().getCount() == 1));
        assertEquals("ret2 9800000005;", rows(retGrid));

        // Clicking a row opens CreditBalance for that user through the "creditid" extra.
        retGrid.getAdapter().getView(0, null, retGrid).performClick();
        Intent next = shadowOf(ret).getNextStartedActivity();
        assertEquals(CreditBalance.class.getName(), next.getComponent().getClassName());
        assertEquals("ret2", next.getStringExtra("creditid"));
    }

    @Test
    public void aCallThatFailsHidesTheProgressAndSaysSo() {
        signIn("dist1");
        Adduser screen = addUserScreen("Retailer", "Divya Retail Plan");
        type(screen, R.id.etUsername, "ret3");
        // From here on every server call fails.
        backend.stop();
        screen.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        // The failed add reports "Error" as a toast and the progress dialog is gone.
        assertFalse(progressShowing());
        ShadowToast.reset();
        Spinner usertype = screen.findViewById(R.id.spUsertype);
        // Moving the user type away and back, idling in between so each change fires its own
        // listener, reloads the package list; that load fails too and must hide the inline
        // progress bar.
        usertype.setSelection(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        usertype.setSelection(1, false);
        assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        transfer("ret1", false, false, "500");
        // A failed transfer reports through a dialog rather than a toast.
        assertTrue(idleUntil(() -> "Error".equals(dialogText())));
        assertFalse(progressShowing());

        RetailerList list = Robolectric.buildActivity(RetailerList.class).setup().get();
        // The list loads when it opens, so its failure appears once the inline progress bar is
        // hidden.
        assertTrue(idleUntil(() -> list.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }
}
