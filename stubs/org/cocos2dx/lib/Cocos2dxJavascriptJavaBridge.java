// Stand-in for the Cocos2d-x engine's Java-to-JS bridge: no JS engine runs here, so every script
// sent to JS is kept in order (and printed by the console) and reported as evaluated.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> sScripts = new ArrayList<>();

    /**
     * Cocos2d-x declares this native and runs the script; here it is only queued.
     */
    public static int evalString(String value) {
        synchronized (sScripts) {
            sScripts.add(value);
        }
        return 1;
    }

    /** The scripts sent since the last call, oldest first. */
    public static List<String> takeScripts() {
        synchronized (sScripts) {
            List<String> out = new ArrayList<>(sScripts);
            sScripts.clear();
            return out;
        }
    }
}
