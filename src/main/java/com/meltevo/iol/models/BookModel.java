/*
 * Adds no fields to ContentModel and its constructors only pass through. Its CREATOR lets a parcel
 * rebuild a BookModel rather than a plain ContentModel, reading fields in the order writeToParcel
 * writes them.
 */
package com.meltevo.iol.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Book Model.
 */
public class BookModel extends ContentModel implements Parcelable {

	public BookModel() {
		super();
	}

	public BookModel(Parcel in) {
		super(in);
	}

	public BookModel(JSONObject data) {
		super(data);
	}

	/* Parcelable */
	public static final Parcelable.Creator<BookModel> CREATOR = new Parcelable.Creator<BookModel>() {

		public BookModel createFromParcel(Parcel in) {
			return new BookModel(in);
		}

		public BookModel[] newArray(int size) {
			return new BookModel[size];
		}
	};
}
