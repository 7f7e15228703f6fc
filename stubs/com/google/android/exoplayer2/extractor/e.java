// Stand-in for ExoPlayer 2's obfuscated holder of the ExtractorsFactory default-method body
// (com.google.android.exoplayer2.extractor.e): the Uri/headers form ignores both and creates the plain set.
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class e {
    private e() {
    }

    public static Extractor[] a(ExtractorsFactory factory, Uri uri, Map<String, List<String>> responseHeaders) {
        return factory.createExtractors();
    }
}
