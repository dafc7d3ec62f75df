/*
 * Holds the mutable parameters of one edit: frame range and step, effect, playback direction and
 * speed, output width, frame rate, color format and grid layout. The copy constructor duplicates
 * most fields but never carries sourceUri, and leaves visible at its default. sameAs and equals
 * compare only range, step, effect and direction, with equals also comparing speed, and both
 * return false when this instance has a stripe or grid effect. FrameRenderer calls sameAs to
 * decide whether its cached bitmaps still match the current settings.
 */
package com.draratro.motionshot.edit;

import android.net.Uri;

import com.draratro.motionshot.edit.grid.GridLayout;
import com.draratro.motionshot.video.RSColorType;

public final class EditSettings {
    public int startFrame = 0;
    public int endFrame = 0;
    public int frameStep = 3;
    public int spacing = 4;
    public int columns = 1;
    public EffectType effect = EffectType.NORMAL;
    public boolean forward = true;
    public long durationMs = 8000L;
    public int lastFrame;
    public boolean paused = false;
    public int outputWidth = 640;
    public float frameRate = 15.0F;
    public float speed = 1.0F;
    public Uri sourceUri = null;
    public boolean visible = true;
    public RSColorType colorFormat;
    public boolean mirrored = false;
    public GridLayout gridSettings;

    public EditSettings() {
        // endFrame is still 0 here, so lastFrame also starts at 0.
        lastFrame = endFrame;
        colorFormat = RSColorType.YUV_420;
    }

    public EditSettings(EditSettings source) {
        startFrame = source.startFrame;
        endFrame = source.endFrame;
        frameStep = source.frameStep;
        effect = source.effect;
        forward = source.forward;
        durationMs = source.durationMs;
        lastFrame = source.lastFrame;
        paused = source.paused;
        sourceUri = null;
        outputWidth = source.outputWidth;
        if (source.gridSettings != null) {
            // A new GridLayout is built from the source's; it stays null when the source has none.
            gridSettings = new GridLayout(source.gridSettings);
        }

        colorFormat = source.colorFormat;
        frameRate = source.frameRate;
        speed = source.speed;
        spacing = source.spacing;
        columns = source.columns;
        mirrored = source.mirrored;
    }

    public static boolean isAnimation(EffectType type) {
        return type == EffectType.ANIMATION || type == EffectType.LOOPANIM || type == EffectType.FADEANIM;
    }

    /**
     * Only the size of speed matters here, e.g. 15 fps at speed -2 gives 30.
     */
    public final float getEffectiveRate() {
        return frameRate * Math.abs(speed);
    }

    public final boolean sameAs(EditSettings other) {
        // A null argument gives false, and a striped instance never matches anything; speed is not
        // compared.
        return (other != null) && !isStriped() && startFrame == other.startFrame && endFrame == other.endFrame && frameStep == other.frameStep && effect == other.effect && forward == other.forward;
    }

    public final boolean isStriped() {
        return effect == EffectType.STRIPE_V || effect == EffectType.STRIPE_H || effect == EffectType.GRID;
    }

    @Override
    public final boolean equals(Object object) {
        boolean result = false;
        if (object instanceof EditSettings) {
            final EditSettings other = (EditSettings) object;
            if (effect == EffectType.STRIPE_V || effect == EffectType.STRIPE_H || effect == EffectType.GRID) {
                result = false;
            } else {
                result = startFrame == other.startFrame && endFrame == other.endFrame && frameStep == other.frameStep && effect == other.effect && forward == other.forward && speed == other.speed;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // Every call throws, so instances cannot be used as keys in hash-based collections.
        throw new UnsupportedOperationException();
    }
}
