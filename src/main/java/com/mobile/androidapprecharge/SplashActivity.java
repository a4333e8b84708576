/*
 * Runs the startup sequence: it warns if there is no network, then reads a URL from the Firestore
 * document Users/Url and stores it in MyPrefsUrl under "Url". Only a successful read moves on to
 * the permission check. If all four permissions are held, goToNextScreen is called directly;
 * otherwise PermissionActivity is started, and onActivityResult continues only on RESULT_OK.
 * goToNextScreen then routes to the PIN screen, MainActivity, a one-time ScreenPlay, or Login.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate( android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logo = (ImageView) findViewById(R.id.logo);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPrefs2 = getSharedPreferences("MyPrefs2", MODE_PRIVATE);

        SharedPrefsUrl = getSharedPreferences("MyPrefsUrl", MODE_PRIVATE);
        // The result is ignored. With no network the toast is shown and the Firestore read below
        // still runs.
        checkInternetConnection();

        FirebaseFirestore.getInstance().collection("Users").document("Url").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // On an unsuccessful task nothing is done here; the failure listener below shows
                // the toast, and the splash stays on screen.
                if(task.isSuccessful())
                {
                    try {
                        // If the field is missing, get() returns null and toString() throws. The
                        // catch then shows the message, and no next screen is started.
                        String DemoUrl = task.getResult().get("demobestmobilepaycomUrl").toString();

                        SharedPreferences.Editor editor = SharedPrefsUrl.edit();
                        editor.putString("Url", DemoUrl);
                        // The URL is committed synchronously before the permission step, so any
                        // later screen can read it.
                        editor.commit();
                        ReadPhoneStatePermission();
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(SplashActivity.this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(SplashActivity.this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    private ImageView logo;
    private static int splashTimeOut = 1700;
    /**
     * The request code must match the check in onActivityResult for PermissionActivity's result to
     * be acted on.
     */
    private int INTENT_PERMISSION = 1234;
    SharedPreferences SharedPrefs;
    SharedPreferences SharedPrefs2;
    SharedPreferences SharedPrefsUrl;


    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        ((ImageView) findViewById(R.id.logo)).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (SharedPrefs.contains("Username") && SharedPrefs.getString("Remember", "").equals("On")) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

            return false;
        }
    }

    public void ReadPhoneStatePermission() {
        // All four permissions must already be granted to skip PermissionActivity. If any one is
        // missing, the whole permission screen is shown.
        if (androidx.core.content.ContextCompat.checkSelfPermission
                (SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(SplashActivity.this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission
                (SplashActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            goToNextScreen();
        } else {
            startActivityForResult(new Intent(SplashActivity.this, PermissionActivity.class), INTENT_PERMISSION);
        }
    }


    public void goToNextScreen() {
        // A remembered login needs both a stored "Username" key and "Remember" equal to "On"; the
        // comparison is case-sensitive.
        if (SharedPrefs.contains("Username") && SharedPrefs.getString("Remember", "").equals("On")) {
            finish();
            Intent i = null;
            // When a home PIN is stored, the PIN screen is opened with Type "Login" instead of
            // going straight to MainActivity.
            if (SharedPrefs.getString("HomePin", null) == null) {
                i = new Intent(getApplicationContext(), MainActivity.class);
            } else {
                i = new Intent(SplashActivity.this, ActivitySecurityPin.class);
                i.putExtra("Type", "Login");
            }
            startActivity(i);
        } else {
            // An empty "Remember2" marks a first launch without a remembered login. It is set to
            // "on" so that ScreenPlay is shown only once, and later launches go to Login.
            if ("".equalsIgnoreCase(SharedPrefs2.getString("Remember2", ""))) {
                System.out.println("off");
                SharedPreferences.Editor editor = SharedPrefs2.edit();

                editor.putString("Remember2", "on");

                editor.commit();

                startActivity(new Intent(getApplicationContext(), ScreenPlay.class));
                finish();
            } else {
                System.out.println("on");
                startActivity(new Intent(getApplicationContext(), Login.class));
                finish();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, including the user backing out of PermissionActivity, closes the
        // splash without opening another screen.
        if (requestCode == INTENT_PERMISSION && resultCode == RESULT_OK) {
            goToNextScreen();
        } else {
            finish();
        }
    }
}
