/*
 * Pairs a row's text with its action. performAction calls the action with a null view, so an
 * action must not use its view argument.
 */
package com.draratro.motionshot.setting;

import android.view.View;

/**
 * One row of the settings list: a title, an optional subtitle and what a tap does.
 */
final class SettingItem
{
    final CharSequence title;
    String subtitle;
    private final View.OnClickListener action;

    SettingItem(CharSequence title, String subtitle, View.OnClickListener action)
    {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
    }

    SettingItem(CharSequence title, View.OnClickListener action)
    {
        this(title, null, action);
    }

    void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    void performAction()
    {
        // Throws if the item was built with a null action.
        action.onClick(null);
    }
}
