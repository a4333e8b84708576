package com.mobile.androidapprecharge;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): SplashActivity, the launcher, on a fresh install against the backend stand-in. The app
 * routes itself: each activity it starts is opened with the intent it sent, until a screen starts no other. Prints
 * the texts of that screen and writes a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {
    private Activity screen;

    @Test
    public void start() throws Exception {
        context.getSharedPreferences("MyPrefsUrl", 0).edit().clear().commit(); // fresh install: no backend URL yet
        Robolectric.setupContentProvider(FirebaseInitProvider.class); // the manifest's providers start with the app
        Robolectric.setupContentProvider(PicassoProvider.class);
        screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("start: " + screen.getClass().getSimpleName());
        while (idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null)) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("  -> " + screen.getClass().getSimpleName());
        }
        assertNotEquals(SplashActivity.class, screen.getClass());
        View decor = screen.getWindow().getDecorView();
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
        printTexts(decor);
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        assertTrue(png.length() > 1000);
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}
