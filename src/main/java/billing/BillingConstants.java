/*
 * Holds the preferences file name so that every reader and writer of the cache opens the same
 * file.
 */
package billing;

public class BillingConstants {
    /** SharedPreferences file of SubscriptionCache. */
    public static final String PREFS_NAME = "billing_subscription_cache";
}
