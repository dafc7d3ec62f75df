package com.draratro.motionshot.update;

import android.webkit.WebViewClient;

/**
 * Keeps the news page inside the update dialog's WebView.
 */
public class UpdateWebViewClient extends WebViewClient
{
}
