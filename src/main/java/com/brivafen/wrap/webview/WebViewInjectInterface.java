/*
 * Bridges a page running in a WebView to native features. Each @JavascriptInterface method posts
 * its work to the activity's UI thread, where a helper calls Utils, MainActivity or an SDK helper
 * class. Results go back to the page through dispatchJsCallback, which packs a method name, an
 * encode flag and string arguments into JSON. It then runs BRIVAFENBridgeCallback in whatever view
 * setWebView stored. Until setWebView is given a WebView or JsCapableWebView, every callback is
 * dropped.
 */
package com.brivafen.wrap.webview;

import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brivafen.app.MainActivity;
import com.brivafen.utils.Utils;
import com.brivafen.wrap.config.ButtonItem;

import lib.app.sdk.GetuiAliasHelper;
import lib.app.sdk.QqSdkHelper;
import lib.app.sdk.WxSdkHelper;
import lib.app.widget.web.JsCapableWebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewInjectInterface {
    public MainActivity activity;
    /**
     * Replaced on every initInstance call; nothing in this class reads it.
     */
    public static WebViewInjectInterface instance;

    // 通过setWebView传入，用于执行JS回调
    public Object webView;

    /**
     * Keeps the activity used both for runOnUiThread and for the Utils calls, so it must be
     * non-null before any bridge method runs.
     */
    public WebViewInjectInterface(MainActivity activity) {
        this.activity = activity;
    }

    public static void initInstance(MainActivity activity) {
        instance = new WebViewInjectInterface(activity);
    }

    /**
     * Takes Object so that either a JsCapableWebView or a plain WebView can be stored; any other
     * type is accepted but never receives callbacks.
     */
    public void setWebView(Object webView) {
        this.webView = webView;
    }

    /**
     * Written on the bridge thread and read by sendLastShareResult; it is never cleared, so
     * repeated calls report the same name again.
     */
    public String lastShareMethod = null;
    /**
     * Read only by sendPendingCallback, which does nothing while it is null.
     */
    public String pendingMethod = null;

    /**
     * Bridge methods are called off the UI thread, so each one hands its work to runOnUiThread and
     * returns at once. The page learns any result later through dispatchJsCallback, not from a
     * return value.
     */
    @JavascriptInterface
    public void wxLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doWxLogin();
            }
        });
    }

    @JavascriptInterface
    public void qqLogin() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doQqLogin();
            }
        });
    }

    @JavascriptInterface
    public void qqShare(final String imgUrl, final String webLink, final String title, final String desc) {
        // Set before posting, on the bridge thread, so the name is recorded even before the share
        // runs. Only the four SDK share entry points set it; share, shareImg and shareMultipleImg
        // leave it unchanged.
        lastShareMethod = "qqShare";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToQq(imgUrl, webLink, title, desc);
            }
        });
    }

    @JavascriptInterface
    public void qqShareImg(final String imgUrl) {
        lastShareMethod = "qqShareImg";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareImageToQq(imgUrl);
            }
        });
    }

    @JavascriptInterface
    public void wxShare(final String imgUrl, final String webLink, final String title, final String desc) {
        lastShareMethod = "wxShare";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareToWx(imgUrl, webLink, title, desc);
            }
        });
    }

    @JavascriptInterface
    public void wxShareImg(final String imgUrl) {
        lastShareMethod = "wxShareImg";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareImageToWx(imgUrl);
            }
        });
    }

    @JavascriptInterface
    public void wxPay(final String appId, final String partnerId, final String prepayId, final String nonceStr,
            final String timeStamp, final String packageValue, final String sign) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                payWithWx(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign);
            }
        });
    }

    @JavascriptInterface
    public void share(final String title, final String link, final String desc) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareText(title, link, desc);
            }
        });
    }

    @JavascriptInterface
    public void scan() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
    }

    @JavascriptInterface
    public void shareImg(final String imgUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareImageSystem(imgUrl);
            }
        });
    }

    @JavascriptInterface
    public void getuiAlias(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGetuiAlias(data);
            }
        });
    }

    @JavascriptInterface
    public void getuiUnAlias(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGetuiUnAlias(data);
            }
        });
    }

    @JavascriptInterface
    public void getuiTags(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendGetuiTags(data);
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCacheAndReport();
            }
        });
    }

    @JavascriptInterface
    public void getCacheSize() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendCacheSize();
            }
        });
    }

    @JavascriptInterface
    public void copyText(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                copyToClipboard(text);
            }
        });
    }

    @JavascriptInterface
    public void bottomBar(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleBottomBar(title);
            }
        });
    }

    @JavascriptInterface
    public void drawerLeft(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toggleDrawerLeft(title);
            }
        });
    }

    @JavascriptInterface
    public void shareMultipleImg(final String imgUrls) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareMultipleImages(imgUrls);
            }
        });
    }

    @JavascriptInterface
    public void getClipboard() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendClipboard();
            }
        });
    }

    @JavascriptInterface
    public void openBrowser(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openWeb(url);
            }
        });
    }

    @JavascriptInterface
    public void launchMiniProgram(final String username, final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                launchWxMiniProgram(username, path);
            }
        });
    }

    public final void doWxLogin() {
        WxSdkHelper.login();
    }

    /**
     * The login callbacks are the only ones that pass encode as true; every other callback passes
     * false, and the page receives the flag alongside args.
     */
    public void sendWxLogin(String data) {
        dispatchJsCallback("wxLogin", true, data);
    }

    public final void doQqLogin() {
        QqSdkHelper.login();
    }

    public void sendQqLogin(String data) {
        dispatchJsCallback("qqLogin", true, data);
    }

    public void sendScanResult(String data) {
        dispatchJsCallback("scan", false, data);
    }

    /**
     * The order changes here: the bridge receives the link before the title, but QqSdkHelper.share
     * gets the title before the link.
     */
    public final void shareToQq(String imgUrl, String webLink, String title, String desc) {
        QqSdkHelper.share(imgUrl, title, webLink, desc);
    }

    public void sendShareCallback() {
        dispatchJsCallback("share", false, "1");
    }

    public final void shareToWx(String imgUrl, String webLink, String title, String desc) {
        // Same reordering as shareToQq, with a fixed "2" passed before desc.
        WxSdkHelper.share(imgUrl, title, webLink, "2", desc);
    }

    public final void payWithWx(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
            String packageValue, String sign) {
        WxSdkHelper.pay(appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign);
    }

    public final void shareText(String title, String link, String desc) {
        // Title and desc are joined with no separator, so "Hi" and "there" become "Hithere"; the
        // link is passed on its own.
        Utils.systemShareText(this.activity, link, title + desc);
    }

    public final void startScan() {
        // Scanning goes through the button action path with a bare ButtonItem whose action is "5"
        // and source "js". The bar and drawer toggles pass an empty source instead.
        ButtonItem item = new ButtonItem();
        item.action = "5";
        Utils.doBtnAction(this.activity, item, "js");
    }

    public final void shareImageSystem(String imgUrl) {
        Utils.systemShareImg(this.activity, imgUrl);
    }

    public void sendShareImgCallback() {
        dispatchJsCallback("shareImg", false, "1");
    }

    public final void shareImageToQq(String imgUrl) {
        // Goes through MainActivity.instance rather than the activity field, so that static must
        // already be set.
        MainActivity.instance.shareImgToQQ(imgUrl);
    }

    public final void sendGetuiAlias(String data) {
        // String concatenation turns whatever bindAlias returns into its text form, which is sent
        // as the only callback argument.
        dispatchJsCallback("getuiAlias", false, "" + GetuiAliasHelper.bindAlias(data));
    }

    public final void sendGetuiUnAlias(String data) {
        dispatchJsCallback("getuiUnAlias", false, "" + GetuiAliasHelper.unbindAlias(data));
    }

    public final void sendGetuiTags(String data) {
        // The comma split drops trailing empty pieces, so "a,b," yields two tags, "a" and "b".
        dispatchJsCallback("getuiTags", false, "" + GetuiAliasHelper.setTags(data.split(",")));
    }

    public final void clearCacheAndReport() {
        MainActivity.instance.clearCache();
        // Called with no data, so after clearCache returns the page receives an empty args array.
        dispatchJsCallback("clearCache", false);
    }

    public final void sendCacheSize() {
        dispatchJsCallback("getCacheSize", false, "" + MainActivity.instance.getCacheSize());
    }

    public final void copyToClipboard(String text) {
        Utils.copyToClipboard(text);
        Utils.safeShowToast(this.activity, "复制成功");
    }

    public final void toggleBottomBar(String title) {
        ButtonItem item = new ButtonItem();
        item.action = "98";
        Utils.doBtnAction(this.activity, item, "");
    }

    public final void toggleDrawerLeft(String title) {
        ButtonItem item = new ButtonItem();
        item.action = "99";
        Utils.doBtnAction(this.activity, item, "");
    }

    public final void shareMultipleImages(String imgUrls) {
        // Split on commas: "a.png,b.png" gives two URLs, passed together as one array.
        Utils.shareMultipleImg(this.activity, imgUrls.split(","));
    }

    public void sendShareMultipleImgCallback() {
        dispatchJsCallback("shareMultipleImg", false, "1");
    }

    public void sendPendingCallback() {
        // Dispatches the stored name with empty args, and only while it is non-null.
        if (pendingMethod != null) {
            dispatchJsCallback(pendingMethod, false);
        }
    }

    public void sendLastShareResult() {
        if (lastShareMethod != null) {
            dispatchJsCallback(lastShareMethod, false);
        }
    }

    public final void shareImageToWx(String imgUrl) {
        WxSdkHelper.shareImage(imgUrl);
    }

    public final void sendClipboard() {
        String clip = Utils.getClipBoardText();
        // A null clipboard is replaced by "", so the page always receives exactly one string
        // argument.
        dispatchJsCallback("getClipboard", false, clip != null ? clip : "");
    }

    public final void openWeb(String url) {
        Utils.doOpenWeb(this.activity, url);
    }

    public final void launchWxMiniProgram(String username, String path) {
        WxSdkHelper.launchMiniProgram(username, path);
    }

    /**
     * Builds an object of the form {"methodName":name,"encode":flag,"args":[...]} with one array
     * entry per vararg in order. It passes that object to BRIVAFENBridgeCallback as a
     * single-quoted JavaScript string.
     */
    public final void dispatchJsCallback(String methodName, boolean isEncode, String... data) {
        String script = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("methodName", methodName);
            obj.put("encode", isEncode);
            JSONArray arr = new JSONArray();
            for (int i = 0; i < data.length; i++) {
                arr.put(data[i]);
            }
            // Example: args ["it's"] gives JSON text with it's, which becomes it\'s inside the
            // quotes. A JSON escape such as \" becomes \\", so the JavaScript literal yields \"
            // and the JSON parses back to the original text.
            obj.put("args", arr);
            // JSON放在单引号字符串中，需先转义反斜杠，再转义单引号
            script = "javascript:BRIVAFENBridgeCallback('" + obj.toString().replace("\\", "\\\\").replace("'", "\\'") + "');";
            Log.d(WebViewInjectInterface.class.getSimpleName(), "doJSCallback code:" + script);
        } catch (Exception e) {
            // On failure script stays null, so neither branch below evaluates anything and the
            // page gets no callback.
            e.printStackTrace();
        }
        // The JsCapableWebView case is checked first and returns, so the script is evaluated at
        // most once. A null webView or any other type matches neither check, and the callback is
        // silently dropped.
        if (webView instanceof JsCapableWebView) {
            if (script != null) {
                ((JsCapableWebView) webView).evaluateJavascript(script, null);
            }
            return;
        }
        if (webView instanceof WebView) {
            if (script != null) {
                WebView wv = (WebView) webView;
                // evaluateJavascript从API 19开始提供，低版本改用loadUrl
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    wv.evaluateJavascript(script, null);
                } else {
                    // On older versions, loading a javascript: URL runs the script instead; as
                    // with the null callback above, any result is discarded.
                    wv.loadUrl(script);
                }
            }
        }
    }
}
