/*
 * Feeds JSON ad configs to the static parse methods of AdStrategyManager and reads back two
 * results: the banner keyword built from the parsed bannerIntervals, and the unit ids passed to
 * MaxAdBridge as disable_b2b_ad_unit_ids. Both are static state, so setUp sets known AdManager
 * unit ids and tearDown restores bannerIntervals. b2bUnitIds reads the ids from the SDK settings
 * once they exist and from the pending field before that, so the checks hold either way.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.applovin.sdk.AppLovinSdkSettings;

import org.cocos2dx.javascript.AdManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import ad.max.bridge.MaxAdBridge;

/** Ad config parsing of AdStrategyManager for the A/B groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdStrategyManagerTest {
    private double[] defaults;

    @Before
    public void setUp() {
        // Kept so tearDown can restore it, because parsing replaces the static array for every
        // later test.
        defaults = AdStrategyManager.bannerIntervals;
        AdManager.interstitialUnitId = "i26";
        AdManager.rewardUnitId = "r26";
        AdManager.bannerUnitId = "b26";
    }

    @After
    public void tearDown() {
        AdStrategyManager.bannerIntervals = defaults;
    }

    /** The unit ids handed to the SDK as disable_b2b_ad_unit_ids (held until init, or set). */
    private static String b2bUnitIds() throws Exception {
        MaxAdBridge bridge = MaxAdBridge.getInstance();
        Field settings = MaxAdBridge.class.getDeclaredField("sdkSettings");
        settings.setAccessible(true);
        // Once sdkSettings exists the ids live in its extra parameters; before that MaxAdBridge
        // holds them in disabledBidUnitIds.
        if (settings.get(bridge) != null) {
            return ((AppLovinSdkSettings) settings.get(bridge)).getExtraParameters().get("disable_b2b_ad_unit_ids");
        }
        Field pending = MaxAdBridge.class.getDeclaredField("disabledBidUnitIds");
        pending.setAccessible(true);
        return (String) pending.get(bridge);
    }

    @Test
    public void bannerIntervalsLongerThanTheDefaultsAreAllUsed() throws Exception {
        JSONArray intervals = new JSONArray();
        // 30 entries, 0 through 29.
        for (int i = 0; i < 30; i++) {
            intervals.put(i);
        }
        AdStrategyManager.parseBannerConfig(null, new JSONObject().put("banner",
                new JSONObject().put("bannerInterval", intervals)).put("is_first", 1));
        // 28.5 falls between entries 28 and 29, and the expected keyword names v29, which only the
        // longer list can supply.
        assertEquals("badsm10:v29", AdStrategyManager.buildBannerKeyword(28.5));
    }

    @Test
    public void adUnitsAreSetUpWhenIsFirstIsMissing() throws Exception {
        JSONObject config = new JSONObject().put("banner",
                new JSONObject().put("bannerInterval", new JSONArray().put(0)));
        // The config has no is_first key.
        AdStrategyManager.parseInterConfig(null, config);
        assertEquals("i26,r26,b26", b2bUnitIds());
        AdManager.bannerUnitId = "b26-full";
        // Each parse reads the current AdManager ids again: the full config lists all three, the
        // banner-only config just the banner id.
        AdStrategyManager.parseFullConfig(null, config);
        assertEquals("i26,r26,b26-full", b2bUnitIds());
        AdManager.bannerUnitId = "b26-only";
        AdStrategyManager.parseBannerOnlyConfig(null, config);
        assertEquals("b26-only", b2bUnitIds());
    }
}
