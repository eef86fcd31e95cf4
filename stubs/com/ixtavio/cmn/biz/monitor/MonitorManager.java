// Stand-in for the ad monitor service: fills the url's __TS__ and __ANDROIDID__ macros and sends
// an HTTP GET to it on a background thread, logging the response code.
package com.ixtavio.cmn.biz.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.biz.monitor.impl.MonitorEnv;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class MonitorManager {
    private static final MonitorManager instance = new MonitorManager();

    public static MonitorManager getInstance() {
        return instance;
    }

    public void report(Context context, String url, MonitorEvent event) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String target = url.replace("__TS__", String.valueOf(event.getTime()))
                .replace("__ANDROIDID__", MonitorEnv.getInstance().getAndroidId());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                LogTool.debug("MonitorManager", target + " -> " + connection.getResponseCode());
                connection.disconnect();
            } catch (IOException e) {
                LogTool.error("MonitorManager", "monitor fail " + target, e);
            }
        }).start();
    }
}
