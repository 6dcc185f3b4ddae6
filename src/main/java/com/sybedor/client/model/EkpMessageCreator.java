/*
 * Rebuilds EkpMessage objects from a Parcel for Android; the raw-typed Creator methods just
 * forward to the typed create and createArray.
 */
package com.sybedor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EkpMessageCreator implements Parcelable.Creator {
	public EkpMessage create(Parcel parcel) {
		return new EkpMessage(parcel);
	}

	public EkpMessage[] createArray(int size) {
		return new EkpMessage[size];
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return create(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

}
