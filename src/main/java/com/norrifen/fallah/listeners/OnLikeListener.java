package com.norrifen.fallah.listeners;

/**
 * Invoked when like image clicked
 */
public interface OnLikeListener {

	/**
	 * Callback method when clicking on like image
	 * @param itemPosition position of item in list
	 * @param itemId item id in database
	 */
	public void onClick(int itemPosition, String itemId);

}
