/*
 * Maps an integer news type to the Android resource ids used to display it: an icon drawable, a
 * color, a square background drawable and a category name string. Each method starts from a
 * fallback id and replaces it only when the type matches one of its cases, so an unknown type gets
 * the fallback instead of failing. The type constants come in through the Constants interface, and
 * the methods share no state, so they can be called in any order.
 */
package com.norrifen.fallah.utils.news;

import com.norrifen.fallah.R;
import com.norrifen.fallah.utils.Constants;

public class NewsUtils implements Constants {

	
	
	/**
	 * Stories, deals and special campaigns have their own icons; every other type, events
	 * included, keeps the announcements icon.
	 */
	public static int getNewsIconId(int newsType) {
		int result = R.drawable.fallah_ic_news_announcements;
		switch(newsType) {
	        case NEWS_TYPE_STORIES:
	        	result = R.drawable.fallah_ic_news_stories;
	        	break;
	        case NEWS_TYPE_DEALS:
	        	result = R.drawable.fallah_ic_news_deals;
	        	break;
	        case NEWS_TYPE_SPECIAL_CAMPAIGNS:
	        	result = R.drawable.fallah_ic_news_special_campaigns;
	        	break;

	        default:
	        	break;
        }
		return result;
	}
	
	/**
	 * Returns a color resource id, not a resolved color value.
	 */
	public static int getNewsColor(int newsType) {
		int result = R.color.orange;
		switch(newsType) {
	        case NEWS_TYPE_STORIES:
	        	result = R.color.green;
	        	break;
	        case NEWS_TYPE_DEALS:
	        	result = R.color.deals;
	        	break;
	        case NEWS_TYPE_SPECIAL_CAMPAIGNS:
	        	result = R.color.blue_light;
	        	break;

	        default:
	        	break;
        }
		return result;
	}
	
	/**
	 * Unmatched types keep the orange square, which lines up with the orange fallback color.
	 */
	public static int getIconBackgroundColor(int newsType) {
        int resId = R.drawable.shape_square_orange;
        switch(newsType) {
            case NEWS_TYPE_STORIES:
                resId = R.drawable.shape_square_green;
                break;
            case NEWS_TYPE_DEALS:
                resId = R.drawable.shape_square_deals;
                break;
            case NEWS_TYPE_SPECIAL_CAMPAIGNS:
                resId = R.drawable.shape_square_blue;
                break;
            default:
                break;
        }
        return resId;
	}
	
	/**
	 * Unlike the other lookups, this one also names the events type; unmatched types fall back to
	 * the generic news details string.
	 */
	public static int getCategoryName(int newsType) {
		int result = R.string.news_details;
        switch(newsType) {
            case NEWS_TYPE_EVENTS:
            	result = R.string.news_events;
            	break;
            case NEWS_TYPE_DEALS:
            	result = R.string.news_deals;
            	break;
            case NEWS_TYPE_SPECIAL_CAMPAIGNS:
            	result = R.string.news_special_promos;
            	break;
            case NEWS_TYPE_STORIES:
            	result = R.string.news_stories;
            	break;
            default:
            	break;
        }
        
        return result;
	}
}
