// Stand-in for a third-party stats service: report() keeps each event as a JSON line in the app's
// files folder; flush() sends them, which here means writing each to the log, and empties the file.
package com.ixtavio.cmn.third.stat;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public final class StatTool {
    private static Context appContext;
    private static Map<String, String> ext;

    private static File getFile(Context context) {
        return new File(context.getFilesDir(), "stat_events");
    }

    public static synchronized void init(Context context, Map<String, String> extInfo) {
        appContext = context;
        ext = extInfo;
    }

    public static synchronized void report(Context context, String event, Map<String, String> params) {
        try (FileWriter writer = new FileWriter(getFile(context), true)) {
            JSONObject line = new JSONObject().put("event", event)
                    .put("params", new JSONObject(params)).put("ext", new JSONObject(ext));
            writer.write(line + "\n");
        } catch (IOException | JSONException e) {
            LogTool.error("StatTool", "report fail", e);
        }
    }

    public static synchronized void flush() {
        File file = getFile(appContext);
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                LogTool.debug("StatTool", "send " + line);
            }
            file.delete();
        } catch (IOException e) {
            LogTool.error("StatTool", "flush fail", e);
        }
    }
}
