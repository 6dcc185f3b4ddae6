/*
 * Download blocks by index, with their secure key and total byte size.
 */
package com.sybedor.transfer;

public interface BlockList {
    int getBlockCount();

    UrlSource getBlock(int index);

    String getSecureKey();

    int getTotalSize();
}
