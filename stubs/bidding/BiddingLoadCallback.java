// Stand-in for the Unity Ads SCAR host's signal result store: collects the signals and errors of one
// collection and hands them to the SdkListener.
package bidding;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sdkbridge.SdkListener;

public class BiddingLoadCallback {
    private final Map<String, String> signals = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public synchronized void onSignal(String key, String signal) {
        signals.put(key, signal);
    }

    public synchronized void onError(String message) {
        errors.add(message);
    }

    public synchronized void report(SdkListener listener) {
        if (!errors.isEmpty()) {
            listener.onSignalsCollectionFailed(String.join("; ", errors));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : signals.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            listener.onSignalsCollectionFailed(e.getMessage());
            return;
        }
        listener.onSignalsCollected(json.toString());
    }
}
