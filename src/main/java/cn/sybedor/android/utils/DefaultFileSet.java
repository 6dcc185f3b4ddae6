package cn.sybedor.android.utils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Lower-case extensions, without the dot, of the files shown as documents.
 */
class DefaultFileSet extends HashSet {

    DefaultFileSet() {
        addAll(Arrays.asList("txt", "log", "rtf", "prn", "xml", "pdf", "csv",
                "doc", "dot", "docx", "dotx", "docm", "dotm", "wps", "wpt",
                "xls", "xlt", "xlsx", "xltx", "et", "ett",
                "ppt", "pot", "pps", "pptx", "potx", "ppsx", "dps", "dpt"));
    }
}
