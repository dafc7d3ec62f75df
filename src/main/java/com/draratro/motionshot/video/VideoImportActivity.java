package com.draratro.motionshot.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.BillingConstants;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.ImageSaver;
import com.draratro.motionshot.Util.StorageUtils;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.record.CaptureEvent;
import com.draratro.motionshot.record.RecordAnalyzeController;
import com.draratro.motionshot.record.RecordMode;

import java.io.File;

//----------------------------------------------------------------
//!	@class	VideoImportActivity
//!	@brief	Class of acitivity Video import.
//----------------------------------------------------------------
public class VideoImportActivity extends Activity {

	/**
	 * Created in onCreate on the UI thread, so the ProcessTask posted by restartDecoding runs
	 * there.
	 */
	Handler uiHandler;

	ImageSaver imageSaver = new ImageSaver();

	// Intent parameters.
	Uri videoUri;

	boolean analyzing;
	int analyzeCount;
	/**
	 * Decoded frame count; zeroed by resetToReady, passed to the analysis, and used by launchEdit
	 * to scale the duration.
	 */
	int frameCount = 0;
	int retryCount;
	/**
	 * Start of the recorded segment; Recording sets it and returnToPreview moves the decoder back
	 * to it.
	 */
	long startOffsetMs = 0;

	protected boolean busy = false;		// タッチ禁止フラグ

	// Import layout views.
	private ImageButton backButton;
	ImageButton captureButton;
	DecodeSeekView seekView;
	DecoderView decoderView;
	protected boolean seekEnabled;
	protected boolean previewPaused;
	protected long recordDuration;
	private TextView recordEndView;
	FrameSink importer;
	/**
	 * Video length, used for the time labels and to clamp the start in Recording.
	 */
	long durationMillis;
	private ImageButton forwardButton;
	private ImageButton nextButton;
	private ImageButton rewindButton;
	TextureView previewTexture;
	/**
	 * Frame painted by drawPreview; every target change clears it, so the preview shows black
	 * until a new frame is set.
	 */
	Bitmap previewBitmap;
	private TextView recordTimeView;
	protected long targetMillis;

	// Analyze functions.
	RecordAnalyzeController recordController;

	private AlertDialog partialFailDialog;
	AlertDialog analyzeDialog;

	/**
	 * Starts as Unknown, which lets onResume start the first decode.
	 */
	ActivityMode importState = ActivityMode.Unknown;

	//------------------------------------------------------------
	//!	@brief	Set start target time to analyze timeline.
	//------------------------------------------------------------
	private void setTargetMillis(long targetMillis) {
		// Needs recordTimeView and seekView, which is why onCreate calls it only after both are
		// found.
		this.targetMillis = targetMillis;
		recordTimeView.setText(AppUtils.formatDurationHms(targetMillis,
				durationMillis));
		seekView.setPosition((int) targetMillis);
		seekView.redraw();
		previewBitmap = null;
	}

	//------------------------------------------------------------
	//!	@brief	Read intent for input parameters.
	//------------------------------------------------------------
	private void readIntent(Intent _intent) {
		Intent intent = _intent;

		if (intent != null) {
			String action = intent.getAction();

			String type = intent.getType();
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				if (type.startsWith("video/")) {
					this.videoUri = (Uri) intent
							.getParcelableExtra(Intent.EXTRA_STREAM);
				}
			} else {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Any other intent, including a share without a type, reads the "uri" extra.
					this.videoUri = Uri.parse(bundle.getString("uri"));
				}
			}

			if (this.videoUri == null) {
				throw new IllegalArgumentException("video URI is null. ");
			}

			// A fixed 1280 wide, giving 1280 * 9 / 16 = 720 high.
			BillingConstants.maxResolutionWidth = 1280;
			BillingConstants.maxResolutionHeight = (BillingConstants.maxResolutionWidth * 9) / 16;
		}
	}

	//------------------------------------------------------------
	//!	@brief	Release the decoder and start analyzing the decoded frames.
	//------------------------------------------------------------
	static void startAnalyze(VideoImportActivity activity, int width, int height, long duration) {
		// finalize stops the decoder directly; any Throwable is swallowed so the analysis still
		// starts.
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
		activity.setImportState(ActivityMode.Analyzing);
		activity.recordController.startAnalyze(params);
	}

	/**
	 * Lets other classes of the package reach the private setter, which also moves the seek bar
	 * and time label.
	 */
	static void updateTargetMillis(VideoImportActivity activity, long targetMillis) {
		activity.setTargetMillis(targetMillis);
	}

	//------------------------------------------------------------
	//!	@brief	Import video JPEGs.
	//! This function must be run in UI thread.
	//------------------------------------------------------------
	final void restartDecoding() {
		if (this.videoUri != null) {
			// Posted rather than run at once, so the decode starts on a later pass of the UI
			// thread's loop.
			this.uiHandler.post(new ProcessTask(this));
		}
	}

	//------------------------------------------------------------
	//!	@brief	Finish video import, and restore decoder and preview to ready
	// state.
	//------------------------------------------------------------
	final void resetToReady() {
		this.frameCount = 0;
		this.setImportState(ActivityMode.Ready);
	}

	static void hidePreview(VideoImportActivity activity) {
		activity.previewTexture.setVisibility(View.INVISIBLE);
	}

	//------------------------------------------------------------
	//!	@brief	Draw preview of import video.
	//------------------------------------------------------------
	@SuppressWarnings("deprecation")
	final void drawPreview() {
		previewTexture.setVisibility(View.VISIBLE);
		// lockCanvas returns null when the surface is not available, and then nothing is drawn.
		Canvas canvas = this.previewTexture.lockCanvas();
		if (canvas != null) {
			if (this.previewBitmap == null) {
				canvas.drawColor(Color.BLACK);
				previewTexture.unlockCanvasAndPost(canvas);
			} else {
				float scaleFactor = 1;
				// A bitmap narrower than the canvas is scaled to the canvas height: 640x480 on
				// 1280x720 scales by 1.5 to 960x720. A wider or equal bitmap keeps scale 1.
				if (this.previewBitmap.getWidth() < canvas.getWidth()) {
					float widthFactor = (float) (canvas.getHeight())
							/ this.previewBitmap.getHeight();
					scaleFactor = widthFactor;
				}
				Rect srcRect = new Rect(0, 0, this.previewBitmap.getWidth(),
						this.previewBitmap.getHeight());
				Rect dstRect = new Rect(0, 0,
						(int) (this.previewBitmap.getWidth() * scaleFactor),
						(int) (this.previewBitmap.getHeight() * scaleFactor));
				// Centers horizontally: 960 wide on 1280 gives originX -160, so the image spans
				// 160 to 1120; a 1920 wide bitmap on 1280 gives originX 320 and is cropped by 320
				// on each side.
				if (canvas.getWidth() != this.previewBitmap.getWidth()) {
					int originX = (dstRect.width() - canvas.getWidth()) / 2;
					dstRect.left -= originX;
					dstRect.right -= originX;
				}
				canvas.drawBitmap(this.previewBitmap, srcRect, dstRect,
						new Paint());
				previewTexture.unlockCanvasAndPost(canvas);
				previewTexture.setVisibility(View.VISIBLE);
			}
		}
	}

	//------------------------------------------------------------
	//!	@brief	Show the dialog telling that the analysis failed.
	//------------------------------------------------------------
	static void showAnalyzeErrorDialog(VideoImportActivity activity) {
		// Any earlier analyze dialog is closed first; both OK and cancel go to the reset
		// listeners.
		AppUtils.dismissDialog(activity.analyzeDialog);

		AlertDialog.Builder dialogBuilder = new FullscreenAlertBuilder(activity);
		dialogBuilder.setTitle(R.string.analyze_error_title);
		dialogBuilder.setMessage(R.string.analyze_error_message_video);
		dialogBuilder.setPositiveButton(R.string.ok, new ConfirmResetClickListener(activity));
		dialogBuilder.setOnCancelListener(new ConfirmResetCancelListener(activity));

		if (!activity.isFinishing()) {
			activity.analyzeDialog = dialogBuilder.show();
		}
	}

	static AlertDialog getAnalyzeDialog(VideoImportActivity activity) {
		return null;
	}

	//------------------------------------------------------------
	//!	@brief	Open the edit screen with the analyzed clip.
	//------------------------------------------------------------
	static void launchEdit(VideoImportActivity activity) {
		Intent intent = new Intent(activity, EditActivity.class);
		long recordDuration = activity.recordDuration;
		SClipResult result = AppSession.getInstance().getClipResult();
		// The duration extra is added only when AppSession holds a clip result.
		if (result != null) {
			// For example, recordDuration 4000, frameCount 44 and frameNum 20 give 20 < 40, so the
			// duration becomes 4000 * 20 / 40 = 2000. The multiplication is done in long before
			// dividing.
			// Shorten the duration when fewer frames than decoded were analyzed.
			intent.putExtra("duration",
					result.frameNum < activity.frameCount - 4
							? recordDuration * result.frameNum / (activity.frameCount - 4)
							: recordDuration);
		}
		RSColorType colorType = activity.recordController.getParams().colorType;
		intent.putExtra("imageFormat", RSColorType.toCode(colorType));
		intent.setAction(Intent.ACTION_VIEW);
		// The edit screen's result comes back to this activity with request code 5965.
		activity.startActivityForResult(intent, 5965);
		// Analyzed only stores the state; the controller is released after the edit screen has
		// been started.
		activity.setImportState(ActivityMode.Analyzed);
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.recordController.releaseResources();
	}

	//------------------------------------------------------------
	//!	@brief	Leave recording and go back to the preview.
	//------------------------------------------------------------
	static void returnToPreview(VideoImportActivity activity) {
		// A decoder still running is moved back to startOffsetMs and the screen goes through Ready
		// to Preview; an idle one is restarted through a posted ProcessTask.
		activity.recordController.releaseCamera();
		if (activity.decoderView.isDecoding()) {
			activity.decoderView.restorePosition(activity.startOffsetMs);
			activity.setImportState(ActivityMode.Ready);
		} else {
			activity.restartDecoding();
		}
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	//------------------------------------------------------------
	//!	@brief	Drop the analysis and go back to the preview.
	//------------------------------------------------------------
	static void confirmReset(VideoImportActivity activity) {
		// Resources are released before returning to the preview, which then also releases the
		// camera.
		activity.recordController.releaseResources();
		returnToPreview(activity);
	}

	//------------------------------------------------------------
	//!	@brief	Start holding the rewind button at the target.
	//------------------------------------------------------------
	static void beginHold(VideoImportActivity activity) {
		// Jumps the decoder to the chosen start.
		activity.decoderView.seekTo(activity.targetMillis);
	}

	static boolean hasEnoughFrames(VideoImportActivity activity) {
		// More than 5, so at least 6 frames.
		return activity.frameCount > 5;
	}

	protected final void showPartialFailDialog() {
	        // Replaces any earlier partial-failure dialog; the second message line is switched to
	        // the video wording, and back does not cancel the dialog.
	        AppUtils.dismissDialog(this.partialFailDialog);

	        AlertDialog.Builder dialogBuilder = new FullscreenAlertBuilder(this);
	        dialogBuilder.setTitle(R.string.analyze_warning_title);

	        // Edit message for only video.
	        LayoutInflater inflater = getLayoutInflater();
	        View layout = inflater.inflate(R.layout.analyze_partially_failed_dialog, null);
	        TextView textView2 = (TextView) layout.findViewById(R.id.textViewDialogMessage2);
	        textView2.setText(R.string.analyze_error_message_video);
	        dialogBuilder.setView(layout);

	        dialogBuilder.setPositiveButton(R.string.ok, new PartialFailOkListener(this))
	            .setNegativeButton(android.R.string.no, new ResetClickListener(this))
	            .setOnCancelListener(new ResetCancelListener(this))
	            .setCancelable(false);

	        if (!isFinishing()) {
	            this.partialFailDialog = dialogBuilder.show();
	        }
	    }

	//------------------------------------------------------------
	//!	@brief	Set video import state.
	// @param	importState	ImportState
	//------------------------------------------------------------
	protected final void setImportState(ActivityMode importState) {
		// Every branch except Ready stores the new state at the end; Preview and Pause return
		// without change while Recording, so they leave a recording untouched.
		switch (importState) {
		case Preview:
			if (this.importState == ActivityMode.Recording)
				return;
			
			this.seekView.setVisibility(View.VISIBLE);
			this.decoderView.setPreviewMode(true);
			// Preview mode decodes for display; Pause sets preview mode without starting a decode.
			this.decoderView.startDecode();
			break;
			
		case Pause:
			if (this.importState == ActivityMode.Recording)
				return;
			this.seekView.setVisibility(View.VISIBLE);
			this.decoderView.setPreviewMode(true);
			break;
			
		case Recording:
			// Draws previewBitmap, or black when it is null, if the preview surface is hidden.
			if (previewTexture.getVisibility() != View.VISIBLE) {
				drawPreview();
			}
			this.recordController.setRecordState(CaptureEvent.Recording, RecordMode.Video);
			this.recordController.startRecording(this.targetMillis);
			forwardButton.setVisibility(View.INVISIBLE);
			rewindButton.setVisibility(View.INVISIBLE);
			this.captureButton.setVisibility(View.VISIBLE);
			this.recordEndView.setText(AppUtils.formatSecondsCentis(
					4000L, 4000L));
			// The capture button is shown but disabled when recording begins.
			this.captureButton.setEnabled(false);

			// if video duration is zero or only one frame, reset decode offset
			// to 0.
			if (durationMillis < 500) {
				// Under 500 ms both the offset and the decoder start are 0, while targetMillis and
				// the seek bar are left as they were.
				this.startOffsetMs = 0;
				this.decoderView.setStartMillis(0);
			} else {
				// if start equals to end, modify start offset.
				if (durationMillis - this.targetMillis < 1000) {
					// Example: durationMillis 3000 with target 2500 leaves 500 < 1000, so target,
					// seek bar and label move to 2000; durationMillis 800 gives max(0, -200) = 0.
					this.setTargetMillis(Math.max(0, durationMillis - 1000));
				}

				// Saved so returnToPreview can put the decoder back at this start.
				this.startOffsetMs = this.targetMillis;
				this.decoderView.setStartMillis(this.targetMillis);
			}
			this.decoderView.setPreviewMode(false);
			this.decoderView.startDecode();
			break;
		case Analyzing:
			this.captureButton.setVisibility(View.INVISIBLE);
			this.seekView.setVisibility(View.INVISIBLE);
			this.recordController.updateElapsedTime();
			break;
			
		case Ready:
			findViewById(R.id.linearLayoutActionBarEdit).setVisibility(
					View.VISIBLE);

			forwardButton.setVisibility(View.VISIBLE);
			rewindButton.setVisibility(View.VISIBLE);
			this.captureButton.setVisibility(View.INVISIBLE);
			this.recordEndView.setText(AppUtils.formatDurationHms(durationMillis, durationMillis));

			// importState is set to Preview before the recursive call; left at Recording, the
			// Preview branch would return at once and no preview decode would start.
			this.importState = ActivityMode.Preview;
			this.setImportState(this.importState);

			// Camera and UI are reset after the preview decode has been started, and the target is
			// redrawn last; the return skips the final store since Preview is already set.
			this.recordController.releaseCamera();
			this.recordController.resetUi();

			this.setTargetMillis(this.targetMillis);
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

		// Recording goes back to the preview instead of closing; Analyzing asks through the
		// controller's back dialog.
		switch (this.importState) {
		case Recording:
			resetToReady();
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

		setContentView(R.layout.activity_video_import);

		this.forwardButton = ((ImageButton) findViewById(R.id.imageButtonForward));
		this.forwardButton.setOnTouchListener(new PauseTouchListener(this));
		this.rewindButton = ((ImageButton) findViewById(R.id.imageButtonRewind));
		this.rewindButton.setOnTouchListener(new HoldTouchListener(this));
		this.decoderView = ((DecoderView) findViewById(R.id.DecoderView));

		this.seekView = ((DecodeSeekView) findViewById(R.id.seekBarVideoTime));
		this.seekView.setZOrderOnTop(true);

		this.nextButton = ((ImageButton) findViewById(R.id.imageButtonVideoNext));
		this.nextButton.setOnClickListener(new RecordClickListener(this));
		this.backButton = ((ImageButton) findViewById(R.id.imageButtonVideoBack));
		this.backButton.setOnClickListener(new BackClickListener(this));

		this.captureButton = ((ImageButton) findViewById(R.id.buttonCaptureVideo));

		this.captureButton.setVisibility(View.INVISIBLE);
		this.captureButton.setOnClickListener(new CaptureClickListener(this));

		// Import parameters.
		readIntent(getIntent());

		// Analyze interface.
		this.recordController = new RecordAnalyzeController(this,
				new VideoAnalyzeListener(this), RecordMode.Video);
		this.recordController.resetUi();

		this.recordTimeView = ((TextView) findViewById(R.id.textViewRecordTime));
		this.recordEndView = ((TextView) findViewById(R.id.textViewRecordEnd));

		// Runs only after recordTimeView and seekView exist, both of which setTargetMillis
		// updates.
		this.setTargetMillis(0);

		this.seekView.setSeekCallback(new VideoSeekListener(this));

		this.recordController.resetUi();

		this.importer = new VideoFrameCallback(this);

		this.previewTexture = (TextureView) findViewById(R.id.textureViewPreviewCache);
		previewTexture.setVisibility(View.VISIBLE);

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

		// The target, time label and seek bar go back to 0 before the new URI is read.
		this.setTargetMillis(0);

		readIntent(intent);

		this.recordController.resetUi();
	}

	@Override
	protected void onPause() {
		switch (this.importState) {
		case Recording:
			// Leaving during a recording drops it and returns to the preview state.
			resetToReady();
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
			// Decoding restarts only when the decoder is idle, so returning to a running preview
			// starts nothing new.
			if (!this.decoderView.isDecoding()) {
				this.restartDecoding();
			}
			break;
		}
	}

}
