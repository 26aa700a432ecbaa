/*
 * Robolectric tests of WebActivity. web builds the activity and keeps it in current, page and
 * client reach its web view's shadow and WebViewClient, and the tests call the client callbacks
 * directly. They cover the first-run flag "showWeb", push links, link overriding, the loading
 * dialog, error fallback to the offline page, back and exit, the file chooser and the push and
 * share hooks.
 */
package com.lanribex.baobaobao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import cn.jpush.android.api.JPushInterface;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Registering the shadow sends the activity's FileChooserParams.parseResult calls to
 * ShadowFileChooserParams.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.ShadowFileChooserParams.class)
public class WebActivityTest {
    private static final String OFFLINE = "file:///android_asset/index.html";
    private static final String NETWORK_PROBLEM = "您的网络好像有问题, 请检查!";
    private static final String EXIT_HINT = "再次点击返回退出应用";

    /** Robolectric has no WebView provider: this stands in for the provider's parseResult. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Returns a one-element array only for RESULT_OK with a data URI and null otherwise, which
         * is the null the cancelled-chooser check expects.
         */
        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                    ? new Uri[] {data.getData()} : null;
        }
    }

    /**
     * The last activity built by web; page and client always read this one, so each test builds
     * its activity before using them.
     */
    private static WebActivity current;

    private static WebActivity web(Intent intent) {
        return current = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The web screen after its first run, as it opens from the splash. */
    private static WebActivity laterRun(Intent intent) {
        // A stored true "showWeb" makes the activity skip the first-run offline page, as the first
        // test shows the first run storing this flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putBoolean("showWeb", true).commit();
        return web(intent);
    }

    /**
     * The extra carries a JSON string, the form in which a push's extras reach the app.
     */
    private static Intent push(String extra) {
        return new Intent().putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }

    private static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the activity is expected to act as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static ShadowWebView page() {
        return shadowOf(current.webView);
    }

    private static WebViewClient client() {
        return page().getWebViewClient();
    }

    private static WebResourceRequest request(boolean forMainFrame) {
        // The proxy answers getUrl with urlSignin and every other method with the boxed flag, so
        // the activity may read only getUrl and the boolean methods such as isForMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebActivityTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(WebActivity.urlSignin) : forMainFrame);
    }

    /**
     * True means the activity handled back itself. False leaves back to the default handling that
     * exits.
     */
    private static boolean back(WebActivity web) {
        return web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theFirstRunShowsTheOfflinePageThenLaterRunsTheSignInPageOrOffline() {
        // Fresh preferences make this the first run, which must load the offline asset and then
        // store "showWeb".
        web(new Intent());
        assertEquals(OFFLINE, page().getLastLoadedUrl());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("showWeb", false));
        WebSettings settings = current.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getUserAgentString().endsWith(" baobaobao_android/1.0"));

        // The second activity sees the stored flag and loads the sign-in page over HTTPS, but a
        // third built while offline falls back to the offline asset.
        web(new Intent());
        assertEquals(WebActivity.urlSignin, page().getLastLoadedUrl());
        assertTrue(WebActivity.urlSignin.startsWith("https:"));
        goOffline();
        web(new Intent());
        assertEquals(OFFLINE, page().getLastLoadedUrl());
    }

    @Test
    public void aPushLinkLoadsItsUrlAndBackFromItTheSignInPage() {
        // An http url in the push JSON loads first, and back from it returns to sign-in with no
        // toast.
        WebActivity web = laterRun(push("{\"url\":\"http://m.app-host.example/push.html\"}"));
        assertEquals("http://m.app-host.example/push.html", page().getLastLoadedUrl());
        assertTrue(back(web));
        assertEquals(WebActivity.urlSignin, page().getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A non-http scheme and an extra that isn't JSON are both passed over, and sign-in loads.
        for (String passedOver : new String[] {"{\"url\":\"ftp://m.app-host.example/\"}", "not json"}) {
            laterRun(push(passedOver));
            assertEquals(WebActivity.urlSignin, page().getLastLoadedUrl());
        }
    }

    @Test
    public void aLinkLoadsOnlineWithItsRefererAndToastsOffline() {
        laterRun(new Intent());
        // Returning true means the activity loads the link itself, sending the current sign-in
        // page as Referer.
        assertTrue(client().shouldOverrideUrlLoading(current.webView, "http://m.app-host.example/a.html"));
        assertEquals("http://m.app-host.example/a.html", page().getLastLoadedUrl());
        assertEquals(WebActivity.urlSignin, page().getLastAdditionalHttpHeaders().get("Referer"));

        goOffline();
        // Offline, the link isn't loaded, so the last URL stays a.html and a NETWORK_PROBLEM toast
        // shows.
        client().shouldOverrideUrlLoading(current.webView, "http://m.app-host.example/b.html");
        assertEquals("http://m.app-host.example/a.html", page().getLastLoadedUrl());
        assertEquals(NETWORK_PROBLEM, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telAndTaobaoLinksOpenTheirAppsOrToast() {
        WebActivity web = laterRun(new Intent());
        // With canGoBack true the shadow counts goBack calls, and the three overriding calls below
        // leave two of them.
        page().setCanGoBack(true);
        // The tel link must start an ACTION_VIEW activity carrying the same URI.
        client().shouldOverrideUrlLoading(current.webView, "tel:10086");
        Intent call = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());

        // Without com.taobao.taobao installed, the taobao link toasts and starts nothing.
        client().shouldOverrideUrlLoading(current.webView, "taobao://item.example/1");
        assertEquals("请安装淘宝客户端,再点击链接", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());

        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        // Once the shadow package manager lists the package, the same link starts an activity with
        // its URI.
        shadowOf(web.getPackageManager()).installPackage(taobao);
        client().shouldOverrideUrlLoading(current.webView, "taobao://item.example/1");
        assertEquals(Uri.parse("taobao://item.example/1"), shadowOf(web).getNextStartedActivity().getData());
        assertEquals(2, page().getGoBackInvocations());
    }

    @Test
    public void loadingShowsTheDialogAndErrorsShowTheOfflinePage() {
        WebActivity web = laterRun(new Intent());
        // onPageStarted shows a ProgressDialog and disables the web view, and onPageFinished hides
        // it and enables the view again.
        client().onPageStarted(current.webView, WebActivity.urlSignin, null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在加载，请稍候……", shadowOf(dialog).getMessage().toString());
        assertFalse(current.webView.isEnabled());
        client().onPageFinished(current.webView, WebActivity.urlSignin);
        assertFalse(dialog.isShowing());
        assertTrue(current.webView.isEnabled());
        assertEquals(View.GONE, web.textViewError.getVisibility());
        assertEquals(View.GONE, web.buttonTryAgain.getVisibility());

        // an image or other part of the page that fails leaves the page as it is
        client().onReceivedError(current.webView, request(false), null);
        client().onReceivedHttpError(current.webView, request(false), null);
        assertEquals(WebActivity.urlSignin, page().getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A main-frame DNS failure loads the offline page and toasts, and the try-again button
        // reloads sign-in.
        WebResourceRequest request = request(true);
        client().onReceivedError(current.webView, request, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(OFFLINE, page().getLastLoadedUrl());
        assertEquals(NETWORK_PROBLEM, ShadowToast.getTextOfLatestToast());
        web.buttonTryAgain.performClick();
        assertEquals(WebActivity.urlSignin, page().getLastLoadedUrl());
        // Clearing the toasts keeps the earlier NETWORK_PROBLEM toast from satisfying the next
        // check.
        ShadowToast.reset();
        // A main-frame HTTP error, even with a null response, also falls back offline.
        client().onReceivedHttpError(current.webView, request, null);
        assertEquals(OFFLINE, page().getLastLoadedUrl());
        assertEquals(NETWORK_PROBLEM, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackOrAsksAgainBeforeExiting() {
        WebActivity first = web(new Intent()); // the first run shows the offline page
        // On the offline page back isn't handled and shows EXIT_HINT.
        assertFalse(back(first));
        assertEquals(EXIT_HINT, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        WebActivity web = web(new Intent());
        // The shadow history gets sign-in and then a.html, so the first back has an entry to
        // return to and the second has none.
        page().pushEntryToHistory(WebActivity.urlSignin);
        client().shouldOverrideUrlLoading(current.webView, "http://m.app-host.example/a.html");
        page().pushEntryToHistory("http://m.app-host.example/a.html");
        assertTrue(back(web));
        assertEquals(WebActivity.urlSignin, current.webView.getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(back(web));
        assertEquals(EXIT_HINT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineBackShowsTheOfflinePage() {
        WebActivity web = laterRun(new Intent());
        // The offline link click leaves the activity on the offline page after back, and a second
        // back asks to exit.
        goOffline();
        client().shouldOverrideUrlLoading(current.webView, "http://m.app-host.example/a.html");
        assertTrue(back(web));
        assertEquals(OFFLINE, page().getLastLoadedUrl());
        assertFalse(back(web));
        assertEquals(EXIT_HINT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileInputHandsTheChosenFileOrNullToThePage() {
        WebActivity web = laterRun(new Intent());
        List<Uri[]> received = new ArrayList<>();
        // Collects every value the activity hands to the page's callback, in order.
        ValueCallback<Uri[]> callback = received::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        WebChromeClient chrome = page().getWebChromeClient();
        Uri photo = Uri.parse("content://media/photo/1");

        // The first chooser ends with RESULT_OK and a photo URI and the second is cancelled, so
        // the page receives [photo] and then null.
        assertTrue(chrome.onShowFileChooser(current.webView, callback, params));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(chrome.onShowFileChooser(current.webView, callback, params));
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, received.size());
        assertArrayEquals(new Uri[] {photo}, received.get(0));
        assertNull(received.get(1));

        // Once activities are checked, a start that nothing resolves throws
        // ActivityNotFoundException, and the activity must return false and toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(current.webView, callback, params));
        assertEquals("Cannot Open File Chooser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePushAndShareHooksRunAsTheScreenStartsResumesAndPauses() {
        // setup runs create, start and resume, and pause then runs onPause. The push calls log
        // under "JPushInterface" and the share bridge logs once under "ShareSDKUtils".
        Robolectric.buildActivity(WebActivity.class).setup().pause();
        List<String> push = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
            push.add(item.msg);
        }
        assertTrue(push.containsAll(List.of("init", "onResume", "onPause")));
        assertEquals(1, ShadowLog.getLogsForTag("ShareSDKUtils").size());
    }
}
