/*
 * Robolectric tests that drive the provider through the ContentResolver, the way a client app
 * would. The fields and helpers build uris, fill ContentValues and read one column of the first
 * row. The tests cover saving, reading, updating and deleting channels per package, replacing
 * strategies, and turning transport inserts into stat events. They also read ids that are filled
 * in the background, and report monitor events to a local HTTP server whose received query strings
 * are checked.
 */
package com.ixtavio.mobad.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;

import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MobAdGlobalProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    /**
     * appA is the channel uri of package com.a, reused by most tests.
     */
    private final Uri appA = ProviderUris.appUri(context, "com.a");

    // Robolectric keeps statics between tests, where Android starts a new process
    @Before
    public void newProcess() throws Exception {
        // Nulls the private static field named instance on both classes through reflection; if
        // that field is renamed, getDeclaredField throws and every test fails in setup.
        for (Class<?> type : new Class<?>[]{TransportController.class, DeviceIdProvider.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Fixes ANDROID_ID to android-1, the value queriesIdsOnceRefreshed expects as duId and the
        // monitor test expects in place of __ANDROIDID__.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "android-1");
    }

    private static Uri uri(String path) {
        // The fixed authority assumes the application package is com.ixtavio.mobad, since
        // getAuthority appends ".provider" to it.
        return Uri.parse("content://com.ixtavio.mobad.provider/" + path);
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        // Arguments alternate key and value: values("p1", "s1", "p2", "s2") gives two entries, no
        // arguments give empty values, and an odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    private static ContentValues channel(String allChannel) {
        ContentValues values = values("allChannel", allChannel);
        // Stored as longs; get reads every column with getString, so the assertions compare with
        // "100" and "200".
        values.put("expiredTime", 100L);
        values.put("adEnableTime", 200L);
        return values;
    }

    // the given column of the first row, or null when there is none
    private String get(Uri uri, String column, String... selectionArgs) {
        // A null cursor ends in a NullPointerException at moveToFirst, so a test that expects null
        // calls resolver.query itself; getColumnIndexOrThrow throws when the column is absent.
        try (Cursor cursor = resolver.query(uri, null, null, selectionArgs, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
        }
    }

    @Test
    public void savesAndReadsChannel() {
        resolver.insert(appA, channel("c1"));

        assertEquals("c1", get(appA, "allChannel"));
        assertEquals("100", get(appA, "expiredTime"));
        assertEquals("200", get(appA, "adEnableTime"));
        // The second insert carries only allChannel, and the test expects it to replace the saved
        // channel of com.a.
        resolver.insert(appA, values("allChannel", "c2"));
        assertEquals("c2", get(appA, "allChannel"));
    }

    @Test
    public void defaultChannelIsTheLastSaved() {
        resolver.insert(appA, channel("c1"));
        resolver.insert(ProviderUris.appUri(context, "com.b"), channel("c2"));

        // A bare app uri with no arguments is expected to give the channel saved last, in a row
        // whose packageName column exists but holds null; a missing column would throw in get.
        assertEquals("c2", get(uri("app"), "allChannel"));
        assertNull(get(uri("app"), "packageName"));
    }

    @Test
    public void updatesChannel() {
        resolver.insert(appA, channel("c1"));

        assertEquals(1, resolver.update(appA, values("allChannel", "c2"), null, null));
        assertEquals("c2", get(appA, "allChannel"));
    }

    @Test
    public void deleteForgetsOnlyThatPackage() {
        Uri appB = ProviderUris.appUri(context, "com.b");
        resolver.insert(appA, channel("c1"));
        resolver.insert(appB, channel("c2"));

        // Deleting by path segment, then by selectionArgs on the bare path, each count one row;
        // with neither, nothing is removed and 0 comes back.
        assertEquals(1, resolver.delete(appA, null, null));
        assertNull(get(appA, "allChannel"));
        assertEquals("c2", get(appB, "allChannel"));
        assertEquals(1, resolver.delete(uri("app"), null, new String[]{"com.b"}));
        assertNull(get(appB, "allChannel"));
        assertEquals(0, resolver.delete(uri("app"), null, null));
    }

    @Test
    public void packageKeyComesFromPathArgsOrValues() {
        // The package key is given three ways: in the values (packageName), in the path
        // (strategyUri and appA), and in selectionArgs on the bare path.
        ContentValues values = channel("c1");
        values.put("packageName", "com.a");
        resolver.insert(uri("app"), values);
        resolver.insert(ProviderUris.strategyUri(context, "com.a"), values("p1", "s1"));

        assertEquals("c1", get(appA, "allChannel"));
        assertEquals("c1", get(uri("app"), "allChannel", "com.a"));
        assertEquals("s1", get(uri("strategy"), "strategy", "com.a"));
        // With no package in path or arguments, the strategy query is expected to give no cursor
        // at all.
        assertNull(resolver.query(uri("strategy"), null, null, null, null));
    }

    @Test
    public void savingStrategiesKeepsChannelAndReplacesOlderOnes() {
        Uri strategies = ProviderUris.strategyUri(context, "com.a");
        resolver.insert(appA, channel("c1"));
        resolver.insert(strategies, values("p1", "s1", "p2", "s2"));

        // An update with one posId is expected to replace both earlier strategies, leaving a
        // single row, while the channel of the same package stays.
        assertEquals(1, resolver.update(strategies, values("p3", "s3"), null, null));
        try (Cursor cursor = resolver.query(strategies, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        assertEquals("p3", get(strategies, "posId"));
        assertEquals("s3", get(strategies, "strategy"));
        assertEquals("c1", get(appA, "allChannel"));
    }

    @Test
    public void startSendsKeptStatEventsThenTransportKeepsWellFormedOnes() throws Exception {
        // Same file name and folder that StatTool writes to, seeded with one earlier event line.
        File kept = new File(context.getFilesDir(), "stat_events");
        Files.write(kept.toPath(), "{\"event\":\"earlier\"}\n".getBytes());
        // The earlier line is expected to be gone once these inserts run, and the event with
        // malformed JSON in eventData is expected to be dropped, so only the third insert's event
        // remains.
        resolver.insert(uri("transport"), values());
        resolver.insert(uri("transport"), values("transportData", "ad_show", "eventData", "{bad"));
        resolver.insert(uri("transport"), values("transportData", "ad_show", "eventData", "{\"posId\":\"p1\"}"));

        List<String> lines = Files.readAllLines(kept.toPath());
        assertEquals(1, lines.size());
        JSONObject event = new JSONObject(lines.get(0));
        assertEquals("ad_show", event.getString("event"));
        assertEquals("p1", event.getJSONObject("params").getString("posId"));
        // The ext object is expected to carry the application's own package name.
        assertEquals("com.ixtavio.mobad", event.getJSONObject("ext").getString("packageName"));
    }

    @Test
    public void queriesIdsOnceRefreshed() throws Exception {
        // Polls every 20 ms for up to 5 s, because ouId is expected as an empty string until the
        // ids are filled; the loop expects ids to always give a row, since get would return null
        // and isEmpty would throw.
        long deadline = System.currentTimeMillis() + 5000;
        while (get(uri("ids"), "ouId").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }

        // 36 is the length of a UUID in its text form, for example 8-4-4-4-12 hex digits plus four
        // dashes.
        assertEquals(36, get(uri("ids"), "ouId").length());
        assertEquals("android-1", get(uri("ids"), "duId"));
        String guId = get(uri("ids"), "guId");
        assertEquals(36, guId.length());
        // Columns follow the projection order; the unknown column other is expected to come back
        // as an empty string rather than missing.
        try (Cursor cursor = resolver.query(uri("ids"), new String[]{"guId", "other"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(guId, cursor.getString(0));
            assertEquals("", cursor.getString(1));
        }
    }

    @Test
    public void reportsMonitorEventWithMacrosFilled() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port; the handler records the query string of each
        // request it receives.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            // Status 204 with length -1 sends headers and no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // The event is flattened into Parcel bytes and sent as the event value, so the
            // provider has to rebuild it from those bytes.
            MonitorEvent event = new MonitorEvent.Builder().build();
            Parcel parcel = Parcel.obtain();
            event.writeToParcel(parcel, 0);
            // Both macros are expected to be replaced before the request goes out.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/m?ts=__TS__&id=__ANDROIDID__";
            ContentValues values = values("url", url);
            values.put("event", parcel.marshall());

            Uri monitor = MonitorUris.getMonitorUri(context);
            // The insert is expected to return the monitor uri itself.
            assertEquals(monitor, resolver.insert(monitor, values));
            // With an event, __TS__ is expected to become that event's build time.
            assertEquals("ts=" + event.getTime() + "&id=android-1", requests.poll(5, TimeUnit.SECONDS));
            // Without an event, __TS__ is only expected to become some run of decimal digits.
            resolver.insert(monitor, values("url", url));
            assertTrue(requests.poll(5, TimeUnit.SECONDS).matches("ts=\\d+&id=android-1"));
        } finally {
            server.stop(0);
        }
    }
}
