// Stand-in for ExoPlayer 2's FLV extractor (com.google.android.exoplayer2.extractor.flv.FlvExtractor):
// a() is its factory, giving a set of one new FLV extractor.
package com.google.android.exoplayer2.extractor.flv;

import com.google.android.exoplayer2.extractor.Extractor;

public final class FlvExtractor implements Extractor {

    public static Extractor[] a() {
        return new Extractor[] {new FlvExtractor()};
    }
}
