/*
 * Builds the lead-creation request. Name, operator, number, age and a fixed os of 0 go into one
 * map, stored as the single "lead" parameter, which postJson sends as a nested JSON object.
 */
package com.norrifen.fallah.network.requests;

import android.content.Context;

import com.norrifen.fallah.network.IonAbstractRequest;

import java.util.HashMap;

public class JoinNorrifenRequest extends IonAbstractRequest<String> {

	public JoinNorrifenRequest(Context context, String name, int operator,
			String phoneNumber, String age) {
		super(context, String.class);
		setUrl(BASE_URL + "leads");
		HashMap<String, Object> parms = new HashMap<String, Object>();
		parms.put("name", name);
		parms.put("operator", operator);
		parms.put("number", phoneNumber);
		parms.put("age", age);
		parms.put("os", 0);
		addParameter("lead", parms);


	}

}
