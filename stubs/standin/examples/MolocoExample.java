// Plays the AppLovin MAX host's part for the Moloco mediation adapter
// (com.applovin.mediation.adapters.moloco.MolocoMediationAdapter), which the real MAX SDK loads by name:
// it creates the adapter, initializes it, loads and shows each format the adapter offers (banner, leader,
// interstitial, rewarded, small and medium native) and prints every listener call; a load with an empty
// placement takes the adapter's error path. Runs under Robolectric: bash stubs/console.sh standin.examples.MolocoExample
package standin.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.moloco.MolocoMediationAdapter;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MolocoExample {
    private static int logsSeen;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(MolocoExample.class);
        result.getFailures().forEach(f -> System.out.println("!! " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MolocoMediationAdapter adapter = new MolocoMediationAdapter(AppLovinSdk.getInstance(activity));
        System.out.println("adapter " + adapter.getAdapterVersion() + " sdk " + adapter.getSdkVersion());
        List<Object> calls = new ArrayList<>();

        step("initialize app_id=moloco-app-key");
        adapter.initialize(initParameters("moloco-app-key"), activity,
                (status, message) -> record(calls, "init", "onCompletion", status, message));
        settle();

        for (MaxAdFormat format : new MaxAdFormat[] {MaxAdFormat.BANNER, MaxAdFormat.LEADER}) {
            String name = format.getDisplayName().toLowerCase();
            step("loadAdViewAd " + name);
            adapter.loadAdViewAd(responseParameters("moloco-" + name, null), format, activity,
                    listener(MaxAdViewAdapterListener.class, name, calls));
            settle();
            step("click the " + name + " view");
            ((View) lastArg(calls, "onAdViewAdLoaded")).performClick();
            settle();
        }

        step("loadInterstitialAd");
        MaxInterstitialAdapterListener interstitial = listener(MaxInterstitialAdapterListener.class, "interstitial", calls);
        adapter.loadInterstitialAd(responseParameters("moloco-interstitial", null), activity, interstitial);
        settle();
        step("showInterstitialAd");
        adapter.showInterstitialAd(responseParameters("moloco-interstitial", null), activity, interstitial);
        settle();

        step("loadRewardedAd");
        MaxRewardedAdapterListener rewarded = listener(MaxRewardedAdapterListener.class, "rewarded", calls);
        adapter.loadRewardedAd(responseParameters("moloco-rewarded", null), activity, rewarded);
        settle();
        step("showRewardedAd");
        adapter.showRewardedAd(responseParameters("moloco-rewarded", null), activity, rewarded);
        settle();

        for (String template : new String[] {"small_template_1", "medium_template_1"}) {
            step("loadNativeAd template=" + template);
            adapter.loadNativeAd(responseParameters("moloco-native", template), activity,
                    listener(MaxNativeAdAdapterListener.class, "native", calls));
            settle();
            step("lay out the native ad and click its title");
            TextView title = layOut((MaxNativeAd) lastArg(calls, "onNativeAdLoaded"), activity);
            title.performClick();
            settle();
        }

        step("loadInterstitialAd with an empty placement");
        adapter.loadInterstitialAd(responseParameters("", null), activity,
                listener(MaxInterstitialAdapterListener.class, "interstitial", calls));
        settle();

        step("onDestroy");
        adapter.onDestroy();
        settle();
    }

    public static MaxAdapterInitializationParameters initParameters(String appId) {
        Bundle server = new Bundle();
        if (appId != null) {
            server.putString("app_id", appId);
        }
        return () -> server;
    }

    /** A load/show's parameters: consent given, not age restricted, no do-not-sell. */
    public static MaxAdapterResponseParameters responseParameters(String placementId, String template) {
        Bundle server = new Bundle();
        if (template != null) {
            server.putString("template", template);
        }
        // The privacy answers are fixed here (consent given, not age restricted, no do-not-sell),
        // unlike the MAX SDK, which hands the adapter the privacy settings the app has set; only
        // the placement id and the optional "template" server parameter change between calls.
        return new MaxAdapterResponseParameters() {
            @Override
            public String getThirdPartyAdPlacementId() {
                return placementId;
            }

            @Override
            public Bundle getServerParameters() {
                return server;
            }

            @Override
            public Boolean hasUserConsent() {
                return true;
            }

            @Override
            public Boolean isAgeRestrictedUser() {
                return false;
            }

            @Override
            public Boolean isDoNotSell() {
                return false;
            }
        };
    }

    /**
     * A MAX adapter listener that prints each call as "name: method(args)" and adds to calls the method
     * name followed by its arguments.
     */
    public static <T> T listener(Class<T> type, String name, List<Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : name + " listener";
            }
            record(calls, name, method.getName(), args == null ? new Object[0] : args);
            return null;
        }));
    }

    /** The last argument given with the last call of method. */
    public static Object lastArg(List<Object> calls, String method) {
        int i = calls.lastIndexOf(method);
        return calls.get(i + 1);
    }

    /** Lays the native ad out in a container as MAX does and hands the clickable views to it; returns the title view. */
    public static TextView layOut(MaxNativeAd ad, Activity activity) {
        // Only the title and the media view are placed, in a plain FrameLayout, unlike MAX, which
        // binds each asset of the native ad (icon, body, call to action and the rest) into its own
        // native ad view before handing the clickable views over.
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        container.addView(title);
        if (ad.getMediaView() != null) {
            container.addView(ad.getMediaView());
        }
        System.out.println("prepareForInteraction => " + ad.prepareForInteraction(Arrays.asList(title, ad.getMediaView()), container));
        return title;
    }

    private static void record(List<Object> calls, String name, String method, Object... args) {
        printLogs();
        calls.add(method);
        calls.addAll(Arrays.asList(args));
        System.out.println(name + ": " + method + "(" + Arrays.stream(args).map(MolocoExample::describe).collect(Collectors.joining(", ")) + ")");
    }

    private static String describe(Object o) {
        if (o instanceof View) {
            return o.getClass().getSimpleName();
        }
        if (o instanceof MaxNativeAd) {
            MaxNativeAd ad = (MaxNativeAd) o;
            return "MaxNativeAd{format=" + ad.getFormat().getLabel() + ", title=" + ad.getTitle() + ", advertiser=" + ad.getAdvertiser()
                    + ", body=" + ad.getBody() + ", cta=" + ad.getCallToAction() + ", icon=" + (ad.getIcon() == null ? null : ad.getIcon().getUri())
                    + ", rating=" + ad.getStarRating() + ", media=" + describe(ad.getMediaView()) + "}";
        }
        return String.valueOf(o);
    }

    private static void step(String what) {
        printLogs();
        System.out.println("> " + what);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        printLogs();
    }

    /** Prints the adapter's and the Moloco stand-in's new log lines. */
    private static void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals(MolocoMediationAdapter.TAG) || item.tag.startsWith("Moloco")) {
                System.out.println("  LOG " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
    }
}
