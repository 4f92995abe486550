// Stand-in for the outside library's system web view: Android's own WebView under the library's name.
package lib.app.widget.web;

import android.content.Context;
import android.webkit.WebView;

public class SystemWebView extends WebView {
    public SystemWebView(Context context) {
        super(context);
    }
}
