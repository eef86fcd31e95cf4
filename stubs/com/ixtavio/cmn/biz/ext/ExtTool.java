// Stand-in for the maker's ext info library: the host app's package and version name, which stat events carry.
package com.ixtavio.cmn.biz.ext;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtavio.cmn.an.log.LogTool;

import java.util.HashMap;
import java.util.Map;

public final class ExtTool {
    public static Map<String, String> getExtInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("packageName", context.getPackageName());
        try {
            info.put("versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.error("ExtTool", "no package info", e);
        }
        return info;
    }
}
