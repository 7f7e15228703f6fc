/*
 * Small helpers between the network state and the ad unit setup. One logs and returns HSTracker's
 * network type. The other two pass a unit id set to AdFacade only when it differs from the text
 * held in the matching AdConfig options singleton.
 */
package app.adloader;

import android.text.TextUtils;

import com.zaldetec.juggle.datareport.core.HSTracker;

import app.ads.config.AdConfig;
import ad.facade.AdFacade;

import org.cocos2dx.javascript.AdManager;

public class NetworkAdUnits {
    /**
     * 获取网络类型
     *
     * @return HSTracker 给出的网络类型
     */
    public static String getNetworkType() {
        // Callers match "3G", "4G", "WIFI" and "5G". Any other value, null included, takes their
        // fallback branch.
        String networkType = HSTracker.getNetworkType();
        AdManager.logDebug("getNetworkType networkType =" + networkType);
        return networkType;
    }

    /**
     * 与当前配置不同时才下发新的广告单元组合
     */
    public static void reportInterUnit(String muxIds) {
        // Empty sets are dropped. Repeating a set equal to the stored text makes no call.
        if (TextUtils.isEmpty(muxIds)) return;
        // The comparison uses equals, which depends on case and order, so "a,b" and "b,a" count as
        // different and both are sent.
        if (!muxIds.equals(AdConfig.RewardConfig.Options.getInstance().text)) {
            AdFacade.setInterstitialAdUnitIds(muxIds);
        }
    }

    public static void reportRewardUnit(String muxIds) {
        if (TextUtils.isEmpty(muxIds)) return;
        // Reward units are checked against AdConfig.MrecConfig.Options text, while interstitial
        // units are checked against AdConfig.RewardConfig.Options.
        if (!muxIds.equals(AdConfig.MrecConfig.Options.getInstance().text)) {
            AdFacade.setRewardAdUnitIds(muxIds);
        }
    }
}
