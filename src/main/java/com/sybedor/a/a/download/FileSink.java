/*
 * Writes downloaded chunks to a FileOutputStream and counts the bytes written. open must come
 * before read, because read throws FileNotFoundException while no stream exists.
 */
package com.sybedor.a.a.download;

import com.sybedor.transfer.ChunkReader;
import com.sybedor.transfer.TransferState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileSink implements ChunkReader {

	private int written = 0;
	private int size = 0;
	private TransferState state = TransferState.Transing;
	private OutputStream stream = null;
	
	private void reset() {
		written = 0;
		size = 0;
		state = TransferState.Transing;
		stream = null;
	}
	
	/**
	 * Reports the size set through setOffset, which is the existing file length after an append
	 * open, so a downloader can resume after it.
	 */
	@Override
	public int getRemaining() {
		return size;
	}

	/**
	 * Returns the previous written count for offsets of zero or more; a negative offset changes
	 * nothing and is returned as given.
	 */
	public int setOffset(int offset) {
		int oldOffset = offset;
		if (offset >= 0) {
			oldOffset = written;
			size = offset;
			written = offset;
		}
		return oldOffset;
	}
	
	@Override
	public int read(byte[] buffer, int count) throws IOException {
		if (stream == null)
			throw new FileNotFoundException();
		stream.write(buffer, 0, count);
		written += count;
		return count;
	}

	@Override
	public void setStateListener(TransferState state) {
		this.state = state;

	}

	/**
	 * Without append, any old file is deleted and writing starts empty. With append, the current
	 * length is recorded as the offset, cast to int.
	 */
	public void open(File file, boolean append) throws FileNotFoundException {
		reset();
		if (!append && file.exists()) {
			file.delete();
		}
		stream = new FileOutputStream(file, append);
		if(append) {
			setOffset((int)file.length());
		}
	}
	
	public void close() {
		if (stream != null) {
			try {
				stream.flush();
				stream.close();
			} catch (Exception e) { }
		}
	}
}
