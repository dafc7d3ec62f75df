/*
 * Configures the shared fader view for grid sizes: seven number labels run from slider_number_16
 * down to slider_number_4, with a grid figure image and a starting selection at index 4. For
 * TennisVideo the figure switches to a tennis variant, and then the base theme is applied.
 */
package com.draratro.motionshot.edit.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.ObjectVolumeFaderView;
import com.draratro.motionshot.record.RecordMode;

public class GridFaderView extends ObjectVolumeFaderView {

	public GridFaderView (final Context aContext, final AttributeSet aSet)
	{
		super(aContext, aSet);
		init(aContext);
		// Index 4 matches the label that loadNumberBitmaps uses for currentNumberBitmap, so both
		// must change together or the shown label and the selection disagree.
		selectedIndex = 4;
	}

	@Override
	protected final void loadNumberBitmaps ()
	{
		// The label order follows GridLayout.setFaderValue for GRID, which reads its list in
		// reverse: index 0 picks Resolution(4, 4), which is 16 cells, and index 4 picks
		// Resolution(4, 2), which is 8 cells.
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_16, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_12, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_10, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_9, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_8, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_6, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
		numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_4, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));

		currentNumberBitmap = (Bitmap) numberBitmaps.get(4);		
		figureBitmap = loadScaledBitmap(R.drawable.slider_figure_grid, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
	}
	
	@Override
	public final void applyTheme (final RecordMode aRecordMode)
	{
		// Any other record mode falls back to the standard grid figure.
		if (aRecordMode == RecordMode.TennisVideo) {
			figureBitmap = loadScaledBitmap(R.drawable.slider_figure_grid_tennis, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
		} else {
			figureBitmap = loadScaledBitmap(R.drawable.slider_figure_grid, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
		}

		super.applyTheme(aRecordMode);
	}

}
