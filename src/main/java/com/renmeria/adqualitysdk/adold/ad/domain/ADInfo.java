/*
 * Keeps a snapshot of one shown ad (leave count, time away, network name, creative and review ids,
 * ad type and an update time) and persists it to shared preferences as a single '#'-joined string.
 * saveADInfo writes the seven fields in a fixed order, and parseADInfo reads them back by index
 * into the time-keeping update overload, so the two orders must stay in step. An updateTime above
 * zero is the only validity flag: both update overloads set it, clear resets it, and isValid tests
 * it. Each field is volatile, so a single read sees the latest write from any thread.
 */
package com.renmeria.adqualitysdk.adold.ad.domain;

import androidx.annotation.Keep;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.common.utils.StringUtils;

@Keep
@Deprecated
public class ADInfo {
    public static final String VIDEO_AD_SHOW_INFO_KEY = "video_ad_show_info";
    /*
     * 离开app次数
     */

    private volatile int clickTimes = 0;


    private volatile long duration = 0;         //离开app时长
    private volatile String ADType = "";       //广告类型
    private volatile String networkName = ""; //network name
    private volatile String adCreateId = "";  //creative id
    private volatile String adCreateReviewId = ""; //creative review id
    /**
     * Zero means no info; isValid and clear look only at this field, so the other fields may still
     * hold old values while it is zero.
     */
    private volatile long updateTime = 0;  //广告信息更新时间


    public ADInfo() {

    }

    /**
     * 更新广告信息
     */
    public void updateADInfo(int clickTimes,
                             long duration,
                             String networkName,
                             String adCreateId,
                             String adCreateReviewId,
                             String adType) {
        this.clickTimes = clickTimes;
        this.ADType = adType;
        this.networkName = networkName;
        this.adCreateId = adCreateId;
        this.adCreateReviewId = adCreateReviewId;
        this.duration = duration;
        // Stamping with the current clock is what marks a fresh update as valid.
        this.updateTime = System.currentTimeMillis();
    }


    public void updateADInfo(int clickTimes,
                             long duration,
                             String networkName,
                             String adCreateId,
                             String adCreateReviewId,
                             String adType,long updateTime) {
        this.clickTimes = clickTimes;
        this.ADType = adType;
        this.networkName = networkName;
        this.adCreateId = adCreateId;
        this.adCreateReviewId = adCreateReviewId;
        this.duration = duration;
        // Keeps the caller's time instead of the clock; parseADInfo relies on this so a restored
        // record keeps its saved time, and a stored 0 restores an invalid record.
        this.updateTime = updateTime;

    }

    // 存储广告信息
    public void saveADInfo() {
        // Layout is clickTimes#duration#networkName#adCreateId#adCreateReviewId#ADType#updateTime;
        // for example 2 leaves, duration 1500, network "net", ids "c1" and "r1", type "video" and
        // time 42 give "2#1500#net#c1#r1#video#42", which parseADInfo reads back as indices 0 to
        // 6.
        StringBuilder sb = new StringBuilder();
        sb.append(clickTimes).append("#")
                .append(duration).append("#")
                .append(networkName).append("#")
                .append(adCreateId).append("#")
                .append(adCreateReviewId).append("#")
                .append(ADType).append("#")
                .append(updateTime);
        // Overwrites any earlier record under the same key, so only one snapshot is stored.
        SharedPrefsHelper.getInstance().getStorage().putString(VIDEO_AD_SHOW_INFO_KEY, sb.toString());
    }


    /**
     * 清空广告信息
     */
    public void clear() {
        // Only the time is reset; the other fields and the stored string are untouched, so a later
        // parseADInfo can bring back a valid record.
        this.updateTime = 0;
    }

    //广告信息是否创建
    public boolean isValid() {

        return updateTime > 0;
    }


    /**
     * 解析广告信息
     */
    public void parseADInfo() {
        // A missing key yields an empty string, which fails the check below and leaves this object
        // as it is.
        String showInfo = SharedPrefsHelper.getInstance().getStorage().getString(VIDEO_AD_SHOW_INFO_KEY, "");
        if (!StringUtils.isEmpty(showInfo) && showInfo.contains("#")) {
            String[] fields = StringUtils.split(showInfo, "#");
            // Only a record of exactly seven fields is applied; any other count leaves the current
            // values unchanged.
            if (null != fields && fields.length == 7) {
                try {
                    int clickTimes = Integer.parseInt(fields[0]);
                    // Parsed as an int and widened to long, so a stored value outside int range
                    // throws and goes to the catch below.
                    long duration = Integer.parseInt(fields[1]);
                    String networkName = fields[2];
                    String adCreateId = fields[3];
                    String adCreateReviewId = fields[4];
                    String adType = fields[5];
                    long updateTime = Long.parseLong(fields[6]);

                    updateADInfo(clickTimes,
                            duration,
                            networkName,
                            adCreateId,
                            adCreateReviewId,
                            adType,updateTime);

                } catch (Exception e) {
                    // On any parse failure, updateADInfo is never reached and the object keeps its
                    // previous values.
                    e.printStackTrace();
                }

            }
        }
    }

    public String getAdCreateId() {
        return adCreateId;
    }

    public String getAdCreateReviewId() {
        return adCreateReviewId;
    }

    public String getAdType() {
        return ADType;
    }

    public int getClickTimes() {
        return clickTimes;
    }

    public long getDuration() {
        return duration;
    }

    public String getNetworkName() {
        return networkName;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
