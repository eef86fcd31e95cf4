// Stand-in for the maker's monitor environment: keeps the device's ANDROID_ID for the url macros.
package com.ixtavio.cmn.biz.monitor.impl;

import android.content.Context;
import android.provider.Settings;

public final class MonitorEnv {
    private static final MonitorEnv instance = new MonitorEnv();
    private String androidId = "";

    public static MonitorEnv getInstance() {
        return instance;
    }

    public void init(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = id == null ? "" : id;
    }

    public String getAndroidId() {
        return androidId;
    }
}
