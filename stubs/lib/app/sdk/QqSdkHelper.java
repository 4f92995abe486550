// Plain stand-in for QQ's SDK (sign-in, sharing): logs each request; nobody signs in.
package lib.app.sdk;

import android.util.Log;

import com.brivafen.wrap.webview.WebViewInjectInterface;

public class QqSdkHelper {
    private static final String TAG = "QqSdkHelper";

    public static void login() {
        Log.d(TAG, "login: not signed in");
        WebViewInjectInterface.instance.sendQqLogin("");
    }

    public static void share(String imgUrl, String title, String webLink, String desc) {
        Log.d(TAG, "share " + webLink);
    }

    public static void shareImage(String imgPath) {
        Log.d(TAG, "shareImage " + imgPath);
    }
}
