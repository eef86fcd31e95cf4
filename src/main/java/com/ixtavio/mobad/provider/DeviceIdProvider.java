/*
 * Serves a one-row cursor of identifiers for the caller's column list. Each column is filled from
 * IdTool, or, for guId, from the GUID that TransportController returns. init must run first with a
 * non-null context: it stores the context and builds a Scheduler whose task refreshes the IDs
 * through IdTool. Every query then calls execute on that scheduler before reading values, and
 * until init has run, queryIds returns null.
 */
package com.ixtavio.mobad.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.ixtavio.cmn.task.Scheduler;
import com.ixtavio.cmn.third.id.IdTool;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceIdProvider {
    /**
     * Volatile so the double-checked creation in getInstance hands a fully built object to other
     * threads.
     */
    private static volatile DeviceIdProvider instance;
    private Context context;
    private Scheduler scheduler;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private DeviceIdProvider() {}

    public static DeviceIdProvider getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DeviceIdProvider.class) {
            if (instance == null) {
                instance = new DeviceIdProvider();
            }
        }
        return instance;
    }

    /**
     * A column other than ouId, duId or guId, or an ID that comes back null or empty, gets an
     * empty string, so the row always has one non-null value per column; for example ["duId","x"]
     * yields the duId value and "".
     */
    public final Cursor queryIds(String[] projection) {
        if (context == null) {
            return null;
        }
        scheduler.execute();
        if (projection == null || projection.length <= 0) {
            projection = new String[]{"ouId", "duId", "guId"};
        }
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        String[] ids = new String[projection.length];

        for (int i = 0; i < projection.length; i++) {
            String id = null;
            switch (projection[i]) {
                case "ouId":
                    id = IdTool.getOuId(context);
                    break;
                case "duId":
                    id = IdTool.getDuId(context);
                    break;
                case "guId":
                    id = TransportController.getInstance().getGuid();
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(id)) {
                id = "";
            }
            ids[i] = id;
        }
        cursor.addRow(ids);

        return cursor;
    }


    public final void init(Context appContext) {
        // compareAndSet lets only the first call with a non-null context set things up; later
        // calls keep the first context and scheduler.
        if (appContext == null || !initialized.compareAndSet(false, true)) {
            return;
        }
        context = appContext;
        scheduler = new Scheduler(new Scheduler.Task() {
            @Override
            public final void run(Scheduler.Callback action) {
                IdTool.refreshIds(context);
                action.onComplete();
            }
        }, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
