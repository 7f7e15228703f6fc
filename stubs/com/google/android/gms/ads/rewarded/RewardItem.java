// Stand-in for Google Mobile Ads' reward item.
package com.google.android.gms.ads.rewarded;

/**
 * No getters here, unlike GMA's getType and getAmount.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    public RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}
