/*
 * Calls each bridge method from the Java side and checks what reaches the page, by comparing the
 * last script evaluated in the web view with the expected BRIVAFENBridgeCallback call. A local
 * HTTP server answers every path with the path text itself, so a downloaded image can be checked
 * by reading the file back. Calls that go through another activity are finished by hand with
 * receiveResult, and those waiting on a download thread are polled with idleUntil. SDK calls are
 * checked through what the helper classes log.
 */
package com.brivafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brivafen.app.MainActivity;
import com.brivafen.wrap.webview.WebViewInjectInterface;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewInjectInterfaceTest {
    /**
     * Kept so a test can pause and resume the activity to trigger onResume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebViewInjectInterface bridge;
    private HttpServer server;
    private String host;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = (WebViewInjectInterface) shadowOf(activity.webView).getJavascriptInterface("BRIVAFENBridge");
        // Port 0 lets the system pick a free port; host is built from the real port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // For example, a request for "/a.png" is answered with the six bytes "/a.png".
            byte[] body = ex.getRequestURI().getPath().getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void assertPageGot(String method, boolean encode, String args) {
        // For method "share", encode false and args ["1"], the expected script is
        // javascript:BRIVAFENBridgeCallback('{"methodName":"share","encode":false,"args":["1"]}');
        assertEquals("javascript:BRIVAFENBridgeCallback('{\"methodName\":\"" + method + "\",\"encode\":" + encode
                + ",\"args\":" + args + "}');", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    private static String read(Object uri) throws Exception {
        // The file content equals the request path the server echoed.
        return new String(Files.readAllBytes(Paths.get(((Uri) uri).getPath())));
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        // Up to 250 rounds of 20 ms, about 5 s. Each round runs pending main-looper tasks, so
        // runOnUiThread posts from the download thread execute. Running out of time does not fail
        // here; the following assertion does.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // waits for the share chooser, returns from it and gives the Intent it offered
    private Intent chooserReturned() throws Exception {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // The chooser's EXTRA_INTENT is the ACTION_SEND intent that Utils built.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void share() throws Exception {
        bridge.share("Title", "https://l.example/", "Desc");
        // Expects title and description joined without a separator, then the newline and the link.
        assertEquals("TitleDesc\nhttps://l.example/", chooserReturned().getStringExtra(Intent.EXTRA_TEXT));
        assertPageGot("share", false, "[\"1\"]");
    }

    @Test
    public void shareImgAndShareMultipleImg() throws Exception {
        bridge.shareImg(host + "/a.png");
        assertEquals("/a.png", read(chooserReturned().getParcelableExtra(Intent.EXTRA_STREAM)));
        assertPageGot("shareImg", false, "[\"1\"]");
        // Both URLs go in one comma-separated string; checking the second file confirms the order
        // is kept.
        bridge.shareMultipleImg(host + "/a.png," + host + "/b.png");
        List<Uri> uris = chooserReturned().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("/b.png", read(uris.get(1)));
        assertPageGot("shareMultipleImg", false, "[\"1\"]");
    }

    @Test
    public void copyTextThenGetClipboard() {
        bridge.getClipboard();
        // An empty clipboard is answered with an empty string.
        assertPageGot("getClipboard", false, "[\"\"]");
        bridge.copyText("h\"i");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        bridge.getClipboard();
        // The quote in h"i is expected escaped twice: once for the JSON and once for the
        // single-quoted script string.
        assertPageGot("getClipboard", false, "[\"h\\\\\"i\"]");
    }

    @Test
    public void openBrowser() {
        bridge.openBrowser("https://example.com/");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/", view.getDataString());
    }

    @Test
    public void scanAnswersItsResultAndNothingWhenCancelled() {
        bridge.scan();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // A cancelled scan leaves no script evaluated at all.
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "c1"));
        assertPageGot("scan", false, "[\"c1\"]");
    }

    @Test
    public void bottomBarAndDrawerLeftToggle() {
        // The bottom bar starts VISIBLE, so the first call hides it; the drawer starts GONE, so
        // one call shows it.
        bridge.bottomBar("");
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        bridge.bottomBar("");
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        bridge.drawerLeft("");
        assertEquals(View.VISIBLE, activity.drawerLeft.getVisibility());
    }

    @Test
    public void getCacheSizeThenClearCache() throws Exception {
        // The subfolder tests the recursion: 10 + 5 bytes gives "15", and clearing removes the
        // emptied folder too.
        File dir = new File(activity.getExternalCacheDir(), "d");
        dir.mkdir();
        Files.write(new File(activity.getCacheDir(), "a").toPath(), new byte[10]);
        Files.write(new File(dir, "b").toPath(), new byte[5]);
        bridge.getCacheSize();
        assertPageGot("getCacheSize", false, "[\"15\"]");
        bridge.clearCache();
        assertPageGot("clearCache", false, "[]");
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertFalse(dir.exists());
    }

    @Test
    public void getuiAliasUnAliasTags() {
        bridge.getuiAlias("");
        // An empty alias is answered "false"; the later calls answer "true".
        assertPageGot("getuiAlias", false, "[\"false\"]");
        bridge.getuiAlias("u1");
        assertPageGot("getuiAlias", false, "[\"true\"]");
        bridge.getuiUnAlias("u1");
        assertPageGot("getuiUnAlias", false, "[\"true\"]");
        bridge.getuiTags("t1,t2");
        assertPageGot("getuiTags", false, "[\"true\"]");
    }

    @Test
    public void loginAnswersNotSignedIn() {
        bridge.wxLogin();
        // Both logins answer an empty result at once, with encode true.
        assertPageGot("wxLogin", true, "[\"\"]");
        bridge.qqLogin();
        assertPageGot("qqLogin", true, "[\"\"]");
    }

    @Test
    public void appShareAnswersWhenTheAppIsBack() throws Exception {
        bridge.wxShare(host + "/a.png", "https://l.example/", "T", "D");
        // Pausing and resuming runs onResume, which answers the pending wxShare with empty args.
        controller.pause().resume();
        assertPageGot("wxShare", false, "[]");
        bridge.qqShareImg(host + "/q.png");
        // shareImgToQQ downloads on a thread first, so this waits for the log line; it carries the
        // local file path after "shareImage ".
        idleUntil(() -> !ShadowLog.getLogsForTag("QqSdkHelper").isEmpty());
        assertEquals("/q.png", read(Uri.parse(log("QqSdkHelper", 0).substring("shareImage ".length()))));
        controller.pause().resume();
        assertPageGot("qqShareImg", false, "[]");
    }

    @Test
    public void wxPayAndLaunchMiniProgramReachWeChat() {
        bridge.wxPay("app", "partner", "prepay1", "nonce", "1", "Sign=WXPay", "sign");
        bridge.launchMiniProgram("gh_1", "pages/index");
        // WxSdkHelper logs in call order, so index 0 is the payment and index 1 the mini program.
        assertEquals("pay prepay1: unpaid", log("WxSdkHelper", 0));
        assertEquals("launchMiniProgram gh_1 pages/index", log("WxSdkHelper", 1));
    }

    private static String log(String tag, int i) {
        return ShadowLog.getLogsForTag(tag).get(i).msg;
    }
}
