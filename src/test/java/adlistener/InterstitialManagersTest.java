package adlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.cocos2dx.javascript.TimeUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The revenue reports of the three interstitial managers (MaxInterstitialAdManager,
 * MaxInterstitialController, MaxInterstitialManager), driven through their SDK revenue callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialManagersTest {
    private static final String CACHE = "J_Revenue_Cache";

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlDataManager.firebase.initSDK(activity, null);
        TimeUtil.firstOpenTime = System.currentTimeMillis(); // installed today
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        TimeUtil.firstOpenTime = 1;
        SharedPrefsHelper.getInstance().putString(CACHE, "0.0");
    }

    private static MaxAd ad(double revenue) {
        return new MaxAd() {
            @Override public String getAdUnitId() { return "inter_test"; }
            @Override public String getNetworkName() { return "AppLovin"; }
            @Override public String getNetworkPlacement() { return "placement"; }
            @Override public String getCreativeId() { return "creative"; }
            @Override public String getAdReviewCreativeId() { return "review"; }
            @Override public double getRevenue() { return revenue; }
            @Override public MaxAdFormat getFormat() { return MaxAdFormat.INTERSTITIAL; }
            @Override public long getRequestLatencyMillis() { return 0; }
            @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
        };
    }

    /** The Firebase events logged so far with this name, as "name Bundle[...]". */
    private static List<String> firebase(String name) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("logEvent " + name + " ")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    // Revenue held back below 0.01 is sent with the impression that brings the total over it:
    // a cached 0.004 and an impression of 0.007 report 0.011, and the cache starts again.
    @Test
    public void revenueHeldBelowThresholdIsSentAsTheTotal() {
        MaxAdRevenueListener[] managers = {MaxInterstitialAdManager.getInstance(),
                MaxInterstitialController.getInstance(), MaxInterstitialManager.getInstance()};
        for (MaxAdRevenueListener manager : managers) {
            ShadowLog.clear();
            SharedPrefsHelper.getInstance().putString(CACHE, "0.004");
            manager.onAdRevenuePaid(ad(0.007));
            String name = manager.getClass().getSimpleName();
            assertEquals(name, 1, firebase("ad_impression").size());
            assertTrue(name + ": " + firebase("ad_impression"), firebase("ad_impression").get(0).contains("value=0.011"));
            assertTrue(name, firebase("Total_Ads_Revenue_001").get(0).contains("value=0.011"));
            assertEquals(name, "0.0", SharedPrefsHelper.getInstance().getString(CACHE, "0.0"));
        }
    }

    // An impression whose revenue the SDK does not know (-1) is neither reported nor added to the
    // cache, and it sets no bid price.
    @Test
    public void unknownRevenueIsNotReported() {
        SharedPrefsHelper.getInstance().putString(CACHE, "0.004");
        MaxInterstitialController.getInstance().onAdRevenuePaid(ad(-1));
        MaxInterstitialManager.getInstance().onAdRevenuePaid(ad(-1));
        assertEquals("0.004", SharedPrefsHelper.getInstance().getString(CACHE, "0.0"));
        assertEquals(0, firebase("ad_impression_all").size());
        assertEquals(0.0, MaxInterstitialManager.getInstance().getEcpmValue(), 0.0);
    }
}
