/*
 * Acts as a client app: it saves a channel and one strategy for a package chosen by system
 * properties, then queries and prints that package's channel, its strategies, the default channel
 * and the ids. It runs under Robolectric, so the inserts and queries go through the provider's
 * ContentResolver paths.
 */
package com.ixtavio.mobad.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays a client app: mvn -q test -Dtest=ProviderExample [-Dpkg=com.example.app] [-Dchannel=store] */
@RunWith(RobolectricTestRunner.class)
public class ProviderExample {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void run() throws Exception {
        // Defaults to com.example.app when -Dpkg is not given.
        String pkg = System.getProperty("pkg", "com.example.app");
        // Robolectric's device has no ANDROID_ID, which a phone has and duId reports
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        ContentValues channel = new ContentValues();
        channel.put("allChannel", System.getProperty("channel", "store"));
        // The channel expires one day (86400000 ms) from now, and ads are enabled from now on.
        channel.put("expiredTime", System.currentTimeMillis() + 86400000L);
        channel.put("adEnableTime", System.currentTimeMillis());
        resolver.insert(ProviderUris.appUri(context, pkg), channel);
        ContentValues strategy = new ContentValues();
        // As in the tests, each key is expected to be saved as a posId and its value as that
        // position's strategy.
        strategy.put("banner_1", "{\"sources\":[\"a\",\"b\"]}");
        resolver.insert(ProviderUris.strategyUri(context, pkg), strategy);

        print("channel of " + pkg, ProviderUris.appUri(context, pkg));
        print("strategies of " + pkg, ProviderUris.strategyUri(context, pkg));
        // The bare app and ids uris are built from the authority, because they carry no package
        // segment.
        Uri base = Uri.parse("content://" + MobAdGlobalProvider.getAuthority(context));
        print("default channel", Uri.withAppendedPath(base, "app"));
        // the first query of ids starts fetching them in the background: ask until they are in
        for (int i = 0; i < 100 && print(null, Uri.withAppendedPath(base, "ids")).isEmpty(); i++) {
            Thread.sleep(50);
        }
        print("ids", Uri.withAppendedPath(base, "ids"));
    }

    // prints the rows under a title (none: prints nothing) and gives the first row's first value
    private String print(String title, Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (title != null) {
                // dumpCursorToString writes every row and column.
                System.out.println(title + ": " + DatabaseUtils.dumpCursorToString(cursor));
            }
            // Gives an empty string when there is no row; a null cursor throws here instead.
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }
}
