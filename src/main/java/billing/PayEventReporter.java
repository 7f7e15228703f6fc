/*
 * Builds one analytics event for each billing step, from init through header token, product query,
 * order creation, the Google payment result, order verification, fill order and subscription
 * query, and sends each through trackEvent. Most report methods make a fresh JSONObject, put the
 * step's keys named in EventNames, and add PAY_API_VERSION from the BillingManager2 singleton. Two
 * helpers share the key filling: fillProductFields takes price data from the product details
 * BillingManager2 holds, and fillOrderFields reads sku and order id from the purchase JSON saved
 * in SubscriptionCache. Where JSONException is caught, it skips the puts after it, but the partial
 * object is still sent.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import app.util.PurchaseUtils;

import com.android.billingclient.api.ProductDetails;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/* VIP支付事件上报
 */
public class PayEventReporter {
    /**
     * 初始化开始
     * */
    public static void reportInitGooglePay(){
        // The start and success of init send an empty object, without the PAY_API_VERSION that
        // most other events carry.
        trackEvent(EventNames.INIT_GOOGLE_PAY, new JSONObject());
    }
    /**初始化失败*/
    public static void reportInitGooglePayFail(int errCode, String errMsg){
        JSONObject jsonObj = new JSONObject();
        try {
            // MODULE_VERSION takes this class's fixed adapter string and PAY_API_VERSION takes the one from BillingManager2,
            // so both are sent.
            jsonObj.put(EventNames.MODULE_VERSION, PayEventReporter.getAdapterVersion());
            jsonObj.put(EventNames.PAY_MSG, errCode);
            jsonObj.put(EventNames.PAY_API_ERR_CODE, errMsg);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.INIT_GOOGLE_PAY_FAIL, jsonObj);
    }
    /**初始化完成*/
    public static void reportInitGooglePaySuccess(){
        JSONObject jsonObj = new JSONObject();
        trackEvent(EventNames.INIT_GOOGLE_PAY_SUCCESS, jsonObj);
    }

    /**开始获取 header token*/
    public static void reportGetHeaderToken(){
        JSONObject eventObj = new JSONObject();
        trackEvent(EventNames.GET_HEADER_TOKEN, eventObj);
    }
    /**获取 header token 失败*/
    public static void reportGetHeaderTokenFail(int errCode, String errMsg){
        JSONObject jsonObj = new JSONObject();
        try {
            // errCode goes under ERR_CODE and errMsg under PAY_MSG, the same pairing the later
            // failure reports use.
            jsonObj.put(EventNames.ERR_CODE, errCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.GET_HEADER_TOKEN_FAIL, jsonObj);
    }
    /**获取 header token 成功*/
    public static void reportGetHeaderTokenSuccess(String sessionToken){
        JSONObject jsonObj = new JSONObject();
        try {
            // A null token leaves HEADER_TOKEN out, because org.json's put with a null value removes the key.
            jsonObj.put(EventNames.HEADER_TOKEN, sessionToken);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.GET_HEADER_TOKEN_SUCCESS, jsonObj);
    }

    /**开始获取可支付的商品
     * @param skusInput 输入的skus字符串
     * */
    public static void reportGetSkus(String skusInput){
        JSONObject jsonObj = new JSONObject();
        try {
            // skusInput is sent as given, and the start, failure and success events all carry it,
            // so the three can be matched by the same input.
            jsonObj.put(EventNames.PAY_SKUS_INPUT, skusInput);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.GET_SKUS, jsonObj);
    }
    /**获取可支付的商品失败*/
    public static void reportGetSkusFail(String skusInput, int errCode, String errMsg){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKUS_INPUT, skusInput);
            // PAY_ERR_CODE holds the same key as the ERR_CODE other failure reports use, so this
            // code lands in their field.
            jsonObj.put(EventNames.PAY_ERR_CODE, errCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.GET_SKUS_FAIL, jsonObj);
    }
    /**获取可支付的商品成功
     * @param skusInput 输入参数
     * @param skusFinal 获取的SKU的集合
     * */
    public static void reportGetSkusSuccess(String skusInput, String skusFinal){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKUS_INPUT, skusInput);
            // skusFinal is sent as the caller's string; nothing here builds or checks the list of
            // products found.
            jsonObj.put(EventNames.PAY_SKUS, skusFinal);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.GET_SKUS_SUCCESS, jsonObj);
    }

    /**
     * 事件上报：
     * 购买流程初始化
     * */
    public static void reportPurchaseInit(String sku){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            // PAY_VALUE is what PurchaseUtils.getPriceAmountMicros returns for the ProductDetails
            // BillingManager2 holds for this sku; fillProductFields makes the same lookup for
            // PRICE_AMOUNT_MICROS, so both come from one source.
            jsonObj.put(EventNames.PAY_VALUE, PurchaseUtils.getPriceAmountMicros(BillingManager2.getInstance().getProductDetails(sku)));
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.PURCHASE_INIT, jsonObj);
    }

    /**开始创建订单*/
    public static void reportCreateOrder(String sku){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.CREATE_ORDER, jsonObj);
    }
    public static void reportCreateOrderFail(String sku, int errCode, String errMsg){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.ERR_CODE, errCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.CREATE_ORDER_FAIL, jsonObj);
    }

    public static void reportCreateOrderSuccess(String sku, String sessionToken, long executionTime){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            // This token is the one from order creation, sent under PAY_ORDER_TOKEN, apart from
            // the HEADER_TOKEN key of the header token events.
            jsonObj.put(EventNames.PAY_ORDER_TOKEN, sessionToken);
            // executionTime is the caller's long, sent under PAY_TOKEN_MS; nothing here measures
            // time.
            jsonObj.put(EventNames.PAY_TOKEN_MS, executionTime);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.CREATE_ORDER_SUCCESS, jsonObj);
    }

    /**VIP升级*/
    public static void reportVipUpgrade(OrderData order){
        JSONObject jsonObj = new JSONObject();
        try {
            // CURRENT_VIP_SKU is read at report time and TARGET_VIP_SKU comes from the order, so together they show the move
            // from the current sku to the target sku.
            jsonObj.put(EventNames.CURRENT_VIP_SKU, PurchaseUtils.getActiveProductId());
            jsonObj.put(EventNames.TARGET_VIP_SKU, order.sku);
            // replacementMode is the order's int, 1 unless set, and is sent on the upgrade, show
            // pay success, Google pay success and Google pay failure events.
            jsonObj.put(EventNames.PAY_REPLACE_MODE, order.replacementMode);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.VIP_UPGRADE, jsonObj);
    }

    /**支付界面显示成功*/
    public static void reportShowPaySuccess(OrderData order){
        JSONObject jsonObj = new JSONObject();
        try {
            // Success takes the whole OrderData and sends its replacementMode, while
            // reportShowPayFail takes only the sku and sends no replacement mode.
            jsonObj.put(EventNames.PAY_SKU, order.sku);
            jsonObj.put(EventNames.PAY_REPLACE_MODE, order.replacementMode);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.SHOW_PAY_SUCCESS, jsonObj);
    }
    /**支付界面显示失败*/
    public static void reportShowPayFail(String sku, int errCode, String errMsg){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.ERR_CODE, errCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.SHOW_PAY_FAIL, jsonObj);
    }

    /**Google支付成功，googleOrderId 为google内部的账单号*/
    public static void reportGPaySuccess(OrderData orderData, String googleOrderId){
        JSONObject jsonObj = new JSONObject();
        try {
            // fillProductFields already puts PAY_API_VERSION, so the later PAY_API_VERSION put
            // writes that key a second time and its value is the one kept.
            fillProductFields(orderData.sku, googleOrderId, jsonObj);
            jsonObj.put(EventNames.PAY_REPLACE_MODE, orderData.replacementMode);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.G_PAY_SUCCESS, jsonObj);
    }
    /**支付处理中，未完成*/
    public static void reportGPayPending(String sku){
        JSONObject jsonObj = new JSONObject();
        try {
            // Pending and cancel send only the sku and the version, with no order id or price.
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.G_PAY_PENDING, jsonObj);
    }

    /**支付错误事件上报
     * @param order：本次支付使用的orderData,可能为null
     * @param selfCode :自己定义的错误代码
     * @param errCode :错误代码
     * @param errMsg :错误信息
     * */
    public static void reportGPayFail(@Nullable OrderData order, int selfCode, int errCode, String errMsg){
        // A null order sends no event at all, while the other failure reports send even when a put
        // fails.
        if(order == null){
            return;
        }
        JSONObject jsonObj = new JSONObject();
        try{
            jsonObj.put(EventNames.PAY_SKU, order.sku);
            // PAY_ERR_SELF_CODE is the caller-defined code and ERR_CODE is the code from the payment call.
            jsonObj.put(EventNames.PAY_ERR_SELF_CODE, selfCode);
            jsonObj.put(EventNames.ERR_CODE, errCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.PAY_REPLACE_MODE, order.replacementMode);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.G_PAY_FAIL, jsonObj);
    }
    /**用户取消了本次支付*/
    public static void reportGPayCancel(String sku){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.G_PAY_CANCEL, jsonObj);
    }

    /*验证订单成功*/
    public static void reportVerifyOrderSuccess(String sku, String orderEntry){

        JSONObject jsonObj = new JSONObject();
        try {
            // fillProductFields already puts PAY_API_VERSION, so it is not added again here.
            fillProductFields(sku, orderEntry, jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.VERIFY_ORDER_SUCCESS, jsonObj);
    }

    /**验证订单失败*/
    public static void reportVerifyOrderFail(String sku, String orderEntry, int reportErrCode, String errMsg,
                                             String signStatus){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);

            jsonObj.put(EventNames.ERR_CODE, reportErrCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.SIGN_STATUS, signStatus);

            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.VERIFY_ORDER_FAIL, jsonObj);
    }
    /**
     * 开始验证订单
     * @param orderEntry:订单号
     * @param sku :上报的商品名称
     * */
    public static void reportVerifyOrder(String sku, String orderEntry){

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            // The Google order id goes under PAY_ORDER_GOOGLE, the same key fillProductFields and
            // fillOrderFields use, so verify, fill and query events share that field.
            jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.VERIFY_ORDER, jsonObj);
    }

    /**fill order 成功*/
    public static void reportFillOrderSuccess(String sku, String orderEntry){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.FILL_ORDER_SUCCESS, jsonObj);
    }
    /**fill order 失败*/
    public static void reportFillOrderFail(String sku, String orderEntry, int reportErrCode,
                                           String errMsg, String signStatus){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);

            jsonObj.put(EventNames.ERR_CODE, reportErrCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.SIGN_STATUS, signStatus);

            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.FILL_ORDER_FAIL, jsonObj);
    }
    /**开始 fill order*/
    public static void reportStartFillOrder(String sku, String orderEntry){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put(EventNames.PAY_SKU, sku);
            jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.START_FILL_ORDER, jsonObj);
    }

    /**查询订阅*/
    public static void reportQuerySubscription(){
        JSONObject jsonObj = new JSONObject();
        try {
            // fillOrderFields parses the purchase JSON saved in SubscriptionCache; if that text
            // does not parse it throws before any put, so this event goes out with an empty
            // object.
            fillOrderFields(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.QUERY_SUBSCRIPTION, jsonObj);
    }
    /**查询订阅失败*/
    public static void reportQuerySubscriptionFail(int errCode, String errMsg){
        JSONObject jsonObj = new JSONObject();
        try {
            // A parse failure here also skips errCode, errMsg and PAY_API_VERSION, because they follow in the
            // same try.
            fillOrderFields(jsonObj);
            jsonObj.put(EventNames.ERR_CODE, errCode);
            jsonObj.put(EventNames.PAY_MSG, errMsg);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.QUERY_SUBSCRIPTION_FAIL, jsonObj);
    }
    /**查询订阅成功*/
    public static void reportQuerySubscriptionSuccess(int signStatus){
        JSONObject jsonObj = new JSONObject();
        try {
            fillOrderFields(jsonObj);
            // signStatus is an int here, while the verify and fill failure reports put a String
            // under the same SIGN_STATUS key.
            jsonObj.put(EventNames.SIGN_STATUS, signStatus);
            jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        trackEvent(EventNames.QUERY_SUBSCRIPTION_SUCCESS, jsonObj);
    }

    /**版本相关信息*/
    public static void reportVersionInfo(Activity activity){
        // Every exception, from JsonBuilder, the version lookups, the puts or trackEvent, is
        // caught and dropped, so a failure sends no event and leaves no trace.
        try {
            // The event starts from the object JsonBuilder returns, with the two version keys
            // added on top.
            JSONObject json = new JsonBuilder().getJson();

            // With a null activity both lookups are skipped and both keys keep "unknown".
            String playVision = "unknown";
            String gmsVision = "unknown";
            if(null != activity){
                PackageManager pm = activity.getPackageManager();
                playVision = getPlayStoreVersion(pm);
                gmsVision = getGmsVersion(activity);
            }

            json.put("playStoreVersion", playVision);
            json.put("gmsVersion", gmsVision);

            trackEvent(EventNames.GOOGLE_VERSION, json);
        } catch (Exception e) {
        }
    }
    /**
     * Looks up the Play Store package by name; any exception, a missing package included, yields
     * "unknown", otherwise the package's versionName is returned.
     */
    public static String getPlayStoreVersion(PackageManager pm) {
        try {
            PackageInfo playStoreInfo = pm.getPackageInfo("com.android.vending", 0);
            return playStoreInfo.versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }
    /**
     * Joins versionName and versionCode with "--": name 23.1 and code 230100 give "23.1--230100",
     * and a null name gives "null--230100" by string concatenation. Only NameNotFoundException is
     * caught, so other exceptions reach the caller, which in reportVersionInfo drops them.
     */
    public static String getGmsVersion(Context context) {
        try {
            PackageInfo gmsInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            int versionCode = gmsInfo.versionCode;
            String versionName = gmsInfo.versionName;
            return versionName + "--" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

//------------------------------------------------------------------------------------------------------------------------------------
    /**从本地保存的订单 JSON 中填充 sku 与订单号*/
    private static void fillOrderFields(JSONObject jsonObj) throws JSONException {
        // getServerCheckSucc's string must parse as a JSON object; a missing productId or orderId
        // becomes "" through optString, while text that fails to parse throws JSONException to the
        // caller.
        SubscriptionCache shared = SubscriptionCache.getInstance();
        String json_res = shared.getServerCheckSucc();
        JSONObject purchaseJsonObject = new JSONObject(json_res);

        String sku = purchaseJsonObject.optString("productId", "");
        String orderEntry = purchaseJsonObject.optString("orderId", "");

        jsonObj.put(EventNames.PAY_SKU, sku);
        jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);
        jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
    }

    /**
     * 填充 sku、订单号及价格信息
     * */
    private static void fillProductFields(String sku, String orderEntry, JSONObject jsonObj) throws JSONException {
        jsonObj.put(EventNames.PAY_SKU, sku);
        jsonObj.put(EventNames.PAY_ORDER_GOOGLE, orderEntry);

        // Price micros and currency code are read through PurchaseUtils from the ProductDetails
        // BillingManager2 holds for this sku.
        ProductDetails details = BillingManager2.getInstance().getProductDetails(sku);
        long amountM = PurchaseUtils.getPriceAmountMicros(details);
        String currencyCode = PurchaseUtils.getPriceCurrencyCode(details);
        // The two price keys are plain names without the s_ prefix most other keys carry.
        jsonObj.put(EventNames.PRICE_AMOUNT_MICROS, amountM);
        jsonObj.put(EventNames.PRICE_CURRENCY_CODE, currencyCode);

        jsonObj.put(EventNames.PAY_API_VERSION, BillingManager2.getInstance().getAdapterVersion());
    }

    /**按照格式处理后的事件上报方法*/
    public static void trackEvent(String eventName, JSONObject jsonObj){
        new StringBuilder().append("事件上报名  = ").append(eventName).append("         参数 = ").append(jsonObj.toString());
        // Each event that goes out passes through here, and its name and object are handed
        // unchanged to GlDataManager.thinking.eventTracking.
        GlDataManager.thinking.eventTracking(eventName, jsonObj);
    }


    /**支付适配器模块版本*/
    public static String getAdapterVersion(){
        // This fixed string is sent under MODULE_VERSION in init failure events and is separate from the
        // BillingManager2 version sent under PAY_API_VERSION.
        return "adapter.pay.google:7.0.0";
    }

}
