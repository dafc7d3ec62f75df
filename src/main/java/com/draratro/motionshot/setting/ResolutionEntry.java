/*
 * Immutable name with its width and height, compared as exact pixel values.
 */
package com.draratro.motionshot.setting;

/**
 * A named size of the resolution catalog.
 */
final class ResolutionEntry
{
    final String name;
    final int width;
    final int height;

    ResolutionEntry(ResolutionCatalog catalog, String name, int width, int height)
    {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
