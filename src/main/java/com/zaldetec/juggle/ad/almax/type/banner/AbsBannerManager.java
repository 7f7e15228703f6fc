/*
 * Runs one MAX banner view per subclass instance. prepare or load builds the view through
 * createView, which applies the stored extra parameters, refresh settings and edge layout and then
 * adds the view over the activity's content; load then attaches listeners and requests an ad.
 * Settings are kept in fields, so a view rebuilt later gets them again, and they are also pushed
 * to the current view when one exists. Display failures are also reported through
 * PBannerTrackHelper. After destroy, show, hide and setVisibility do nothing until a view is built
 * again.
 */
package com.zaldetec.juggle.ad.almax.type.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.zaldetec.juggle.ad.almax.base.SeiAdConst;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;

/**
 * One MAX banner view laid over the game at the configured edge (AdConfig.BannerConfig position
 * and dp offset, 50 dp high). load (re)creates the view for the config's unit and loads it; the
 * results go to the request's BannerAdListener and to the bridge's AdEventListener (ready,
 * revenue). BannerManager and BiddingBannerManager are the two banners.
 */
abstract class AbsBannerManager {
    private static final int BANNER_HEIGHT_DP = 50;

    /**
     * Main-looper handler for the delayed retry loads, so retries run on the UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Extra parameters set so far, kept so that createView can apply them again to every new
     * MaxAdView built after a unit change.
     */
    private final Map<String, String> extraParameters = new HashMap<>();
    protected Activity activity;
    protected MaxAdView adView;
    protected String unitId;
    private int refreshInterval;
    private int retryInterval;
    private boolean autoRefresh = true;
    /**
     * Only incremented, in onAdLoaded; nothing here resets it, so it keeps counting across unit
     * changes and destroys.
     */
    private int count;

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Makes the view for the configured unit ahead of the first load. */
    public void prepare(Activity activity) {
        this.activity = activity;
        String unit = AdConfig.BannerConfig.getInstance().adUnitId;
        // Skips when no unit is configured or a view already exists, so repeated prepare calls do
        // not stack banners on the content.
        if (unit != null && adView == null) {
            createView(activity, unit);
        }
    }

    public void load(Activity activity, AdConfig adConfig, BannerAdConfig bannerAdConfig, AdEventListener callback) {
        this.activity = activity;
        String unit = adConfig.bannerConfig.adUnitId;
        // A new view is built when none exists or the configured unit differs from the current
        // one; destroy first removes the old view from the content. The unit must be non-null,
        // because equals is called on it. With the same unit the existing view is reused.
        if (adView == null || !unit.equals(unitId)) {
            destroy(activity);
            createView(activity, unit);
        }
        final BannerAdListener listener = bannerAdConfig == null ? null : bannerAdConfig.listener;
        // Each load replaces the listener, so only the latest request's BannerAdListener and
        // callback hear later events, including auto-refresh loads of this same view.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                count++;
                AdConfig info = toConfig(ad);
                if (listener != null) listener.onAdLoaded(info);
                if (callback != null) callback.onAdReady(info);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error.getMessage());
                // A retryInterval of 0 or less means no retry; otherwise one loadAd is posted
                // after that many milliseconds.
                if (retryInterval > 0) {
                    main.postDelayed(() -> {
                        // By the time the retry runs, the view may have been destroyed or rebuilt
                        // for another unit, and this check then skips the stale retry. A retry
                        // that fails again comes back through this callback, so retries repeat at
                        // the interval until a load succeeds or the unit changes.
                        if (adView != null && adUnitId.equals(unitId)) {
                            adView.loadAd();
                        }
                    }, retryInterval);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(toConfig(ad));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (listener != null) listener.onAdDisplayFailed(toConfig(ad), error.getMessage());
                trackShowFail(ad, error);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                if (listener != null) listener.onAdExpanded(toConfig(ad));
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (listener != null) listener.onAdCollapsed(toConfig(ad));
            }
        });
        // Revenue goes to the bridge callback alone, not to the BannerAdListener.
        adView.setRevenueListener(ad -> {
            if (callback != null) callback.onAdRevenuePaid(toConfig(ad));
        });
        // Runs even when the view was reused, so a repeated load requests a new ad on the current
        // view.
        adView.loadAd();
    }

    private void createView(Activity activity, String unit) {
        // unitId is set first, so the retry check and load's unit comparison see the new unit.
        unitId = unit;
        adView = new MaxAdView(unit, activity);
        // Parameters given to putExtraParameter before this view existed are applied here.
        for (Map.Entry<String, String> e : extraParameters.entrySet()) {
            adView.setExtraParameter(e.getKey(), e.getValue());
        }
        if (refreshInterval > 0) {
            adView.setExtraParameter("ad_refresh_seconds", String.valueOf(refreshInterval));
        }
        if (!autoRefresh) {
            adView.stopAutoRefresh();
        }
        AdConfig.BannerConfig cfg = AdConfig.BannerConfig.getInstance();
        // dp scales by display density: 50 dp at density 2.0 gives 100 px, and the cast drops any
        // fraction.
        int height = dp(activity, BANNER_HEIGHT_DP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Any position other than Top anchors the banner to the bottom edge, with cfg.offset in dp
        // as the margin from that edge.
        if (cfg.position == AdConfig.BannerConfig.Position.Top) {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = dp(activity, cfg.offset);
        } else {
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = dp(activity, cfg.offset);
        }
        // The height is written back to the shared BannerConfig in dp, not pixels.
        cfg.height = BANNER_HEIGHT_DP;
        // addContentView lays the banner over the activity's existing content instead of inserting
        // it into a layout, so it draws above the game view.
        activity.addContentView(adView, lp);
    }

    private static int dp(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    private AdConfig toConfig(MaxAd ad) {
        AdConfig info = new AdConfig();
        info.adType = AdConfig.AdType.bannerAd;
        info.adUnitId = ad.getAdUnitId();
        info.networkName = ad.getNetworkName();
        // scene also gets the network name, and bidPrice gets the same value as revenue.
        info.scene = ad.getNetworkName();
        info.placementId = ad.getNetworkPlacement();
        info.revenue = ad.getRevenue();
        info.bidPrice = ad.getRevenue();
        return info;
    }

    /** Reports a banner that failed to display (thinking s_ad_banner_show_fail). */
    private void trackShowFail(MaxAd ad, MaxError error) {
        // Any exception while building or sending the report is swallowed, so reporting cannot
        // break the display-failure callback.
        try {
            JSONObject json = new JSONObject();
            // With a null ad, the current unitId and empty platform and placement are sent.
            json.put(SeiAdConst.INSTANCE.getKEY_ADUNIT(), ad == null ? unitId : ad.getAdUnitId());
            json.put(SeiAdConst.INSTANCE.getKEY_PLATFORM(), ad == null ? "" : ad.getNetworkName());
            json.put(SeiAdConst.INSTANCE.getKEY_PLACEEMENT(), ad == null ? "" : ad.getNetworkPlacement());
            json.put(SeiAdConst.INSTANCE.getKEY_TIME(), System.currentTimeMillis());
            // Code and message joined by a colon, e.g. code 3 with message "x" gives "3:x"; a null
            // error gives "".
            json.put(SeiAdConst.INSTANCE.getKEY_DETAILS(), error == null ? "" : error.getCode() + ":" + error.getMessage());
            PBannerTrackHelper.Companion.getInstance().trackBannerShowFail(json);
        } catch (Exception e) {
        }
    }

    protected void putExtraParameter(String key, String value) {
        // Stored for later views and applied at once to the current one, so the setting holds
        // across rebuilds.
        extraParameters.put(key, value);
        if (adView != null) {
            adView.setExtraParameter(key, value);
        }
    }

    public void show(Activity activity) {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            // show resumes refresh only when auto-refresh is enabled, while hide always stops it,
            // so a hidden banner does not refresh.
            if (autoRefresh) {
                adView.startAutoRefresh();
            }
        }
    }

    public void hide(Activity activity) {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
        }
    }

    /** View.GONE while there is no banner view. */
    public int getVisibility() {
        return adView == null ? View.GONE : adView.getVisibility();
    }

    public void setVisibility(int visibility) {
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }

    public void setAutoRefresh(boolean enable) {
        // The flag is kept, so createView and show respect it for views built or shown later.
        autoRefresh = enable;
        if (adView != null) {
            if (enable) {
                adView.startAutoRefresh();
            } else {
                adView.stopAutoRefresh();
            }
        }
    }

    public void setRefreshInterval(int interval) {
        refreshInterval = interval;
        // A non-positive interval is stored but not sent, and createView then sends none either; a
        // value already set on the current view stays.
        if (adView != null && interval > 0) {
            adView.setExtraParameter("ad_refresh_seconds", String.valueOf(interval));
        }
    }

    /** Delay before a failed load is tried again; 0 means no retry. */
    public void setRetryInterval(int millis) {
        retryInterval = millis;
    }

    public void destroy(Activity activity) {
        if (adView != null) {
            // The view is detached from its parent before MaxAdView.destroy, and the field is
            // cleared, so getVisibility reports GONE until the next prepare or load.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }

    /** Banners loaded so far in this process. */
    public int getCount() {
        return count;
    }
}
