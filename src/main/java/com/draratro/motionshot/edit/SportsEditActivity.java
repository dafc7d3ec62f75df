/*
 * Sets up the shared edit screen for tennis video. onCreate fills in the layout, record mode and
 * default effect before calling the base onCreate, and the overrides then supply the tennis
 * thumbnails, the fader range, the back confirmation dialog and the save listener. A new intent
 * reloads the views and the effect. On resume the screen closes when the session holds no clip
 * result.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.record.RecordMode;

public class SportsEditActivity extends BaseEditActivity {

	// creates and initializes the effect processor only once
	static void createEffectProcessor(SportsEditActivity activity, SaveCallback callback) {
		// The null check makes later calls do nothing once a saver exists, so a different callback
		// or destination passed afterwards is ignored.
		if (activity.mediaSaver == null) {
			activity.mediaSaver = new MediaSaver();
			activity.mediaSaver.saveFromStart(currentEffect, activity, activity.frameCounter, callback, activity.targetDestination, activity.targetFileName);
		}
	}

	@Override
	protected final void onReady() {
		// for SportsEdit
		timeRangeFader.clearAnimation();
		cancelViewAnimation(faderLayout);
		cancelViewAnimation(headerLayout);
		cancelViewAnimation(effectLayout);
		cancelViewAnimation(endTimeView);
		cancelViewAnimation(startTimeView);
	}
	
	@Override
	protected final void applyEffect(EditSettings effect) {
		// A null argument falls back to currentEffect.
		if (effect == null) {
			effect = currentEffect;
		}
		
		// set thumbnails to ImageView.
		switch (effect.effect) {
			case STRIPE_V:
				gridImage.setImageResource(R.drawable.effect_grid_nr_tennis);
				stripeVImage.setImageResource(R.drawable.effect_stripe_v_pr_tennis);
				effectOpenButton.setImageResource(R.drawable.effect_close_stripe_v_tennis);
				break;
	
			case GRID:
				gridImage.setImageResource(R.drawable.effect_grid_pr_tennis);
				stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr_tennis);
				effectOpenButton.setImageResource(R.drawable.effect_close_grid_tennis);
				break;
	
			// Other effect types leave the current thumbnails as they are.
			default:
				break;
	
		}
		
		double startDispPosition;
		double endDispPosition;
		
		// A range of at most one frame that touches the end is pinned to 1.0, and one that touches
		// the start is pinned to 0.0. For example, frames 99 to 100 of 100 show at 1.0 and 1.0
		// instead of 0.99 and 1.0.
		if ((effect.endFrame == getFrameCount(effect)) && ((effect.endFrame - effect.startFrame) <= 1)) {
			startDispPosition = 1.0;
			endDispPosition = 1.0;
		} else if ((effect.startFrame == 0) && ((effect.endFrame - effect.startFrame) <= 1)) {
			startDispPosition = 0.0;
			endDispPosition = 0.0;
		} else {
			// Otherwise positions are fractions of the frame count: frames 25 to 75 of 100 give
			// 0.25 and 0.75.
			startDispPosition = (double)effect.startFrame / (double)getFrameCount(effect);
			endDispPosition = (double)effect.endFrame / (double)getFrameCount(effect);
		}
		
		timeRangeFader.setRange(startDispPosition, endDispPosition);
	}
	
	@Override
	protected final void onBack() {
		
		int title = 0;
		int message = 0;
		
		// dialog text settings
		switch (captureMode) {
			case Camera:
				title = R.string.edit_back_title;
				message = R.string.edit_back_message;
				break;
	
			case Video:
				title = R.string.edit_back_title;
				message = R.string.edit_back_message_video;
				break;
	
			case TennisVideo:
				title = R.string.edit_back_title_sports;
				message = R.string.edit_back_message_sports;
				break;
		}
		
		// show dialog
		AlertDialog.Builder dialog = new FullscreenAlertBuilder(this)
				.setTitle(getResources().getText(title))
				.setMessage(getResources().getText(message))
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(getResources().getText(R.string.ok), new DiscardConfirmListener(this))
				.setNegativeButton(getResources().getText(R.string.cancel),	new KeepEditingListener(this));
		
		// A dialog is not shown while the activity is already finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}
	
	@Override
	protected final void onInitViews() {
		faderLayout.applyEditState(currentEffect);
	}
	
	@Override
	protected final View.OnClickListener getSaveListener() {
		return new NavigateClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate runs, so they are already in place during the
		// base creation steps.
		layoutId = R.layout.activity_sports_edit;
		captureMode = RecordMode.TennisVideo;
		currentMode = EffectType.STRIPE_V;
		
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls return this intent rather than the one that first started the
		// activity.
		setIntent(intent);
		
		initViews();
		updateEffect(null);		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppSession session = AppSession.getInstance();
		if (session.getClipResult() == null) {
			// With no clip result in the session, the activity closes only when activeCount is
			// below 2.
			if (activeCount < 2) {
				finish();
			}
		}
	}
}
