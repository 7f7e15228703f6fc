// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): only the
// installed Play services version, a fixed number.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int getApkVersion(Context context) {
        // The real call reads the installed Play services package.
        return 240913000;
    }
}
