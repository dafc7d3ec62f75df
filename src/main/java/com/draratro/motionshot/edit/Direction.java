/*
 * Enum of two direction values, IN and OUT, with no behavior.
 */
package com.draratro.motionshot.edit;

public enum Direction {
	IN, OUT
}
