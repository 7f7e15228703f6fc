package sdk;

/**
 * Configuration handed to {@link app.core.AppHolder}; AppHolder keeps no state, so it carries none.
 */
public class SdkConfig {
}
