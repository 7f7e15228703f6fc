// Stand-in for the ByteDance AppLog (DataTester) SDK's observer (com.bytedance.applog.IDataObserver):
// ids and remote (A/B) config arrive through it.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteConfigGet(boolean changed, JSONObject config);

    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    void onAbVidsChange(String vids, String extraVids);

    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String newSsid);
}
