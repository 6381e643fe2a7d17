/*
 * One default Gson shared by all callers, so null fields are left out of the JSON and field names
 * become the keys.
 */
package com.bellenor.util;

import com.google.gson.Gson;

public class GsonUtil {

	private static final Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}

	public static String objectToJson(Object obj) {
		return gson.toJson(obj);
	}
}
