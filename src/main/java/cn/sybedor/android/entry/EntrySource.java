/*
 * Describes a content source that has a name and size and opens its bytes as an InputStream, which
 * may throw FileNotFoundException.
 */
package cn.sybedor.android.entry;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface EntrySource {
    String getName();

    long getSize();

    InputStream openStream() throws FileNotFoundException;
}
