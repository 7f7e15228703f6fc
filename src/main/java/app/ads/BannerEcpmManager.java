/*
 * Keeps a per-day record of banner bid prices in shared preferences, with one entry per app
 * process, and turns it into a banner targeting keyword. handleBannerRevenue records each bid and,
 * in most branches, pushes keywords to AdFacade. syncBannerKeywords only reads the record. Both
 * set pendingKeyword before applyKeywords copies it out, and the static state lives for the whole
 * process.
 */
package app.ads;

import android.text.TextUtils;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ad.facade.AdFacade;
import app.ads.config.AdConfig;

import org.cocos2dx.javascript.AdManager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.TimeUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerEcpmManager {

    /**
     * Bids recorded in this process, oldest first. While it is empty, handleBannerRevenue opens a
     * new entry instead of appending.
     */
    private static List<Double> sessionRevenues = new ArrayList<>();

    private static String pendingKeyword;

    /**
     * Set by uploadBannerEcpm and never cleared here, so once the event is sent, later calls in
     * this process skip it.
     */
    private static volatile boolean uploaded = false;

    /**
     * Maps ranges written as "lower_upper" to tiers 1 to 9, compared against averages already
     * multiplied by 1000.
     */
    private static final HashMap<String, Integer> ecpmKeywordRanges = new HashMap<>();

    public static void handleBannerRevenue(AppActivity activity, AdConfig adConfig) {
        String saved2204Ecpm = SharedPrefsHelper.getInstance().getString("banner_2204_ecpm", "");
        int installDays = TimeUtil.getDaysSinceFirstOpen();

        // With a null config the method records nothing.
        if (adConfig == null) {
            return;
        }
        double currentRevenue = adConfig.bidPrice;
        // The stored form is {install_day, revenue: [{child_revenue: [bids], today_save_number:
        // k}]}. A missing document or key, or a different install day, starts over through
        // saveFirstSession.
        if (TextUtils.isEmpty(saved2204Ecpm)) {
            saveFirstSession(activity,installDays, currentRevenue);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(saved2204Ecpm);
                if (jsonObject.has("install_day")) {

                    int installDaySaved = jsonObject.getInt("install_day");
                    if (installDaySaved < installDays) {
                        saveFirstSession(activity,installDays, currentRevenue);
                    } else if (installDaySaved == installDays) {
                        if(jsonObject.has("revenue")){
                            JSONArray revenueArray = jsonObject.getJSONArray("revenue");

                            // Keywords are pushed before this bid is stored, so they come from a
                            // pendingKeyword set earlier.
                            applyKeywords(activity, true);

                            SharedPrefsHelper sp = SharedPrefsHelper.getInstance();
                            int today_save_number = sp.getInt("banner_2204_ecpm_today_save_number", 0);
                            // A non-empty list means this process already owns an entry, so the
                            // bid is appended to the entry whose number equals the stored counter.
                            // With no match, nothing is saved.
                            if (sessionRevenues.size() > 0) {
                                sessionRevenues.add(adConfig.bidPrice);
                                for (int i = 0; i < revenueArray.length(); i++) {
                                    // childObject is parsed from a string copy, so the edit
                                    // reaches revenueArray only through the put at index i.
                                    JSONObject childObject = new JSONObject(revenueArray.get(i).toString());
                                    int value = childObject.getInt("today_save_number");
                                    if (today_save_number == value) {
                                        JSONArray childList = childObject.getJSONArray("child_revenue");
                                        childList.put(adConfig.bidPrice);
                                        revenueArray.put(i, childObject);
                                        saveRevenueJson(jsonObject, today_save_number);
                                        break;
                                    }
                                }
                            }else{
                                // This is the first bid of the process on a day that already has
                                // entries. Example: counter 2 and bid 0.0005 append
                                // {child_revenue: [0.0005], today_save_number: 3}, and the counter
                                // becomes 3.
                                JSONObject childObject = new JSONObject();
                                sessionRevenues.add(adConfig.bidPrice);
                                JSONArray childRevenue = new JSONArray(sessionRevenues.toArray());
                                childObject.put("child_revenue", childRevenue);
                                childObject.put("today_save_number", ++today_save_number);
                                revenueArray.put(childObject);
                                saveRevenueJson(jsonObject, today_save_number);
                            }

                        }else{
                            //是当天第一次存储收益
                            saveFirstSession(activity,installDays, currentRevenue);
                        }
                    }else{
                        saveFirstSession(activity,installDays, currentRevenue);
                    }
                }else{
                    saveFirstSession(activity,installDays, currentRevenue);
                }
            }catch (Exception e) {

            }
        }
    }

    /**
     * The table is filled once; later calls return because the map is non-empty.
     */
    private static void initEcpmKeywordTable() {
        if (ecpmKeywordRanges.size() > 0) return;
        ecpmKeywordRanges.put("0_0.1",    1);
        ecpmKeywordRanges.put("0.1_0.2",  2);
        ecpmKeywordRanges.put("0.2_0.3",  3);
        ecpmKeywordRanges.put("0.3_0.4",  4);
        ecpmKeywordRanges.put("0.4_0.5",  5);
        ecpmKeywordRanges.put("0.5_0.6",  6);
        ecpmKeywordRanges.put("0.6_0.8",  7);
        ecpmKeywordRanges.put("0.8_1",    8);
        ecpmKeywordRanges.put("1_+∞",     9);
    }

    /**
     * Returns "badses10:v" plus the tier whose range holds lower ≤ avgEcpm < upper; the last range
     * has no upper bound. The ranges are contiguous and disjoint, so HashMap order cannot change
     * the result. Example: 0.55 gives v6 and 1.3 gives v9, while a negative value or NaN matches
     * nothing and gives v0.
     */
    private static String buildEcpmKeyword(double avgEcpm) {
        initEcpmKeywordTable();
        int userValue = 0;
        try {
            for (String rangeKey : ecpmKeywordRanges.keySet()) {
                String[] bounds = rangeKey.split("_");
                if (bounds.length != 2) continue;

                double lower = Double.parseDouble(bounds[0]);

                if ("+∞".equals(bounds[1])) {
                    // 无上限分支
                    if (lower <= avgEcpm) {
                        userValue = ecpmKeywordRanges.get(rangeKey);
                        break;
                    }
                } else {
                    double upper = Double.parseDouble(bounds[1]);
                    if (lower <= avgEcpm && avgEcpm < upper) {
                        userValue = ecpmKeywordRanges.get(rangeKey);
                        break;
                    }
                }
            }
        } catch (Exception e) {

        }
        return "badses10:v" + userValue;
    }


    /**
     * Picks "installTime:0" when installDays is below 1 and "default" otherwise. The shown callers
     * rely on the pendingKeyword side effect and ignore the returned value.
     */
    private static String resolveKeywordByInstallDay(int installDays) {
        String keyword;
        if (installDays < 1) {
            keyword = "installTime:0";
        } else {
            keyword = "default";
        }
        pendingKeyword = keyword;
        return keyword;
    }

    /**
     * Returns the mean times 1000, or -1 for null. Example: [0.0004, 0.0006] gives 0.5, and an
     * empty array gives NaN from 0.0/0.
     */
    private static double averageLastSessionEcpm(JSONArray lastSessionForEventArray) {
        if (lastSessionForEventArray == null) {
            return -1;
        }
        double lastSessionEcpmAll = 0.0;
        try {
            for (int i = 0; i < lastSessionForEventArray.length(); i++) {
                lastSessionEcpmAll += lastSessionForEventArray.getDouble(i);
            }
            double lastSessionEcpmAvg = lastSessionEcpmAll / lastSessionForEventArray.length();
            double avgEcpmSafe = lastSessionEcpmAvg * 1000.0;
            return avgEcpmSafe;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes reset false, so AdFacade is never called. A same-day record with entries uses its
     * history, while another day or no record uses the install-day keyword. A same-day record
     * without entries, or one lacking install_day, does nothing.
     */
    public static void syncBannerKeywords(AppActivity activity){
        String saved2204Ecpm = SharedPrefsHelper.getInstance().getString("banner_2204_ecpm", "");
        int installDays = TimeUtil.getDaysSinceFirstOpen();
        if (!TextUtils.isEmpty(saved2204Ecpm)){
            try {
                JSONObject jsonObject = new JSONObject(saved2204Ecpm);
                if (jsonObject.has("install_day")) {

                    int installDaySaved = jsonObject.getInt("install_day");
                    if (installDaySaved == installDays) {
                        if (jsonObject.has("revenue")) {
                            JSONArray revenueArray = jsonObject.getJSONArray("revenue");
                            if (revenueArray.length() > 0){
                                setKeywordsFromHistory(activity, revenueArray, installDays, false);
                            }
                        }
                    }else{
                        setKeywordsFromHistory(activity, null, installDays, false);
                    }
                }
            }catch (Exception e) {

            }
        }else{
            setKeywordsFromHistory(activity, null, installDays, false);
        }
    }

    /**
     * A non-empty, changed pendingKeyword becomes AdManager.bannerKeyword. With reset, a clone of
     * AdManager.keywordList plus that keyword, added once only, goes to AdFacade, leaving the
     * shared list unchanged.
     */
    private static void applyKeywords(AppActivity activity, boolean reset) {
        if (StringUtils.isNotEmpty(pendingKeyword) && !StringUtils.isEqual(pendingKeyword, AdManager.bannerKeyword)) {
            AdManager.bannerKeyword = pendingKeyword;
        }
        if (reset) {
            ArrayList<String> keywordList = (ArrayList<String>) AdManager.keywordList.clone();
            if (StringUtils.isNotEmpty(AdManager.bannerKeyword) && !keywordList.contains(AdManager.bannerKeyword)) {
                keywordList.add(AdManager.bannerKeyword);
            }
            AdFacade.setTargetingKeywords(activity, keywordList);
        }
    }

    /**
     * Walks entries newest first. The newest entry's bids form the last session, and the first
     * entry with at least 10 bids gives the tier average over all its bids. Example: entries of 3,
     * 12 and 4 bids give a 4-bid last session and a tier from the 12.
     */
    private static void setKeywordsFromHistory(AppActivity activity, JSONArray revenueArray, int installDays, boolean reset) {
        if (revenueArray == null || revenueArray.length() == 0) {
            resolveKeywordByInstallDay(installDays);
            fallbackUpload(activity, reset);
            return;
        }

        try {
            JSONArray tenBannerJsonArray       = null;
            JSONArray lastSessionForEventArray = null;

            for (int i = revenueArray.length() - 1; i >= 0; i--) {
                JSONObject lastJson = revenueArray.getJSONObject(i);
                if (!lastJson.has("child_revenue")) continue;

                JSONArray lastList = lastJson.getJSONArray("child_revenue");

                if (i == revenueArray.length() - 1) {
                    lastSessionForEventArray = lastList;
                }

                if (lastList.length() >= 10) {
                    tenBannerJsonArray = lastList;
                    break;
                }
            }

            // step3：计算10次均值 & 日志 & 生成关键词
            double averageRevenueOverTenEcpm = -1;
            // Example: ten bids summing 0.0045 average 0.00045, which scales to 0.45 and gives
            // badses10:v5.
            if (tenBannerJsonArray != null) {
                double total = 0;
                for (int j = 0; j < tenBannerJsonArray.length(); j++) {
                    total += tenBannerJsonArray.getDouble(j);
                }
                double avg = total / tenBannerJsonArray.length();
                averageRevenueOverTenEcpm = avg * 1000;
                pendingKeyword = buildEcpmKeyword(averageRevenueOverTenEcpm);
            } else {
                resolveKeywordByInstallDay(installDays);
            }

            // step4：应用广告关键词，并在必要时重置广告列表
            applyKeywords(activity, reset);

            // step5：上传Banner事件（使用均值）
            if (!uploaded) {
                uploadBannerEcpm(averageLastSessionEcpm(lastSessionForEventArray),averageRevenueOverTenEcpm);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The flag is set before the event is built. A value of -1 marks an average that had no data.
     */
    private static void uploadBannerEcpm(double ecpm, double ecpmLast10) {
        uploaded = true;
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putString("keyword", pendingKeyword);
        jsonBuilder.putDouble("lastsession_ecpm_avg", ecpm);
        jsonBuilder.putDouble("lastsession_ecpm_avg_ten", ecpmLast10);
        String name = "s_ab_banner_revenue_2204";
        GlDataManager.thinking.eventTracking(name, jsonBuilder.getJson());
    }

    /**
     * The counter is written alongside the document so the two stay in step.
     */
    private static void saveRevenueJson(JSONObject jsonObject, int today_save_number) {
        SharedPrefsHelper.getInstance().putString("banner_2204_ecpm", jsonObject.toString());
        SharedPrefsHelper.getInstance().putInt("banner_2204_ecpm_today_save_number", today_save_number);
    }

    /**
     * Replaces the record with a single entry numbered 1 for installDays. Its child_revenue holds
     * all of sessionRevenues after currentRevenue is added, and keywords are then pushed with
     * reset.
     */
    private static void saveFirstSession(AppActivity activity,int installDays, double currentRevenue) {
        try {
            JSONObject jsonObjectNew = new JSONObject();
            jsonObjectNew.put("install_day", installDays);

            JSONObject childJsonObject = new JSONObject();
            sessionRevenues.add(currentRevenue);
            JSONArray childRevenue = new JSONArray(sessionRevenues.toArray());
            childJsonObject.put("child_revenue", childRevenue);
            childJsonObject.put("today_save_number", 1);

            JSONArray revenueJsonArray = new JSONArray();
            revenueJsonArray.put(childJsonObject);
            jsonObjectNew.put("revenue", revenueJsonArray);
            saveRevenueJson(jsonObjectNew, 1);
            applyKeywords(activity, true);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Used when there is no history: applies keywords, then reports -1 for both averages unless
     * the event was already sent.
     */
    private static void fallbackUpload(AppActivity activity, boolean reset) {
        applyKeywords(activity, reset);
        if (!uploaded) {
            uploadBannerEcpm(-1, -1);
        }
    }

}
