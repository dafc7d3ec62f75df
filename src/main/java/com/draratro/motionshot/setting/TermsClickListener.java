/*
 * Shows the terms dialog unless one is already showing; the activity keeps the dialog for this
 * check.
 */
package com.draratro.motionshot.setting;

import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

final class TermsClickListener implements View.OnClickListener
{
    private SettingActivity activity;

    TermsClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (activity.termsDialog == null || !activity.termsDialog.isShowing())
        {
            activity.termsDialog = AppUtils.createTermsDialog(activity).setPositiveButton(R.string.ok, null).show();
        }
    }
}
