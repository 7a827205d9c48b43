package com.zenvaria.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	/**
	 * Set the last update label
	 * 
	 * @param label - Label to set
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set the drawable used in the loading layout.
	 * This is usually an arrow. Note: Whilst the drawable is normally visible when
	 * the Layout is in it's released state, this does not always have to be the case - but this is left
	 * to the discretion of the UI designers.
	 * 
	 * @param imageDrawable - Drawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);
	
	/**
	 * Set the text to be displayed when the view is pulled.
	 * @param pullLabel - Text to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the text to be displayed when the view is refreshing.
	 * @param refreshingLabel - Text to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the text to be displayed when the view is released.
	 * @param releaseLabel - Text to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

}
