/*
 * Static helpers for an Android app: key/value storage in one private preferences file, a modal
 * dialog built in code, HTTP GET and POST calls on worker threads, cached image downloads, and
 * small app, screen and package queries. All storage methods share the file named by NATIVE_DATA,
 * and the only other shared state is the single static dialog, which showDialog replaces and
 * hideDialog clears. Network results reach an OnResponseListener on the worker thread, while image
 * results arrive as Handler messages. showUserAgreement joins the dialog and storage parts: it
 * shows the dialog until acceptance is saved as a string flag, then skips straight to the caller's
 * callback.
 */
package com.dorrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 工具类
 * 保存数据,图片下载,对话框,网络请求
 */
public class MOMUtil {
    /**
     * Name of the one preferences file behind every save and load method here, so a key written by
     * any of them can be read back by the matching getter.
     */
    private static final String NATIVE_DATA = "Native_Data";
    /**
     * Preference key for the agreement flag; it is written as the string "true" through
     * saveDataforKey and read back with loadDataforKey and Boolean.parseBoolean.
     */
    private static final String HAS_AGREE_USERAGREEMENT = "Has_Agree_UserAgreement";
    /**
     * The one dialog currently shown, or null; holding it statically lets hideDialog close it from
     * any listener and lets showDialog close an old one before opening the next.
     */
    private static Dialog _infoAlert;

    /**
     * Value of Message.what when downloadImage has a bitmap; the bitmap itself travels in
     * Message.obj.
     */
    public final static int HANDLE_DOWNLOAD_IMAGE_SUCCESS = 10003;
    /**
     * Value of Message.what when downloadImage has no image; Message.obj is then null.
     */
    public final static int HANDLE_DOWNLOAD_IMAGE_FAILED = 10004;

    //数据存储
    public static void saveDataforKey(Context act, String key, String data) {
        // Every call opens the same file by name, so callers need no shared instance.
        SharedPreferences sharedPreferences = act.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, data);
        // apply() updates the in-memory values at once and writes the file in the background, so
        // an immediate load sees the new value.
        editor.apply();
    }

    public static String loadDataforKey(Context act, String key) {
        SharedPreferences sharedPreferences = act.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // An unknown key gives the empty string, not null; showUserAgreement relies on this, since
        // parseBoolean("") is false.
        return sharedPreferences.getString(key, "");
    }

    /**
     * Unlike the other helpers this takes an Activity, though it only uses it as a Context.
     */
    public static void deleteDataforKey(Activity act, String key) {
        SharedPreferences sharedPreferences = act.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Typed values share the file with the string values, so one key must always be read with
        // the getter of the type it was saved with; SharedPreferences throws ClassCastException on
        // a mismatch.
        preferences.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // defValue is returned only when the key is absent, not when it holds a value of another
        // type.
        return preferences.getInt(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Same file and same apply() behaviour as saveInt, for long values.
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Returns defValue only when the key was never saved or was removed.
        return preferences.getLong(key, defValue);
    }

    public static void saveFloat(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Same file and same apply() behaviour as saveInt, for float values.
        preferences.edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Returns defValue only when the key was never saved or was removed.
        return preferences.getFloat(key, defValue);
    }

    public static void saveBool(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Same file and same apply() behaviour as saveInt, for boolean values; the agreement flag
        // is not stored this way but as a string.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA, Context.MODE_PRIVATE);
        // Returns defValue only when the key was never saved or was removed.
        return preferences.getBoolean(key, defValue);
    }

    //弹窗
    public static void showDialog(Activity context, String title, String showtext, String btntext, final View.OnClickListener evt) {
        // Passes an empty html and a null cancel listener, so the dialog has only the text and a
        // single button.
        MOMUtil.showDialog(context, title, showtext, "", Gravity.CENTER, btntext, evt, "", null);
    }

    public static void showDialog(Activity context, String title, String showtext, String btntext, final View.OnClickListener evt, String cancelText, final View.OnClickListener cancelEvt) {
        // The cancel button appears only if cancelEvt is non-null; cancelText alone does not add
        // it.
        MOMUtil.showDialog(context, title, showtext, "", Gravity.CENTER, btntext, evt, cancelText, cancelEvt);
    }

    public static void showDialog(Activity context, String title, String showtext, String html, String btntext, final View.OnClickListener evt, String cancelText, final View.OnClickListener cancelEvt) {
        // Adds an html block below the text, centred like the other short forms.
        MOMUtil.showDialog(context, title, showtext, html, Gravity.CENTER, btntext, evt, cancelText, cancelEvt);
    }

    /**
     * Builds the dialog view: a FrameLayout holding a vertical column (title, then a scroll view
     * with the text and optional html) and a button row pinned to the bottom over it. The
     * listeners are attached to the buttons unchanged, and because the dialog cannot be cancelled,
     * they must call hideDialog themselves to close it.
     */
    public static void showDialog(final Activity context, String title, String showtext, String html, int gravity, String btntext, final View.OnClickListener evt, String cancelText, final View.OnClickListener cancelEvt) {
        // Despite its name this accent colour is used only for link text and the buttons; the
        // title itself uses textColor.
        int titleColor = Color.parseColor("#00B8FF");
        int textColor = Color.parseColor("#000000");
        // Only the listener decides whether a cancel button exists, so passing cancelText with a
        // null cancelEvt shows one button.
        boolean showCancel = cancelEvt != null;

        FrameLayout frameLayout = new FrameLayout(context);

        LinearLayout contentView = new LinearLayout(context);
        // The column is added first and the button row last, so the buttons draw on top of the
        // column where they overlap.
        frameLayout.addView(contentView);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(textColor);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsTitleView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTitleView.gravity = Gravity.CENTER;
        // dp2px converts every size here, so the layout keeps the same physical size across
        // densities, e.g. 10 dp becomes 30 px at density 3.
        paramsTitleView.topMargin = dp2px(context, 10);
        contentView.addView(titleView, paramsTitleView);

        ScrollView scrollView = new ScrollView(context);
        LinearLayout subContentView = new LinearLayout(context);
        subContentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams paramSubContentView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramSubContentView.gravity = Gravity.CENTER;
        // Only the text area scrolls, so a long body does not push the title or the buttons off
        // screen.
        scrollView.addView(subContentView, paramSubContentView);

        TextView showTextView = new TextView(context);
        showTextView.setText(showtext);
        showTextView.setTextColor(textColor);
        showTextView.setTextSize(14);
        // A minimum width of 700 dp, 2100 px at density 3, makes the text view ask for far more
        // width than most screens give, so the dialog opens as wide as its window allows.
        showTextView.setMinWidth(dp2px(context, 700));
        // The gravity argument aligns the body text; showUserAgreement passes START for its
        // Chinese text and CENTER for the English one.
        showTextView.setGravity(gravity);
        LinearLayout.LayoutParams paramsShowTextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsShowTextView.gravity = Gravity.CENTER;
        paramsShowTextView.leftMargin = dp2px(context, 20);
        paramsShowTextView.rightMargin = dp2px(context, 20);
        subContentView.addView(showTextView, paramsShowTextView);

        // A null or empty html skips the whole link block, which is how the short showDialog forms
        // leave it out.
        if (html != null && !html.isEmpty()) {
            TextView htmlTextView = new TextView(context);
            // Html.fromHtml turns each <a href> into a URLSpan; those spans are what the loop
            // below replaces.
            Spanned spanned = Html.fromHtml(html);
            htmlTextView.setText(spanned);
            // A movement method is needed for any ClickableSpan to react to taps; without it the
            // links would show but do nothing.
            htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = htmlTextView.getText();
            // The check guards the cast below; a TextView with a movement method normally stores
            // its text as a Spannable.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) htmlTextView.getText();
                // The URL spans and their ranges are read from the original text before the copy's
                // spans are cleared below.
                URLSpan[] urlspans = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                // Clearing drops every span, the URLSpans and any bold or other styling from the
                // html alike, so only the link ranges re-added in the loop keep any styling.
                ssb.clearSpans();
                // 链接改为在内置网页中打开
                for(URLSpan urlspan : urlspans) {
                    ssb.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // The tapped span's URL goes to MOMWebView.show with this activity
                            // instead of the default URLSpan action.
                            MOMWebView.show(context, urlspan.getURL());
                        }
                    }, sp.getSpanStart(urlspan), sp.getSpanEnd(urlspan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // Links are tinted with the accent colour because the default link styling
                    // went with the cleared spans.
                    ssb.setSpan(new ForegroundColorSpan(titleColor), sp.getSpanStart(urlspan), sp.getSpanEnd(urlspan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                // Setting the rebuilt text replaces the spans Html.fromHtml created.
                htmlTextView.setText(ssb);
            }
            // This colours only the plain text; the ForegroundColorSpan on each link range takes
            // priority there.
            htmlTextView.setTextColor(textColor);
            htmlTextView.setTextSize(14);
            htmlTextView.setMinWidth(dp2px(context, 700));
            htmlTextView.setGravity(gravity);
            LinearLayout.LayoutParams paramsHtmlTextView = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsHtmlTextView.gravity = Gravity.CENTER;
            paramsHtmlTextView.topMargin = dp2px(context, 12);
            paramsHtmlTextView.leftMargin = dp2px(context, 20);
            paramsHtmlTextView.rightMargin = dp2px(context, 20);
            subContentView.addView(htmlTextView, paramsHtmlTextView);
        }

        LinearLayout.LayoutParams paramsScrollView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsScrollView.gravity = Gravity.CENTER;
        paramsScrollView.topMargin = dp2px(context, 12);
        // The 70 dp bottom margin keeps the scroll area clear of the button row over it: a 42 dp
        // button with 5 dp margins above and below, plus the row's 5 dp bottom margin, takes 57
        // dp.
        paramsScrollView.bottomMargin = dp2px(context, 70);
        contentView.addView(scrollView, paramsScrollView);

        LinearLayout bottomButHor = new LinearLayout(context);
        bottomButHor.setOrientation(LinearLayout.HORIZONTAL);
        bottomButHor.setGravity(Gravity.CENTER);

        // The cancel button is added before the OK button, so it sits on the left.
        if (showCancel) {
            Button cancelButton = new Button(context);
            GradientDrawable cancelDrawable = new GradientDrawable();
            cancelDrawable.setColor(Color.parseColor("#FFFFFF"));
            cancelDrawable.setCornerRadius(dp2px(context, 5));
            cancelDrawable.setStroke(dp2px(context, 1), titleColor);
            cancelButton.setBackground(cancelDrawable);
            cancelButton.setText(cancelText);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(titleColor);
            cancelButton.setTextSize(16);
            cancelButton.setOnClickListener(cancelEvt);
            // Width 0 with weight 1 shares the row evenly: two buttons each take half, and a
            // single OK button fills the row.
            LinearLayout.LayoutParams paramCancelButton = new LinearLayout.LayoutParams(0, dp2px(context, 42));
            paramCancelButton.setMargins(dp2px(context, 5), dp2px(context, 5), dp2px(context, 5), dp2px(context, 5));
            paramCancelButton.weight = 1;
            bottomButHor.addView(cancelButton, paramCancelButton);
        }

        Button okButton = new Button(context);
        GradientDrawable okDrawable = new GradientDrawable();
        // OK is filled with the accent colour and cancel is white with an accent border, so the
        // two differ only by fill.
        okDrawable.setColor(titleColor);
        okDrawable.setCornerRadius(dp2px(context, 5));
        okDrawable.setStroke(dp2px(context, 1), titleColor);
        okButton.setBackground(okDrawable);
        okButton.setText(btntext);
        okButton.setGravity(Gravity.CENTER);
        okButton.setTextColor(Color.parseColor("#FFFFFF"));
        okButton.setTextSize(16);
        okButton.setOnClickListener(evt);
        LinearLayout.LayoutParams paramOkButton = new LinearLayout.LayoutParams(0, dp2px(context, 42));
        paramOkButton.weight = 1;
        paramOkButton.setMargins(dp2px(context, 5), dp2px(context, 5), dp2px(context, 5), dp2px(context, 5));
        bottomButHor.addView(okButton, paramOkButton);

        FrameLayout.LayoutParams bottomButParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // BOTTOM gravity pins the row to the foot of the frame whatever the height of the text.
        bottomButParams.gravity = Gravity.BOTTOM;
        bottomButParams.setMargins(dp2px(context, 5), dp2px(context, 30), dp2px(context, 5), dp2px(context, 5));

        frameLayout.addView(bottomButHor, bottomButParams);

        // The two-argument showDialog owns showing and the static reference; this method only
        // builds the view.
        showDialog(context, frameLayout);
    }

    /**
     * Any dialog still shown is dismissed first, so at most one dialog from these methods is on
     * screen at a time.
     */
    public static void showDialog(Activity context, View view) {
        if (_infoAlert != null){
            hideDialog();
        }
        _infoAlert = new Dialog(context);
        // The no-title feature has to be requested before setContentView; asking afterwards
        // throws.
        _infoAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel off, Back and taps outside do not close the dialog, so only hideDialog,
        // called from a button listener, removes it.
        _infoAlert.setCancelable(false);

        int bgColor = Color.parseColor("#FFFFFF");
        Window window = _infoAlert.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(dp2px(context, 5));
        // The stroke has the same colour as the fill, so it only adds a 5 dp white edge around the
        // content inside the rounded corners.
        gradientDrawable.setStroke(dp2px(context, 5), bgColor);
        window.setBackgroundDrawable(gradientDrawable);

        _infoAlert.setContentView(view);
        // The Dialog keeps the Activity it was built with, and the static field holds that Dialog
        // until hideDialog runs.
        _infoAlert.show();
    }

    public static void hideDialog() {
        // Clearing the field after dismiss makes a second hideDialog call do nothing, and lets
        // showDialog tell that no dialog is open.
        if (_infoAlert != null) {
            _infoAlert.dismiss();
            _infoAlert = null;
        }
    }

    /**
     * 定义一个接口通知返回结果
     *
     */
    public interface OnResponseListener {
        /**
         * Gets the whole response body decoded with the charset passed to the request. It is
         * called on the worker thread, so UI work must be posted to the main thread.
         */
        void onSuccess(String str);

        /**
         * Gets either the server's status message for a non-200 reply or the text of a thrown
         * exception, also on the worker thread.
         */
        void onError(String error);
    }

    /**
     * 外部使用此方法
     */
    public static void getRequest(final String path, final Map<String, String> params, final String encode, final OnResponseListener listener) {
        // Each call starts its own thread, so calls are neither queued nor limited in number, and
        // their replies can come back in any order.
        new Thread(new Runnable() {   //开启子线程访问网络，获得返回值
            @Override
            public void run() {
                // The path is taken as is, with no check for an existing query, and "?" is
                // appended, so a path that already holds a query ends up with two "?".
                StringBuffer url = new StringBuffer(path);
                // 对参数进行拼接处理
                url.append("?");
                // Each value is URL-encoded with the given charset, as the POST helper does; keys
                // are appended as they are.
                if (params != null) {
                    try {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            url.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode)).append("&");
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Only an unknown charset name reaches here; the exception is printed and
                        // the request still goes out with whatever was appended so far.
                        e.printStackTrace();
                    }
                }
                // This drops the trailing "&" left by the loop, e.g. "a=1&b=2&" becomes "a=1&b=2".
                // With no parameters it drops the "?", so the request goes to the bare path.
                url.deleteCharAt(url.length() - 1);
                // With no listener the thread ends after building the URL, so no request is sent
                // at all.
                if (listener == null) {
                    return;
                }
                try {
                    URL realUrl = new URL(url.toString());
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();//连接
                    // Only the connect phase is bounded, at 3 seconds; no read timeout is set, so
                    // a server that stalls while answering is waited on.
                    connection.setConnectTimeout(3000);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("GET"); //默认为get请求
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    // "Charset" is sent as an ordinary request header; the charset also decodes
                    // the response in onSuccessRespond. A name the JVM does not know throws here
                    // or there and is reported through onError.
                    connection.setRequestProperty("Charset", encode);

                    // Only 200 counts as success, so replies such as 201 or 204 go to onError with
                    // their status message.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        onSuccessRespond(encode, listener, connection);
                    } else {
                        onError(listener, connection.getResponseMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // e.toString() gives the exception class and message, e.g. a
                    // java.net.SocketTimeoutException when the connect phase passes 3 seconds.
                    onError(listener, e.toString());
                }
            }
        }).start();      //开启线程
    }

    /**
     * 外部使用此方法
     */
    public static void postRequest(final String path, final Map<String, String> params, final String encode, final OnResponseListener listener) {
        // With a null content type the body is built without URL-encoding and no Content-Type
        // header is sent.
        postRequest(path, params, encode, null, listener);
    }

    /**
     * 外部使用此方法
     *
     * @param path 地址
     * @param params 参数
     * @param encode 编码
     * @param listener 获取后回调
     */
    public static void postRequest(final String path, final Map<String, String> params, final String encode, final String contentType, final OnResponseListener listener) {
        new Thread(new Runnable() {   //开启子线程访问网络，获得返回值
            @Override
            public void run() {
                // 对参数进行拼接处理
                StringBuffer data = new StringBuffer();

                // With no parameters the body stays empty, but the request is still sent, as the
                // GET variant does.
                if (params != null && !params.isEmpty()) {
                    // The content type changes the encoding as well as the header: with none the
                    // values go in raw, otherwise URL-encoded with encode. For {"q":"a b&c"} the
                    // body is "q=a b&c" raw, but "q=a+b%26c" encoded.
                    if (TextUtils.isEmpty(contentType)) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            data.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                        }
                    } else {
                        try {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                data.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode)).append("&");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Drops the trailing "&", e.g. "a=1&b=2&" becomes "a=1&b=2"; the emptiness
                    // check above keeps this from running on an empty buffer.
                    data.deleteCharAt(data.length() - 1);
                }
                // As in the GET variant, a null listener means nothing is sent.
                if (listener == null) {
                    return;
                }
                try {
                    URL realUrl = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();//连接
                    connection.setConnectTimeout(3000);
                    // doOutput must be set before getOutputStream, or the connection refuses to
                    // give a stream for the body.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", encode);
                    if (!TextUtils.isEmpty(contentType)) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }

                    // getBytes() encodes the body with the platform default charset, not with
                    // encode; encode only names the Charset header and decodes the reply.
                    byte[] requestData = data.toString().getBytes();

                    // getOutputStream opens the connection, so every header must be set above this
                    // line.
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(requestData);
                    outputStream.flush();
                    outputStream.close();

                    // Reading the status code waits for the server's reply after the body has been
                    // written.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        onSuccessRespond(encode, listener, connection);
                    } else {
                        onError(listener, connection.getResponseMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onError(listener, e.toString());
                }
            }
        }).start();      //开启线程
    }

    /**
     * 外部使用此方法
     */
    public static void getRequest(final String path, final JSONObject params, final String encode, final OnResponseListener listener) {
        new Thread(new Runnable() {   //开启子线程访问网络，获得返回值
            @Override
            public void run() {
                StringBuffer url = new StringBuffer(path);
                // 对参数进行拼接处理
                url.append("?");
                // A null params map ends the thread with no request sent and no callback, as a
                // null listener does.
                if (params == null || listener == null) {
                    return;
                }
                try {
                    for (Iterator<String> it = params.keys(); it.hasNext();) {
                        String key = it.next();
                        // get(key).toString() turns nested objects and arrays into their JSON
                        // text, then URL-encoded. A JSON null becomes the text "null".
                        url.append(key).append("=").append(URLEncoder.encode(params.get(key).toString(), encode)).append("&");
                    }
                    // Drops the trailing "&"; with an empty JSONObject the loop adds nothing, so
                    // this drops the "?" and the request goes to the bare path.
                    url.deleteCharAt(url.length() - 1);
                    URL realUrl = new URL(url.toString());
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();//连接
                    // Same 3 second connect timeout and headers as the Map-based GET.
                    connection.setConnectTimeout(3000);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("GET"); //默认为get请求
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", encode);

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        onSuccessRespond(encode, listener, connection);
                    } else {
                        onError(listener, connection.getResponseMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onError(listener, e.toString());
                }
            }
        }).start();      //开启线程
    }

    /**
     * 外部使用此方法
     */
    public static void postRequest(final String path, final JSONObject jsonParams, final String encode, final OnResponseListener listener) {
        new Thread(new Runnable() {   //开启子线程访问网络，获得返回值
            @Override
            public void run() {
                // Any null argument ends the thread with no request and no callback, so the caller
                // cannot tell this case apart from a request still in progress.
                if (jsonParams == null || path == null || listener == null) {
                    return;
                }
                try {
                    // The body is the object's compact JSON text, encoded with the platform
                    // default charset.
                    byte[] entity = jsonParams.toString().getBytes();
                    URL realUrl = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();//连接
                    connection.setConnectTimeout(3000);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", encode);

                    // Content-Length is set from the encoded byte count, e.g. 13 for
                    // {"id":"1234"}.
                    connection.setRequestProperty("Content-Length", String.valueOf(entity.length));
                    connection.setRequestProperty("Content-Type", "application/json");
                    // connect() sends the headers, which is why every request property is set
                    // before it.
                    connection.connect();

                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(entity);
                    outputStream.flush();
                    outputStream.close();

                    // As in the other methods, only a 200 reply goes to onSuccessRespond.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        onSuccessRespond(encode, listener, connection);
                    } else {
                        onError(listener, connection.getResponseMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    onError(listener, e.toString());
                }
            }
        }).start();      //开启线程
    }

    /**
     * 返回一个错误异常
     */
    private static void onError(OnResponseListener listener, String error) {
        // Every caller returns early on a null listener before any step that could land here, so
        // listener is never null at this point.
        listener.onError(error);
    }

    /**
     * 正确返回
     *
     * @throws IOException
     */
    private static void onSuccessRespond(String encode, OnResponseListener listener, HttpURLConnection connection) throws IOException {
        // For a 200 reply getInputStream gives the body; an IOException while reading propagates
        // to the caller's catch and becomes an onError call.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The body is read in 1024-byte chunks and all held in memory before decoding, so a large
        // reply costs its full size in memory.
        byte[] buffer = new byte[1024];
        int length = 0;
        // The response stream is closed once read, so the connection can be reused.
        if (in != null) {
            while ((length = in.read(buffer)) != -1) {
                baos.write(buffer, 0, length);// 缓冲流读取数据流
            }
            in.close();
            // Decoding after the whole body is read keeps a multi-byte character split across two
            // chunks intact; an unknown charset throws here and goes to onError.
            listener.onSuccess(new String(baos.toByteArray(), encode));//以普通流返回数据
        }
    }

    //获取应用名
    public synchronized static String getAppName(Context context) {
        // synchronized static locks on the class object, so this and getAppIcon never run at the
        // same time.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is a plain string and not a resource; the package
            // manager then answers that string.
            int resId = packageInfo.applicationInfo.labelRes;
            return resId == 0 ? pm.getApplicationLabel(packageInfo.applicationInfo).toString() : context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // null is returned after any failure, e.g. a label resource that cannot be resolved.
        return null;
    }

    //获取应用图标
    public synchronized static Bitmap getAppIcon(Context context) {
        Bitmap bitmap = null;
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // The application context's package manager is asked about this app's own package.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The package name comes from the context, so this app's own info is expected; the
            // null path returns no icon instead of throwing.
            applicationInfo = null;
        }

        if (null == applicationInfo) {
            return null;
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        //Drawable转换成Bitmap
        if (d instanceof BitmapDrawable) {
            // A BitmapDrawable already holds a bitmap, which is returned directly without drawing.
            bitmap = ((BitmapDrawable) d).getBitmap();
        } else {
            // An adaptive or vector icon is drawn onto a bitmap of its own size.
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        return bitmap;
    }

    //从asset中获取图片
    public static Bitmap getImageFromAssets(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            // decodeStream returns null when the asset is not a decodable image; a missing file
            // throws instead and also leaves image null.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    //从asset中获取字段
    public static String getStringFromAssets(Context context, String fileName) {
        try {
            // Without a charset argument InputStreamReader uses the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(
                    context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String result = "";
            // readLine strips line endings and nothing is added back, so a file "a\nb" is returned
            // as "ab".
            while ((line = bufReader.readLine()) != null)
                result += line;
            // The reader is closed once read; after an exception it is not.
            bufReader.close();
            return result;

        }catch (Exception e){
            e.printStackTrace();
        }
        // null is returned for a missing asset or any read error, distinct from an empty file,
        // which gives "".
        return null;
    }

    //从父视图中移除自身
    public static void removeSelfFromParent(View self){
        // A null view, or one with no parent, is left as it is.
        if (self != null){
            ViewGroup parentView = ((ViewGroup) self.getParent());
            if (parentView != null){
                parentView.removeView(self);
            }
        }
    }

    //获取屏幕宽
    public static int getScreenWidth(Context context) {
        // The result is in dp, not pixels: widthPixels divided by density, e.g. 1080 px at density
        // 2.625 gives 411.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // The cast to int truncates, so fractional dp are dropped rather than rounded.
        return (int)(dm.widthPixels / dm.density);
    }

    //获取屏幕高
    public static int getScreenHeight(Context context) {
        // Same as getScreenWidth but for height, also in dp.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // Truncated like the width, e.g. 2340 px at density 3 gives 780.
        return (int)(dm.heightPixels / dm.density);
    }

    //下载图片，下载完成后通知handler
    public static void downloadImage(Context context, String imageUrl, Handler handler) {
        // The handler gets exactly one message per call. For an empty URL or a cached file it is
        // sent from the calling thread, and after a download from the worker thread; the handler's
        // own looper decides where it is handled.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Message message = new Message();
            message.what = HANDLE_DOWNLOAD_IMAGE_FAILED;
            message.obj = null;
            handler.sendMessage(message);
        } else {
            // The cache file is named by the text after the last "/", e.g. ".../img/a.png?v=2"
            // becomes "a.png?v=2"; two URLs ending in the same name share one file.
            String tempFileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            // The file goes in the app's private files directory, so the cache lasts across
            // launches until the file is removed.
            final String imagePath = context.getFilesDir() + File.separator + tempFileName;
            Bitmap tempBitmap = null;
            File tempFile = new File(imagePath);
            if (tempFile.exists()) {
                // An unreadable or partial file decodes to null, which falls through to a new
                // download that overwrites it.
                tempBitmap = BitmapFactory.decodeFile(tempFile.getPath());
            }
            if (tempBitmap == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL realUrl = new URL(imageUrl);
                            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();//连接
                            // The connect timeout here is 6 seconds, twice that of the request
                            // helpers.
                            connection.setConnectTimeout(6000);
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            InputStream inputStream = connection.getInputStream();
                            // decodeStream returns null for a body that is not an image. The
                            // compress call then throws, and the catch reports the failure.
                            Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();

                            // The image is saved before the success message is sent, so a
                            // following call with the same URL reads it from the file.
                            FileOutputStream fos = new FileOutputStream(imagePath);
                            try {
                                // PNG is lossless, so the quality of 100 has no effect; the file
                                // is written as PNG whatever format the server sent.
                                tempBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            } finally {
                                fos.close();
                            }

                            Message message = new Message();
                            message.what = HANDLE_DOWNLOAD_IMAGE_SUCCESS;
                            // The decoded bitmap itself is handed to the handler, not the file
                            // path.
                            message.obj = tempBitmap;
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed download or save tells the handler, as an empty URL does.
                            Message message = new Message();
                            message.what = HANDLE_DOWNLOAD_IMAGE_FAILED;
                            message.obj = null;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            } else {
                // A cache hit answers at once from the calling thread, with no network access.
                Message message = new Message();
                message.what = HANDLE_DOWNLOAD_IMAGE_SUCCESS;
                message.obj = tempBitmap;
                handler.sendMessage(message);
            }
        }
    }

    public static void showUserAgreement(final Activity context, final View.OnClickListener okClick, final View.OnClickListener cancelClick) {
        // Once the flag is saved the dialog is skipped and okClick runs at once with a null view,
        // so listeners must not rely on the view argument.
        if (Boolean.parseBoolean(MOMUtil.loadDataforKey(context, HAS_AGREE_USERAGREEMENT))) {
            if (okClick != null) {
                okClick.onClick(null);
            }
            return;
        }

        // These placeholders stay in place when the manifest meta-data is missing.
        String privacyUrl = "http://";
        String userUrl = "http://";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String metaPrivacyUrl = appInfo.metaData.get("PRIVACY_URL").toString();
            userUrl = appInfo.metaData.get("TERMS_URL").toString();
            privacyUrl = metaPrivacyUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the default locale's country decides the text; "CN" gets the Chinese dialog with
        // agree and refuse buttons, every other country the English one.
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();

        if (country.equals("CN")) {
            String title = "隐私政策和用户协议";
            String showtext = "欢迎使用我们的游戏产品！我们非常重视您的个人信息和隐私保护，我们将通过《隐私政策》和《用户协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。";
            String html = "点击\"同意\"，即表示您同意并仔细阅读了完整版<a href=\"" + privacyUrl + "\">《隐私政策》</a>和<a href=\"" + userUrl + "\">《用户协议》</a>中的所有条款";
            String agreeText = "同意";
            String notAgreeText = "拒绝";
            // START aligns the longer Chinese body to the leading edge, while the English text is
            // centred.
            MOMUtil.showDialog(context, title, showtext, html, Gravity.START, agreeText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hiding first means a dialog opened by okClick is not dismissed by this
                    // listener afterwards.
                    MOMUtil.hideDialog();
                    if (okClick != null) {
                        okClick.onClick(view);
                    }
                    // The flag is saved only after okClick returns, so if okClick throws, nothing
                    // is saved and the dialog comes back next time.
                    MOMUtil.saveDataforKey(context, HAS_AGREE_USERAGREEMENT, "true");
                }
            }, notAgreeText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refusing saves nothing, so the next call shows the dialog again.
                    MOMUtil.hideDialog();
                    if (cancelClick != null) {
                        cancelClick.onClick(view);
                    }
                }
            });
        } else {
            String title = "Notice";
            String showtext = "To continue playing, you need to confirm that you agree to our Terms of Service and have read our Privacy Policy\n";
            String html = "<a href=\"" + userUrl + "\">Terms of Service</a>" + "<br>" + "<br>" + "<a href=\"" + privacyUrl + "\">Privacy Policy</a>";
            String agreeText = "Accept";
            // Passing a null cancel listener gives a single Accept button, and since the dialog
            // cannot be cancelled, accepting is the only way to close it.
            MOMUtil.showDialog(context, title, showtext, html, Gravity.CENTER, agreeText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MOMUtil.hideDialog();
                    if (okClick != null) {
                        okClick.onClick(view);
                    }
                    MOMUtil.saveDataforKey(context, HAS_AGREE_USERAGREEMENT, "true");
                }
            }, "", null);
        }
    }

    //是否联网
    public static boolean isNetWorkAvailable(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, e.g. in airplane mode,
        // which gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    //dp转px
    public static int dp2px(Context c, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dp at density 2.75 is
        // 27.5 + 0.5, giving 28.
        return (int) (dpVal * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    //px转dp
    public static int px2dp(Context c, float pxVal) {
        // Dividing a pixel value by density gives dp.
        return (int) (pxVal / c.getResources().getDisplayMetrics().density + 0.5f);
    }

    //根据屏幕宽度调整px
    public static int adjustPx(Context c, float value) {
        // Scales a value laid out for a 1080 px wide screen, e.g. 30 at 720 px wide gives 30 ×
        // 0.667 + 0.5, so 20, and at 1440 px gives 40.
        float ratio = c.getResources().getDisplayMetrics().widthPixels / 1080f;
        float floatValue = value * ratio;
        return (int) (floatValue + 0.5f);
    }

    public static boolean checkPreinstallApp(String packageName) {
        boolean result = false;

        try {
            // The class is looked up by name, so on devices without it ClassNotFoundException is
            // caught and the result stays false.
            Class<?> cls = Class.forName("miui.os.MiuiInit");
            Method m = cls.getMethod("isPreinstalledPAIPackage", String.class);
            // A null receiver makes the reflective call static; any failure, including a null
            // result failing to unbox, leaves the result false.
            result = (Boolean) m.invoke(null, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean checkAppInstalled(Context context, String appPackageName) {
        // A null or empty name is answered false without asking the package manager.
        if (appPackageName == null || appPackageName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which ends in the false branch below.
            packageInfo = context.getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
