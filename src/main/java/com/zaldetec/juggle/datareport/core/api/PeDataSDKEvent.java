/*
 * Constants only, no behaviour. The string values are the names stored in the reports, so changing
 * a value renames that event or property in all data sent from then on.
 */
package com.zaldetec.juggle.datareport.core.api;

/**
 * Event names and property keys of the ad reports: the S_AD_* keys and values go with the
 * thinking events, the HS_AD_* names and keys with the HS (PrisaVan) events.
 */
public final class PeDataSDKEvent {
    private PeDataSDKEvent() {
    }

    /**
     * Property keys for the thinking ad events.
     */
    public static final String S_AD_Key_AdType = "s_ad_type";
    public static final String S_AD_Key_AdUnit = "s_ad_unit";
    public static final String S_AD_Key_AdSource = "s_ad_source";
    public static final String S_AD_Key_CreateId = "s_ad_create_id";
    public static final String S_AD_Key_AdReiw_CreateId = "s_ad_review_create_id";
    /**
     * The two values that go under S_AD_Key_AdType.
     */
    public static final String S_AD_Value_AdType_Insert = "insert";
    public static final String S_AD_Value_AdType_Rewarded = "rewarded";

    /**
     * HS event names for an ad's stages: load start and end, show ready, start and end, click, and
     * impression revenue.
     */
    public static final String HS_AD_LOAD_START = "hs_ad_load_start";
    public static final String HS_AD_LOAD_END = "hs_ad_load_end";
    public static final String HS_AD_SHOW_READY = "hs_ad_show_ready";
    public static final String HS_AD_SHOW_START = "hs_ad_show_start";
    public static final String HS_AD_SHOW_END = "hs_ad_show_end";
    public static final String HS_AD_CLICK = "hs_ad_click";
    public static final String HS_AD_IMPRESSION_REVENUE = "hs_ad_impression_revenue";

    /**
     * Property keys sent with the HS_AD_* events; they use the same hs_ad_ prefix as the event
     * names.
     */
    public static final String HS_AD_TYPE = "hs_ad_type";
    public static final String HS_AD_NETWORK = "hs_ad_network";
    public static final String HS_AD_PLACEMENT = "hs_ad_placement";
    public static final String HS_AD_UNIT_ID = "hs_ad_unit_id";
    public static final String HS_AD_SCENE_ID = "hs_ad_scene_id";
    public static final String HS_AD_LOAD_STATUS = "hs_ad_load_status";
    public static final String HS_AD_KEYWORD = "hs_ad_keyword";
    public static final String HS_AD_REQUEST_LATENCY = "hs_ad_request_latency";
    public static final String HS_AD_WATERFALL_LATENCY = "hs_ad_waterfall_latency";
    public static final String HS_AD_SHOW_TIME = "hs_ad_show_time";
    public static final String HS_AD_END_TYPE = "hs_ad_end_type";
    public static final String HS_AD_IS_READY = "hs_ad_is_ready";
    public static final String HS_AD_VALUE = "hs_ad_value";
    public static final String HS_AD_CURRENCY_CODE = "hs_ad_currency_code";
}
