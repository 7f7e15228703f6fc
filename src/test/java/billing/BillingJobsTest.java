/*
 * Runs the billing calls that JS makes through JsCallJava against BillingStandIn and GameServer's
 * order routes, with a real AppActivity. Before each test, setUp points GameServer at the app's
 * routes and records every /order/verify body in verifyBodies. That route answers
 * order-unpaid.json unless a test registers another. setUp also clears the billing singletons and
 * the bridge's queued scripts before any activity is built. Answers to JS are read as the script
 * strings the bridge queues: await takes the first one with a wanted prefix, and payload cuts out
 * its quoted JSON. Tracked events are found in ShadowLog.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.zaldetec.juggle.common.utils.Visibility;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsCallJava;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import billing2.BillingBase;
import standin.server.GameServer;
import u2.DetailsCallback;

/** The billing jobs from the JS bridge, against the Play Billing and order server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /**
     * Holds scripts already taken from the bridge but not yet claimed by await. They are kept
     * between calls, so a later await can still find a script that an earlier await drained.
     */
    private final List<String> scripts = new ArrayList<>();
    /**
     * A copy-on-write list, so the route lambda can add bodies while the test thread reads them
     * without ConcurrentModificationException.
     */
    private final List<String> verifyBodies = new CopyOnWriteArrayList<>();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        GameServer.startForApp();
        // subHost is emptied before each test and again in tearDown, because
        // setSubHostMovesTheOrderServerCalls changes it.
        BillingBase.subHost = "";
        GameServer.route("/order/verify", (m, q, body) -> {
            verifyBodies.add(new String(body));
            return GameServer.dataFile("order-unpaid.json");
        });
        BillingStandIn.reset();
        // SubscriptionCache keeps its instance in a private static _instance field. Setting that
        // field to null by reflection drops whatever a previous test left there.
        Field cache = SubscriptionCache.class.getDeclaredField("_instance");
        cache.setAccessible(true);
        cache.set(null, null);
        // Drops any adapter a previous test set, such as the overriding one in
        // storeTextWithAnApostropheReachesJsWhole.
        BillingManager2.getInstance().adapter = null;
        // Discards scripts queued before this test, so await only sees this test's answers.
        Cocos2dxJavascriptJavaBridge.takeScripts();
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
        BillingBase.subHost = "";
    }

    private void start() {
        // setup() drives the activity through create, start and resume. Idling the main looper
        // afterwards runs the work that start-up posted there, which the first test needs to see
        // the client ready.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the first script sent to JS that starts with prefix. */
    private String await(String prefix) throws Exception {
        // Waits at most 10 s, idling the main looper every 20 ms because answers may be posted
        // there before they reach the bridge.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            scripts.addAll(Cocos2dxJavascriptJavaBridge.takeScripts());
            for (String s : scripts) {
                if (s.startsWith(prefix)) {
                    // The remove inside the for-each loop is followed at once by return, so the
                    // iterator never advances again and no ConcurrentModificationException can
                    // arise.
                    scripts.remove(s);
                    return s;
                }
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so the return null below is never reached. The message lists
        // every script that was seen.
        fail("no script " + prefix + " in " + scripts);
        return null;
    }

    private static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The JSON argument starts at whichever of '{ or '[ comes first and ends before the last ').
     * For setPay('success',-1,-1,'{…}'), start points at the quote before {, and start + 1 skips
     * it, which leaves {…}.
     */
    private static String payload(String script) {
        int brace = script.indexOf("'{");
        int bracket = script.indexOf("'[");
        // If only one of the two marks is found, the other index is -1 and the found one is used.
        // If neither is found, start is -1 and the substring begins at 0.
        int start = brace < 0 ? bracket : bracket < 0 ? brace : Math.min(brace, bracket);
        return script.substring(start + 1, script.lastIndexOf("')"));
    }

    @Test
    public void startConnectsBillingAndReplenishRunsWithNothingOwned() throws Exception {
        start();
        assertTrue(BillingManager2.getInstance().isClientReady());
        assertTrue(logged("s_init_google_pay_success"));
        assertTrue(logged("s_google_version"));
        // The query for owned subscriptions made at connection found none, so nothing may have
        // been sent to /order/verify.
        assertTrue(logged("queryPurchasesAsync subs -> 0 owned"));
        assertTrue(verifyBodies.isEmpty());
    }

    @Test
    public void requestDetailAnswersTheCatalogAndAnUnknownIdTheErrorPath() throws Exception {
        start();
        JsCallJava.requestDetail("vip_weekly,vip_monthly");
        String ok = await("window.IPAUtils.setProductDetail('success',0,");
        JSONArray products = new JSONArray(payload(ok));
        assertEquals(2, products.length());
        for (int i = 0; i < 2; i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("productId").equals("vip_monthly")) {
                // free trial phase first: the paid phase's price, trial days from the offer tag
                assertEquals(7990000, p.getLong("priceAmountMicros"));
                assertEquals("P1M", p.getString("billingPeriod"));
                assertEquals(3, p.getInt("trailDay"));
            } else {
                assertEquals(2990000, p.getLong("priceAmountMicros"));
                assertEquals(0, p.getInt("trailDay"));
            }
        }
        assertTrue(logged("s_get_skus_success"));

        JsCallJava.requestDetail("no_such_product");
        // An unknown id takes the error branch with code 105. Only the presence of 0- in that
        // script is checked.
        assertTrue(await("window.IPAUtils.setProductDetail('error',105,").contains("0-"));
        assertTrue(logged("s_get_skus_fail"));
    }

    @Test
    public void requestDetailUsesTheOlderSkuApiWhereProductDetailsAreMissing() throws Exception {
        // The API switch is made before start, so the client uses the older SKU path from its
        // first query. The price and trial days must come out the same as on the product-details
        // path.
        BillingStandIn.useSkuDetailsApi();
        start();
        JsCallJava.requestDetail("vip_monthly");
        JSONObject p = new JSONArray(payload(await("window.IPAUtils.setProductDetail('success',0,"))).getJSONObject(0);
        assertEquals(7990000, p.getLong("priceAmountMicros"));
        assertEquals(3, p.getInt("trailDay"));
    }

    @Test
    public void payOpensThePurchasePageAndEndsCancelledWithNothingOwned() throws Exception {
        start();
        JsCallJava.pay("vip_weekly", 1);
        assertEquals("window.IPAUtils.setLaunchPageViewResult('true')", await("window.IPAUtils.setLaunchPageViewResult"));
        // This cancel result wraps cancel in backticks, not the single quotes the other setPay
        // results use, so the whole string is compared.
        assertEquals("window.IPAUtils.setPay(`cancel`, -1, -1, '')", await("window.IPAUtils.setPay("));
        // an order token came from the order server before the page opened
        assertTrue(SubscriptionCache.getInstance().getNewestGeneratorOrderToken().startsWith("standin-order-"));
        assertFalse(SubscriptionCache.getInstance().getHeaderToken2("test").isEmpty());
        assertTrue(logged("s_create_order_success"));
        assertTrue(logged("s_g_pay_cancel"));
        assertFalse(BillingManager2.getInstance().isVip());
    }

    @Test
    public void payForAnUnknownProductFailsWithoutOpeningThePage() throws Exception {
        start();
        JsCallJava.pay("no_such_product", 1);
        // With no product detail, the pay call fails at once with code 103.
        assertEquals("window.IPAUtils.setPay('fail',103,-200,'product detail empty')", await("window.IPAUtils.setPay("));
        // Nothing else reached JS, in particular no setLaunchPageViewResult, because the page
        // never opened.
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void aPlayPurchaseTheServerDoesNotConfirmFailsAndGrantsNothing() throws Exception {
        start();
        // The next purchase flow is set to report OK with an unacknowledged GPA.1 purchase. The
        // verify route still answers order-unpaid.json, so the server does not confirm that
        // purchase.
        BillingStandIn.answerNextPurchase(BillingResponseCode.OK,
                BillingStandIn.purchase("vip_weekly", "GPA.1", Purchase.PurchaseState.PURCHASED, false));
        JsCallJava.pay("vip_weekly", 1);
        assertEquals("window.IPAUtils.setPay('fail',115,-200,'server verify order failed')", await("window.IPAUtils.setPay("));
        // The verify body carries the Play order id, the newest token from the order server and
        // the purchase state as lowercase text.
        JSONObject verify = new JSONObject(verifyBodies.get(0));
        assertEquals("GPA.1", verify.getString("order_id"));
        assertEquals(SubscriptionCache.getInstance().getNewestGeneratorOrderToken(), verify.getString("token"));
        assertEquals("purchased", verify.getString("purchase_state"));
        assertFalse(BillingManager2.getInstance().isVip());
        assertFalse(new JSONObject(JsCallJava.getVIPState()).getBoolean("isVip"));
    }

    @Test
    public void aPurchaseTheServerConfirmsIsDeliveredWithTheVipState() throws Exception {
        // This route for /order/verify is registered after the one from setUp and answers code 200
        // with an expiry. The test passes only if this later route is the one that answers.
        GameServer.route("/order/verify", (m, q, b) -> "{\"code\":200,\"data\":{\"expire_in_seconds\":3600,"
                + "\"expire_time\":1900000000,\"sign_status\":1,\"latest_renewal_count\":0,\"trial_status\":0}}");
        start();
        BillingStandIn.answerNextPurchase(BillingResponseCode.OK,
                BillingStandIn.purchase("vip_weekly", "GPA.2", Purchase.PurchaseState.PURCHASED, false));
        JsCallJava.pay("vip_weekly", 1);
        JSONObject result = new JSONObject(payload(await("window.IPAUtils.setPay('success',-1,-1,")));
        assertEquals("GPA.2", result.getString("orderId"));
        assertTrue(result.getBoolean("isVip"));
        // 2990000 is the vip_weekly price that the catalog test also expects.
        assertEquals(2990000, result.getLong("priceAmountMicros"));
        // After a confirmed verification, the order id is listed among the already verified ones.
        assertTrue(SubscriptionCache.getInstance().getAlreadyVerifyOrderIds().contains("GPA.2"));
        assertTrue(logged("s_verify_order_success"));
    }

    @Test
    public void restoreSubscribeReportsNothingToRestore() throws Exception {
        start();
        JsCallJava.restoreSubscribe();
        assertEquals("window.IPAUtils.setRestoreSubscribe('fail', 2, '')", await("window.IPAUtils.setRestoreSubscribe"));
    }

    @Test
    public void anUnacknowledgedOwnedPurchaseIsReplenishedAtConnection() throws Exception {
        // own puts an unacknowledged purchase in the store before start, so the connection's query
        // finds it and sends it for verification.
        BillingStandIn.own(BillingStandIn.purchase("vip_weekly", "GPA.3", Purchase.PurchaseState.PURCHASED, false));
        start();
        // the server says not subscribed: the client re-queries and tells JS the (non-VIP) state
        assertFalse(new JSONObject(payload(await("window.IPAUtils.respVipStateAsync("))).getBoolean("isVip"));
        JSONObject verify = new JSONObject(verifyBodies.get(0));
        assertEquals("GPA.3", verify.getString("order_id"));
        assertEquals(0, verify.getInt("recover"));
        assertTrue(logged("s_start_fill_order"));
    }

    @Test
    public void queryServerSubStateRegistersAndReportsNotVip() throws Exception {
        start();
        JsCallJava.queryServerSubState();
        // The state reports isVip false and -1 for expire_in_seconds when there is no
        // subscription.
        JSONObject state = new JSONObject(payload(await("window.IPAUtils.respVipStateAsync(")));
        assertFalse(state.getBoolean("isVip"));
        assertEquals(-1, state.getLong("expire_in_seconds"));
        // Registration stored the header token that GameServer's register route returned.
        assertEquals("standin-header-token", SubscriptionCache.getInstance().getHeaderToken2("test"));
        assertTrue(logged("s_get_header_token_success"));
    }

    @Test
    public void setSubHostMovesTheOrderServerCalls() throws Exception {
        // Records each call to the register route under /moved. setSubHost is only called after
        // start, so only later calls can reach /moved.
        List<String> moved = new CopyOnWriteArrayList<>();
        GameServer.route("/moved/user/register", (m, q, b) -> {
            moved.add("register");
            return "{\"code\":200,\"data\":{\"token\":\"moved-token\"}}";
        });
        start();
        JsCallJava.setSubHost(GameServer.baseUrl() + "/moved");
        JsCallJava.queryServerSubState();
        await("window.IPAUtils.respVipStateAsync(");
        // Exactly one register call reached the moved path, and its token was stored.
        assertEquals(1, moved.size());
        assertEquals("moved-token", SubscriptionCache.getInstance().getHeaderToken2("test"));
    }

    @Test
    public void unavailableBillingAnswersNotReadyAndReconnects() throws Exception {
        // The billing setup answers BILLING_UNAVAILABLE, so start leaves the client not ready and
        // logs the init failure.
        BillingStandIn.failSetup(BillingResponseCode.BILLING_UNAVAILABLE);
        start();
        assertTrue(logged("s_init_google_pay_fail"));
        JsCallJava.requestDetail("vip_weekly");
        // Each call answers at once with its not-ready result: code 113 for details, 111 for pay,
        // and restore gives the same 2 it gives when nothing is owned.
        assertEquals("window.IPAUtils.setProductDetail('error',113,'billingClient not ready')", await("window.IPAUtils.setProductDetail"));
        JsCallJava.pay("vip_weekly", 1);
        assertEquals("window.IPAUtils.setPay('fail',111,-200,'billingClient not ready')", await("window.IPAUtils.setPay("));
        JsCallJava.restoreSubscribe();
        assertEquals("window.IPAUtils.setRestoreSubscribe('fail', 2, '')", await("window.IPAUtils.setRestoreSubscribe"));

        BillingStandIn.reset();
        // After reset the setup succeeds again. Moving the main looper clock on by 21 s lets the
        // scheduled reconnect run, and the client must be ready afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(BillingManager2.getInstance().isClientReady());
    }

    @Test
    public void openGPAppSubManagePageOpensThePlaySubscriptionsPage() throws Exception {
        start();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the subscriptions URL, so the view intent has a handler under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        JsCallJava.openGPAppSubManagePage();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent comes from the activity's shadow, and only its action and URL are compared.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void storeTextWithAnApostropheReachesJsWhole() throws Exception {
        start();
        JsCallJava.pay("vip_weekly", 1);
        await("window.IPAUtils.setPay(`cancel`");
        // Calls the adapter's purchase listener directly, passing a store error text that holds an
        // apostrophe. The script must escape it as \' so the JS string literal stays whole.
        BillingManager2.getInstance().adapter.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item isn't available"), null);
        assertEquals("window.IPAUtils.setPay('fail',117,4,'Item isn\\'t available')", await("window.IPAUtils.setPay("));
        // Replacing the adapter lets queryProductDetails return a title with an apostrophe without
        // going through the store. The two other overrides report a ready client with subscription
        // support, so requestDetail goes on to query.
        BillingManager2.getInstance().adapter = new BillingManager() { // a store whose product title has an apostrophe
            @Override
            public boolean isClientReady() {
                return true;
            }

            @Override
            public boolean isSubscriptionSupported() {
                return true;
            }

            @Override
            public void queryProductDetails(String ids, DetailsCallback callback) {
                callback.onSuccess("[{\"productId\":\"" + ids + "\",\"title\":\"Player's Pack\"}]");
            }
        };
        JsCallJava.requestDetail("vip_pack");
        // Only the apostrophe is escaped, because the payload sits inside single quotes. The
        // JSON's double quotes pass through unchanged.
        assertEquals("window.IPAUtils.setProductDetail('success',0,'[{\"productId\":\"vip_pack\",\"title\":\"Player\\'s Pack\"}]')",
                await("window.IPAUtils.setProductDetail("));
    }

    @Test
    public void aPublicPrefsStoreStillKeepsItsValues() {
        // A PrefsStore opened with Visibility.Public must still write a value and read it back.
        PrefsStore store = new PrefsStore().init(RuntimeEnvironment.getApplication(), "billing_shared", Visibility.Public);
        store.putString("k", "v");
        assertEquals("v", store.getString("k"));
    }
}
