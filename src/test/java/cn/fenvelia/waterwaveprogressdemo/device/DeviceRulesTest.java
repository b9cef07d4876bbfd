/*
 * Checks two MiscUtil rules: number parsing trims whitespace and returns the given default on
 * empty, malformed or null text, and size formatting divides by 1024 into two-decimal units up to
 * GB.
 */
package cn.fenvelia.waterwaveprogressdemo.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceRulesTest {

    @Test
    public void parseTakesTrimmedNumbersAndElseTheDefault() {
        assertEquals(1800000, MiscUtil.parseIntOrDefault(" 1800000\n", 1));
        assertEquals(1, MiscUtil.parseIntOrDefault("", 1));
        // A trailing non-digit fails the whole parse; no partial 18 is kept.
        assertEquals(1, MiscUtil.parseIntOrDefault("18x", 1));
        assertEquals(1, MiscUtil.parseIntOrDefault(null, 1));
        assertEquals(3000000L, MiscUtil.parseLongOrDefault("3000000 ", 1L));
        assertEquals(1L, MiscUtil.parseLongOrDefault(null, 1L));
    }

    @Test
    public void sizesTakeTheLargestUnitUpToGigabytes() {
        assertEquals("512.00B", MiscUtil.formatSize(512));
        assertEquals("1.00KB", MiscUtil.formatSize(1024));
        // 3 << 19 is 1572864, which is 1.5 × 1048576, so it lands in MB.
        assertEquals("1.50MB", MiscUtil.formatSize(3L << 19));
        // 1 << 41 bytes is 2048 GB; with no unit past GB, the number may exceed 1024.
        assertEquals("2048.00GB", MiscUtil.formatSize(1L << 41));
    }
}
