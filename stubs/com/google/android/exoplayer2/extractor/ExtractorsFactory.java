// Stand-in for ExoPlayer 2's ExtractorsFactory: the two createExtractors forms media.flv.FlvExtractorsFactory
// overrides. The Uri/headers form falls back to the plain one through e.a, as FlvExtractorsFactory calls it.
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface ExtractorsFactory {
    Extractor[] createExtractors();

    default Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return e.a(this, uri, responseHeaders);
    }
}
