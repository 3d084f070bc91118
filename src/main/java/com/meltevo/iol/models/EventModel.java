package com.meltevo.iol.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event; lists sort newest created first, as the server's order_by=-created.
 */
public class EventModel implements Comparable<EventModel> {

	protected String title;
	protected String body;
	protected String created;

	public EventModel(JSONObject data) {
		title = data.optString("title");
		body = data.optString("body");
		created = data.optString("created");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("body", body);
			json.put("created", created);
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

	public String getCreated() {
		return created;
	}

	@Override
	public int compareTo(EventModel other) {
		return other.created.compareTo(created);
	}
}
