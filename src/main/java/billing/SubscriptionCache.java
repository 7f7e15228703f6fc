/*
 * Persists billing and subscription state as strings in one private preferences file through
 * PrefsStore, behind a lazily created singleton. Setters serialise their values: numbers and
 * booleans as decimal text, string lists as Gson JSON arrays and a purchase as a JSON object. Each
 * getter reverses that and maps an empty or "null" entry to a fixed default. Purchase records are
 * kept per SKU under a prefixed key, and the header token is also held in memory and loaded from
 * storage on first read. getPurchaseToken reads JSON stored earlier by setServerCheckSucc.
 */
package billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.zaldetec.juggle.common.utils.Visibility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.MainApplication;
import org.json.JSONException;
import org.json.JSONObject;

import billing2.OrderGenerator;

import app.util.PurchaseUtils;

public class SubscriptionCache
{
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static SubscriptionCache _instance;
    private PrefsStore prefs;
    Gson gson;

    public static SubscriptionCache getInstance() {
        if (_instance == null) {
            synchronized (SubscriptionCache.class) {
                if (_instance == null) {
                    _instance = new SubscriptionCache();
                }
            }
        }
        return _instance;
    }

    /**
     * MainApplication.appContext must be set before the first getInstance call, because the store
     * opens its file here.
     */
    private SubscriptionCache() {
        prefs = new PrefsStore();
        prefs.init(MainApplication.appContext, BillingConstants.PREFS_NAME, Visibility.Private);
        gson = new Gson();
    }
//---------------key name start---------------------------------------------
    public static String headerTokenKey = "key_header_token";
    public static String isVipKey = "is_vip";
    public static String expireTimeKey = "expire_time";
    public static String expireInSecondsKey = "expire_in_seconds";
    public static String newestOrderTokenKey = "newest_generator_order_token";
    public static String latestRenewalCountKey = "latest_renewal_count";
    /**
     * localPaySuccKey joins this prefix with a SKU; for SKU "gold" the key is
     * "local_pay_succ_gold".
     */
    public static String localPaySuccKeyPrefix = "local_pay_succ_";
    //服务端 checksubscription 成功
    public static String serverCheckSuccKey = "server_check_succ";
    /*查询订阅类商品状态
     * -1 未查询
     * */
    public static String querySubStateKey = "query_sub_state";
    //在这些里面的orderid,不需要单独去补单
    public static String notNeedFillOrdersKey = "not_need_fill_orders";
    public static String beforeSubTrailSkuKey = "before_sub_trail_sku";
    //orderIds 避免同一个order多次校验
    public static String alreadyVerifyOrderIdKey = "already_verify_orderid";
    //---------------key name end-----------------------------------------------

    //---------------parse start -------------------------------------------
    /*token 保存到磁盘里*/
    public volatile String headerToken = "";
    private String localPaySuccKey(String sku)
    {
        return localPaySuccKeyPrefix + sku;
    }
//---------------parse end ---------------------------------------------------
//---------------set begin---------------------------------

    public void setAlreadyVerifyOrderIds(List<String> ids) {
        // Gson writes a null list as "null", which getAlreadyVerifyOrderIds then reads as an empty
        // list.
        String data = gson.toJson(ids);
        prefs.putString(alreadyVerifyOrderIdKey, data);
    }
    public void setBeforeSubTrailSkus(List<String> skus) {
        String data = gson.toJson(skus);
        prefs.putString(beforeSubTrailSkuKey, data);
    }
    /*到期时间*/
    public void setExpireTime(long expire) {
        // Stored as decimal text; getExpireTime parses it back and returns -1 when nothing is
        // stored.
        prefs.putString(expireTimeKey, "" + expire);
    }
    public void setExpireInSeconds(long expire) {
        prefs.putString(expireInSecondsKey, "" + expire);
    }
    public void setNewestGeneratorOrderToken(String token) {
        prefs.putString(newestOrderTokenKey, token);
    }
    public void setLatestRenewalCount(int count) {
        prefs.putString(latestRenewalCountKey, "" + count);
    }
    /**
     * Keeps one record per SKU, so a later purchase of the same SKU overwrites the earlier one.
     * Nothing is stored for an empty SKU or a null purchase, and any exception while building the
     * record skips the write.
     */
    public void saveLocalPaySuccOrder(String sku, String productId, Purchase purchase)
    {
        if(TextUtils.isEmpty(sku) || purchase == null)
        {
            return ;
        }
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("order_id", purchase.getOrderId());
            obj.put("product_id", productId);
            obj.put("acknowledged", purchase.isAcknowledged());
            obj.put("state", PurchaseUtils.getPurchaseStateName(purchase));
            obj.put("purchase_token", purchase.getPurchaseToken());
            obj.put("origin_json", purchase.getOriginalJson());
            // Takes the generator's current order token at save time; getGeneratorOrderToken reads
            // it back for this SKU.
            obj.put("generator_order_token", OrderGenerator.getInstance().getOrderToken());
            new StringBuilder()
                  .append("setLocalPaySuccOrder obj = ").append(obj.toString());
            prefs.putString(localPaySuccKey(sku), obj.toString());
        }
        catch(Exception ignored)
        {
        }
    }
    //setServerCheckSucc
    public void setServerCheckSucc(String dataJSON)
    {
        if(TextUtils.isEmpty(dataJSON))
        {
            return ;
        }
        // Stored as given, with no check that it is JSON; getPurchaseToken parses it later.
        prefs.putString(serverCheckSuccKey, dataJSON);
    }
    public void setNotNeedFillOrders(List<String> orders)
    {
        String data = gson.toJson(orders);
        prefs.putString(notNeedFillOrdersKey, data);
    }
    /*
     * -1 未查询
     * */
    public void setQuerySubState(int state)
    {
        prefs.putString(querySubStateKey, "" + state);
    }
    /**
     * Empty values are ignored, so this method can replace a stored token but cannot clear it. The
     * field is updated before the write, so in-memory readers see the new token at once.
     */
    public void setHeaderToken(String value) {
        if(TextUtils.isEmpty(value))
        {
            return ;
        }
        headerToken = value;
        prefs.putString(headerTokenKey, value);
    }
    public void setVip(boolean vip) {
        // Stored as "true" or "false"; isVip parses it back.
        prefs.putString(isVipKey, "" + vip);
    }
//---------------set end------------------------------------

//---------------get begin ---------------------------------
    public List<String> getAlreadyVerifyOrderIds()
    {
        String data = prefs.getString(alreadyVerifyOrderIdKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the List<String> element type that erasure would
        // drop, so Gson builds a list of strings.
        Type typeOf = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(data, typeOf);
    }
    public List<String> getBeforeSubTrailSkus()
    {
        String data = prefs.getString(beforeSubTrailSkuKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return new ArrayList<>();
        }
        Type typeOf = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(data, typeOf);
    }
    public long getExpireTime()
    {
        String data = prefs.getString(expireTimeKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return -1;
        }
        return Long.parseLong(data);
    }
    public long getExpireInSeconds()
    {
        String data = prefs.getString(expireInSecondsKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            // Defaults to 0 here, while getExpireTime uses -1 for a missing value.
            return 0;
        }
        return Long.parseLong(data);
    }
    public String getGeneratorOrderToken(String sku)
    {
        // Reads the record written by saveLocalPaySuccOrder; a missing record, malformed JSON or a
        // record without the field each give an empty string.
        String data = prefs.getString(localPaySuccKey(sku));
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return "";
        }
        try
        {
            JSONObject obj = new JSONObject(data);
            return obj.optString("generator_order_token", "");
        }
        catch(JSONException e)
        {
            return "";
        }
    }
    public String getNewestGeneratorOrderToken()
    {
        String data = prefs.getString(newestOrderTokenKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return "";
        }
        return data;
    }
    public String getHeaderToken2(String reason)
    {
        // Falls back to storage only while the in-memory token is empty; a non-empty stored value
        // found then is cached in the field for later calls.
        if(TextUtils.isEmpty(headerToken))
        {
            String data = prefs.getString(headerTokenKey);
            if(!TextUtils.isEmpty(data) && !"null".equals(data))
            {
                headerToken = data;
            }
        }
        new StringBuilder()
                .append("getHeaderToken()  portal = ").append(reason)
                .append("   token = ").append(headerToken);
        return headerToken;
    }
    public int getLatestRenewalCount()
    {
        String data = prefs.getString(latestRenewalCountKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return -1;
        }
        return Integer.parseInt(data);
    }

    public List<String> getNotNeedFillOrders()
    {
        String data = prefs.getString(notNeedFillOrdersKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return new ArrayList<>();
        }
        Type typeOf = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(data, typeOf);
    }
    public String getPurchaseToken()
    {
        // Extracts the purchaseToken field from the JSON saved by setServerCheckSucc; the result
        // is empty when nothing is saved, the field is absent or the text is not valid JSON.
        String token = "";
        try {
            String dataJSON = getInstance().getServerCheckSucc();
            if (!TextUtils.isEmpty(dataJSON)) {
                JSONObject obj = new JSONObject(dataJSON);
                token = obj.optString("purchaseToken", "");
            }
        } catch (Exception e)
        {
            new StringBuilder()
                    .append(Log.getStackTraceString(e));
        }
        return token;
    }

    /*
     * -1 未查询
     * */
    public int getQuerySubState()
    {
        // -1 is both the value for "not queried" and the fallback when the stored text is missing
        // or is not an integer.
        int subState = -1;
        try
        {
            String data = prefs.getString(querySubStateKey);
            if(!TextUtils.isEmpty(data) && !"null".equals(data))
            {
                subState = Integer.parseInt(data);
            }
        }
        catch(Exception e)
        {
            new StringBuilder().append(Log.getStackTraceString(e));
        }
        return subState;
    }
    public String getServerCheckSucc()
    {
        String data = prefs.getString(serverCheckSuccKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return "";
        }
        return data;
    }
    public boolean isVip()
    {
        String data = prefs.getString(isVipKey);
        if(TextUtils.isEmpty(data) || "null".equals(data))
        {
            return false;
        }
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
        // text reads as not VIP.
        return Boolean.parseBoolean(data);
    }
    /**
     * Deletes the per-SKU record, so getGeneratorOrderToken returns an empty string for that SKU
     * afterwards.
     */
    public void removeLocalPaySuccOrder(String sku)
    {
        if(TextUtils.isEmpty(sku))
        {
            return ;
        }
        prefs.remove(localPaySuccKey(sku));
    }
}
