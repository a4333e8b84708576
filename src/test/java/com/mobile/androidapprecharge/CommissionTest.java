/*
 * Drives the commission screens under Robolectric against the test backend, checking what they
 * show and the rows they leave in backend.store. Shared helpers read the Comm screen into one
 * string, open a package on a set-commission screen and scroll an operator's row into view. Each
 * test signs in, opens a screen and edits a package or a rate. It then reads the result back from
 * a fresh screen, from another user's Comm view or from the "comm" table.
 */
package com.mobile.androidapprecharge;

import static com.mobile.androidapprecharge.UsersTest.clickInDialog;
import static com.mobile.androidapprecharge.UsersTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import backend.Row;

/** Commission: one's own rates, packages, and the commission of a package (user and administrator screens). */
public class CommissionTest extends AppTest {

    /** What the Comm screen shows: "group: operator amount; ..." for each service group. */
    static String commission() {
        // A new screen is built on each call, so it shows the rates of whoever is signed in at
        // that moment.
        Comm screen = Robolectric.buildActivity(Comm.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.lvExp);
        // The adapter is only set once loading finishes; asserting idleUntil makes a load that
        // never completes fail here rather than later with a null adapter.
        assertTrue(idleUntil(() -> list.getExpandableListAdapter() != null));
        ExpandableListAdapter a = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // Group views are requested as expanded with no view to reuse and are cast to
            // TextView, so each group heading adds its text and a colon.
            sb.append(((TextView) a.getGroupView(g, true, null, list)).getText()).append(':');
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, list);
                // Each child adds " operator amount;" and each group ends in a newline, so one
                // rate can be checked with contains on text like "group: operator 2.00 %;".
                sb.append(' ').append(((TextView) child.findViewById(R.id.tvOperator)).getText()).append(' ')
                        .append(((TextView) child.findViewById(R.id.tvAmount)).getText()).append(';');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The row of an operator in a commission list, scrolled into view. */
    static View row(RecyclerView list, List<GridItem> items, String operator) {
        int position = -1;
        // Every item is scanned without stopping, so the last item with that operator name wins;
        // with no match, position stays -1 and no view holder is found.
        for (int i = 0; i < items.size(); i++) if (items.get(i).getOperatorName().equals(operator)) position = i;
        list.scrollToPosition(position);
        // Scrolling only requests a layout; running the main looper lets it happen, so the holder
        // for the position exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** ActivitySetComm (or the administrator's) on a package: the list of its operators. */
    static RecyclerView openPackage(android.app.Activity screen, String pack) {
        // The user type is chosen before the package, and every package this class opens is picked
        // under Retailer.
        pick(screen.findViewById(R.id.spUsertype), "Retailer");
        pick(screen.findViewById(R.id.spCommPackage), pack);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for the operator list to be both filled and visible before any row is read.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE));
        return list;
    }

    /**
     * Returns the first stored commission row for the package and operator ids, or null when none
     * exists, which lets a test prove that a refused save stored nothing.
     */
    private Row comm(String pack, String operator) {
        for (Row c : backend.store.table("comm")) if (c.is("package", pack) && c.is("operator", operator)) return c;
        return null;
    }

    @Test
    public void commissionShowsTheUsersRatesGroupedByService() {
        signIn("ret1");
        String shown = commission();
        assertTrue(shown, shown.contains("Prepaid: Unity Mobile 2.00 %;"));
        assertTrue(shown, shown.contains("DTH: Unity DTH Rs 5.00;"));
    }

    @Test
    public void packagesAreCreatedRenamedAndDeleted() {
        MainActivity home = home("dist1");
        tap(home, R.id.grid_view_image_text1, "Comm. Settings");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_Create_Package).performClick();
        ActivityCreateCommPackage screen = next(home, ActivityCreateCommPackage.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for both the package list and the UserTypeData preference before the add dialog is
        // opened.
        assertTrue(idleUntil(() -> list.getAdapter() != null && context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("UserTypeData")));
        assertEquals(1, list.getAdapter().getItemCount());

        screen.findViewById(R.id.ll_add_new_comm_package).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing Add with an empty name sets the error on the TextInputLayout instead of
        // creating a package.
        add.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Enter Package Name", ((TextInputLayout) add.findViewById(R.id.etName)).getError().toString());
        ((TextInputLayout) add.findViewById(R.id.etName)).getEditText().setText("Gold Retail");
        pick(add.findViewById(R.id.spUsertype), "Retailer");
        add.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> "Package Gold Retail created".equals(dialogText())));
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 2));
        Row made = backend.store.find("package", "Name", "Gold Retail");
        // The new package is stored under the chosen user type and is owned by the distributor who
        // made it.
        assertEquals("Retailer dist1", made.get("Usertype") + " " + made.get("owner"));

        // Lets the list lay out its second row after the count changed, so that row's holder can
        // be looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.ll_Edit).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) edit.findViewById(R.id.etName)).getEditText().setText("Divya Retail Plan");
        edit.findViewById(R.id.bttnAdd).performClick();
        // Renaming to the name of an existing package is refused.
        assertTrue(idleUntil(() -> "Package Divya Retail Plan already exists".equals(dialogText())));
        edit.dismiss();
        // Reopening the edit dialog shows the old name, so the refused rename changed nothing.
        row.findViewById(R.id.ll_Edit).performClick();
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Gold Retail", ((TextInputLayout) edit.findViewById(R.id.etName)).getEditText().getText().toString());
        ((TextInputLayout) edit.findViewById(R.id.etName)).getEditText().setText("Platinum Retail");
        edit.findViewById(R.id.bttnAdd).performClick();
        assertTrue(idleUntil(() -> "Package Platinum Retail updated".equals(dialogText())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Platinum Retail", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_package)).getText().toString());
        // made was read before the rename and now holds the new name, so the update rewrote that
        // stored row in place.
        assertEquals("Platinum Retail", made.get("Name"));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_Delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "Package Platinum Retail deleted".equals(dialogText())));
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(backend.store.find("package", "Name", "Platinum Retail"));
    }

    @Test
    public void aCommissionSetOnAPackageIsReadBackAndEarnedByItsUsers() {
        signIn("dist1");
        ActivitySetComm screen = Robolectric.buildActivity(ActivitySetComm.class).setup().get();
        RecyclerView list = openPackage(screen, "Divya Retail Plan");
        View row = row(list, CustomAdapterSetComm.editModelArrayList, "Unity Mobile");
        assertEquals("Percentage", ((TextView) row.findViewById(R.id.tv_charge)).getText().toString());
        ((EditText) row.findViewById(R.id.etComm)).setText("1.5");
        row.findViewById(R.id.bttnUpdate).performClick();
        // The typed 1.5 is reported back with two decimals and its unit, as "1.50 %".
        assertTrue(idleUntil(() -> "Commission of Unity Mobile is now 1.50 %".equals(dialogText())));

        // A second screen reloads the package, so the values below come from what was saved, not
        // from the edited row.
        screen = Robolectric.buildActivity(ActivitySetComm.class).setup().get();
        row = row(openPackage(screen, "Divya Retail Plan"), CustomAdapterSetComm.editModelArrayList, "Unity Mobile");
        assertEquals("1.50", ((EditText) row.findViewById(R.id.etComm)).getText().toString());
        assertEquals("Your Profit : 1.50 %", ((TextView) row.findViewById(R.id.tv_your_profit)).getText().toString());

        // Puts ret2 on package 4, the one the rate was just set on, as the 1.50 % on its Comm
        // screen shows.
        backend.store.user("ret2").put("package", "4");
        signIn("ret2");
        assertTrue(commission().contains("Prepaid: Unity Mobile 1.50 %;"));
        Row mobile = backend.store.find("operator", "Id", "901");
        // The rate applied to 200 on operator 901 gives 200 × 1.50 / 100 = 3.00; BigDecimal.equals
        // also compares scale, so the result must carry two decimals.
        assertEquals(new BigDecimal("3.00"), backend.store.commission(backend.store.user("ret2"), mobile, new BigDecimal("200")));
    }

    @Test
    public void aUserCanNotPassOnMoreThanItsOwnCommissionNorSaveAnEmptyOne() {
        signIn("dist1");
        ActivitySetComm screen = Robolectric.buildActivity(ActivitySetComm.class).setup().get();
        RecyclerView list = openPackage(screen, "Divya Retail Plan");
        View row = row(list, CustomAdapterSetComm.editModelArrayList, "Unity DTH");
        EditText comm = row.findViewById(R.id.etComm);
        row.findViewById(R.id.bttnUpdate).performClick();
        // An empty value is stopped on the EditText itself before anything is sent.
        assertEquals("Enter Comm.", comm.getError().toString());
        comm.setText("9");
        row.findViewById(R.id.bttnUpdate).performClick();
        // 9 is over the distributor's own Rs 8.00 on this operator, so the save is refused.
        assertTrue(idleUntil(() -> "Commission on Unity DTH can not be more than your own Rs 8.00".equals(dialogText())));
        assertNull(comm("4", "902"));
        // No assertion follows; the step passes as long as rebinding the rows and then typing into
        // the EditText held from before raise nothing.
        list.getAdapter().notifyDataSetChanged();
        comm.setText("7");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAdministratorSetsChargeTypeAndApiRouting() throws Exception {
        MainActivity home = home("admin");
        // Waits until the APIData preference is stored before the admin screen is opened.
        assertTrue(idleUntil(() -> context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).contains("APIData")));
        tap(home, R.id.grid_view_image_text1, "Comm. Settings");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_Set_Commission).performClick();
        ActivitySetCommAdmin screen = next(home, ActivitySetCommAdmin.class);
        RecyclerView list = openPackage(screen, "Retailer Standard");
        View row = row(list, CustomAdapterSetCommAdmin.editModelArrayList, "Unity DTH");
        // Before any edit, this operator's row in the package shows a fixed Rs charge and the
        // expected first route.
        assertEquals("Rs", ((Spinner) row.findViewById(R.id.sp_charge_type)).getSelectedItem().toString());
        assertEquals("Beta Route", ((Spinner) row.findViewById(R.id.sp_api1)).getSelectedItem().toString());

        list.getAdapter().notifyDataSetChanged();
        ((EditText) row.findViewById(R.id.etComm)).setText("2");
        shadowOf(Looper.getMainLooper()).idle();
        // After the rebind the row is looked up again, so the spinners and field changed next are
        // those of the row now bound to this operator.
        row = row(list, CustomAdapterSetCommAdmin.editModelArrayList, "Unity DTH");
        pick(row.findViewById(R.id.sp_charge_type), "Percentage");
        pick(row.findViewById(R.id.sp_api2), "Gamma Route");
        ((EditText) row.findViewById(R.id.etComm)).setText("1.25");
        row.findViewById(R.id.bttnUpdate).performClick();
        assertTrue(idleUntil(() -> "Commission of Unity DTH is now 1.25 %".equals(dialogText())));
        Row saved = comm("1", "902");
        // The value, charge type and routes are saved together; api3 holds an empty string, which
        // leaves the trailing space in the expected text.
        assertEquals("1.25 Percentage 2 3 ", saved.get("setper") + " " + saved.get("Chargetype") + " " + saved.get("api1") + " " + saved.get("api2") + " " + saved.get("api3"));
        signIn("ret1");
        // ret1's Comm screen shows the rate the administrator just set on Retailer Standard.
        assertTrue(commission().contains("DTH: Unity DTH 1.25 %;"));
    }
}
