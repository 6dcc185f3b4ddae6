/*
 * Result codes shared by the upload, query and download steps.
 */
package com.sybedor.transfer;

public enum ResultCode {
    OK,

    Error,

    Cancel,

    NetTimeout,

    NeedRequest,

    DataCorrupted,

    SpaceOver,

    WriteNotPermited,

    FileBeenlocked

}
