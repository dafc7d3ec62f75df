/*
 * Serializable width and height pair, so lists of sizes can be stored as serialized strings.
 */
package com.draratro.motionshot.Util;

import java.io.Serializable;

public final class Resolution implements Serializable {

	public Resolution(int w, int h) {
		this.height = h;
		this.width = w;
	}

	public int width;
	public int height;
}
