/*
 * Picks and applies per-experiment ad settings keyed on the static AdManager.abTest string. Config
 * handling runs through applyConfigByAbTest, which parses the banner price breakpoints, restores
 * saved targeting keywords when is_first is 0, and switches sequential caching, auto-retry and
 * PriceCorridor rates on or off. Revenue events run through applyStrategyByAbTest, which maps each
 * bid price to a bucket keyword and pushes a new keyword list to AdFacade only when a bucket
 * changes. setBannerCorridor and isShowBiddingBanner rely on session state held in static fields
 * (is_first, a banner show counter and the lowest banner revenue), which the config entry point
 * sets, so it must run first.
 */
package app.ads;

import android.text.TextUtils;
import android.util.Log;

import com.zaldetec.juggle.common.utils.FeatureFlags;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.util.ArrayList;
import java.util.Arrays;

import ad.max.bridge.MaxAdBridge;
import app.ads.config.AdConfig;
import ad.facade.AdFacade;
import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TimeUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import ad.price.PriceCorridor;
import rate.LowRateProvider;

/**
 * 广告策略管理器.
 * 集中处理所有按 abtest 分支的广告策略逻辑：
 * - 从配置解析 banner 区间
 * - 按 abtest 应用不同的策略（keyword/price corridor）
 * - 管理 banner 展示决策
 */
public class AdStrategyManager {
    /**
     * Ascending breakpoints for banner prices (bidPrice times 1000), 27 by default: 0 to 2 in
     * steps of 0.1, then 2.5 to 5 in steps of 0.5. The parse methods overwrite it from config, and
     * buildBannerKeyword sorts it in place on every call, so it is mutable state shared by the
     * whole process.
     */
    static double[] bannerIntervals = {0,0.1, 0.2, 0.3, 0.4, 0.5,0.6,0.7,0.8,0.9,1,1.1,1.2,1.3,1.4,1.5,1.6,1.7,1.8,1.9,2,2.5,3,3.5,4,4.5,5};

    /**
     * Session flag taken from is_first. Only the bx2602–bx2605 branch of applyConfigByAbTest
     * writes it, and otherwise it stays 0. isShowBiddingBanner and setBannerCorridor branch on 0
     * versus 1.
     */
    private static int isFirst;
    /**
     * Counts setBannerCorridor calls for the 2600 series in this process. The thresholds of 10 and
     * 30 shows are compared against it, and it is not reset anywhere here.
     */
    private static volatile int bannerShowCount;
    /**
     * Lowest positive banner bidPrice seen in this process for bx2603/bx2605, where 0 means none
     * yet. Each new low is also stored as last_session_banner_min_revenue for the next session.
     */
    private static double minRevenue;
    /**
     * Previous session's lowest banner bidPrice, loaded in applyConfigByAbTest. It stays 0 when
     * nothing was stored, and setBannerCorridor then skips the floor-only corridor.
     */
    private static double lastSessionBannerMinRevenue;

    //=======================================================================
    // 私有辅助方法
    //=======================================================================

    /**
     * 应用视频广告高价策略，封装重复的 PriceCorridor 调用
     */
    private static void applyVideoAdRate(double highRate, boolean isUseBiggestEcpm) {
        StringBuilder mapStri = new StringBuilder();
        mapStri.append("setVideoAdHighRate highRate=").append(highRate).append(",isUseBiggestEcpm=").append(isUseBiggestEcpm);
        // Sets the same high rate on both the interstitial and rewarded corridors, then the
        // setUseBiggestEcpm flag. The corridor enabled switches are left as they are.
        PriceCorridor.getInstance().setInterstitialHighRate(highRate);
        PriceCorridor.getInstance().setRewardHighRate(highRate);
        PriceCorridor.getInstance().setUseBiggestEcpm(isUseBiggestEcpm);
    }

    //=======================================================================
    // Switch 分入口：按 abtest 调度广告策略
    //=======================================================================

    /**
     * 按 abtest 根据广告收益更新广告关键词。
     */
    public static void applyStrategyByAbTest(AppActivity activity, AdConfig config) {
        StringBuilder mapStri = new StringBuilder();
        mapStri.append("----interval-------：").append(AdManager.abTest);

        // AdManager.abTest must be non-null, because a switch on a null String throws
        // NullPointerException. Groups not listed fall to default and get no keyword update.
        // bx2204 hands banner revenue to BannerEcpmManager instead of building keywords here.
        switch (AdManager.abTest) {
            case "bx0727":
            case "bx0102":
            case "bx1403":
            case "bx1602":
            case "bx1127":
                applyKeywordStrategy(activity, config);
                break;
            case "bx1101":
            case "bx1102":
            case "bx1603":
            case "bx1604":
            case "bx1702":
            case "bx1703":
            case "bx1802":
            case "bx1803":
            case "bx1902":
            case "bx1902_2203":
            case "bx2003":
            case "bx2302":
            case "bx2303":
            case "bx1903":
            case "bx2202":
            case "bx2702":
            case "bx2703":
            case "bx2401":
            case "bx2402":
            case "bx2403":
            case "bx2502":
            case "bx2503":
                applyBannerKeywordGroup(activity, config);
                break;
            case "bx1025":
                applyBx1025Banner(activity, config);
                break;
            case "bx2204":
                applyBx2204Banner(activity, config);
                break;
            default:
                break;
        }
    }

    //=======================================================================
    // Keyword 策略
    //=======================================================================

    /**
     * bx0102/0727/1127/1403/1602：根据当前价格计算关键词，
     * 并在变化时重新设置广告关键词。
     */
    public static void applyKeywordStrategy(AppActivity activity, AdConfig config) {
        // needNotify starts true and is cleared on every path where the relevant keyword is empty
        // or unchanged, so AdFacade is called only when one stored keyword actually changes.
        String newKeyword = null;
        boolean needNotify = true;

        if (AdConfig.AdType.bannerAd.equals(config.adType)) {
            // Bid prices are scaled by 1000 before bucketing. For example, bidPrice 0.00035
            // becomes 0.35, which the default breakpoints turn into badsm10:v4.
            newKeyword = buildBannerKeyword(config.bidPrice * 1000);

            StringBuilder mapStri = new StringBuilder();
            mapStri.append("bx0727banner--------").append(newKeyword).append("-----").append(config.adType).append("---").append(config.bidPrice * 1000);

            // buildBannerKeyword always returns a non-empty string, so in practice only an
            // unchanged keyword skips the save and the notify.
            if (StringUtils.isNotEmpty(newKeyword) && !StringUtils.isEqual(newKeyword, AdManager.bannerKeyword)) {
                AdManager.bannerKeyword = newKeyword;
                SharedPrefsHelper.getInstance().saveString("bannerKeyword",AdManager.bannerKeyword);
            } else {
                needNotify = false;
            }
        } else {
            // Non-banner types go through buildKeyword. It returns an empty string when ads are
            // disabled, the price is 0, the platform is not "max", or a price above 100 lands in
            // the 1105 group.
            newKeyword = buildKeyword(config.adType, config.bidPrice * 1000);

            StringBuilder mapStri = new StringBuilder();
            mapStri.append("newKeyword--------").append(newKeyword).append("-----").append(config.adType).append("---").append(config.bidPrice * 1000);

            if (StringUtils.isNotEmpty(newKeyword)) {
                // Interstitial keywords live in AdManager.bidderName and every other type
                // (rewarded) in AdManager.extraInfo. Each is saved under its own key so the parse
                // methods can restore it next session when is_first is 0.
                if (AdConfig.AdType.interstitialAd.equals(config.adType)) {
                    if (!StringUtils.isEqual(newKeyword, AdManager.bidderName)) {
                        AdManager.bidderName = newKeyword;
                        SharedPrefsHelper.getInstance().saveString("interKeyword",AdManager.bidderName );
                    } else {
                        needNotify = false;
                    }
                } else {
                    if (!StringUtils.isEqual(newKeyword, AdManager.extraInfo)) {
                        AdManager.extraInfo = newKeyword;
                        SharedPrefsHelper.getInstance().saveString("rewardKeyword",AdManager.extraInfo);
                    } else {
                        needNotify = false;
                    }
                }
            } else {
                needNotify = false;
            }
        }

        if (needNotify) {
            @SuppressWarnings("unchecked")
            ArrayList<String> newKeywords = (ArrayList<String>) AdManager.keywordList.clone();
            if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                newKeywords.add(AdManager.bannerKeyword);
            }
            if (StringUtils.isNotEmpty(AdManager.bidderName)) {
                newKeywords.add(AdManager.bidderName);
            }
            if (StringUtils.isNotEmpty(AdManager.extraInfo)) {
                newKeywords.add(AdManager.extraInfo);
            }

            //关键词发生变化，重新设置广告关键词
            AdFacade.setTargetingKeywords(activity, newKeywords);

            StringBuilder mapStri = new StringBuilder();
            mapStri.append("bx0727banner reset keywords--------").append(newKeywords.toString());
        }
    }

    //=======================================================================
    // Banner Keyword 策略
    //=======================================================================

    /**
     * bx1025：banner 关键词策略
     */
    private static void applyBx1025Banner(AppActivity activity, AdConfig config) {
        // Non-banner ad types are ignored. Unlike applyKeywordStrategy, only the banner keyword is
        // appended to the base list, so any interstitial or rewarded keyword held in AdManager is
        // not sent.
        if (AdConfig.AdType.bannerAd.equals(config.adType)) {
            String newKeyword = buildBannerKeyword(config.bidPrice * 1000);

            StringBuilder mapStri = new StringBuilder();
            mapStri.append("bx1025banner--------").append(newKeyword).append("-----").append(config.adType).append("---").append(config.bidPrice * 1000);

            boolean needNotify = true;
            if (StringUtils.isNotEmpty(newKeyword) && !StringUtils.isEqual(newKeyword, AdManager.bannerKeyword)) {
                AdManager.bannerKeyword = newKeyword;
                SharedPrefsHelper.getInstance().saveString("bannerKeyword", AdManager.bannerKeyword);
            } else {
                needNotify = false;
            }

            if (needNotify) {
                @SuppressWarnings("unchecked")
                ArrayList<String> newKeywords = (ArrayList<String>) AdManager.keywordList.clone();
                if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                    newKeywords.add(AdManager.bannerKeyword);
                }
                //关键词发生变化，重新设置广告关键词
                AdFacade.setTargetingKeywords(activity, newKeywords);

                StringBuilder mapStrib = new StringBuilder();
                mapStrib.append("bx1025banner reset keywords--------").append(newKeywords);
            }
        }
    }

    /**
     * bx1101/1102/1603/1604/1702/1703/1802/1803/1902/1903/2003/2202/2302/2303/2401/2402/2403/2502/2503/2702/2703/1902_2203：banner 关键词策略组
     */
    private static void applyBannerKeywordGroup(AppActivity activity, AdConfig config) {
        // Follows the same rule as applyBx1025Banner for the whole group: banner only, the base
        // list plus the banner keyword, sent only when the bucket changes.
        if (AdConfig.AdType.bannerAd.equals(config.adType)) {
            String newKeyword = buildBannerKeyword(config.bidPrice * 1000);

            StringBuilder mapStri = new StringBuilder();
            mapStri.append(AdManager.abTest).append("--------").append(newKeyword).append("-----").append(config.adType).append("---").append(config.bidPrice * 1000);

            boolean needNotify = true;
            if (StringUtils.isNotEmpty(newKeyword) && !StringUtils.isEqual(newKeyword, AdManager.bannerKeyword)) {
                AdManager.bannerKeyword = newKeyword;
                SharedPrefsHelper.getInstance().saveString("bannerKeyword",AdManager.bannerKeyword );
            } else {
                needNotify = false;
            }

            if (needNotify) {
                @SuppressWarnings("unchecked")
                ArrayList<String> newKeywords = (ArrayList<String>) AdManager.keywordList.clone();
                if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                    newKeywords.add(AdManager.bannerKeyword);
                }

                //关键词发生变化，重新设置广告关键词
                AdFacade.setTargetingKeywords(activity, newKeywords);

                StringBuilder mapStrib = new StringBuilder();
                mapStrib.append(AdManager.abTest).append(" reset keywords--------").append(newKeywords);
            }
        }
    }

    /**
     * bx2204：banner 收益交给 BannerEcpmManager 处理
     */
    private static void applyBx2204Banner(AppActivity activity, AdConfig config) {
        if (AdConfig.AdType.bannerAd.equals(config.adType)) {
            // Only banner revenue is forwarded, so interstitial and rewarded revenue get no
            // keyword handling in this group.
            BannerEcpmManager.handleBannerRevenue(activity, config);
        }
    }

    //=======================================================================
    // Config Parser：从配置 JSON 解析广告配置
    //=======================================================================

    /**
     * bx2302/2303：加载广告并关闭视频广告走廊
     */
    private static void applyKeywordOnlyConfig(AppActivity activity, JSONObject configData) {
        // Disables sequential caching for all three unit IDs joined by commas and turns off
        // auto-retry for every format. It then switches off both video corridors and restores no
        // keywords or breakpoints.
        AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
        AdFacade.setDisableAutoRetryFormats(activity, "all");
        PriceCorridor.getInstance().setInterstitialCorridorEnabled(false);
        PriceCorridor.getInstance().setRewardCorridorEnabled(false);
    }

    /**
     * 解析 banner 区间配置，非首次时恢复 banner 关键词
     */
    public static void parseBannerConfig(AppActivity activity, JSONObject obj) {
        try {
            // A missing banner key keeps the current breakpoints. A banner object without
            // bannerInterval throws JSONException, which aborts the rest of the try, including the
            // is_first restore.
            if (obj.has("banner")) {
                JSONArray bannerInterval = obj.getJSONObject("banner").getJSONArray("bannerInterval");
                if (bannerInterval.length() > 0) {
                    if (bannerInterval.length() > bannerIntervals.length) {
                        // Arrays.copyOf pads the new slots with 0.0, and the loop below then
                        // overwrites every slot up to the new length.
                        bannerIntervals = Arrays.copyOf(bannerIntervals, bannerInterval.length());
                    }
                    for (int i = 0; i < bannerInterval.length(); i++) {
                        // Config values overwrite slots from index 0. A shorter array leaves the
                        // remaining defaults in place, and the sort in buildBannerKeyword merges
                        // them in; a longer one first grows the array to its length.
                        bannerIntervals[i] = bannerInterval.getDouble(i);
                    }
                }
                StringBuilder mapStri = new StringBuilder();
                mapStri.append("--interval ").append(AdManager.abTest).append("----------").append(bannerInterval);
            }

            // This is a local that shadows the static isFirst, so it does not change what
            // isShowBiddingBanner or setBannerCorridor see. getInt throws when is_first is
            // missing, which skips the keyword restore.
            int isFirst = obj.getInt("is_first");
            if (isFirst == 0) {
                // Only a returning session (is_first 0) restores the saved banner keyword into
                // adKeywords. A first session starts without it.
                AdManager.bannerKeyword =  SharedPrefsHelper.getInstance().readString("bannerKeyword","");
                if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                    AdManager.adKeywords.add(AdManager.bannerKeyword);
                }
                StringBuilder mapStrib = new StringBuilder();
                mapStrib.append(AdManager.abTest).append("banner2---keywordsListWeb----").append(AdManager.adKeywords.toString());
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * bx0727 配置解析
     */
    public static void parseInterConfig(AppActivity activity, JSONObject obj) {
        try {
            if (obj.has("banner")) {
                // Breakpoint parsing here follows the same growth and overwrite rules as
                // parseBannerConfig.
                JSONArray bannerInterval = obj.getJSONObject("banner").getJSONArray("bannerInterval");
                if (bannerInterval.length() > 0) {
                    if (bannerInterval.length() > bannerIntervals.length) {
                        bannerIntervals = Arrays.copyOf(bannerIntervals, bannerInterval.length());
                    }
                    for (int i = 0; i < bannerInterval.length(); i++) {
                        bannerIntervals[i] = bannerInterval.getDouble(i);
                    }
                }
                StringBuilder mapStri = new StringBuilder();
                mapStri.append("--interval----------").append(bannerInterval);
            }

            int isFirst = obj.getInt("is_first");
            if (isFirst == 0) {
                // Restores all three saved keywords in order (interstitial, rewarded, banner) and
                // adds each non-empty one to adKeywords.
                AdManager.bidderName = SharedPrefsHelper.getInstance().readString("interKeyword","");
                AdManager.extraInfo = SharedPrefsHelper.getInstance().readString("rewardKeyword","");
                AdManager.bannerKeyword =SharedPrefsHelper.getInstance().readString("bannerKeyword","");
                if (StringUtils.isNotEmpty(AdManager.bidderName)) {
                    AdManager.adKeywords.add(AdManager.bidderName);
                }
                if (StringUtils.isNotEmpty(AdManager.extraInfo)) {
                    AdManager.adKeywords.add(AdManager.extraInfo);
                }
                if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                    AdManager.adKeywords.add(AdManager.bannerKeyword);
                }

                StringBuilder mapStrib = new StringBuilder();
                mapStrib.append("bx0727banner2---keywordsListWeb----").append(AdManager.adKeywords.toString());
            }

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        // After the try, so a missing is_first or a malformed "banner" object does not skip this
        // call.
        AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
    }

    /**
     * 解析 bx1025 广告配置
     */
    public static void parseBannerOnlyConfig(AppActivity activity, JSONObject obj) {
        try {
            if (obj.has("banner")) {
                JSONArray bannerInterval = obj.getJSONObject("banner").getJSONArray("bannerInterval");
                if (bannerInterval.length() > 0) {
                    if (bannerInterval.length() > bannerIntervals.length) {
                        bannerIntervals = Arrays.copyOf(bannerIntervals, bannerInterval.length());
                    }
                    for (int i = 0; i < bannerInterval.length(); i++) {
                        bannerIntervals[i] = bannerInterval.getDouble(i);
                    }
                }
                StringBuilder mapStri = new StringBuilder();
                mapStri.append("--interval----------").append(bannerInterval);
            }

            // Restores only the banner keyword, as parseBannerConfig does.
            int isFirst = obj.getInt("is_first");
            if (isFirst == 0) {
                AdManager.bannerKeyword = SharedPrefsHelper.getInstance().readString("bannerKeyword","");
                if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                    AdManager.adKeywords.add(AdManager.bannerKeyword);
                }

                StringBuilder mapStrib = new StringBuilder();
                mapStrib.append("bx1025banner2---keywordsListWeb----").append(AdManager.adKeywords.toString());
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        // Sequential caching is disabled only for the banner unit in this group, and the call runs
        // even when parsing threw.
        AdFacade.setDisableSequentialCache(activity, AdManager.bannerUnitId);
    }

    /**
     * bx0102/1127/1403/1602 广告配置解析
     */
    public static void parseFullConfig(AppActivity activity, JSONObject obj) {
        try {
            if (obj.has("banner")) {
                JSONArray bannerInterval = obj.getJSONObject("banner").getJSONArray("bannerInterval");
                if (bannerInterval.length() > 0) {
                    if (bannerInterval.length() > bannerIntervals.length) {
                        bannerIntervals = Arrays.copyOf(bannerIntervals, bannerInterval.length());
                    }
                    for (int i = 0; i < bannerInterval.length(); i++) {
                        bannerIntervals[i] = bannerInterval.getDouble(i);
                    }
                }
                StringBuilder mapStri = new StringBuilder();
                mapStri.append("--interval 1127----------").append(bannerInterval);
            }

            int isFirst = obj.getInt("is_first");
            if (isFirst == 0) {
                // Restores the interstitial, rewarded and banner keywords in the same order as
                // parseInterConfig.
                AdManager.bidderName = SharedPrefsHelper.getInstance().readString("interKeyword","");
                AdManager.extraInfo = SharedPrefsHelper.getInstance().readString("rewardKeyword","");
                AdManager.bannerKeyword = SharedPrefsHelper.getInstance().readString("bannerKeyword","");
                if (StringUtils.isNotEmpty(AdManager.bidderName)) {
                    AdManager.adKeywords.add(AdManager.bidderName);
                }
                if (StringUtils.isNotEmpty(AdManager.extraInfo)) {
                    AdManager.adKeywords.add(AdManager.extraInfo);
                }
                if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
                    AdManager.adKeywords.add(AdManager.bannerKeyword);
                }

                StringBuilder mapStrib = new StringBuilder();
                mapStrib.append("bx1127banner2---keywordsListWeb----").append(AdManager.adKeywords.toString());
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
        // Runs after the try, like the call in parseInterConfig, with all three units listed.
        AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
    }

    //=======================================================================
    // 通用辅助方法
    //=======================================================================

    /**
     * 设置高出走廊（bx1603 专用）
     */
    public static void applyHighRateConfig(AppActivity activity, JSONObject obj) {
        // Parses first so saved keywords are restored, then enables both video corridors with a
        // fixed high rate of 3.
        parseFullConfig(activity, obj);
        AdFacade.setDisableAutoRetryFormats(activity, "all");
        PriceCorridor.getInstance().setInterstitialCorridorEnabled(true);
        PriceCorridor.getInstance().setRewardCorridorEnabled(true);
        PriceCorridor.getInstance().setInterstitialHighRate(3);
        PriceCorridor.getInstance().setRewardHighRate(3);
    }

    /**
     * bx1604 配置解析
     */
    private static void applyFirstSessionConfig(AppActivity activity, JSONObject obj) {
        parseFullConfig(activity, obj);
        AdFacade.setDisableAutoRetryFormats(activity, "all");
        // Clears the helper's flag through setFlag(false). No corridor is set for this group.
        SharedPrefsHelper.getInstance().setFlag(false);
    }


    /**
     * bx2204：同步 banner 关键词并设置默认走廊
     */
    private static void applyBx2204Default(AppActivity activity, JSONObject obj, double highRate) {
        // Banner keywords are synced by BannerEcpmManager rather than read from JSON. The
        // resulting AdManager.bannerKeyword is then added to adKeywords when non-empty.
        BannerEcpmManager.syncBannerKeywords(activity);

        if (StringUtils.isNotEmpty(AdManager.bannerKeyword)) {
            AdManager.adKeywords.add(AdManager.bannerKeyword);
        }

        StringBuilder mapStrib = new StringBuilder();
        mapStrib.append(AdManager.abTest).append("defaultBx2204SetCorridorFirst---keywordsListWeb----").append(AdManager.adKeywords.toString());

        AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
        AdFacade.setDisableAutoRetryFormats(activity, "all");
        PriceCorridor.getInstance().setInterstitialCorridorEnabled(true);
        PriceCorridor.getInstance().setRewardCorridorEnabled(true);
        // Both video corridors get the highRate passed in, which applyConfigByAbTest sets to 3.
        PriceCorridor.getInstance().setInterstitialHighRate(highRate);
        PriceCorridor.getInstance().setRewardHighRate(highRate);
    }

    /**
     * bx2502/2503 配置解析
     */
    private static void applyFirstFlagConfig(AppActivity activity, JSONObject obj) {
        parseBannerConfig(activity, obj);
        AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
        AdFacade.setDisableAutoRetryFormats(activity, "all");
        // optInt gives 0 when is_first is absent, so this path treats a missing value as a
        // returning session and stores that value for later reads.
        int isFirst = obj.optInt("is_first");
        SharedPrefsHelper.getInstance().getStorage().putInt("is_first", isFirst);

        // Runs after the flag is saved. setCorridorForBx25 returns early for any group other than
        // bx2502/bx2503.
        setCorridorForBx25(isFirst);
    }

    /**
     * 为各 abtest 设置默认的视频广告高出走廊
     */
    public static void applyDefaultCorridor(AppActivity activity, JSONObject obj, double highRate) {
        // Shared by bx1702, bx1703, bx1802/1803, bx1902/1903, bx2003 and bx2401–2403. All pass
        // highRate 3 except bx1703, which passes 2.
        parseBannerConfig(activity, obj);
        AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
        AdFacade.setDisableAutoRetryFormats(activity, "all");

        // bx2401 组此处不设置视频广告走廊
        if (!DeviceChecker.isBx2401Group(AdManager.abTest)) {
            // Both corridors are enabled before their rates are set, so groups on this path end
            // with both corridors on unless isBx2401Group matched.
            PriceCorridor.getInstance().setInterstitialCorridorEnabled(true);
            PriceCorridor.getInstance().setRewardCorridorEnabled(true);
            PriceCorridor.getInstance().setInterstitialHighRate(highRate);
            PriceCorridor.getInstance().setRewardHighRate(highRate);
        }
        // For groups matching isBx1902Group, once 24 or more hours have passed since first open,
        // both low-rate flags are also enabled when is_first is 0.
        if (DeviceChecker.isBx1902Group(AdManager.abTest) && TimeUtil.getHoursSinceFirstOpen() >= 24) {
            applyFirstCorridor(obj);
        }
        StringBuilder mapStrib = new StringBuilder();
        mapStrib.append("defaultSetCorridorFirst abtest=").append(AdManager.abTest);
        // bx2003 may override the rate set above. Under 24 hours, only a returning session
        // (is_first 0) gets low-rate flags and rate 2 with biggest eCPM. From 24 hours on,
        // low-rate flags are always enabled, and only a first session (is_first 1) switches to
        // rate 2. A missing is_first throws and skips this whole block.
        if (DeviceChecker.is2003(AdManager.abTest)) {
            try {
                int isFirst = obj.getInt("is_first");
                StringBuilder mapStrib1 = new StringBuilder();
                mapStrib1.append("defaultSetCorridorFirst isFirst=").append(isFirst);
                int hoursSinceFirstOpen = TimeUtil.getHoursSinceFirstOpen();

                if (hoursSinceFirstOpen < 24) {
                    if (isFirst == 0) {
                        enableCorridorFlags();
                        applyVideoAdRate(2, true);
                    }
                } else {
                    enableCorridorFlags();
                    if (isFirst == 1) {
                        applyVideoAdRate(2, true);
                    }
                }
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    // --- 动态 interval 索引查找算法 ---

    public static int binarySearchInterval(double[] sortedIntervals, double x) {
        // Lower-bound search that leaves high at the index of the last element strictly below x,
        // or -1 when there is none; the array must be sorted ascending. With the default
        // breakpoints, x 0.35 ends at index 3 (value 0.3), and x 0.3 ends at index 2, because
        // equality moves high to the left.
        int low = 0;
        int high = sortedIntervals.length - 1;

        while (low <= high) {
            int mid = low + (high - low) / 2;
            if (sortedIntervals[mid] < x) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return high;
    }

    public static int findIntervalIndex(double[] sortedIntervals, double x) {
        // Maps x to a bucket index: 0 when x is at or below the first breakpoint, otherwise the
        // index of the last breakpoint below x. For example, x 10 with the defaults gives 26, the
        // last slot.
        int index = binarySearchInterval(sortedIntervals, x);
        if (index == -1) {
            return 0; // x <= sortedIntervals[0]
        }
        if (binarySearchInterval(sortedIntervals, x + 1) == -1) {
            return sortedIntervals.length;
        }

        return index;
    }

    //=======================================================================
    // 入口：根据 abtest 应用配置
    //=======================================================================

    public static void applyConfigByAbTest(AppActivity activity, JSONObject configData) {
        // Entry point for config JSON. The abTest string picks which parser and corridor settings
        // run, and unknown groups change nothing. Several groups share helpers, so changing one
        // helper affects every case that calls it.
        switch (AdManager.abTest) {
            case "bx1603":
                applyHighRateConfig(activity, configData);
                break;
            case "bx1604":
                applyFirstSessionConfig(activity, configData);
                break;
            case "bx1802":
            case "bx1803":
            case "bx1902":
            case "bx1903":
            case "bx2003":
            case "bx2401":
            case "bx2402":
            case "bx2403":
                // highRate 3 is the multiplier applied to both video corridors in
                // applyDefaultCorridor.
                applyDefaultCorridor(activity, configData, 3);
                break;
            case "bx1702":
                applyDefaultCorridor(activity, configData, 3);
                // Runs after applyDefaultCorridor, so the low-rate flags for is_first 0 are added
                // on top of its corridor settings.
                applyFirstCorridor(configData);
                break;
            case "bx2502":
            case "bx2503":
                applyFirstFlagConfig(activity, configData);
                break;
            case "bx1703":
                // bx1703 passes the lower multiplier of 2.
                applyDefaultCorridor(activity, configData, 2);
                break;
            case "bx0727":
                parseInterConfig(activity, configData);
                break;
            case "bx0102":
            case "bx1127":
            case "bx1403":
            case "bx1602":
                parseFullConfig(activity, configData);
                break;
            case "bx1025":
                parseBannerOnlyConfig(activity, configData);
                break;
            case "bx1101":
            case "bx1102":
                parseBannerConfig(activity, configData);
                // These two groups restore only the banner keyword and disable sequential caching
                // for the banner unit alone.
                AdFacade.setDisableSequentialCache(activity, AdManager.bannerUnitId);
                break;
            case "bx2302":
            case "bx2303":
                // Turns both video corridors off and restores no keywords.
                applyKeywordOnlyConfig(activity, configData);
                break;
            case "bx2202":
            case "bx1902_2203":
            case "bx2702":
            case "bx2703":
                // Restores only the banner keyword but disables sequential caching for all three
                // units and auto-retry for all formats. No corridor is set.
                parseBannerConfig(activity, configData);
                AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
                AdFacade.setDisableAutoRetryFormats(activity, "all");
                break;
            case "bx2204":
                // Uses BannerEcpmManager's keyword sync instead of the JSON parse, so
                // bannerInterval and is_first are not read for bx2204.
                applyBx2204Default(activity, configData, 3);
                break;

            case "bx2602":
            case "bx2603":
            case "bx2604":
            case "bx2605":
                // Writes the static isFirst that isShowBiddingBanner and setBannerCorridor read.
                // optInt gives 0 when the key is missing.
                isFirst = configData.optInt("is_first");
                AdFacade.setDisableSequentialCache(activity, AdManager.interstitialUnitId + "," + AdManager.rewardUnitId + "," + AdManager.bannerUnitId);
                AdFacade.setDisableAutoRetryFormats(activity, "all");
                if ("bx2603".equals(AdManager.abTest) || "bx2605".equals(AdManager.abTest)) {
                    //读取上一次 session banner 最低收益
                    String lastSessionRevenue = SharedPrefsHelper.getInstance().getStorage().getString("last_session_banner_min_revenue", "");
                    // An empty stored string leaves lastSessionBannerMinRevenue at its current
                    // value, which is 0 in a fresh process. The value is read before
                    // clearLastSessionRevenue empties the key, so this session's setBannerCorridor
                    // records a new minimum from scratch.
                    if (!TextUtils.isEmpty(lastSessionRevenue)) {
                        lastSessionBannerMinRevenue = Double.parseDouble(lastSessionRevenue);
                    }
                    StringBuilder mapStri = new StringBuilder();
                    mapStri.append("mLastSessionBannerMinRevenue=").append(lastSessionBannerMinRevenue);
                    // 清空缓存，重新记录本次 session banner 最低收益
                    clearLastSessionRevenue();
                }
                break;
            default:
                break;
        }
    }

    public static String buildKeyword(AdConfig.AdType adType, double price) {
        try {
            // A non-empty keyword comes back only when ads are enabled, the price is non-zero and
            // adPlatform equals "max". Every other case, and any exception, falls through to the
            // empty string, which callers treat as no change.
            if (AdManager.adEnabled && price != 0 && StringUtils.isEqual("max", AdManager.adPlatform)) {
                if (price > 100) {
                    // Prices above 100 split devices into two saved groups. When keywordnum is
                    // still 0, it is set from the parity of the current millisecond to 1105 (odd)
                    // or 1106 (even) and saved, so a device keeps the same group afterwards.
                    AdManager.adRequestCount = SharedPrefsHelper.getInstance().readInt("keywordnum", 0);
                    if (AdManager.adRequestCount == 0) {
                        AdManager.adRequestCount = System.currentTimeMillis() % 2 == 1 ? 1105 : 1106;

                        SharedPrefsHelper.getInstance().saveInt("keywordnum", AdManager.adRequestCount );
                        // The group is reported through user_uniqAppend only when the boolean
                        // stored under the group number as its key is not set.
                        if (AdManager.adRequestCount != 0 && !SharedPrefsHelper.getInstance().getStorage().getBoolean("" + AdManager.adRequestCount, false)) {
                            GlDataManager.thinking.user_uniqAppend(new JsonBuilder().putIntArray("keywordnum", AdManager.adRequestCount).getJson());
                        }
                    }
                    // Only group 1106 gets a keyword, v11, the same one a price of exactly 100
                    // gets below. Group 1105 falls through to the empty string.
                    if (AdManager.adRequestCount == 1106) {
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:v" + 11;
                        } else {
                            return "radsm10:v" + 11;
                        }
                    }
                } else {
                    if (price > 10) {
                        // Ten-wide buckets: for 10 < price <= 100 the result is (int)(price / 10)
                        // + 1, so 25 gives v3, 10.5 gives v2 and 100 gives v11.
                        int result = (int) (price / 10) + 1;
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:v" + result;
                        } else {
                            return "radsm10:v" + result;
                        }
                    } else if (price > 8) {
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:vv" + 5;
                        } else {
                            return "radsm10:vv" + 5;
                        }
                    } else if (price > 6) {
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:vv" + 4;
                        } else {
                            return "radsm10:vv" + 4;
                        }
                    } else if (price > 4) {
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:vv" + 3;
                        } else {
                            return "radsm10:vv" + 3;
                        }
                    } else if (price > 2) {
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:vv" + 2;
                        } else {
                            return "radsm10:vv" + 2;
                        }
                    } else {
                        if (AdConfig.AdType.interstitialAd.equals(adType)) {
                            return "adsm10:vv" + 1;
                        } else {
                            return "radsm10:vv" + 1;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    public static String buildBannerKeyword(double price) {

        // The shared array is sorted in place first, because config may write breakpoints in any
        // order and the binary search needs ascending values. The returned index is 1-based: price
        // 0 gives badsm10:v1, and any price above the largest default breakpoint gives v27.
        Arrays.sort(bannerIntervals);
        int bannerIndex = findIntervalIndex(bannerIntervals, price) + 1;
        StringBuilder mapStrib = new StringBuilder();
        mapStrib.append("banner 当前ecpm：").append(price).append("  当前区间：badsm10:v").append(bannerIndex);
        return "badsm10:v" + bannerIndex;
    }

    //=======================================================================
    // Pub API：状态查询与统一操作
    //=======================================================================

    public static boolean isShowBiddingBanner(String abTest) {
        // True only for bx2603/bx2605 in a returning session (static isFirst 0) while fewer than
        // 10 banners have gone through setBannerCorridor. Every other group gets false.
        boolean isShow=false;
        if ("bx2603".equals(abTest)||"bx2605".equals(abTest)){
            isShow= isFirst == 0 && bannerShowCount<10;
            StringBuilder mapStrib = new StringBuilder();
            mapStrib.append("#isShowBiddingBanner =").append(isShow).append(",mIsFirst=").append(isFirst).append(",bannerShowCount=").append(bannerShowCount);
        }
        return isShow;
    }

    // ================= 2600 组 banner 走廊设置 ====================
    public static void setBannerCorridor(AdConfig adConfig) {
        // Only 2600-series groups continue. The count is incremented before any decision, so the
        // first call sees 1.
        if (!DeviceChecker.is2600Series(AdManager.abTest)) {
            return;
        }

        bannerShowCount++;
        StringBuilder mapStrib = new StringBuilder();
        mapStrib.append("setBannerCorridor minRevenue =").append(minRevenue).append(", currentRevenue=").append(adConfig.bidPrice).append("，bannerShowCount=").append(bannerShowCount);

        boolean needSetCorridor = true;
        int installHour = TimeUtil.getHoursSinceFirstOpen();
        double highRate=0;
        // bx2602 and bx2604 set only a ceiling: 2 or 3 times the scaled price, with floor 0. For
        // example, bidPrice 0.002 at rate 2 gives 4.0. It applies after 30 shows in the first 24
        // hours, or 10 shows after that, and isFirst is not consulted.
        if ("bx2602".equals(AdManager.abTest)||"bx2604".equals(AdManager.abTest)) {

            if ("bx2602".equals(AdManager.abTest)){
                highRate=2;
            }else {
                highRate=3;

            }
            if(installHour<24 && bannerShowCount>=30 || installHour>=24 && bannerShowCount>=10) {
                MaxAdBridge.getInstance().setCorridorPrice(adConfig.tag, adConfig.bidPrice * 1000 * highRate, 0.0);
            }
        }

        if ("bx2603".equals(AdManager.abTest)||"bx2605".equals(AdManager.abTest)) {
            // Tracks the lowest positive bidPrice. The first positive price seeds it, each smaller
            // one replaces it, and every change is saved for the next session's floor. Zero and
            // negative prices are ignored.
            if (minRevenue == 0 && adConfig.bidPrice > 0) {
                minRevenue = adConfig.bidPrice;
                SharedPrefsHelper.getInstance().getStorage().putString("last_session_banner_min_revenue", String.valueOf(minRevenue));
            } else if (adConfig.bidPrice > 0 && adConfig.bidPrice < minRevenue) {
                minRevenue = adConfig.bidPrice;
                SharedPrefsHelper.getInstance().getStorage().putString("last_session_banner_min_revenue", String.valueOf(minRevenue));
            }


            // highRate and lowRate stay 0 unless a branch below sets them, so in the floor-only
            // branches the ceiling passed on is bidPrice * 1000 * 0, which is 0.
            double lowRate = 0.0;
            // Under 24 hours since first open, a first session needs 30 shows and a returning one
            // needs 10 before the 2x/3x ceiling applies. A returning session below that uses last
            // session's minimum times 1000 as the floor, so 0.0015 becomes 1.5. A first session
            // below threshold, or any other isFirst value, sets nothing.
            if (installHour < 24) {
                if (isFirst == 1 && bannerShowCount >= 30) {
                    if ("bx2603".equals(AdManager.abTest)){
                        highRate=2;
                    }else {
                        highRate=3;
                    }
                } else if (isFirst == 0 && bannerShowCount >= 10) {
                    if ("bx2603".equals(AdManager.abTest)){
                        highRate=2;
                    }else {
                        highRate=3;
                    }
                } else if (isFirst == 0) {
                    // 以上一次 session 的 banner 最低收益作为底价
                    lowRate = lastSessionBannerMinRevenue * 1000;
                    // The negated test also rejects NaN, so only a positive stored minimum
                    // produces a floor.
                    if (!(lowRate > 0)) {
                        needSetCorridor = false;
                    }
                } else {
                    needSetCorridor = false;
                }
            } else {
                // From 24 hours on, both session kinds switch to the ceiling after 10 shows. The
                // below-threshold rules match the branch above.
                if (isFirst == 1 && bannerShowCount >= 10) {
                    if ("bx2603".equals(AdManager.abTest)){
                        highRate=2;
                    }else {
                        highRate=3;
                    }
                } else if (isFirst == 0 && bannerShowCount >= 10) {
                    if ("bx2603".equals(AdManager.abTest)){
                        highRate=2;
                    }else {
                        highRate=3;
                    }
                } else if (isFirst == 0) {
                    // 以上一次 session 的 banner 最低收益作为底价
                    lowRate = lastSessionBannerMinRevenue * 1000;
                    if (!(lowRate > 0)) {
                        needSetCorridor = false;
                    }
                } else {
                    needSetCorridor = false;
                }
            }
            if (FeatureFlags.debugEnabled) {
                String desc = "abtest=" + AdManager.abTest + ",installHour=" + installHour  + ",unitId=" + adConfig.tag + ",bannerShowCount =" + bannerShowCount  + ",mIsFirst=" + isFirst + ",needSetCorridor=" + needSetCorridor + ",highRate=" + highRate + ",lowPrice=" + lowRate + ",minRevenue=" + minRevenue;
                StringBuilder mapStrib1 = new StringBuilder();
                mapStrib1.append("setBannerCorridor desc=").append(desc);
            }
            if (needSetCorridor) {
                MaxAdBridge.getInstance().setCorridorPrice(adConfig.tag, adConfig.bidPrice * 1000 * highRate, lowRate);
            }
        }
    }

    /**
     * bx2502/bx2503 设置底价走廊
     *
     * @param isFirst 配置中的 is_first 值
     */
    public static void setCorridorForBx25(int isFirst) {
        // Returns early unless the group is bx2502 or bx2503, and does nothing more when
        // LowRateProvider reports the low rate as disabled.
        if (!((DeviceChecker.is2502(AdManager.abTest) || DeviceChecker.is2503(AdManager.abTest)))) {
            return;
        }

        if (LowRateProvider.isLowRateEnabled()) {
            // Turns the interstitial corridor on and sets the provider's low rate before deciding
            // whether the low-rate flag is used.
            PriceCorridor.getInstance().setInterstitialCorridorEnabled(true);
            double lowRate = LowRateProvider.getLowRate();
            PriceCorridor.getInstance().setLowRate(lowRate);
            StringBuilder mapStrib = new StringBuilder();
            mapStrib.append("#setCorridorForBX25 need set corridor isFirst=").append(isFirst).append(", lowRate=").append(lowRate);
            // bx2502 enables the low rate on both the interstitial corridor and MaxAdBridge,
            // whatever isFirst is.
            if (DeviceChecker.is2502(AdManager.abTest)) {
                PriceCorridor.getInstance().setInterstitialLowRateEnabled(true);
                MaxAdBridge.getInstance().setLowRateEnabled(true);
            }

            if (DeviceChecker.is2503(AdManager.abTest)) {
                // bx2503 enables it only for a returning session. A first session disables the
                // interstitial low rate and resets the low rate without touching the MaxAdBridge
                // flag. Any other isFirst value leaves everything as it is.
                if (isFirst == 0) {
                    PriceCorridor.getInstance().setInterstitialLowRateEnabled(true);
                    MaxAdBridge.getInstance().setLowRateEnabled(true);
                } else if (isFirst == 1) {
                    PriceCorridor.getInstance().setInterstitialLowRateEnabled(false);
                    PriceCorridor.getInstance().resetLowRate();
                }
            }
        }
    }


    // 启用走廊标志
    private static void enableCorridorFlags() {
        // Enables low-rate use on both the interstitial and rewarded corridors. The rate values
        // are set elsewhere.
        PriceCorridor.getInstance().setInterstitialLowRateEnabled(true);
        PriceCorridor.getInstance().setRewardLowRateEnabled(true);
    }

    // 应用默认高价（3）
    public static void applyDefaultHighRate() {
        // Only groups matching is2003 are affected: both video rates go to 3 with the biggest-eCPM
        // flag off.
        if (DeviceChecker.is2003(AdManager.abTest)) {
            // 使用非最大 ECPM 模式
            applyVideoAdRate(3, false);
        }
    }

    /**
     * is_first 为 0 时启用走廊标志
     */
    private static void applyFirstCorridor(JSONObject configData) {
        try {
            // A missing is_first throws and is caught, so nothing is enabled. A first session (1)
            // or any other value also leaves the flags untouched.
            int isFirst = configData.getInt("is_first");
            if (isFirst == 0) {
                PriceCorridor.getInstance().setInterstitialLowRateEnabled(true);
                PriceCorridor.getInstance().setRewardLowRateEnabled(true);
            }
        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }
    }

    private static void clearLastSessionRevenue() {
        // Stores an empty string rather than removing the key; applyConfigByAbTest treats that as
        // no previous value through TextUtils.isEmpty.
        SharedPrefsHelper.getInstance().getStorage().putString("last_session_banner_min_revenue", "");
    }

}
