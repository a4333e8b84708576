/*
 * Robolectric tests of the report screens. Each test seeds ledger lines in one of two ways: a real
 * recharge request, or a line posted straight to the backend store. It then signs a user in,
 * builds the screen and polls with idleUntil until the grid, table or tiles fill, then changes
 * filters and searches again. The operator seeded before each test takes a 2% commission, so every
 * amount below can be worked out: a recharge of 200 costs 196 and earns 4. The helpers turn
 * rendered views back into plain strings so that rows and tiles can be compared as text.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TimeZone;

import backend.Row;
import backend.Txn;
import backend.User;

/** The reports: recharge history, account report, daily statement and downline transactions, read from the ledger. */
public class ReportsTest extends AppTest {

    /**
     * Runs before each test. It seeds one Mobile operator with code RPT and a Percentage
     * commission of 2 for package 1. Every cost, commission and balance asserted below is derived
     * from that 2.
     */
    @Before
    public void operatorWithCommission() {
        Row op = backend.store.insert("operator", "Name", "Report Telecom", "Code", "RPT", "Service", "Mobile", "Image", "");
        backend.store.insert("comm", "package", "1", "operator", op.get("Id"), "setper", "2", "Chargetype", "Percentage");
    }

    @Test
    public void rechargeHistoryListsTheUsersRechargesNarrowedByDateStatusAndNumber() {
        // A password holding @, + and & only reaches the server intact if every request
        // URL-encodes it, which recharge() below does with URLEncoder.
        backend.store.user("ret1").put("password", "Ret@1+&2");
        Txn old = recharge("ret1", "9876500001", "50");
        // Moved five days back so that it falls outside the default range of today.
        old.time = old.time.minusDays(5);
        Txn first = recharge("ret1", "9876500001", "100");
        Txn pending = recharge("ret1", "9876500002", "200");
        pending.status = "Pending";
        // Another user's recharge, which must never show in ret1's history.
        recharge("ret2", "9876500003", "10");
        signIn("ret1");
        Rechargehistory screen = Robolectric.buildActivity(Rechargehistory.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        // The default range is today, so only pending and first remain.
        assertTrue(idleUntil(() -> count(grid) == 2));
        String top = text(grid.getAdapter().getView(0, null, grid));
        // Newest line first. Its cost is 200 less 2% = 196, and its balance is ret1's 5000 less
        // the costs 49, 98 and 196, which gives 4657.00.
        assertTrue(top, top.contains("Report Telecom") && top.contains("9876500002") && top.contains("Pending")
                && top.contains("Amount ₹ 200.00  Cost ₹ 196.00") && top.contains("Commission ₹ 4.00")
                && top.contains("Balance ₹ 4657.00") && top.contains("Txn Id " + pending.id));

        Spinner status = screen.findViewById(R.id.spUsers);
        assertEquals(" - All - ", status.getAdapter().getItem(0));
        // The status filter only takes effect when Search is pressed.
        select(status, "Pending");
        screen.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> count(grid) == 1));
        assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("9876500002"));

        // Back to all statuses. The partial number 500001 matches only 9876500001, and a From date
        // five days back brings the old line into range, newest first.
        select(status, " - All - ");
        ((EditText) screen.findViewById(R.id.etNo)).setText("500001");
        ((EditText) screen.findViewById(R.id.etFrom)).setText(day(-5));
        screen.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> count(grid) == 2));
        assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("Txn Id " + first.id));
        assertTrue(text(grid.getAdapter().getView(1, null, grid)).contains("Txn Id " + old.id));

        MaterialToolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menuSearch).getActionView()).setQuery("50.00", false);
        assertEquals(1, count(grid));
        assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("Txn Id " + old.id));
    }

    @Test
    public void accountReportShowsTheLedgerWithRunningBalanceNarrowedByDateAndType() {
        // Three days old: it is left out of today's rows but still raises the running balance by
        // 300.
        post("ret1", "Add Money", "Main", "Cr", "300", "").time = LocalDateTime.now().minusDays(3);
        Txn credit = post("ret1", "Credit", "Main", "Cr", "500", "dist1");
        Txn recharge = recharge("ret1", "9876500001", "100");
        Txn transfer = post("ret1", "Money Transfer", "DMR", "Dr", "1010", "");
        signIn("ret1");
        AccountReport screen = Robolectric.buildActivity(AccountReport.class).setup().get();
        TableLayout table = screen.findViewById(R.id.table);
        // A header row plus today's three lines.
        assertTrue(idleUntil(() -> table.getChildCount() == 4));
        assertEquals("ID CREDIT DEBIT BALANCE TYPE USER DATE", cells(table, 0));
        // Main wallet: 5000 + 300 + 500 = 5800. The recharge then debits its cost of 98, not its
        // amount of 100, leaving 5702.
        assertTrue(cells(table, 1).startsWith(credit.id + " 500.00 0.00 5800.00 CREDIT DIST1 "));
        assertTrue(cells(table, 2).startsWith(recharge.id + " 0.00 98.00 5702.00 RECHARGE RET1 "));
        // The transfer is on the DMR wallet, so its balance follows that wallet (3000 - 1010 =
        // 1990) and its type carries the wallet name.
        assertTrue(cells(table, 3).startsWith(transfer.id + " 0.00 1010.00 1990.00 MONEY TRANSFER (DMR) RET1 "));

        // Filtering on type leaves the header and the single recharge.
        select(screen.findViewById(R.id.spUsers), "Recharge");
        screen.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> table.getChildCount() == 2));
        assertTrue(cells(table, 1).startsWith(recharge.id + " "));
    }

    @Test
    public void dailyStatementTotalsTheDaysLinesOfBothWalletsAndAnEmptyDayShowsNoMovement() {
        // Three days old, so it lands in the opening balance rather than in today's totals.
        post("ret1", "Add Money", "Main", "Cr", "300", "").time = LocalDateTime.now().minusDays(3);
        post("ret1", "Credit", "Main", "Cr", "500", "dist1");
        recharge("ret1", "9876500001", "100");
        // A debit by dist1, which is counted in the BalTransfer tile.
        post("ret1", "Debit", "Main", "Dr", "50", "dist1");
        Txn transfer = post("ret1", "Money Transfer", "DMR", "Dr", "1010", "");
        // Amount and surcharge are split from the posted cost of 1010, so the DMR tiles show 1000
        // recharged and 10 surcharge.
        transfer.amount = new BigDecimal("1000.00");
        transfer.surcharge = new BigDecimal("10.00");
        User u = signIn("ret1");
        Acstmt screen = Robolectric.buildActivity(Acstmt.class).setup().get();
        TextView name = screen.findViewById(R.id.tvUsername);
        // The name is filled from the reply, so it marks that the tiles have loaded.
        assertTrue(idleUntil(() -> name.length() > 0));
        assertEquals("Ravi Retail (9800000004)", name.getText().toString());
        // Main wallet tiles: opening 5000 + 300 = 5300, closing 5300 + 500 - 98 - 50 = 5652, added
        // 500, transferred 50, recharged 100 at a commission of 2.
        assertTiles(screen, "", "5300.00", "5652.00", "500.00", "50.00", "100.00", "2.00", "0.00");
        // Suffix 2 is the DMR wallet: opening 3000, closing 3000 - 1010 = 1990.
        assertTiles(screen, "2", "3000.00", "1990.00", "0.00", "0.00", "1000.00", "0.00", "10.00");
        // Both closing tiles must equal the balances stored on the user.
        assertTrue(tile(screen, "CloBal").endsWith("₹ " + u.get("main")) && tile(screen, "CloBal2").endsWith("₹ " + u.get("dmr")));

        ((EditText) screen.findViewById(R.id.etFrom)).setText(day(-10));
        ((EditText) screen.findViewById(R.id.etTo)).setText(day(-9));
        // A range ten to nine days back holds no lines, so opening and closing both show 5000 and
        // every total is zero. The wait is on OpBal, which reads 5300 until the new reply lands.
        shadowOf(screen).clickMenuItem(R.id.mybutton);
        assertTrue(idleUntil(() -> tile(screen, "OpBal").endsWith("₹ 5000.00")));
        assertTiles(screen, "", "5000.00", "5000.00", "0.00", "0.00", "0.00", "0.00", "0.00");
    }

    @Test
    public void downlineTransactionsListTheDownlinesLinesNarrowedByDateAndUser() {
        Txn ret1 = recharge("ret1", "9876500001", "100");
        // Two days old, so the default range of today leaves it out.
        recharge("ret1", "9876500009", "20").time = LocalDateTime.now().minusDays(2);
        Txn ret2 = recharge("ret2", "9876500003", "10");
        // dist1's own recharge, which must not appear among its downline's lines.
        recharge("dist1", "9876500004", "30");
        signIn("dist1");
        DownlineReport screen = Robolectric.buildActivity(DownlineReport.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        // Newest first: ret2's line, then ret1's line from today.
        assertTrue(idleUntil(() -> count(grid) == 2));
        assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("User ret2 Report Telecom Mobile 9876500003"));
        assertTrue(text(grid.getAdapter().getView(1, null, grid)).contains("Txn Id " + ret1.id));

        Spinner users = screen.findViewById(R.id.spUsers);
        // Three choices, one of them labelled "Rina Retail (ret2)".
        assertEquals(3, users.getAdapter().getCount());
        select(users, "Rina Retail (ret2)");
        screen.findViewById(R.id.bttnSearch).performClick();
        assertTrue(idleUntil(() -> count(grid) == 1));
        assertTrue(text(grid.getAdapter().getView(0, null, grid)).contains("Txn Id " + ret2.id));
    }

    @Test
    public void reportsOfARangeWithoutLinesSayNoDataAndAStaleSessionIsRefused() {
        // The only line is yesterday's, so the default range of today is empty.
        recharge("ret1", "9876500001", "100").time = LocalDateTime.now().minusDays(1);
        signIn("ret1");
        GridView grid = Robolectric.buildActivity(Rechargehistory.class).setup().get().findViewById(R.id.gridView);
        assertTrue(idleUntil(() -> "No data found".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, count(grid));

        ShadowToast.reset();
        TableLayout table = Robolectric.buildActivity(AccountReport.class).setup().get().findViewById(R.id.table);
        assertTrue(idleUntil(() -> "No data found".equals(ShadowToast.getTextOfLatestToast())));
        // Only the header row remains.
        assertEquals(1, table.getChildCount());

        // Changing the stored password makes the app's saved sign-in stale, so the statement's
        // call is refused and the server's message shows in a dialog.
        backend.store.user("ret1").put("password", "Changed@1");
        Robolectric.buildActivity(Acstmt.class).setup();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Invalid user name or password", dialogText());
    }

    @Test
    public void aDatePickedWestOfUtcIsTheDayPicked() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // New York is behind UTC, so the picker's UTC-midnight millis for 15 March, read in local
        // time, fall on the evening of 14 March. The fields must still show the 15th.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            signIn("dist1");
            long picked = LocalDate.of(2024, 3, 15).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            for (Class<? extends AppCompatActivity> c : List.of(Rechargehistory.class, AccountReport.class, DownlineReport.class, Acstmt.class)) {
                AppCompatActivity screen = Robolectric.buildActivity(c).setup().get();
                for (int field : new int[]{R.id.etFrom, R.id.etTo}) {
                    // OK on the preset must give today's date.
                    assertEquals(c.getSimpleName(), day(0), pickDate(screen, field, null));
                    // The date that was picked, not the day before.
                    assertEquals(c.getSimpleName(), "15-03-2024", pickDate(screen, field, picked));
                }
            }
        } finally {
            // Restores the JVM-wide default so that later tests keep their own zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aReportWhoseCallsFailHidesTheProgressAndSaysSo() {
        signIn("dist1");
        // With the backend stopped, every call the screens make fails.
        backend.stop();
        for (Class<? extends Activity> c : List.of(Acstmt.class, Rechargehistory.class, AccountReport.class, DownlineReport.class)) {
            ShadowToast.reset();
            Activity screen = Robolectric.buildActivity(c).setup().get();
            // One failed request for the statement and two for each other screen, each showing an
            // "Error" toast.
            int calls = c == Acstmt.class ? 1 : 2;
            assertTrue(c.getSimpleName(), idleUntil(() -> ShadowToast.shownToastCount() == calls));
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
            assertEquals(c.getSimpleName(), View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        }
    }

    /** Opens a date field's picker and confirms the given day (UTC midnight, as the picker gives it), or with OK its preset; answers the field. */
    @SuppressWarnings("unchecked")
    private static String pickDate(AppCompatActivity screen, int field, Long day) throws Exception {
        // Idling after the click lets the picker fragment be shown before it is looked up.
        screen.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // MATERIAL_DATE_PICKER is the tag under which the fragment is looked up.
        MaterialDatePicker<Long> picker = (MaterialDatePicker<Long>) screen.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER");
        if (day == null) {
            // Confirms whatever the picker was preset to.
            picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        } else {
            // Rather than driving the calendar UI, this reads the listeners the screen registered
            // from the picker's private field and calls each with the chosen millis, as OK would.
            Field listeners = MaterialDatePicker.class.getDeclaredField("onPositiveButtonClickListeners");
            listeners.setAccessible(true);
            for (Object l : (Iterable<?>) listeners.get(picker)) ((MaterialPickerOnPositiveButtonClickListener<Long>) l).onPositiveButtonClick(day);
            picker.dismiss();
        }
        // Lets the field update before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(field)).getText().toString();
    }

    private Txn recharge(String user, String number, String amount) {
        User u = backend.store.user(user);
        try {
            // The user's stored password is URL-encoded so that characters such as + and & survive
            // the query string.
            String reply = backend.answer("MobRecharge.aspx", "UserName=" + user + "&Password=" + URLEncoder.encode(u.get("password"), "UTF-8") + "&PIN=" + u.get("pin")
                    + "&pinsecurity=" + u.get("pinsecurity") + "&operatorcode=RPT&number=" + number + "&amount=" + amount, "");
            assertTrue(reply, reply.contains("<status>Success</status>"));
        } catch (Exception e) {
            // The checked exception from encoding or answering becomes a test failure.
            throw new AssertionError(e);
        }
        // The line the recharge just appended is the last entry in the ledger.
        return backend.store.ledger.get(backend.store.ledger.size() - 1);
    }

    private Txn post(String user, String category, String wallet, String drcr, String cost, String other) {
        Txn t = new Txn();
        t.user = user;
        t.category = category;
        t.wallet = wallet;
        t.drcr = drcr;
        // Amount and cost start equal; a test overrides amount or surcharge where they must
        // differ.
        t.amount = t.cost = new BigDecimal(cost);
        t.other = other;
        return backend.store.post(t);
    }

    private static String day(int offset) {
        // Gives the dd-MM-yyyy form the screens' date fields use. An offset of -5 gives the date
        // five days before today.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static int count(GridView grid) {
        // Gives 0 while no adapter is set, so idleUntil can poll before the first reply.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static void select(Spinner spinner, String label) {
        // The choices arrive from a call, so the method waits for the adapter before searching.
        assertTrue(idleUntil(() -> spinner.getAdapter() != null));
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Labels are matched exactly, spaces included, as with " - All - ".
            if (spinner.getAdapter().getItem(i).equals(label)) {
                spinner.setSelection(i);
                // One idle pass lets the selection listener run.
                idleUntil(() -> true);
                return;
            }
        }
        // A label that is not offered fails the test.
        throw new AssertionError("no choice " + label);
    }

    /** The texts of a view's visible text views, in order, joined by spaces. */
    private static String text(View v) {
        // An invisible or gone view adds nothing, and neither do the views under it.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (!(v instanceof ViewGroup)) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            // Empty texts are skipped, so exactly one space separates words.
            if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
        }
        return sb.toString();
    }

    private static String cells(TableLayout table, int row) {
        return text((TableRow) table.getChildAt(row));
    }

    private static String tile(Acstmt screen, String id) {
        // Resolves the tile's id by name at runtime, e.g. "bttnOpBal2" for the second wallet's
        // opening balance.
        return ((TextView) screen.findViewById(screen.getResources().getIdentifier("bttn" + id, "id", screen.getPackageName()))).getText().toString();
    }

    private static void assertTiles(Acstmt screen, String suffix, String... values) {
        String[] ids = {"OpBal", "CloBal", "AddBal", "BalTransfer", "TotalRecharge", "Commission", "Surcharge"};
        // Values follow the order of ids. Each tile must end with "₹ " and its value.
        for (int i = 0; i < ids.length; i++) assertTrue(tile(screen, ids[i] + suffix), tile(screen, ids[i] + suffix).endsWith("₹ " + values[i]));
    }
}
