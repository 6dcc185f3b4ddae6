package com.sybedor.client;

/**
 * Returning true from isCancelled asks the transfer to stop. onProgress reports cumulative bytes
 * against the total.
 */
public interface TransferListener {
    /**
     * Called when the transferring is started.
     */
    void onStart();
    
    /**
     * Callback of progress.
     * @param bytesWritten how many bytes have been transferred.
     * @param bytesTotal total number of bytes.
     */
    void onProgress(long bytesWritten, long bytesTotal);
        
    /**
     * Check if canceled.
     * @return true to cancel the transferring, false to continue.
     */
    boolean isCancelled();
    
    /**
     * Called when the transferring is finished.
     */
    void onFinish();
}
