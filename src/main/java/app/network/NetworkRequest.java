/*
 * Holds what NetworkClient needs for one call: URL, method, a priority string that chooses the
 * wire format, a callback, and the body, params and headers maps. buildHeaders and buildParams
 * fill their maps with device and app fields, read partly from the Context given through
 * setContext, and buildHeaders throws while that Context is null. Setters return this, so a
 * request can be configured in one chain.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldetec.juggle.common.utils.DeviceInfo;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {

    protected String url;
    protected String method;
    protected ResponseCallback callback;
    protected String contentType = "application/x-www-form-urlencoded";
    /**
     * With the default Normal, a POST sends the header map as URL-encoded JSON and any other
     * method sends it as a plain query string.
     */
    protected String priority = "Normal";
    /**
     * Stays null until setContext is called; until then getNetworkType throws inside buildHeaders.
     */
    private Context context = null;

    protected Map<String, Object> body;
    protected Map<String, Object> params;
    /**
     * headers starts as an empty map, while params and body start null; addParam creates params on
     * first use.
     */
    protected Map<String, String> headers = new HashMap<>();

    /**
     * The first value for a key wins: a later addParam with the same key, including one from
     * buildParams, is ignored, so caller values survive and the timetamp set by the first
     * buildParams call never changes.
     */
    public NetworkRequest addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        if (!params.containsKey(key))
            params.put(key, value);
        return this;
    }

    /**
     * Overwrites, so buildHeaders replaces any caller header of the same name and refreshes
     * timetamp on every call.
     */
    public NetworkRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Fills params with device fields only where a key is absent; unlike buildHeaders it adds no
     * network or country entry.
     */
    public Map<String, Object> buildParams() {
        this.addParam("osversion", DeviceInfo.getOsVersion());
        this.addParam("bundleId", DeviceInfo.getPackageName(context));
        this.addParam("appVersion", DeviceInfo.getAppVersionName(context));
        this.addParam("idfa", DeviceInfo.getAndroidId(context));
        this.addParam("dname", DeviceInfo.getDevice());
        this.addParam("systemPlatform", "android");
        this.addParam("language", DeviceInfo.getLanguageTag(context));
        this.addParam("idfv", DeviceInfo.getAndroidId(context));
        this.addParam("timezone", DeviceInfo.getTimeZoneId());
        this.addParam("thinkuid", GlDataManager.thinking.distinctId());
        this.addParam("timetamp", "" + System.currentTimeMillis());
        this.addParam("modelname", DeviceInfo.getModel());
        return this.params;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Returns the active network's type name, noNetWork when no network is active, or the text
     * null when the service is unavailable.
     */
    public String getNetworkType(Context context) {
        String netWorkType = "null";
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != cm) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            netWorkType = networkInfo != null ? networkInfo.getTypeName() : "noNetWork";
        }
        return netWorkType;
    }

    public Map<String, Object> getBody() {
        return this.body;
    }

    /**
     * NetworkClient can call this up to three times for one request, each call writing into the
     * same map.
     */
    public Map<String, String> buildHeaders() {
        addHeader("network", getNetworkType(context));
        addHeader("osversion", DeviceInfo.getOsVersion());
        addHeader("bundleId", DeviceInfo.getPackageName(context));
        addHeader("appVersion", DeviceInfo.getAppVersionName(context));
        addHeader("idfa", DeviceInfo.getAndroidId(context));
        addHeader("dname", DeviceInfo.getDevice());
        addHeader("systemPlatform", "android");
        addHeader("language", DeviceInfo.getLanguageTag(context));
        addHeader("idfv", DeviceInfo.getAndroidId(context));
        addHeader("timezone", DeviceInfo.getTimeZoneId());
        addHeader("thinkuid", GlDataManager.thinking.distinctId());
        addHeader("timetamp", "" + System.currentTimeMillis());
        addHeader("country", DeviceInfo.getCountry());
        addHeader("modelname", DeviceInfo.getModel());
        return headers;
    }


    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public ResponseCallback getCallback() {
        return callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public NetworkRequest setPriority(String priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The map is kept by reference, so addParam and buildParams later write into the caller's map.
     */
    public NetworkRequest setParams(Map<String, Object> param) {
        this.params = param;
        return this;
    }

    public NetworkRequest setBody(Map<String, Object> body) {
        this.body = body;
        return this;
    }

    /**
     * Kept by reference: buildHeaders writes into this map, and a null map makes addHeader throw.
     */
    public NetworkRequest setHeaders(Map<String, String> header) {
        this.headers = header;
        return this;
    }

    public NetworkRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public NetworkRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public NetworkRequest setCallback(ResponseCallback callback) {
        this.callback = callback;
        return this;
    }


}
