/*
 * Builds image file names from a date pattern and appends _1, _2 and so on when several names fall
 * in the same second.
 */
package cn.sybedor.android.camera;

import java.text.SimpleDateFormat;
import java.util.Date;

class ImageFileNamer {
	private SimpleDateFormat format;
	private long lastTimeMillis;
	private int sequence;

	public ImageFileNamer(String format) {
		this.format = new SimpleDateFormat(format);
	}

	public String formatName(long dateTaken) {
		Date d = new Date(dateTaken);
		String name = format.format(d);
		// Seconds are compared, and lastTimeMillis only moves when the second changes. So 1000 ms
		// and then 1500 ms give the second name the suffix "_1".
		if (dateTaken / 1000 == lastTimeMillis / 1000) {
			sequence++;
			name += "_" + sequence;
		} else {
			lastTimeMillis = dateTaken;
			sequence = 0;
		}
		return name;
	}
}
