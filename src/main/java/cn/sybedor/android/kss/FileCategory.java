/*
 * Maps file extensions to numbered category ids and back. Five parallel arrays are indexed by the
 * same id, 0 to 4: names, preference key prefixes, size limits and extension lists. A static block
 * fills two lookup tables once, and every extension and every id in a group point to one shared
 * int array, so photo extensions resolve to both ids 0 and 1. Callers reach it through a lazily
 * created instance, but all lookup data is static.
 */
package cn.sybedor.android.kss;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class FileCategory {

    private FileCategory() {
    }

    private static FileCategory instance;

    public static FileCategory getInstance() {
        if (instance == null) {
            instance = new FileCategory();
        }
        return instance;
    }

    private static final String[] typeNames = {
            "type_photo",
            "type_photo_limit",
            "type_audio",
            "type_video",
            "type_doc"
    };

    private static final String[] cprePrefixes = {
            "img_cpre",
            "img_limit_cpre",
            "aud_cpre",
            "mov_cpre",
            "doc_cpre"
    };

    private static final String[] prePrefixes = {
            "img_pre",
            "img_limit_pre",
            "aud_pre",
            "mov_pre",
            "doc_pre"
    };
    private static final String[] createTimeKeys = {
            "img_createtime",
            "img_limit_createtime",
            "aud_createtime",
            "mov_createtime",
            "doc_createtime"
    };
    private static final String[] modifyTimeKeys = {
            "img_modifytime",
            "img_limit_modifytime",
            "aud_modifytime",
            "mov_modifytime",
            "doc_modifytime"
    };

    /**
     * Only id 1 has a nonzero value, 100 * 1024 = 102400; the other ids hold 0.
     */
    private static final int[] sizeLimits = {
            0,
            100 * 1024,
            0,
            0,
            0
    };

    private static final String[] extensions = {
            "png,jpg,bmp,jpeg,gif,jpe",
            "png,jpg,bmp,jpeg,gif,jpe",
            "mp3,wma,aac,ape,flac,lpcm,ac3,wav,ra,m4a",
            "wmv,mpg,mpeg,vob,ts,mov,mkv,mp4,avi,3gp,rmvb,rm,flv",
            "pdf,doc,wps,csv,prn,xls,et,ppt,dps,txt,rtf,docx,xlsx,pptx"
    };
    /**
     * Maps each extension to its shared id array; keys are lowercased when registered.
     */
    private static final HashMap typeIdsByExtension = new HashMap();
    private static final SparseArray typeIdsByCode = new SparseArray();

    public String getExtensions(int type) {
        if (type >= 0 && type < extensions.length) {
            return extensions[type];
        }
        return null;
    }

    static {
        // Ids 0 and 1 share one array {0,1}, so looking up "jpg" yields both ids, and
        // getTypeIds(1) also returns {0,1}.
        register(extensions[0], new int[]{0, 1});
        register(extensions[2], new int[]{2});
        register(extensions[3], new int[]{3});
        register(extensions[4], new int[]{4});
    }

    private static void register(String extension, int[] typeIds) {
        String[] eas = extension.toLowerCase().split(",");
        for (String ext : eas) {
            // An extension registered twice keeps only the array from the last registration.
            typeIdsByExtension.put(ext, typeIds);
        }
        for (int tp : typeIds) {
            typeIdsByCode.put(tp, typeIds);
        }
    }

    /**
     * 根据expand code取该分类包含的文件类型
     */
    int[] getTypeIds(int expand) {
        // Returns null for an id that was never registered, for example 7.
        return (int[]) typeIdsByCode.get(expand);
    }

    public int[] getTypeIdsByExtension(String extension) {
        if (TextUtils.isEmpty(extension))
            return new int[0];

        // Returns the registered array itself, not a copy. An empty or unknown extension gives a
        // new empty array.
        int[] ret = (int[]) typeIdsByExtension.get(extension.toLowerCase(java.util.Locale.ENGLISH));
        if (ret == null) {
            ret = new int[0];
        }
        return ret;
    }

    int[] getTypeIdsOfList(String suffixList) {
        if (TextUtils.isEmpty(suffixList))
            return null;

        // Commas and slashes both act as separators. For example, "JPG,mp3/avi" gives jpg, mp3 and
        // avi, which yield ids {0,1,2,3}; the set merges duplicates, and the order follows HashSet
        // iteration.
        String[] segs = suffixList.replaceAll(",", "/").split("/");
        HashSet<Integer> idList = new HashSet<Integer>();
        for (String ext : segs) {
            int[] match = getTypeIdsByExtension(ext);
            for (int t : match) {
                idList.add(t);
            }
        }

        int[] ret = new int[idList.size()];
        int seg = 0;
        for (Iterator<Integer> i = idList.iterator(); i.hasNext(); ) {
            ret[seg] = i.next();
            seg++;
        }

        // Returns null, not an empty array, when no extension matched.
        return idList.size() > 0 ? ret : null;
    }

    public String[] getTypeNames() {
        return typeNames;
    }

    public String[] getPrePrefixes() {
        return prePrefixes;
    }

    public int[] getSizeLimits() {
        return sizeLimits;
    }

    public int getTypeCount() {
        return typeNames.length;
    }

    public int[] getDefaultTypeIds() {
        // Returns a new array on each call, holding only the photo id 0.
        return new int[]{0};
    }
}
