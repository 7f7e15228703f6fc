/*
 * Holds one snapshot of cache figures filled by AdCacheManager's setters and turned into an
 * analytics payload by buildJson. Sizes are kept twice, as a raw byte count and as formatted text,
 * and both forms are sent under separate keys.
 */
package ad.cache;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.renmeria.adqualitysdk.analysis.AdJsonBuilder;

//Description  : 广告缓存打点信息

public class AdCacheStats {

    private String indexJsStr;
    private String maxSizeForSuffixMp4Str;
    private long maxSizeForSuffixMp4Long;
    private String maxSizeForSuffixJsStr;
    private long maxSizeForSuffixJsLong;
    /**
     * Number of direct entries in the cache folder, not a byte size, even though its JSON key ends
     * in "size".
     */
    private int fileCount;
    private String dirTotalSizeStr;
    private long dirTotalSizeLong;
    private boolean cleanDataStatus;
    /**
     * Gates cleanDataStatus: while false the clean-status key is left out of the JSON instead of
     * being sent as false.
     */
    private boolean hasCleanDataStatus;
    private long diffTimeForAdInfo;
    private long diffTimeForCleanData;

    /**
     * Starts from the builder that AdJsonBuilder.getJsonBuilder supplies and adds every field
     * unconditionally except the clean status, so numeric fields never set go out as 0.
     */
    public JsonBuilder buildJson() {
        JsonBuilder builder = AdJsonBuilder.getJsonBuilder();
        builder.putString("s_adq_index_js_str", indexJsStr);
        builder.putString("s_adq_max_size_for_suffix_mp4", maxSizeForSuffixMp4Str);
        builder.putLong("s_adq_max_size_for_suffix_mp4_for_long", maxSizeForSuffixMp4Long);
        builder.putString("s_adq_max_size_for_suffix_js", maxSizeForSuffixJsStr);
        builder.putLong("s_adq_max_size_for_suffix_js_for_long", maxSizeForSuffixJsLong);
        builder.putString("s_adq_file_total_size", dirTotalSizeStr);
        builder.putLong("s_adq_file_total_size_for_long", dirTotalSizeLong);
        if (hasCleanDataStatus) {
            builder.putBoolean("s_adq_clean_data_status", cleanDataStatus);
        }
        builder.putLong("s_adq_diff_time_for_ad_info", diffTimeForAdInfo);
        builder.putLong("s_adq_diff_time_for_clean_data", diffTimeForCleanData);
        builder.putInt("s_adq_file_count_size", fileCount);
        return builder;
    }

    /**
     * Milliseconds of thread CPU time spent on the size scans in getAdCacheInfo.
     */
    public void setDiffTimeForAdInfo(long diffTimeForAdInfo) {
        this.diffTimeForAdInfo = diffTimeForAdInfo;
    }

    public void setIndexJsStr(String indexJsStr) {
        this.indexJsStr = indexJsStr;
    }

    public void setMaxSizeForSuffixJsLong(long maxSizeForSuffixJsLong) {
        this.maxSizeForSuffixJsLong = maxSizeForSuffixJsLong;
    }

    public void setMaxSizeForSuffixJsStr(String maxSizeForSuffixJsStr) {
        this.maxSizeForSuffixJsStr = maxSizeForSuffixJsStr;
    }

    public void setMaxSizeForSuffixMp4Long(long maxSizeForSuffixMp4Long) {
        this.maxSizeForSuffixMp4Long = maxSizeForSuffixMp4Long;
    }

    public void setMaxSizeForSuffixMp4Str(String maxSizeForSuffixMp4Str) {
        this.maxSizeForSuffixMp4Str = maxSizeForSuffixMp4Str;
    }

    public void setDirTotalSizeLong(long dirTotalSizeLong) {
        this.dirTotalSizeLong = dirTotalSizeLong;
    }

    public void setDirTotalSizeStr(String dirTotalSizeStr) {
        this.dirTotalSizeStr = dirTotalSizeStr;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

}
