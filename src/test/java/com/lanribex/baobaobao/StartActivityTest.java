/*
 * Runs the launcher path twice through AppStart.launch. With "originSlideState1.0" absent the
 * splash opens HomeActivity, and once the flag is stored as true in the "user" preferences it
 * opens WebActivity.
 */
package com.lanribex.baobaobao;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void theLauncherOpensTheGuideUntilItIsSeenThenTheWebScreen() throws Exception {
        assertTrue(AppStart.launch() instanceof HomeActivity);
        // commit writes synchronously, so the second launch sees the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putBoolean("originSlideState1.0", true).commit();
        assertTrue(AppStart.launch() instanceof WebActivity);
    }
}
