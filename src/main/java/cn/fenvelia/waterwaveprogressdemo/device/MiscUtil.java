package cn.fenvelia.waterwaveprogressdemo.device;

import android.os.Environment;

import java.util.Locale;

/**
 * Parsing and formatting of the raw figures that SystemInfo reads.
 */
public class MiscUtil {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB"};

    /**
     * The trimmed text as an int, or the default when the text is null or not a number.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The trimmed text as a long, or the default when the text is null or not a number.
     */
    public static long parseLongOrDefault(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A byte count in the largest unit up to GB that keeps it at 1 or more, e.g. "1.50GB".
     */
    public static String formatSize(long bytes) {
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, SIZE_UNITS[unit]);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
