/*
 * Runs MainActivity under Robolectric. It checks that a start with a data URI loads that URI,
 * enables JavaScript and registers a bridge bound to the activity's web view. It then checks that
 * a start without data loads HOME_URL.
 */
package com.brivafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.brivafen.app.MainActivity;
import com.brivafen.wrap.webview.WebViewInjectInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startLoadsTheGivenUrlOrHomeWithTheBridgeRegistered() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/page"));
        // setup() drives the activity through create, start and resume, so onResume's bridge call
        // also runs here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals("https://example.com/page", web.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        // The bridge is looked up by the same name the page script uses.
        WebViewInjectInterface bridge = (WebViewInjectInterface) web.getJavascriptInterface("BRIVAFENBridge");
        assertSame(activity.webView, bridge.webView);
        // Built without an intent, this activity gets no data URI.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.HOME_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
