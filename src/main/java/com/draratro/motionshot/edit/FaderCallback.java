package com.draratro.motionshot.edit;

/**
 * Implemented by FaderChangeListener, which forwards mode changes and value changes.
 */
public interface FaderCallback {
	
	public void setObjectCountMode();
	
	/**
	 * When the value of any of the widgets has changed.
	 */
	public void onFaderChanged(double value, double index, boolean isDragEnd);
	
	public void setMainMode();

	/**
	 * A move that left the value where it was; nothing to do by default.
	 */
	public default void onValueUnchanged() {
	}
}
