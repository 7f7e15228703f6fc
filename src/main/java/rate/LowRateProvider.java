/*
 * Static, process-wide floor setting: readers call isLowRateEnabled and getLowRate, and set
 * replaces both values together.
 */
package rate;

/**
 * Holds the low-rate (floor) setting of the bx2502/bx2503 groups that AdStrategyManager applies
 * through PriceCorridor: whether it is on, and the rate, a fraction of the last shown price.
 * It is off with rate 0 until something sets it.
 */
public class LowRateProvider {
    private static volatile boolean lowRateEnabled = false;
    private static volatile double lowRate = 0.0;

    public static boolean isLowRateEnabled() {
        return lowRateEnabled;
    }

    public static double getLowRate() {
        return lowRate;
    }

    /**
     * Stores both values as given, the flag first; the rate is not range-checked, so callers
     * decide what it holds.
     */
    public static void set(boolean enabled, double rate) {
        lowRateEnabled = enabled;
        lowRate = rate;
    }
}
