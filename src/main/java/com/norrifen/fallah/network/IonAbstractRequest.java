/*
 * Base for HTTP requests sent with Ion. A subclass constructor sets the url, headers and
 * parameters, and a caller then starts the request with get, post or postJson. Each of these runs
 * onPreExecute, copies the headers onto the Ion builder and sends the request. The shared
 * futureCallback turns the response body into T and hands it to onCallBack: the raw body when
 * classType is String, otherwise the object Gson parses.
 */
package com.norrifen.fallah.network;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.Builders.Any.B;
import com.koushikdutta.ion.builder.Builders.Any.F;
import com.norrifen.fallah.utils.FLog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class IonAbstractRequest<T> {

	public static final String BASE_URL = "http://api.example/api/v1/";

	/**
	 * Cache durations in milliseconds; a month is taken as 30 days.
	 */
	protected static final long ONE_DAY = DateUtils.DAY_IN_MILLIS;
	protected static final long ONE_WEEK = DateUtils.DAY_IN_MILLIS * 7;
	protected static final long ONE_MONTH = DateUtils.DAY_IN_MILLIS * 30;

	/**
	 * PROPERTIES
	 */
	private static String TAG = "ION REQUEST";
	/**
	 * Class that response bodies are parsed into; it must match T, because the parsed object is
	 * cast to T unchecked.
	 */
	private Class<?> classType;
	private Context context;
	private String url;
	private Map<String, Object> params = new HashMap<String, Object>();
	private Map<String, String> headers = new HashMap<String, String>();

	public static boolean DEBUG = true;


	public IonAbstractRequest(Context context, Class<?> classType) {
		super();
		// Keeps the application context rather than the one passed in; setContext can later
		// replace it with any context.
		this.context = context.getApplicationContext();
		this.classType = classType;
		
	}


	public IonAbstractRequest<T> addParameter(String key, Object value) {

		// A repeated key replaces the earlier value, since params is a HashMap.
		params.put(key, value);
		return this;
	}

	public IonAbstractRequest<T> addParameters(Map<String, Object> parms) {
		if (parms != null && parms.size() > 0) {
			for (String key : parms.keySet()) {
				addParameter(key, parms.get(key));
			}
		}
		return this;
	}

	public IonAbstractRequest<T> addHeader(String key, String value) {

		headers.put(key, value);
		return this;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Goes through addHeader, so it replaces any Authorization header set before.
	 */
	public final void addAuthTokenAsHeader(String token) {
		addHeader("Authorization", "Bearer " + token);
	}

	public final void addJsonHeaders() {
		addHeader("Accept", "application/json");
		addHeader("Content-type", "application/json");
	}

	public Map<String, Object> getParameters() {

		return params;
	}

	public String getUrl() {
		return url;
	}

	public IonAbstractRequest<T> setUrl(String url) {
		this.url = url;
		return this;
	}


	public Context getContext() {
		return context;
	}

	public IonAbstractRequest<T> setContext(Context context) {
		this.context = context;
		return this;
	}

	/**
	 * A transport error is passed on with a null object; if Gson fails to parse the body, the
	 * parse exception is passed on the same way with a null object.
	 */
	protected transient FutureCallback<Response<String>> futureCallback = new FutureCallback<Response<String>>() {
		@Override
		public void onCompleted(Exception e, Response<String> result) {
			if (e != null) {
				e.printStackTrace();
				publishResult(e, null, result);
				
			} else {
				FLog.d(TAG, result.getResult());
				if (classType.equals(String.class)) {
					publishResult(e, (T) result.getResult(), result);
				} else {
					try {
						Gson gson = new Gson();

						T obj = (T) gson.fromJson(result.getResult(), classType);
						
						publishResult(e, obj, result);

					} catch (Exception e1) {
						e1.printStackTrace();
						publishResult(e1, null, result);
					}
				}
			}
		}

	};

	public void post() {
		Builders.Any.B ion = Ion.with(context).load(url);
		internalOnPreExecute();
		addHeaders(ion);
		addParms(ion);
		ion.setLogging(TAG, Log.VERBOSE);
		ion.asString().withResponse().setCallback(futureCallback);
	}

	public void postJson() {
		Builders.Any.B ion = Ion.with(context).load(url);
		internalOnPreExecute();
		addHeaders(ion);
		Gson gson = new Gson();
		// Round-trips params through Gson so nested maps become a JsonObject; the "lead" map of
		// JoinNorrifenRequest, for example, ends up as a nested JSON object.
		String jsonStr = gson.toJson(params);
		JsonObject jsnObject = gson.fromJson(jsonStr, JsonObject.class);
		System.err.println(jsonStr);
		ion.setLogging(TAG, Log.VERBOSE);
		F fut = ion.setJsonObjectBody(jsnObject);
		fut.asString().withResponse().setCallback(futureCallback);
	}

	/**
	 * add parameters
	 * 
	 * @param ion
	 */
	private void addParms(B ion) {
		if (params == null || params.isEmpty()) {
			return;
		}

		for (String key : params.keySet()) {
			// Sends each value as a form field using toString, so every value must be non-null; a
			// nested map is sent as its toString text.
			ion.setBodyParameter(key, params.get(key).toString());
		}

	}

	public void get() {
		String url = getGetQuery();
		Builders.Any.B ion = Ion.with(context).load(url);
		internalOnPreExecute();
		addHeaders(ion);
		ion.setLogging(TAG, Log.VERBOSE);
		ion.asString().withResponse().setCallback(futureCallback);
	}

	/**
	 * add headers
	 * 
	 * @param ion
	 */
	private void addHeaders(B ion) {
		if (headers == null || headers.isEmpty()) {
			return;
		}

		for (String key : headers.keySet()) {
			ion.addHeader(key, headers.get(key));
		}
	}

	/**
	 * get URI with parameters
	 * @return
	 */
	private String getGetQuery() {
		// Builds url?k1=v1&k2=v2 with values URL-encoded as UTF-8, in HashMap order; limit 10 and
		// locale "en" give feeds?limit=10&locale=en. Null values, and keys whose encoding throws,
		// are skipped. The last character is then removed: a trailing &, or the lone ? when
		// nothing was added, so params holding only null values leave the url unchanged.
		StringBuilder queryBuilder = new StringBuilder(url);

		if (params != null && params.size() > 0) {
			queryBuilder.append("?");
			for (String key : params.keySet()) {
				try {
					Object value = params.get(key);
					if (value != null) {
						String val = URLEncoder.encode(value.toString(), "UTF-8");
						queryBuilder.append(key).append("=").append(val).append("&");
					}
				} catch (Exception e) {
					continue;
				}
			}
			queryBuilder.deleteCharAt(queryBuilder.length() - 1);
		}
		return queryBuilder.toString();
	}

	/**
	 * on call back called
	 */
	public void onCallBack(Exception e, T object, Response<String> result) {
	}

	private void publishResult(Exception e, T object, Response<String> result) {
		onCallBack(e, object, result);
	}

	protected void internalOnPreExecute() {
		// Calls onPreExecute directly on the main thread; from any other thread it is posted
		// through AQUtility, so it may run after the request has been sent.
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
