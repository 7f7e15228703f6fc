// Stand-in for the Unity Ads SCAR host's adapter configuration: the id the adapter was made for.
package plugin;

public class UnityPluginConfig {
    private final String id;

    public UnityPluginConfig(String id) {
        this.id = id;
    }
}
