/*
 * Passes the server's verdict on a fill or restore back to the caller. A fill success calls the
 * callback with the purchase at once, a restore success first refreshes product details through
 * RestoreListener, and any failure calls onFail.
 */
package billing;

import com.android.billingclient.api.Purchase;

import u2.DetailsCallback;
import u2.QueryFailCallback;

import billing2.OrderVerifier;

import app.util.PurchaseUtils;

class ReplenishCallback implements OrderVerifier.VerifyListener {
	final PurchaseDecorate record;
	final Purchase purchase;
	final int action;
	final QueryFailCallback callback;

	ReplenishCallback(PurchaseDecorate purchaseRecord, Purchase purchase, int action, QueryFailCallback callback) {
		this.record = purchaseRecord;
		this.purchase = purchase;
		this.action = action;
		this.callback = callback;
	}

	@Override
	public void onVerified() {
		String tip = record.recover == 1 ? " 恢复订阅 成功 " : "补单 成功 ";
		new StringBuilder().append(tip).append(PurchaseUtils.getProductIdFromPurchase(purchase)).append("  ").append(PurchaseUtils.getOrderId(purchase));
		// action, not record.recover, picks the path; replenishPurchase sets both to the same
		// value.
		if (action == 1) {
			DetailsCallback listener = new RestoreListener(this);
			BillingManager2.getInstance().querySkuList(PurchaseUtils.getProductIdFromPurchase(purchase), listener);
		} else {
			if (callback != null) {
				callback.onSuccess(purchase);
			}
		}
	}

	@Override
	public void failed() {
		String tip = record.recover == 1 ? " 恢复订阅 失败 " : "补单 失败";
		new StringBuilder().append(tip).append(PurchaseUtils.getProductIdFromPurchase(purchase)).append("  ").append(PurchaseUtils.getOrderId(purchase));
		if (callback != null) {
			callback.onFail();
		}
	}
}
