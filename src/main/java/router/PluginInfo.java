/*
 * Holds a plugin's type, URL and enabled flag. PluginRouter.route looks up an entry by name and
 * copies all three onto a PluginRequest, which extends this class.
 */
package router;

/**
 * Describe base plugin infomation.
 */
public class PluginInfo {

    private PluginType type;
    private String pluginUrl;
    private boolean enabled;

    /**
     * Leaves type and URL null and enabled false; PluginRequest relies on this constructor.
     */
    public PluginInfo() {}

    public PluginInfo(PluginType type, String pluginName, String pluginUrl, boolean enabled) {
        this.type = type;
        this.pluginUrl = pluginUrl;
        this.enabled = enabled;
    }

    /**
     * Factory form of the four-argument constructor.
     */
    public static PluginInfo create(PluginType type, String pluginName, String pluginUrl, boolean enabled) {
        return new PluginInfo(type,pluginName,pluginUrl, enabled);
    }

    public String getPluginUrl() {
        return pluginUrl;
    }

    public void setPluginUrl(String pluginUrl) {
        this.pluginUrl = pluginUrl;
    }

    public void setType(PluginType type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PluginType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
