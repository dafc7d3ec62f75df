/*
 * Enumerates fader kinds: object count, speed, grid and two stripe directions.
 */
package com.draratro.motionshot.edit;

/**
 * Which fader the fader panel shows.
 */
public enum FaderMode {
    OBJCOUNT, SPEED, GRID, STRIPE_HORIZONTAL, STRIPE_VERTICAL
}
