package billing;

/**
 * APP端打点的事件名称以及参数名称常量类
 */
public class EventNames {
    /**
     * GooglePlay商店的版本信息
     * */
    public static String a = "s_google_version";

    /**
     * 初始化开始
     * */
    public static String b = "s_init_google_pay";
    /**
     * 初始化成功
     * */
    public static String c = "s_init_google_pay_success";
    /**
     * 初始化失败
     * */
    public static String d = "s_init_google_pay_fail";

    /**开始获取header token*/
    public static String e = "s_get_header_token";
    /**获取header token成功*/
    public static String f = "s_get_header_token_success";
    /**获取header token失败*/
    public static String g = "s_get_header_token_fail";

    /**开始获取SKUS*/
    public static String h = "s_get_skus";
    /**获取SKUS成功*/
    public static String i = "s_get_skus_success";
    /**获取SKUS失败*/
    public static String j = "s_get_skus_fail";

    /**开始购买流程*/
    public static String k = "s_purchase_init";
    /**开始创建订单*/
    public static String l = "s_create_order";
    /**创建订单成功*/
    public static String m = "s_create_order_success";
    /**创建订单失败*/
    public static String n = "s_create_order_fail";

    /*唤起支付界面成功*/
    public static String o = "s_show_pay_success";
    /*唤起支付界面失败*/
    public static String p = "s_show_pay_fail";
    /*Google支付成功*/
    public static String q = "s_g_pay_success";
    /*支付处理中*/
    public static String r = "s_g_pay_pending";
    /*Google支付失败*/
    public static String s = "s_g_pay_fail";
    /**用户取消了支付*/
    public static String t = "s_g_pay_cancel";

    /**开始验证订单*/
    public static String u = "s_verify_order";
    /**验证订单成功*/
    public static String v = "s_verify_order_success";
    /**验证订单失败*/
    public static String w = "s_verify_order_fail";

    /**开始 fill order*/
    public static String x = "s_start_fill_order";
    /**fill order 成功*/
    public static String y = "s_fill_order_success";
    /**fill order 失败*/
    public static String z = "s_fill_order_fail";

    /**查询订阅*/
    public static String A = "s_query_subscription";
    /**查询订阅成功*/
    public static String B = "s_query_subscription_success";
    /**查询订阅失败*/
    public static String C = "s_query_subscription_fail";

    /**
     * These fields are public and non-final, so reassigning one anywhere changes the name every
     * reporter sends. D, G and V hold the same key, so only the last of them put into one object
     * survives.
     */
    public static String D = "s_pay_err_code";

    /*VIP升级的打点*/
    public static String E = "s_vip_upgrade";

    /**支付接口返回的消息*/
    public static String F = "s_pay_msg";
    /**支付接口错误码*/
    public static String G = "s_pay_err_code";
    /**支付模块版本*/
    public static String H = "s_moudle_version";
    /**Google 支付内部账单号*/
    public static String I = "s_pay_order_google";

    /**
     * J and K carry the price micros and the currency code that fillProductFields adds.
     */
    public static String J = "priceAmountMicros";
    public static String K = "priceCurrencyCode";
    /**
     * Holds a String in verify and fill failure events but an int in query subscription success.
     */
    public static String L = "sign_status";

    /**header token*/
    public static String M = "s_header_token";
    /**当前用户的vip的sku*/
    public static String N = "s_current_vip_sku";
    /**支付目标的sku*/
    public static String O = "s_target_vip_sku";


    /**本次进入支付流程的 sku*/
    public static String P = "s_pay_sku";
    /**获取到的最终结果 skus*/
    public static String Q = "s_pay_skus";
    /**商品信息获取的时候的输入的参数*/
    public static String R = "s_pay_skus_input";
    /**
     * Set at purchase init from the sku's price micros.
     */
    public static String S = "s_pay_value";

    /**创建订单返回的token*/
    public static String T = "s_pay_order_token";
    /**
     * Carries the executionTime passed to reportCreateOrderSuccess.
     */
    public static String U = "s_pay_token_ms";
    /*错误码*/
    public static String V = "s_pay_err_code";
    /**
     * Carries the caller's own code in reportGPayFail, sent beside V.
     */
    public static String W = "s_pay_err_self_code";
    /**
     * Carries OrderData.replacementMode.
     */
    public static String X = "s_pay_replace_mode";
    /**
     * Filled from BillingManager2's adapter version, while H gets this module's fixed string.
     */
    public static String Y = "s_pay_api_version";

    public static String Z = "s_subscribe";

}
