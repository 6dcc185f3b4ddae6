/*
 * Reads data in chunks into a buffer, reports the remaining count and takes a transfer-state
 * listener.
 */
package com.sybedor.transfer;

import java.io.IOException;

public interface ChunkReader {
    int read(byte[] buffer, int bufferSize) throws IOException;

    int getRemaining();

    void setStateListener(TransferState state);

}
