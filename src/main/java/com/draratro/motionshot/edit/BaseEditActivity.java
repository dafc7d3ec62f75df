/*
 * The base edit screen: it shows the clip result shared through AppSession and lets the user pick
 * an effect, adjust its frame range and preview it. onCreate counts the instance and calls
 * initViews. initViews builds the views, reads the intent extras into a new EditSettings, derives
 * the frame range around an impact time and publishes it as currentEffect. Panel changes go
 * through setState, which posts a StateUpdater on the handler. Effect changes go through
 * updateEffect, which starts playback in the DrawView and then records the settings. Subclasses
 * supply applyEffect, createEffect, isValidEffect and getSaveListener; the base applyEffect
 * throws, so onResume with a clip needs a subclass that overrides it.
 */
package com.draratro.motionshot.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.engine.SClipResult;

import java.io.File;
import java.util.ArrayList;

/**
 * Edit screen driven by EditMode. setState moves between MAIN, PREVIEW, TIME, OBJECT_COUNT and
 * EFFECT. The settings being shown live in the static currentEffect, so all instances share them.
 */
public class BaseEditActivity extends Activity {
    /**
     * Together with visible, this gates resumeEditing: while it is true, resumeEditing posts
     * nothing.
     */
    protected boolean saving = false;
    /**
     * A raw list whose elements findMatchingEffect casts to EditSettings, so any other kind of
     * element added here throws ClassCastException there.
     */
    protected ArrayList effectList = new ArrayList();
    /**
     * resumeEditing posts only while this is true; it starts out false.
     */
    protected boolean visible = false;
    protected boolean draggingStripe = false;
    protected boolean draggingFlag = false;
    protected boolean draggingTime = false;
    protected Handler handler;
    protected RelativeLayout headerLayout;
    protected VerticalFaderLayout faderLayout;
    protected RelativeLayout effectLayout;
    protected RelativeLayout progressView;
    protected TimeRangeFaderView timeRangeFader;
    protected ImageButton effectOpenButton;
    protected ImageButton effectCloseButton;
    protected ImageButton saveButton;
    protected AlertDialog dialog;
    /**
     * The runnable that onPause removes from the handler before it returns to MAIN.
     */
    protected Runnable pendingUpdate;
    protected ImageView normalImage;
    protected ImageView fadeInImage;
    protected ImageView fadeOutImage;
    protected ImageView gridImage;
    protected ImageView stripeVImage;
    protected ImageView stripeHImage;
    protected ImageView animationImage;
    protected ImageView loopAnimImage;
    protected ImageView fadeAnimImage;
    protected ImageView disappearImage;
    protected DrawView drawView;
    protected TextView startTimeView;
    protected TextView endTimeView;
    protected CharSequence startTimeText;
    protected CharSequence endTimeText;
    /**
     * Cancelled in onDestroy when set.
     */
    protected MediaSaver mediaSaver;
    protected com.draratro.motionshot.record.RecordMode captureMode;
    /**
     * Set to MAIN by the constructor and by initViews; otherwise it changes only when a posted
     * StateUpdater runs.
     */
    protected EditMode state;
    protected String targetDestination;
    protected String targetFileName;
    protected FrameRenderer frameCounter;
    protected int layoutId;

    protected int maxDurationMs;

    /**
     * Static, so a duration from an earlier intent stays in use when a later intent has no
     * "duration" extra.
     */
    protected static long durationMs = 8000L;
    /**
     * Static; initViews copies it into each new settings object as its starting effect.
     */
    protected static EffectType currentMode = EffectType.NORMAL;
    /**
     * Null until an initViews call finds a clip. showMainPanel, setEffectType, and onPause and
     * onDestroy once a drawView exists, all read its effect and so need it set.
     */
    protected static EditSettings currentEffect = null;
    /**
     * Counts instances created but not yet destroyed; isActive reads it.
     */
    protected static int activeCount = 0;

    /**
     * Static like durationMs, so a format from an earlier intent carries over when a later intent
     * has no imageFormat extra.
     */
    private static com.draratro.motionshot.video.RSColorType imageFormat = com.draratro.motionshot.video.RSColorType.YUV_420;
    /**
     * Read from AppSession once per initViews; its width and height size the DrawView, and its
     * frameNum bounds paused striped ranges.
     */
    private SClipResult clipResult;
    /**
     * Milliseconds from the start of the clip, taken from the impactTime extra and clamped before
     * use.
     */
    private int impactTime;

    /**
     * The layout and capture mode set here are defaults that a subclass constructor can replace
     * before onCreate runs initViews.
     */
    public BaseEditActivity() {
        this.state = EditMode.MAIN;
        this.layoutId = R.layout.activity_edit;
        captureMode = com.draratro.motionshot.record.RecordMode.Camera;
    }

    /**
     * True only when a clip result exists and has cache memory. The fader listeners redraw during
     * a drag only when this holds; otherwise they redraw on drag end.
     */
    protected static boolean hasCache() {
        return AppSession.getInstance().getClipResult() != null
                && AppSession.getInstance().getClipResult().hasCacheMemory;
    }

    protected static boolean isAbgr8888(com.draratro.motionshot.video.RSColorType colorType) {
        return colorType == com.draratro.motionshot.video.RSColorType.ABGR_8888;
    }


    public static final boolean isActive() {
        return activeCount > 0;
    }

    /**
     * Skipped when already visible, so repeated calls do not restart the fade. The listener
     * handles visibility.
     */
    private void fadeIn(View target) {
        if (target.getVisibility() != View.VISIBLE) {
            final AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(100);
            animation.setAnimationListener(new ShowOnStartListener(this, target));
            target.startAnimation(animation);
        }
    }

    private void fadeOut(View target) {
        // Only INVISIBLE is skipped, so a VISIBLE or GONE view runs the fade.
        if (target.getVisibility() != View.INVISIBLE) {
            final AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new HideOnEndListener(this, target));
            target.startAnimation(animation);
        }
    }

    /**
     * MAIN toggles to PREVIEW; every other handled state returns to MAIN.
     */
    protected final void resolveState() {
        // A state not listed here leaves newState null, and setState posts that null as it is.
        EditMode newState = null;
        switch (this.state) {
            case MAIN: {
                newState = EditMode.PREVIEW;
                break;
            }
            case PREVIEW:
            case TIME:
            case OBJECT_COUNT:
            case EFFECT: {
                newState = EditMode.MAIN;
                break;
            }
        }
        this.setState(newState);
    }

    /**
     * The change is posted rather than applied now. this.state only changes when StateUpdater
     * runs, so calls made before then still compare against the old state.
     */
    protected final void setState(final EditMode newState) {
        if (newState == this.state) {
            return;
        }
        // The StateUpdater runs later on the handler. The handler is created in initViews, so a
        // call before that throws NullPointerException.
        this.handler.post(new StateUpdater(this, newState));
    }

    /**
     * Works on a copy, so currentEffect keeps its old value until updateEffect replaces it;
     * mirrored is reset for the new type.
     */
    protected final void setEffectType(final EffectType effectType) {
        // The same type does nothing. currentEffect must be set, because its effect is read here
        // and the copy is made from it.
        if (currentEffect.effect != effectType) {
            final EditSettings effect = new EditSettings(currentEffect);
            effect.effect = effectType;
            effect.mirrored = false;

            // The base applyEffect throws UnsupportedOperationException, so subclasses must
            // override it before this can run.
            applyEffect(effect);
            updateEffect(effect);
            // The faders take the copy even when updateEffect returns early, for example while the
            // progress view shows; in that case currentEffect keeps the old type.
            faderLayout.applyEditState(effect);
        }
    }

    /**
     * Base returns false. When a subclass returns true, updateEffect draws createEffect's result
     * instead of the settings themselves, and showMainPanel keeps the faders hidden.
     */
    protected boolean isValidEffect(EditSettings effect) {

        return false;
    }

    /**
     * Returns the first entry in effectList that equals settings and has a sourceUri; ANIMATION
     * entries must also match outputWidth. Returns null when nothing matches.
     */
    protected final EditSettings findMatchingEffect(final EditSettings settings) {
        for (final Object object : this.effectList) {
            final EditSettings result = (EditSettings) object;
            // equals runs first, so the sourceUri and outputWidth checks only narrow entries that
            // are already equal. An ANIMATION entry 640 wide does not match a request for 480.
            boolean matches = settings.equals(result);
            if (matches) {
                if (result.effect != EffectType.ANIMATION) {
                    matches = result.sourceUri != null;
                } else {
                    matches = (result.sourceUri != null)
                            && (result.outputWidth == settings.outputWidth);
                }
                if (matches) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * The base returns null, which updateEffect would pass to playAnimation if isValidEffect
     * returned true.
     */
    protected EditSettings createEffect(EffectType effect) {
        return null;
    }

    protected void onReady() {

    }

    // Back to the main screen: hides or resets the effect list and brings the faders back.
    final void showMainPanel() {
        if (this.state == EditMode.EFFECT) {
            final RelativeLayout effectLayout = this.effectLayout;
            final int margin = com.draratro.motionshot.Util.AppUtils.getPixelSize(this,
                    R.dimen.edit_effect_list_margin_left);

            // From EFFECT the list is hidden and slides out by the left margin; the listener
            // receives that margin.
            effectLayout.setVisibility(View.INVISIBLE);
            final TranslateAnimation animation = new TranslateAnimation(0, margin, 0, 0);
            animation.setDuration(200);
            // Fill before but not after: the list is drawn at its start offset until the slide
            // begins, and returns to its layout position once the animation ends.
            animation.setFillAfter(false);
            animation.setFillBefore(true);
            animation.setAnimationListener(new LayoutSlideListener(this, effectLayout, margin));
            effectLayout.startAnimation(animation);
        } else {
            // From any other state the margin is reset directly, with no slide, and the list fades
            // in.
            final RelativeLayout.LayoutParams effectParams = (RelativeLayout.LayoutParams) this.effectLayout
                    .getLayoutParams();
            effectParams.setMargins(
                    com.draratro.motionshot.Util.AppUtils.getPixelSize(this, R.dimen.edit_effect_list_margin_left),
                    0, 0, 0);
            // The open button shows and the close button hides, the reverse of showEffectPanel.
            this.effectOpenButton.setVisibility(View.VISIBLE);
            this.effectCloseButton.setVisibility(View.GONE);
            this.effectLayout.setLayoutParams(effectParams);
            this.fadeIn(this.effectLayout);
        }

        this.fadeIn(this.headerLayout);

        // Faders return only for effects that isValidEffect rejects, and never for DISAPPEAR.
        if (!this.isValidEffect(currentEffect) && (currentEffect.effect != EffectType.DISAPPEAR)) {
            this.fadeIn(this.faderLayout);
            this.timeRangeFader.setEnabled(true);
            // Leaving TIME, the range fader is still shown, because showEditPanel does not fade it
            // out, so only its display mode is reset.
            if (this.state == EditMode.TIME) {
                this.timeRangeFader.setDisplayMode(TimeRangeDisplayMode.NORMAL);
            } else {
                // Fades in over 100 ms, the same time fadeIn uses for the header.
                this.timeRangeFader.startFade(100, Direction.IN);
            }
            // Labels are cleared here; showEditPanel restores them from startTimeText and
            // endTimeText.
            this.startTimeView.setText("");
            this.endTimeView.setText("");
        }
    }

    /**
     * Opens the effect list, reversing the EFFECT branch of showMainPanel. The list slides from
     * its left margin to zero while the header, the faders and the range fader leave over 200 ms.
     */
    protected final void showEffectPanel() {
        final RelativeLayout effectLayout = this.effectLayout;
        final int margin = com.draratro.motionshot.Util.AppUtils.getPixelSize(this,
                R.dimen.edit_effect_list_margin_left);

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) effectLayout
                .getLayoutParams();
        // The margin is zeroed first, and the animation starts offset by the old margin, so the
        // list appears to slide in from where it was.
        params.setMargins(0, 0, 0, 0);
        effectLayout.setLayoutParams(params);
        final TranslateAnimation animation = new TranslateAnimation(margin, 0, 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setFillBefore(true);
        animation.setAnimationListener(new VisibilityAnimationListener(this, effectLayout));
        effectLayout.startAnimation(animation);
        this.effectOpenButton.setVisibility(View.GONE);
        this.effectCloseButton.setVisibility(View.VISIBLE);

        this.fadeOut(this.headerLayout);
        this.fadeOut(this.faderLayout);
        this.timeRangeFader.startFade(200, Direction.OUT);
        this.timeRangeFader.setEnabled(false);
    }

    /**
     * Throws in the base, so any subclass that reaches setEffectType or onResume with a clip must
     * override it.
     */
    protected void applyEffect(EditSettings effect) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Synchronized. A null argument redraws currentEffect. Settings equal to currentEffect are
     * ignored.
     */
    protected final synchronized void updateEffect(final EditSettings settings) {
        EditSettings effect;
        // A null argument skips the equality test, so it redraws unless the progress view is up.
        if (settings == null) {
            effect = currentEffect;
        } else if (settings.equals(currentEffect)) {
            return;
        } else {
            effect = settings;
        }
        
        // Only VISIBLE counts as processing; GONE and INVISIBLE both let the update through.
        boolean isProcessing = this.progressView.getVisibility() == View.VISIBLE;
        // While the progress view is up, the request is dropped, not queued, and currentEffect
        // keeps its old value.
        if (isProcessing) {
            return;
        }

        // The progress view is shown only when neither the session cache nor the grid's cached
        // data is available.
        if (!BaseEditActivity.hasCache() && ((effect.gridSettings == null) || (effect.gridSettings.cachedData == null))) {
            this.progressView.setVisibility(View.VISIBLE);
        }

        EditSettings result = effect;
        if (this.isValidEffect(effect)) {
            result = this.createEffect(effect.effect);
        }

        // stopTimer runs before playAnimation, so the old playback is halted before the new one
        // begins.
        this.drawView.stopTimer();
        this.drawView.playAnimation(result);

        // currentEffect is set only after playback has started, so the equality check above
        // compares against what is already drawn.
        currentEffect = effect;
    }

    protected final int getFrameCount(final EditSettings settings) {
        // Paused striped settings count the clip's own frames (lastFrame, set from
        // clipResult.frameNum); all others use FrameRenderer's count.
        if (settings.paused && settings.isStriped()) {
            return settings.lastFrame;
        }

        return FrameRenderer.getFrameCount();
    }

    /**
     * The preview panel clears the header, the effect list and the range fader, then shows the
     * faders with the values of currentEffect.
     */
    protected final void showPreviewPanel() {
        this.fadeOut(this.headerLayout);
        this.fadeOut(this.effectLayout);
        this.timeRangeFader.startFade(200, Direction.OUT);
        this.timeRangeFader.setEnabled(false);
        this.fadeIn(this.faderLayout);
        this.faderLayout.applyEditState(BaseEditActivity.currentEffect);
    }

    /**
     * The range fader stays visible and switches to EDIT display; showMainPanel resets it to
     * NORMAL when the screen leaves TIME.
     */
    protected final void showEditPanel() {
        this.fadeOut(this.headerLayout);
        this.fadeOut(this.effectLayout);
        this.fadeOut(this.faderLayout);
        this.timeRangeFader.setEnabled(true);
        this.timeRangeFader.setDisplayMode(TimeRangeDisplayMode.EDIT);
        this.startTimeView.setText(this.startTimeText);
        this.endTimeView.setText(this.endTimeText);
    }

    /**
     * Unlike showPreviewPanel and showEditPanel, the header is left as it is.
     */
    protected final void hideControls() {
        this.fadeOut(this.effectLayout);
        this.fadeOut(this.faderLayout);
        this.timeRangeFader.startFade(200, Direction.OUT);
        this.timeRangeFader.setEnabled(false);
    }

    public final void scheduleUpdate() {
        // Runs 300 ms after a time drag ends.
        this.handler.postDelayed(new TimeModeHideTask(this), 300);
    }

    /**
     * An unfinished alpha fade is cancelled and the view's visibility is flipped: VISIBLE becomes
     * INVISIBLE and INVISIBLE becomes VISIBLE. Other visibilities are left alone.
     */
    protected static void cancelViewAnimation(View target) {
        Animation animation = target.getAnimation();
        if ((animation != null) && !animation.hasEnded()) {
            animation.cancel();
            if (animation instanceof AlphaAnimation) {
                if (target.getVisibility() == View.VISIBLE) {
                    target.setVisibility(View.INVISIBLE);
                } else if (target.getVisibility() == View.INVISIBLE) {
                    target.setVisibility(View.VISIBLE);
                }
            }
            // clearAnimation runs only for an animation still in progress; an animation that has
            // ended stays attached.
            target.clearAnimation();
        }
    }

    /**
     * Called by onKeyDown after the timer stops; the base does nothing.
     */
    protected void onBack() {
    }

    /**
     * Called by onResume before applyEffect(null); the base does nothing.
     */
    protected void onReload() {
    }
    
    protected final void resumeEditing() {
        // Runs only when not saving and visible, after a 100 ms delay.
        if (!(this.saving || !this.visible)) {
            // Posted every time the conditions hold, so repeated calls queue repeated
            // ApplyEffectTasks.
            this.handler.postDelayed(new ApplyEffectTask(this), 100);
        }
    }

    protected final void initViews() {
        // A Handler on the calling thread's looper, created before the clip check because
        // FinishTask, and setState from onPause, both need it.
        this.handler = new Handler();

        this.clipResult = AppSession.getInstance().getClipResult();
        // Without a clip result, only the handler exists afterwards; every view field stays null,
        // and FinishTask is posted after 1 s.
        if (this.clipResult == null) {
            this.handler.postDelayed(new FinishTask(this), 1000);
            return;
        }

        this.state = EditMode.MAIN;
        boolean isShowFailedFrame = false;

        // A subclass constructor may replace layoutId. The ids looked up below must exist in that
        // layout, except those that are checked for null.
        setContentView(this.layoutId);
        this.frameCounter = new FrameRenderer();

        this.timeRangeFader = (TimeRangeFaderView) this.findViewById(R.id.surfaceViewTimeAdjust);
        this.timeRangeFader.setup(this.captureMode, this);
        this.timeRangeFader.setFaderListener(new TimeRangeListener(this));
        this.faderLayout = (VerticalFaderLayout) this.findViewById(R.id.verticalFaderLayout);
        this.faderLayout.initViews();

        this.faderLayout.setRecordMode(this.captureMode);
        this.faderLayout.setFaderSettings(new StripeListener(this));
        this.faderLayout.setSpeedFaderSettings(new FaderListener(this));
        this.drawView = (DrawView) this.findViewById(R.id.drawView1);
        final ViewGroup.LayoutParams viewParams = this.drawView.getLayoutParams();
        final com.draratro.motionshot.Util.Resolution screenSize = com.draratro.motionshot.Util.AppUtils.getScreenSize(this);
        com.draratro.motionshot.Util.Resolution size = DrawView.computeSize(screenSize.height,
                clipResult.width, clipResult.height);
        viewParams.width = size.width;
        viewParams.height = size.height;
        this.drawView.setLayoutParams(viewParams);
        this.drawView.setOnClickListener(new ImageClickListener(this));
        this.drawView.setListener(new EditStateController(this));
        DrawView.init();

        final View settingView = findViewById(R.id.imageViewEditSetting);
        // The settings button is optional. The retake and save buttons, the header, the effect
        // buttons, the time labels and the progress view are not, and a layout without them throws
        // NullPointerException.
        if (settingView != null) {
            settingView.setOnClickListener(new SettingClickListener(this));
        }
        findViewById(R.id.imageButtonEditRetake).setOnClickListener(new RefreshClickListener(this));
        this.saveButton = (ImageButton) this.findViewById(R.id.imageButtonEditSave);
        // The base getSaveListener returns null, which leaves the save button without a click
        // handler until a subclass overrides it.
        this.saveButton.setOnClickListener(this.getSaveListener());
        this.headerLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutEditHeader);
        final EditSettings settings = new EditSettings();

        final Intent in = getIntent();
        if (in.hasExtra("duration")) {
            // Writes the static field, so the value carries over to later instances.
            durationMs = in.getLongExtra("duration", 8000);
        }
        if (in.hasExtra("imageFormat")) {
            // The YUV_420 code is the fallback when the extra holds something other than an int.
            imageFormat = com.draratro.motionshot.video.RSColorType.fromCode(
                    in.getIntExtra("imageFormat", com.draratro.motionshot.video.RSColorType.toCode(com.draratro.motionshot.video.RSColorType.YUV_420)));
        }
        if (in.hasExtra("targetDestination")) {
            this.targetDestination = in.getStringExtra("targetDestination");
        }
        if (in.hasExtra("targetFileName")) {
            this.targetFileName = in.getStringExtra("targetFileName");
        }
        if (in.hasExtra("isShowFailedFrame")) {
            isShowFailedFrame = in.getBooleanExtra("isShowFailedFrame", false);
        }
        // A failed-frame request pauses playback. With a striped effect, getFrameCount then counts
        // the clip's frameNum frames, stored as lastFrame just below.
        settings.paused = isShowFailedFrame;
        settings.colorFormat = imageFormat;

        // ABGR_8888 clips are limited to 4000 ms and all others to 8000 ms; this bound caps the
        // time labels.
        if (BaseEditActivity.isAbgr8888(imageFormat)) {
            this.maxDurationMs = 4000;
        } else {
            this.maxDurationMs = 8000;
        }

        // Must come before the getFrameCount call below, which may return lastFrame.
        settings.lastFrame = clipResult.frameNum;
        settings.effect = currentMode;
        // endFrame is an inclusive index, hence count − 1.
        settings.endFrame = this.getFrameCount(settings) - 1;
        settings.startFrame = 0;
        settings.frameStep = 3;
        settings.spacing = 4;
        settings.columns = 1;
        settings.durationMs = durationMs;
        settings.outputWidth = com.draratro.motionshot.Util.AppPrefs.getClampedAnimationWidth(this, clipResult.width);
        settings.frameRate = FrameRenderer.getFrameCount() / ((durationMs + 1) / 1000.0f);
        // A non-positive duration would divide by zero, so 15 fps is used. Otherwise the rate is
        // (frames + 2) per second, capped at 15. Example: 100 frames over 8000 ms gives 102 / 8 =
        // 12.75 fps.
        if (durationMs <= 0) {
            settings.frameRate = 15;
        } else {
            settings.frameRate = (FrameRenderer.getFrameCount() + 2) / (durationMs / 1000.0f);
        }
        if (settings.frameRate > 15) {
            settings.frameRate = 15;
        }
        if (in.hasExtra("impactTime")) {
            this.impactTime = in.getIntExtra("impactTime", 8000);
            // Clamped to [100, durationMs − 100]. Example: 8000 ms with impactTime 8000 gives
            // 7900.
            if (this.impactTime > durationMs - 100) {
                this.impactTime = (int) (durationMs - 100);
            } else {
                if (this.impactTime < 100) {
                    this.impactTime = 100;
                }
            }

            // The milliseconds between the impact and the end of the clip. After clamping, both
            // this and impactTime are at least 100.
            int beforeImpact = (int) (durationMs - this.impactTime);

            // With at least 1 s on both sides, the range is impact ± 1 s in frames. Example: 120
            // frames, 8000 ms, impact 4000 gives 120·3000/8000 = 45 and 120·5000/8000 = 75.
            if ((this.impactTime >= 1000) && (beforeImpact >= 1000)) {
                // Integer division truncates: 120 frames times 3000 over 8000 is exactly 45, while
                // 100 frames times 3000 over 8000 gives 37.
                settings.startFrame = (int) (this.getFrameCount(settings) * (this.impactTime - 1000) / durationMs);
                settings.endFrame = (int) (this.getFrameCount(settings) * (this.impactTime + 1000) / durationMs);
            } else {
                // Otherwise the range is symmetric around the impact, out to the nearer clip edge.
                // Example: 120 frames, 8000 ms, impact 7500 gives start (15000 − 8000)·120/8000 =
                // 105, and end stays 119.
                if (this.impactTime > beforeImpact) {
                    settings.startFrame = (int) ((this.impactTime * 2 - durationMs)
                            * (this.getFrameCount(settings)) / durationMs);
                } else {
                    // Example: 120 frames, 8000 ms and an impact at 500 ms give an end of
                    // 500·2·120/8000 = 15, while the start stays 0.
                    settings.endFrame = (int) (this.impactTime * 2 * (this.getFrameCount(settings))
                            / durationMs);
                }
            }

            // Keeps both ends within 0..count − 1.
            settings.startFrame = (settings.startFrame > 0) ? settings.startFrame : 0;
            // Example: 120 frames with an impact at 7000 ms take the first branch, giving an end
            // of 120·8000/8000 = 120, which is cut to 119.
            settings.endFrame = (settings.endFrame < this.getFrameCount(settings)) ? settings.endFrame
                    : this.getFrameCount(settings) - 1;
        }
        // Published to the static field for every instance, and used by the listeners as the base
        // for their copies.
        currentEffect = settings;

        // Each effect button is optional in the layout; a missing one is skipped.
        this.normalImage = (ImageView) this.findViewById(R.id.imageViewNormal);
        if (this.normalImage != null) {
            this.normalImage.setOnClickListener(new NormalModeClickListener(this));
        }
        this.fadeInImage = (ImageView) this.findViewById(R.id.imageViewFadeIn);
        if (this.fadeInImage != null) {
            this.fadeInImage.setOnClickListener(new FadeInClickListener(this));
        }
        this.fadeOutImage = (ImageView) this.findViewById(R.id.imageViewFadeOut);
        if (this.fadeOutImage != null) {
            this.fadeOutImage.setOnClickListener(new FadeOutClickListener(this));
        }
        this.gridImage = (ImageView) this.findViewById(R.id.imageViewGrid);
        if (this.gridImage != null) {
            this.gridImage.setOnClickListener(new GridClickListener(this));
        }
        this.stripeVImage = (ImageView) this.findViewById(R.id.imageViewStripeV);
        if (this.stripeVImage != null) {
            this.stripeVImage.setOnClickListener(new StripeVerticalClickListener(this));
        }
        this.stripeHImage = (ImageView) this.findViewById(R.id.imageViewStripeH);
        if (this.stripeHImage != null) {
            this.stripeHImage.setOnClickListener(new StripeHorizontalClickListener(this));
        }
        this.animationImage = (ImageView) this.findViewById(R.id.imageViewAnimation);
        if (this.animationImage != null) {
            this.animationImage.setOnClickListener(new AnimationClickListener(this));
        }
        this.loopAnimImage = (ImageView) this.findViewById(R.id.imageViewLoopanim);
        if (this.loopAnimImage != null) {
            this.loopAnimImage.setOnClickListener(new LoopAnimClickListener(this));
        }
        this.fadeAnimImage = (ImageView) this.findViewById(R.id.imageViewFadeanim);
        if (this.fadeAnimImage != null) {
            this.fadeAnimImage.setOnClickListener(new FadeAnimClickListener(this));
        }

        this.disappearImage = (ImageView) this.findViewById(R.id.imageViewDisappear);
        if (this.disappearImage != null) {
            this.disappearImage.setOnClickListener(new DisappearClickListener(this));
        }

        this.effectOpenButton = (ImageButton) this.findViewById(R.id.effectOpenButton);
        // Touch listeners rather than click listeners open and close the effect list.
        this.effectOpenButton.setOnTouchListener(new EffectTouchListener(this));
        this.effectCloseButton = (ImageButton) this.findViewById(R.id.effectCloseButton);
        this.effectCloseButton.setOnTouchListener(new MainTouchListener(this));
        this.effectLayout = (RelativeLayout) this.findViewById(R.id.relativeLayoutEffect);

        this.startTimeText = com.draratro.motionshot.Util.AppUtils.formatSecondsCentis(0, 0);
        this.endTimeText = com.draratro.motionshot.Util.AppUtils.formatSecondsCentis(durationMs,
                this.maxDurationMs);
        this.startTimeView = (TextView) this.findViewById(R.id.textViewStartTime);
        this.endTimeView = (TextView) this.findViewById(R.id.textViewEndTime);
        this.progressView = (RelativeLayout) this.findViewById(R.id.editProgressView);
        // Hidden at the start, so the first updateEffect is not dropped as processing.
        this.progressView.setVisibility(View.GONE);
        this.progressView.setOnTouchListener(new NoOpTouchListener(this));
        this.endTimeView.setText(com.draratro.motionshot.Util.AppUtils.formatSecondsCentis(durationMs,
                this.maxDurationMs));

        // NormalEffectTask is posted 3 s after setup.
        this.handler.postDelayed(new NormalEffectTask(this), 3000);

        // A hook for subclasses, reached only when a clip was found and every required view
        // exists.
        onInitViews();
    }

    protected void onInitViews() {
    }
    
    protected View.OnClickListener getSaveListener() {
        return null;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initViews, so the window is fullscreen before its content is set.
        com.draratro.motionshot.Util.AppUtils.setFullscreen(this);
        // Incremented before initViews, so isActive is true even when initViews finds no clip and
        // posts FinishTask.
        BaseEditActivity.activeCount++;

        this.initViews();
    }

    @Override
    public void onDestroy() {
        // Paired with the increment in onCreate.
        BaseEditActivity.activeCount--;

        // Clears the shared clip result; a later instance without a new result gets no views.
        AppSession.getInstance().setClipResult(null);

        super.onDestroy();

        if (this.mediaSaver != null) {
            // A save still running is cancelled along with the screen.
            this.mediaSaver.cancel();
        }
        if (this.drawView != null) {
            // The timer is stopped only for animation effects, judged by the shared currentEffect,
            // which a later instance may have replaced.
            if (EditSettings.isAnimation(BaseEditActivity.currentEffect.effect)) {
                this.drawView.stopTimer();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only once drawView exists. Other keys return false without reaching the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.drawView != null)) {
            // The timer is stopped before onBack, so a subclass that leaves the screen finds
            // playback already halted.
            this.drawView.stopTimer();
            
            this.onBack();
            
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.drawView != null) {
            if (EditSettings.isAnimation(BaseEditActivity.currentEffect.effect)) {
                this.drawView.stopTimer();
            }
        }
        // Pending updates are dropped and the screen is sent back to MAIN.
        this.handler.removeCallbacks(this.pendingUpdate);
        // Posted, so the switch to MAIN happens when the handler next runs, after onPause has
        // returned.
        this.setState(EditMode.MAIN);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final com.draratro.motionshot.engine.SClipResult result = AppSession.getInstance().getClipResult();
        if (result == null) {
            // Returns before any view is touched when no clip result is stored.
            return;
        }

        final File dir = com.draratro.motionshot.Util.StorageUtils.getCurrentOrDefaultDir(this);
        // A missing storage directory closes the screen.
        if ((dir == null) || !dir.exists()) {
            finish();
            return;
        }

        // onReload runs before applyEffect(null), so a subclass can refresh its data first.
        this.onReload();


        // Null is passed here, so an override must accept it.
        this.applyEffect(null);
        // Editing resumes only when no dialog is showing.
        if ((this.dialog == null) || !this.dialog.isShowing()) {
            this.resumeEditing();
        }
    }
}
