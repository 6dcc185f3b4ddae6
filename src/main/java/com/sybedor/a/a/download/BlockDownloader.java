/*
 * Downloads a file block by block over HTTP GET, passing bytes through a DataCodec keyed by the
 * task's secure key and then into a ChunkReader. configure must run first, because it sets the
 * BlockList task, the progress listener and the retry count. download works out the starting block
 * and the offset within it from the bytes the reader already holds. downloadBlock retries timeouts
 * up to maxRetries times, resuming through a Range header at the shared offset; once those are
 * used up, download moves the StringCursor to the next URL index. ProgressNotifier reports
 * progress and holds the cancel flag that is checked after each chunk.
 */
package com.sybedor.a.a.download;

import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.http.HttpMethod;
import cn.sybedor.android.http.NetRequest;

import com.sybedor.client.errors.ApiException;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.BlockList;
import com.sybedor.transfer.ChunkReader;
import com.sybedor.transfer.NetworkType;
import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.TransferConfig;
import com.sybedor.transfer.TransferMarker;
import com.sybedor.transfer.TransferState;
import com.sybedor.transfer.UrlSource;
import com.sybedor.sdk.transfer.codec.DataCodec;
import com.sybedor.sdk.transfer.codec.KeyUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import lombok.SneakyThrows;

import org.apache.http.conn.ConnectTimeoutException;

public class BlockDownloader implements TransferMarker {

	// number of small buffers that fit into 64 KiB
	private final static int bufferSize = 64 * 1024 / TransferConfig.smallBufferSize;
	private ClientNetworkHelper httpClient = null;
	private byte[] buffer = null;
	private StringCursor cursor = null;
	private BlockList task = null;
	private ProgressNotifier progress = null;
	/**
	 * Bytes of the current block already received; download and downloadBlock share it, so a retry
	 * resumes where the last attempt stopped.
	 */
	private int offset = 0;
	private NetworkType networkType = NetworkType.Wifi;
	/**
	 * Stays zero until configure runs; in that case downloadBlock makes no attempt and returns
	 * Error.
	 */
	private int maxRetries = 0;
	
	public BlockDownloader(ClientNetworkHelper httpClient, StringCursor cursor) {
		super();
		this.httpClient = httpClient;
		this.cursor = cursor;
		progress = new ProgressNotifier();
		buffer = new byte[TransferConfig.smallBufferSize];
	}

	/**
	 * Only a timeout leads to another attempt; any other result ends the loop, and other I/O
	 * failures are thrown as ApiException. Without a cursor, every attempt uses URL index 0.
	 */
	@SneakyThrows
	private ResultCode downloadBlock(ChunkReader reader, UrlSource urlSource) {
		DataCodec hash = new DataCodec();
		byte[] secureKey = KeyUtils.toKey(task.getSecureKey());
		ResultCode result = ResultCode.Error;
		for (int retry = 1; retry <= maxRetries; ++retry) {
			try {
				NetRequest request = null;
				if (cursor == null) {
					request = new NetRequest(HttpMethod.GET, urlSource.getUrl(0));
				} else {
					request = new NetRequest(HttpMethod.GET, urlSource.getUrl(cursor.getIndex()));
				}
				// Requests only the bytes past offset, so after a timeout partway through a block
				// the next attempt continues rather than resending data the reader already has.
				request.getRequest().addHeader("Range", "bytes=" + Integer.toString(offset) + "-");
				hash.setKey(secureKey);
				InputStream is = httpClient.execute(request, 0).getResponse().getEntity().getContent();
				while (true) {
					int count = is.read(buffer, 0, TransferConfig.smallBufferSize);
					if (count < 0)
						break;
					// The same array is the codec's input and output, so the reader receives
					// whatever the codec wrote back into buffer.
					hash.update(buffer, 0, count, buffer, 0);
					reader.read(buffer, count);
					offset += count;
					progress.addProgress(count);
					if (progress.isCancelled()) {
						result = ResultCode.Cancel;
						break;
					}
				}
				// A stream that ends without a cancel counts as a completed block; download checks
				// its length.
				if (!progress.isCancelled()) {
					result = ResultCode.OK;
					break;
				}
			} catch (FileNotFoundException e) {
				// FileSink.read throws this when no file is open, which is why it is reported as a
				// local file error.
				throw new ApiException(23, " download local file not found!", e);
			} catch (IOException e) {
				if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
					result = ResultCode.NetTimeout;
				} else {
					throw new ApiException(31, "download block ioexception", e);
				}
			} catch (Exception e) {
				throw new ApiException(33, "download block exception", e);
			}
			if (result != ResultCode.NetTimeout) {
				break;
			}
		}
		return result;
	}
	
	public ResultCode download(ChunkReader reader) {
		progress.resetFrom(reader);
		// Example: with a block size of 1000 and 2500 bytes already held, the download resumes at
		// block 2, offset 500.
		int blockIndex = reader.getRemaining() / TransferConfig.blockSize;
		offset = reader.getRemaining() % TransferConfig.blockSize;
		ResultCode result = ResultCode.Error;
		for (; blockIndex < task.getBlockCount(); ++blockIndex) {
			UrlSource urlSource = task.getBlock(blockIndex);
			boolean retry = true;
			while (retry) {
				result = downloadBlock(reader, urlSource);
				if (result == ResultCode.NetTimeout) {
					// Attempts on this URL are used up, so move to the next one; the result stays
					// NetTimeout when the cursor is absent or already at its last entry.
					retry = cursor != null && cursor.advance();
					continue;
				}
				retry = false;
			}
			if (result != ResultCode.OK) {
				break;
			}
			// offset now counts the block's bytes held; a block that ended short is not completed.
			if (offset < Math.min(TransferConfig.blockSize,
					task.getTotalSize() - blockIndex * TransferConfig.blockSize)) {
				// Example: with a block size of 1000 and a total of 2500, block 2 must hold 500
				// bytes.
				result = ResultCode.Error;
				break;
			}
			// The next block starts from its first byte.
			offset = 0;
		}
		// This also covers the case where no block is left to fetch, since result then keeps its
		// initial Error.
		if (result == ResultCode.OK) {
			reader.setStateListener(TransferState.Completed);
		} else {
			reader.setStateListener(TransferState.Interrupt);
		}
		return result;
	}

	public boolean configure(BlockList metaInfo, BlockChecker listener, NetworkType networkType) {
		task = metaInfo;
		progress.setup(metaInfo, listener);
		this.networkType = networkType;
		// Networks other than Wifi get twice as many attempts per URL.
		maxRetries = TransferConfig.retryCount;
		if (this.networkType != NetworkType.Wifi) {
			maxRetries = 2 * TransferConfig.retryCount;
		}
		return true;
	}
}
