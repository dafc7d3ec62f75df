/*
 * Outcomes of a storage check: usable, no media present, or too little free space.
 */
package com.draratro.motionshot.Util;

public enum StorageStatus {
    OK, NO_MEDIA, NO_ENOUGH_SPACE
}
