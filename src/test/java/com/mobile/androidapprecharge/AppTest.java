package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Row;
import backend.User;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, the app pointed at it as SplashActivity leaves it
 * (MyPrefsUrl/Url), and a signed-in session as the login reply leaves it in MyPrefs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected Context context;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend().start(0);
        System.setProperty("backend.url", backend.url());
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPrefsUrl", Context.MODE_PRIVATE).edit().putString("Url", backend.url()).commit();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("backend.url");
        FirebaseApp.clearInstancesForTest();
        for (String query : backend.queries)
            assertTrue("credentials in a URL: " + query, !query.matches("(?is).*\\b(password|pin)=.*"));
    }

    /** Writes the session the app keeps for a signed-in user (the keys login.aspx's reply fills). */
    protected User signIn(String username) {
        User u = backend.store.user(username);
        Row s = backend.store.table("setting").get(0);
        SharedPreferences.Editor e = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Username", u.name()).putString("Password", u.get("password")).putString("Remember", "On")
                .putString("Balance", u.get("main")).putString("Balance2", u.get("dmr")).putString("Name", u.get("name"))
                .putString("Mobile", u.get("mobile")).putString("Email", u.get("email")).putString("Usertype", u.get("usertype"))
                .putString("EnableGateway", u.get("gateway")).putString("KycStatus", u.get("kyc"))
                .putString("pinsecurity", u.get("pinsecurity")).putString("MemberStatus", "Active");
        for (String key : new String[]{"news", "color", "whatsapp", "MinRet", "MaxRet", "MinDist", "MaxDist", "MinSd", "MaxSd", "MinAPIUser", "MaxAPIUser", "MinUser", "MaxUser"}) {
            e.putString(key, s.get(key));
        }
        e.commit();
        return u;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; answers the condition. */
    protected static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Whether a progress dialog (CustomProgress's prograss_bar_dialog) is showing. */
    protected static boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            if (d.isShowing() && content instanceof ViewGroup && ((ViewGroup) content).getChildAt(0) instanceof ProgressBar) return true;
        }
        return false;
    }

    /** The text of the app's message dialog (my_dialog) when it is the latest dialog shown, else null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(R.id.tvDialogText);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Home after a sign-in, with the manifest's providers started as the app starts them; waits for the balance. */
    protected MainActivity home(String username) {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        signIn(username);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = home.findViewById(R.id.rechargeBalance2);
        assertTrue(idleUntil(() -> balance.getText().toString().startsWith("\u20b9")));
        return home;
    }

    /** The grid's tile labels, as its adapter shows them. */
    protected static String labels(MainActivity home, int grid) {
        GridView g = home.findViewById(grid);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            s.append(i == 0 ? "" : ", ").append(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.android_gridview_text)).getText());
        }
        return s.toString();
    }

    protected static void tap(MainActivity home, int grid, String label) {
        ((GridView) home.findViewById(grid)).performItemClick(null, Arrays.asList(labels(home, grid).split(", ")).indexOf(label), 0);
    }

    /** The screen's next start (waiting for it), checked to be of the given class. */
    protected static Intent started(Activity from, Class<?> screen) {
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens the screen the way the app just started it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    /** Signs in, taps the home tile and opens the screen it starts. */
    protected <T extends Activity> T fromHome(String username, int grid, String label, Class<T> screen) {
        MainActivity home = home(username);
        tap(home, grid, label);
        return next(home, screen);
    }
}
