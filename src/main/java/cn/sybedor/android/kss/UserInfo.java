package cn.sybedor.android.kss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Account details as the account service reports them. Values a call does not know are -1.
 */
public class UserInfo implements Parcelable {

	private final long userId;
	private final String account;
	private final long memberId;
	private final long usedSpace;
	private final long totalSpace;
	private final long loginDate;
	private final long reserved;

	public UserInfo(long userId, String account, long memberId, long usedSpace,
			long totalSpace, long loginDate, long reserved) {
		this.userId = userId;
		this.account = account;
		this.memberId = memberId;
		this.usedSpace = usedSpace;
		this.totalSpace = totalSpace;
		this.loginDate = loginDate;
		this.reserved = reserved;
	}

	public long getUserId() {
		return userId;
	}

	public long getUsedSpace() {
		return usedSpace;
	}

	public long getTotalSpace() {
		return totalSpace;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(userId);
		dest.writeString(account);
		dest.writeLong(memberId);
		dest.writeLong(usedSpace);
		dest.writeLong(totalSpace);
		dest.writeLong(loginDate);
		dest.writeLong(reserved);
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in.readLong(), in.readString(), in.readLong(), in.readLong(),
					in.readLong(), in.readLong(), in.readLong());
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
