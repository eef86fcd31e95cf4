// Stand-in for the maker's logging library: writes to android.util.Log.
package com.ixtavio.cmn.an.log;

import android.util.Log;

public final class LogTool {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
