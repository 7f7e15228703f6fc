/*
 * onSuccess can fire several times for one query, so implementers should not treat the first call
 * as the end of the query.
 */
package u2;

import com.android.billingclient.api.Purchase;

/**
 * Result of a restore or replenish query: onSuccess once per purchase handled, onFail when the
 * query or the server check fails or nothing is owned.
 */
public interface QueryFailCallback {
    void onSuccess(Purchase purchase);

    void onFail();
}
