/*
 * Static helpers the bridge calls to act on the activity: share sheets for text, one image or
 * several images, image download, button actions, clipboard, toasts and opening a link in another
 * app. Image sharing has two steps: downloadImages fetches every URL on a worker thread into the
 * external cache, then hands the file URIs to a callback on the UI thread. That callback starts
 * the chooser with a REQUEST_ code, so MainActivity.onActivityResult can answer the page. Several
 * helpers cast to or read MainActivity, so they need that activity to exist.
 */
package com.brivafen.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brivafen.app.MainActivity;
import com.brivafen.wrap.config.ButtonItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class Utils {

    /**
     * Receives one URI per URL, in the same order as the URLs, and only when every download
     * succeeded.
     */
    public interface ImagesReady {
        void onReady(ArrayList<Uri> uris);
    }

    public static void systemShareText(Activity activity, String link, String txt) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, txt + "\n" + link);
        activity.startActivityForResult(Intent.createChooser(intent, null), MainActivity.REQUEST_SHARE);
    }

    public static void systemShareImg(Activity activity, String url) {
        downloadImages(activity, new String[] {url}, uris -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            activity.startActivityForResult(Intent.createChooser(intent, null), MainActivity.REQUEST_SHARE_IMG);
        });
    }

    public static void shareMultipleImg(Activity activity, String[] urls) {
        downloadImages(activity, urls, uris -> {
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            activity.startActivityForResult(Intent.createChooser(intent, null), MainActivity.REQUEST_SHARE_MULTIPLE_IMG);
        });
    }

    // 在子线程把图片下载到外部缓存目录，完成后在UI线程回调
    public static void downloadImages(Activity activity, String[] urls, ImagesReady ready) {
        new Thread(() -> {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            try {
                for (String url : urls) {
                    // The name comes from the URL's hash code, so sharing the same URL again
                    // overwrites the same file instead of adding a new one.
                    File file = new File(activity.getExternalCacheDir(), "img" + url.hashCode() + ".jpg");
                    // try-with-resources closes both streams even when the copy fails halfway.
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    uris.add(Uri.fromFile(file));
                }
            } catch (IOException e) {
                Log.e("Utils", "download failed", e);
                safeShowToast(activity, "图片下载失败");
                return;
            }
            // Posted to the UI thread because the callbacks start activities.
            activity.runOnUiThread(() -> ready.onReady(uris));
        }).start();
    }

    /**
     * The cast to MainActivity happens before the action is checked, so it applies to every call.
     * "5" starts the ZXing scan, whose result returns under REQUEST_SCAN. "98" toggles the bottom
     * bar and "99" the drawer. A null or any other action does nothing.
     */
    public static void doBtnAction(Activity activity, ButtonItem item, String from) {
        MainActivity main = (MainActivity) activity;
        if ("5".equals(item.action)) {
            activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"),
                    MainActivity.REQUEST_SCAN);
        } else if ("98".equals(item.action)) {
            toggle(main.bottomBar);
        } else if ("99".equals(item.action)) {
            toggle(main.drawerLeft);
        }
    }

    private static void toggle(View view) {
        // Anything not VISIBLE, GONE or INVISIBLE, becomes VISIBLE. The bottom bar starts visible,
        // so the first call hides it and the second shows it again.
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) MainActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void copyToClipboard(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getClipBoardText() {
        ClipData clip = clipboard().getPrimaryClip();
        // Only the first item of the clip is read. coerceToText turns a URI or intent item into
        // text, and an empty clipboard gives null.
        return clip == null ? null : clip.getItemAt(0).coerceToText(MainActivity.instance).toString();
    }

    public static void safeShowToast(Activity activity, String text) {
        // Posting to the UI thread lets the download thread call this.
        activity.runOnUiThread(() -> Toast.makeText(activity, text, Toast.LENGTH_SHORT).show());
    }

    public static void doOpenWeb(Activity activity, String url) {
        // Started without a result, so nothing is reported back to the page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
