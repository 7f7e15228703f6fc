// Example that plays the Unity Ads host's part for the SCAR adapters (job 19): it creates one adapter
// (TalneNorAdapter by default; `scar` picks app.unityads.ScarAdapter, `unity` app.ads.adapter.UnityAdAdapter),
// collects the bidding signal of two placements, "bids" with each signal, loads an interstitial and a rewarded ad
// with the resulting ad strings, shows both, then asks to show an unknown placement. Every callback is printed,
// and the log lines (D/GMA: ...) of the Google Mobile Ads stand-ins.
// It runs under Robolectric (a plain Activity hosts the ads); the Google Mobile Ads stand-ins answer.
// Run: bash stubs/console.sh standin.examples.ScarExample [talnenor|scar|unity]
package standin.examples;

import static org.robolectric.Shadows.shadowOf;

import admodel.AdRequestInfo;
import admodel.AdType;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.m_2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import sdkbridge.SdkListener;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ScarExample {
    private static final String[] SIGNAL = new String[1];

    public static void main(String[] args) {
        System.setProperty("scar.adapter", args.length > 0 ? args[0] : "talnenor");
        Result result = new JUnitCore().run(ScarExample.class);
        result.getFailures().forEach(f -> System.out.println("!! " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.stream = System.out;
        d_2<m_2> errors = printer("errors", d_2.class);
        String which = System.getProperty("scar.adapter", "talnenor");
        k_2 adapter = which.equals("scar") ? new app.unityads.ScarAdapter(errors, "game-1")
                : which.equals("unity") ? new app.ads.adapter.UnityAdAdapter(errors, "game-1")
                : new talnenor.TalneNorAdapter(errors);
        System.out.println("adapter " + adapter.getClass().getName());

        String interSignal = signal(adapter, context, "Interstitial_Android", AdType.INTERSTITIAL);
        String videoSignal = signal(adapter, context, "Rewarded_Android", AdType.REWARDED);

        adapter.d(context, new AdRequestInfo("Interstitial_Android", "ca-app-pub-0/inter", "bid:" + interSignal),
                printer("interstitial", h_2.class));
        adapter.e(context, new AdRequestInfo("Rewarded_Android", "ca-app-pub-0/rewarded", "bid:" + videoSignal),
                printer("rewarded", i_2.class));
        settle();

        adapter.c(activity, "ca-app-pub-0/inter", "Interstitial_Android");
        settle();
        adapter.c(activity, "ca-app-pub-0/rewarded", "Rewarded_Android");
        settle();
        adapter.c(activity, "ca-app-pub-0/banner", "Unknown_Placement");
        settle();
    }

    /** Asks the adapter for the signal of one placement and returns the query string it hands back. */
    private static String signal(k_2 adapter, Context context, String placement, AdType type) throws Exception {
        SIGNAL[0] = null;
        adapter.a(context, placement, type, printer("signals " + placement, SdkListener.class));
        settle();
        return SIGNAL[0] == null ? "" : new JSONObject(SIGNAL[0]).optString(placement);
    }

    /** A listener of the given interface that prints each call. */
    @SuppressWarnings("unchecked")
    private static <T> T printer(String name, Class<?> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(name, args);
            }
            if (method.getName().equals("onSignalsCollected")) {
                SIGNAL[0] = (String) args[0];
            }
            System.out.println(name + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
