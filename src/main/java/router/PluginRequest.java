/*
 * A named request to a plugin. Its parameters and sub path are built through chained calls, and
 * execute hands it to PluginDispatcher. Before that, PluginRouter.route can fill in the inherited
 * type, URL and enabled flag from the plugin found under the name.
 */
package router;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Base plugin request.
 */
public class PluginRequest extends PluginInfo {

    /**
     * Plugin named in registering.
     */
    private String pluginName;

    /**
     * Plugin method.
     */
    private String subPath;

    /**
     * Request parameters.
     */
    public Map<String, Object> params = new HashMap<>();

    /**
     * Only the name is set; type, URL and enabled keep their defaults until route copies them.
     */
    public PluginRequest(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * Do requests to plugin.
     */
    public Object execute(Context context) {
        return PluginDispatcher.getInstance().dispatch(context, this);
    }

    /**
     * Each put method returns this for chaining; a repeated key replaces the earlier value.
     */
    public PluginRequest putIntParam(String key, int value) {
        params.put(key, value);
        return this;
    }

    public PluginRequest putObjectParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public PluginRequest putStringParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Set sub path.
     */
    public PluginRequest setSubPath(String subPath) {
        this.subPath = subPath;
        return this;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * Executes the request without a context.
     */
    public Object executeNoContext() {
        return execute(null);
    }
}
