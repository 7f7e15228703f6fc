/*
 * Checks two media helpers under Robolectric. FlvExtractorsFactory must return exactly one
 * FlvExtractor both with and without a URI and response headers.
 * MediaParserSessions.setLogSessionId must leave the given session on a platform MediaParser,
 * which is created by name for FLV.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaParser;
import android.media.metrics.LogSessionId;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;

import java.util.Collections;

import media.flv.FlvExtractorsFactory;
import media.util.MediaParserSessions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentsTest {
    @Test
    public void flvFactoryGivesOneFlvExtractorInBothFormsAndTheShimSetsTheParserSession() {
        FlvExtractorsFactory factory = new FlvExtractorsFactory();
        Extractor[] plain = factory.createExtractors();
        // A URI and a Content-Type header are given, yet the result must match the plain call: one
        // FLV extractor.
        Extractor[] forUri = factory.createExtractors(Uri.parse("http://127.0.0.1/clip.flv"),
                Collections.singletonMap("Content-Type", Collections.singletonList("video/x-flv")));
        assertEquals(1, plain.length);
        assertTrue(plain[0] instanceof FlvExtractor);
        assertEquals(1, forUri.length);
        assertTrue(forUri[0] instanceof FlvExtractor);

        MediaParser parser = MediaParser.createByName(MediaParser.PARSER_NAME_FLV, new NoOutput());
        LogSessionId session = new LogSessionId("flv-session");
        // Read back through the parser's own getter, so the check passes only if the session was
        // set on this parser.
        MediaParserSessions.setLogSessionId(parser, session);
        assertEquals(session, parser.getLogSessionId());
    }

    /**
     * Every callback is empty because no input is fed to the parser; creating it only requires
     * some consumer.
     */
    private static final class NoOutput implements MediaParser.OutputConsumer {
        @Override
        public void onSeekMapFound(MediaParser.SeekMap seekMap) {
        }

        @Override
        public void onTrackCountFound(int numberOfTracks) {
        }

        @Override
        public void onTrackDataFound(int trackIndex, MediaParser.TrackData trackData) {
        }

        @Override
        public void onSampleDataFound(int trackIndex, MediaParser.InputReader inputReader) {
        }

        @Override
        public void onSampleCompleted(int trackIndex, long timeMicros, int flags, int size, int offset,
                MediaCodec.CryptoInfo cryptoInfo) {
        }
    }
}
