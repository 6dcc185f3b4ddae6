/*
 * Supplies a download URL for an index.
 */
package com.sybedor.transfer;

public interface UrlSource {
    String getUrl(int index);
}
