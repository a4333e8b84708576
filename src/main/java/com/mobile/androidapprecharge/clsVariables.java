/*
 * Reads the service base URL stored under "Url" in MyPrefsUrl, giving null when none is saved.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;

public class clsVariables {
    private static SharedPreferences SharedPrefsUrl;

    public static String DomailUrl(Context context){
        SharedPrefsUrl = context.getSharedPreferences("MyPrefsUrl", Context.MODE_PRIVATE);
        return SharedPrefsUrl.getString("Url", null);
    }
}
