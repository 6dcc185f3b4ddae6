/*
 * Answer to an upload request, read by the uploader by block index; progress alone can be set, and
 * requestUploadKss seeds it with the file length.
 */
package com.sybedor.transfer;

public interface UploadResponse {
    UploadStatus getStatus();

    String getNodeUrl(int index);

    String getScheme();

    int getBlockCount();

    boolean isBlockExisted(int index);

    byte[] getSecureKey();

    String getBlockMeta(int index);

    String getFileMeta();

    int getProgress();

    void setProgress(int value);

}
