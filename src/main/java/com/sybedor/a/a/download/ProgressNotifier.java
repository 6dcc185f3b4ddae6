/*
 * Throttles progress reports: verify is called once done reaches total or has grown by at least
 * stepSize (16000) since the last call. For example, chunks of 10000 and 7000 trigger one call, at
 * 17000.
 */
package com.sybedor.a.a.download;

import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.BlockList;
import com.sybedor.transfer.ChunkReader;

class ProgressNotifier {

	private BlockChecker listener = null;
	private boolean cancelled = false;
	private int done = 0;
	private int total = 0;
	private int lastNotified= 0;
	private int stepSize = 0;

	public void addProgress(int size) {
		// Until setup supplies a listener, nothing is counted and cancelled stays false.
		if (listener == null || size < 1) {
			return;
		}
		done += size;
		if (done >= total || done - lastNotified >= stepSize) {
			cancelled = !listener.verify(done, total);
			lastNotified = done;
		}
	}
	
	/**
	 * Starts the count at the bytes the reader already holds, so a resumed download reports
	 * progress for the whole file.
	 */
	public void resetFrom(ChunkReader reader) {
		cancelled = false;
		done = reader.getRemaining();
		lastNotified = done;
	}
	
	public void setup(BlockList metaInfo, BlockChecker listener) {
		if (metaInfo == null)
			return;
		this.listener = listener;
		cancelled = false;
		done = 0;
		total = metaInfo.getTotalSize();
		lastNotified = 0;
		stepSize = 16000;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
