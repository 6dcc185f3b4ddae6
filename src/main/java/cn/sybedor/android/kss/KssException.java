/*
 * Checked exception carrying an integer error code that has no getter.
 */
package cn.sybedor.android.kss;

public class KssException extends Exception {
	
	@SuppressWarnings("unused")
	private final int errorCode;
	
	public KssException(int error) {
		this.errorCode = error;
	}

}
