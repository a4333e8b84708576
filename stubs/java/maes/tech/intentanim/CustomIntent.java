/*
 * Stand-in for the page-transition library (package maes.tech.intentanim), which no registry here serves.
 * customType plays the named transition between two screens with Activity.overridePendingTransition.
 */
package maes.tech.intentanim;

import android.app.Activity;
import android.content.Context;

public class CustomIntent {

    public static void customType(Context context, String animType) {
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if ("left-to-right".equals(animType)) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if ("right-to-left".equals(animType)) {
            // the platform has no right-hand slide: the new screen fades over the old one
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
