/*
 * Parses refresh modes from query text case-insensitively; null or unrecognised values fall back
 * to AUTO.
 */
package cn.sybedor.android.kss;

public enum RefreshMode {
	NOT_DO, AUTO, FORCE;
	
	public static RefreshMode parse(String query) {
		RefreshMode result;
		try {
			result = query == null ? AUTO : valueOf(query
					.toUpperCase());
		} catch (Throwable e) {
			result = AUTO;
		}
		return result;
	}
}
