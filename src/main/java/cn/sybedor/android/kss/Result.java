package cn.sybedor.android.kss;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Outcome of a service call, handed to ICallback.done: an error, or a data Bundle and one value
 * object (UserInfo, EkpMessage, SignInfo, FileStoreInfo, ...).
 */
public class Result implements Parcelable {

	private final String account;
	private Throwable error;
	private final Bundle data;
	private Object value;

	public Result() {
		this((String) null);
	}

	public Result(String account) {
		this.account = account;
		data = new Bundle();
	}

	private Result(Parcel in) {
		ClassLoader loader = Result.class.getClassLoader();
		account = in.readString();
		error = (Throwable) in.readSerializable();
		data = in.readBundle(loader);
		value = in.readValue(loader);
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}

	/**
	 * Never null, so callers can put their extras straight into it.
	 */
	public Bundle getData() {
		return data;
	}

	public void setData(Object value) {
		this.value = value;
	}

	public void setResult(Object value) {
		this.value = value;
	}

	public void setFileStoreInfo(FileStoreInfo info) {
		this.value = info;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Adds the given extras to the data Bundle.
	 */
	public void sendResult(Bundle extras) {
		if (extras != null) {
			data.putAll(extras);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeSerializable(error);
		dest.writeBundle(data);
		dest.writeValue(value);
	}

	public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
		public Result createFromParcel(Parcel in) {
			return new Result(in);
		}

		public Result[] newArray(int size) {
			return new Result[size];
		}
	};
}
