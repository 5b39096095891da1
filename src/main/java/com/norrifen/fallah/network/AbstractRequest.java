package com.norrifen.fallah.network;

import android.content.Context;
import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.androidquery.util.AQUtility;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * AQuery twin of IonAbstractRequest: a url with parameters, sent by GET, POST, PUT or DELETE;
 * results other than String are parsed from JSON with Gson and handed to onCallBack.
 */
public class AbstractRequest<T> {

	public enum RequestType {
		GET, POST, PUT, DELETE
	}

	private Context context;
	private Class<T> classType;
	private String url;
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * Made anew for every send in internalOnPreExecute; its callback calls onCallBack.
	 */
	protected AjaxCallback<T> callback;

	public AbstractRequest(Context context, Class<T> classType) {
		// Keeps the application context, so a request that outlives an activity does not hold that
		// activity.
		this.context = context.getApplicationContext();
		this.classType = classType;
	}

	private AjaxCallback<T> newCallback() {
		AjaxCallback<T> ajaxCallback = new AjaxCallback<T>() {
			@Override
			public void callback(String url, T object, AjaxStatus status) {
				onCallBack(url, object, status);
			}
		};
		ajaxCallback.type(classType);
		// String results keep AQuery's own handling; every other type is parsed by Gson.
		if (!classType.equals(String.class)) {
			ajaxCallback.transformer(gsonTransformer);
		}
		return ajaxCallback;
	}

	/** Parses the body as JSON; an unreadable body gives null. */
	private static final Transformer gsonTransformer = new Transformer() {
		@Override
		public <K> K transform(String url, Class<K> type, String encoding, byte[] data, AjaxStatus status) {
			try {
				// The body is read as UTF-8 whatever encoding is passed in.
				return new Gson().fromJson(new String(data, "UTF-8"), type);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	};

	public AbstractRequest<T> setUrl(String url) {
		this.url = url;
		return this;
	}

	public AbstractRequest<T> addParameter(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public Context getContext() {
		return context;
	}

	/** The parameters go into the url's query. */
	public void get() {
		internalOnPreExecute();
		StringBuilder query = new StringBuilder(url);
		// Adds to a query the url already has: "a?x=1" with b=2 gives "a?x=1&b=2".
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, Object> param : params.entrySet()) {
			// Parameters with a null value are left out of the query.
			if (param.getValue() != null) {
				try {
					query.append(separator).append(param.getKey()).append('=')
							.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
					separator = '&';
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		send(query.toString(), AQuery.METHOD_GET);
	}

	public void post() {
		internalOnPreExecute();
		send(url, AQuery.METHOD_POST);
	}

	public void put() {
		internalOnPreExecute();
		send(url, AQuery.METHOD_PUT);
	}

	public void delete() {
		internalOnPreExecute();
		send(url, AQuery.METHOD_DELETE);
	}

	private void send(String requestUrl, int method) {
		callback.url(requestUrl).method(method);
		// Only POST and PUT carry the parameters; DELETE sends only the bare url.
		if (method != AQuery.METHOD_GET && method != AQuery.METHOD_DELETE) {
			callback.params(params);
		}
		new AQuery(context).ajax(callback);
	}

	/**
	 * on call back called
	 */
	public void onCallBack(String url, T result, AjaxStatus status) {
	}

	protected void internalOnPreExecute() {
		// A fresh callback for every send, so a retried request does not reuse a finished one.
		callback = newCallback();
		// onPreExecute always runs on the main thread; posted from a worker, it can run after the
		// request has started.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			onPreExecute();
		} else {
			AQUtility.post(new Runnable() {
				@Override
				public void run() {
					onPreExecute();
				}
			});
		}
	}

	/**
	 * on Pre Execute called in UI Thread
	 */
	public void onPreExecute() {
	}
}
