package com.branorix.pogoda;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Interface for action bar widgets setup.
 * 
 */
public interface ActionBarIconsManager {
	/**
	 * Sets if logo should be visible
	 * @param visible - false for hidden
	 */
    public void setLogoVisibility(boolean visible);
    /**
     * Sets if city label should be visible
     * @param visible - false for hidden
     */
    public void setNameLabelVisibility(boolean visible);
    /**
     * Sets if refresh icon should be visible
     * @param visible - false for hidden
     */
    public void setRefreshIconVisibility(boolean visible);
    
    /**
     * Sets the text on the city label
     * @param nameText string that will be displayed in city label
     */
    public void setNameLabelText(String nameText);
    /**
     * Sets visibility of refresh icon progress bar
     * @param visible - false for hidden
     */
    public void setRefreshProgressBarVisibility(boolean visible);
    /**
     * Returns true if refresh progress bar is visible
     * @return boolean
     */
    public boolean isRefreshProgressBarShown();
    /**
     * Returns right icon object
     * @return View of right icon
     */
    public View getRightIcon();
    /**
     * Sets the left action bar icon from a resource id; the Drawable overload below takes an
     * already built image instead.
     */
    public void setActionBarLeftIcon(int imageResId);
    public void setActionBarLeftIconDrawable(Drawable imageDrawable);
    /**
     * The right icon has the same pair of setters, and getRightIcon returns its view.
     */
    public void setActionBarRightIcon(int imageResId);
    public void setActionBarRightIconDrawable(Drawable imageDrawable);
    /**
     * Controls only whether the right icon takes clicks, not whether it is visible.
     */
    public void setActionBarRightIconClickable(boolean value);
}
