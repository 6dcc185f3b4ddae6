/*
 * Whether the server already holds the file or its blocks still need uploading.
 */
package com.sybedor.transfer;

public enum UploadStatus {
    NeedUpload,

    FileExisted
}
