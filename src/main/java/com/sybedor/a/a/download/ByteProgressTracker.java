/*
 * Adds up byte counts against a total taken from an UploadResponse's progress value and asks the
 * BlockChecker after each positive count, keeping the cancel flag it implies. If setup receives
 * null, no listener is set, so counts accumulate but the flag never changes.
 */
package com.sybedor.a.a.download;

import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.UploadResponse;

public class ByteProgressTracker {

	private BlockChecker listener = null;
	private boolean cancelled = false;
	private int total = 0;
	private int done = 0;
	
	public void setup(UploadResponse result, BlockChecker listener) {
		if (result == null) 
			return;
		total = result.getProgress();
		this.listener = listener;
	}
	
	/**
	 * Positive sizes call the listener every time; verify returning false cancels.
	 */
	public boolean addProgress(int size) {
		if (size <= 0)
			return cancelled;
		done += size;
		if (listener != null) {
			cancelled = !listener.verify(done, total);
		}
		return cancelled;
	}
}
