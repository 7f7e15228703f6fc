/*
 * Checks the app's start-up reporting under Robolectric with a lazily created application, so the
 * app's start code runs only when the test asks for it. The test points GameServer at the app's
 * routes, resets the static flags the start path reads, creates the application and drains the
 * main looper. It then looks at what was logged through ShadowLog, the AB code, a JS config read
 * and the stored prefs.
 */
package applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.JsCallJava;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import ad.max.bridge.AdLoadRetryHelper;
import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLogHelperTest {

    /**
     * True when any log line under the tag contains text. This is a substring match, so text may
     * be just part of a longer message.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        GameServer.stop();
    }

    /**
     * Job: at start the app brings up AppLog and its observer; the A/B configs of the server
     * stand-in's ab_config.json come back (the AB code reaches the retry helper and thinking, JS
     * reads a config), and the app config fetch through the server stand-in stores the DataTester
     * switch and the server time.
     */
    @Test
    public void abConfigsAndTheAppConfigArriveAfterStart() throws Exception {
        GameServer.startForApp();
        // These statics are set before the application exists, so the start code reads these
        // values and not ones left over from another test.
        AppLogHelper.firstOpenReport = true;
        AbCodeHelper.abCodeChecked = false;
        AppActivity.server_time = 0;
        // With lazy loading, this call is what creates the application and runs its start code.
        RuntimeEnvironment.getApplication();
        // Runs the tasks that the start code posted to the main looper before the log checks read
        // their results.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("ThinkingData", "track s_datatester_start {\"callback_type\":\"start\""));
        assertTrue(logged("ThinkingData", "\"callback_type\":\"callback\""));
        assertTrue(logged("AppLog", "setHeaderInfo"));
        assertEquals("7", AdLoadRetryHelper.getAbCodeNum());
        assertTrue(logged("ThinkingData", "user_uniqAppend {\"s_ab_code_num_list\":[\"7\"]}"));
        assertEquals("light", new JSONObject(JsCallJava.getNativeAbTestConfigAll("ui")).getString("theme"));

        // (an earlier test's fetch may still land: wait for this start's answer)
        for (int i = 0; i < 500 && (AppActivity.server_time == 0
                || !"1".equals(SharedPrefsHelper.getInstance().getString("is_open_datatester", ""))); i++) {
            Thread.sleep(10);
        }
        // Server time is in seconds, so it is compared with the clock divided by 1000, allowing a
        // 60 s gap.
        assertTrue(Math.abs(AppActivity.server_time - System.currentTimeMillis() / 1000L) < 60);
        assertEquals("1", SharedPrefsHelper.getInstance().getString("is_open_datatester", ""));
    }
}
