/*
 * Opens AppWebView the way MOMWebView.show does, by building it from the intent that show starts,
 * then takes the title bar and the WebView out of its content view. An http URL is loaded
 * directly, while any other string is read as an asset and loaded as HTML data. The bar shows the
 * page title and has back and close buttons. A failed main-frame load of a web URL finishes the
 * page and passes the URL to an outside viewer, and an empty URL starts nothing.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorrimex.MOMWebView;
import com.dorrimex.nonogram.jigsaw.AppWebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private AppWebView page;
    private ViewGroup bar;
    private WebView web;

    /** Opens the page as MOMWebView.show does, from the intent that it starts. */
    private void open(String url) {
        // Each call builds a new host activity, so intents started by an earlier open cannot be
        // mistaken for this one.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MOMWebView.show(game, url);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AppWebView.class.getName(), started.getComponent().getClassName());
        page = Robolectric.buildActivity(AppWebView.class, started).setup().get();
        // The layout is read by position: the content's first child holds the bar at index 0 and
        // the WebView at 1. Within the bar, the tests use index 0 as back, 1 as the title and 2 as
        // close.
        ViewGroup main = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) main.getChildAt(0);
        web = (WebView) main.getChildAt(1);
    }

    @Test
    public void aWebUrlIsLoadedAndTheBarShowsThePageTitle() {
        open("http://127.0.0.1/terms.html");
        assertEquals("http://127.0.0.1/terms.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Terms of Service");
        assertEquals("Terms of Service", ((TextView) bar.getChildAt(1)).getText().toString());
    }

    @Test
    public void anyOtherValueIsReadAsAnAssetPage() {
        open("terms.html");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data.contains("<h1>Terms of Service</h1>"));
        assertEquals("text/html", loaded.mimeType);
    }

    /** A load error of the main page or of one of its parts. */
    private void failToLoad(final boolean mainFrame) {
        // WebResourceRequest is an interface, so a dynamic proxy provides it: isForMainFrame
        // answers the flag, and every other method returns the same Uri.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("http://127.0.0.1/icon.png"));
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "unreachable";
            }
        });
    }

    @Test
    public void onlyAWebPageThatFailsAsAWholeOpensInAnOutsideViewer() {
        open("http://127.0.0.1/terms.html");
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A failed sub-resource leaves the page open. Only a main-frame failure finishes it and
        // starts an activity with the page's URL as data.
        failToLoad(false);
        assertFalse(page.isFinishing());
        failToLoad(true);
        assertTrue(page.isFinishing());
        assertEquals("http://127.0.0.1/terms.html", shadowOf(page).getNextStartedActivity().getDataString());

        // An asset page stays open even when its main frame fails.
        open("terms.html");
        failToLoad(true);
        assertFalse(page.isFinishing());
    }

    @Test
    public void backStepsThroughTheHistoryThenCloses() {
        open("http://127.0.0.1/terms.html");
        // The bar's back button goes back in the WebView while it can; otherwise the page
        // finishes, which is checked through onBackPressed.
        shadowOf(web).setCanGoBack(true);
        bar.getChildAt(0).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theCloseButtonCloses() {
        open("terms.html");
        bar.getChildAt(2).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyUrlOpensNothing() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MOMWebView.show(game, "");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
