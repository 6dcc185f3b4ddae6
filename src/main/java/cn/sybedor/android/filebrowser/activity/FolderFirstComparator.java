/*
 * Orders File objects so directories come before files, then by name with case-sensitive
 * String.compareTo; e.g. folder "b" precedes file "a", and "B" precedes "a". compare casts both
 * arguments, so anything but File throws ClassCastException.
 */
package cn.sybedor.android.filebrowser.activity;

import java.io.File;
import java.util.Comparator;

class FolderFirstComparator implements Comparator {
    
    final LocalFileBrowserActivity activity;

    FolderFirstComparator(LocalFileBrowserActivity activity) {
        this.activity = activity;
    }

    public int compareFiles(File file1, File file2) {
        if ((file2.isDirectory()) && (!file1.isDirectory()))
            return 1;
        if ((file1.isDirectory()) && (!file2.isDirectory()))
            return -1;
        return file1.getName().compareTo(file2.getName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareFiles((File) o1, (File) o2);
    }
}
