/*
 * Builds the list once, in onCreate. It reads every stored row from myDbAdapter.getData2, inflates
 * one notification_item per row into the LinearLayout, and shows the empty label only when the
 * cursor had no rows. The back key and the toolbar arrow both close the screen with the
 * right-to-left animation.
 */
package com.mobile.androidapprecharge;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

/** The announcements pushed to the app (kept in DatabaseHelper's table), newest first. */
public class Notification extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        maes.tech.intentanim.CustomIntent.customType(this, "right-to-left");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Notifications");
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            maes.tech.intentanim.CustomIntent.customType(Notification.this, "right-to-left");
        });

        LinearLayout llNotifications = findViewById(R.id.llNotifications);
        // The cursor is read to its end and closed after the loop. The list is only built here, so
        // messages that arrive while the screen is open appear the next time it opens.
        Cursor cursor = new myDbAdapter(this).getData2();
        while (cursor.moveToNext()) {
            View row = LayoutInflater.from(this).inflate(R.layout.notification_item, llNotifications, false);
            ((TextView) row.findViewById(R.id.tvTitle)).setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Title)));
            ((TextView) row.findViewById(R.id.tvMessage)).setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Message)));
            ((TextView) row.findViewById(R.id.tvDate)).setText(cursor.getString(cursor.getColumnIndex(DatabaseHelper.Adddate)));
            llNotifications.addView(row);
        }
        // getCount is the cursor's total row count, not its position, so it is still right after
        // the loop has moved past the last row.
        findViewById(R.id.tvEmpty).setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        cursor.close();
    }
}
