/*
 * Magazine content model that adds nothing of its own to ContentModel: every constructor passes
 * straight to the parent, and CREATOR rebuilds instances from a Parcel through the Parcel
 * constructor.
 */
package com.meltevo.iol.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Magazine Model.
 */
public class MagazineModel extends ContentModel implements Parcelable {

	public MagazineModel() {
		super();
	}

	public MagazineModel(Parcel in) {
		super(in);
	}

	public MagazineModel(JSONObject data) {
		super(data);
	}

	/* Parcelable */
	public static final Parcelable.Creator<MagazineModel> CREATOR = new Parcelable.Creator<MagazineModel>() {

		public MagazineModel createFromParcel(Parcel in) {
			return new MagazineModel(in);
		}

		public MagazineModel[] newArray(int size) {
			return new MagazineModel[size];
		}
	};
}
