/*
 * States a transfer can be in, as passed to a ChunkReader's listener setter.
 */
package com.sybedor.transfer;

public enum TransferState {
    Completed,

    Interrupt,

    Transing,

    DataCorrupted
}
