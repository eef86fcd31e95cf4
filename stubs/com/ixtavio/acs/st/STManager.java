// Stand-in for the maker's stat service: hands out this install's GUID, made once and kept.
package com.ixtavio.acs.st;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class STManager {
    private static final STManager instance = new STManager();

    public static STManager getInstance() {
        return instance;
    }

    public synchronized String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("st_manager", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).commit();
        }
        return guid;
    }
}
