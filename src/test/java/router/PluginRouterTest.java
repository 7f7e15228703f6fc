/*
 * Tests ThinkingData's plugin router: how PluginType maps ints, and how PluginRouter fills in a
 * PluginRequest from its two static maps, registeredPlugins and loadedPlugins. A request is
 * matched by its name, and routing copies the matched PluginInfo's type, url and enabled flag onto
 * the request. A name found in neither map is logged and leaves the request without a type.
 */
package router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** ThinkingData's plugin router (job 20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginRouterTest {

    @Test
    public void pluginTypeFromValue() {
        assertEquals(PluginType.PROVIDER, PluginType.fromValue(0));
        assertEquals(PluginType.PLUGIN, PluginType.fromValue(1));
        assertEquals(PluginType.UNKNOWN, PluginType.fromValue(2));
        // Only 0 and 1 name a type; any other value, negative ones included, gives UNKNOWN.
        assertEquals(PluginType.UNKNOWN, PluginType.fromValue(-1));
    }

    @Test
    public void requestIsBuiltRoutedFromTheRegistryAndDispatched() {
        PluginRouter.registeredPlugins.put("push", PluginInfo.create(PluginType.PLUGIN, "push", "td://push", true));
        // The second put under "n" replaces the int 1, as the assertion on params below shows.
        PluginRequest request = new PluginRequest("push").setSubPath("register")
                .putIntParam("n", 1).putStringParam("n", "one").putObjectParam("flag", Boolean.TRUE);

        // execute hands back the very same request, which by now carries the registered entry's
        // type, url and enabled flag.
        assertSame(request, request.execute(RuntimeEnvironment.getApplication()));
        assertEquals("register", request.getSubPath());
        assertEquals("one", request.params.get("n"));
        assertEquals(PluginType.PLUGIN, request.getType());
        assertEquals("td://push", request.getPluginUrl());
        assertTrue(request.isEnabled());
    }

    @Test
    public void registeredEntryHidesLoadedOneAndUnknownNameIsNotRouted() {
        PluginRouter.loadProviders(RuntimeEnvironment.getApplication());
        PluginRouter.loadedPlugins.put("svc", PluginInfo.create(PluginType.PROVIDER, "svc", "td://loaded", true));
        PluginRequest loaded = new PluginRequest("svc");
        assertTrue(PluginRouter.route(loaded));
        assertEquals("td://loaded", loaded.getPluginUrl());

        // Now both maps hold "svc", and the registered entry must win, down to its disabled flag.
        PluginRouter.registeredPlugins.put("svc", PluginInfo.create(PluginType.PLUGIN, "svc", "td://registered", false));
        PluginRequest registered = new PluginRequest("svc");
        assertTrue(PluginRouter.route(registered));
        assertEquals("td://registered", registered.getPluginUrl());
        assertFalse(registered.isEnabled());

        PluginRequest unknown = new PluginRequest("missing");
        assertNull(unknown.executeNoContext());
        assertNull(unknown.getType());
        // The expected message keeps the router's full-width colon. get(0) assumes this is the
        // first entry logged under that tag during the test.
        assertEquals("not find plugin：missing", ShadowLog.getLogsForTag("ThinkingAnalytics.TRouter").get(0).msg);
    }
}
