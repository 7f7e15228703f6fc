/*
 * Returns how many scheme init-data entries an Android DrmInitData holds.
 */
package media.util;

import android.media.DrmInitData;

public final class DrmInitDataCounter {

    public static int getSchemeInitDataCount(DrmInitData drmInitData) {
        return drmInitData.getSchemeInitDataCount();
    }
}
