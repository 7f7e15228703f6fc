package runtime;

/**
 * Context handed to {@link app.handler.AdHost}; AdHost keeps no state, so it carries none.
 */
public class AppContext {
}
