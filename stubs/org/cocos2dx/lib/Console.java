// Stand-in for the Cocos2d-x engine's part in a run: it starts the app under Robolectric (with the server
// stand-in), then reads one bridge call per line from standard input, `[Class.]method arg...` (Class defaults to
// JsCallJava; a simple name is looked up in org.cocos2dx.javascript; args are JSON literals), calls the static
// method, lets the main looper, the GL queue and background work settle, and prints what happened:
// `=> value`, `JS <script>`, started intents, toasts and log lines; an activity of the app's own comes up over the
// game. `wait <ms>` lets time pass, `views` prints the view tree of the screen on top, `back` presses Back on it.
// End of input ends the activities' lifecycle and the program.
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Console {
    private int logsSeen;
    private int toastsSeen;
    /** The app's own activities, the one on screen last. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(f -> System.out.println("!! " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("server " + standin.server.GameServer.startForApp());
        // The emulated device has 4 GB of RAM, 2 GB free (Robolectric reports none, which the app's
        // device check would take for a device too small for ads); set before the application starts.
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowActivityManager.class, "memoryInfo", memory);
        Application app = RuntimeEnvironment.getApplication();
        // It has a browser too, so web links resolve.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The launcher: the manifest's activity with the LAUNCHER category.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("started " + top().get().getClass().getName());
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (line.startsWith("wait ")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(line.substring(5).trim())));
                } else if (line.equals("views")) {
                    printViews(top().get().getWindow().getDecorView(), "");
                } else if (line.equals("back")) {
                    back();
                } else {
                    call(line);
                }
            } catch (InvocationTargetException e) {
                System.out.println("!! " + e.getCause());
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
            settle();
        }
        while (!screens.isEmpty()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
        settle();
        System.out.println("ended");
    }

    private ActivityController<? extends Activity> top() {
        return screens.get(screens.size() - 1);
    }

    /** Brings up an activity of the app's own over the one on screen, as the device does. */
    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : top().pause();
        screens.add(Robolectric.buildActivity(cls, intent).setup());
        if (below != null) {
            below.stop();
        }
    }

    /** Presses Back on the screen on top; once it finishes, the one below comes back. */
    private void back() {
        top().get().onBackPressed();
        if (top().get().isFinishing() && screens.size() > 1) {
            ActivityController<? extends Activity> finished = top().pause();
            screens.remove(screens.size() - 1);
            top().restart().resume();
            finished.stop().destroy();
        }
    }

    private void call(String line) throws Exception {
        List<Object> tokens = parse(line);
        String target = (String) tokens.remove(0);
        int dot = target.lastIndexOf('.');
        String className = dot < 0 ? "JsCallJava" : target.substring(0, dot);
        String methodName = target.substring(dot + 1);
        if (!className.contains(".")) {
            className = "org.cocos2dx.javascript." + className;
        }
        Class<?> cls = Class.forName(className, true, getClass().getClassLoader());
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(methodName) || !Modifier.isStatic(m.getModifiers())
                    || m.getParameterCount() != tokens.size()) {
                continue;
            }
            Object[] args = convert(m.getParameterTypes(), tokens);
            if (args == null) {
                continue;
            }
            m.setAccessible(true);
            Object value = m.invoke(null, args);
            if (m.getReturnType() != void.class) {
                System.out.println("=> " + value);
            }
            return;
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + tokens.size() + " matching argument(s)");
    }

    /** The method name, then each argument as a JSON literal. */
    private static List<Object> parse(String line) throws Exception {
        List<Object> out = new ArrayList<>();
        int space = line.indexOf(' ');
        out.add(space < 0 ? line : line.substring(0, space));
        if (space >= 0) {
            JSONTokener tokener = new JSONTokener(line.substring(space + 1));
            while (tokener.more()) {
                char c = tokener.nextClean();
                if (c == 0) {
                    break;
                }
                tokener.back();
                out.add(tokener.nextValue());
            }
        }
        return out;
    }

    private Object[] convert(Class<?>[] types, List<Object> values) {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object v = values.get(i);
            Class<?> t = types[i];
            if (v == JSONObject.NULL) {
                if (t.isPrimitive()) {
                    return null;
                }
                args[i] = null;
            } else if (t == String.class) {
                args[i] = String.valueOf(v);
            } else if ((t == int.class || t == Integer.class) && v instanceof Number) {
                args[i] = ((Number) v).intValue();
            } else if ((t == long.class || t == Long.class) && v instanceof Number) {
                args[i] = ((Number) v).longValue();
            } else if ((t == float.class || t == Float.class) && v instanceof Number) {
                args[i] = ((Number) v).floatValue();
            } else if ((t == double.class || t == Double.class) && v instanceof Number) {
                args[i] = ((Number) v).doubleValue();
            } else if ((t == boolean.class || t == Boolean.class) && v instanceof Boolean) {
                args[i] = v;
            } else if (t.isInstance(v)) {
                args[i] = v;
            } else {
                return null;
            }
        }
        return args;
    }

    /** Runs the GL queue and the main looper until nothing new happens for a while. */
    private void settle() throws Exception {
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 6; round++) {
            Cocos2dxActivity.GL_THREAD.submit(() -> { }).get(5, TimeUnit.SECONDS);
            // The main looper's clock moves with the real one while the program settles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = printNew() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private boolean printNew() throws Exception {
        boolean printed = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if ("LifecycleMonitor".equals(item.tag)) {
                continue;
            }
            System.out.println("LOG " + "??VDIWEA".charAt(Math.max(0, Math.min(item.type, Log.ASSERT))) + "/" + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            printed = true;
        }
        for (String script : Cocos2dxJavascriptJavaBridge.takeScripts()) {
            System.out.println("JS " + script);
            printed = true;
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("START " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            printed = true;
            ComponentName own = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (own != null && own.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(intent.setComponent(own));
            }
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            printed = true;
        }
        return printed;
    }

    private static void printViews(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
        System.out.println(indent + view.getClass().getName() + " " + visibility + text + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
