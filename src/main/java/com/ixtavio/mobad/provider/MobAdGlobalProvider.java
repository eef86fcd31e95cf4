/*
 * Serves a content provider whose authority is the host package name plus ".provider", mapping the
 * path families app, strategy, ids, transport and monitor to integer codes. onCreate registers
 * those paths, then initialises the four controllers with the provider's context. Each operation
 * switches on the matched code and hands the uri, values or arguments to one controller. Paths an
 * operation does not serve, and uris that match nothing, give null for query and insert and 0 for
 * update and delete.
 */
package com.ixtavio.mobad.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class MobAdGlobalProvider extends ContentProvider {
    /**
     * Codes that matcher.match returns, one per path family; an unmatched uri gives
     * UriMatcher.NO_MATCH (-1), which every switch sends to its default branch.
     */
    private static final int APP = 1;
    private static final int STRATEGY = 2;
    private static final int IDS = 3;
    private static final int TRANSPORT = 4;
    private static final int MONITOR = 5;
    /**
     * Starts empty because the authority needs the Context, which is read in onCreate; until the
     * paths are added there, every uri matches nothing.
     */
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Public and static so clients build uris by the same rule; for the package com.ixtavio.mobad
     * it gives com.ixtavio.mobad.provider, the authority the tests hard-code.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        String authority = getAuthority(context);
        matcher.addURI(authority, "app", APP);
        matcher.addURI(authority, "app/*", APP);
        matcher.addURI(authority, "strategy", STRATEGY);
        matcher.addURI(authority, "strategy/*", STRATEGY);
        // ids, transport and monitor take no extra segment, so a uri such as ids/x matches
        // nothing.
        matcher.addURI(authority, "ids", IDS);
        matcher.addURI(authority, "transport", TRANSPORT);
        matcher.addURI(authority, "monitor", MONITOR);

        // Runs after the paths are registered; returning true tells Android that the provider
        // loaded.
        DispatchController.init(context);
        TransportController.getInstance().init(context, true);
        DeviceIdProvider.getInstance().init(context);
        MonitorDispatcher.getInstance().init(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only app, strategy and ids can be read; transport and monitor are write-only here.
        switch (matcher.match(uri)) {
            case APP:
                return DispatchController.queryChannel(uri, selectionArgs);
            case STRATEGY:
                return DispatchController.queryStrategies(uri, selectionArgs);
            case IDS:
                // Only the projection is passed on; selection, selectionArgs and sortOrder are
                // ignored for ids.
                return DeviceIdProvider.getInstance().queryIds(projection);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // transport and monitor are reached only through insert; ids cannot be inserted and give
        // null.
        switch (matcher.match(uri)) {
            case APP:
                return DispatchController.insertChannel(uri, values);
            case STRATEGY:
                return DispatchController.insertStrategies(uri, values);
            case TRANSPORT:
                return TransportController.getInstance().transport(values);
            case MONITOR:
                return MonitorDispatcher.getInstance().reportEvent(values);
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only app rows can be deleted; the selection string is ignored and only selectionArgs go
        // through.
        return matcher.match(uri) == APP ? DispatchController.deleteChannel(uri, selectionArgs) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike query and delete, update passes no selectionArgs to the controller, so the
        // package key can only come from the uri or the values.
        switch (matcher.match(uri)) {
            case APP:
                return DispatchController.updateChannel(uri, values);
            case STRATEGY:
                return DispatchController.updateStrategies(uri, values);
            default:
                return 0;
        }
    }
}
