package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    /** The text of the app's message dialog (my_dialog) when it is the latest dialog shown, else null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        View v = d.findViewById(R.id.tvDialogText);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }
}
