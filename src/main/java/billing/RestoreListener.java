/*
 * Finishes a restore after the product-detail refresh, which starts only once the server has
 * verified the purchase; the refresh's success and its failure both report the purchase as a
 * success.
 */
package billing;

import u2.DetailsCallback;

class RestoreListener implements DetailsCallback {
	final ReplenishCallback replenishCallback;

	RestoreListener(ReplenishCallback replenishCallback) {
		this.replenishCallback = replenishCallback;
	}

	@Override
	public void onSuccess(String detailJsonArray) {
		if (replenishCallback.callback != null) {
			replenishCallback.callback.onSuccess(replenishCallback.purchase);
		}
	}

	@Override
	public void onFail(String detailJsonArray, int errorCode, String errorMsg) {
		if (replenishCallback.callback != null) {
			replenishCallback.callback.onSuccess(replenishCallback.purchase);
		}
	}
}
