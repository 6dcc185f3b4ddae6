/*
 * Callback handed to an uploader to judge a block by its index and status.
 */
package com.sybedor.transfer;

public interface BlockChecker {

    boolean verify(int index, int status);
}
