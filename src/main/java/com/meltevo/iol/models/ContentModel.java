/*
 * Builds a publication from a server JSON object, writes it back with toJson under the same keys,
 * and carries it between components as a Parcelable. The Parcel constructor and writeToParcel must
 * keep one field order in step.
 */
package com.meltevo.iol.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A publication on the server: its title, thumbnail and PDF (absolute URLs) and the PDF's size in
 * bytes. Lists sort newest updated first, as the server's order_by=-updated.
 */
public class ContentModel implements Parcelable, Comparable<ContentModel> {

	protected String title;
	protected String updated;
	protected String urlThumb;
	protected String urlContent;
	protected long contentSize;

	public ContentModel() {
	}

	public ContentModel(Parcel in) {
		title = in.readString();
		updated = in.readString();
		urlThumb = in.readString();
		urlContent = in.readString();
		contentSize = in.readLong();
	}

	public ContentModel(JSONObject data) {
		// optString and optLong give an empty string or 0 for a missing key. A missing file_size
		// therefore makes a cached file count as complete only when it is empty.
		title = data.optString("title");
		updated = data.optString("updated");
		urlThumb = data.optString("thumbnail");
		urlContent = data.optString("file");
		contentSize = data.optLong("file_size");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("title", title);
			json.put("updated", updated);
			json.put("thumbnail", urlThumb);
			json.put("file", urlContent);
			json.put("file_size", contentSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getTitle() {
		return title;
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public long getContentSize() {
		return contentSize;
	}

	@Override
	public int compareTo(ContentModel other) {
		// The reversed comparison puts later dates first, comparing strings character by
		// character. "2025-03-01" sorts ahead of "2025-01-01" only while all dates share that
		// format.
		return other.updated.compareTo(updated);
	}

	/* Parcelable */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(updated);
		out.writeString(urlThumb);
		out.writeString(urlContent);
		out.writeLong(contentSize);
	}
}
