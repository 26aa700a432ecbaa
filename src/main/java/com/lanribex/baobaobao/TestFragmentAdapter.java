/*
 * Builds one full-screen image page per drawable in GUIDES for a pager. getCount reports the array
 * length, and getItem makes a fresh GuideFragment whose arguments carry that drawable id under
 * "image". Its onCreateView reads the id back into an ImageView stretched over the page with
 * FIT_XY.
 */
package com.lanribex.baobaobao;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

// 引导页: 每页一张引导图
public class TestFragmentAdapter extends FragmentPagerAdapter {
    static final int[] GUIDES = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3};

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The pager asks only for positions below getCount, 0 to 2 here, so the index stays inside
        // GUIDES.
        args.putInt("image", GUIDES[position]);
        Fragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return GUIDES.length;
    }

    /**
     * Public and static so the fragment manager can recreate it by its no-argument constructor;
     * the id survives that because it travels in the arguments Bundle.
     */
    public static class GuideFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(getArguments().getInt("image"));
            return image;
        }
    }
}
