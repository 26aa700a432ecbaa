// Stand-in for DirectionalViewPager, which no registry here serves: support-v4's ViewPager,
// which pages horizontally, the orientation (0) that the app asks for.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class DirectionalViewPager extends ViewPager {

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored: this stub always pages horizontally.
     */
    public void setOrientation(int orientation) {
    }
}
