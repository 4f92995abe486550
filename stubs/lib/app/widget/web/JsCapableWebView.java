// Stand-in for the outside library's web view of another engine; the bridge accepts it, the app does not create it.
package lib.app.widget.web;

import android.content.Context;
import android.webkit.WebView;

public class JsCapableWebView extends WebView {
    public JsCapableWebView(Context context) {
        super(context);
    }
}
