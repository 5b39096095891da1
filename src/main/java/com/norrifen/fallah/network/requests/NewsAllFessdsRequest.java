/*
 * Builds a paged request for the full news feed, parsed into an array of NewsResponse. Offset is
 * sent only when above zero, so the first page omits it.
 */
package com.norrifen.fallah.network.requests;

import android.content.Context;

import com.norrifen.fallah.activities.BaseActivity;
import com.norrifen.fallah.models.NewsResponse;
import com.norrifen.fallah.network.AbstractRequest;
import com.norrifen.fallah.utils.Constants;

public class NewsAllFessdsRequest extends AbstractRequest<NewsResponse[]> implements Constants {

	public NewsAllFessdsRequest(Context context, int limit, int offset) {
		super(context, NewsResponse[].class);
		setUrl("http://api.example/api/v1/feeds");
		addParameter("limit", limit);
		if (offset > 0) {
			addParameter("offset", offset);
		}
		
		// Arabic only when the lowercased current language equals LANG_ARABIC; every other
		// language falls back to LANG_ENGLISH.
		String locale = BaseActivity.getCurrentLanguage(context).toLowerCase().equals(LANG_ARABIC) ? LANG_ARABIC : LANG_ENGLISH;
		
		addParameter("locale", locale);
		addParameter("os", 0);
	}

}
