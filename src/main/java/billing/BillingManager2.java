/*
 * Wraps one BillingManager adapter in a process-wide singleton so callers get billing operations
 * that do not fail on a null adapter. init must run first to store the activity and create the
 * adapter, and startConnection then connects it. Until the adapter reports ready, pay,
 * querySkuList and the two restore queries report failure through their callbacks and do not reach
 * the adapter. For each operation, the adapter's isSubscriptionSupported result picks between two
 * paths (pay or payOld, queryProductDetails or querySkuDetails), and getAdapterVersion reports the
 * same choice. VIP state comes from SubscriptionCache, not from the adapter.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.common.GoogleApiAvailability;

import org.cocos2dx.javascript.MainApplication;

import u2.DetailsCallback;
import u2.InitCallback;
import u2.PayOrder;
import u2.QueryFailCallback;

public class BillingManager2
{
    /**
     * Created eagerly, so every caller shares the same adapter, activity and payParams.
     */
    private final static BillingManager2 instance = new BillingManager2();
    public static BillingManager2 getInstance() {
        return instance;
    }
    /**
     * Stays null until init runs; until then each getter below returns its fallback (false, -1, an
     * empty string or null).
     */
    BillingManager adapter = null;
    private Activity activity = null;
    public PayOrder callback = null;

    private long now()
    {
        return System.currentTimeMillis();
    }
    /**
     * -1 means the version has not been fetched yet; a failed lookup leaves it at -1, so the next
     * call tries again.
     */
    static int apkVersion = -1;
    private int getApkVersion() {
        if (apkVersion != -1)
        {
            return apkVersion;
        }
        try
        {
            apkVersion = GoogleApiAvailability.getInstance().getApkVersion(MainApplication.appContext);
        }
        catch (Exception e)
        {

        }
        return apkVersion;
    }

    /**
     * A repeated call replaces the stored activity but keeps the existing adapter and its
     * connection.
     */
    public void init(Activity activity) {
        this.activity = activity;
        if (adapter == null) {
            adapter = new BillingManager();
        }
    }

    /**
     * If init has not run, nothing happens and initCb is never called. The adapter gets the
     * activity stored by init.
     */
    public void startConnection(InitCallback initCb)
    {
        if (adapter != null) {
            adapter.startConnection(instance.activity, initCb);
        }
    }

    public boolean isClientReady()
    {
        if (adapter == null) {
            return false;
        }
        return adapter.isClientReady();
    }
    public boolean isVip()
    {
        return SubscriptionCache.getInstance().isVip();
    }
    public boolean isSkuSupported(String sku)
    {
        if (adapter == null) {
            return false;
        }
        return adapter.isProductSupported(sku);
    }
    /**
     * One shared object reused by every pay call; each call overwrites the fields left by the
     * previous one.
     */
    OrderData payParams = new OrderData();
    /**
     * Failure codes passed to cb.onFail are 111 when the client is not ready, with null instead of
     * payParams, and 112 when the adapter is missing; both pass -200 as the second code. Otherwise
     * the shared payParams, stamped with this call's createTime, goes to the adapter.
     */
    public void pay(Activity activity, String sku, int payReplacementMode, VerifyMode verifyMode, PayOrder cb) {
        if (!isClientReady()) {
            if (cb != null) {
                cb.onFail(null, 111, -200, "billingClient not ready");
            }
            return ;
        }
        payParams.sku = sku;
        payParams.createTime = now();
        payParams.verifyMode = verifyMode;
        payParams.replacementMode = payReplacementMode;
        new StringBuilder()
                .append("pay()  sku = ").append(sku).append("  payReplacementMode = ").append(payReplacementMode);
        if (adapter == null) {
            payParams.endTime = now();
            if (cb != null) {
                cb.onFail(payParams, 112, -200, "adapter not ready");
            }
            return ;
        }
        if (adapter.isSubscriptionSupported()) {
            adapter.pay(activity, payParams, cb);
        } else {
            adapter.payOld(activity, payParams, cb);
        }
    }
    /**
     * For example, a subscription-capable adapter with Play services version 1234 gives
     * "5.0.0_1234"; if the version lookup failed, the suffix is -1.
     */
    public String getAdapterVersion()
    {
        if (adapter == null) {
            return "adapter_null";
        }
        if (adapter.isSubscriptionSupported()) {
            return "5.0.0_" + getApkVersion();
        } else {
            return "4.0.0_" + getApkVersion();
        }
    }
    public long getPriceMicros(String sku)
    {
        if (adapter == null) {
            return -1;
        }
        return adapter.getPriceMicros(sku);
    }
    public String getPriceCurrencyCode(String sku)
    {
        if (adapter == null) {
            return "";
        }
        return adapter.getPriceCurrencyCode(sku);
    }
    public ProductDetails getProductDetails(String sku) {
        if (adapter == null) {
            return null;
        }
        return adapter.getProductDetails(sku);
    }
    /**
     * Failure codes are 113 when the client is not ready, 1 when the adapter is missing, and 114
     * for any exception thrown on the way, whose message carries the stack trace.
     */
    public void querySkuList(@NonNull String skuID, DetailsCallback detailsCallback) {
        try {
            if (!isClientReady()) {
                if (detailsCallback != null) {
                    detailsCallback.onFail(skuID, 113, "billingClient not ready");
                }
                return ;
            }
            if (adapter == null) {
                detailsCallback.onFail(skuID, 1, "适配器为null，无法继续查询");
            } else {
                if (adapter.isSubscriptionSupported()) {
                    adapter.queryProductDetails(skuID, detailsCallback);
                } else {
                    adapter.querySkuDetails(skuID, detailsCallback);
                }
            }
        } catch (Exception e) {
            if (detailsCallback != null) {
                detailsCallback.onFail(skuID, 114, "getSkuList_exception = " + Log.getStackTraceString(e));
            }
        }
    }
    /**
     * Differs from queryInAppPurchases only in the int passed to restorePurchase (1 here, 0
     * there); cb.onFail runs when the client is not ready.
     */
    public void querySubscriptions(QueryFailCallback cb) {
        if (isClientReady() && adapter != null) {
            adapter.restorePurchase(cb, 1);
        } else {
            if (cb != null) {
                cb.onFail();
            }
        }
    }

    public void queryInAppPurchases(QueryFailCallback cb) {
        if (isClientReady() && adapter != null) {
            adapter.restorePurchase(cb, 0);
        } else {
            if (cb != null) {
                cb.onFail();
            }
        }
    }
}
