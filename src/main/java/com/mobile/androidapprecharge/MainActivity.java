/*
 * Home screen hosting a drawer, a bottom navigation bar and a fragment container that starts with
 * HomeFragment. onCreate wires these views and starts a Play in-app update check. onStart fills
 * the drawer header from "MyPrefs", onResume resumes an update already in progress, and
 * onActivityResult repeats the check when the update flow does not return RESULT_OK.
 * checkNewAppVersionState relies on the appUpdateManager that checkForAppUpdate creates in
 * onCreate, which runs before onResume. Back first closes the drawer, then needs a second press
 * within two seconds to exit. Logout wipes the preferences and the local database rows before
 * opening Login.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    TextView tvName, tvUsertype, tvUserName, tvSubtitle, tvBalance;
    SharedPreferences SharedPrefs;
    NavigationView navigationView;
    String responseMobile = "";
    DrawerLayout drawer;
    TextView balance, dmr;
    Toolbar toolbar;
    AppBarLayout container;
    View view;
    AlertDialog alertDialog3;
    /**
     * The request code lets onActivityResult tell the update flow's result apart from other
     * activity results.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;
    private final String prefKey = "checkedInstallReferrer";

    /**
     * An open drawer consumes the press; otherwise the first press arms the flag and shows a
     * toast, and only a second press while it is armed reaches super and leaves.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Disarms the flag after 2000 ms. A press at 0 s shows the toast and a press at 1.5 s
            // exits, while a press at 2.5 s only shows the toast again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    boolean doubleBackToExitPressedOnce = false;

    /**
     * Returning true for home keeps that tab highlighted while HomeFragment replaces the
     * container; returning false for dashboard opens EditProfile but leaves the highlight on the
     * previous tab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    HomeFragment homeFragment = new HomeFragment();
                    pushFragment(homeFragment);
                    return true;
                case R.id.navigation_dashboard:
                    startActivity(new Intent(MainActivity.this, EditProfile.class));
                    return false;
            }
            return false;
        }
    };

    /**
     * Starts the flow only when an update exists and the immediate (blocking) flow is allowed for
     * it; otherwise nothing happens.
     */
    private void startUpdateIfAvailable(AppUpdateInfo appUpdateInfo) {

        /*
         * Check for the type of update flow you want.
         * Show update to user if available and allowed.
         */

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            startAppUpdateImmediate(appUpdateInfo);
        }
    }

    /**
     * Re-enters an immediate update that was already started, so returning to the app shows the
     * update screen again.
     */
    private void resumeUpdateInProgress(AppUpdateInfo appUpdateInfo) {
        /*
         * If an in-app update is already running, resume the update.
         */

        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startAppUpdateImmediate(appUpdateInfo);
        }
    }

    /**
     * Creates a new manager on each call, which replaces the field used by
     * checkNewAppVersionState. The info request completes asynchronously; only success is handled,
     * so a failed lookup shows nothing.
     */
    private void checkForAppUpdate() {

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);

        // Requests the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Create a listener to track request state updates.
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                state.installStatus();
            }
        };

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> startUpdateIfAvailable(appUpdateInfo));
    }

    private void checkNewAppVersionState() {
        // Needs appUpdateManager to be set already; onCreate calls checkForAppUpdate before the
        // first onResume reaches this.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> resumeUpdateInProgress(appUpdateInfo));
    }

    /**
     * Inflates custom_kyc_dialog against the content root with attachToRoot false, so its layout
     * parameters resolve without adding it to the screen. The positive button dismisses the dialog
     * and opens MyKYC; the "later" view only dismisses it.
     */
    private void showCustomDialogKyc() {

        ViewGroup viewGroup = findViewById(android.R.id.content);

        //Dialog
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.custom_kyc_dialog, viewGroup, false);
        Button buttonPositive = (Button) dialogView.findViewById(R.id.button_positive);
        TextView buttonNegative = (TextView) dialogView.findViewById(R.id.button_later);


        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.NewDialog);
        builder.setCancelable(true);
        builder.setView(dialogView);
        alertDialog3 = builder.create();
        alertDialog3.show();

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
                Intent intent = new Intent(MainActivity.this, MyKYC.class);
                startActivity(intent);
            }
        });

        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog3.dismiss();
            }
        });
    }

    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo) {
        try {
            // The result comes back through onActivityResult under REQ_CODE_VERSION_UPDATE; a
            // SendIntentException is only printed, so no update starts.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as the user cancelling, shows a toast and checks
        // again. If the update is still available and immediate, the flow opens again.
        if (requestCode == REQ_CODE_VERSION_UPDATE && resultCode != RESULT_OK) {
            Toast.makeText(MainActivity.this, "Update flow failed!", Toast.LENGTH_SHORT).show();
            checkForAppUpdate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //SLIDE--START
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These toolbar views are looked up here but not filled in this class.
        balance = (TextView) toolbar.findViewById(R.id.rechargeBalance2);
        dmr = (TextView) toolbar.findViewById(R.id.DMR2);

        ImageView img_menu = (ImageView) toolbar.findViewById(R.id.img_menu);

        img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.drawer.openDrawer(GravityCompat.START);
            }
        });
        LinearLayout llMain = (LinearLayout) toolbar.findViewById(R.id.llmain);
        llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "yes".equalsIgnoreCase form tolerates a missing KycStatus, which falls
                // through to the KYC dialog. Add money opens only when KYC is "yes", EnableGateway
                // is "yes" and Usertype is not "User2"; any other combination with KYC done does
                // nothing.
                if ("yes".equalsIgnoreCase(SharedPrefs.getString("KycStatus", null))) {
                    if((SharedPrefs.getString("EnableGateway", null)).equalsIgnoreCase("yes")){
                        final String Usertype = SharedPrefs.getString("Usertype", null);
                        if (!Usertype.equals("User2"))
                        {
                            Intent intent = new Intent(MainActivity.this, Addmoney.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    showCustomDialogKyc();
                }
            }
        });

        BottomNavigationView navView = findViewById(R.id.navigation);
        // The cast requires the bottom bar to sit directly inside a CoordinatorLayout, which is
        // where BottomNavigationViewBehavior is attached.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navView.getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationViewBehavior());
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        checkForAppUpdate();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View head = navigationView.getHeaderView(0);
        TextView editprofilelink = (TextView) head.findViewById(R.id.editprofilelink);
        editprofilelink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, EditProfile.class));
            }
        });
        // Loads the initial screen into rootLayout through pushFragment's replace, so any fragment
        // already there is swapped out.
        HomeFragment homeFragment = new HomeFragment();
        pushFragment(homeFragment);

        // The header returned here is the same view as head above; the name and user fields are
        // filled in onStart, not here.
        View headerview = navigationView.getHeaderView(0);
        tvName = (TextView) headerview.findViewById(R.id.tvName);
        tvSubtitle = (TextView) headerview.findViewById(R.id.tvSubtitle);
        tvUsertype = (TextView) headerview.findViewById(R.id.tvUsertype);
        tvUserName = (TextView) headerview.findViewById(R.id.tvUserName);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Intent intent;

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        if (id == R.id.nav_home) {
            return true;
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, EditProfile.class);
            startActivity(intent);
            return false;
        } else if (id == R.id.nav_kyc) {
            intent = new Intent(this, MyKYC.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_changepwd) {
            intent = new Intent(this, ChangePwd.class);
            startActivity(intent);
            return false;
        } else if (id == R.id.nav_changepin) {
            intent = new Intent(this, ChangePin.class);
            startActivity(intent);
            return false;
        } else if (id == R.id.nav_contact) {
            intent = new Intent(this, ContactUs.class);
            startActivity(intent);
            return false;
        } else if (id == R.id.nav_about) {
            intent = new Intent(this, AboutUs.class);
            startActivity(intent);
            return false;
        } else if (id == R.id.nav_privacy_policy) {
            intent = new Intent(this, ActivityTermAndPrivacy.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_logout) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.logout, null);
            // Not cancelable, so only the two buttons can close the logout dialog.
            builder.setCancelable(false);
            builder.setView(view);
            final TextView bttnCancel = (TextView) view.findViewById(R.id.bttnCancel);
            final TextView bttnSubmit = (TextView) view.findViewById(R.id.bttnSubmit);
            final AlertDialog alertDialog = builder.create();
            bttnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences share = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the stored credentials are gone before
                    // Login starts.
                    share.edit().clear().commit();
                    myDbAdapter helper = new myDbAdapter(MainActivity.this);
                    // Deletes every row that getData2 returns, one by one through its Id column;
                    // an empty cursor skips the loop.
                    Cursor cursor = helper.getData2();
                    if (cursor.moveToFirst()) {
                        do {
                            final String rowId = cursor.getString(cursor.getColumnIndex("Id"));
                            System.out.println("adddate......:" + rowId);
                            helper.delete(rowId);
                        } while (cursor.moveToNext());
                    }
                    alertDialog.dismiss();
                    Toast.makeText(MainActivity.this, "Logout successfully", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(MainActivity.this, Login.class);
                    startActivityForResult(intent, 2000);
                    // Finishing right after starting Login removes this screen, so back from Login
                    // does not return to the logged-in home.
                    finish();
                }
            });
            bttnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkNewAppVersionState();
    }
    @Override
    protected void onStart() {
        // Runs on every return to this screen, so changes saved in EditProfile show up in the
        // header; an empty Email hides the subtitle line.
        tvName.setText(SharedPrefs.getString("Name", null));
        tvSubtitle.setText(SharedPrefs.getString("Email", null));
        if (SharedPrefs.getString("Email", null).equalsIgnoreCase("")) {
            tvSubtitle.setVisibility(View.GONE);
        }
        tvUsertype.setText(SharedPrefs.getString("Usertype", null));
        tvUserName.setText(SharedPrefs.getString("Username", null));

        super.onStart();
    }

    /**
     * replace swaps whatever fragment is in rootLayout, and nothing is added to the back stack, so
     * back does not return to the previous fragment; a null fragment is ignored.
     */
    protected void pushFragment(Fragment fragment) {
        if (fragment == null) return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (ft != null) {
                ft.replace(R.id.rootLayout, fragment);
                ft.commit();
            }
        }
    }
}
