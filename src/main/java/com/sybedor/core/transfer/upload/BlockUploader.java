package com.sybedor.core.transfer.upload;

import cn.sybedor.android.http.ClientNetworkHelper;
import cn.sybedor.android.http.HttpMethod;
import cn.sybedor.android.http.NetRequest;
import cn.sybedor.android.http.NetResult;

import com.sybedor.a.a.download.ByteProgressTracker;
import com.sybedor.a.a.download.StringCursor;
import com.sybedor.a.a.download.UrlListResult;
import com.sybedor.client.errors.ApiException;
import com.sybedor.core.transfer.util.StreamUtil;
import com.sybedor.sdk.transfer.codec.DataCodec;
import com.sybedor.transfer.BlockChecker;
import com.sybedor.transfer.NetworkType;
import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.TransferConfig;
import com.sybedor.transfer.UploadMeta;
import com.sybedor.transfer.UploadResponse;
import com.sybedor.transfer.Uploader;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Sends the blocks the server does not hold yet, one POST per block to
 * <node url>?block_meta=<block meta> with the block (through DataCodec with the secure key) as
 * body. The 200 reply's text is the block's commit meta; an existing block's commit meta comes
 * with the upload answer. The metas, in block order, make up getMeta() for the commit.
 */
public class BlockUploader implements Uploader {

	private ClientNetworkHelper httpClient = null;
	private StringCursor cursor = null;
	private UploadResponse info = null;
	private ByteProgressTracker progress = new ByteProgressTracker();
	private UrlListResult meta = null;
	private byte[] block = null;
	private int maxRetries = 0;

	public BlockUploader(ClientNetworkHelper httpClient, StringCursor cursor) {
		this.httpClient = httpClient;
		this.cursor = cursor;
	}

	/**
	 * Must run before uploadStream. Off Wifi the retry count is doubled.
	 */
	@Override
	public boolean upload(UploadResponse httpUploadInfo, BlockChecker checker, NetworkType type) {
		info = httpUploadInfo;
		progress.setup(httpUploadInfo, checker);
		maxRetries = type == NetworkType.Wifi ? TransferConfig.retryCount : 2 * TransferConfig.retryCount;
		block = new byte[TransferConfig.blockSize];
		return true;
	}

	/**
	 * Reads the stream block by block for each block of the upload answer. A block's failure
	 * ends the upload with its result, and a cancel from the checker with Cancel.
	 */
	@Override
	public ResultCode uploadStream(InputStream stream) throws ApiException {
		meta = new UrlListResult();
		for (int i = 0; i < info.getBlockCount(); i++) {
			int size;
			try {
				size = StreamUtil.readFully(stream, block);
			} catch (IOException e) {
				throw new ApiException(31, "read upload block ioexception", e);
			}
			if (info.isBlockExisted(i)) {
				meta.addItem(info.getBlockMeta(i));
			} else {
				ResultCode result;
				do {
					result = uploadBlock(i, size);
				} while (result == ResultCode.NetTimeout && cursor != null && cursor.advance());
				if (result != ResultCode.OK) {
					return result;
				}
			}
			if (progress.addProgress(size)) {
				return ResultCode.Cancel;
			}
		}
		meta.setUrl(info.getFileMeta());
		return ResultCode.OK;
	}

	private ResultCode uploadBlock(int index, int size) throws ApiException {
		byte[] body = new byte[size];
		DataCodec codec = new DataCodec();
		codec.setKey(info.getSecureKey());
		codec.update(block, 0, size, body, 0);
		ResultCode result = ResultCode.Error;
		for (int retry = 1; retry <= maxRetries; ++retry) {
			try {
				String url = info.getScheme() + "://" + info.getNodeUrl(index);
				url += (url.indexOf('?') < 0 ? "?" : "&") + "block_meta="
						+ URLEncoder.encode(info.getBlockMeta(index), "UTF-8");
				NetRequest request = new NetRequest(HttpMethod.POST, url);
				request.setEntity(new ByteArrayEntity(body));
				NetResult answer = httpClient.execute(request, 0);
				if (answer.getError() != null) {
					throw new ApiException(33, "upload block exception", answer.getError());
				}
				if (answer.getResponse().getStatusLine().getStatusCode() != 200) {
					return ResultCode.Error;
				}
				meta.addItem(StreamUtil.readString(answer.getContent()).trim());
				return ResultCode.OK;
			} catch (IOException e) {
				if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
					result = ResultCode.NetTimeout;
				} else {
					throw new ApiException(31, "upload block ioexception", e);
				}
			} catch (InterruptedException e) {
				throw new ApiException(28, "InterruptedException", e);
			}
		}
		return result;
	}

	@Override
	public void close() {
		block = null;
	}

	@Override
	public UploadMeta getMeta() {
		return meta;
	}
}
