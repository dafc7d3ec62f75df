/*
 * Shows the license dialog unless one is already showing. The activity keeps the dialog so the
 * check survives between taps.
 */
package com.draratro.motionshot.setting;

import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

final class LicenseClickListener implements View.OnClickListener
{
    private SettingActivity activity;

    LicenseClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Checking isShowing lets a dismissed dialog be replaced while a visible one is never
        // stacked.
        if (activity.licenseDialog == null || !activity.licenseDialog.isShowing())
        {
            activity.licenseDialog = AppUtils.createLicenseDialog(activity).setPositiveButton(R.string.ok, null).show();
        }
    }
}
