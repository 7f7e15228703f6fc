/*
 * Gathers statistics about the app's private cache folder "al" and reports them as one analytics
 * event. getAdCacheInfo scans the folder through FileUtils and the suffix helpers here, measuring
 * total size, the largest .mp4 and .js files and the names ending in "_index.js", and writes every
 * result into the shared AdCacheStats. reportAdCache later serialises that same AdCacheStats and
 * uploads it, so it should run after getAdCacheInfo; otherwise it sends the defaults or the values
 * from the previous scan.
 */
package ad.cache;

import android.content.Context;
import android.os.SystemClock;

import com.renmeria.adqualitysdk.analysis.UploadEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import fileutil.FileUtils;

public class AdCacheManager {

    private final File cacheDir;
    /**
     * One stats object lives for the whole manager; each getAdCacheInfo call overwrites its fields
     * and reportAdCache reads them.
     */
    private final AdCacheStats cacheStats;

    public AdCacheManager(@NotNull Context context) {
        cacheDir = new File(context.getFilesDir(), "al");
        cacheStats = new AdCacheStats();
    }


    public void reset() {

    }


    /**
     * Matching is by suffix: ".js" also matches "_index.js", but not names like "x.json".
     */
    public static List<File> listFilesWithSuffix(final File directory, final String suffix) {
        return FileUtils.listFiles(directory, file -> AdCacheManager.nameEndsWith(suffix, file));
    }


    /**
     * A null entry counts as no match instead of throwing; the test is case-sensitive, so "A.MP4"
     * fails the suffix ".mp4".
     */
    private static boolean nameEndsWith(String suffix, File file) {
        if (file != null) {
            return file.getName().endsWith(suffix);
        }
        return false;
    }

    /**
     * Every name gets a trailing comma, so "a_index.js" and "b_index.js" give
     * "a_index.js,b_index.js,"; with no match the result is the empty string.
     */
    public String indexJsNames(File dir) {
        ArrayList<File> matchSuffixFile = getMatchSuffixFiles(dir, "_index.js");
        if (matchSuffixFile.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (File f : matchSuffixFile) {
            builder.append(f.getName()).append(",");
        }
        return builder.toString();
    }


    public String getAdCacheInfo() {
        if (cacheDir == null) {
            return "";
        }
        // SystemClock.currentThreadTimeMillis counts CPU time of this thread, so time spent
        // blocked on disk I/O is not included in diffTime.
        long startTime = SystemClock.currentThreadTimeMillis();
        try {
            long dirTotalSize = FileUtils.getSize(cacheDir);
            String formatDirSize = FileUtils.formatSize(dirTotalSize);
            String indexJsStr = indexJsNames(cacheDir);
            long maxSizeForSuffixMp4 = getMaxSizeFileWithSuffix(cacheDir, ".mp4");
            long maxSizeForSuffixJs = getMaxSizeFileWithSuffix(cacheDir, ".js");
            long diffTime = SystemClock.currentThreadTimeMillis() - startTime;
            StringBuilder builder = new StringBuilder();
            builder.append("getAdCacheInfo: ");
            builder.append("indexJsStr=").append(indexJsStr).append(", ");
            builder.append("dirTotalSizeForLong=").append(dirTotalSize).append(", ");
            builder.append("dirTotalSize=").append(formatDirSize).append(", ");
            builder.append("maxSizeForSuffixMp4=").append(maxSizeForSuffixMp4).append(", ");
            builder.append("maxSizeForSuffixJs=").append(maxSizeForSuffixJs).append(", ");
            builder.append("diffTime=").append(diffTime).append("ms");

            try {
                // File.list returns null when the folder is missing or unreadable; fileCount then
                // keeps its earlier value. Only direct entries are counted, with each subfolder
                // counting as one.
                String[] names = cacheDir.list();
                if (names != null) {
                    cacheStats.setFileCount(names.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These fields change only if every scan above finished; an exception jumps to the
            // outer catch and leaves them as they were.
            cacheStats.setDirTotalSizeStr(formatDirSize);
            cacheStats.setDirTotalSizeLong(dirTotalSize);
            cacheStats.setIndexJsStr(indexJsStr);
            cacheStats.setMaxSizeForSuffixMp4Long(maxSizeForSuffixMp4);
            cacheStats.setMaxSizeForSuffixMp4Str(FileUtils.formatSize(maxSizeForSuffixMp4));
            cacheStats.setMaxSizeForSuffixJsLong(maxSizeForSuffixJs);
            cacheStats.setMaxSizeForSuffixJsStr(FileUtils.formatSize(maxSizeForSuffixJs));
            cacheStats.setDiffTimeForAdInfo(diffTime);

            // The caller gets only the formatted total size; the detailed figures are kept in
            // cacheStats.
            return formatDirSize;
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("getAdCacheInfo: ").append(e.getMessage());
        }
        return "";
    }


    /**
     * 获取匹配文件名
     *
     * @param path         目录文件夹
     * @param matchContent 匹配内容
     */
    public ArrayList<File> getMatchSuffixFiles(File path, String matchContent) {
        // Results are copied into a fresh ArrayList; if listing throws, the error is swallowed and
        // the list is returned as filled so far.
        ArrayList<File> files = new ArrayList<>();
        try {
            List<File> list = listFilesWithSuffix(path, matchContent);
            for (File f : list) {
                files.add(f);
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("getMatchSuffixFile: ").append(e.getMessage());
        }
        return files;
    }


    /**
     * Sizes are sorted ascending and the last is taken: sizes 300, 1200 and 50 sort to 50, 300,
     * 1200 and give 1200. No match, or any exception, gives 0, which also equals the result when
     * every match is empty.
     */
    public long getMaxSizeFileWithSuffix(File path, String suffix) {
        List<Long> filesLength = new ArrayList<>();
        try {
            ArrayList<File> matches = getMatchSuffixFiles(path, suffix);
            if (!matches.isEmpty()) {
                for (File file : matches) {
                    long size = FileUtils.getSize(file);
                    filesLength.add(size);
                }
                Collections.sort(filesLength);
                if (!filesLength.isEmpty()) {
                    Long maxFileLength = filesLength.get(filesLength.size() - 1);
                    StringBuilder builder = new StringBuilder();
                    builder.append("getMaxSizeFileWithSuffix ")
                            .append("最大的 ")
                            .append(suffix)
                            .append(" 文件大小是：")
                            .append(maxFileLength);
                    return maxFileLength;
                }
            }
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            builder.append("getMaxSizeFileWithSuffix: ").append(e.getMessage());
        }
        return 0;
    }


    /**
     * Uploads the current cacheStats snapshot as event "s_adq_clean_ad_cache"; no scan happens
     * here, so call getAdCacheInfo first to send fresh figures.
     */
    public void reportAdCache() {
        if (cacheStats != null) {
            UploadEvent.report("s_adq_clean_ad_cache", cacheStats.buildJson().getJson());
        }
    }


}
