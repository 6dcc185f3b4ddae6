package cn.sybedor.android.kss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a remote file is kept on this device: the remote path, the local path (null when there
 * is no local copy) and the local copy's SHA-1.
 */
public class FileStoreInfo implements Parcelable {

	private String remote;
	private String path;
	private String sha1;

	public FileStoreInfo() {
	}

	public FileStoreInfo(LocalFile file) {
		remote = file.getRemote();
		path = file.getPath();
		sha1 = file.getSha1();
	}

	public String getRemote() {
		return remote;
	}

	public void setRemotePath(String remote) {
		this.remote = remote;
	}

	/**
	 * The local path.
	 */
	public String getPath() {
		return path;
	}

	public String getLocalPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSha1() {
		return sha1;
	}

	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remote);
		dest.writeString(path);
		dest.writeString(sha1);
	}

	/**
	 * Refills this object from a reply, for the in-out argument of ILocalFileService.updateInfo.
	 */
	void readFromParcel(Parcel in) {
		remote = in.readString();
		path = in.readString();
		sha1 = in.readString();
	}

	public static final Parcelable.Creator<FileStoreInfo> CREATOR = new Parcelable.Creator<FileStoreInfo>() {
		public FileStoreInfo createFromParcel(Parcel in) {
			FileStoreInfo info = new FileStoreInfo();
			info.readFromParcel(in);
			return info;
		}

		public FileStoreInfo[] newArray(int size) {
			return new FileStoreInfo[size];
		}
	};
}
