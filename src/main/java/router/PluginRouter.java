/*
 * Resolves a PluginRequest by name, first in registeredPlugins and then in loadedPlugins, which
 * loadProviders fills from ActivityUtils.getPluginMap.
 */
package router;

import android.content.Context;

import cn.thinkingdata.android.utils.TDLog;

import java.util.HashMap;
import java.util.Map;

public class PluginRouter {

    /**
     * Registered plugins.
     */
    public static Map<String, PluginInfo> registeredPlugins = new HashMap<>();

    /**
     * Loaded plugins.
     */
    public static Map<String, PluginInfo> loadedPlugins;

    public synchronized static void loadProviders(Context context) {
        loadedPlugins = ActivityUtils.getPluginMap();
    }

    /**
     * A registered entry shadows a loaded one with the same name. On a match, copies type, URL and
     * enabled onto the request and returns true; otherwise logs the name and returns false without
     * touching the request.
     */
    public static boolean route(PluginRequest pluginRequest) {

        PluginInfo info = registeredPlugins.get(pluginRequest.getPluginName());
        if (info == null) {
            info = loadedPlugins.get(pluginRequest.getPluginName());
        }

        if (info == null) {
            TDLog.e("ThinkingAnalytics.TRouter", "not find plugin：" + pluginRequest.getPluginName());
            return false;
        }

        pluginRequest.setType(info.getType());
        pluginRequest.setPluginUrl(info.getPluginUrl());
        pluginRequest.setEnabled(info.isEnabled());

        return true;
    }

}
