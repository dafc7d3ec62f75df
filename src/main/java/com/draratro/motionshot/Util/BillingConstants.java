/*
 * Static settings for billing and import: a list of supported country codes and the largest frame
 * size for an import.
 */
package com.draratro.motionshot.Util;

public class BillingConstants {
    /**
     * Countries where in-app billing is offered, until the version server sends its own list.
     */
    public static final String[] IAB_SUPPORT_COUNTRIES = { "AT", "AU", "BE", "BR", "CA", "CH", "CZ", "DE", "DK", "ES",
            "FI", "FR", "GB", "HK", "IE", "IL", "IN", "IT", "JP", "KR", "MX", "NL", "NO", "NZ", "PL", "PT", "RU", "SE",
            "SG", "TW", "US" };

    /**
     * Largest frame size of an import; the import screens set it.
     */
    public static int maxResolutionWidth = 1280;
    /**
     * Public mutable statics: every later reader sees whatever value a screen last set, and the
     * default is 1280 x 720.
     */
    public static int maxResolutionHeight = 720;
}
