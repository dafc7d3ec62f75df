/*
 * Builds the help dialog anew on every tap, with no check for a dialog already showing, unlike the
 * license and terms rows. It inflates the license layout and loads the bundled help page into its
 * WebView.
 */
package com.draratro.motionshot.setting;

import android.view.View;
import android.webkit.WebView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * Shows the help page in a dialog, as the license row shows its page.
 */
final class HelpClickListener implements View.OnClickListener
{
    private SettingActivity activity;

    HelpClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // No parent is given, so the dialog, not a container, takes the inflated page.
        View page = activity.getLayoutInflater().inflate(R.layout.activity_license, null);
        WebView webView = (WebView) page.findViewById(R.id.webViewLicense);
        // The client is set before loadUrl so that it also handles the first page.
        webView.setWebViewClient(new SettingsWebViewClient());
        webView.loadUrl("file:///android_asset/help/index.html");
        new FullscreenAlertBuilder(activity).setView(page).setPositiveButton(R.string.ok, null).show();
    }
}
