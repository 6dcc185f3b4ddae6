package cn.sybedor.android.camera;

import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ExifUtil {
	/**
	 * Returns 0 on null input, on malformed data, or when no usable Orientation tag is found.
	 */
	public static int getJpegOrientation(byte[] jpeg) {
		boolean littleEndian = false;
		int offset, count;

		int orientation = 0;

		if (jpeg == null) {
			return orientation;
		}

		int position = 0;
		int offsetBase = 0;
		int length = 0;

		// Walk the JPEG markers looking for the Exif block
		while ((position + 3 < jpeg.length) && ((jpeg[position++] & 0xFF) == 0xFF)) {
			int marker = jpeg[position] & 0xFF;

			// Check if prefix byte
			if (marker == 0xFF)
				continue;
			position++;

			// Check if no length info
			if (marker == 0xD8 || marker == 0x01) {
				continue;
			} else if (marker == 0xD9) {
				break;
			}

			// Check if we reach the start of the image data
			if (marker == 0xDA)
				break;

			// The length is big-endian and includes its own two bytes.
			int blockLength = readInt(jpeg, position, 2, false);

			// Break if no room for info
			if (blockLength < 2 || (position + blockLength) > jpeg.length) {
				Log.e("PhotoUtil", "Invalid length");
				return orientation;
			}

			// Check if the block is Exif
			if (marker == 0xE1 && blockLength >= 8 && readInt(jpeg, position + 2, 4, false) == 0x45786966 && readInt(jpeg, position + 6, 2, false) == 0) {
				// This skips the length field and the six-byte Exif identifier. offsetBase is the
				// TIFF header start, and all IFD offsets are relative to it.
				position += 8;
				offsetBase = position;
				length = blockLength - 8;
				break;
			}
			// Jump to next block position
			position += blockLength;
		}

		// No Exif block found
		if (length <= 8) {
			Log.i("PhotoUtil", "Orientation not found");
			return orientation;
		}

		// Check byte order
		int byteOrder = readInt(jpeg, position, 4, false);
		if (byteOrder != 0x49492A00 && byteOrder != 0x4D4D002A) {
			Log.e("PhotoUtil", "Invalid byte order");
			return orientation;
		}
		// "II" means little-endian and "MM" means big-endian, following TIFF.
		littleEndian = (byteOrder == 0x49492A00);

		// Get the offset and check the range
		offset = readInt(jpeg, position + 4, 4, littleEndian) + 2;
		// The IFD cannot begin inside the 8-byte TIFF header, so the minimum is 8 + 2.
		if (offset < 10 || offset > length) {
			Log.e("PhotoUtil", "Invalid offset");
			return orientation;
		}

		length -= offset;
		offset += offsetBase;
		// Get the count and go through all the elements

		for (count = readInt(jpeg, offset - 2, 2, littleEndian); count > 0 && length >= 12; --count, offset += 12, length -= 12) {
			// Get tag and check the type
			if (readInt(jpeg, offset, 2, littleEndian) != 0x0112) {
				continue;
			}

			// A SHORT value sits in the first two bytes of the value field. Mirrored values are
			// unsupported and yield 0.
			switch (readInt(jpeg, offset + 8, 2, littleEndian)) {
			case 3:
				return 180;
			case 6:
				return 90;
			case 8:
				return 270;
			case 1:
				return 0;
			}
			Log.i("PhotoUtil", "Unsupported orientation");
			return orientation;
		}
		Log.i("PhotoUtil", "Orientation not found");
		return orientation;
	}

	private static int readInt(byte[] jpeg, int offset, int count, boolean skip) {
		int ret = 0;

		// When true, the bytes are read in reverse, which is a little-endian read.
		if (skip) {
			offset += count - 1;
			while (count-- > 0) {
				ret = (ret << 8) | (jpeg[offset--] & 0xFF);
			}
		} else {
			while (count-- > 0) {
				ret = (ret << 8) | (jpeg[offset++] & 0xFF);
			}
		}
		return ret;
	}
	
	public static ExifInterface openExif(String path) {
		// Returns null when the file cannot be read.
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return exif;
	}
	
	public static int getExifOrientation(String filepath) {
    	int degree = 0;
    	
    	try {
			ExifInterface exif = new ExifInterface(filepath);
    		// A missing tag counts as normal and gives 0 degrees. IOException also gives 0.
    		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    		switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
			}
			Log.v("PhotoUtil", "Exif orientation: " + orientation);
		} catch (IOException e) {
			e.printStackTrace();
		}
        return degree;
    }
}
