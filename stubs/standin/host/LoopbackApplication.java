// Part of the Robolectric host, not of the app: robolectric.properties names this subclass of the app's
// MainApplication, so that in every run and test the server stand-in is up, and the app's own server settings point
// at it, before MainApplication.onCreate sends its first request. As on a device, the permissions the manifest
// asks for (all of the normal kind) are granted at install.
package standin.host;

import org.cocos2dx.javascript.MainApplication;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.GameServer;

public class LoopbackApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            GameServer.startForApp();
            String manifest = new String(Files.readAllBytes(Paths.get("src", "main", "AndroidManifest.xml")), StandardCharsets.UTF_8);
            Matcher permission = Pattern.compile("<uses-permission\\s+android:name=\"([^\"]+)\"").matcher(manifest);
            while (permission.find()) {
                Shadows.shadowOf(this).grantPermissions(permission.group(1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
