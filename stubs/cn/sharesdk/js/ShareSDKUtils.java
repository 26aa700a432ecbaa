// Stand-in for the share service's web bridge, which no registry here serves. The share service is
// an outside service: this leaves the page's WebViewClient in charge of the web view.
package cn.sharesdk.js;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ShareSDKUtils {

    public static void prepare(WebView webView, WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
        Log.d("ShareSDKUtils", "prepare");
    }
}
