package com.garrotor.advert.internal.video;

import android.webkit.WebViewClient;

/**
 * The {@code WebViewClient} type required by {@code VideoWebView}.
 *
 */

public class VideoWebViewClient extends WebViewClient
{
}
