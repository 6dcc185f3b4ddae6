/*
 * Empty marker interface with no members.
 */
package com.sybedor.transfer;

public interface TransferMarker {

}
