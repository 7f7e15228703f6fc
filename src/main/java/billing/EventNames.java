package billing;

/**
 * APP端打点的事件名称以及参数名称常量类
 */
public class EventNames {
    /**
     * GooglePlay商店的版本信息
     * */
    public static String GOOGLE_VERSION = "s_google_version";

    /**
     * 初始化开始
     * */
    public static String INIT_GOOGLE_PAY = "s_init_google_pay";
    /**
     * 初始化成功
     * */
    public static String INIT_GOOGLE_PAY_SUCCESS = "s_init_google_pay_success";
    /**
     * 初始化失败
     * */
    public static String INIT_GOOGLE_PAY_FAIL = "s_init_google_pay_fail";

    /**开始获取header token*/
    public static String GET_HEADER_TOKEN = "s_get_header_token";
    /**获取header token成功*/
    public static String GET_HEADER_TOKEN_SUCCESS = "s_get_header_token_success";
    /**获取header token失败*/
    public static String GET_HEADER_TOKEN_FAIL = "s_get_header_token_fail";

    /**开始获取SKUS*/
    public static String GET_SKUS = "s_get_skus";
    /**获取SKUS成功*/
    public static String GET_SKUS_SUCCESS = "s_get_skus_success";
    /**获取SKUS失败*/
    public static String GET_SKUS_FAIL = "s_get_skus_fail";

    /**开始购买流程*/
    public static String PURCHASE_INIT = "s_purchase_init";
    /**开始创建订单*/
    public static String CREATE_ORDER = "s_create_order";
    /**创建订单成功*/
    public static String CREATE_ORDER_SUCCESS = "s_create_order_success";
    /**创建订单失败*/
    public static String CREATE_ORDER_FAIL = "s_create_order_fail";

    /*唤起支付界面成功*/
    public static String SHOW_PAY_SUCCESS = "s_show_pay_success";
    /*唤起支付界面失败*/
    public static String SHOW_PAY_FAIL = "s_show_pay_fail";
    /*Google支付成功*/
    public static String G_PAY_SUCCESS = "s_g_pay_success";
    /*支付处理中*/
    public static String G_PAY_PENDING = "s_g_pay_pending";
    /*Google支付失败*/
    public static String G_PAY_FAIL = "s_g_pay_fail";
    /**用户取消了支付*/
    public static String G_PAY_CANCEL = "s_g_pay_cancel";

    /**开始验证订单*/
    public static String VERIFY_ORDER = "s_verify_order";
    /**验证订单成功*/
    public static String VERIFY_ORDER_SUCCESS = "s_verify_order_success";
    /**验证订单失败*/
    public static String VERIFY_ORDER_FAIL = "s_verify_order_fail";

    /**开始 fill order*/
    public static String START_FILL_ORDER = "s_start_fill_order";
    /**fill order 成功*/
    public static String FILL_ORDER_SUCCESS = "s_fill_order_success";
    /**fill order 失败*/
    public static String FILL_ORDER_FAIL = "s_fill_order_fail";

    /**查询订阅*/
    public static String QUERY_SUBSCRIPTION = "s_query_subscription";
    /**查询订阅成功*/
    public static String QUERY_SUBSCRIPTION_SUCCESS = "s_query_subscription_success";
    /**查询订阅失败*/
    public static String QUERY_SUBSCRIPTION_FAIL = "s_query_subscription_fail";

    /**
     * These fields are public and non-final, so reassigning one anywhere changes the name every
     * reporter sends. PAY_ERR_CODE, PAY_API_ERR_CODE and ERR_CODE hold the same key, so only the last of them put into one object
     * survives.
     */
    public static String PAY_ERR_CODE = "s_pay_err_code";

    /*VIP升级的打点*/
    public static String VIP_UPGRADE = "s_vip_upgrade";

    /**支付接口返回的消息*/
    public static String PAY_MSG = "s_pay_msg";
    /**支付接口错误码*/
    public static String PAY_API_ERR_CODE = "s_pay_err_code";
    /**支付模块版本*/
    public static String MODULE_VERSION = "s_moudle_version";
    /**Google 支付内部账单号*/
    public static String PAY_ORDER_GOOGLE = "s_pay_order_google";

    /**
     * PRICE_AMOUNT_MICROS and PRICE_CURRENCY_CODE carry the price micros and the currency code that fillProductFields adds.
     */
    public static String PRICE_AMOUNT_MICROS = "priceAmountMicros";
    public static String PRICE_CURRENCY_CODE = "priceCurrencyCode";
    /**
     * Holds a String in verify and fill failure events but an int in query subscription success.
     */
    public static String SIGN_STATUS = "sign_status";

    /**header token*/
    public static String HEADER_TOKEN = "s_header_token";
    /**当前用户的vip的sku*/
    public static String CURRENT_VIP_SKU = "s_current_vip_sku";
    /**支付目标的sku*/
    public static String TARGET_VIP_SKU = "s_target_vip_sku";


    /**本次进入支付流程的 sku*/
    public static String PAY_SKU = "s_pay_sku";
    /**获取到的最终结果 skus*/
    public static String PAY_SKUS = "s_pay_skus";
    /**商品信息获取的时候的输入的参数*/
    public static String PAY_SKUS_INPUT = "s_pay_skus_input";
    /**
     * Set at purchase init from the sku's price micros.
     */
    public static String PAY_VALUE = "s_pay_value";

    /**创建订单返回的token*/
    public static String PAY_ORDER_TOKEN = "s_pay_order_token";
    /**
     * Carries the executionTime passed to reportCreateOrderSuccess.
     */
    public static String PAY_TOKEN_MS = "s_pay_token_ms";
    /*错误码*/
    public static String ERR_CODE = "s_pay_err_code";
    /**
     * Carries the caller's own code in reportGPayFail, sent beside ERR_CODE.
     */
    public static String PAY_ERR_SELF_CODE = "s_pay_err_self_code";
    /**
     * Carries OrderData.replacementMode.
     */
    public static String PAY_REPLACE_MODE = "s_pay_replace_mode";
    /**
     * Filled from BillingManager2's adapter version, while MODULE_VERSION gets this module's fixed string.
     */
    public static String PAY_API_VERSION = "s_pay_api_version";

    public static String SUBSCRIBE = "s_subscribe";

}
