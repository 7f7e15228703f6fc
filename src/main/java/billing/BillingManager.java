/*
 * Connects to the Play billing client, fetches subscription details into two caches
 * (ProductDetails, and the older SkuDetails form), and runs subscription purchases. pay or payOld
 * first sets the shared orderData, payListener and activity. OrderGenerator then creates an order
 * on a TaskExecutor thread, and the billing page opens on the main thread. Results arrive in
 * onPurchasesUpdated, which either consumes the purchase or sends it to OrderVerifier off the main
 * thread, and reports to payListener. restorePurchase queries owned subscriptions and resubmits
 * them through replenishPurchase. startConnection must run before the query and restore methods,
 * which call billingClient directly; reconnect retries a failed setup up to three times, 20
 * seconds apart.
 */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.IdStorage;

import task.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.javascript.MainApplication;
import org.json.JSONObject;

import u2.DetailsCallback;
import u2.InitCallback;
import u2.PayOrder;
import u2.QueryFailCallback;

import billing2.BillingBase;
import billing2.OrderGenerator;
import billing2.OrderVerifier;

import app.util.PurchaseUtils;
import app.util.SkuDetailsUtils;

/**
 * Registered as the client's PurchasesUpdatedListener in startConnection, so every purchase result
 * for the client built here arrives in onPurchasesUpdated. It tracks one order at a time: each pay
 * or payOld call overwrites orderData and payListener, and every later callback reads whichever
 * order and listener were set last.
 */
public class BillingManager 
		extends IdStorage 
		implements PurchasesUpdatedListener {
	/**
	 * Created by the first startConnection call and reused afterwards; null until then.
	 */
	private BillingClient billingClient = null;
	/**
	 * Built on the first startConnection call that finds the client not ready, then reused, so it
	 * keeps the callback captured by that first call.
	 */
	private BillingClientStateListener stateListener = null;
	/**
	 * Last callback passed to startConnection; the reconnect handler passes it back into
	 * startConnection on each retry.
	 */
	InitCallback initCallback;
	private Activity activity = null;

	/**
	 * Order in flight, set by pay or payOld and read by the purchase, consume and verify
	 * callbacks.
	 */
	private OrderData orderData = null;
	/**
	 * Keyed by product id; filled by queryProductDetails and read by pay and the price and trial
	 * getters, with a repeated id replacing the older entry.
	 */
	HashMap<String, ProductDetails> productDetails = new HashMap<>();
	/**
	 * Legacy cache keyed by sku; filled by querySkuDetails and read by payOld and the getters when
	 * PRODUCT_DETAILS is unsupported.
	 */
	HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();
	PayOrder payListener;
	/**
	 * Main-looper handler made on the first reconnect; message 10000 triggers one retry of
	 * startConnection.
	 */
	private Handler reconnectHandler = null;
	/**
	 * Retries scheduled since the last successful setup; reconnect stops at 3 and resetReconnect
	 * sets it back to 0.
	 */
	private volatile int reconnectCount = 0;
	/**
	 * Result of the last restore query, cleared and refilled on each response.
	 */
	private ArrayList<Purchase> purchaseList = new ArrayList<>();
	/**
	 * First product id of a consume still waiting for its response; empty means no consume is
	 * pending.
	 */
	private String lastConsumedProduct = "";
	/**
	 * Wall-clock time of the last PURCHASED update handled; starts at 0, so the first update is
	 * never inside the 2000 ms window.
	 */
	long lastPurchaseTime;

	/**
	 * 失败回调
	 */
	private void reportFailure(String requestSub, int responseCode, String responseMsg, int gCode) {
		String allCode = requestSub + "-" + responseMsg;
		String msg = gCode + "-" + allCode;
		new StringBuilder().append("failFive() ").append(msg);
		// Only responseCode and responseMsg reach the listener, with -200 fixed as its second
		// code.
		if (payListener != null) {
			payListener.onFail(orderData, responseCode, -200, responseMsg);
		}
	}

	/**
	 * 取消 或者 失败
	 */
	private void onBillingError(@NonNull BillingResult billingResult) {
		// Stamps the end time and clears the Google order id on the current order, so orderData
		// must be set; callers notify payListener themselves before calling it.
		int gCode = billingResult.getResponseCode();
		String gMsg = billingResult.getDebugMessage();
		String userCancelOrSupportError = gCode == BillingResponseCode.USER_CANCELED ? "用户手动取消 gCode = 1" : "支持失败 gCode = " + gCode;
		new StringBuilder().append(userCancelOrSupportError).append("  gp_msg = ").append(gMsg);
		orderData.endTime = now();
		orderData.googleOrderId = "";
	}

	/**
	 * 在后台线程上报服务器验证订单
	 *
	 * @param purchase
	 */
	private void verifyPurchaseAsync(final Purchase purchase) {
		// Verification goes to a TaskExecutor thread, away from the billing callback thread that
		// delivers onPurchasesUpdated.
		TaskExecutor.getInstance().execute(() -> verifyPurchase(purchase));
	}
	/**
	 * 消耗商品
	 *
	 * @param purchase
	 */
	private void consumePurchase(final Purchase purchase) {
		// Only the first product id is compared: a second consume for product "a" is dropped until
		// the first one's response clears the field. For example, two PURCHASED updates for "a"
		// give one consumeAsync call.
		if (lastConsumedProduct.equals(purchase.getProducts().get(0))) {
			return;
		}
		lastConsumedProduct = purchase.getProducts().get(0);
		// Consumption is keyed by the purchase token, not the order id.
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			/**
			 * 消耗失败按掉单处理
			 */
			private void onConsumeFailed(BillingResult billingResult, OrderData orderData, int gCode) {
				String googleResponseMsg = billingResult.getDebugMessage();
				String debug_msg = "consumeAsync() failed ，按掉单处理，下次重启走补单逻辑 " + " sku = " + orderData.sku;
				new StringBuilder().append(110).append("-").append(gCode).append("-").append(googleResponseMsg).append("\n").append(debug_msg);
				orderData.googleOrderId = purchase.getOrderId();
				orderData.endTime = now();
				if (payListener != null) {
					payListener.onFail(orderData, 116, gCode, "local consumeAsync failed");
				}
			}

			/**
			 * 消耗结果回调
			 */
			@Override
			public void onConsumeResponse(BillingResult consumeBillingResult, String purchaseToken) {
				// Cleared before checking the result, on success and failure alike, so the same
				// product can be consumed again later.
				lastConsumedProduct = "";
				int consumeReturnCode = consumeBillingResult.getResponseCode();
				// 0 is BillingResponseCode.OK.
				if (consumeReturnCode == 0) {
					orderData.endTime = now();
					orderData.googleOrderId = purchase.getOrderId();
					new StringBuilder().append("consumeAsync OK  sku = ").append(orderData.sku);
					if (payListener != null) {
						payListener.onSuccess(orderData, purchase);
					}
					// Stores the purchase JSON as the server-checked record, which
					// onRestoreResponse later updates, and removes the paid order that
					// onPurchasesUpdated saved locally.
					SubscriptionCache.getInstance().setServerCheckSucc(purchase.getOriginalJson());
					SubscriptionCache.getInstance().removeLocalPaySuccOrder(purchase.getOrderId());
				} else {
					onConsumeFailed(consumeBillingResult, orderData, consumeReturnCode);
				}
			}
		});
	}

	/**
	 * Builds a verification record using the current order's sku, or an empty sku when there is no
	 * order, and sends it to OrderVerifier. Both outcomes stamp endTime when an order exists and
	 * report to payListener.
	 */
	private void verifyPurchase(Purchase purchase) {
		String sku = orderData == null ? "" : orderData.sku;
		PurchaseDecorate record = PurchaseUtils.buildPurchaseRecord(sku, purchase);
		OrderVerifier.getInstance().verifyOrder(record, new OrderVerifier.VerifyListener() {
			@Override
			public void onVerified() {
				if (orderData != null) {
					orderData.endTime = now();
				}
				if (payListener != null) {
					payListener.onSuccess(orderData, purchase);
				}
			}
			@Override
			public void failed() {
				if (orderData != null) {
					orderData.endTime = now();
				}
				if (payListener != null) {
					// 115 separates a failed server check from the consume failure 116 and the
					// page-launch failure 106.
					payListener.onFail(orderData, 115, -200, "server verify order failed");
				}
			}
		});
	}

	/**
	 * 生成订单 → 拉起支付
	 */
	private void payWithProductDetails(Activity activity, OrderData orderData, ProductDetails details) {
		if (payListener != null) {
			// Passes the field, which pay has just set to the same order given here.
			payListener.onStart(this.orderData);
		}
		PayEventReporter.reportPurchaseInit(orderData.sku);
		// Order generation runs on TaskExecutor; the flow returns to the main thread only after
		// OrderGenerator succeeds.
		TaskExecutor.getInstance().execute(() -> launchSubscriptionFlow(orderData, details, activity));
	}

	private void launchSubscriptionFlow(OrderData orderData, ProductDetails details, Activity activity) {
		// A server order is generated for the sku first; if that fails, the listener gets code 107
		// and no billing page opens.
		OrderGenerator.getInstance().generateOrder(orderData.sku, new OrderGenerator.OrderCallback() {
			@Override
			public void onSuccess() {
				MainApplication.runOnMainThread(() -> buildSubscription(details, orderData, activity));
			}

			@Override
			public void failed() {
				reportFailure("",107,"failed to generate order",1077);
			}

			private void launchSubscription(Activity activity,
											BillingFlowParams.Builder builder, OrderData orderData) {
				// launchBillingFlow is called from the UI thread, which is why both builder steps
				// are routed through runOnMainThread.
				BillingResult billingResult = billingClient.launchBillingFlow(activity, builder.build());
				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				boolean launchSuccess = responseCode == BillingClient.BillingResponseCode.OK;
				// The listener learns whether the page opened; a failure is also reported as code
				// 106 and sent to PayEventReporter with Google's code and message.
				if (payListener != null) {
					payListener.onLaunchPageView(orderData, launchSuccess);
				}
				if (launchSuccess) {
					new StringBuilder().append("正在拉起购买页面, 等待Google Play支付回调  ").append(orderData.verifyMode).append("  ").append(orderData.sku);
					PayEventReporter.reportShowPaySuccess(orderData);
				} else {
					PayEventReporter.reportShowPayFail(orderData.sku, responseCode, debugMessage);
					reportFailure("",106,"failed to pull up the purchase page",responseCode);
				}
			}

			private void buildSubscription(ProductDetails details, OrderData orderData, Activity activity) {
				String offerToken = "";
				try {
					// Takes the first subscription offer's token. A null or empty offer list
					// throws and is caught here, leaving the token empty, so the order fails with
					// code 104 instead of launching.
					offerToken = details.getSubscriptionOfferDetails().get(0).getOfferToken();
				} catch (Exception e) {
					new StringBuilder().append("offerToken exception = ").append(Log.getStackTraceString(e));
					offerToken = "";
				}
				new StringBuilder().append("offerToken  = ").append(offerToken);
				if (TextUtils.isEmpty(offerToken)) {
					reportFailure("",104,"offerToken is empty",104);
					return;
				}

				BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(details)
						.setOfferToken(offerToken)
						.build();
				List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(productDetailsParams);
				BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList);
				// With a stored purchase token and an active VIP state, the flow replaces that
				// subscription using the order's replacementMode; otherwise it is a plain new
				// purchase.
				String purToken = SubscriptionCache.getInstance().getPurchaseToken();
				new StringBuilder().append("oldPurchaseToken =  ").append(purToken).append("  payReplacementMode = ").append(orderData.replacementMode);
				if (!TextUtils.isEmpty(purToken) && SubscriptionCache.getInstance().isVip()) {
					PayEventReporter.reportVipUpgrade(orderData);
					BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
							.setOldPurchaseToken(purToken)
							.setSubscriptionReplacementMode(orderData.replacementMode)
							.build();
					billingFlowParamsBuilder.setSubscriptionUpdateParams(updateParams);
				}
				MainApplication.runOnMainThread(() -> launchSubscription(activity, billingFlowParamsBuilder, orderData));
			}
		});
	}

	/**
	 * 生成订单 → 拉起支付
	 */
	private void payWithSkuDetails(Activity activity, OrderData orderData, SkuDetails details) {
		if (payListener != null) {
			payListener.onStart(this.orderData);
		}
		PayEventReporter.reportPurchaseInit(orderData.sku);
		// Same thread split as the ProductDetails path: the order is generated on TaskExecutor,
		// then the flow is built on the main thread.
		TaskExecutor.getInstance().execute(() -> launchSkuFlow(orderData, details, activity));
	}


	/**
	 * Legacy counterpart of launchSubscriptionFlow: same order generation and failure codes, but
	 * no offer token and no subscription-update parameters.
	 */
	private void launchSkuFlow(OrderData orderData, SkuDetails details, Activity activity) {
		OrderGenerator.getInstance().generateOrder(orderData.sku, new OrderGenerator.OrderCallback() {
			@Override
			public void onSuccess() {
				MainApplication.runOnMainThread(() -> buildSku(details, activity, orderData));
			}

			@Override
			public void failed() {
				reportFailure("",107,"failed to generate order old",1077);
			}

			private void launchSku(Activity activity, BillingFlowParams billingFlowParams, OrderData orderData) {
				BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				boolean launchSuccess = responseCode == BillingClient.BillingResponseCode.OK;
				if (payListener != null) {
					payListener.onLaunchPageView(orderData, launchSuccess);
				}
				if (launchSuccess) {
					new StringBuilder().append("old 正在拉起购买页面, 等待Google Play支付回调  ").append(orderData.verifyMode).append("  ").append(orderData.sku);
					PayEventReporter.reportShowPaySuccess(orderData);
				} else {
					PayEventReporter.reportShowPayFail(orderData.sku, responseCode, debugMessage);
					reportFailure("",106,"old failed to pull up the purchase page",responseCode);
				}
			}

			private void buildSku(SkuDetails details, Activity activity, OrderData orderData) {
				// SkuDetails carry their own offer, so the params need only the details.
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
				MainApplication.runOnMainThread(() -> launchSku(activity, billingFlowParams, orderData));
			}
		});
	}

	/**
	 * Handles the owned-subscription list for restorePurchase. With action 0, a purchase not in
	 * the no-fill list is resubmitted if unacknowledged; if it is acknowledged and the user is not
	 * VIP, a subscription-state check runs instead. With action 1, acknowledged purchases are
	 * resubmitted as restores. Every acknowledged purchase whose order id matches the stored
	 * server-checked JSON then has that JSON's autoRenewing and productId refreshed.
	 */
	private void onRestoreResponse(QueryFailCallback queryFailCallback, int action, BillingResult billingResult, List list) {
		new StringBuilder().append("restorePurchase()   onQueryPurchasesResponse()  code  = ").append(billingResult.getResponseCode())
				.append("  debug_msg = ").append(billingResult.getDebugMessage()).append("  " + "\n")
				.append("  list = ").append(list)
				.append("     featureSupported = ").append(isSubscriptionSupported());
		// The response list is copied into purchaseList, and the loop below iterates over that
		// copy.
		purchaseList.clear();
		purchaseList.addAll(list);
		// An empty result reaches the caller as a failure; otherwise the callback is only called
		// through replenishPurchase, and only if some purchase is resubmitted.
		if (list.isEmpty() && queryFailCallback != null) {
			queryFailCallback.onFail();
		}
		for (Purchase purchase : purchaseList) {
			PurchaseUtils.printPurchase(purchase);
			List<String> noFillList = SubscriptionCache.getInstance().getNotNeedFillOrders();
			new StringBuilder().append("noFillList =  ").append(noFillList);
			// For example, an unacknowledged purchase not in the no-fill list is resubmitted as a
			// fill under action 0. Under action 1 the same purchase is skipped, because restores
			// only resubmit acknowledged purchases.
			if (!noFillList.contains(purchase.getOrderId()) && action == 0) {
				if (!PurchaseUtils.isAcknowledged(purchase)) {
					//如果 isAcknowledged 为 false 继续向服务器发起 补单申请
					replenishPurchase(queryFailCallback, action, purchase);
				} else {
					if (!BillingManager2.getInstance().isVip()) {
						BillingBase.checkSubState("fill_check");
					}
				}
			} else {
				if (PurchaseUtils.isAcknowledged(purchase) && action == 1) {
					replenishPurchase(queryFailCallback, action, purchase);
				}
			}

			// Runs for every acknowledged purchase, whatever the action or the branch taken above.
			if (PurchaseUtils.isAcknowledged(purchase)) {
				try {
					String orderId = PurchaseUtils.getOrderId(purchase);
					boolean isAutoRenewing = purchase.isAutoRenewing();
					new StringBuilder().append(" purchase.isAutoRenewing() = ").append(isAutoRenewing);
					String succJson = SubscriptionCache.getInstance().getServerCheckSucc();
					if (!TextUtils.isEmpty(succJson)) {
						JSONObject origin = new JSONObject(succJson);
						String orderIdOrigin = origin.optString("orderId", "");
						// Only the record with the same order id is rewritten; an empty order id
						// never matches.
						if (!TextUtils.isEmpty(orderId) && orderId.equals(orderIdOrigin)) {
							new StringBuilder().append(" 更新本地 自动续订值 = ").append(isAutoRenewing).append("   ").append(orderId)
									.append("   ").append(PurchaseUtils.getProductIdFromPurchase(purchase));
							origin.put("autoRenewing", isAutoRenewing);
							origin.put("productId", PurchaseUtils.getProductIdFromPurchase(purchase));
							SubscriptionCache.getInstance().setServerCheckSucc(origin.toString());
						}
					}
				} catch (Exception e) {
					// Malformed stored JSON is swallowed here; the stored record is left as it
					// was, because it is only written after both puts succeed.
					Log.getStackTraceString(e);
				}
			}

		}
	}

	/**
	 * 补单
	 *
	 * @param action 0 补单 1 restore
	 */
	private static void replenishPurchase(QueryFailCallback callback, int action, Purchase purchase) {
		// The fill record carries an empty sku, fill set to true, the order token saved for this
		// order id, and recover set to action. ReplenishCallback then passes the server's verdict
		// back to callback.
		PurchaseDecorate purchaseRecord = PurchaseUtils.buildPurchaseRecord("", purchase);
		purchaseRecord.fill = true;
		String generatorOrderToken = SubscriptionCache.getInstance().getGeneratorOrderToken(PurchaseUtils.getOrderId(purchase));
		purchaseRecord.generatorOrderToken = generatorOrderToken;
		purchaseRecord.recover = action;
		if (action != 1) {
			new StringBuilder().append(" 开始 补单").append(purchaseRecord);
		}
		// verifyOrder does network I/O: off the billing callback (main) thread, as verifyPurchaseAsync does
		TaskExecutor.getInstance().execute(() -> OrderVerifier.getInstance().verifyOrder(purchaseRecord, new ReplenishCallback(purchaseRecord, purchase, action, callback)));
	}


	/**
	 * Reports every detail-query failure, including an OK reply with no products, as code 105 with
	 * a "gCode-debugMessage" text; for example, code 6 with message "x" becomes "6-x".
	 */
	private void reportDetailsFailure(@NonNull BillingResult billingResult, Object o, String t, DetailsCallback callback) {
		int gCode = billingResult.getResponseCode();
		String debug_msg = billingResult.getDebugMessage();
		String msg = gCode + "-" + debug_msg;
		String detailStr = " skuDetailsList = " + o;
		new StringBuilder().append(105).append("-").append(gCode).append("-").append(debug_msg).append("\n").append(detailStr);
		PayEventReporter.reportGetSkusFail(t, 105, msg);
		if (callback != null) {
			callback.onFail(t, 105, msg);
		}
	}

	private void createReconnectHandler() {
		// Bound to the main looper, so retries run on the main thread whatever thread called
		// reconnect.
		reconnectHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(@NonNull Message msg) {
				super.handleMessage(msg);
				new StringBuilder().append("reConnect()  real send.... ").append(reconnectCount);
				// Retries with the activity and callback saved by the last startConnection, then
				// queues the next attempt. reconnect returns early once the client is ready or
				// three attempts are used. The setup-failure path also calls reconnect, but each
				// call first removes a queued message 10000, so at most one retry is ever pending.
				startConnection(activity, initCallback);
				reconnect();
			}
		};
	}

	/**
	 * 重连成功后 重置重连次数
	 */
	private void resetReconnect() {
		// Called after a successful setup, so a later disconnect gets a fresh three attempts; it
		// also cancels a queued retry.
		reconnectCount = 0;
		if (reconnectHandler != null) {
			reconnectHandler.removeMessages(10000);
		}
	}

	private long now() {
		return System.currentTimeMillis();
	}

	public boolean isSubscriptionSupported() {
		// Support for PRODUCT_DETAILS decides, throughout this class, whether the ProductDetails
		// API or the legacy SkuDetails API is used; 0 is OK.
		return billingClient != null && billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == 0;
	}

	public boolean isClientReady() {
		return billingClient != null && billingClient.isReady();
	}





	/**
	 * Pays from the cached ProductDetails. On a cache miss it queries that sku once and pays only
	 * if the reply put it in the cache; if the reply lacks the sku, no payListener call follows.
	 */
	public void pay(Activity activity, OrderData orderData, PayOrder payInterface) {
		this.payListener = payInterface;
		this.orderData = orderData;
		this.activity = activity;
		new StringBuilder().append("pay() orderData = ").append(orderData);
		ProductDetails productD = productDetails.get(orderData.sku);
		if (productD != null) {
			payWithProductDetails(activity, orderData, productD);
		} else {
			new StringBuilder().append("ProductDetails null ,sku = ").append(orderData.sku).append(", 内部主动再次发起 请求商品详情");
			queryProductDetails(orderData.sku, new DetailsCallback() {
				@Override
				public void onSuccess(String detailJsonArray) {
					ProductDetails productD = productDetails.get(orderData.sku);
					new StringBuilder().append("ProductDetails null ,sku = ").append(orderData.sku)
							.append(", 内部主动再次发起 请求详情 成功。。").append(productD);
					if (productD != null) {
						payWithProductDetails(activity, orderData, productD);
					}
				}

				@Override
				public void onFail(String detailJsonArray, int errorCode, String errorMsg) {
					new StringBuilder().append("ProductDetails null ,sku = ").append(orderData.sku)
							.append(", 内部主动再次发起 请求详情 失败。。").append(errorCode).append("   ").append(errorMsg);
					// A failed detail query reaches payListener as code 103.
					reportFailure("",103,"product detail empty",103);
				}
			});
		}
	}

	/**
	 * Legacy counterpart of pay, using skuDetailsMap and querySkuDetails, with the same 103 code
	 * when the query fails.
	 */
	public void payOld(Activity activity, OrderData orderData, PayOrder payInterface) {
		this.payListener = payInterface;
		this.orderData = orderData;
		this.activity = activity;
		new StringBuilder().append("payOld() orderData = ").append(orderData);
		SkuDetails productD = skuDetailsMap.get(orderData.sku);
		if (productD != null) {
			payWithSkuDetails(activity, orderData, productD);
		} else {
			new StringBuilder().append("old SkuDetails null ,sku = ").append(orderData.sku).append(", 内部主动再次发起 请求商品详情");
			querySkuDetails(orderData.sku, new DetailsCallback() {
				@Override
				public void onSuccess(String detailJsonArray) {
					SkuDetails productD = skuDetailsMap.get(orderData.sku);
					new StringBuilder().append("old SkuDetails null ,sku = ").append(orderData.sku)
							.append(", 内部主动再次发起 请求详情 成功。。").append(productD);
					if (productD != null) {
						payWithSkuDetails(activity, orderData, productD);
					}
				}

				@Override
				public void onFail(String detailJsonArray, int errorCode, String errorMsg) {
					new StringBuilder().append("old SkuDetails null ,sku = ").append(orderData.sku)
							.append(", 内部主动再次发起 请求详情 失败。。").append(errorCode).append("   ").append(errorMsg);
					reportFailure("",103,"product detail empty",103);
				}
			});
		}
	}

	/**
	 * Schedules one retry of startConnection 20 s later, unless the client is missing or ready or
	 * three retries were already scheduled since the last reset. Example: three failed setups
	 * schedule retries 1, 2 and 3; the fourth failure finds reconnectCount at 3 and nothing more
	 * is queued until resetReconnect.
	 */
	public void reconnect() {
		if (billingClient == null) {
			return;
		}
		// 如果已经可用 则无需再次 重连
		if (isClientReady()) {
			return;
		}
		// 不能 超过最大次数
		if (reconnectCount >= 3) {
			new StringBuilder().append("reConnect()  return over max count  ").append(3);
			return;
		}
		// The count goes up when a retry is scheduled, not when it runs.
		reconnectCount = reconnectCount + 1;
		if (reconnectHandler == null) {
			createReconnectHandler();
		}
		if (reconnectHandler != null) {
			reconnectHandler.removeMessages(10000);
			reconnectHandler.sendEmptyMessageDelayed(10000, 20000L);
		}
	}

	/**
	 * Queries owned subscriptions and passes them to onRestoreResponse with action (0 fill, 1
	 * restore). When the client is not ready, the caller gets onFail at once and no query is made.
	 */
	public void restorePurchase(QueryFailCallback queryFailCallback, int action) {
		new StringBuilder().append("restorePurchase  ready = ").append(billingClient.isReady());
		if (!billingClient.isReady()) {
			if(queryFailCallback!=null){
				queryFailCallback.onFail();
			}
			return;
		}
		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS)
				.build();
		PurchasesResponseListener listener = (billingResult, list) -> onRestoreResponse(queryFailCallback, action, billingResult, list);
		// Both query forms reply to the same listener; the legacy SkuType form is used when
		// PRODUCT_DETAILS is unsupported.
		if(isSubscriptionSupported()){
			billingClient.queryPurchasesAsync(queryPurchasesParams,listener);
		}else {
			billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,listener);
		}
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
		int gCode = billingResult.getResponseCode();
		if (gCode == BillingResponseCode.OK) {
			// Drops an OK update that arrives within 2000 ms of the last PURCHASED one. For
			// example, a last purchase at t=10000 and this update at t=11500 differ by 1500, which
			// is not above 2000, so the update is ignored.
			if(Math.abs(System.currentTimeMillis()-lastPurchaseTime)<=2000) {
				return;
			}
			if (list != null) {
				for (Purchase purchase : list) {
					if (purchase == null) {
						continue;
					}
					if (purchase.getPurchaseState() == PurchaseState.PURCHASED) {
						// Set before the null and duplicate checks, so even an update that returns
						// early below starts the 2000 ms window.
						lastPurchaseTime = System.currentTimeMillis();
						// Without a current order, the rest of the list is not processed.
						if (orderData == null) {
							return;
						}
						new StringBuilder().append("onPurchasesUpdated() mode = ").append(orderData.verifyMode);
						// An order id that was already verified returns from the whole update, so
						// later purchases in the list are skipped.
						if (SubscriptionCache.getInstance().getAlreadyVerifyOrderIds().contains(purchase.getOrderId())) {
							new StringBuilder().append("onPurchasesUpdated() 已经 发货 过了，不再进行 verify 单子 = ").append(purchase.getOrderId());
							return;
						}
						// Saved locally before consuming or verifying; a successful consume
						// removes it again.
						SubscriptionCache.getInstance().saveLocalPaySuccOrder(purchase.getOrderId(), orderData.sku, purchase);
						SubscriptionCache.getInstance().setQuerySubState(10000);
						PayEventReporter.reportGPaySuccess(orderData, PurchaseUtils.getOrderId(purchase));
						// A verifyMode other than Quick or Nomal gets neither consume nor
						// verification, only the reporting above.
						if (orderData.verifyMode.equals(VerifyMode.Quick)) {
							//是消耗型商品
							consumePurchase(purchase);
						} else if (orderData.verifyMode.equals(VerifyMode.Nomal)) {
							//非消耗型商品，异步上报给服务器进行内购验证
							orderData.googlePayload = purchase.getPurchaseToken();
							orderData.googleOrderId = purchase.getOrderId();
							new StringBuilder().append("上报服务器进行内购验证 原始数据 ").append(purchase);
							new StringBuilder().append(" signature = ").append(purchase.getSignature()).append("   payload = ").append(purchase.getDeveloperPayload())
									.append("   thread = ").append(Thread.currentThread().getName());
							verifyPurchaseAsync(purchase);
						}
					} else if (purchase.getPurchaseState() == PurchaseState.PENDING) {
						// Pending purchases only notify the listener and are not consumed or
						// verified here.
						PayEventReporter.reportGPayPending(orderData.sku);
						if (payListener != null) {
							payListener.onPending(orderData);
						}
						continue;
					}
				}
			} else {
				// An OK code with a null list is reported as code 109, with Google's debug message
				// as the request prefix.
				String tip = "onPurchasesUpdated code=OK，bug list is null";
				reportFailure(billingResult.getDebugMessage(), 109, tip, gCode);
			}
		} else if (gCode == BillingResponseCode.USER_CANCELED) {
			// A cancel goes to onCancel rather than onFail.
			if (payListener != null) {
				payListener.onCancel(orderData);
			}
			PayEventReporter.reportGPayCancel(orderData.sku);
			onBillingError(billingResult);
		} else {
			if (payListener != null) {
				// Any other code goes to onFail as 117, with Google's code as the second code.
				payListener.onFail(orderData, 117, gCode, billingResult.getDebugMessage());
			}
			onBillingError(billingResult);
		}
	}



	/**
	 * Builds the client once, with pending purchases enabled and this object as the purchase
	 * listener. If the client is ready, success is reported at once; otherwise an asynchronous
	 * connection starts and its result reaches the state listener. The reconnect handler also
	 * calls this, with the saved activity and callback.
	 */
	public void startConnection(Activity activity, InitCallback callback) {
		this.activity = activity;
		initCallback = callback;
		// The client is built from the activity of the first call; later calls only replace the
		// field.
		if (billingClient == null) {
			BillingClient.Builder builder = BillingClient.newBuilder(activity);
			builder.enablePendingPurchases();
			builder.setListener(this);
			billingClient = builder.build();
		}
		if (billingClient.isReady()) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			// Because the listener is built once, its setup result always goes to the callback of
			// that first call; only the ready branch above uses the callback of a later call.
			if (stateListener == null) {
				stateListener = new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
						if (billingResult.getResponseCode() == BillingResponseCode.OK) {
							PayEventReporter.reportInitGooglePaySuccess();
							if (callback != null) {
								callback.onSuccess();
							}
							// Success clears the retry count and any queued retry.
							resetReconnect();
						} else {
							int gCode = billingResult.getResponseCode();
							String errorMsg = billingResult.getDebugMessage();
							new StringBuilder().append(101).append("-").append(gCode).append("-").append(errorMsg).append("\n").append("建立Google Play连接失败,请检查网络");
							PayEventReporter.reportInitGooglePayFail(101, gCode + "-" + errorMsg);
							if (callback != null) {
								callback.onFail(gCode, errorMsg);
							}
							// Both a failed setup and a disconnect schedule a retry through
							// reconnect.
							reconnect();
						}
					}

					@Override
					public void onBillingServiceDisconnected() {
						// A disconnect is reported as code 102 with the message
						// "-100-onBillingServiceDisconnected".
						String errorMsg = -100 + "-" + "onBillingServiceDisconnected";
						new StringBuilder().append(102).append("-").append(-100).append("-").append("onBillingServiceDisconnected").append("\n").append("Google Play连接断开");
						PayEventReporter.reportInitGooglePayFail(102, errorMsg);
						if (callback != null) {
							callback.onFail(102, errorMsg);
						}
						reconnect();
					}
				};
			}
			PayEventReporter.reportInitGooglePay();
			billingClient.startConnection(stateListener);
		}
	}

	/**
	 * Returns whether the cached details for sku include a free trial, read from the cache for
	 * whichever API is supported; a sku not yet queried passes null to the helper.
	 */
	public boolean isProductSupported(String sku) {
		if(isSubscriptionSupported()) {
			ProductDetails productD = productDetails.get(sku);
			return PurchaseUtils.hasFreeTrial(productD);
		}else {
			SkuDetails productD = skuDetailsMap.get(sku);
			return SkuDetailsUtils.hasFreeTrial(productD);
		}
	}

	/**
	 * Price in micros, millionths of the currency unit, so 4990000 means 4.99.
	 */
	public long getPriceMicros(String sku) {
		if(isSubscriptionSupported()) {
			ProductDetails productD = productDetails.get(sku);
			return PurchaseUtils.getPriceAmountMicros(productD);
		} else {
			SkuDetails productD = skuDetailsMap.get(sku);
			return SkuDetailsUtils.getPriceAmountMicros(productD);
		}

	}

	public String getPriceCurrencyCode(String sku) {
		if(isSubscriptionSupported()) {
			ProductDetails productD = productDetails.get(sku);
			return PurchaseUtils.getPriceCurrencyCode(productD);
		} else {
			SkuDetails skuDetails= skuDetailsMap.get(sku);
			return SkuDetailsUtils.getPriceCurrencyCode(skuDetails);
		}
	}

	/**
	 * Reads only the ProductDetails cache; returns null until queryProductDetails has stored the
	 * sku.
	 */
	public ProductDetails getProductDetails(String sku) {
		return productDetails.get(sku);
	}

	/**
	 * Queries a comma-separated list of subscription ids, caches each ProductDetails returned, and
	 * hands the callback a JSON array string built by appendDetail. A client that is not ready
	 * fails at once with code 200.
	 */
	public void queryProductDetails(String productIdStr, DetailsCallback detailsCallback) {
		if (billingClient.isReady()) {
			List<QueryProductDetailsParams.Product> products = new ArrayList<>();
			// Duplicates are removed but order is not kept, so "a,b,a" queries a and b in set
			// order; ids are not trimmed, so "a, b" queries " b".
			String[] skuIds = uniqueStrings(productIdStr.split(","));
			for (String id : skuIds) {
				QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
						.setProductId(id)
						.setProductType(ProductType.SUBS)
						.build();
				products.add(product);
			}
			QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
					.setProductList(products)
					.build();
			PayEventReporter.reportGetSkus(productIdStr);
			billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
				private void appendDetail(ProductDetails productDetail, StringBuilder returnMsg,
					boolean isEnd) {
					JsonBuilder s = new JsonBuilder();
					s.putString("productId", productDetail.getProductId());
					s.putString("type", productDetail.getProductType());
					s.putString("title", productDetail.getTitle());
					s.putString("name", productDetail.getName());
					s.putLong("priceAmountMicros", PurchaseUtils.getPriceAmountMicros(productDetail));
					s.putString("priceCurrencyCode", PurchaseUtils.getPriceCurrencyCode(productDetail));
					s.putString("formattedPrice", PurchaseUtils.getFormattedPrice(productDetail));
					s.putString("billingPeriod", PurchaseUtils.getBillingPeriod(productDetail));
					s.putInt("recurrenceMode", PurchaseUtils.getRecurrenceMode(productDetail));
					// trailDay is 0 when there is no free trial.
					s.putInt("trailDay", PurchaseUtils.hasFreeTrial(productDetail) ? PurchaseUtils.getFreeTrialDays(productDetail) : 0);
					// Only the last element has no trailing comma, so the brackets added later
					// give a valid array, for example "[{...},{...}]".
					if (isEnd) {
						returnMsg.append(s.getJson());
					} else {
						returnMsg.append(s.getJson()).append(",");
					}
				}

				@Override
				public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
					if (billingResult.getResponseCode() == BillingResponseCode.OK && productDetailsList != null) {
						StringBuilder returnMsg = new StringBuilder();
						for (int i = 0; i < productDetailsList.size(); i++) {
							ProductDetails productDetail = productDetailsList.get(i);
							new StringBuilder().append("\n product detail = ").append(productDetail.toString()).append("  " + "\n");
							// Cached before the callback runs, which lets pay read the map again
							// straight after onSuccess.
							productDetails.put(productDetail.getProductId(), productDetail);

							boolean isEnd = i == productDetailsList.size() - 1;
							appendDetail(productDetail, returnMsg, isEnd);
						}
						// An OK reply with no products leaves returnMsg empty and is reported as
						// failure 105.
						if (productDetailsList.isEmpty() && TextUtils.isEmpty(returnMsg)) {
							reportDetailsFailure(billingResult, productDetailsList, productIdStr, detailsCallback);
						} else {
							returnMsg.insert(0, "[");
							returnMsg.append("]");
							String returnContent = returnMsg.toString();
							PayEventReporter.reportGetSkusSuccess(productIdStr, returnContent);
							new StringBuilder().append("\n self generate detail = ").append(returnContent).append("  " + "\n");
							if (detailsCallback != null) {
								detailsCallback.onSuccess(returnContent);
							}
						}
					} else {
						reportDetailsFailure(billingResult, productDetailsList, productIdStr, detailsCallback);
					}
				}
			});
		} else {
			if (detailsCallback != null) {
				detailsCallback.onFail(productIdStr, 200, "BillingClient is not ready");
			}
		}
	}

	/**
	 * Legacy counterpart of queryProductDetails with the same JSON shape: name repeats the title
	 * and recurrenceMode is fixed at 1.
	 */
	public void querySkuDetails(String skuId, DetailsCallback callback) {
		if (billingClient.isReady()) {
			String[] skuIds = uniqueStrings(skuId.split(","));
			SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
					.setSkusList(Arrays.asList(skuIds))
					.setType(BillingClient.SkuType.SUBS)
					.build();
			PayEventReporter.reportGetSkus(skuId);
			billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
				private void appendDetail(SkuDetails productDetail, StringBuilder returnMsg,
					boolean isEnd) {
					JsonBuilder s = new JsonBuilder();
					s.putString("productId", productDetail.getSku());
					s.putString("type", productDetail.getType());
					s.putString("title", productDetail.getTitle());
					s.putString("name", productDetail.getTitle());
					s.putLong("priceAmountMicros", SkuDetailsUtils.getPriceAmountMicros(productDetail));
					s.putString("priceCurrencyCode", SkuDetailsUtils.getPriceCurrencyCode(productDetail));
					s.putString("formattedPrice", SkuDetailsUtils.getFormattedPrice(productDetail));
					s.putString("billingPeriod", SkuDetailsUtils.getSubscriptionPeriod(productDetail));
					s.putInt("recurrenceMode", 1);
					s.putInt("trailDay", SkuDetailsUtils.hasFreeTrial(productDetail) ? SkuDetailsUtils.getFreeTrialDays(productDetail) : 0);
					if (isEnd) {
						returnMsg.append(s.getJson());
					} else {
						returnMsg.append(s.getJson()).append(",");
					}
				}

				@Override
				public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
					if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null) {
						StringBuilder returnMsg = new StringBuilder();
						for (int i = 0; i < skuDetailsList.size(); i++) {
							SkuDetails productDetail = skuDetailsList.get(i);
							new StringBuilder().append("\n product detail old = ").append(productDetail.toString()).append("  " + "\n");
							skuDetailsMap.put(productDetail.getSku(), productDetail);

							boolean isEnd = i == skuDetailsList.size() - 1;
							appendDetail(productDetail, returnMsg, isEnd);
						}
						if (skuDetailsList.isEmpty() && TextUtils.isEmpty(returnMsg)) {
							reportDetailsFailure(billingResult, skuDetailsList, skuId, callback);
						} else {
							returnMsg.insert(0, "[");
							returnMsg.append("]");
							String returnContent = returnMsg.toString();
							PayEventReporter.reportGetSkusSuccess(skuId, returnContent);
							new StringBuilder().append("\n self generate detail old = ").append(returnContent).append("  " + "\n");
							if (callback != null) {
								callback.onSuccess(returnContent);
							}
						}
					} else {
						reportDetailsFailure(billingResult, skuDetailsList, skuId, callback);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onFail(skuId, 200, "BillingClient is not ready");
			}
		}
	}

	/**
	 * Uses a HashSet, so the returned order is unspecified; an empty input gives an empty array.
	 */
	public static String[] uniqueStrings(String[] skus) {
		Set<String> skuSet = new HashSet<>(Arrays.asList(skus));
		return skuSet.toArray(new String[0]);
	}

}
