/*
 * Maps integer codes to plugin types: 0 is PROVIDER, 1 is PLUGIN, and any other value, negatives
 * included, is UNKNOWN.
 */
package router;

public enum PluginType {
    PROVIDER, PLUGIN, UNKNOWN;

    public static PluginType fromValue(int value) {
        switch (value) {
            case 0:
                return PROVIDER;
            case 1:
                return PLUGIN;
            default:
                return UNKNOWN;
        }
    }

}
