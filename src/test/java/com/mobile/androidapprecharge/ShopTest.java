/*
 * Robolectric tests of the shopping screens against the backend's shop tables: per-user dmcart
 * rows, dmaddress rows, dmorder rows, and ledger lines and wallet balances. The tests open a
 * screen directly or from home, click through it, then check the intents it started (class,
 * extras, and request code 200 when opened for a result), the dialog texts, and the rows the calls
 * left behind. The helpers read started intents, find the shown tab's product list, force a
 * RecyclerView layout so rows can be clicked, and read the texts and errors of TextInputLayout
 * fields.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.mobile.androidapprecharge.shopping.ActivityDigitalMall;
import com.mobile.androidapprecharge.shopping.ActivityDmCategory;
import com.mobile.androidapprecharge.shopping.DMAddAddress;
import com.mobile.androidapprecharge.shopping.DMCheckout;
import com.mobile.androidapprecharge.shopping.DMListViewAdapter;
import com.mobile.androidapprecharge.shopping.DMPlaceOrder;
import com.mobile.androidapprecharge.shopping.getDMSingleProduct;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Row;
import backend.Txn;

/** The Digital Mall: browsing, the product page, the cart, the delivery address and placing the order. */
public class ShopTest extends AppTest {

    @Before
    public void picasso() {
        // Runs before each test; Picasso needs its provider registered for the product images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void browseCategoriesSubCategoriesAndProducts() {
        ActivityDigitalMall mall = fromHome("ret1", R.id.grid_view_image_text, "Digital Mall", ActivityDigitalMall.class);
        GridView categories = mall.findViewById(R.id.gridView), strips = mall.findViewById(R.id.gvList), subcats = mall.findViewById(R.id.gvList2);
        // All three grids fill from calls, so the test waits for every adapter.
        assertTrue(idleUntil(() -> categories.getAdapter() != null && strips.getAdapter() != null && subcats.getAdapter() != null));
        assertEquals(2, categories.getAdapter().getCount());
        // The cart bar stays hidden while the cart is empty.
        assertEquals(View.GONE, mall.findViewById(R.id.ll_cart).getVisibility());

        // The second category opens its page at tab index 0.
        categories.performItemClick(null, 1, 1);
        assertStarts(mall, ActivityDmCategory.class, "title", "Personal Care", "opcode", "2", "index", "0");
        // The first row of subcategories; its second tile is Tea and Coffee under Grocery.
        LinearLayout teaTiles = subcats.getAdapter().getView(0, null, subcats).findViewById(R.id.llTiles);
        assertEquals("Tea and Coffee", ((TextView) teaTiles.getChildAt(1).findViewById(R.id.tvTileName)).getText().toString());
        teaTiles.getChildAt(1).performClick();
        // A subcategory tile opens its category's page at that subcategory's tab, here index 1.
        assertStarts(mall, ActivityDmCategory.class, "title", "Grocery", "opcode", "1", "index", "1");
        // A product tile inside a strip opens that product's page, whereas a click on the strip
        // row itself opens the whole category.
        View groceryStrip = strips.getAdapter().getView(0, null, strips);
        ((LinearLayout) groceryStrip.findViewById(R.id.llTiles)).getChildAt(0).performClick();
        assertStarts(mall, getDMSingleProduct.class, "Id", "101", "Name", "Basmati Rice", "GroupNo", "1");
        strips.performItemClick(groceryStrip, 0, 0);
        Intent grocery = assertStarts(mall, ActivityDmCategory.class, "title", "Grocery", "opcode", "1", "index", "0");

        ActivityDmCategory page = Robolectric.buildActivity(ActivityDmCategory.class, grocery).setup().get();
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        // Tabs and the shown tab's product list fill after the calls, so the test polls for all of
        // them.
        assertTrue(idleUntil(() -> tabs.getTabCount() == 2 && products(page) != null && products(page).getAdapter() != null));
        assertEquals("Rice and Atta", tabs.getTabAt(0).getText().toString());
        ListView list = products(page);
        assertEquals(2, list.getAdapter().getCount());
        View rice = list.getAdapter().getView(0, null, list);
        assertEquals("Basmati Rice", ((TextView) rice.findViewById(R.id.tvName1)).getText().toString());
        assertEquals("20% off", ((TextView) rice.findViewById(R.id.grid_item_off)).getText().toString());

        // Tapping the group of a product opens a bottom sheet listing its pack sizes.
        rice.findViewById(R.id.ll_group).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog));
        RecyclerView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.rv_more_data);
        assertEquals(2, sizes.getAdapter().getItemCount());
        // The second size opens product 102 in the same group, for a result.
        click(sizes, 1);
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(200, opened.requestCode);
        assertEquals("102", opened.intent.getStringExtra("Id"));
        assertEquals("1", opened.intent.getStringExtra("GroupNo"));
    }

    @Test
    public void productPagePicksAPackSizeAndAddsItToTheCart() {
        signIn("ret1");
        getDMSingleProduct page = Robolectric.buildActivity(getDMSingleProduct.class, product("101")).setup().get();
        TextView price = page.findViewById(R.id.mrpProduct), discount = page.findViewById(R.id.discountProduct), add = page.findViewById(R.id.AddToCart);
        RecyclerView sizes = page.findViewById(R.id.rv_more_data);
        // The first pack shows first: ₹120 at 20% off.
        assertTrue(idleUntil(() -> price.getText().length() > 0 && sizes.getAdapter() != null));
        assertEquals("₹120", price.getText().toString());
        assertEquals("20% off", discount.getText().toString());

        // Choosing the second pack changes both the price and the form of the discount text.
        click(sizes, 1);
        assertEquals("₹550", price.getText().toString());
        assertEquals("₹ 150 off", discount.getText().toString());
        add.performClick();
        // The button's text changing to SHOP MORE marks that the add call has finished.
        assertTrue(idleUntil(() -> add.getText().toString().equals("SHOP MORE")));
        assertEquals("1", cart("ret1").get(0).get("Qty"));
        assertEquals("102", cart("ret1").get(0).get("ProductId"));

        // A fresh mall reads the cart and shows one item at ₹ 550 in its bar.
        ActivityDigitalMall mall = Robolectric.buildActivity(ActivityDigitalMall.class).setup().get();
        TextView bar = mall.findViewById(R.id.tvItem);
        assertTrue(idleUntil(() -> bar.getText().length() > 0));
        assertEquals("1 item(s) ₹ 550", bar.getText().toString());
        assertEquals(View.VISIBLE, mall.findViewById(R.id.ll_cart).getVisibility());
        mall.findViewById(R.id.tvViewCart).performClick();
        assertStarts(mall, DMCheckout.class);

        while (shadowOf(page).getNextStartedActivityForResult() != null) ;
        // The loop above empties the queue of starts-for-result, so the request read below is the
        // one Buy Now makes. Buy Now adds the same pack again, raising its quantity to 2, before
        // opening checkout.
        page.findViewById(R.id.BuyNow).performClick();
        assertTrue(idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult buy = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(200, buy.requestCode);
        assertEquals(DMCheckout.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals("2", cart("ret1").get(0).get("Qty"));

        page.findViewById(R.id.fabWhatsapp).performClick();
        String chat = shadowOf(page).getNextStartedActivity().getDataString();
        // The chat link carries an Indian country code and the product name in its text.
        assertTrue(chat, chat.startsWith("https://api.whatsapp.com/send?phone=91") && chat.endsWith("&text=SubmitToOrder Basmati Rice"));

        // With the storage permission granted up front, sharing goes straight to the chooser.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        page.findViewById(R.id.img_share).performClick();
        assertTrue(idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared intent carries a stream extra.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addADeliveryAddressThenEditIt() {
        signIn("ret1");
        DMCheckout checkout = Robolectric.buildActivity(DMCheckout.class).setup().get();
        View add = checkout.findViewById(R.id.bttnAddAddress);
        // With no saved address, checkout offers the Add button.
        assertTrue(idleUntil(() -> add.getVisibility() == View.VISIBLE));
        add.performClick();
        assertTrue(checkout.isFinishing());
        // An empty Id opens the form to add a new address.
        DMAddAddress form = Robolectric.buildActivity(DMAddAddress.class, assertStarts(checkout, DMAddAddress.class, "Id", "")).setup().get();
        type(form, R.id.Pincode, "411001");
        type(form, R.id.Address1, "Flat 4, Lotus Court");
        type(form, R.id.Address2, "FC Road");
        type(form, R.id.City, "Pune");
        type(form, R.id.State, "Maharashtra");
        type(form, R.id.CustomerName, "Ravi Kumar");
        type(form, R.id.CustomerMobileNo, "9800000004");
        form.findViewById(R.id.bttnAddAddress).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("Address added successfully", dialogText());
        Row saved = backend.store.find("dmaddress", "user", "ret1");
        assertEquals("Pune", saved.get("City"));
        // The Landmark left blank is stored as the string "null".
        assertEquals("null", saved.get("LandMark"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // OK on the success dialog closes the form and starts checkout again.
        assertTrue(form.isFinishing());

        checkout = Robolectric.buildActivity(DMCheckout.class, assertStarts(form, DMCheckout.class)).setup().get();
        TextView address = checkout.findViewById(R.id.etAddress);
        assertTrue(idleUntil(() -> address.getText().length() > 0));
        // Checkout joins house, area, city and pincode into the shown address.
        assertEquals("Flat 4, Lotus Court  \nFC Road \nPune 411001", address.getText().toString());
        checkout.findViewById(R.id.imgEdit).performClick();
        // Editing passes the saved row's Id and fields to the form.
        form = Robolectric.buildActivity(DMAddAddress.class, assertStarts(checkout, DMAddAddress.class, "Id", saved.get("Id"), "City", "Pune")).setup().get();
        // The stored "null" landmark shows as an empty field.
        assertEquals("", ((TextInputLayout) form.findViewById(R.id.Landmark)).getEditText().getText().toString());
        type(form, R.id.City, "Pimpri");
        form.findViewById(R.id.bttnAddAddress).performClick();
        assertTrue(idleUntil(() -> "Address updated successfully".equals(dialogText())));
        // The same row is updated in place; the table still holds a single row.
        assertEquals("Pimpri", saved.get("City"));
        assertEquals(1, backend.store.table("dmaddress").size());
    }

    @Test
    public void addressFormAsksForEachMissingField() {
        signIn("ret1");
        // LandMark and Mobile2 arrive as the string "null", as they would for a stored address.
        Intent blank = new Intent(context, DMAddAddress.class).putExtra("Id", "").putExtra("LandMark", "null").putExtra("Mobile2", "null");
        DMAddAddress form = Robolectric.buildActivity(DMAddAddress.class, blank).setup().get();
        View save = form.findViewById(R.id.bttnAddAddress);
        // Each save stops at the first bad field, so the errors are found one at a time, in form
        // order.
        save.performClick();
        assertEquals("Enter valid pincode", error(form, R.id.Pincode));
        type(form, R.id.Pincode, "411001");
        save.performClick();
        assertEquals("Enter House no.", error(form, R.id.Address1));
        type(form, R.id.Address1, "12");
        type(form, R.id.Address2, "FC Road");
        type(form, R.id.City, "Pune");
        type(form, R.id.State, "Maharashtra");
        save.performClick();
        assertEquals("Enter customer name", error(form, R.id.CustomerName));
        type(form, R.id.CustomerName, "Ravi");
        // Five digits is too short for a mobile number.
        type(form, R.id.CustomerMobileNo, "98000");
        save.performClick();
        assertEquals("Enter valid mobile no.", error(form, R.id.CustomerMobileNo));
        // No save call is made, and so no dialog or row results.
        assertNull(dialogText());
        assertTrue(backend.store.table("dmaddress").isEmpty());
    }

    @Test
    public void placeTheOrderForTheCartAndAddress() {
        signIn("ret1");
        // Products 101 and 103 each at quantity 1; 101 is rice at 120, so 103 costs 360 - 120 =
        // 240.
        backend.store.insert("dmcart", "user", "ret1", "ProductId", "101", "Qty", "1");
        backend.store.insert("dmcart", "user", "ret1", "ProductId", "103", "Qty", "1");
        address("ret1");
        DMCheckout checkout = Robolectric.buildActivity(DMCheckout.class).setup().get();
        GridView lines = checkout.findViewById(R.id.gridView);
        TextView grand = checkout.findViewById(R.id.tvGrandTotalPrice);
        assertTrue(idleUntil(() -> lines.getAdapter() != null && grand.getText().length() > 0));
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals("₹ 360", text(checkout, R.id.tvTotalAmount1));
        assertEquals("₹ 20", text(checkout, R.id.tvTotalShippingFee));
        // Items 360 plus shipping 20 gives 380.
        assertEquals("₹ 380", grand.getText().toString());

        View rice = lines.getAdapter().getView(0, null, lines);
        assertEquals("₹ 120 x 1", ((TextView) rice.findViewById(R.id.tvPrice)).getText().toString());
        // A second rice raises that line to 240 and the grand total to 240 + 240 + 20 = 500.
        rice.findViewById(R.id.bttnPlus).performClick();
        assertTrue(idleUntil(() -> grand.getText().toString().equals("₹ 500")));
        assertEquals("₹ 240", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tvAmount)).getText().toString());

        checkout.findViewById(R.id.bttnPlace).performClick();
        assertTrue(idleUntil(() -> shadowOf(checkout).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult place = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(200, place.requestCode);
        DMPlaceOrder order = Robolectric.buildActivity(DMPlaceOrder.class, place.intent).setup().get();
        // The order screen reads the payable amount from a call.
        assertTrue(idleUntil(() -> text(order, R.id.tvOrderAmount).equals("Amount payable ₹ 500")));
        order.findViewById(R.id.bttnOrder).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        Row placed = backend.store.find("dmorder", "user", "ret1");
        assertTrue(dialogText(), dialogText().startsWith("Your order " + placed.get("Id") + " of Rs 500.00 is placed."));
        // ret1's main wallet goes from 5000 to 4500 and the cart is emptied.
        assertEquals("4500.00", backend.store.user("ret1").get("main"));
        assertTrue(cart("ret1").isEmpty());
        Txn t = backend.store.ledger("ret1").get(0);
        assertEquals("Order", t.category);
        assertEquals("500.00", t.amount.toPlainString());
        // The ledger line links to the order through its OrderId extra.
        assertEquals(placed.get("Id"), t.extra.get("OrderId"));
        assertEquals("Basmati Rice 1 kg x 2; Whole Wheat Atta 5 kg x 1", placed.get("Items"));

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(order.isFinishing());
        // Handing RESULT_OK back to checkout closes it as well.
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        shadowOf(checkout).receiveResult(place.intent, Activity.RESULT_OK, null);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void anOrderNeedsAnAddressItemsAndEnoughBalance() {
        // ret2's main wallet holds 100.00, less than the 550 pack in the cart.
        signIn("ret2");
        backend.store.insert("dmcart", "user", "ret2", "ProductId", "102", "Qty", "1");
        DMCheckout checkout = Robolectric.buildActivity(DMCheckout.class).setup().get();
        assertTrue(idleUntil(() -> checkout.findViewById(R.id.bttnAddAddress).getVisibility() == View.VISIBLE));
        checkout.findViewById(R.id.bttnPlace).performClick();
        // The missing address is caught on the click itself, with no call made and no wait.
        assertEquals("Please add delivery address", dialogText());

        address("ret2");
        // Opened with no extras; the order call itself refuses the order for lack of balance.
        DMPlaceOrder order = Robolectric.buildActivity(DMPlaceOrder.class).setup().get();
        order.findViewById(R.id.bttnOrder).performClick();
        assertTrue(idleUntil(() -> "Insufficient balance".equals(dialogText())));
        // After the refusal the order screen stays open, and the wallet, cart and ledger are all
        // unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertFalse(order.isFinishing());
        assertEquals("100.00", backend.store.user("ret2").get("main"));
        assertEquals(1, cart("ret2").size());
        assertTrue(backend.store.ledger("ret2").isEmpty());

        // Emptying the cart shows the empty-cart view.
        backend.store.table("dmcart").clear();
        DMCheckout empty = Robolectric.buildActivity(DMCheckout.class).setup().get();
        assertTrue(idleUntil(() -> empty.findViewById(R.id.emptyCart).getVisibility() == View.VISIBLE
                && empty.findViewById(R.id.llAddress).getVisibility() == View.VISIBLE));
        empty.findViewById(R.id.bttnPlace).performClick();
        // The warning is looked for anywhere in the window's views.
        assertTrue(idleUntil(() -> shows(empty.getWindow().getDecorView(), "Cart Is Empty")));
        // Checkout does not open the order screen for an empty cart.
        assertNull(shadowOf(empty).peekNextStartedActivityForResult());
    }

    @Test
    public void aFailedAddressSaveStaysOnTheForm() {
        signIn("ret1");
        // Id 999 names no saved address, so the update is refused.
        Intent edit = new Intent(context, DMAddAddress.class).putExtra("Id", "999").putExtra("Pincode", "411001").putExtra("HouseNo", "12")
                .putExtra("Area", "FC Road").putExtra("City", "Pune").putExtra("State", "Maharashtra").putExtra("LandMark", "null")
                .putExtra("CName", "Ravi").putExtra("Mobile", "9800000004").putExtra("Mobile2", "null");
        DMAddAddress form = Robolectric.buildActivity(DMAddAddress.class, edit).setup().get();
        form.findViewById(R.id.bttnAddAddress).performClick();
        assertTrue(idleUntil(() -> "Address not found".equals(dialogText())));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());

        backend.stop();
        form.findViewById(R.id.bttnAddAddress).performClick();
        // The progress dialog is captured at once, so the test can check it was dismissed when the
        // call failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> "Error".equals(dialogText())));
        assertFalse(progress.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertFalse(form.isFinishing());
    }

    @Test
    public void aProductListMayBeEmpty() {
        ListView list = new ListView(context);
        // An empty list with a null third argument still gives an adapter with zero rows.
        list.setAdapter(new DMListViewAdapter(context, new ArrayList<>(), null));
        assertEquals(0, list.getCount());
    }

    private Intent product(String id) {
        // The image URL is built from the backend's own base URL.
        return new Intent(context, getDMSingleProduct.class).putExtra("Id", id).putExtra("Name", "Basmati Rice")
                .putExtra("Image", backend.url() + "shop/images/basmati-1kg.png").putExtra("GroupNo", "1");
    }

    private void address(String user) {
        // Optional fields hold the string "null", as the add flow stores them.
        backend.store.insert("dmaddress", "user", user, "PinCode", "411001", "HouseNo", "12", "Area", "FC Road", "City", "Pune",
                "State", "Maharashtra", "LandMark", "null", "Name", "Ravi", "Mobile", "9800000004", "Mobile2", "null");
    }

    private List<Row> cart(String user) {
        return backend.store.rows("dmcart", c -> c.is("user", user));
    }

    /** The next activity the screen started: its class and extras (name, value pairs). */
    private static Intent assertStarts(Activity from, Class<?> screen, String... extras) {
        // Reading the intent consumes it, so each call checks the next start in order.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // Extras are checked in name and value pairs; a trailing name with no value is ignored.
        for (int k = 0; k + 1 < extras.length; k += 2) assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
        return i;
    }

    /** The product list of the category page's shown tab. */
    private static ListView products(ActivityDmCategory page) {
        // Only the fragment of the shown tab has a view and a visible hint.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getUserVisibleHint()) return f.getView().findViewById(R.id.lvProduct);
        }
        return null;
    }

    private static void click(RecyclerView rv, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so this forces
        // a 1000 by 1000 pixel layout first.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Sets the text through the field's inner EditText.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextInputLayout) screen.findViewById(id)).getEditText().setText(text);
    }

    private static String error(Activity screen, int id) {
        CharSequence e = ((TextInputLayout) screen.findViewById(id)).getError();
        // Gives null when the field shows no error.
        return e == null ? null : e.toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth-first for a TextView whose text matches exactly.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
