// Stand-in for the device's id services: duId is the ANDROID_ID, ouId (the advertising id that a
// phone vendor's service hands out) a random UUID made once; both are kept in SharedPreferences.
package com.ixtavio.cmn.third.id;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class IdTool {
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("third_ids", Context.MODE_PRIVATE);
    }

    public static void refreshIds(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit()
                .putString("ouId", prefs.getString("ouId", UUID.randomUUID().toString()))
                .putString("duId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .commit();
    }

    public static String getOuId(Context context) {
        return getPrefs(context).getString("ouId", null);
    }

    public static String getDuId(Context context) {
        return getPrefs(context).getString("duId", null);
    }
}
