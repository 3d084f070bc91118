package com.meltevo.iol.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item; lists sort newest updated first, as the server's order_by=-updated.
 */
public class NewsModel implements Comparable<NewsModel> {

	protected String title;
	protected String body;
	protected String updated;

	public NewsModel(JSONObject data) {
		title = data.optString("title");
		body = data.optString("body");
		updated = data.optString("updated");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("body", body);
			json.put("updated", updated);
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

	public String getUpdated() {
		return updated;
	}

	@Override
	public int compareTo(NewsModel other) {
		return other.updated.compareTo(updated);
	}
}
