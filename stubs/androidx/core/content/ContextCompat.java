// Stand-in for androidx.core.content.ContextCompat (androidx.core ships as an AAR): the two members
// the project reaches (DeviceInfo reads the constant and calls checkSelfPermission by reflection).
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static final int RECEIVER_VISIBLE_TO_INSTANT_APPS = 0x1;

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
