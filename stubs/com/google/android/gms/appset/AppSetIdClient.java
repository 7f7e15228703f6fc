// Stand-in for Google Play services' AppSetIdClient: the App Set id task completes at once with a
// fixed app-scoped id.
package com.google.android.gms.appset;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class AppSetIdClient {
    public Task<AppSetIdInfo> getAppSetIdInfo() {
        Log.d("GmsAppSet", "getAppSetIdInfo");
        // Play services completes the real task asynchronously.
        return Task.completed(new AppSetIdInfo("00000000-0000-0000-0000-00000000a55e", AppSetIdInfo.SCOPE_APP));
    }
}
