package com.branorix.pogoda.menu;

import android.os.Bundle;

import com.branorix.pogoda.BaseActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity whose content lies above a sliding menu. The menu exists from onCreate on, so
 * subclasses set it up there; the content and the menu layout are inflated with the activity's
 * inflater, so static fragments in them belong to this activity.
 */
public abstract class SlidingFragmentActivity extends BaseActivity {

    private SlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    /**
     * Puts the layout above the menu; the menu becomes the activity's content view.
     */
    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
        super.setContentView(mSlidingMenu);
    }

    /**
     * Puts the layout behind the content, as the menu.
     */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * The window has no action bar of its own here: a toolbar is part of the content, so it slides
     * with the content whatever is set.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
    }

    public void showMenu() {
        mSlidingMenu.showMenu(true);
    }

    /**
     * Back closes an open menu before it does anything else.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent(true);
        } else {
            super.onBackPressed();
        }
    }
}
