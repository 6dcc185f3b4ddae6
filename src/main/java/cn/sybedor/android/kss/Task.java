package cn.sybedor.android.kss;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A transfer task as reported to an ITransListener: the values of its row in the transfer table.
 */
public class Task implements Parcelable {

	private final Bundle values;

	public Task(Bundle values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return "Task" + values;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(values);
	}

	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		public Task createFromParcel(Parcel in) {
			return new Task(in.readBundle(Task.class.getClassLoader()));
		}

		public Task[] newArray(int size) {
			return new Task[size];
		}
	};
}
