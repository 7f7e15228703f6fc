// Stand-in for ExoPlayer 2's media extractor type (com.google.android.exoplayer2.extractor.Extractor):
// the factories in the tree only create and return extractors, so no member is called.
package com.google.android.exoplayer2.extractor;

/**
 * Declares no members, unlike ExoPlayer's Extractor with sniff, read and seek.
 */
public interface Extractor {
}
