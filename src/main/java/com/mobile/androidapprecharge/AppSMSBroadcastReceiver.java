/*
 * Receives the SMS Retriever broadcast and passes the message text to the one listener set through
 * setOnSmsReceiveListener.
 */
package com.mobile.androidapprecharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** Hands the text of the SMS that the SMS Retriever delivers (the OTP message) to the screen that waits for it. */
public class AppSMSBroadcastReceiver extends BroadcastReceiver {
    private OnSmsReceiveListener onSmsReceiveListener;

    public interface OnSmsReceiveListener {
        void onReceive(String sms);
    }

    public void setOnSmsReceiveListener(OnSmsReceiveListener onSmsReceiveListener) {
        this.onSmsReceiveListener = onSmsReceiveListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts with any other action, or without extras, are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && extras != null) {
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Only a SUCCESS status is forwarded. A timeout or any other status drops the message
            // silently, and so does a missing listener, so the listener must be set before the
            // broadcast arrives.
            if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS && onSmsReceiveListener != null) {
                onSmsReceiveListener.onReceive(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
            }
        }
    }
}
