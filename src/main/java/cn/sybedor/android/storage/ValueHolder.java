/*
 * Holds an int code, 0 by default, and an object value; the setters return this so calls can be
 * chained.
 */
package cn.sybedor.android.storage;

public class ValueHolder {
	
	protected int code = 0;
	protected Object value;;
	
	private ValueHolder setCode(int code) {
		this.code = code;
		return this;
	}
	
	public ValueHolder setValue(Object value) {
		this.value = value;
		return this;
	}
}
