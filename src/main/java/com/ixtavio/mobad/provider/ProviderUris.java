/*
 * Builds content URIs under the provider's authority and extracts the package key that
 * DispatchController uses to pick its settings file.
 */
package com.ixtavio.mobad.provider;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public final class ProviderUris {
    public static final Uri strategyUri(Context context, String packageKey) {
        return Uri.parse("content://" + MobAdGlobalProvider.getAuthority(context) + "/strategy/" + packageKey);
    }

    // Accepts paths of the form /app/<key> or /strategy/<key>
    static final String getPackageKey(Uri uri) {
        // Only exactly two segments qualify: /app/com.a gives com.a, while /app, /app/a/b or
        // /other/com.a give null.
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2) {
            if (segments.get(0).equals("app") || segments.get(0).equals("strategy")) {
                return segments.get(1);
            }
        }
        return null;
    }

    public static final Uri appUri(Context context, String packageKey) {
        return Uri.parse("content://" + MobAdGlobalProvider.getAuthority(context) + "/app/" + packageKey);
    }
}
