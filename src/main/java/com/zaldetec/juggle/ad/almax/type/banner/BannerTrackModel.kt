/*
 * Two mutable counters with zero defaults, so a fresh model starts at no shows and no revenue.
 */
package com.zaldetec.juggle.ad.almax.type.banner

/**
 * Banner shows counted since the last banner revenue report, and their summed revenue. Saved as
 * JSON (Gson) between starts.
 */
class BannerTrackModel {
    var num: Int = 0
    var revenue: Double = 0.0
}
