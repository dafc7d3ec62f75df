/*
 * Consumes every long click by returning true, so the view's default long-press handling never
 * runs.
 */
package com.draratro.motionshot.Util;

import android.view.View;

final class LongClickBlocker implements View.OnLongClickListener {
		
	LongClickBlocker() {
	}
	
	@Override
	public final boolean onLongClick(View v) {
		return true;
	}
}
