/*
 * Builds a like or unlike request for one feed post by choosing the URL path. Any status other
 * than LIKE, including null, selects unlike, and postId goes into the path unencoded.
 */
package com.norrifen.fallah.network.requests;

import android.content.Context;

import com.norrifen.fallah.network.AbstractRequest;

public class LikeFeedRequest extends AbstractRequest<String>{

	public enum LikeStatus { LIKE, UNLIKE }

	/**
	 * 
	 * @param context
	 * @param status
	 * @param postId
	 */
	public LikeFeedRequest(Context context, LikeStatus status, String postId) {
		super(context, String.class);
		if (status == LikeStatus.LIKE) {
			setUrl("http://api.example/api/v1/feeds/" + postId + "/like");
		} else {
			setUrl("http://api.example/api/v1/feeds/" + postId + "/unlike");
		}
	}

	
}
