package com.draratro.motionshot.setting;

import android.webkit.WebViewClient;

/**
 * Keeps the pages of the settings dialogs inside their WebView.
 */
public class SettingsWebViewClient extends WebViewClient
{
}
