// Stand-in for the ThinkingData SDK's router helper that reads the plugins declared in the app: this app
// declares none, so the map is empty.
package router;

import java.util.HashMap;
import java.util.Map;

public class ActivityUtils {
    public static Map<String, PluginInfo> getPluginMap() {
        return new HashMap<>();
    }
}
