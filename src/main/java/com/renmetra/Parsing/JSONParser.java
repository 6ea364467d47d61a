/*
 * Parses a reply and hands the result to the registered listener rather than returning it, so the
 * listener must be set before parsing or the result is dropped. parse and parseByKeys share one
 * path. JSONTokener reads the first JSON value, and toMap turns each object into string values,
 * keeping only the wanted keys.
 */
package com.renmetra.Parsing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns a server reply into a list of LinkedHashMap<String, String>, one per JSON object, with
 * the fields in their order (Android's JSONObject keeps insertion order). A JSON array gives one
 * map per element, a single object a list of one. A reply that doesn't parse gives an empty list
 * and false. The listener is called at the end of parse, on the calling thread.
 */
public class JSONParser {

	public interface JSONParsingListener {
		void onJSONParsingFinished(ArrayList<Object> jsonData, boolean isParsingSuccessful);
	}

	private JSONParsingListener mListener;

	public void setJSONParserListener(JSONParsingListener listener) {
		mListener = listener;
	}

	public void parse(String json) {
		parseByKeys(json, null);
	}

	/** Like parse, keeping only the given keys of each object (all of them when keys is null). */
	public void parseByKeys(String json, String[] keys) {
		// A list is used for contains lookups; a key given twice has no added effect.
		List<String> wanted = keys == null ? null : Arrays.asList(keys);
		ArrayList<Object> data = new ArrayList<Object>();
		boolean ok = true;
		try {
			// A null reply is read as empty text, which the tokener can't read as a value, so it
			// ends in the failure path.
			Object value = new JSONTokener(json == null ? "" : json).nextValue();
			if (value instanceof JSONObject) {
				data.add(toMap((JSONObject) value, wanted));
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				// getJSONObject throws for an element that isn't an object, e.g. [1], so such an
				// array fails as a whole.
				for (int i = 0; i < array.length(); i++)
					data.add(toMap(array.getJSONObject(i), wanted));
			} else {
				// A bare string, number, boolean or null at the top level counts as a failure.
				ok = false;
			}
		} catch (Exception e) {
			ok = false;
		}
		// Clearing drops maps added before a failure, e.g. the first map of [{}, 2], so a failure
		// never carries partial data.
		if (!ok)
			data.clear();
		if (mListener != null)
			mListener.onJSONParsingFinished(data, ok);
	}

	private LinkedHashMap<String, String> toMap(JSONObject object, List<String> wanted) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		Iterator<String> it = object.keys();
		while (it.hasNext()) {
			String key = it.next();
			// A JSON null becomes "", while optString gives the text of numbers, booleans and
			// nested values, e.g. 5 becomes "5".
			if (wanted == null || wanted.contains(key))
				map.put(key, object.isNull(key) ? "" : object.optString(key));
		}
		return map;
	}
}
