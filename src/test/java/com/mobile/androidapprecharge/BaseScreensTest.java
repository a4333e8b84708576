/*
 * Drives screens outside the recharge flows: contact details, the password reminder, and the terms
 * and privacy tabs. Each screen is built directly with Robolectric against the backend AppTest
 * starts for every test. These screens load their data asynchronously, so each check on server-fed
 * text first waits with idleUntil, then reads views, toasts or the message dialog. signIn only
 * writes the session into MyPrefs. Tests that change the stored user or stop the backend after
 * signing in therefore show how a screen handles a refused or failed call.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens the base brings: contact details, forgotten password, terms and privacy. */
public class BaseScreensTest extends AppTest {

    /**
     * The details arrive from the server after setup. tvCC filling in signals that the reply has
     * been applied, so the other fields are read only after that wait.
     */
    @Test
    public void contactUsShowsTheSupportDetailsTheServerHolds() {
        signIn("ret1");
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        TextView cc = screen.findViewById(R.id.tvCC);
        assertTrue(idleUntil(() -> cc.getText().length() > 0));
        assertEquals("1800-200-3000", cc.getText().toString());
        assertEquals("Mon-Sat, 9 AM to 7 PM", ((TextView) screen.findViewById(R.id.tvHrs)).getText().toString());
        assertEquals("support@example.com", ((TextView) screen.findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("12 Market Road, Pune 411001", ((TextView) screen.findViewById(R.id.tvAddress)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tvWelcome)).getText().toString().endsWith("support@example.com"));

        // the toolbar's back arrow shows and closes the screen
        MaterialToolbar bar = screen.findViewById(R.id.toolbar);
        assertNotNull(bar.getNavigationIcon());
        // The toolbar's navigation button is an ImageButton child, so the loop clicks every
        // ImageButton child; that click must finish the activity.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactUsWithAStalePasswordShowsNoDetails() {
        signIn("ret1");
        // The session in MyPrefs keeps the old password, so the server refuses it. The screen must
        // toast the refusal and leave the fields blank.
        backend.store.user("ret1").put("password", "Changed@1");
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid user name or password"));
        assertEquals("", ((TextView) screen.findViewById(R.id.tvCC)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsItForAKnownUserOrMobileOnly() {
        Forgot screen = Robolectric.buildActivity(Forgot.class).setup().get();
        TextInputLayout field = screen.findViewById(R.id.etMobile);

        // An empty field is refused on the spot, with an error on the TextInputLayout and no
        // server call.
        screen.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please Enter User Name", field.getError().toString());

        // A registered mobile number. The reply masks all but its last four digits, and the field
        // is cleared after success.
        field.getEditText().setText("9800000004");
        screen.findViewById(R.id.bttnLogin).performClick();
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Your password has been sent to your registered mobile number XXXXXX0004", ShadowToast.getTextOfLatestToast());
        assertEquals("", field.getEditText().getText().toString());

        // An unknown name is answered through the message dialog, not a toast.
        field.getEditText().setText("nobody");
        screen.findViewById(R.id.bttnLogin).performClick();
        assertTrue(idleUntil(() -> dialogText() != null));
        assertEquals("User name or mobile number is not registered", dialogText());
    }

    @Test
    public void termsAndPrivacyShowTwoTabsWithTheirTexts() {
        ActivityTermAndPrivacy screen = Robolectric.buildActivity(ActivityTermAndPrivacy.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // Tab titles live in each tab's custom view under R.id.tab, not in the tab's own text.
        assertEquals("TERMS OF USE", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab)).getText().toString());
        assertEquals("PRIVACY POLICY", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab)).getText().toString());
        // The pages are fragments attached after setup, so the test idles until tvTerms exists.
        // The privacy page's view appears only after paging to it.
        idleUntil(() -> screen.findViewById(R.id.tvTerms) != null);
        assertEquals(screen.getString(R.string.terms_text), ((TextView) screen.findViewById(R.id.tvTerms)).getText().toString());
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleUntil(() -> screen.findViewById(R.id.tvPrivacy) != null);
        assertEquals(screen.getString(R.string.privacy_text), ((TextView) screen.findViewById(R.id.tvPrivacy)).getText().toString());
    }

    @Test
    public void contactUsAndForgotPasswordSayErrorWhenTheServerIsDown() {
        signIn("ret1");
        // With the backend stopped after signIn, each request fails to connect. Both screens must
        // turn that into "Error" and hide their progress.
        backend.stop();
        ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertTrue(idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, contact.findViewById(R.id.progressBar).getVisibility());

        Forgot forgot = Robolectric.buildActivity(Forgot.class).setup().get();
        ((TextInputLayout) forgot.findViewById(R.id.etMobile)).getEditText().setText("9800000004");
        forgot.findViewById(R.id.bttnLogin).performClick();
        // Taken right after the click, before any idling, so this is the progress dialog Forgot
        // shows during its call. It must be dismissed once the error arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> "Error".equals(dialogText())));
        assertFalse(progress.isShowing());
    }
}
