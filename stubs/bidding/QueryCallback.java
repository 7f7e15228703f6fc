// Stand-in for the Unity Ads SCAR host's query-info store: the QueryInfo of each signal, by its key
// (the placement id); a missing key gives null.
package bidding;

import java.util.HashMap;
import java.util.Map;

public class QueryCallback<T> {
    private final Map<String, T> items = new HashMap<>();

    public synchronized T get(String key) {
        return items.get(key);
    }

    public synchronized void put(String key, T value) {
        items.put(key, value);
    }
}
