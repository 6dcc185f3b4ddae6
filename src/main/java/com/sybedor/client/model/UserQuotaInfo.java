/*
 * Plain holder of one user's quota figures, set directly by callers; toString prints every field
 * as key=value on its own line.
 */
package com.sybedor.client.model;

public class UserQuotaInfo {

	public long userId;
	public String userName;
	public long maxFileSize;
	public long quotaTotal;
	public long quotaUsed;
	public long quotaRecycled;

	/**
	 * The output starts with a newline; an unset userName prints as "null", while unset long
	 * fields print 0.
	 */
	@Override
	public String toString() {
		StringBuffer outStr = new StringBuffer();
		outStr.append("\nuser_id=");
		outStr.append(Long.toString(this.userId));
		outStr.append("\nuser_name=");
		outStr.append(this.userName);
		outStr.append("\nmax_file_size=");
		outStr.append(Long.toString(this.maxFileSize));
		outStr.append("\nquota_total=");
		outStr.append(Long.toString(this.quotaTotal));
		outStr.append("\nquota_used=");
		outStr.append(Long.toString(this.quotaUsed));
		outStr.append("\nquota_recycled=");
		outStr.append(Long.toString(this.quotaRecycled));
		return outStr.toString();
	}
}
