/*
 * Describes a file listing query and carries it both ways. buildUri and its wrappers encode path,
 * depth range, type, share part, filters, quality and refresh modes as query parameters on a
 * content Uri. The Uri constructor parses them back and clamps each into range, supplying defaults
 * for omitted ones. applySelection then turns the parsed values plus the caller's selection into a
 * projection and a selection with args. It runs setProjection, buildFilter for the type, category,
 * size and extension filters, and resolveSelection for folder ids and share_state. The getters
 * return nothing useful until applySelection has run.
 */
package cn.sybedor.android.kss;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import cn.sybedor.android.utils.SelectionUtils;
import cn.sybedor.android.utils.UriUtils;

public class FileQuery {
	/**
	 * The root "/" with depths 0 to 1, all entry types, no filters and normal quality.
	 */
	static final FileQuery defaultQuery = new FileQuery();
	private static final FileCategory category = FileCategory.getInstance();
	final public int depth;
	final public String path;
	/**
	 * This is an index into the FileCategory type list; the Uri constructor turns indexes at or
	 * past getTypeCount() into -1.
	 */
	final public int filterType;// >= 0 有意义
	final public FileType fileType;
	/**
	 * A missing or unknown query value parses to AUTO.
	 */
	final public RefreshMode notifyByUri;
	final public RefreshMode refreshMode;
	final public boolean notify;
	final public Uri uri;
	final public int limit;
	/**
	 * Values run from 1 to 4: 1 adds share_state=0, 2 adds share_state=-1, 3 adds share_state=1,
	 * and 4 adds no share_state clause.
	 */
	final public int partSelection;
	final public int filterSize;
	final public String filterExt;
	/**
	 * Ranges from 0 to 2 and picks the fast, normal or full projection when the caller passes
	 * none.
	 */
	final public int quality;
	/**
	 * The Uri constructor keeps 0 <= depthFrom <= depthTo.
	 */
	final public int depthFrom, depthTo;

	/**
	 * These stay null until applySelection fills them.
	 */
	private String selection;
	private String[] selectionArgs;
	private String[] projection;
	
	private FileQuery() {
		path = "/";
		depth = KssFile.getDepth(path);
		depthFrom = 0;
		depthTo = 1;
		fileType = FileType.ALL;
		filterType = -1;
		filterExt = null;
		filterSize = -1;
		quality = 1;
		notifyByUri = RefreshMode.AUTO;
		refreshMode = RefreshMode.AUTO;
		notify = false;
		limit = -1;
		partSelection = 4;
		uri = buildUri(path, depthFrom, depthTo,
				fileType, partSelection, filterType, filterExt, filterSize, quality,
				notifyByUri, refreshMode, notify, limit, null);
	}

	public FileQuery(Uri uri) {
		this.uri = uri;
		path = getPathFromUri(uri);
		depth = KssFile.getDepth(path);

		// A negative or missing depth_from becomes 0, and a depth_to below it is raised to match,
		// so depth_from=2&depth_to=1 yields 2..2.
		depthFrom = Math.max(0, UriUtils.getIntQueryParameter(uri, "depth_from", 0));
		depthTo = Math.max(depthFrom, UriUtils.getIntQueryParameter(uri, "depth_to", 0));

		String type = uri.getQueryParameter("type");
		// An unknown type name makes valueOf throw IllegalArgumentException; refresh modes fall
		// back to AUTO instead.
		fileType = type == null ? FileType.ALL : FileType.valueOf(type
				.toUpperCase());
		
		int t = UriUtils.getIntQueryParameter(uri, "filter_type", -1);
		// Negative values pass through and also mean no filter, because every use checks
		// filterType >= 0.
		filterType = t >= category.getTypeCount() ? -1 : t;
		
		filterExt = uri.getQueryParameter("filter_ext");
		filterSize = UriUtils.getIntQueryParameter(uri, "filter_size", -1);
		
		// The value is clamped, so ql=5 gives 2 and ql=-3 gives 0; an omitted ql gives 1.
		quality = Math.max(0,
				Math.min(2, UriUtils.getIntQueryParameter(uri, "ql", 1)));

		notifyByUri = RefreshMode.parse(uri.getQueryParameter("notifyByUri"));
		refreshMode = RefreshMode.parse(uri.getQueryParameter("refresh"));

		// Only the literal "1" enables notify, which is what buildUri writes for true.
		notify = "1".equals(uri.getQueryParameter("notify"));
		limit = UriUtils.getIntQueryParameter(uri, "limit", -1);

		// Clamped to the 1..4 range, with 1 used when the parameter is absent.
		partSelection = Math.max(1, Math.min(
				4,
				UriUtils.getIntQueryParameter(uri, "part_selection", 1)));
	}

	private static Uri buildPathUri(String path) {
		String collated = FileProvider.collatePath(path);
		// Allowing "/" in Uri.encode escapes characters such as spaces but keeps separators, so
		// "/a b/c" is appended as "/a%20b/c".
		return Uri.withAppendedPath(KssFile.getPathBaseUri(),
				Uri.encode(collated, "/"));//必须保证加上了分隔符
	}

	/**
	 * Each parameter is written only when in its valid range, so -1 or null means "omit" and the
	 * parsing constructor later supplies its default.
	 */
	static Uri buildUri(String path, int depthFrom, int depthTo,
			FileType fileType, int partSelection,
			int filterType, String filterExt, int filterSize, int quality,
			RefreshMode notifyByUri, RefreshMode refresh, boolean notify,
			int limit, ContentValues outParams) {
		Uri.Builder builder = buildPathUri(path).buildUpon();
		if (depthFrom >= 0)
			builder.appendQueryParameter("depth_from", String.valueOf(depthFrom));
		if (depthTo >= 0)
			builder.appendQueryParameter("depth_to", String.valueOf(Math.max(depthFrom, depthTo)));

		if (fileType != null)
			builder.appendQueryParameter("type", fileType.toString());
		if (partSelection >= 1 && partSelection <= 4)
			builder.appendQueryParameter("part_selection", String.valueOf(partSelection));

		// A non-empty extension list wins over filterType, and filter_type is then not written at
		// all.
		if (!TextUtils.isEmpty(filterExt))
			builder.appendQueryParameter("filter_ext", filterExt.toLowerCase());
		else if (filterType >= 0)
			builder.appendQueryParameter("filter_type", String.valueOf(filterType));

		if (filterSize > 0)
			builder.appendQueryParameter("filter_size", String.valueOf(filterSize));

		if (quality >= 0 && quality <= 2)
			builder.appendQueryParameter("ql", String.valueOf(quality));

		if (notifyByUri != null)
			builder.appendQueryParameter("notifyByUri", notifyByUri.toString());
		if (refresh != null)
			builder.appendQueryParameter("refresh", refresh.toString());
		// False writes nothing, which parses back as false.
		if (notify)
			builder.appendQueryParameter("notify", String.valueOf(notify?1:0));
		if (limit > 0)
			builder.appendQueryParameter("limit", String.valueOf(limit));

		// Extra entries are appended as String.valueOf of each value, so a null value becomes the
		// text "null".
		if (outParams != null && outParams.size() > 0) {
			for (Map.Entry<String, Object> entry : outParams.valueSet())
				builder.appendQueryParameter(entry.getKey(), String
						.valueOf(entry.getValue()));
		}

		return builder.build();
	}
	
    /**
     * Builds a query Uri with the given part selection, type filter and extension filter.
     */
    public static Uri buildUriWithSync(String path, int depthFrom, int depthTo,
			FileType type,  int partSelection, int filterType, String filterExt, 
			RefreshMode refresh, boolean notify) {
		// Quality -1 and a null notifyByUri are omitted, so parsing yields ql 1 and AUTO.
		return buildUri(path, depthFrom, depthTo, type, partSelection, filterType, filterExt, -1, -1, null, refresh, notify, -1, null);
    }
    
    public static Uri buildUriNoFilter(String path, int depthFrom, int depthTo, FileType type, int partSelection, RefreshMode refresh) {
        // Forces full quality (2) and NOT_DO for notifyByUri, with no type, extension or size
        // filter.
        return buildUri(path, depthFrom, depthTo, type, partSelection, -1, null, -1, 2, RefreshMode.NOT_DO, refresh, false, -1, null);
    }
    
	public static Uri buildUriWithExt(String path, int depthFrom, int depthTo,
			FileType type, int filterType, String filterExt,
			RefreshMode refresh, boolean notify) {
		return buildUriWithExtAndValues(path, depthFrom, depthTo, type, filterType, filterExt, refresh, notify, -1, null);
	}
	
	public static Uri buildUriWithExtAndValues(String path, int depthFrom, int depthTo,
			FileType type, int filterType, String filterExt, 
			RefreshMode refresh, boolean notify, int limit, ContentValues outParams) {
		// Part selection 1, which restricts to share_state 0.
		return buildUri(path, depthFrom, depthTo, type, 1, filterType, filterExt, -1, -1, null, refresh, notify, limit, outParams);
	}
	
	/**
	 * Example: "/path/docs/a.txt" loses the first five characters and becomes "/docs/a.txt", and a
	 * result without a leading separator gets one prepended.
	 */
	public static String getPathFromUri(Uri uri) {
		String path = FileProvider.collatePath(uri.getPath());
		if(path.startsWith("/path")) {
			path = path.substring("path".length() + 1);
		}
		
		if(!path.startsWith(File.separator)) {
			path = File.separator + path;
		}
		return path;
	}
	
	/**
	 * Restricts rows to folders reachable from path within the depth range, then adds the
	 * share_state clause. The new clause and args go ahead of any already in selection.
	 */
	private void resolveSelection(ContentResolver cr, boolean forceUpdate) {
		FolderMap cache = KssFolder.getMap(cr);

		int from = depthFrom;
		// Forcing 127 reaches the same bound isRootPath treats as covering the whole tree.
		int to = forceUpdate ? 127 : depthTo;
		String tmpSelection = null;
		String[] tmpSelectionArgs = null;
		
		// A full-depth query from the root needs no folder clause, so tmpSelection stays null.
		if(!isRootPath(path, from, to, partSelection)) {
			File dir = new File(path);
			String parent = dir.getParent();
			// Folder levels are one less than the requested file depths, since rows are matched by
			// their folder_id. For example, depths 1..2 look up folder levels 0..1 below path.
			Integer[] selfLevels = to <= 0 ? new Integer[0] : 
				cache.getFolderIds(path, Math.max(from - 1, 0), to - 1, null, null);
			// check self and parent dir exist;
			Integer[] parentLevels = cache.getFolderIds(parent, 0, 0, null, null);
			// An unknown parent, or an unknown path when deeper levels are asked for, pins the
			// query to _id -1 instead of listing anything.
			if(parentLevels.length <= 0 || (selfLevels.length <= 0 && from > 0 && to > 0)) {
				tmpSelection = SelectionUtils.equalsArg("_id");
				tmpSelectionArgs = new String[] { String.valueOf(-1)};
			} else { // from == 0(最小深度为0表示本级) 在深度都为0时需要特殊处理,有可能是查询文件夹
				// Both values are non-negative, so this means from and to are both 0. The entry
				// itself is matched by its parent's folder id and its own name, which also covers
				// a folder.
				if((from | to) == 0) {
					tmpSelection = SelectionUtils.and(SelectionUtils.equalsArg("folder_id"),
							SelectionUtils.equalsArg("name"));
					tmpSelectionArgs = new String[] { String.valueOf(parentLevels[0]),
							dir.getName() };
				} else {
					// A depth range starting at 0 includes the entry itself as well as rows inside
					// the found folders.
					if (from == 0) {
						boolean found = selfLevels.length > 0;
						if(found) {
							StringBuilder in = new StringBuilder();
							for (Integer id : selfLevels) {
								in.append(id).append(", ");
							}
							// The ids are written inline, so only the folder_id and name
							// placeholders need args. The trailing ", " is cut off, so ids 3 and 7
							// give "folder_id IN ( 3, 7 )".
							tmpSelection = SelectionUtils.or(SelectionUtils.format("%s IN ( %s )",
									new String[] { "folder_id", in.substring(0, in.length()
											- ", ".length()) }), SelectionUtils.and(SelectionUtils.equalsArg("folder_id"), 
													SelectionUtils.equalsArg("name")));
							tmpSelectionArgs = new String[] { String.valueOf(parentLevels[0]),
									dir.getName() };
						} else {
							tmpSelection = SelectionUtils.and(SelectionUtils.equalsArg("folder_id"),
									SelectionUtils.equalsArg("name"));
							tmpSelectionArgs = new String[] { String.valueOf(parentLevels[0]),
								dir.getName() };
						}
					} else {
						// Here from > 0 and to >= from, so the check at 227 guarantees selfLevels
						// is non-empty and the substring cannot go negative.
						StringBuilder in = new StringBuilder();
						for (Integer id : selfLevels) {
							in.append(id).append(", ");
						}
						tmpSelection = SelectionUtils.format("%s IN ( %s )", new String[] { "folder_id", in
								.substring(0, in.length() - ", ".length()) });
					}
				}
			}
		}
		
		if(partSelection == 1) {
			tmpSelection = SelectionUtils.and(tmpSelection, SelectionUtils.format("%s=?", new String[] { "share_state" }));
			tmpSelectionArgs = SelectionUtils.concat(tmpSelectionArgs, new String[] { String.valueOf(0)});
		}

		if(partSelection == 2) {
			tmpSelection = SelectionUtils.and(tmpSelection, SelectionUtils.format("%s=?", new String[] { "share_state" }));
			tmpSelectionArgs = SelectionUtils.concat(tmpSelectionArgs, new String[] { String.valueOf(-1)});
		}
		if(partSelection == 3) {
			tmpSelection = SelectionUtils.and(tmpSelection, SelectionUtils.format("%s=?", new String[] { "share_state" }));
			tmpSelectionArgs = SelectionUtils.concat(tmpSelectionArgs, new String[] { String.valueOf(1)});
		}
		
		// Clauses from buildFilter and the caller already sit in selection; the folder and share
		// args are concatenated in front to match.
		selection = SelectionUtils.and(tmpSelection, selection);
		selectionArgs = SelectionUtils.concat(tmpSelectionArgs, selectionArgs);
	}
	
	/**
	 * A caller projection is mapped through KssFile.resolveProjection; otherwise quality 0 gives
	 * fast, 2 gives full, and anything else gives normal.
	 */
	private void setProjection(String[] p) {
		if(p != null) {
			projection = KssFile.resolveProjection(p);
		} else {
			switch(quality) {
			case 0:
				projection = KssFile.PROJECTION_FAST;
				break;
			case 2:
				projection = KssFile.PROJECTION_FULL;
				break;
			default:
				projection = KssFile.PROJECTION_NORMAL;
			}
		}
	}
	
	/**
	 * True for the whole tree from "/" or an empty path. It is also true for the share root when
	 * partSelection is 2 and depthTo reaches 126.
	 */
	private static boolean isRootPath(String path, int from, int to, int partSelection) {
    	return (from == 0 && to >= 127 &&
				(TextUtils.isEmpty(path) || TextUtils.equals(path, File.separator))) ||
				(from == 0 && to >= 126 && partSelection == 2 && TextUtils.equals(path, KssFolder.getShareRoot())) ;
	}
	
	public static Uri buildSharedUri(String path, int depthFrom, int depthTo, FileType type, int filterType, String filterExt, RefreshMode refresh, boolean notify) {
		return buildSharedUriWithValues(path, depthFrom, depthTo, type, filterType, filterExt, refresh, notify, -1, null);
	}
	public static Uri buildSharedUriWithValues(String path, int depthFrom, int depthTo, FileType type, int filterType, String filterExt, RefreshMode refresh, boolean notify, int limit, ContentValues outParams) {
		// Part selection 2, which restricts to share_state -1.
		return buildUri(path, depthFrom, depthTo, type, 2, filterType, filterExt, -1, -1, null, refresh, notify, limit, outParams);
	}
	/**
	 * Combines the type, category, size and extension filters in that order, and appends args in
	 * the same order so each placeholder gets its value.
	 */
	private void buildFilter() {
		ArrayList<String> typeFilterArgs = new ArrayList<String>();
		String typeFilter = null;

		// FOLDER filters on type 0 and FILE on type 1; ALL adds no type clause.
		if(fileType == FileType.FILE || fileType == FileType.FOLDER) {
			typeFilter = SelectionUtils.and(SelectionUtils.equalsArg("type"), null);
			typeFilterArgs.add(0, String.valueOf(fileType == FileType.FOLDER ? 0 : 1));
		}
		
		// filter #1
		if(filterType >= 0) {
			// Keeps rows whose column for the chosen category is greater than 0.
			typeFilter = SelectionUtils.and(typeFilter, SelectionUtils.format("%s>?", new String[] { category.getTypeNames()[filterType] }));
			typeFilterArgs.add(String.valueOf(0));
		}
		// filter #2
		if (filterSize > 0 && fileType != FileType.FOLDER) {
			String tmp = SelectionUtils.format("%s>=?", new String[] { "size" });
			typeFilterArgs.add(String.valueOf(filterSize));
			if(fileType != FileType.FILE) { // 包含查询文件夹的情况
				tmp = SelectionUtils.or(tmp, SelectionUtils.equalsArg("type"));
				typeFilterArgs.add(String.valueOf(0));
			}
			
			typeFilter = SelectionUtils.and(typeFilter, tmp);
		}
		// filter #3
		if (!TextUtils.isEmpty(filterExt)) {
			// Example: "jpg,png" yields two OR'd "extension LIKE ?" clauses with args "%/jpg/%"
			// and "%/png/%".
			String[] exts = filterExt.split(",");
			String tmp = null;
			for(String ext : exts) {
				// 数据库存的时候会加/分割
				tmp = SelectionUtils.or(tmp, SelectionUtils.format("%s LIKE ?", new String[] { "extension" }));
				typeFilterArgs.add("%/" + ext + "/%");
			}
			typeFilter = SelectionUtils.and(typeFilter, tmp);
		}
		
		String[] tmpFilterArgs = typeFilterArgs.toArray(new String[typeFilterArgs.size()]);
		selection = SelectionUtils.and(typeFilter, selection);
		selectionArgs = SelectionUtils.concat(tmpFilterArgs, selectionArgs);
	}
	
	/**
	 * Depths 0..0 give base/parentFolderId, plus the first cursor row's _id when available. Depths
	 * 1..1 give base/folderId of path. Any other range returns the base Uri.
	 */
	public Uri getNotifyUri(ContentResolver cr, Cursor c) {
		FolderMap cache = KssFolder.getMap(cr);
		Uri result = KssFile.getNotifyBaseUri();
		// 退化为 kss/id
		if ((depthFrom | depthTo) == 0) {
			File f = new File(path);
			Integer folderId = cache.findFolderId(f.getParent());
			if (folderId != null) {
				result = ContentUris.withAppendedId(result, folderId);
				
				// kss/id/id
				int idIdx = c == null ? -1 : c.getColumnIndex("_id");
				// Note that moveToFirst repositions the caller's cursor.
				if (idIdx >= 0 && c.moveToFirst()) {
					result =  ContentUris.withAppendedId(result, c.getInt(idIdx));
				}
			}
		} else if(depthFrom == 1 && depthTo == 1) { // 退化为kss/fileid
			result = ContentUris.withAppendedId(result, cache.getFolderId(path));
		}
		
		return result;
	}
	
	/**
	 * Merges the explicit extension list with the category's extensions, lowercased and
	 * de-duplicated through a HashSet, so the output order is not fixed. For example, "JPG" plus a
	 * category list of "jpg,png" gives jpg and png once each. Returns null when neither filter is
	 * set or nothing remains.
	 */
	public String getExtensionFilter() {
		String filterExt = null;
		if(filterType >= 0 || !TextUtils.isEmpty(this.filterExt)) {
			filterExt = this.filterExt;
			HashSet<String> exts = new HashSet<String>();
			String typeExt = filterType >= 0 ? category.getExtensions(filterType) : null;
			if(!TextUtils.isEmpty(typeExt)) {
				filterExt = (filterExt != null ? filterExt + "," + typeExt : typeExt); 
			}
			if(!TextUtils.isEmpty(filterExt)) {
				String[] ext = filterExt.toLowerCase().split(","); 
					exts.addAll(Arrays.asList(ext));
			}
			
			StringBuilder buf = new StringBuilder();
			for(String s : exts) {
				buf.append(s).append(',');
			}
			filterExt = buf.length() > 0 ? buf.substring(0, buf.length() - 1) : null;
		}
		
		return filterExt;
	}
	
    /*
     * 应用其他SelectionArgs
     */
	public void applySelection(ContentResolver cr, String[] projection, String selection, String[] selectionArgs, boolean forceUpdateFolder) {
		// Each call starts from the caller's selection. buildFilter then puts its clauses ahead of
		// it, and resolveSelection puts the folder clause ahead of those, so a repeated call does
		// not stack earlier clauses.
		setProjection(projection);
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		buildFilter();
		resolveSelection(cr, forceUpdateFolder);
	}
	
	public String[] getProjection() {
		// Returns the normal projection before applySelection has set one.
		return projection == null ? KssFile.PROJECTION_NORMAL : projection;
	}
	public String getSelection() {
		return selection;
	}
	public String[] getSelectionArgs() {
		return selectionArgs;
	}
	
	public String getLimit() {
		// Any limit below 1, such as the default -1, means no limit and returns null.
		return limit < 1 ? null : String.valueOf(limit);
	}
}
