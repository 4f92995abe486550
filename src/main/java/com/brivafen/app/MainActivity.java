/*
 * Hosts the app's single WebView page and connects it to the native bridge registered under the
 * name BRIVAFENBridge. onCreate builds the layout (page above a bottom bar, with a hidden left
 * drawer layered over them), registers the bridge and loads the intent's URI or HOME_URL. Results
 * of activities started for a result come back through onActivityResult, which maps each REQUEST_
 * code to a callback on the bridge. onResume asks the bridge to report the last share made through
 * another app. The static instance and the public views are read directly by Utils and the bridge.
 */
package com.brivafen.app;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivafen.utils.Utils;
import com.brivafen.wrap.webview.WebViewInjectInterface;

import lib.app.sdk.QqSdkHelper;

import java.io.File;

public class MainActivity extends Activity {
    public static final String HOME_URL = "https://www.brivafen.com/";
    /**
     * Utils passes these codes to startActivityForResult and onActivityResult switches on them, so
     * they must stay distinct.
     */
    public static final int REQUEST_SCAN = 1;
    public static final int REQUEST_SHARE = 2;
    public static final int REQUEST_SHARE_IMG = 3;
    public static final int REQUEST_SHARE_MULTIPLE_IMG = 4;

    /**
     * Set in onCreate and never cleared; Utils.clipboard reads it, so clipboard helpers only work
     * after an activity has been created.
     */
    public static MainActivity instance;

    public WebView webView;
    public View bottomBar;
    public View drawerLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // 分享图片用file://地址
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Converts dp to pixels: at density 2.0 the bottom bar is 96 px tall and the drawer 480 px
        // wide.
        float dp = getResources().getDisplayMetrics().density;
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        bottomBar = new View(this);
        bottomBar.setBackgroundColor(Color.DKGRAY);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the web view all the height the bottom bar leaves, so it
        // fills the column when the bar is toggled to GONE.
        column.addView(webView, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        column.addView(bottomBar, new LinearLayout.LayoutParams(MATCH_PARENT, (int) (48 * dp)));
        drawerLeft = new View(this);
        drawerLeft.setBackgroundColor(Color.LTGRAY);
        drawerLeft.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(this);
        root.addView(column);
        // Added after the column so the drawer draws over the left edge of the page instead of
        // pushing it aside; it starts GONE and action "99" in Utils.doBtnAction toggles it.
        root.addView(drawerLeft, new FrameLayout.LayoutParams((int) (240 * dp), MATCH_PARENT));
        setContentView(root);

        // initInstance runs before the static instance is read on the next line; onResume and
        // onActivityResult later use that same instance.
        WebViewInjectInterface.initInstance(this);
        WebViewInjectInterface.instance.setWebView(webView);
        webView.addJavascriptInterface(WebViewInjectInterface.instance, "BRIVAFENBridge");
        // A view intent's URI replaces HOME_URL; MainActivityTest checks both cases.
        Uri data = getIntent().getData();
        webView.loadUrl(data != null ? data.toString() : HOME_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // QQ、微信分享后回到App
        WebViewInjectInterface.instance.sendLastShareResult();
        // Cleared after each report so a later resume with no new share does not send the same
        // result again.
        WebViewInjectInterface.instance.lastShareMethod = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WebViewInjectInterface bridge = WebViewInjectInterface.instance;
        switch (requestCode) {
            case REQUEST_SCAN:
                // A cancelled scan sends nothing to the page; the extra is read only on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    bridge.sendScanResult(data.getStringExtra("SCAN_RESULT"));
                }
                break;
            // The share callbacks are sent whatever the result code, so the page hears back even
            // when the chooser was dismissed.
            case REQUEST_SHARE:
                bridge.sendShareCallback();
                break;
            case REQUEST_SHARE_IMG:
                bridge.sendShareImgCallback();
                break;
            case REQUEST_SHARE_MULTIPLE_IMG:
                bridge.sendShareMultipleImgCallback();
                break;
        }
    }

    public void shareImgToQQ(String imgUrl) {
        // The image is first downloaded into the external cache, then its local path is handed to
        // QqSdkHelper on the UI thread; if the download fails a toast shows and QQ is never
        // called.
        Utils.downloadImages(this, new String[] {imgUrl}, uris -> QqSdkHelper.shareImage(uris.get(0).getPath()));
    }

    /**
     * Sums both cache directories in bytes without deleting. A null external cache dir counts as
     * 0. For example, 10 bytes in the cache dir plus 5 in a subfolder of the external one gives
     * 15.
     */
    public long getCacheSize() {
        return cacheFiles(getCacheDir(), false) + cacheFiles(getExternalCacheDir(), false);
    }

    /**
     * Only the contents of the two directories are deleted, not the directories themselves.
     */
    public void clearCache() {
        webView.clearCache(true);
        cacheFiles(getCacheDir(), true);
        cacheFiles(getExternalCacheDir(), true);
    }

    // 统计目录下文件的字节数，delete为true时顺带删除
    private static long cacheFiles(File dir, boolean delete) {
        // Walks the tree depth first. listFiles gives null for a missing directory or an I/O
        // error, which counts as 0 bytes.
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // The size is taken before deleting, so clearing still returns what was there. A
                // subdirectory is emptied by the recursive call first, because File.delete fails
                // on a non-empty directory.
                size += f.isDirectory() ? cacheFiles(f, delete) : f.length();
                if (delete) {
                    f.delete();
                }
            }
        }
        return size;
    }
}
