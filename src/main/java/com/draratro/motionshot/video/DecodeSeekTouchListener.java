/*
 * Turns single-finger drags on a DecodeSeekView into a playback position and seek callbacks,
 * writing straight into the view's currentThumb and positionMs fields and redrawing it. A down
 * starts a drag and shows the pressed thumb, moves are throttled and mapped from x to
 * milliseconds, and the up commits the final position and restores the normal thumb. Positions
 * under 1100 ms, or any position in a clip shorter than 2000 ms, snap to zero.
 */
package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

final class DecodeSeekTouchListener implements View.OnTouchListener {
	private long lastMoveTime;
	private DecodeSeekView seekView;
	private boolean touching;

	DecodeSeekTouchListener(DecodeSeekView seekView) {

		this.seekView = seekView;
		this.touching = false;
	}

	public final synchronized boolean onTouch(View view, MotionEvent event) {
		boolean touched = false;
		if (event.getPointerCount() != 1) {
			return touched;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Zero makes the first move after a down always pass the 100 ms throttle.
			this.lastMoveTime = 0;
			this.touching = true;
			touched = true;
			if (this.seekView.seekCallback != null) {
				this.seekView.currentThumb = this.seekView.pressedThumb;
				this.seekView.seekCallback.onSeekStart();
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (this.touching) {
				long time = System.currentTimeMillis();
				// Throttle move events to one every 100 ms.
				if (time - this.lastMoveTime >= 100) {
					this.lastMoveTime = time;
					// Example: barRect.left 40, width 400 and x 240 give position 200, progress
					// 0.5 and, with durationMs 4000, progressMs 2000; an x left or right of the
					// bar is clamped to the bar's ends.
					int position = (int) event.getX() - this.seekView.barRect.left;
					if (position < 0) {
						position = 0;
					}
					if (position > this.seekView.barRect.width()) {
						position = this.seekView.barRect.width();
					}
					float progress = (float) position / this.seekView.barRect.width();
					int progressMs = (int) (this.seekView.durationMs * progress);
					if (progressMs < 1100 || this.seekView.durationMs < 2000) {
						progressMs = 0;
						progress = 0.0f;
					}
					// Redraw and notify only when the snapped position changed, so repeated moves
					// at one spot stay quiet.
					if (progressMs != this.seekView.positionMs) {
						this.seekView.positionMs = progressMs;
						this.seekView.drawPosition(this.seekView.positionMs);
						if (this.seekView.seekCallback != null) {
							this.seekView.seekCallback.onSeekChanged((int) (progress * 100.0f), true);
						}
					}
				}
			}
			touched = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (this.touching) {
				this.touching = false;
				int position = (int) event.getX() - this.seekView.barRect.left;
				if (position < 0) {
					position = 0;
				}
				if (position > this.seekView.barRect.width()) {
					position = this.seekView.barRect.width();
				}
				float progress = (float) position / this.seekView.barRect.width();
				float startMs = this.seekView.durationMs * progress;
				if (startMs < 1100 || this.seekView.durationMs < 2000) {
					progress = 0.0f;
					startMs = 0;
				}
				this.seekView.positionMs = (int) startMs;
				if (this.seekView.seekCallback != null) {
					this.seekView.seekCallback.onSeekEnd((int) (progress * 100.0f));
				}
			}
			// Runs on every up, even one without a tracked down, so the normal thumb is restored
			// and redrawn each time.
			this.seekView.currentThumb = this.seekView.normalThumb;
			this.seekView.drawPosition(this.seekView.positionMs);
			touched = true;
		}
		return touched;
	}
}
