/*
 * Shows a horizontally paged intro built from TestFragmentAdapter, then hands off to WebActivity.
 * onPageSelected and onPageScrollStateChanged keep currentPage and isScrolling up to date, and
 * onPageScrolled reads both. A drag while on the last page writes a per-version flag to the "user"
 * preferences, which StartActivity reads to skip this screen later, then opens WebActivity and
 * finishes. A touch reaching the activity itself also opens WebActivity, but without writing the
 * flag.
 */
package com.lanribex.baobaobao;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.Window;

public class HomeActivity extends FragmentActivity {
    private DirectionalViewPager mDirectionalViewPager;
    int currentPage;
    boolean isScrolling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_home);

        mDirectionalViewPager = findViewById(R.id.pager);
        TestFragmentAdapter adapter = new TestFragmentAdapter(getSupportFragmentManager());
        mDirectionalViewPager.setAdapter(adapter);

        mDirectionalViewPager.setOrientation(0);
        mDirectionalViewPager.setSaveEnabled(false);

        mDirectionalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fallback used if the package lookup fails. The key becomes "originSlideState"
                // plus the version name, e.g. "originSlideState2.0" for version 2.0, so each new
                // version name shows the intro again.
                String version = "1.0";
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(HomeActivity.this.getPackageName(), 0);
                    version = pInfo.versionName;
                }catch (Exception e){}

                if (currentPage == (mDirectionalViewPager.getAdapter().getCount() - 1)) {
                    // isScrolling is true only while a finger drags, so settling or idle callbacks
                    // on the last page do nothing. isFinishing stops the repeated onPageScrolled
                    // calls of one drag from launching WebActivity twice.
                    if (isScrolling && !isFinishing()) {

                        SharedPreferences sh = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor ed = sh.edit();
                        ed.putBoolean("originSlideState"+version,true);
                        ed.apply();

                        Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                        startActivity(intent);
                        HomeActivity.this.finish();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isScrolling = (state == ViewPager.SCROLL_STATE_DRAGGING);
            }
        });
    }

    /**
     * Called only for touches that no view under the activity consumed. Acting on ACTION_DOWN
     * alone means the first such press leaves, and returning true marks the press as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;
        int act = event.getAction();

        if (act == MotionEvent.ACTION_DOWN) {
            Intent i = new Intent(HomeActivity.this, WebActivity.class);
            startActivity(i);
            finish();
            result = true;

        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }
}
