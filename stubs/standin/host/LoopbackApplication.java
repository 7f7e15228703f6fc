// Part of the Robolectric host, not of the app: robolectric.properties names this subclass of the app's
// MainApplication, so that in every run and test the server stand-in is up, and the app's own server settings point
// at it, before MainApplication.onCreate sends its first request.
package standin.host;

import org.cocos2dx.javascript.MainApplication;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.server.GameServer;

public class LoopbackApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            GameServer.startForApp();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
