// Stand-in for Google Mobile Ads' QueryInfo: generate answers on the main looper with a query string built from
// its inputs (app package, ad format, a running number).
package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryInfo {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat adFormat, AdRequest adRequest,
                                final QueryInfoGenerationCallback callback) {
        // Built locally and ignoring adRequest, unlike GMA's opaque signal from the SDK.
        final String query = "gma:" + context.getPackageName() + ":" + adFormat.name().toLowerCase(Locale.ROOT)
                + ":" + COUNT.incrementAndGet();
        Log.d("GMA", "QueryInfo.generate " + adFormat + " -> " + query);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new QueryInfo(query)));
    }
}
