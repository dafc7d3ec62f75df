/*
 * Detects SIMD support by scanning the text of /proc/cpuinfo.
 */
package com.draratro.motionshot.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class SystemInfo {

    /**
     * True when /proc/cpuinfo lists NEON (ARMv7) or ASIMD (ARMv8) among the CPU features.
     */
    public static boolean isNeonSupported() {
        try (FileInputStream in = new FileInputStream("/proc/cpuinfo")) {
            ByteArrayOutputStream info = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads to the end of the file in 4 KB chunks, because the length of a /proc file is
            // not known in advance.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                info.write(buffer, 0, n);
            }
            String features = info.toString();
            // The leading space matches the names as separate words in the features list. Any read
            // error, including a missing file, gives false.
            return features.contains(" neon") || features.contains(" asimd");
        } catch (Exception e) {
            return false;
        }
    }
}
