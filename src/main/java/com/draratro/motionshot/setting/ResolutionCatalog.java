/*
 * Looks up the display name of a size. The first entry whose width and height both match is the
 * one used.
 */
package com.draratro.motionshot.setting;

/**
 * Names of the common display sizes, such as VGA for 640 x 480.
 */
public class ResolutionCatalog
{
    private final ResolutionPresets presets = new ResolutionPresets(this);

    /**
     * The first entry of that size, or null when the size has no name.
     */
    public final Object findResolution(int width, int height)
    {
        // Entries are tried in preset order, so the first matching entry wins.
        for (ResolutionEntry entry : presets)
        {
            if (entry.width == width && entry.height == height)
            {
                return entry;
            }
        }
        return null;
    }

    public final String getLabel(int width, int height)
    {
        ResolutionEntry entry = (ResolutionEntry) findResolution(width, height);
        // Null both when the size is unknown and when an entry has no name.
        return entry == null ? null : entry.name;
    }
}
