// Stand-in for the SlidingMenu library, which no registry serves: a small working replacement with
// just the members the app calls. The menu lies over the activity's window, leaving the behind
// offset free at the right, and toggle() shows and hides it. Shadow, fade and touch mode are taken
// and not drawn.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    private int behindOffset;

    public SlidingMenu(Activity activity) {
        super(activity);
        setVisibility(View.GONE);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    /**
     * Ignores slideStyle and reads the offset only now, unlike the library, which slides the
     * window content aside.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = behindOffset;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, params);
    }

    public void setMenu(int layoutResId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
    }

    /**
     * Switches at once, without the library's animation.
     */
    public void toggle() {
        setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
