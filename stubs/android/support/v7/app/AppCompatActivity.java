// Stand-in for the support library's AppCompatActivity (appcompat-v7), which no registry here
// serves: a FragmentActivity of support-v4 with the one member that the app calls.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
