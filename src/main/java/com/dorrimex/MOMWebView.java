/*
 * Shows a web page or a bundled HTML asset full-screen in a WebView, under a white header bar with
 * a back arrow, the page title and a close cross. show starts the activity through a class whose
 * name is built from the caller's package name. onCreate reads the "url" extra, builds the views
 * and picks a loader from that value. The url field is later read by the error handler and by the
 * geolocation check. The back key and the arrow both step back through history and close the
 * activity when there is nothing left.
 */
package com.dorrimex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;

public class MOMWebView extends Activity
{
    private WebView webView;
    private TextView titleView;
    /**
     * Set once in onCreate from the intent. It decides both how content is loaded and which origin
     * may use geolocation.
     */
    private String url;

	/**
	 * An empty or null url does nothing. The target class is packageName plus ".AppWebView"; if
	 * that class is absent, the exception is swallowed and nothing opens.
	 */
	public static void show(Activity activity, String url)
	{
		if(TextUtils.isEmpty(url))
		{
			return;
		}

		try
		{
			Intent intent = new Intent(activity.getApplicationContext(), Class.forName(activity.getPackageName() + ".AppWebView"));
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
		catch (ClassNotFoundException e)
		{

		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        // Without a url there is nothing to show, so the activity finishes at once.
        if (TextUtils.isEmpty(url))
        {
            cancel();
            return;
        }

        LinearLayout mLayoutMain = new LinearLayout(this);
        mLayoutMain.setOrientation(LinearLayout.VERTICAL);

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes scale with scaledDensity. At 3.0 the bar is 120 px tall with 6 px margins, and
        // text gets 18, which setTextSize reads as sp.
        final int size = (int)(40 * dm.scaledDensity);
        final int margin = (int)(2 * dm.scaledDensity);
        final float textSize = (6 * dm.scaledDensity);

        RelativeLayout mLayoutTop = new RelativeLayout(this);

        TextView mBackButton = new TextView(this);
        mBackButton.setText("＜");
        mBackButton.setTextSize(textSize);
        mBackButton.setGravity(Gravity.CENTER);
        mBackButton.setTextColor(Color.BLACK);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MOMWebView.this.back();
            }
        });

        RelativeLayout.LayoutParams mBackButtonLp = new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT);
        mBackButtonLp.leftMargin = margin;
        mBackButtonLp.topMargin = margin;
        mBackButtonLp.bottomMargin = margin;
        mLayoutTop.addView(mBackButton, mBackButtonLp);

        titleView = new TextView(this);
        titleView.setText("");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(textSize);

        // The title spans the whole bar, so its centered text lines up with the screen centre, not
        // with the space between the buttons.
        RelativeLayout.LayoutParams mTextViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mLayoutTop.addView(titleView, mTextViewLp);

        TextView mCloseButton = new TextView(this);
        mCloseButton.setText("✕");
        mCloseButton.setGravity(Gravity.CENTER);
        mCloseButton.setTextColor(Color.BLACK);
        mCloseButton.setTextSize(textSize);
        mCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MOMWebView.this.cancel();
            }
        });

        final RelativeLayout.LayoutParams mCloseButtonLp = new RelativeLayout.LayoutParams(size, RelativeLayout.LayoutParams.MATCH_PARENT);
        mCloseButtonLp.rightMargin = margin;
        mCloseButtonLp.topMargin = margin;
        mCloseButtonLp.bottomMargin = margin;
        // Pins the close button to the right edge; the back button keeps the default left
        // position.
        mCloseButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLayoutTop.addView(mCloseButton, mCloseButtonLp);

        LinearLayout.LayoutParams mLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size);
        mLayoutTop.setBackgroundColor(Color.WHITE);
        mLayoutMain.addView(mLayoutTop, mLayoutLp);

        webView = new WebView(this);

        // The "http" prefix also covers https. Any other value is treated as an asset file name.
        if (url.startsWith("http"))
        {
            webView.loadUrl(url);
        }
        else
        {
            String html = getHtmlString(url);
            // With no base URL, relative links inside the asset page have nothing to resolve
            // against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 웹디버깅
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            try
            {
                final Class mClass = Class.forName("android.webkit.WebView");
                final Method mDebug = mClass.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (mDebug != null)
                {
                    mDebug.setAccessible(true);
                    mDebug.invoke(null, true);
                }
            }
            catch (Exception e)
            {

            }
        }

        // 웹뷰 설정 완료
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        LinearLayout.LayoutParams mWebViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayoutMain.addView(webView, mWebViewLp);
        setContentView(mLayoutMain);
    }

    /**
     * Reads a whole asset file as UTF-8 text into a buffer sized from available(). On any failure
     * it returns an empty string, which shows a blank page.
     */
    private String getHtmlString(String fileName)
    {
        String html = "";
        try
        {
            InputStream is = getResources().getAssets().open(fileName);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            html = new String(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return html;
    }

    private final WebViewClient webViewClient = new WebViewClient()
    {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);

            // Only a web page that fails as a whole is handed to an outside viewer; a failed
            // sub-resource, or an asset page, stays shown.
            if (request.isForMainFrame() && url.startsWith("http"))
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MOMWebView.this.startActivity(intent);
                MOMWebView.this.cancel();
            }
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient()
    {
        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            titleView.setText(title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
        {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Location is granted only to the page's own origin. The false flag means the choice
            // is not remembered, so each request is checked again.
            callback.invoke(origin, isPageOrigin(origin), false);
        }
    };

    private boolean isPageOrigin(String origin)
    {
        if (origin == null || url == null)
        {
            return false;
        }

        Uri page = Uri.parse(url);
        Uri request = Uri.parse(origin);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(request.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(request.getHost())
                && page.getPort() == request.getPort();
    }

    /**
     * The system back key follows the same path as the on-screen arrow.
     */
    @Override
    public void onBackPressed()
    {
        back();
    }

    /**
     * Stops any page still loading before finishing, so no client callbacks arrive during
     * teardown.
     */
    public void cancel()
    {
        if (webView != null)
        {
            webView.stopLoading();
        }

        finish();
    }

    /**
     * Goes back one page in history, or closes the activity when there is no earlier page.
     */
    public void back()
    {
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            cancel();
        }
    }
}
