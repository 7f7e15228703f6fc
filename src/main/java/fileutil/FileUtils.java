/*
 * Static helpers that walk directories recursively. listFiles gathers matching plain files,
 * getSize sums the bytes under a path, and formatSize turns a byte count into a short label in
 * 1024-based units.
 */
package fileutil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File listing and size helpers for the ad-cache report.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Every file under dir, at any depth, that the filter accepts (directories are walked, not
     * listed). Empty for a null or missing dir.
     */
    public static List<File> listFiles(File dir, FileFilter filter) {
        List<File> result = new ArrayList<>();
        // Recursion goes as deep as the directory tree.
        collect(dir, filter, result);
        return result;
    }

    private static void collect(File dir, FileFilter filter, List<File> out) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // File.listFiles returns null when the directory cannot be read, so such a directory adds
        // nothing.
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, filter, out);
            } else if (filter == null || filter.accept(f)) {
                out.add(f);
            }
        }
    }

    /** Bytes of a file, or of everything under a directory; 0 when missing. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            // A plain file counts by its length; a directory counts by the sum over its children,
            // found recursively.
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        // A directory whose listing fails adds 0.
        if (children != null) {
            for (File f : children) {
                total += getSize(f);
            }
        }
        return total;
    }

    /** "512B", "1.50KB", "12.34MB", "1.00GB". */
    public static String formatSize(long bytes) {
        // Each step divides by 1024. For example, 1536 gives kb 1.5, shown as "1.50KB", and
        // 1048576 gives "1.00MB". Negative counts take this first branch, e.g. "-5B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        // Nothing goes above GB, so 2 TiB shows as "2048.00GB".
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
