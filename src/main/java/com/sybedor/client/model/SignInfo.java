package com.sybedor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer of a check-in: status 1 when signed in now, -102 when already signed in today;
 * space is the space it added, in MB.
 */
public class SignInfo implements Parcelable {

	public int status;
	public int space;

	public static final Parcelable.Creator CREATOR = new SignInfoCreator();

	public SignInfo() {
	}

	SignInfo(Parcel in) {
		status = in.readInt();
		space = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeInt(space);
	}
}
