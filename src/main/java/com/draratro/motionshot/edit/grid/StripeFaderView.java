/*
 * Configures the shared fader view for stripe counts: seven labels run from slider_number_8 down
 * to slider_number_2, with a vertical stripe figure and a starting selection at index 1.
 * setStripeFigure chooses a vertical or horizontal figure for each record mode. applyTheme resets
 * the figure to vertical before the base theme runs.
 */
package com.draratro.motionshot.edit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.FaderMode;
import com.draratro.motionshot.edit.ObjectVolumeFaderView;
import com.draratro.motionshot.record.RecordMode;

public class StripeFaderView extends ObjectVolumeFaderView {

	public StripeFaderView (final Context aContext, final AttributeSet aSet)
	{
		super(aContext, aSet);
		init(aContext);
		// Index 1 matches the label that loadNumberBitmaps uses for currentNumberBitmap, so both
		// must change together.
		selectedIndex = 1;
	}

	@Override
	protected final void loadNumberBitmaps ()
	{
		// The labels follow GridLayout.setFaderValue, which reads the stripe lists in reverse:
		// index 0 picks 8 stripes and index 1 picks 7, for example Resolution(7, 1) for STRIPE_V.
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_8, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_7, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_6, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_5, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_4, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_3, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_2, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));

		currentNumberBitmap = (Bitmap) numberBitmaps.get(1);
		figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
	}
	
	/**
	 * Modes other than STRIPE_VERTICAL and STRIPE_HORIZONTAL leave the current figure unchanged.
	 * Only the vertical figure has a tennis variant, and horizontal uses slider_figure_stripe_h in
	 * both branches.
	 */
	public final void setStripeFigure (final FaderMode aMode, final RecordMode aRecordMode)
	{
		switch (aRecordMode) {
		case TennisVideo:
			switch (aMode) {
			case STRIPE_VERTICAL:
				figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v_tennis, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
				break;
			case STRIPE_HORIZONTAL:
				figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_h, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
				break;
			default:
				break;
			}
			break;
			
		default:
			switch (aMode) {
			case STRIPE_VERTICAL:
				figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
				break;
			case STRIPE_HORIZONTAL:
				figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_h, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
				break;
			default:
				break;
			}
			break;
		}
	}
	
	@Override
	public final void applyTheme (final RecordMode aRecordMode)
	{
		// The vertical figure is always set here whatever mode is active, so a horizontal figure
		// from setStripeFigure must be set again after a theme change.
		if (aRecordMode == RecordMode.TennisVideo) {
			figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v_tennis, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
		} else {
			figureBitmap = loadScaledBitmap(R.drawable.slider_figure_stripe_v, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
		}

		super.applyTheme(aRecordMode);
	}

}
