/*
 * Hosts the edit screen's object count, object speed, grid and stripe faders plus the two buttons
 * that switch count and speed. Each FaderMode shows exactly one fader. applyEditState maps an
 * EditSettings effect onto a mode and preset index. updateFaderVisibility enables and shows that
 * mode's fader, hides the rest and records faderMode. A count/speed switch starts a button flip,
 * posts a SetFaderModeRunnable 100 ms later, and a fader flip hands its end to FaderFlipListener.
 * initViews must run once the children exist, before any other method, because it creates the
 * handler and looks up every child.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;
import com.draratro.motionshot.edit.grid.GridFaderView;
import com.draratro.motionshot.edit.grid.StripeFaderView;
import com.draratro.motionshot.record.RecordMode;

public class VerticalFaderLayout extends RelativeLayout {

    /**
     * Created in initViews and used to delay the fader step after a button flip starts.
     */
    Handler handler;

    /**
     * Hidden by initViews and shown by applyEditState only for animation effects.
     */
    private FrameLayout faderCtrlButtonFrame;

    ObjectVolumeFaderView objCountFader;
    ObjectSpeedFaderView objSpeedFader;
    ImageButton objSpeedButton;
    ImageButton objCountButton;
    GridFaderView gridFader;
    StripeFaderView stripeFader;

    FlipAnimation stripeFlipAnimation;
    /**
     * Assigned by FaderFlipListener when the first half of a fader flip ends.
     */
    FlipAnimation faderFlipBackAnimation;
    /**
     * Each flip keeps its animation here so the next flip can cancel it first.
     */
    FlipAnimation buttonFlipAnimation;
    FlipAnimation faderFlipAnimation;
    /**
     * Mode last applied by updateFaderVisibility, starting at OBJCOUNT; applyEditState reads it to
     * keep the speed fader for animations.
     */
    FaderMode faderMode = FaderMode.OBJCOUNT;

    /**
     * Set by setFaderSettings; FaderFlipListener reports stripe values through it.
     */
    protected FaderCallback faderCallback;

    /**
     * Changed only to TennisVideo by setRecordMode, and passed to the stripe figure on every
     * stripe display.
     */
    private RecordMode recordMode = RecordMode.Camera;

    /**
     * フェーダーの設定値
     */
    protected double value;

    /**
     * Constructor
     */
    public VerticalFaderLayout(Context context) {
        super(context);
    }

    public VerticalFaderLayout(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public VerticalFaderLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }

    /**
     * Only a started animation is cancelled; a null field or one that never ran is skipped, so
     * callers can pass fields that are not yet assigned.
     */
    static void cancelAnimation(Animation animation) {
        if ((animation != null) && animation.hasStarted()) {
            animation.cancel();
        }
    }

    void startButtonFlipAnimation(FaderMode faderMode) {
        cancelAnimation(this.buttonFlipAnimation);
        // Turns 0 to 90 degrees about the button's center so it ends edge-on; both buttons use
        // objCountButton's size for the pivot.
        this.buttonFlipAnimation = new FlipAnimation(0.0F, 90.0F, this.objCountButton.getWidth() / 2, this.objCountButton.getHeight() / 2, 300.0F, true);
        this.buttonFlipAnimation.setDuration(200L);
        this.buttonFlipAnimation.setInterpolator(new LinearInterpolator());
        // The listener receives the mode being flipped away from.
        this.buttonFlipAnimation.setAnimationListener(new FlipAnimationListener(this, faderMode));
        // Only count and speed have buttons; other modes animate no button, but the delayed
        // runnable is still posted.
        switch (faderMode) {
            case OBJCOUNT:
                this.objCountButton.startAnimation(this.buttonFlipAnimation);
                break;
            case SPEED:
                this.objSpeedButton.startAnimation(this.buttonFlipAnimation);
                break;
            default:
                break;
        }
        // ボタンの反転開始から少し遅れてフェーダー側の処理を開始する
        this.handler.postDelayed(new SetFaderModeRunnable(this, faderMode), 100L);
    }

    void startFaderFlipAnimation(FaderMode faderMode) {
        cancelAnimation(this.faderFlipAnimation);
        // Same 0 to 90 degree turn as the button flip, pivoting on objCountFader's center X and
        // half its height whichever fader is animated.
        this.faderFlipAnimation = new FlipAnimation(0.0F, 90.0F, this.objCountFader.getCenterX(), this.objCountFader.getHeight() / 2, 300.0F, true);
        this.faderFlipAnimation.setDuration(200L);
        this.faderFlipAnimation.setInterpolator(new LinearInterpolator());
        this.faderFlipAnimation.setAnimationListener(new FaderFlipListener(this, faderMode));
        // Modes other than count and speed start no animation here, so FaderFlipListener never
        // fires for them from this method.
        switch (faderMode) {
            case OBJCOUNT:
                this.objCountFader.startAnimation(this.faderFlipAnimation);
                break;
            case SPEED:
                this.objSpeedFader.startAnimation(this.faderFlipAnimation);
                break;
            default:
                break;
        }
    }

    public final void initViews() {
        // The Handler binds to the calling thread's looper, so the runnables it posts run on that
        // thread.
        this.handler = new Handler();
        this.objCountFader = (ObjectVolumeFaderView) findViewById(R.id.surfaceViewObjCount);
        this.objSpeedFader = (ObjectSpeedFaderView) findViewById(R.id.surfaceViewObjSpeed);

        this.gridFader = (GridFaderView) findViewById(R.id.gridFaderView);
        this.stripeFader = (StripeFaderView) findViewById(R.id.stripeFaderView);
        this.faderCtrlButtonFrame = (FrameLayout) findViewById(R.id.frameFaderCtrlButton);
        // The count/speed button frame starts hidden until an animation effect is applied.
        this.faderCtrlButtonFrame.setVisibility(View.GONE);
        this.objSpeedButton = (ImageButton) findViewById(R.id.imageButtonObjSpeed);
        this.objSpeedButton.setOnTouchListener(new ObjSpeedTouchListener(this));
        this.objCountButton = (ImageButton) findViewById(R.id.imageButtonObjCount);
        this.objCountButton.setOnTouchListener(new ObjCountTouchListener(this));
    }

    /**
     * Shows and enables only the button of the given mode; grid and stripe modes hide both
     * buttons.
     */
    protected final void updateButtonVisibility(FaderMode faderMode) {
        switch (faderMode) {
            case GRID:
            case STRIPE_HORIZONTAL:
            case STRIPE_VERTICAL:
                this.objCountButton.setVisibility(View.GONE);
                this.objSpeedButton.setVisibility(View.GONE);
                break;
            case OBJCOUNT:
                this.objCountButton.setVisibility(View.VISIBLE);
                this.objCountButton.setEnabled(true);
                this.objSpeedButton.setVisibility(View.GONE);
                break;
            case SPEED:
                this.objCountButton.setVisibility(View.GONE);
                this.objSpeedButton.setVisibility(View.VISIBLE);
                this.objSpeedButton.setEnabled(true);
                break;
        }
    }

    /**
     * 設定に基づいて編集フェーダーの状態を更新する。
     */
    public final void applyEditState(EditSettings settings) {
        // Any flip still playing is cancelled before the mode is set directly, without animation.
        cancelAnimation(this.faderFlipAnimation);
        cancelAnimation(this.buttonFlipAnimation);

        FaderMode faderMode;
        // Stripe and grid effects pick their mode directly, taking the preset index from columns
        // or spacing.
        if (settings.effect == EffectType.STRIPE_V) {
            faderMode = FaderMode.STRIPE_VERTICAL;
            this.stripeFader.setSelectedIndex(settings.columns);
        } else if (settings.effect == EffectType.STRIPE_H) {
            faderMode = FaderMode.STRIPE_HORIZONTAL;
            this.stripeFader.setSelectedIndex(settings.columns);
        } else if (settings.effect == EffectType.GRID) {
            faderMode = FaderMode.GRID;
            this.gridFader.setSelectedIndex(settings.spacing);
        } else if ((this.faderMode == FaderMode.SPEED) && EditSettings.isAnimation(settings.effect)) {
            faderMode = FaderMode.SPEED;
        } else {
            faderMode = FaderMode.SPEED;
            faderMode = FaderMode.OBJCOUNT;
            this.objCountFader.setFigureType(settings.effect);
            // frameStep counts from 1 and the index from 0, so frameStep 3 selects index 2.
            this.objCountFader.setSelectedIndex(settings.frameStep - 1);
        }
        // The button frame is visible only for animation effects, whichever mode was chosen above.
        if (EditSettings.isAnimation(settings.effect)) {
            this.faderCtrlButtonFrame.setVisibility(View.VISIBLE);
        } else {
            this.faderCtrlButtonFrame.setVisibility(View.GONE);
        }
        updateButtonVisibility(faderMode);
        updateFaderVisibility(faderMode);
    }

    /**
     * The count and grid faders get the callback as is, and the stripe fader gets it wrapped with
     * this layout; the speed fader's listener comes from setSpeedFaderSettings instead.
     */
    public final void setFaderSettings(FaderCallback faderSettings) {
        this.faderCallback = faderSettings;
        this.objCountFader.setValueListener(faderSettings);
        this.gridFader.setValueListener(faderSettings);
        this.stripeFader.setValueListener(new FaderChangeListener(this, faderSettings));
    }

    public final void setRecordMode(RecordMode recordMode) {
        // Any mode other than TennisVideo is ignored, so themes stay unchanged and recordMode
        // keeps its Camera default.
        if(recordMode == RecordMode.TennisVideo) {
            this.gridFader.applyTheme(recordMode);
            this.stripeFader.applyTheme(recordMode);
            this.recordMode = recordMode;
        }
    }

    /**
     * FaderModeに応じて各フェーダーの表示・非表示を実施する。
     * @param faderMode 表示するFaderMode
     */
    protected final void updateFaderVisibility(FaderMode faderMode) {
        // Each case sets all four faders, not only the shown one, so the result doesn't depend on
        // the prior mode; a mode with no case changes none but is still recorded.
        switch (faderMode) {
            case GRID:
                this.objCountFader.setEnabled(false);
                this.objCountFader.setVisibility(View.GONE);
                this.objSpeedFader.setEnabled(false);
                this.objSpeedFader.setVisibility(View.GONE);
                this.gridFader.setEnabled(true);
                this.gridFader.setVisibility(View.VISIBLE);
                this.stripeFader.setEnabled(false);
                this.stripeFader.setVisibility(View.GONE);
                break;
            case OBJCOUNT:
                this.objCountFader.setEnabled(true);
                this.objCountFader.setVisibility(View.VISIBLE);
                this.objSpeedFader.setEnabled(false);
                this.objSpeedFader.setVisibility(View.GONE);
                this.gridFader.setEnabled(false);
                this.gridFader.setVisibility(View.GONE);
                this.stripeFader.setEnabled(false);
                this.stripeFader.setVisibility(View.GONE);
                break;
            case STRIPE_HORIZONTAL:
            case STRIPE_VERTICAL:
                this.objCountFader.setEnabled(false);
                this.objCountFader.setVisibility(View.GONE);
                this.objSpeedFader.setEnabled(false);
                this.objSpeedFader.setVisibility(View.GONE);
                this.gridFader.setEnabled(false);
                this.gridFader.setVisibility(View.GONE);
                this.stripeFader.setEnabled(true);
                this.stripeFader.setVisibility(View.VISIBLE);
               // The stripe figure is picked from the orientation mode and the record mode set by
               // setRecordMode.
               this.stripeFader.setStripeFigure(faderMode, this.recordMode);
                break;
            case SPEED:
                this.objCountFader.setEnabled(false);
                this.objCountFader.setVisibility(View.GONE);
                this.objSpeedFader.setEnabled(true);
                this.objSpeedFader.setVisibility(View.VISIBLE);
                this.gridFader.setEnabled(false);
                this.gridFader.setVisibility(View.GONE);
                this.stripeFader.setEnabled(false);
                this.stripeFader.setVisibility(View.GONE);
                break;
        }
        // Recorded for every mode, so the next applyEditState sees the latest shown fader.
        this.faderMode = faderMode;
    }

    public final void setSpeedFaderSettings(FaderCallback objSpeedSettings) {
        // The speed fader gets its listener through setListener, apart from the faders wired in
        // setFaderSettings.
        this.objSpeedFader.setListener(objSpeedSettings);
    }

}
