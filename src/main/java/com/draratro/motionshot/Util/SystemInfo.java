package com.draratro.motionshot.Util;

import java.io.File;
import java.nio.file.Files;

public class SystemInfo {

    /**
     * True when /proc/cpuinfo lists NEON (ARMv7) or ASIMD (ARMv8) among the CPU features.
     */
    public static boolean isNeonSupported() {
        try {
            String info = new String(Files.readAllBytes(new File("/proc/cpuinfo").toPath()));
            return info.contains(" neon") || info.contains(" asimd");
        } catch (Exception e) {
            return false;
        }
    }
}
