/*
 * Settings screen that shows a list of SettingItem rows, each with a click listener that opens a
 * dialog or another screen. Values live in the settings preferences from AppPrefs; dialog
 * listeners write them back, then refresh the row subtitle through the fields here and call
 * notifyDataSetChanged on adapter. The animation resolution row appears only when canUseAnimation
 * holds and debug_billing_state is not 2. Dialogs are kept in fields so listeners can avoid
 * opening duplicates and onDestroy can dismiss them.
 */
package com.draratro.motionshot.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppPrefs;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Resolution;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity
{
    SettingAdapter adapter;
    SettingItem resolutionItem;
    SettingItem strobeItem;
    /**
     * Null when the animation row is not shown; ResolutionConfirmListener checks this before
     * syncing the animation size.
     */
    SettingItem animationResolutionItem;
    AlertDialog resolutionDialog;
    AlertDialog animationResolutionDialog;
    AlertDialog strobeDialog;
    AlertDialog termsDialog;
    AlertDialog licenseDialog;
    private ResolutionCatalog resolutionCatalog;
    private ImageView imageView;
    private ImageView backImageView;
    /**
     * Set by GuideClickListener when the guide starts and cleared in onResume, allowing one guide
     * launch per return to this screen.
     */
    boolean guideOpened = false;

    /**
     * Formats a resolution as a user friendly label, for example: VGA (640 × 480)
     * 
     * @param resolution
     *            Resolution to format
     * @return A string representing the resolution
     */
    String formatResolution(Resolution resolution)
    {
        // Needs resolutionCatalog, so it may only run after onCreate has created it.
        String label = resolutionCatalog.getLabel(resolution.width, resolution.height);
        return label + " (" + resolution.width + " \u00d7 " + resolution.height + ")";
    }

    /**
     * Get the current image resolution label
     * 
     * @return A string representing the current image resolution
     */
    final String imageResolutionLabel()
    {
        List<Resolution> resolutionList = AppPrefs.getResolutionList(this);
        int index = imageResolutionIndex();
        // The stored index is used directly on the list, so it must stay within the list's range.
        Resolution resolution = resolutionList.get(index);
        String value = formatResolution(resolution);
        return value;
    }

    /**
     * Get current image resolution index
     * 
     * @return Index of current image resolution
     */
    final int imageResolutionIndex()
    {
        SharedPreferences sp = AppPrefs.getSettingsPrefs(this);
        // Defaults to 0, the first list entry, when nothing is saved.
        return sp.getInt("image_resolution", 0);
    }

    final String previewStrobeLabel()
    {
        SharedPreferences sp = AppPrefs.getSettingsPrefs(this);
        // Strobe defaults to on when the key is absent.
        boolean previewStrobe = sp.getBoolean("preview_strobe", true);
        return previewStrobe ? (String) getResources().getText(R.string.on) : (String) getResources().getText(R.string.off);
    }

    final String animationResolutionLabel()
    {
        String label = "";

        final SharedPreferences sp = AppPrefs.getSettingsPrefs(this);
        boolean animationResolutionAuto = sp.getBoolean("animation_resolution_auto", true);
        if (animationResolutionAuto)
        {
            // In automatic mode, the label starts with the AUTO caption and " : " before the
            // stored size.
            label = getResources().getString(R.string.setting_animation_resolution_auto) + " : ";
        }

        // Absent keys fall back to 640 × 480.
        int width = sp.getInt("animation_resolution_width", 640);
        int height = sp.getInt("animation_resolution_height", 480);
        Resolution resolution = new Resolution(width, height);
        label += formatResolution(resolution);

        return label;
    }

    private boolean canUseAnimation()
    {
        final SharedPreferences sp = AppPrefs.getBillingPrefs(this);
        SharedPreferences sharedPreferences = AppPrefs.getSettingsPrefs(this);
        boolean isEffectAnimationGratis = sp.getBoolean("sku_effect_animation", false);
        int diugBillingState = sharedPreferences.getInt("debug_billing_state", 0);
        // Animation is usable when the animation SKU flag in the billing preferences is true or
        // the debug billing state is 1.
        if (isEffectAnimationGratis || diugBillingState == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public static void startSettings(Activity context)
    {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Started for a result with request code 5967, so the caller's onActivityResult receives
        // it.
        context.startActivityForResult(intent, 5967);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppUtils.setFullscreen(this);

        setContentView(R.layout.activity_setting);

        // Created before imageResolutionLabel runs below, since formatting a resolution needs the
        // catalog.
        this.resolutionCatalog = new ResolutionCatalog();

        List<SettingItem> settings = new ArrayList<SettingItem>();

        // Setting : resolution
        int caption_id = canUseAnimation() ? R.string.setting_image_resolution_with_animation : R.string.setting_image_resolution;
        resolutionItem = new SettingItem(getResources().getText(caption_id), imageResolutionLabel(), new ResolutionClickListener(this));
        settings.add(resolutionItem);
        int diugBillingState = AppPrefs.getSettingsPrefs(this).getInt("debug_billing_state", 0);
        // A debug billing state of 2 hides the animation row even if canUseAnimation is true; any
        // other state still requires canUseAnimation.
        if (diugBillingState != 2)
        {
            // Setting : resolution of animation
            if (canUseAnimation())
            {
                animationResolutionItem = new SettingItem(getResources().getText(R.string.setting_animation_resolution), animationResolutionLabel(),
                        new AnimationResolutionClickListener(this));
                settings.add(animationResolutionItem);
            }
        }

        // Setting : preview strobe
        strobeItem = new SettingItem(getResources().getText(R.string.setting_preview_strobe_title), previewStrobeLabel(), new StrobeClickListener(this));
        settings.add(strobeItem);
        // Setting : Guide
        settings.add(new SettingItem(getResources().getText(R.string.setting_guide), new GuideClickListener(this)));
        // Setting : Opinion Box
        settings.add(new SettingItem(getResources().getText(R.string.setting_opinion_box), new OpinionBoxClickListener(this)));
        // Setting : help
        settings.add(new SettingItem(getResources().getText(R.string.setting_help), new HelpClickListener(this)));
        // Setting : Terms of use
        settings.add(new SettingItem(getResources().getText(R.string.setting_terms), new TermsClickListener(this)));
        // Setting : Open source license
        settings.add(new SettingItem(getResources().getText(R.string.setting_license), new LicenseClickListener(this)));

        // Application version
        String version = AppUtils.getVersionName(this);
        TextView version_text = (TextView) findViewById(R.id.textViewVersion);
        version_text.setText(version);

        // Copyright text
        String copyright = String.format(getResources().getString(R.string.copyright), getResources().getString(R.string.year));
        TextView copyright_text = (TextView) findViewById(R.id.textViewCopyright);
        copyright_text.setText(copyright);

        // Set menu header click listener
        View menu_header = findViewById(R.id.linearLayoutMenuHeader);
        menu_header.setOnClickListener(new MenuHeaderClickListener(this));

        ListView listView = (ListView) findViewById(R.id.listViewSetting);
        adapter = new SettingAdapter(this, R.layout.setting_row, settings);
        listView.setAdapter(adapter);

        // Every row tap is forwarded to that row's SettingItem.performAction.
        listView.setOnItemClickListener(new ResolutionItemClickListener(this));

        // Movie Frame Image
        imageView = (ImageView) findViewById(R.id.imageView1);

        // Home Image
        backImageView = (ImageView) findViewById(R.id.imageViewSettingBack);
    }

    @Override
    protected void onDestroy()
    {
        // Clearing the image drawables drops their references when the screen is destroyed.
        imageView.setImageDrawable(null);
        backImageView.setImageDrawable(null);

        // Any dialog still showing is dismissed so it does not outlive the activity window.
        dismissDialog(resolutionDialog);
        dismissDialog(animationResolutionDialog);
        dismissDialog(strobeDialog);
        dismissDialog(termsDialog);
        dismissDialog(licenseDialog);
        super.onDestroy();
    }

    /**
     * Accepts null for dialogs never opened and skips dialogs already closed.
     */
    private static void dismissDialog(AlertDialog dialog)
    {
        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clearing the flag here lets the guide row open the guide again after returning from it.
        guideOpened = false;
    }

}
