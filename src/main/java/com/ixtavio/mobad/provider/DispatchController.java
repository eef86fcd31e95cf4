/*
 * Stores and serves per-package ad channel and position-strategy settings in SharedPreferences,
 * one file per package key. A shared default file holds the channel from the latest save for any
 * package. Each public method resolves the package key from a /app/<key> or /strategy/<key> URI
 * through ProviderUris. If that fails, queries and deletes fall back to the first selection
 * argument, and inserts and updates to the packageName value. Channel fields and strategy entries
 * share the per-package file, so each writer either keeps or drops the other's keys. init must
 * supply a context first; until then nothing is read or written.
 */
package com.ixtavio.mobad.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtavio.cmn.an.log.LogTool;

import java.util.Map;

public class DispatchController {
    private static volatile DispatchController instance;
    /**
     * Set only by init, and any later non-null argument replaces it.
     */
    private static Context context;

    private DispatchController() {}

    /**
     * Returns null for an empty key or before init, which every caller treats as nothing to read
     * or write; key "com.a" maps to the file dispatch_strategy_com.a.
     */
    private static SharedPreferences getPrefs(String packageName) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return null;
        }
        return context.getSharedPreferences("dispatch_strategy_" + packageName, Context.MODE_PRIVATE);
    }

    public static Cursor queryChannel(Uri uri, String[] selectionArgs) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey) && selectionArgs != null && selectionArgs.length > 0) {
            packageKey = selectionArgs[0];
        }
        if (TextUtils.isEmpty(packageKey)) {
            return queryDefaultChannel();
        }

        // A package with no saved channel, or an empty one, gets this cursor with no rows.
        MatrixCursor channelCursor = new MatrixCursor(new String[]{"allChannel", "expiredTime", "adEnableTime"}, 1);

        SharedPreferences prefs = getPrefs(packageKey);
        if (prefs == null) {
            return channelCursor;
        }
        String channels = prefs.getString("app_channel", "");
        // Long.MIN_VALUE marks a time never stored, matching what getTime writes for a missing
        // value.
        long expiredTime = prefs.getLong("expired_time", Long.MIN_VALUE);
        long adEnableTime = prefs.getLong("ad_enable_time", Long.MIN_VALUE);
        if (TextUtils.isEmpty(channels)) {
            return channelCursor;
        }
        channelCursor.addRow(new Object[] {channels, expiredTime, adEnableTime});

        return channelCursor;
    }

    public static Uri insertChannel(Uri uri, ContentValues values) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey)) {
            packageKey = values.getAsString("packageName");
        }
        if (TextUtils.isEmpty(packageKey)) {
            return null;
        }

        // Returns null on every path; updateChannel runs the same save and reports 1 or 0 instead.
        saveChannel(packageKey, values.getAsString("allChannel"), getTime(values, "expiredTime"),
                getTime(values, "adEnableTime"));
        return null;
    }

    private static Uri saveChannel(String packageKey, String channel,
                                   long expiredTime, long adEnableTime) {
        SharedPreferences prefs = getPrefs(packageKey);
        if (prefs == null) {
            return null;
        }

        // The per-package write keeps any pos_strategy_ entries, since only the three channel keys
        // are put.
        prefs.edit()
                .putString("app_channel", channel)
                .putLong("expired_time", expiredTime)
                .putLong("ad_enable_time", adEnableTime)
                .commit();

        prefs = getDefaultPrefs();
        if (prefs == null) {
            return null;
        }
        // The default file is cleared and rewritten, so it holds only the channel of the most
        // recent save across all packages; queryDefaultChannel reads it back.
        prefs.edit()
                .clear()
                .putString("app_channel", channel)
                .putLong("expired_time", expiredTime)
                .putLong("ad_enable_time", adEnableTime)
                .commit();
        return null;
    }

    // a time the values leave out reads back as one never saved
    private static long getTime(ContentValues values, String key) {
        Long time = values.getAsLong(key);
        return time == null ? Long.MIN_VALUE : time;
    }

    /**
     * All state and methods of this class are static, so the returned object holds no data of its
     * own.
     */
    public static final DispatchController getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DispatchController.class) {
            instance = new DispatchController();
        }
        return instance;
    }

    public static void init(Context appContext) {
        if (appContext != null) {
            context = appContext;
        }
    }

    /**
     * Replaces the package's strategies. It reads the channel fields, clears the file, writes
     * those fields back, then stores every key in values as pos_strategy_<key>. Strategies absent
     * from values are dropped while the channel survives. Keys include packageName when the values
     * carry it: {packageName:"com.a", 7:"s"} stores pos_strategy_packageName and pos_strategy_7.
     * With no channel saved earlier, it writes an empty channel and Long.MIN_VALUE times.
     */
    private static void saveStrategies(String packageKey, ContentValues values) {
        SharedPreferences prefs = getPrefs(packageKey);
        if (prefs == null) {
            return;
        }
        String channels = prefs.getString("app_channel", "");
        long expiredTime = prefs.getLong("expired_time", Long.MIN_VALUE);
        long adEnableTime = prefs.getLong("ad_enable_time", Long.MIN_VALUE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString("app_channel", channels)
                .putLong("expired_time", expiredTime)
                .putLong("ad_enable_time", adEnableTime);
        for (String key : values.keySet()) {
            editor.putString("pos_strategy_" + key, values.getAsString(key));
        }
        editor.commit();
    }

    private static SharedPreferences getDefaultPrefs() {
        if (context == null) return null;
        return context.getSharedPreferences("dispatch_strategy", Context.MODE_PRIVATE);
    }

    /**
     * Unlike queryChannel, a key that cannot be resolved returns null rather than falling back to
     * the default file.
     */
    public static Cursor queryStrategies(Uri uri, String[] selectionArgs) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey)) {
            if (selectionArgs == null || selectionArgs.length <= 0) {
                return null;
            }
            packageKey = selectionArgs[0];
        }
        if (TextUtils.isEmpty(packageKey)) {
            return null;
        }
        MatrixCursor strategyCursor = new MatrixCursor(new String[]{"posId", "strategy"}, 1);
        SharedPreferences prefs = getPrefs(packageKey);
        if (prefs == null) {
            return strategyCursor;
        }

        Map<String, ?> values = prefs.getAll();
        for (String key : values.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // The file also holds the channel keys, so only entries with the pos_strategy_ prefix
            // become rows.
            if (!key.startsWith("pos_strategy_")) {
                continue;
            }
            // Read as strings because saveStrategies writes every pos_strategy_ entry with
            // putString.
            String value = prefs.getString(key, "");
            // 13 is the length of "pos_strategy_", so pos_strategy_7 yields posId 7.
            strategyCursor.addRow(new Object[]{key.substring(13), value});
        }
        LogTool.debug("DispatchController", "queryStrategy end");
        return strategyCursor;
    }

    public static Uri insertStrategies(Uri uri, ContentValues values) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey)) {
            packageKey = values.getAsString("packageName");
        }
        if (TextUtils.isEmpty(packageKey)) {
            return null;
        }
        saveStrategies(packageKey, values);
        return null;
    }

    public static int updateChannel(Uri uri, ContentValues values) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey)) {
            packageKey = values.getAsString("packageName");
        }
        if (TextUtils.isEmpty(packageKey)) {
            return 0;
        }
        // Returns 1 once a key is found, even when saveChannel writes nothing because init has not
        // run.
        saveChannel(packageKey, values.getAsString("allChannel"), getTime(values, "expiredTime"),
                getTime(values, "adEnableTime"));
        return 1;
    }

    public static int deleteChannel(Uri uri, String[] selectionArgs) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey) && selectionArgs != null && selectionArgs.length > 0) {
            packageKey = selectionArgs[0];
        }
        if (TextUtils.isEmpty(packageKey)) {
            return 0;
        }

        SharedPreferences prefs = getPrefs(packageKey);
        if (prefs == null) {
            return 0;
        }

        // Clears the whole per-package file, removing its strategies along with the channel; the
        // default file is left as it was.
        prefs.edit().clear().commit();
        return 1;
    }

    private static Cursor queryDefaultChannel() {
        // The packageName and strategy columns are always null here, since the default file keeps
        // only the channel fields.
        MatrixCursor channelCursor = new MatrixCursor(
                new String[]{"packageName", "allChannel", "strategy", "expiredTime", "adEnableTime"}, 1);
        SharedPreferences prefs = getDefaultPrefs();

        if (prefs == null) {
            return channelCursor;
        }
        try {
            String channels = prefs.getString("app_channel", "");
            long expiredTime = prefs.getLong("expired_time", Long.MIN_VALUE);
            long adEnableTime = prefs.getLong("ad_enable_time", Long.MIN_VALUE);
            if (!TextUtils.isEmpty(channels)) {
                channelCursor.addRow(new Object[] {null, channels, null, expiredTime, adEnableTime});
            }
        } catch (Exception e) {
            LogTool.error("", "get default fail", e);
        }
        return channelCursor;
    }

    /**
     * Same save as insertStrategies, but reports 1 when a key is resolved and 0 otherwise.
     */
    public static int updateStrategies(Uri uri, ContentValues values) {
        String packageKey = ProviderUris.getPackageKey(uri);
        if (TextUtils.isEmpty(packageKey)) {
            packageKey = values.getAsString("packageName");
        }
        if (TextUtils.isEmpty(packageKey)) {
            return 0;
        }
        saveStrategies(packageKey, values);
        return 1;
    }
}
