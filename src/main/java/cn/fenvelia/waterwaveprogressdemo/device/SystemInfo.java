package cn.fenvelia.waterwaveprogressdemo.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's build, CPU, memory, storage, screen and battery figures.
 */
public class SystemInfo {

    /**
     * Kernel version, Android release, model, firmware and brand, in that index order.
     */
    public static String[] getDeviceStrings() {
        return new String[]{System.getProperty("os.version"), Build.VERSION.RELEASE, Build.MODEL,
                Build.DISPLAY, Build.BRAND};
    }

    /**
     * CPU model and hardware from /proc/cpuinfo. A field the file lacks stays empty.
     */
    public static String[] getCpuStrings() {
        String[] cpuInfo = {"", ""};
        for (String line : readLines("/proc/cpuinfo")) {
            String[] pair = line.split(":", 2);
            String key = pair[0].trim();
            if (cpuInfo[0].isEmpty() && (key.equals("model name") || key.equals("Processor"))) {
                cpuInfo[0] = pair[1].trim();
            } else if (key.equals("Hardware")) {
                cpuInfo[1] = pair[1].trim();
            }
        }
        return cpuInfo;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest frequency of cpu0 in kHz, as the kernel writes it, or null when unreadable.
     */
    public static String getCpuFrequencyRaw() {
        List<String> lines = readLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return lines.isEmpty() ? null : lines.get(0);
    }

    /**
     * MemTotal of /proc/meminfo in kB, or null when unreadable.
     */
    public static String getTotalMemoryRaw() {
        for (String line : readLines("/proc/meminfo")) {
            if (line.startsWith("MemTotal:")) {
                return line.split("\\s+")[1];
            }
        }
        return null;
    }

    /**
     * Total and available bytes of the data partition.
     */
    public static long[] getInternalStorageSizes() {
        return getStorageSizes(Environment.getDataDirectory());
    }

    /**
     * Total and available bytes of the external storage.
     */
    public static long[] getExternalStorageSizes() {
        return getStorageSizes(Environment.getExternalStorageDirectory());
    }

    /**
     * Width and height in pixels, density and density dpi, as text.
     */
    public static String[] getScreenInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new String[]{String.valueOf(metrics.widthPixels), String.valueOf(metrics.heightPixels),
                String.valueOf(metrics.density), String.valueOf(metrics.densityDpi)};
    }

    /**
     * Battery capacity in mAh from the framework's power profile, or 0 when it can't be read.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> powerProfile = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = powerProfile.getConstructor(Context.class).newInstance(context);
            return (Double) powerProfile.getMethod("getBatteryCapacity").invoke(profile);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static long[] getStorageSizes(File directory) {
        StatFs stat = new StatFs(directory.getPath());
        return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
    }

    private static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // Unreadable: no lines, which each caller reads as an empty or null figure.
        }
        return lines;
    }
}
