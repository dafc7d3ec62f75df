/*
 * Save outcomes passed to onFinished; cancel sends SUSPENDED_BY_SLEEP.
 */
package com.draratro.motionshot.edit;

public enum SaveResult {
	SUCCESS, CANCELD_BY_USER, SUSPENDED_BY_SLEEP, UNKNOWN_ERROR, NONE
}
