// Part of the Robolectric host, not of the app: Robolectric answers ActivityManager.getProcessMemoryInfo with
// null, where a device answers one Debug.MemoryInfo per pid. This shadow, named in robolectric.properties, answers
// with this JVM's used heap as each process's Dalvik PSS (in KB), so JsCallJava.sampleMemory reads a size.
package standin.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Runtime runtime = Runtime.getRuntime();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // Every pid gets the same number, this JVM's whole used heap, and only dalvikPss is
            // filled, so the other fields stay 0. A device instead reports each process's own
            // counts.
            infos[i].dalvikPss = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        }
        return infos;
    }
}
