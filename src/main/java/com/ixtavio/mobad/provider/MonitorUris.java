/*
 * Builds the content uri of the monitor path, so an insert into it reaches the provider's MONITOR
 * branch.
 */
package com.ixtavio.mobad.provider;

import android.content.Context;
import android.net.Uri;

public final class MonitorUris {
    public static final Uri getMonitorUri(Context context) {
        return Uri.parse("content://" + MobAdGlobalProvider.getAuthority(context) + "/monitor");
    }
}
