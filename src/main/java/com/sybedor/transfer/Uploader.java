/*
 * Uploads a file stream; uploadFile calls upload, then uploadStream, reads getMeta only after OK,
 * and calls close last.
 */
package com.sybedor.transfer;

import com.sybedor.client.errors.ApiException;

import java.io.InputStream;

public interface Uploader{
    boolean upload(UploadResponse httpUploadInfo, BlockChecker checker, NetworkType type);

    ResultCode uploadStream(InputStream stream) throws ApiException;

    void close();

    UploadMeta getMeta();
}
