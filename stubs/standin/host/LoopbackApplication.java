// Part of the Robolectric host, not of the app: robolectric.properties names this subclass of the app's
// MainApplication, so that in every run and test the server stand-in is up, and the app's own server settings point
// at it, before MainApplication.onCreate sends its first request. As on a device, the permissions the manifest
// asks for (all of the normal kind) are granted at install.
package standin.host;

import android.content.pm.PackageManager;

import org.cocos2dx.javascript.MainApplication;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.server.GameServer;

public class LoopbackApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            GameServer.startForApp();
            String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            Shadows.shadowOf(this).grantPermissions(permissions);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
