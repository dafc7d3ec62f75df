/*
 * On its own thread and under the DecoderView's lock, grabs the current texture frame at the
 * view's frame size unless the view is released, then passes it with frameTime to deliverFrame, or
 * only clears the busy flag when decoding is stopped or no frame sink is set.
 */
package com.draratro.motionshot.video;

import android.graphics.Bitmap;

final class DecodeThread extends Thread {
	private DecoderView decoderView;

	DecodeThread(DecoderView decoderView) {

		this.decoderView = decoderView;
	}

	public final void run() {
		synchronized (this.decoderView) {
			Bitmap bitmap = null;

			if(!decoderView.released){
				bitmap = this.decoderView.textureView.getBitmap(this.decoderView.frameWidth,
						this.decoderView.frameHeight);
			}
			if (this.decoderView.stopped || this.decoderView.frameSink == null) {
				this.decoderView.setBusy(false);
			} else {
				this.decoderView.deliverFrame(bitmap, this.decoderView.frameTime);
			}
		}
	}
}
