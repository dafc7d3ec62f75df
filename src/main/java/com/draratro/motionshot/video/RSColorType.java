/*
 * Pairs each input pixel layout with an int code; toCode and toColorFormat both return that code,
 * and fromCode looks it up again.
 */
package com.draratro.motionshot.video;

/**
 * Pixel format of the input frames. The code travels in the "imageFormat" extra and is the
 * colour format the native engine reads.
 */
public enum RSColorType {
    YUV_420(17), YUV_422(20), ABGR_8888(1), ARGB_8888(5);

    private final int code;

    RSColorType(int code) {
        this.code = code;
    }

    public static int toCode(RSColorType type) {
        return type.code;
    }

    public static RSColorType fromCode(int code) {
        for (RSColorType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // A code that matches no constant falls back to YUV_420 rather than null.
        return YUV_420;
    }

    public static int toColorFormat(RSColorType type) {
        return toCode(type);
    }
}
