// Plain stand-in for WeChat's SDK (sign-in, payment, sharing, mini programs): logs each request;
// nobody signs in and nothing is paid.
package lib.app.sdk;

import android.util.Log;

import com.brivafen.wrap.webview.WebViewInjectInterface;

public class WxSdkHelper {
    private static final String TAG = "WxSdkHelper";

    public static void login() {
        Log.d(TAG, "login: not signed in");
        WebViewInjectInterface.instance.sendWxLogin("");
    }

    public static void share(String imgUrl, String title, String webLink, String scene, String desc) {
        Log.d(TAG, "share " + webLink + " scene " + scene);
    }

    public static void pay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
            String packageValue, String sign) {
        Log.d(TAG, "pay " + prepayId + ": unpaid");
    }

    public static void shareImage(String imgUrl) {
        Log.d(TAG, "shareImage " + imgUrl);
    }

    public static void launchMiniProgram(String username, String path) {
        Log.d(TAG, "launchMiniProgram " + username + " " + path);
    }
}
