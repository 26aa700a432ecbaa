// Stand-in for the push service's Android SDK, which no registry here serves. The push service
// is an outside service: this only logs the calls. A push that the user opens reaches the app as
// an intent carrying EXTRA_EXTRA, the push's JSON extras.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
    private static final String TAG = "JPushInterface";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    /**
     * Only logs, while the real SDK starts its push service.
     */
    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }
}
