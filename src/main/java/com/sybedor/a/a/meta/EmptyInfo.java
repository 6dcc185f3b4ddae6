/*
 * Provides one shared UploadResponse that reports FileExisted with zero blocks and zero progress.
 * It returns null for every URL, scheme, meta and key query and ignores setProgress.
 */
package com.sybedor.a.a.meta;

import com.sybedor.transfer.UploadResponse;
import com.sybedor.transfer.UploadStatus;

class EmptyInfo implements UploadResponse {
	
	static UploadResponse instance = null;
	
	/**
	 * Created on the first call and reused afterward.
	 */
	public static UploadResponse getInstance() {
		if(instance == null) {
			instance = new EmptyInfo();
		}
		return instance;
	}

	@Override
	public UploadStatus getStatus() {
		return UploadStatus.FileExisted;
	}

	@Override
	public String getNodeUrl(int blockIndex) {
		return null;
	}

	@Override
	public String getScheme() {
		return null;
	}

	@Override
	public boolean isBlockExisted(int blockIndex) {
		return false;
	}

	@Override
	public String getBlockMeta(int blockIndex) {
		return null;
	}

	@Override
	public byte[] getSecureKey() {
		return null;
	}

	@Override
	public String getFileMeta() {
		return null;
	}

	@Override
	public int getBlockCount() {
		return 0;
	}

	@Override
	public void setProgress(int size) {
	}

	@Override
	public int getProgress() {
		return 0;
	}

}
