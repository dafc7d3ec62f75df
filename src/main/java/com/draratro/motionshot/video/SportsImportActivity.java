/*
 * Imports a video given by a tennis import intent, decodes a segment of it through the
 * DecoderView, analyzes the decoded frames and opens the sports edit screen. onCreate reads the
 * intent and builds a RecordAnalyzeController with a SportsAnalyzeListener, plus a
 * SportsFrameCallback as frame sink; onResume then posts a SportsStartTask unless the state, a
 * running decode or the terms dialog holds it back. setImportState drives the flow: Ready falls
 * straight through to Recording, which starts recording and decoding at targetMillis, and
 * startAnalyze moves to Analyzing once the ImageSaver is idle. launchEdit ends the flow in
 * Analyzed.
 */
package com.draratro.motionshot.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.BillingConstants;
import com.draratro.motionshot.Util.ImageSaver;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.edit.SportsEditActivity;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.record.CaptureEvent;
import com.draratro.motionshot.record.RecordAnalyzeController;
import com.draratro.motionshot.record.RecordMode;

import java.io.File;

//----------------------------------------------------------------
//!	@class	SportsImportActivity
//!	@brief	Class of activity sports video import.
//----------------------------------------------------------------
public class SportsImportActivity extends Activity {

	private Handler uiHandler;
	/**
	 * Terms dialog shown on first launch; while it is showing, onResume starts nothing and onPause
	 * finishes the activity.
	 */
	private AlertDialog importDialog;

	ImageSaver imageSaver = new ImageSaver();

	// Intent parameters.
	Uri videoUri;

	int analyzeCount;
	/**
	 * Decoded frame count; zeroed by resetToReady, passed to the analysis, and hasEnoughFrames
	 * needs at least 6.
	 */
	int frameCount = 0;
	int retryCount;
	long sourceDurationMs;
	long currentTime;
	int frameWidth;
	int frameHeight;
	long startOffsetMs = 0;
	int impactTime;
	int importDuration;
	String targetDestination;
	String targetFileName;

	protected boolean touchEnabled = false;

	// Import layout views.
	DecoderView decoderView;
	protected long recordDuration;
	FrameSink importer;
	protected long targetMillis;

	// Analyze functions.
	RecordAnalyzeController recordController;

	/**
	 * Starts as Unknown, which lets onResume schedule the first decode.
	 */
	ImportState importState = ImportState.Unknown;

	//------------------------------------------------------------
	//!	@brief	Import video JPEGs.
	//! This function must be run in UI thread.
	//------------------------------------------------------------
	final void scheduleAnalysis() {

		// Nothing is posted until readIntent has set a URI.
		if (this.videoUri != null) {
			this.uiHandler.post(new SportsStartTask(this));
		}
	}

	//------------------------------------------------------------
	//!	@brief	Set start target time to analyze timeline.
	//------------------------------------------------------------
	private void setTargetMillis(long targetMillis) {
		this.targetMillis = targetMillis;
	}

	//------------------------------------------------------------
	//!	@brief	Read intent for input parameters.
	//------------------------------------------------------------
	private void readIntent(Intent _intent) {

		Intent intent = _intent;
		if (intent != null) {

			Bundle bundle = intent.getExtras();
			// Only this action reads extras; any other action leaves the fields as they were, so a
			// later intent with another action keeps the earlier URI and times.
			if (intent.getAction().compareToIgnoreCase(
					"com.draratro.motionshot.action.import.TENNIS") == 0) {
				if (bundle != null) {

					this.videoUri = Uri.parse(bundle.getString("uri"));

					// startTime and impactTime become 0 when the extra is absent, as Bundle.getInt
					// defaults. importDuration defaults to the 4000 ms of a video import, since the
					// progress divides by it.
					this.targetMillis = bundle.getInt("startTime");
					this.impactTime = bundle.getInt("impactTime");
					this.importDuration = bundle.getInt("importDuration", 4000);

					// The height is kept at 16:9 of the width with integer division, e.g. the
					// default 1280 gives 720 and 1920 gives 1080.
					BillingConstants.maxResolutionWidth = bundle.getInt("maxResolutionWidth",
							1280);
					BillingConstants.maxResolutionHeight = (BillingConstants.maxResolutionWidth * 9) / 16;

					this.targetDestination = bundle
							.getString("targetDestination");
					this.targetFileName = bundle.getString("targetFileName");
				}
			}

			// Thrown for a non-null intent that left no URI; a null intent returns without this
			// check.
			if (this.videoUri == null) {
				throw new IllegalArgumentException("video URI is null. ");
			}
		}

	}

	//------------------------------------------------------------
	//!	@brief	Open the edit screen with the analyzed clip.
	//------------------------------------------------------------
	static void launchEdit(SportsImportActivity activity) {
		Intent intent = new Intent(activity, SportsEditActivity.class);
		// FLAG_ACTIVITY_FORWARD_RESULT hands the edit screen's result to whoever started this
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("duration", activity.recordDuration);
		intent.putExtra("impactTime", activity.impactTime);
		intent.putExtra("targetDestination", activity.targetDestination);
		intent.putExtra("targetFileName", activity.targetFileName);
		intent.putExtra("isShowFailedFrame", true);

		RSColorType colorType = activity.recordController.getParams().colorType;
		intent.putExtra("imageFormat", RSColorType.toCode(colorType));

		intent.setAction(Intent.ACTION_VIEW);

		activity.startActivity(intent);
		// Analyzed only stores the state; the controller's resources are released after the edit
		// screen has been started.
		activity.setImportState(ImportState.Analyzed);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.recordController.releaseResources();
	}

	//------------------------------------------------------------
	//!	@brief	Release the decoder and start analyzing the decoded frames.
	//------------------------------------------------------------
	static void startAnalyze(SportsImportActivity activity, int width, int height, long duration) {
		// finalize is called directly to stop the decoder, and any Throwable is swallowed so the
		// analysis still starts.
		try {
			if (activity.decoderView != null) {
				activity.decoderView.finalize();
			}
		} catch (Throwable e) {

		}
		// The frames must be written before the analysis reads them.
		while (activity.imageSaver.isRunning()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		File cacheDir = StorageUtils.getCurrentOrDefaultDir(activity);
		AnalyzeParams params = new AnalyzeParams();
		params.width = width;
		params.height = height;
		params.frameCount = activity.frameCount;
		params.isExposureLocked = true;
		params.cacheDir = cacheDir;
		params.colorType = RSColorType.ABGR_8888;
		// Analyzing is set first so the controller's elapsed time is updated before the analysis
		// begins.
		activity.setImportState(ImportState.Analyzing);
		activity.recordController.startAnalyze(params);
	}

	static AlertDialog getAnalyzeDialog(SportsImportActivity activity) {
		// Always null, so SportsAnalyzeListener never has a dialog to dismiss.
		return null;
	}

	//------------------------------------------------------------
	//!	@brief	Finish video import, and restore decoder and preview to ready
	// state.
	//------------------------------------------------------------
	final void resetToReady() {

		// Because the Ready branch switches straight to Recording, this restarts recording and
		// decoding at targetMillis with a zeroed frame count.
		this.frameCount = 0;
		this.setImportState(ImportState.Ready);
	}

	static boolean hasEnoughFrames(SportsImportActivity activity) {
		return activity.frameCount > 5;
	}

	//------------------------------------------------------------
	//!	@brief	Set video import state.
	// @param	importState	ImportState
	//------------------------------------------------------------
	protected final void setImportState(ImportState importState) {

		// Recording and Analyzing store the new state at the end; Ready returns early because its
		// recursive call has already stored Recording.
		switch (importState) {
		case Recording:
			this.recordController.setRecordState(CaptureEvent.Recording,
					RecordMode.TennisVideo);

			this.recordController.setDurationMs(importDuration);
			// startRecording gets targetMillis as it is before the clamp below.
			this.recordController.startRecording(this.targetMillis);

			// if video duration is zero or only one frame, reset decode offset
			// to 0.
			if (this.sourceDurationMs < 500) {
				// Under 500 ms the decoder starts at 0 while targetMillis is kept as it was.
				this.startOffsetMs = 0;
				this.decoderView.setStartMillis(0);
			} else {
				// if start equals to end, modify start offset.
				if (this.sourceDurationMs - this.targetMillis < 1000) {
					// Example: sourceDurationMs 3000 with target 2500 leaves 500 < 1000, so the
					// target becomes 2000; sourceDurationMs 800 gives max(0, -200) = 0.
					this.setTargetMillis(Math.max(0, this.sourceDurationMs - 1000));
				}
				this.decoderView.setStartMillis(this.targetMillis);
			}
			this.decoderView.setPreviewMode(false);
			this.decoderView.startDecode();
			break;
		case Analyzing:

			this.recordController.updateElapsedTime();
			break;
		case Ready:

			this.recordController.releaseCamera();

			this.recordController.resetUi();

			// Re-stores the same target, then enters Recording through the recursive call, which
			// starts recording and decoding.
			this.setTargetMillis(this.targetMillis);
			this.importState = ImportState.Recording;
			this.setImportState(this.importState);
			return;
		default:
			break;
		}

		this.importState = importState;
	}

	@Override
	public void onBackPressed() {
		
		// デコードスレッドが動いていたら終了させる
		try{
			if(this.decoderView != null){
				if (this.decoderView.isDecoding()) {
						this.decoderView.finalize();
				}
			}
		}catch(Throwable e){
			
		}

		// Recording closes the activity, Analyzing leaves the choice to the controller's back
		// dialog, and other states take the default back handling.
		switch (this.importState) {
		case Recording:
			finish();
			break;
		case Analyzing:
			this.recordController.showBackDialog();
			break;
		default:
			super.onBackPressed();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.uiHandler = new Handler();

		setContentView(R.layout.activity_sports_import);

		// On first launch the terms dialog is shown with back-cancel turned off, with
		// SportsOkListener and SportsFinishListener on its buttons.
		if (AppPrefs.isFirstLaunch(this)) {
			AlertDialog.Builder dialogBuilder = AppUtils.createTermsDialog(this);
			dialogBuilder.setPositiveButton(R.string.ok, new SportsOkListener(this))
					.setNegativeButton(R.string.cancel, new SportsFinishListener(this)).setCancelable(false);

			if (!isFinishing()) {
				this.importDialog = dialogBuilder.show();
			}
		}
		
		this.decoderView = (DecoderView) findViewById(R.id.DecoderView);

		readIntent(getIntent());

		// Analyze interface.
		this.recordController = new RecordAnalyzeController(this, new SportsAnalyzeListener(this),
				RecordMode.TennisVideo);
		this.recordController.resetUi();

		this.recordController.resetUi();

		this.importer = new SportsFrameCallback(this);

	}

	@Override
	public void onDestroy() {
		try{
			if(this.decoderView != null){
				if (this.decoderView.isDecoding()) {
						this.decoderView.finalize();
				}
			}
		}catch(Throwable e){
			
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The target goes back to 0 before the new intent is read; readIntent sets it again from
		// startTime only for the tennis action.
		this.setTargetMillis(0);
		readIntent(intent);
		this.recordController.resetUi();
	}

	@Override
	protected void onPause() {
	
		// Leaving while the terms dialog is still up finishes the activity.
		if(importDialog != null){
			if(importDialog.isShowing()){
				finish();
			}
		}
		
		
		switch (this.importState) {
		case Recording:
			// resetToReady restarts recording, and finish then closes the activity.
			resetToReady();
			finish();
			break;
		default:
			break;
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		switch (this.importState) {
		case Recording:
		case Analyzing:
			break;
		default:
			// Decoding is scheduled only when the decoder is idle and the terms dialog is absent
			// or dismissed.
			if (!this.decoderView.isDecoding()) {
				if(importDialog == null || !importDialog.isShowing()){
					this.scheduleAnalysis();
				}
			}
			break;
		}
	}

}
