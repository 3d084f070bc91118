/*
 * Reads a news item's title, body and a date taken from a chosen JSON key, and writes them back
 * under the same keys. Keeping the key lets a subclass dated by another field round-trip through
 * toJson.
 */
package com.meltevo.iol.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item; lists sort newest first by its date, the server's order_by=-updated.
 */
public class NewsModel implements Comparable<NewsModel> {

	/**
	 * Key the date was read from and is written back to. It is "updated" unless a subclass passes
	 * another.
	 */
	protected final String dateField;
	protected String title;
	protected String body;
	protected String date;

	public NewsModel(JSONObject data) {
		this(data, "updated");
	}

	protected NewsModel(JSONObject data, String dateField) {
		this.dateField = dateField;
		title = data.optString("title");
		body = data.optString("body");
		date = data.optString(dateField);
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("body", body);
			json.put(dateField, date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getDate() {
		return date;
	}

	@Override
	public int compareTo(NewsModel other) {
		// Compares date strings in reverse, so "2025-02-01" sorts ahead of "2025-01-01".
		return other.date.compareTo(date);
	}
}
