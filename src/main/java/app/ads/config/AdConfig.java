/*
 * Holds the settings and result data for one ad request: mediation network, unit and placement
 * ids, ad type, revenue and free-form tags. The four per-format config fields do not get fresh
 * objects; each holds a process-wide singleton, so every AdConfig instance shares the same
 * BannerConfig, InterstitialConfig, RewardConfig and MrecConfig. InterstitialConfig.options and
 * RewardConfig.options resolve to one RewardConfig.Options instance, while MrecConfig has its own
 * separate Options singleton. All fields are public and mutable, and nothing here synchronizes
 * access to them.
 */
package app.ads.config;

public class AdConfig {

    /**
     * Defaults to "max" unless the caller sets another network.
     */
    public String mediationNetwork = "max";
    public double bidPrice;
    public String placementId;
    public String adUnitId;
    /**
     * The network that served the ad and its revenue; buildAdInfo writes them beside scene and
     * bidPrice, which hold the same values.
     */
    public String networkName;
    public double revenue;
    /**
     * A new config counts as interstitial until adType is changed.
     */
    public AdType adType = AdType.interstitialAd;
    /**
     * tag, scene and extraData use null for "not set", while message starts as an empty string
     * instead.
     */
    public String tag = null;
    public String scene = null;
    public String extraData = null;
    public String message = "";

    /**
     * These four fields copy references to singletons rather than create objects, so setting
     * bannerConfig.height through one AdConfig changes it for every AdConfig.
     */
    public BannerConfig bannerConfig = BannerConfig.getInstance();
    public InterstitialConfig interstitialConfig = InterstitialConfig.getInstance();
    public RewardConfig rewardConfig = RewardConfig.getInstance();
    public MrecConfig mrecConfig = MrecConfig.getInstance();

    /**
     * Ad type supported by SDK
     */
    public enum AdType {
        bannerAd,
        interstitialAd,
        rewardAd,
        mrecsAd
    }

    /**
     * Banner layout and unit settings, with a single instance reached only through getInstance
     * because the constructor is private.
     */
    public static class BannerConfig {

        public enum Position {
            Top, Bottom
        }

        public String title = null;
        public String description = null;
        public String closeText = null;
        public int height = 0;
        public Position position = Position.Bottom;
        public int offset = 0;
        public String adUnitId = null;
        public int refreshInterval = 0;
        public String amazonSlotId = null;

        private BannerConfig() {
        }

        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation runs once, so only one BannerConfig is built even across threads.
         */
        private static class InstanceHolder {
            private static BannerConfig instance = new BannerConfig();
        }

        public static BannerConfig getInstance() {
            return BannerConfig.InstanceHolder.instance;
        }
    }

    /**
     * Interstitial settings, using the same lazy holder singleton pattern as BannerConfig.
     */
    public static class InterstitialConfig {
        public enum Position {
            Top, Bottom
        }

        public String title = null;
        public String description = null;
        public int delay = 0;
        public Position position = Position.Bottom;
        /**
         * The interstitial unit list ("normal,floor,bidding") is RewardConfig.Options, the object
         * NetworkAdUnits and MaxInterstitialManager read it from.
         */
        public RewardConfig.Options options = RewardConfig.Options.getInstance();

        private InterstitialConfig() {
        }

        private static class InstanceHolder {
            private static InterstitialConfig instance = new InterstitialConfig();
        }

        public static InterstitialConfig getInstance() {
            return InterstitialConfig.InstanceHolder.instance;
        }
    }

    /**
     * Rewarded-ad title and subtitle, plus the Options object that it shares with
     * InterstitialConfig.
     */
    public static class RewardConfig {
        public String title = "";
        public String subtitle = "";

        private RewardConfig() {
        }

        private static class InstanceHolder {
            private static RewardConfig instance = new RewardConfig();
        }

        public static RewardConfig getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * There is only one RewardConfig and Options is itself a singleton, so this field is the
         * same object as InterstitialConfig.options, and a flag written through either is seen
         * through both.
         */
        public Options options = Options.getInstance();

        /**
         * Options keeps display text, a hint and the unit-change flags in one instance that serves
         * both the rewarded and the interstitial config.
         */
        public static class Options {
            private Options() {
            }

            private static class InstanceHolder {
                private static Options instance = new Options();
            }

            public static Options getInstance() {
                return InstanceHolder.instance;
            }

            public String text = null;
            public String hint = null;
            public boolean checked = false;
            /**
             * "Unit changed, recreate the ad object" for MaxInterstitialController (needRecreate)
             * and MaxInterstitialAdManager (unitChanged); checked is MaxInterstitialManager's.
             * Each manager clears only its own flag.
             */
            public boolean needRecreate = false;
            public boolean unitChanged = false;
        }
    }

    /**
     * Mirrors RewardConfig, but its Options is a distinct nested class, so MREC flags never touch
     * the rewarded or interstitial ones.
     */
    public static class MrecConfig {
        public String title = "";
        public String subtitle = "";

        private MrecConfig() {
        }

        private static class InstanceHolder {
            private static MrecConfig instance = new MrecConfig();
        }

        public static MrecConfig getInstance() {
            return InstanceHolder.instance;
        }

        public Options options = Options.getInstance();

        /**
         * Unlike RewardConfig.Options, this has only the checked flag and no needRecreate or
         * unitChanged.
         */
        public static class Options {
            private Options() {
            }

            private static class InstanceHolder {
                private static Options instance = new Options();
            }

            public static Options getInstance() {
                return InstanceHolder.instance;
            }

            public String text = null;
            public String hint = null;
            public boolean checked = false;
        }
    }
}
