/*
 * Requests plan configuration by POSTing this instance's routing fields plus device, attribution
 * and play statistics, and passes the response to a PlanCallback. request fills the fixed part of
 * the parameter map on the calling thread. A ThreadManager worker then adds the statistics through
 * fillParams, sets the map on the request and executes it. As a result, the statistics reflect the
 * moment of sending rather than the moment of the call. Callers set fields such as planId,
 * userWayNum, adWayNum, install and country beforehand; any left unset go in as null. The static
 * host keeps the host of the latest request from any instance.
 */
package app.ads;

import android.content.Context;

import app.network.DefaultNetworkRequest;
import app.network.NetworkClient;
import app.network.ResponseCallback;
import app.network.ServerConfig;
import com.zaldetec.juggle.common.utils.ThreadManager;
import com.zaldetec.juggle.datareport.core.HSTracker;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import stats.AdStats;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanCsrFetcher {

    public interface PlanCallback {
        void onSuccess(JSONObject data);
        void onFailure(JSONObject data);
    }

    public String userWayNum = "";
    public String planId = "";
    public String opt = "normal";
    public String extra = "";
    public String sdkWayNum = "";
    public String extra2 = "";
    public String extra3 = "";
    public String extra4 = "";
    public int count = 10;
    private PlanCallback callback = null;

    public String install;
    public String adWayNum;
    public static String host = "";
    private final String modelName = "GetCSRModel";
    public String country;


    /*填充CSR参数*/

    private void fillParams(Context context, Map<String, Object> params) {

        /*填充分流*/
        params.put("shunt_type", AdStats.getShuntType());
        // The routing values come from AdStats and are sent for every user, new or returning.
        params.put("pici", AdStats.getPici());
        params.put("shunt_index", AdStats.getShuntIndex());
        params.put("plan", AdStats.getPlan());
        params.put("pure_scheme", AdStats.getPureScheme());

        /*国家*/
        params.put("country", AdStats.getCountry(context));

        /*获取手机机型和手机品牌*/
        params.put("model", HSTracker.getDeviceModel());
        params.put("manufacturer", HSTracker.getManufacture());

        /*开始时间*/
        params.put("start_time", AdStats.getStartTime());

        /*设备信息*/
        params.put("ramsize", AdStats.getRamSize());
        params.put("memsize", AdStats.getMemSize());
        // After the network type, users that AdStats does not treat as new get refresh called
        // first, followed by ten more statistics. For a new user the map ends here.
        params.put("network", HSTracker.getNetworkType());

        /*老用户获取相关信息*/

        if (!AdStats.isNewUser()) {
            /*为老用户*/
            AdStats.refresh();
            /*活跃天数*/
            params.put("active_day", AdStats.getActiveDay());
            /*总时长*/
            params.put("game_duration", AdStats.getGameDuration());
            /*ecpm数量*/
            params.put("ecpm", AdStats.getEcpm());
            /*当前广告数量*/
            params.put("ad_num", AdStats.getAdNum());
            /*当前关卡*/
            params.put("game_num", AdStats.getGameNum());
            /*当前总的收益*/
            params.put("game_revenue", AdStats.getGameRevenue());
            /*媒体来源*/
            params.put("media_source", AdStats.getMediaSource());
            /*广告系列*/
            params.put("campaign", AdStats.getCampaign());
            /*广告组*/
            params.put("adset", AdStats.getAdset());
            /*广告名称*/
            params.put("ad", AdStats.getAd());
        }
    }

    /*请求CSR*/

    public void request(Context context, PlanCallback callback) {

        // The response handler answers this request's own callback, so a later request on the
        // same instance does not take over pending responses.
        this.callback = callback;

        DefaultNetworkRequest request = new DefaultNetworkRequest(context);
        request.setPriority("Plan_1_CSR");
        request.setUrl(ServerConfig.scheme + "plan-api.example/configs");
        // The field is static and shared, so each request from any instance replaces it.
        host = "plan-api.example";
        request.setMethod("POST");
        Map<String, Object> params = new HashMap<>();

        params.put("userwaynum", userWayNum);
        params.put("sdkwaynum", sdkWayNum);
        params.put("planId", planId);
        params.put("opt", opt);
        params.put("api_version", "v22");
        // This value does not survive. fillParams later puts AdStats.getCountry under the same key
        // on the worker, so the server receives that value instead of the field.
        params.put("country", country);
        params.put("bundleId", "com.example.puzzle");
        // The analytics distinct ID is read on the calling thread at the time request is called.
        params.put("thinkuid", GlDataManager.thinking.distinctId());
        params.put("adwaynum", adWayNum);
        params.put("install", install);

        request.setCallback(new ResponseCallback() {
            @Override
            public void onResponse(ResponseCallback.Response response) throws JSONException {

                // A code of 0 is success. Every other code reaches onFailure with the response
                // data.
                if (response.getCode() == 0) {
                    callback.onSuccess(response.getData());
                } else {
                    callback.onFailure(response.getData());
                }
            }
        });

        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                /*填充CSR参数*/
                fillParams(context, params);
                // fillParams must finish before setParams so that the statistics are included in
                // the parameters. After request hands off the map, only this worker touches it.
                request.setParams(params);
                new NetworkClient().execute(request);
            }
        };

        // request returns after queuing the task, so the statistics are gathered and the request
        // is sent later on the worker.
        ThreadManager.getInstance().execute(taskRunnable);
    }
}
