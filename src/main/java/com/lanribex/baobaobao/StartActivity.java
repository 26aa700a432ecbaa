/*
 * Splash screen that picks the next screen from the per-version intro flag in the "user"
 * preferences. When the flag is unset it opens HomeActivity after 800 ms; otherwise it opens
 * WebActivity after 1500 ms. Each wait runs on a plain background thread so the splash layout
 * stays on screen, and that thread finishes this activity after launching the next one.
 */
package com.lanribex.baobaobao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        // Uses the same fallback and key scheme as HomeActivity. Both must build identical keys
        // for the flag written there to be found here.
        String version = "1.0";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionName;
        }catch (Exception e){}

        SharedPreferences sh = getSharedPreferences("user", MODE_PRIVATE);
        Boolean originSlideState = sh.getBoolean("originSlideState"+version, false);

        if (!originSlideState) {
            Thread myThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(800);
                        if (isFinishing()) return; // the user closed the splash
                        Intent i = new Intent();
                        i.setClass(StartActivity.this, HomeActivity.class);
                        startActivity(i);
                        StartActivity.this.finish();

                    } catch (Exception e) {
                        // Catches InterruptedException from sleep as well as any failure while
                        // launching, and only prints it.
                        e.printStackTrace();
                    }
                }
            };
            myThread.start();
        }else {
            Thread myThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(1500);
                        if (isFinishing()) return; // the user closed the splash
                        Intent i = new Intent();
                        i.setClass(StartActivity.this, WebActivity.class);
                        startActivity(i);
                        StartActivity.this.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            myThread.start();
        }

    }

}
