/*
 * Tests MOMUtil's helpers against an HttpServer bound to a free loopback port in setUp and stopped
 * in tearDown. The server logs each request's method, raw query, Content-Type and body in seen. It
 * answers "pong", or the icon bytes for paths ending in .png, and returns 404 for paths starting
 * with /missing. HTTP and download results arrive asynchronously, so awaitSize polls for them
 * while idling the main looper. The storage, asset, screen and app-info helpers are checked
 * directly.
 */
package com.dorrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorrimex.MOMUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** MOMUtil's helpers, the HTTP ones against a server on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class UtilTest {
    /**
     * Synchronized because the server's own thread writes seen and the callbacks may write answers
     * away from the test thread.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing query or Content-Type is recorded as "null", which the GET assertions rely
            // on.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            byte[] reply = exchange.getRequestURI().getPath().endsWith(".png")
                    ? Files.readAllBytes(Paths.get("src/main/res/mipmap/app_icon.png")) : "pong".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final MOMUtil.OnResponseListener listener = new MOMUtil.OnResponseListener() {
        @Override
        public void onSuccess(String str) {
            answers.add("ok " + str);
        }

        @Override
        public void onError(String error) {
            answers.add("error " + error);
        }
    };

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds in all. Each round idles the
     * main looper so that results posted there run; the final assertEquals fails if the list is
     * still short.
     */
    private static void awaitSize(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void getAndPostHelpersSendTheirParamsAndAnswerTheBody() throws Exception {
        // The value "3 & up" arrives form-encoded as 3+%26+up, so the ampersand does not split the
        // parameter.
        MOMUtil.getRequest(base + "/get", Collections.singletonMap("level", "3 & up"), "UTF-8", listener);
        awaitSize(answers, 1);
        MOMUtil.postRequest(base + "/form", Collections.singletonMap("name", "a b"), "UTF-8", "application/x-www-form-urlencoded", listener);
        awaitSize(answers, 2);
        MOMUtil.postRequest(base + "/json", new JSONObject("{\"score\":7}"), "UTF-8", listener);
        awaitSize(answers, 3);
        // A JSONObject of parameters also goes into the query of a GET. The 404 comes back through
        // onError as the reason phrase.
        MOMUtil.getRequest(base + "/missing", new JSONObject("{\"id\":1}"), "UTF-8", listener);
        awaitSize(answers, 4);
        // With an empty map the server sees a null raw query, so no "?" is appended to the URL.
        MOMUtil.getRequest(base + "/get", Collections.<String, String>emptyMap(), "UTF-8", listener);
        awaitSize(answers, 5);
        assertEquals(List.of("ok pong", "ok pong", "ok pong", "error Not Found", "ok pong"), answers);
        // GET stays GET, with each value URL-encoded and no body.
        assertEquals("GET level=3+%26+up null ", seen.get(0));
        assertTrue(seen.get(1), seen.get(1).endsWith("application/x-www-form-urlencoded name=a+b"));
        assertTrue(seen.get(2), seen.get(2).endsWith("application/json {\"score\":7}"));
        assertEquals("GET id=1 null ", seen.get(3));
        assertEquals("GET null null ", seen.get(4));
    }

    @Test
    public void downloadedImagesAreCachedAndAnEmptyUrlFails() throws Exception {
        final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                results.add(message.what);
            }
        };
        // The first download fetches the icon and saves it in the files directory under the URL's
        // last path segment.
        MOMUtil.downloadImage(activity, base + "/img/icon.png", handler);
        awaitSize(results, 1);
        assertTrue(new File(activity.getFilesDir(), "icon.png").exists());
        // With the server stopped, repeating the same URL still succeeds, so it is answered from
        // the saved file. seen holding one request confirms that there was no second fetch.
        server.stop(0);
        MOMUtil.downloadImage(activity, base + "/img/icon.png", handler);
        // An empty URL fails without any request reaching the server.
        MOMUtil.downloadImage(activity, "", handler);
        // A download that fails reports it too.
        MOMUtil.downloadImage(activity, base + "/img/other.png", handler);
        awaitSize(results, 4);
        assertEquals(List.of(MOMUtil.HANDLE_DOWNLOAD_IMAGE_SUCCESS, MOMUtil.HANDLE_DOWNLOAD_IMAGE_SUCCESS, MOMUtil.HANDLE_DOWNLOAD_IMAGE_FAILED,
                MOMUtil.HANDLE_DOWNLOAD_IMAGE_FAILED), results);
        assertEquals(1, seen.size());
    }

    @Test
    public void storageAssetsScreenAndAppHelpers() {
        MOMUtil.saveDataforKey(activity, "name", "value");
        assertEquals("value", MOMUtil.loadDataforKey(activity, "name"));
        MOMUtil.deleteDataforKey(activity, "name");
        assertEquals("", MOMUtil.loadDataforKey(activity, "name"));

        // Lines are joined without their line ends.
        assertTrue(MOMUtil.getStringFromAssets(activity, "terms.html").endsWith("assets.</p></body></html>"));
        // The xxhdpi qualifier gives a density of 3, so 10 dp is 30 px and 30 px converts back to
        // 10 dp. The width of 360 comes from the w360dp qualifier.
        assertEquals(30, MOMUtil.dp2px(activity, 10));
        assertEquals(10, MOMUtil.px2dp(activity, 30));
        assertEquals(100, MOMUtil.adjustPx(activity, 100));
        assertEquals(360, MOMUtil.getScreenWidth(activity));

        assertEquals("Nonogram Jigsaw", MOMUtil.getAppName(activity));
        // The platform's default icon is adaptive, not a bitmap.
        assertNotNull(MOMUtil.getAppIcon(activity));
        assertTrue(MOMUtil.isNetWorkAvailable(activity));
        // The app's own package counts as installed and an unknown name does not, so both answers
        // are covered.
        assertTrue(MOMUtil.checkAppInstalled(activity, activity.getPackageName()));
        assertFalse(MOMUtil.checkAppInstalled(activity, "com.example.absent"));
    }
}
