/*
 * Raw-typed Parcelable.Creator for VersionInfo. The Object-returning interface methods delegate to
 * typed helpers that build a VersionInfo through its parcel constructor or allocate a VersionInfo
 * array.
 */
package com.sybedor.client.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionInfoCreator implements Parcelable.Creator {
    public VersionInfo createVersionInfo(Parcel parcel) {
        VersionInfo info = new VersionInfo(parcel);
        return info;
    }

    public VersionInfo[] newVersionInfoArray(int size) {
        VersionInfo[] infos = new VersionInfo[size];
        return infos;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createVersionInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newVersionInfoArray(size);
    }
}
