/*
 * Rebuilds a monitoring event from a marshalled Parcel byte array and reports it, with its URL,
 * through MonitorManager. It then returns the monitor URI from MonitorUris. init prepares
 * MonitorManager and MonitorEnv and stores the context last. Until that context is set,
 * reportEvent returns null without reporting.
 */
package com.ixtavio.mobad.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.biz.monitor.MonitorManager;
import com.ixtavio.cmn.biz.monitor.impl.MonitorEnv;

public class MonitorDispatcher {
    private static MonitorDispatcher instance;
    private Context context;
    private MonitorDispatcher() {}

    public static final MonitorDispatcher getInstance() {
        if (instance != null) return instance;
        synchronized (MonitorDispatcher.class) {
            if (instance == null) {
                instance = new MonitorDispatcher();
            }
        }
        return instance;
    }

    public final Uri reportEvent(ContentValues values) {
        if (context == null) {
            return null;
        }
        String url = values.getAsString("url");
        byte[] eventArray = values.getAsByteArray("event");
        MonitorEvent event;
        // A missing, empty or unreadable payload is still reported, using a default event from the
        // builder.
        if (eventArray != null && eventArray.length > 0) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(eventArray, 0, eventArray.length);
                // unmarshall leaves the read position at the end of the data, so it is reset
                // before CREATOR reads the fields.
                parcel.setDataPosition(0);
                event = MonitorEvent.CREATOR.createFromParcel(parcel);
            } catch (Exception e) {
                LogTool.error("", "monitor parcel fail", e);
                event = new MonitorEvent.Builder().build();
            } finally {
                // Recycling in finally returns the pooled Parcel on both the success and failure
                // paths.
                parcel.recycle();
            }
        } else {
            event = new MonitorEvent.Builder().build();
        }
        MonitorManager.getInstance().report(context, url, event);
        return MonitorUris.getMonitorUri(context);
    }


    public final void init(Context appContext) {
        MonitorManager.getInstance();
        MonitorEnv.getInstance().init(appContext);
        context = appContext;
    }
}
