/*
 * Orders File objects by absolute path string and places null before any file; compare casts both
 * arguments to File.
 */
package cn.sybedor.android.log;

import java.io.File;
import java.util.Comparator;

import org.apache.http.util.LangUtils;

class FileComparator implements Comparator {
	final ReportStore store;
	
	FileComparator(ReportStore store){
		this.store = store;
	}
	
	/**
	 * Two nulls, or files that LangUtils.equals reports as equal, compare as 0.
	 */
	public int compareFiles(File f1, File f2) {
		if(LangUtils.equals(f1, f2)) return 0;
		if(f1 == null) return -1;
		if(f2 == null) return 1;
		
		return f1.getAbsolutePath().compareTo(f2.getAbsolutePath());
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareFiles((File) lhs, (File) rhs);
	}
	
}
