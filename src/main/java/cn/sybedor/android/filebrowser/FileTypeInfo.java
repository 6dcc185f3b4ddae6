/*
 * Immutable pair of a numeric file type id and its extension.
 */
package cn.sybedor.android.filebrowser;

public class FileTypeInfo {

    public final String extension;
    public final int typeId;

    FileTypeInfo(int id, String ext) {

        typeId = id;
        extension = ext;
    }

}
