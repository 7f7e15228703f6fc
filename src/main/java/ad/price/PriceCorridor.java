/*
 * Keeps per-format settings that bound the next MAX interstitial or rewarded load around a stored
 * price. Callers record each shown ad's price with saveInterstitialLastPrice or
 * saveRewardLastPrice, which write it to SharedPrefsHelper and, in a biggest-eCPM AB group, may
 * also raise a stored maximum. Before a load, the apply methods read that price back, use the
 * maximum instead when both the group check and useBiggestEcpm hold, and write rate × price × 1000
 * into the ad's extra parameters. All state sits in volatile fields of one lazily built singleton
 * plus SharedPrefsHelper keys, so rates and flags must be set before the apply calls for them to
 * take effect.
 */
package ad.price;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import ad.max.bridge.MaxAdBridge;

/**
 * 价格走廊核心逻辑处理器
 * 负责处理广告价格校正、调价逻辑
 */
public class PriceCorridor {

    /**
     * 单例实例，使用volatile关键字确保多线程安全
     */
    private static volatile PriceCorridor instance;

    /**
     * Only reported to callers through isInterstitialEnable and isRewardEnable; the apply methods
     * here check the corridor flags below instead.
     */
    private volatile boolean interstitialEnabled;
    private volatile boolean rewardEnabled;

    /**
     * These gate applyInterstitialCorridorIfEnabled and applyRewardCorridorIfEnabled;
     * setInterstitialCorridor and setRewardCorridor ignore them.
     */
    private volatile boolean interstitialCorridorEnabled;
    private volatile boolean rewardCorridorEnabled;

    /**
     * Matters only inside a biggest-eCPM AB group, where the stored maximum replaces the last
     * price; if no maximum was ever saved that is 0.0 and no parameter gets set.
     */
    private volatile boolean useBiggestEcpm;

    /**
     * The low-rate (floor, jC7Fp) part of each corridor is set only while its flag is on.
     */
    private volatile boolean interstitialLowRateEnabled;
    private volatile boolean rewardLowRateEnabled;

    /**
     * Each rate multiplies the stored price; a rate of 0 or below leaves its parameter unset, and
     * all rates start at 0.
     */
    private volatile double interstitialHighRate;  // 高ecpm校正系数
    private volatile double interstitialLowRate;   // 低ecpm校正系数
    private volatile double rewardHighRate;  // 高ecpm校正系数
    private volatile double rewardLowRate;   // 低ecpm校正系数

    private PriceCorridor() { }

    /**
     * 获取单例实例的方法
     *
     * @return PriceCorridor 单例实例
     */
    public static PriceCorridor getInstance() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // object, and the second check inside the lock keeps two threads that both saw null from
        // building two instances.
        if (instance == null) {
            synchronized (PriceCorridor.class) {
                if (instance == null) {
                    instance = new PriceCorridor();
                }
            }
        }
        return instance;
    }

    private double applyInterstitialBiggest(double price) {
        return useBiggestEcpm ? getInterstitialBiggestPrice() : price;
    }

    /**
     * Returns the running maximum written by saveInterstitialBiggestPrice, or 0.0 when none has
     * been saved.
     */
    private Double getInterstitialBiggestPrice() {
        return SharedPrefsHelper.getInstance().getDouble("interstitial_biggest_price_for_corridor",0.0);
    }


    private Double getRewardBiggestPrice() {
        return SharedPrefsHelper.getInstance().getDouble("reward_biggest_price_for_corridor",0.0);
    }

    private double applyRewardBiggest(double price) {
        return useBiggestEcpm ? getRewardBiggestPrice() : price;
    }

    /**
     * Non-positive prices are dropped so the maximum never falls to zero or below; callers only
     * pass a price higher than the stored one.
     */
    private void saveInterstitialBiggestPrice(Double price) {
        if (price <= 0) {
            return;
        }
        SharedPrefsHelper.getInstance().putDouble("interstitial_biggest_price_for_corridor",price);
    }

    private void saveRewardBiggestPrice(Double price) {
        if (price <= 0) {
            return;
        }
        SharedPrefsHelper.getInstance().putDouble("reward_biggest_price_for_corridor",price);
    }


    /**
     * 实际设置插屏广告的价格走廊参数
     * @param interstitialAd 插屏广告实例
     * @param price 当前价格
     */
    private void setRealInterstitialCorridor(MaxInterstitialAd interstitialAd, double price) {
        // A zero price, the default before any last price is saved or after
        // resetInterstitialPrice, leaves the ad without corridor parameters.
        if (price <= 0) return;
        if (interstitialHighRate > 0) {
            // Example: rate 1.5 and price 0.25 give 1.5 × 0.25 × 1000 = 375.0, passed as the
            // string "375.0".
            interstitialAd.setExtraParameter("mCv4b", String.valueOf(interstitialHighRate * price * 1000));
        }
        // The jC7Fp value needs both the low-rate flag and a positive low rate; with low rate 0.5
        // and price 0.25 it is "125.0".
        if (interstitialLowRateEnabled && interstitialLowRate > 0) {
            interstitialAd.setExtraParameter("jC7Fp", String.valueOf(interstitialLowRate * price * 1000));
        }
    }

    /**
     * 实际设置激励广告的价格走廊参数
     * @param rewardedAd 激励广告实例
     * @param price 当前价格
     */
    private void setRealRewardCorridor(MaxRewardedAd rewardedAd, double price) {
        if (price <= 0) return;
        if (rewardHighRate > 0) {
            rewardedAd.setExtraParameter("mCv4b", String.valueOf(rewardHighRate * price * 1000));
        }
        if (rewardLowRateEnabled && rewardLowRate > 0) {
            rewardedAd.setExtraParameter("jC7Fp", String.valueOf(rewardLowRate * price * 1000));
        }
    }

    /**
     * 判断
     * 插屏广告是否开启走廊
     * @return 插屏广告是否允许走廊调整
     */
    public boolean isInterstitialEnable() {
        return interstitialEnabled;
    }


    /**
     * 判断
     * 激励广告是否开启走廊
     * @return 激励广告是否允许走廊调整
     */
    public boolean isRewardEnable() {
        return rewardEnabled;
    }


    /**
     * 重置插屏广告的价格记录
     */
    public void resetInterstitialPrice() {
        SharedPrefsHelper.getInstance().putDouble("interstitial_price_for_corridor", 0.0);
    }


    /**
     * 保存弹窗广告的最后一次价格
     * 注意：仅调用时做，不代表设置走廊逻辑一定开启
     * @param lastPrice 上一条插屏广告最后价格
     */
    public void saveInterstitialLastPrice(double lastPrice) {
        // Zero or negative prices leave both the last price and the maximum untouched.
        if (lastPrice <= 0) {
            return;
        }
        SharedPrefsHelper.getInstance().putDouble("interstitial_price_for_corridor", lastPrice);

        String abTest = SharedPrefsHelper.getInstance().getAbTest();

        if (MaxAdBridge.getInstance().isBiggestEcpmGroup(abTest)) {
            double biggestInterEcpm = getInterstitialBiggestPrice();
            // The maximum only rises: with 0.3 stored, a last price of 0.25 keeps 0.3 while 0.4
            // replaces it.
            if (lastPrice > biggestInterEcpm){
                saveInterstitialBiggestPrice(lastPrice);
            }
        }
    }


    /**
     * 保存激励广告的最后一次价格
     * 注意：仅调用时做，不代表设置走廊逻辑一定开启
     * @param lastPrice 上一条激励广告最后价格
     */
    public void saveRewardLastPrice(double lastPrice) {
        if (lastPrice <= 0) {
            return;
        }
        SharedPrefsHelper.getInstance().putDouble("reward_price_for_corridor", lastPrice);

        String abTest = SharedPrefsHelper.getInstance().getAbTest();

        if (MaxAdBridge.getInstance().isBiggestEcpmGroup(abTest)) {
            double biggestRewardEcpm = getRewardBiggestPrice();
            if (lastPrice > biggestRewardEcpm){
                saveRewardBiggestPrice(lastPrice);
            }
        }
    }


    /**
     * 设置插屏广告的价格走廊参数
     * @param interstitialAd 插屏广告实例
     */
    public void setInterstitialCorridor(MaxInterstitialAd interstitialAd) {
        if (null == interstitialAd) {
            return;
        }
        // Read on every call, so the most recently saved price applies to each new or reused ad
        // object.
        double price = SharedPrefsHelper.getInstance().getDouble("interstitial_price_for_corridor", 0.0);

        String abTest = SharedPrefsHelper.getInstance().getAbTest();

        // Outside the biggest-eCPM group the last price is used even when useBiggestEcpm is on.
        if (MaxAdBridge.getInstance().isBiggestEcpmGroup(abTest)) {
            setRealInterstitialCorridor(interstitialAd, applyInterstitialBiggest(price));
        } else {
            setRealInterstitialCorridor(interstitialAd, price);
        }
    }

    /**
     * 设置插屏广告的走廊开关
     * @param enable 是否开启
     */
    public void setInterstitialEnable(boolean enable) {
        this.interstitialEnabled = enable;
    }

    /**
     * Does nothing while the corridor flag is off, so callers can call it before every load
     * without checking first.
     */
    public void applyInterstitialCorridorIfEnabled(MaxInterstitialAd interstitialAd) {
        if (interstitialCorridorEnabled) {
            setInterstitialCorridor(interstitialAd);
        }
    }

    /**
     * 设置插屏广告的走廊开关
     * @param enable 是否开启
     */
    public void setInterstitialCorridorEnable(boolean enable) {
        this.interstitialCorridorEnabled = enable;
    }

    /**
     * 设置插屏广告的高ecpm校正系数
     * @param rate 校正系数
     */
    public void setInterstitialHighRate(double rate) {
        this.interstitialHighRate = rate;
    }

    /**
     * 设置插屏广告的低ecpm校正系数
     * @param rate 校正系数
     */
    public void setInterstitialLowRate(double rate) {
        this.interstitialLowRate = rate;
    }

    /**
     * 设置激励广告的价格走廊参数
     * @param rewardedAd 激励广告实例
     */
    public void setRewardCorridor(MaxRewardedAd rewardedAd) {
        if (null == rewardedAd) {
            return;
        }
        double price = SharedPrefsHelper.getInstance().getDouble("reward_price_for_corridor", 0.0);

        String abTest = SharedPrefsHelper.getInstance().getAbTest();

        if (MaxAdBridge.getInstance().isBiggestEcpmGroup(abTest)) {
            setRealRewardCorridor(rewardedAd, applyRewardBiggest(price));
        } else {
            setRealRewardCorridor(rewardedAd, price);
        }
    }

    /**
     * 设置激励广告的走廊开关
     * @param enable 是否开启
     */
    public void setRewardEnable(boolean enable) {
        this.rewardEnabled = enable;
    }

    /**
     * Same gate for rewarded ads, driven by rewardCorridorEnabled.
     */
    public void applyRewardCorridorIfEnabled(MaxRewardedAd rewardedAd) {
        if (rewardCorridorEnabled) {
            setRewardCorridor(rewardedAd);
        }
    }

    /**
     * 设置激励广告的走廊开关
     * @param enable 是否开启
     */
    public void setRewardCorridorEnable(boolean enable) {
        this.rewardCorridorEnabled = enable;
    }

    /**
     * 设置激励广告的高ecpm校正系数
     * @param rate 校正系数
     */
    public void setRewardHighRate(double rate) {
        this.rewardHighRate = rate;
    }

    public void setUseBiggestEcpm(boolean useBiggestEcpm) {
        this.useBiggestEcpm = useBiggestEcpm;
    }

    /**
     * Turns the interstitial corridor on or off as a whole: the last price is saved and the
     * corridor is applied to new and reused ads.
     */
    public void setInterstitialCorridorEnabled(boolean enable) {
        // Keeps the reported flag and the apply gate in step; calling either setter alone lets
        // them differ.
        setInterstitialEnable(enable);
        setInterstitialCorridorEnable(enable);
    }

    public void setRewardCorridorEnabled(boolean enable) {
        setRewardEnable(enable);
        setRewardCorridorEnable(enable);
    }

    /**
     * One low rate for both formats; resetLowRate sets it back to 0 (no floor).
     */
    public void setLowRate(double rate) {
        // The interstitial rate goes through its setter and the rewarded rate is written directly,
        // so both formats share one value; each format's low-rate flag still decides whether it is
        // used.
        setInterstitialLowRate(rate);
        this.rewardLowRate = rate;
    }

    public void resetLowRate() {
        setLowRate(0);
    }

    public void setInterstitialLowRateEnabled(boolean enable) {
        this.interstitialLowRateEnabled = enable;
    }

    public void setRewardLowRateEnabled(boolean enable) {
        this.rewardLowRateEnabled = enable;
    }
}
