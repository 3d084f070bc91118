package com.meltevo.iol.models;

import org.json.JSONObject;

/**
 * An event: a news item dated by its creation, so lists sort newest created first, the server's
 * order_by=-created.
 */
public class EventModel extends NewsModel {

	public EventModel(JSONObject data) {
		// The date is read from and written back under "created" instead of "updated".
		super(data, "created");
	}
}
