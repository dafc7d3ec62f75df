/*
 * Runs the camera edit screen on top of BaseEditActivity and adds a purchase lock on the animation
 * effects. onInitViews loads the purchase flag effectLocked from billing preferences and hides the
 * three animation buttons when billing is unsupported or debug state 3 is set and nothing was
 * bought; applyEffect applies a debug override to that flag on each call. isValidEffect is true
 * for an animation type while effectLocked is false, and that answer decides whether createEffect
 * defaults are previewed, whether saving is enabled, whether the purchase banner shows and which
 * back message appears. onReload starts an UnlockManager, and getStateMap opens the share dialog
 * built by ShareManager.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;
import com.draratro.motionshot.AppSession;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.record.RecordActivity;
import com.draratro.motionshot.record.RecordMode;
import com.draratro.motionshot.share.ShareManager;
import com.draratro.motionshot.unlock.UnlockManager;

public class EditActivity extends BaseEditActivity {

    /**
     * Handles unlocking of the 'Animation' effects.
     */
    UnlockManager unlockManager;

    /**
     * Whether the 'Animation' effects have been unlocked by an in-app purchase.
     */
    boolean effectLocked = false;

    /**
     * The layout and button to display for buying the unlock for 'Animation' effects.
     */
    private RelativeLayout billingLayout;
    /**
     * Its click listener is set to a new BillingWarningClickListener each time applyEffect handles
     * settings that isValidEffect accepts, replacing any earlier listener.
     */
    private Button billingButton;

    /**
     * Starts a save only while mediaSaver is null; a call while one is already set does nothing.
     * It saves currentEffect and reports to callback through mediaSaver.
     */
    static void startSave(EditActivity activity, SaveCallback callback) {
        if (activity.mediaSaver == null) {
            activity.mediaSaver = new MediaSaver();
            // The save reads the shared static currentEffect at the moment of the call and starts
            // from the activity's frameCounter; the last two arguments are passed as null.
            activity.mediaSaver.saveFromStart(currentEffect, activity, activity.frameCounter, callback, null, null);
        }
    }

    /**
     * Sets the activity's unlockManager field to null, so the activity no longer holds the
     * manager; a later onReload creates a new one.
     */
    static void clearUnlockManager(EditActivity activity, UnlockManager manager) {
        activity.unlockManager = null;
    }

    /**
     * Writes the flag under the same billing-preference key that onInitViews reads into
     * effectLocked; commit stores it synchronously before this method returns.
     */
    static void saveEffectUnlocked(EditActivity activity, boolean unlocked) {
        SharedPreferences.Editor editor = AppPrefs.getBillingPrefs(activity).edit();
        editor.putBoolean("sku_effect_animation", unlocked);
        editor.commit();
    }

    @Override
    protected final void onInitViews()
    {
        // Both views must exist in the current layout, because applyEffect uses billingLayout and
        // billingButton without checking them for null.
        billingLayout = (RelativeLayout) findViewById(R.id.relativeLayoutEditInAppBilling);
        billingButton = (Button) findViewById(R.id.buttonEditInAppBilling);

        SharedPreferences prefs = AppPrefs.getSettingsPrefs(this);

        // Uses the field's current value as the default, so a missing key leaves effectLocked as
        // it was.
        effectLocked = AppPrefs.getBillingPrefs(this).getBoolean("sku_effect_animation", effectLocked);

        // A value of 3 is acted on only here; values 1 and 2 are handled in applyEffect, and 0 is
        // the default when the key is missing.
        int debugState = prefs.getInt("debug_billing_state", 0);

        // Example: debug state 0 in a supported country gives false, so nothing is hidden; debug
        // state 3 gives true whatever the country.
        boolean locked = (debugState == 3 || !AppPrefs.isBillingSupportedCountry(this));

        // Hides the buttons only when locked and effectLocked is false; with debug state 3 and
        // effectLocked true the buttons stay visible.
        if (locked && !effectLocked)
            setControlsVisibility(View.GONE);
    }

    /**
     * Applies one visibility value to the three animation buttons and leaves the other effect
     * buttons as they are.
     */
    protected final void setControlsVisibility(int visibility) {
        animationImage.setVisibility(visibility);
        loopAnimImage.setVisibility(visibility);
        fadeAnimImage.setVisibility(visibility);
    }

    @Override
    protected final boolean isValidEffect(EditSettings effect)
    {
        // True only for an animation type while effectLocked is false; applyEffect, onBack and
        // ApplyEffectTask all branch on this same test.
        return EditSettings.isAnimation(effect.effect) && !effectLocked;
    }

    @Override
    protected final EditSettings createEffect(EffectType kind)
    {
        // Builds default settings for the given type over the whole clip; it reads currentEffect,
        // so currentEffect must be set before this is called.
        EditSettings f = new EditSettings();

        f.startFrame = 0;
        // Last valid frame index: 99 for a 100-frame clip, and -1 if there are no frames.
        f.endFrame = FrameRenderer.getFrameCount() - 1;

        f.effect = kind;

        // AnimationTimerTask sizes its end points from frameStep: with startFrame 0, a LOOPANIM
        // run stops at frame (4 + 1) + 0 = 5, and with 100 frames a FADEANIM run stops at 99 + 4 ×
        // 5 = 119.
        f.frameStep = 4;
        // The timing fields come from the current effect, so switching the type keeps duration,
        // last frame and frame rate.
        f.durationMs = currentEffect.durationMs;
        f.lastFrame = currentEffect.lastFrame;
        f.frameRate = currentEffect.frameRate;

        return f;
    }

    @Override
    protected final void onReady()
    {
        // The fader's animation is cleared directly, while the header, effect and fader layouts
        // and both time labels go through cancelViewAnimation.
        timeRangeFader.clearAnimation();

        cancelViewAnimation(faderLayout);
        cancelViewAnimation(headerLayout);
        cancelViewAnimation(effectLayout);

        cancelViewAnimation(endTimeView);
        cancelViewAnimation(startTimeView);
    }

    @Override
    protected final void applyEffect(EditSettings settings)
    {
        // Check new effect.  Default to the current effect if none specified.
        if (settings == null) {
            // With no settings given, a locked animation is replaced by createEffect defaults and
            // any other current effect is reused as is; this branch skips the equality check, so a
            // null argument always runs the whole update.
            if (isValidEffect(currentEffect))
                settings = createEffect(currentEffect.effect);
            else
                settings = currentEffect;
        } else if (settings.equals(currentEffect)) {
            // If new effect doesn't differ in any way from old one, do nothing
            return;
        }

        // Set the appropriate button image for the currently showing effect.
        switch (settings.effect) {
            // Each case gives its own button the _sl or _pr drawable, every other button the _nr
            // drawable, and effectOpenButton the matching close icon; NORMAL is the only case that
            // uses _sl.
            case NORMAL:
                normalImage.setImageResource(R.drawable.effect_open_standard_sl);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_standard);
                break;
            case FADEIN:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_sl);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_fadein);
                break;
            case FADEOUT:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_sl);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_fadeout);
                break;
            case STRIPE_V:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_pr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_stripe_v);
                break;
            case STRIPE_H:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_pr);
                effectOpenButton.setImageResource(R.drawable.effect_close_stripe_h);
                break;
            case GRID:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_pr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_grid);
                break;
            case DISAPPEAR:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_pr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_remove);
                break;
            case ANIMATION:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_pr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_animation);
                break;
            case LOOPANIM:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_pr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_nr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_animation_2);
                break;
            case FADEANIM:
                normalImage.setImageResource(R.drawable.effect_open_standard_nr);
                fadeInImage.setImageResource(R.drawable.effect_open_fadein_nr);
                fadeOutImage.setImageResource(R.drawable.effect_open_fadeout_nr);
                animationImage.setImageResource(R.drawable.effect_open_animation1_nr);
                loopAnimImage.setImageResource(R.drawable.effect_open_animation2_nr);
                fadeAnimImage.setImageResource(R.drawable.effect_open_animation3_pr);
                disappearImage.setImageResource(R.drawable.effect_open_remove_nr);
                gridImage.setImageResource(R.drawable.effect_grid_nr);
                stripeVImage.setImageResource(R.drawable.effect_stripe_v_nr);
                stripeHImage.setImageResource(R.drawable.effect_stripe_h_nr);
                effectOpenButton.setImageResource(R.drawable.effect_close_animation_3);
                break;
            // A type without a case keeps the button images set by the previous call.
            default:
                break;
        }

        // A range of at most one frame at the end or the start of the clip pins
        // the fader to that end; otherwise the range maps onto the clip proportionally.
        final double rangeEnd, rangeStart;
        // With 100 frames: endFrame 99 and startFrame 98 give 1.0 and 1.0; startFrame 0 and
        // endFrame 1 give 0.0 and 0.0; startFrame 33 and endFrame 66 give 33/99 ≈ 0.33 and 66/99 ≈
        // 0.67.
        if ((settings.endFrame == FrameRenderer.getFrameCount() - 1) && ((settings.endFrame-settings.startFrame) <= 1)) {
            rangeStart = 1.0;
            rangeEnd = 1.0;
        } else if ((settings.startFrame == 0) && ((settings.endFrame-settings.startFrame) <= 1)) {
            rangeStart = 0.0;
            rangeEnd = 0.0;
        } else {
            rangeStart = (double)settings.startFrame / (FrameRenderer.getFrameCount()-1);
            rangeEnd = (double)settings.endFrame / (FrameRenderer.getFrameCount()-1);
        }
        // For frames inside the clip, both values lie between 0.0 and 1.0.
        timeRangeFader.setRange(rangeStart, rangeEnd);

        // Debug override of the unlock state
        SharedPreferences prefs = AppPrefs.getSettingsPrefs(this);
        // The override writes to the field itself, so a value of 1 or 2 also changes later
        // isValidEffect results in onBack and ApplyEffectTask; any other value leaves the loaded
        // flag unchanged.
        switch (prefs.getInt("debug_billing_state", 0)) {
            case 1: effectLocked = true;  break; // force an unlock
            case 2: effectLocked = false; break; // force a lock
            default: break;
        }

        // Checked after the override so the banner and the save button follow it; INVISIBLE hides
        // the banner but keeps its layout space.
        if (!isValidEffect(settings)) {
            saveButton.setEnabled(true);
            billingLayout.setVisibility(View.INVISIBLE);
        } else {
            saveButton.setEnabled(false);
            billingLayout.setVisibility(View.VISIBLE);
            // A new listener is attached on every such call, replacing the previous one on the
            // button.
            billingButton.setOnClickListener(new BillingWarningClickListener(this));
        }
    }

    @Override
    protected final void onBack()
    {
        // A locked animation effect gets the message that names the lock.
        int messageId = isValidEffect(currentEffect) ? R.string.edit_back_message_video : R.string.edit_back_message;
        // The dialog cannot be closed with Back or an outside touch, so it ends through OK,
        // handled by DiscardConfirmListener, or Cancel, handled by KeepEditingListener.
        AlertDialog.Builder builder = new FullscreenAlertBuilder(this)
                .setTitle(getResources().getText(R.string.edit_back_title))
                .setMessage(getResources().getText(messageId))
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getResources().getText(R.string.ok), new DiscardConfirmListener(this))
                .setNegativeButton(getResources().getText(R.string.cancel), new KeepEditingListener(this));

        // No dialog is shown once the activity is finishing.
        if (!isFinishing())
            builder.show();
    }

    /**
     * Start unlocking the animation effects.
     */
    @Override
    public final void onReload() {
        // Each call makes a new UnlockManager and overwrites the field; the result goes to an
        // UnlockResultHandler bound to this activity.
        unlockManager = new UnlockManager(this, new UnlockResultHandler(this));
        unlockManager.start();
    }

    @Override
    protected final View.OnClickListener getSaveListener()
    {
        // A new SaveClickListener bound to this activity is made on every call.
        return new SaveClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate so they are already in place while the base class's
        // onCreate runs.
        layoutId = R.layout.activity_edit;
        captureMode = RecordMode.Camera;
        currentMode = EffectType.NORMAL;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity; the views are then set up again and updateEffect is called with null.
        super.onNewIntent(intent);
        setIntent(intent);

        initViews();

        updateEffect(null);
    }

    /**
     * Return to RecordActivity when the session is empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Leaves only when there is no clip result and activeCount is below 2. finish() removes this
        // screen so Back does not return to it.
        if (AppSession.getInstance().getClipResult() == null && activeCount < 2) {
            // Example: with no clip result and activeCount 1, RecordActivity starts; with
            // activeCount 2 or more, editing stays open.
            Intent intent = new Intent(this, RecordActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Closing the share dialog returns to editing.
     */
    final void exitEdit() {
        resumeEditing();
    }

    /***
     * Show share flow
     */
    protected final void getStateMap()
    {
        // Do nothing while the dialog is already showing
        if ((dialog != null) && dialog.isShowing())
            return;

        // The dialog is built for currentEffect, and this activity is passed to both the Close
        // button listener and the cancel listener.
        AlertDialog.Builder builder = ShareManager.createDialog(this, currentEffect);
        builder.setNeutralButton(R.string.close, new ExitOnClickListener(this))
               .setOnCancelListener(new ExitOnCancelListener(this));

        if (!isFinishing()) {
            // The shown dialog is kept in the dialog field, which the guard above and
            // EditStateController.onBackPressed test with isShowing; attachDialog receives it only
            // after it is shown.
            dialog = builder.show();
            ShareManager.attachDialog(this, dialog);
        }
    }
}
