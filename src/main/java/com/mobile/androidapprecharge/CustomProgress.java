/*
 * Holds one progress dialog for the app: getInstance lazily creates a shared CustomProgress, and
 * showProgress builds a titleless dialog from prograss_bar_dialog and shows it. hideProgress
 * dismisses that dialog. Callers pair each show with a hide.
 */
package com.mobile.androidapprecharge;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomProgress {

    private Dialog mDialog;
    /**
     * Public and static, so other code can read or replace the shared instance directly.
     */
    public static CustomProgress customProgress;

    public static CustomProgress getInstance() {
        if(customProgress == null){
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    public CustomProgress() {
    }

    public void showProgress(Context context,String message,boolean cancelable) {

            mDialog = new Dialog(context, R.style.NewDialog);

            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.prograss_bar_dialog);

            // cancelable controls both back-press cancel and outside-touch cancel; false keeps the
            // dialog up until hideProgress.
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.show();

    }

    /**
     * Clearing mDialog makes a second call, or a call before any show, do nothing.
     */
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
