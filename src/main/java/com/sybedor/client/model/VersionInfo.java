package com.sybedor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The answer of the update check: status is the server's result ("ok" when an update is
 * described), version the offered version code, description the upgrade text and url the APK.
 */
public class VersionInfo implements Serializable, Parcelable {

	public String version;
	public String description;
	public String url;
	public String status;

	public static final Parcelable.Creator CREATOR = new VersionInfoCreator();

	public VersionInfo() {
	}

	VersionInfo(Parcel in) {
		version = in.readString();
		description = in.readString();
		url = in.readString();
		status = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeString(description);
		dest.writeString(url);
		dest.writeString(status);
	}
}
