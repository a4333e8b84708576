/*
 * Robolectric tests of the operator picker. Each test opens SelectOperatorFilter with a service
 * name in the rechargetype extra and waits for its list to hold that service's operators. Some
 * tests narrow the list by typing in the search field first. They then click the first row and
 * check the screen class and extras of the intent started, or, for a stale sign-in, the refusal.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** B0: the operator picker HomeFragment starts with "rechargetype" lists that service's operators and opens its screen. */
public class SelectOperatorFilterTest extends AppTest {

    @Before
    public void setUp() {
        // Registers Picasso's content provider, which Picasso needs for its context under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Runs before each test, so every picker is opened as ret1.
        signIn("ret1");
    }

    SelectOperatorFilter picker(String rechargetype) {
        // The service name travels in the rechargetype extra.
        Intent i = new Intent(context, SelectOperatorFilter.class).putExtra("rechargetype", rechargetype);
        return Robolectric.buildActivity(SelectOperatorFilter.class, i).setup().get();
    }

    static ListView operators(SelectOperatorFilter a, int count) {
        ListView list = a.findViewById(R.id.listView);
        // Polls until the row count is exactly count, which also detects when the list has
        // narrowed after a search.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    /** Picks the first operator shown; answers the intent of the screen it started. */
    static Intent pickFirst(SelectOperatorFilter a, ListView list) {
        // Clicking a row must also finish the picker.
        list.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void searchAndPickAnElectricityBoardOpensItsBillScreen() {
        SelectOperatorFilter a = picker("Electricity");
        ListView list = operators(a, 10);
        ((EditText) a.findViewById(R.id.etSearch)).setText("torr");
        // "torr" narrows the ten boards to Torrent Power alone, so the match ignores case.
        operators(a, 1);
        Intent next = pickFirst(a, list);
        assertEquals(Electricity.class.getName(), next.getComponent().getClassName());
        assertEquals("Torrent Power", next.getStringExtra("title"));
        assertEquals("TPL", next.getStringExtra("opcode"));
        assertEquals("http://logos.example/operator/tpl.png", next.getStringExtra("image"));
        // The service name is handed on to the next screen.
        assertEquals("Electricity", next.getStringExtra("rechargetype"));
    }

    @Test
    public void everyServiceOpensItsOwnScreen() {
        Object[][] routes = {
                {"Mobile", MobileRecharge.class}, {"Postpaid", MobileRecharge.class}, {"DTH", DTH.class},
                {"Data Card", Datacard.class}, {"DTH Connection", DTHConnection.class}, {"FASTag", FastagRecharge.class},
                {"Landline", Broadband.class}, {"Broadband", Broadband.class}, {"Electricity", Electricity.class},
                {"Book A Cylinder", Gas.class}, {"Piped Gas", PipedGas.class}, {"Insurance", Insurance.class},
                {"Water", Water.class}, {"Municipal Tax", Water.class}, {"Loan Repayment", LoanRepayment.class},
                {"Cable TV", CableTV.class}};
        for (Object[] route : routes) {
            String service = (String) route[0];
            // The expected count comes from the seeded operators for that service. The check that
            // it is above zero ensures every route is really exercised.
            int count = backend.store.rows("operator", o -> o.is("Service", service)).size();
            assertTrue(service, count > 0);
            SelectOperatorFilter a = picker(service);
            Intent next = pickFirst(a, operators(a, count));
            // The service name is shown on failure so the failing route is identifiable.
            assertEquals(service, ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            assertEquals(service, next.getStringExtra("rechargetype"));
            // DTH Connection also receives the operator's Id, which must match the operator named
            // by opcode.
            if (service.equals("DTH Connection")) {
                assertEquals(backend.store.operator(next.getStringExtra("opcode")).get("Id"), next.getStringExtra("id"));
            }
        }
    }

    @Test
    public void aStaleSessionGetsTheServersMessageAndNoOperators() {
        // Makes ret1's saved sign-in stale.
        backend.store.user("ret1").put("password", "Changed@1");
        SelectOperatorFilter a = picker("Water");
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // No adapter is ever set after the refusal.
        assertEquals(null, ((ListView) a.findViewById(R.id.listView)).getAdapter());
    }
}
