/*
 * Attaches a media-metrics log session id to an Android MediaParser through one static call.
 */
package media.util;

import android.media.MediaParser;
import android.media.metrics.LogSessionId;

public final class MediaParserSessions {

    public static void setLogSessionId(MediaParser mediaParser, LogSessionId logSessionId) {
        mediaParser.setLogSessionId(logSessionId);
    }
}
