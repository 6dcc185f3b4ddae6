/*
 * Raw-typed Parcelable.Creator for SignInfo. Its createFromParcel and newArray delegate to typed
 * helpers, which call SignInfo's parcel constructor or allocate a SignInfo array.
 */
package com.sybedor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SignInfoCreator implements Parcelable.Creator {
    public SignInfo createSignInfo(Parcel parcel) {
        SignInfo info = new SignInfo(parcel);
        return info;
    }

    public SignInfo[] newSignInfoArray(int size) {
        SignInfo[] infos = new SignInfo[size];
        return infos;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createSignInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newSignInfoArray(size);
    }
}
