// Stand-in for the ThinkingData SDK's plugin dispatcher: routes the request through PluginRouter and logs the
// call; there is no plugin code to run, so it answers the routed request, or null when no plugin is found.
package router;

import android.content.Context;
import android.util.Log;

public class PluginDispatcher {
    private static final PluginDispatcher INSTANCE = new PluginDispatcher();

    public static PluginDispatcher getInstance() {
        return INSTANCE;
    }

    public Object dispatch(Context context, PluginRequest request) {
        if (!PluginRouter.route(request)) {
            return null;
        }
        Log.i("ThinkingAnalytics.TRouter", "dispatch " + request.getPluginName() + "/" + request.getSubPath()
                + " -> " + request.getType() + " " + request.getPluginUrl() + " enabled=" + request.isEnabled()
                + " " + request.params);
        return request;
    }
}
