/*
 * Forwards statistics from content-provider callers to StatTool and exposes the GUID from
 * STManager, which DeviceIdProvider uses for its guId column. init must run once with a non-null
 * context before transport or getGuid, because both pass the stored context along.
 */
package com.ixtavio.mobad.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtavio.acs.st.STManager;
import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.biz.ext.ExtTool;
import com.ixtavio.cmn.third.stat.StatTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TransportController {
    private static volatile TransportController instance;
    private Context context;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private TransportController() {}

    public static TransportController getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (TransportController.class) {
            if (instance == null) {
                instance = new TransportController();
            }
        }
        return instance;
    }

    public final Uri transport(ContentValues values) {
        String transportData = values.getAsString("transportData");
        String eventData = values.getAsString("eventData");

        // A report is sent if either field is present; with both null or empty, nothing is sent.
        if (TextUtils.isEmpty(transportData) && TextUtils.isEmpty(eventData)) {
            return null;
        }
        try {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            if (!TextUtils.isEmpty(eventData)) {
                // eventData must be a JSON object, and getString turns its values into strings, so
                // {"n":3} becomes n="3". A parse failure throws before StatTool.report, so nothing
                // is reported at all.
                JSONObject jsonObject = new JSONObject(eventData);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    eventMap.put(key, jsonObject.getString(key));
                }
            }
            StatTool.report(context, transportData, eventMap);
        } catch (JSONException e) {
            LogTool.error("", "transport fail", e);
        }

        // Returns null on every path, so callers get no URI back for a sent report.
        return null;
    }


    public final void init(Context appContext, boolean flush) {
        // Only the first call with a non-null context initializes StatTool, and flush is acted on
        // only in that call.
        if (appContext == null || !initialized.compareAndSet(false, true)) {
            return;
        }
        context = appContext;
        StatTool.init(context, ExtTool.getExtInfo(context));
        if (flush) {
            StatTool.flush();
        }
    }


    public final String getGuid() {
        return STManager.getInstance().getGUID(context);
    }
}
