/*
 * Fills itself on construction with 43 named display resolutions, each a ResolutionEntry holding
 * the given catalog, a label, a width and a height. Entries keep insertion order and are not
 * sorted by size; the 16:9 sizes from nHD upward are appended at the end.
 */
package com.draratro.motionshot.setting;

import java.util.ArrayList;

final class ResolutionPresets extends ArrayList<ResolutionEntry>
{
    ResolutionPresets(ResolutionCatalog catalog)
    {
        add(new ResolutionEntry(catalog, "QQVGA", 160, 120));
        add(new ResolutionEntry(catalog, "HQVGA", 240, 160));
        add(new ResolutionEntry(catalog, "QVGA", 320, 240));
        add(new ResolutionEntry(catalog, "WQVGA", 400, 240));
        add(new ResolutionEntry(catalog, "HVGA", 480, 320));
        // VGA at 640 × 480 is the entry whose width equals the 640 limit used for animation sizes.
        add(new ResolutionEntry(catalog, "VGA", 640, 480));
        add(new ResolutionEntry(catalog, "VGA+", 690, 480));
        add(new ResolutionEntry(catalog, "WVGA", 800, 480));
        add(new ResolutionEntry(catalog, "FWVGA+", 864, 480));
        add(new ResolutionEntry(catalog, "FWVGA", 854, 480));
        add(new ResolutionEntry(catalog, "SVGA", 800, 600));
        add(new ResolutionEntry(catalog, "DVGA", 960, 640));
        add(new ResolutionEntry(catalog, "WSVGA", 1024, 576));
        // The WSVGA label appears twice, for 1024 × 576 and 1024 × 600, so one label can cover
        // several sizes.
        add(new ResolutionEntry(catalog, "WSVGA", 1024, 600));
        add(new ResolutionEntry(catalog, "XGA", 1024, 768));
        add(new ResolutionEntry(catalog, "WXGA", 1280, 768));
        add(new ResolutionEntry(catalog, "XGA+", 1152, 864));
        add(new ResolutionEntry(catalog, "WXGA+", 1440, 900));
        add(new ResolutionEntry(catalog, "SXGA", 1280, 1024));
        add(new ResolutionEntry(catalog, "SXGA+", 1400, 1050));
        add(new ResolutionEntry(catalog, "WSXGA+", 1680, 1050));
        add(new ResolutionEntry(catalog, "UXGA", 1600, 1200));
        add(new ResolutionEntry(catalog, "WUXGA", 1920, 1200));
        add(new ResolutionEntry(catalog, "QWXGA", 2048, 1152));
        add(new ResolutionEntry(catalog, "QXGA", 2048, 1536));
        add(new ResolutionEntry(catalog, "WQXGA", 2560, 1600));
        add(new ResolutionEntry(catalog, "QSXGA", 2560, 2048));
        add(new ResolutionEntry(catalog, "WQSXGA", 3200, 2048));
        add(new ResolutionEntry(catalog, "QUXGA", 3200, 2400));
        add(new ResolutionEntry(catalog, "WQUXGA", 3840, 2400));
        add(new ResolutionEntry(catalog, "HXGA", 4096, 3072));
        add(new ResolutionEntry(catalog, "WHXGA", 5120, 3200));
        add(new ResolutionEntry(catalog, "HSXGA", 5120, 4096));
        add(new ResolutionEntry(catalog, "WHSXGA", 6400, 4096));
        add(new ResolutionEntry(catalog, "HUXGA", 6400, 4800));
        add(new ResolutionEntry(catalog, "WHUXGA", 7680, 4800));
        // Several sizes share a width with earlier entries, such as 640 × 360 beside 640 × 480, so
        // width alone does not identify an entry.
        add(new ResolutionEntry(catalog, "nHD", 640, 360));
        add(new ResolutionEntry(catalog, "qHD", 960, 540));
        add(new ResolutionEntry(catalog, "HD", 1280, 720));
        add(new ResolutionEntry(catalog, "FHD", 1920, 1080));
        add(new ResolutionEntry(catalog, "QHD", 2560, 1440));
        // This label keeps a trailing space, unlike the others.
        add(new ResolutionEntry(catalog, "QFHD (4K) ", 3840, 2160));
        add(new ResolutionEntry(catalog, "UHD (8K)", 7680, 4320));
    }
}
