/*
 * Turns fader callbacks into editor changes: each move updates the dragging flag and applies a new
 * effect speed, and a release returns the editor to MAIN mode.
 */
package com.draratro.motionshot.edit;

final class FaderListener implements FaderCallback {

	private BaseEditActivity editor;
	
	// -----------------------------------------------------------

	FaderListener (BaseEditActivity anEditor)
	{
		editor = anEditor;
	}
	
	// -----------------------------------------------------------
	//  FaderListener
	// -----------------------------------------------------------
	@Override
	public final void onFaderChanged (double aNewValue, double aDiff, boolean aUpFlag)
	{
		editor.draggingFlag = !aUpFlag;
		// While the fader is still held, nothing is applied until a cache exists; a release is
		// always applied.
		if (!aUpFlag && !BaseEditActivity.hasCache())
			return;
		
		final EditSettings params = new EditSettings(BaseEditActivity.currentEffect);
		// Values from 20 up map to positive speeds and lower ones to negative speeds, with zero
		// skipped between them: 25 gives 0.6, 20 gives 0.1 and 19 gives -0.1.
		if (aNewValue >= 20.0) {
			params.speed = (float) ((aNewValue - 19.0) * 0.1f);
		} else {
			params.speed = (float) ((aNewValue - 20.0) * 0.1f);
		}
		editor.updateEffect(params);
		if (aUpFlag) {
			editor.setState(EditMode.MAIN);
		}
	}

	@Override
	public final void setObjectCountMode ()
	{
		editor.setState(EditMode.OBJECT_COUNT);
	}

	@Override
	public final void setMainMode ()
	{
		editor.setState(EditMode.MAIN);
	}

};
