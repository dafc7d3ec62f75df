/*
 * Enumerates effect kinds: plain, fades, stripes, grid, disappear and animation variants.
 */
package com.draratro.motionshot.edit;

public enum EffectType {
    NORMAL, FADEIN, FADEOUT, STRIPE_V, STRIPE_H, GRID, DISAPPEAR, ANIMATION, LOOPANIM, FADEANIM
}
