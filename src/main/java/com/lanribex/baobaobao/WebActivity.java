/*
 * Hosts the app's web pages in one WebView and handles launches, navigation, errors, the back key
 * and file uploads around it. onCreate starts JPush, takes an optional "url" from the push extras,
 * configures the WebView, then picks the first page from a first-run flag and the network state.
 * The WebViewClient intercepts every navigation, hands some schemes to other apps, shows a
 * progress dialog during loads and falls back to the bundled offline page when the main frame
 * fails. onKeyDown and exit share isExit and mHandler so that two back presses within two seconds
 * are needed to leave. The chrome client stores upload callbacks, which onActivityResult later
 * answers with the picked files.
 */
package com.lanribex.baobaobao;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.js.ShareSDKUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // isLinkPush is a Boolean object that is unboxed in onCreate and onKeyDown, so it gets a
        // value here before any read.
        isLinkPush = false;

        Intent intent=getIntent();    //无论哪种通知方式都得获得intent
        if(intent!=null){
            // Push extras arrive as a JSON string, and only a "url" value starting with "http"
            // (https included) marks the launch as a push link. A missing "url" key makes
            // getString throw; the exception is logged and isLinkPush stays false.
            String extra=getIntent().getStringExtra(JPushInterface.EXTRA_EXTRA);
            if (extra != null) {
                try {
                    JSONObject extraJson = new JSONObject(extra);
                    if (extraJson.length() > 0) {
                        String thePushUrl = extraJson.getString("url");
                        if (thePushUrl.startsWith("http")) {
                            isLinkPush = true;
                            urlPush = thePushUrl;
                        }
                    }
                } catch (Exception e) {
                    Log.d("JSONObjExp", e.getMessage());
                }
            }
        }

        // Window features must be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_web);

        textViewError = findViewById(R.id.textViewError);
        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        webView = findViewById(R.id.webView1);

        webView.setVisibility(View.VISIBLE);
        textViewError.setVisibility(View.GONE);
        buttonTryAgain.setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Keeps the system user-agent and appends an app token, so pages see the default string
        // plus this suffix.
        settings.setUserAgentString(settings.getUserAgentString() + " baobaobao_android/1.0");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);


            // These static fields are reassigned on every onCreate. urlOffline is the bundled
            // asset page, and onKeyDown compares the current URL to it with equals.
            urlSignin = "https://m.app-host.example/index.php/Home/Login/index.html";
            urlSignup="https://m.app-host.example/index.php/Home/Login/register.html";
            urlOffline="file:///android_asset/index.html";

        WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

                // Custom-scheme links open in the external app only when checkPackage finds its
                // package. In both branches the WebView goes back from the page that requested it.
                if (url.startsWith("taobao:")) {
                    if (checkPackage("com.taobao.taobao")) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        webView.goBack();
                        startActivity(i);
                    } else {
                        Toast.makeText(WebActivity.this,
                                "请安装淘宝客户端,再点击链接", Toast.LENGTH_SHORT)
                                .show();
                        webView.goBack();
                    }

                } else if (url.startsWith("tel:")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app here takes calls
                    }
                } else {
                    // Any other URL is loaded again here with the current page as Referer. When
                    // offline, a toast is shown and the navigation is dropped, so the current page
                    // stays in place.
                    if (isNetworkConnected(WebActivity.this)) {

                        Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", view.getUrl());
                            view.loadUrl(url, extraHeaders);

                    } else {
                        Toast.makeText(getApplicationContext(), "您的网络好像有问题, 请检查!",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning true for every URL means the WebView never navigates by itself, so
                // each load passes through the branches above.
                return true;
            }

            public void onPageStarted(android.webkit.WebView view, String url,
                                      Bitmap favicon) {
                // The null check keeps at most one dialog at a time, and page input stays disabled
                // until onPageFinished dismisses that dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebActivity.this);
                    progressDialog.setMessage("正在加载，请稍候……");
                    progressDialog.show();
                    webView.setEnabled(false);// 加载网页时禁用网页
                }
                super.onPageStarted(view, url, favicon);
            }

            ;

            public void onPageFinished(android.webkit.WebView view, String url) {
                System.out.println(view.getTitle());
                buttonTryAgain.setVisibility(View.GONE);
                textViewError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Clearing the field lets the next onPageStarted build a new dialog. The WebView
                // is re-enabled only on this path.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();// 关闭进度条对话框
                    progressDialog = null;
                    webView.setEnabled(true);
                }
                super.onPageFinished(view, url);
            }

            ;

            public void onReceivedHttpError(android.webkit.WebView view,
                                            WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only a failing response for the page itself, such as a 404 on the document,
                // switches to the offline asset. Failed images or scripts leave the page alone.
                if (request.isForMainFrame()) {
                    Toast.makeText(getApplicationContext(), "您的网络好像有问题, 请检查!",
                            Toast.LENGTH_SHORT).show();
                    view.loadUrl(urlOffline);
                }

                super.onReceivedHttpError(view, request, errorResponse);
            }

            ;

            public void onReceivedError(android.webkit.WebView view,
                                        android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {

                // Applies the same main-frame rule to connection-level failures, where no HTTP
                // response exists.
                if (request.isForMainFrame()) {
                    Toast.makeText(getApplicationContext(), "您的网络好像有问题, 请检查!",
                            Toast.LENGTH_SHORT).show();
                    view.loadUrl(urlOffline);
                }
                super.onReceivedError(view, request, error);
            }

            ;
        };

        webView.setWebChromeClient(new myWebChromeClient());
        webView.setWebViewClient(wvc);

        ShareSDKUtils.prepare(webView,wvc);

        //对第一次是否启动app进行判断
        String show = "showWeb";
        // The first-run flag lives in the "config" preferences, separate from the per-version
        // intro flag in "user". The very first launch always shows the offline asset. Later
        // launches open the push link or the sign-in page when online, and the offline asset
        // otherwise.
        SharedPreferences sh = getSharedPreferences("config", MODE_PRIVATE);
        Boolean showWeb = sh.getBoolean(show, false);
        System.out.println("first time?" + showWeb);
        if (!showWeb) {
            webView.loadUrl(urlOffline);
            sh.edit().putBoolean(show, true).apply();
        } else {
                if (isNetworkConnected(this)) {
                    if (isLinkPush) {
                        webView.loadUrl(urlPush);
                    }
                    else {
                        webView.loadUrl(urlSignin);
                    }
                }else {
                    webView.loadUrl(urlOffline);
                }
        }
        // Retry always loads the sign-in page, not the URL that failed.
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewError.setVisibility(View.INVISIBLE);
                buttonTryAgain.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(urlSignin);

            }
        });

    }
    @Override
    protected void onRestart() {
        super.onRestart();

    }
    @Override
    protected  void onResume(){
        super.onResume();
        JPushInterface.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    /**
     * Returns false for a null context or when there is no active network; otherwise the active
     * network's isAvailable decides.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            // 获取手机所有连接管理对象（包括对wi-fi,net会连接的管理）
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // 判断网络是否可用
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Connectivity is checked on each key press. Online: back on the offline page exits, and
        // back with history goes back. Back with no history returns a push-opened session to
        // sign-in once and clears isLinkPush, so the next back exits; otherwise it exits. Offline:
        // back anywhere but the offline page loads that page, and back on it exits. Other keys go
        // to the default handler.
        boolean result;

        if (isNetworkConnected(this)) {
            // 在线返回
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && (webView.getUrl().equals(urlOffline))) {// 返回键退出
                exit();
                result = false;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                result = true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                //从推送链接打开时返回登录页
                if(isLinkPush){
                    webView.loadUrl(urlSignin);
                    isLinkPush = false;
                    result = true;
                }else{
                    exit();
                    result = false;
                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            // 离线状态
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && !(webView.getUrl().equals(urlOffline))) {
                webView.goBack();
                webView.loadUrl(urlOffline);// 显示离线页面
                textViewError.setVisibility(View.GONE);
                buttonTryAgain.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
               result= true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK
                    && (webView.getUrl().equals(urlOffline))) {
                exit();
                result = false;
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;

    }

    /**
     * True during the two-second window after the first exit press; a second press inside that
     * window leaves the app.
     */
    boolean isExit;
    /**
     * Created as a field, so it is bound to the main thread's looper. Any message it receives
     * clears isExit and ends the exit window.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再次点击返回退出应用",
            Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // On the second press this sends the user to the home screen, then System.exit ends
            // the whole process, not just this activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }
    WebView webView;
    ProgressDialog progressDialog;
    TextView textViewError;
    Button buttonTryAgain;
    static String urlSignin;
    static String urlSignup;
    static String urlOffline;
    static String urlTest;
    static String urlPush;
    /**
     * Set from the push extras in onCreate, and cleared in onKeyDown once the sign-in page has
     * replaced the push link.
     */
    Boolean isLinkPush;

    /**
     * Each chooser path has its own request code. FILECHOOSER_RESULTCODE pairs with the single-Uri
     * mUploadMessage used by openFileChooser. REQUEST_SELECT_FILE pairs with the Uri-array
     * uploadMessage used by onShowFileChooser.
     */
    private static final int FILECHOOSER_RESULTCODE=1;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    /**
     * Each openFileChooser variant stores the page's callback and opens a system picker limited to
     * images. The result comes back through onActivityResult.
     */
    protected class myWebChromeClient extends WebChromeClient {

        // openFileChooser variants are called by older WebViews without onShowFileChooser
        protected void openFileChooser(ValueCallback uploadMsg,
                                       String acceptType) {
            mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            WebActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);

        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");

            WebActivity.this.startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                       String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            WebActivity.this.startActivityForResult(Intent.createChooser(intent,"File Browser"), FILECHOOSER_RESULTCODE);

        }

        @Override
        public boolean onShowFileChooser(WebView mWebView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null first, so the page's earlier request
            // completes before this one replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            try {
                WebActivity.this.startActivityForResult(fileChooserParams.createIntent(),
                        REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // If no app can pick files, the callback is dropped and false is returned, leaving
                // the request to the WebView's default handling.
                uploadMessage = null;
                Toast.makeText(getApplicationContext(),
                        "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The branch follows the device API level, not which path opened the picker. From API 21
        // only REQUEST_SELECT_FILE results are passed on; below it only FILECHOOSER_RESULTCODE
        // results are, and any other code there shows a failure toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                // parseResult yields the chosen URIs, or null when the user cancelled. The
                // callback is then cleared so each one is answered only once.
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                Uri result = null;
                // A cancelled or data-less result hands null to the page, so its upload request
                // still completes.
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            } else
                Toast.makeText(getApplicationContext(), "上传文件失败",
                        Toast.LENGTH_LONG).show();
        }

    }

    /**
     * getApplicationInfo succeeds only for an installed package and throws NameNotFoundException
     * otherwise. Null or empty names return false before the lookup.
     */
    public boolean checkPackage(String packname) {
        if (packname == null || "".equals(packname)) {
            return false;
        }
        try {
            getPackageManager().getApplicationInfo(packname, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
