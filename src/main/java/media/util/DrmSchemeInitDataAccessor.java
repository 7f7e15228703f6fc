/*
 * Returns the scheme init-data entry at the given position of an Android DrmInitData.
 */
package media.util;

import android.media.DrmInitData;

public final class DrmSchemeInitDataAccessor {

    public static DrmInitData.SchemeInitData getSchemeInitDataAt(DrmInitData drmInitData, int index) {
        return drmInitData.getSchemeInitDataAt(index);
    }
}
