package cn.sybedor.android.kss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One remote file or folder handed to the transfer service for download.
 */
public class TransInfo implements Parcelable {

	public final String fileId;
	public final String sha1;
	public final String path;
	public final boolean isFolder;
	public final long size;

	public TransInfo(String fileId, long size, String path, boolean isFolder) {
		this(fileId, null, size, path, isFolder);
	}

	public TransInfo(String fileId, String sha1, String path, boolean isFolder) {
		this(fileId, sha1, -1, path, isFolder);
	}

	private TransInfo(String fileId, String sha1, long size, String path, boolean isFolder) {
		this.fileId = fileId;
		this.sha1 = sha1;
		this.size = size;
		this.path = path;
		this.isFolder = isFolder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileId);
		dest.writeString(sha1);
		dest.writeLong(size);
		dest.writeString(path);
		dest.writeInt(isFolder ? 1 : 0);
	}

	public static final Parcelable.Creator<TransInfo> CREATOR = new Parcelable.Creator<TransInfo>() {
		public TransInfo createFromParcel(Parcel in) {
			return new TransInfo(in.readString(), in.readString(), in.readLong(),
					in.readString(), in.readInt() != 0);
		}

		public TransInfo[] newArray(int size) {
			return new TransInfo[size];
		}
	};
}
