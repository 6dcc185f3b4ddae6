/*
 * Metadata from a finished upload: the name, a hash string for each block, and the block count.
 */
package com.sybedor.transfer;

public interface UploadMeta{
    String getName();

    String getBlockSha1(int index);

    int getBlockTotal();

}
