/*
 * Base settings read through the held Context: the root directory comes from
 * StorageUtils.getStorageDir with false, the reserve size is 0 and isExternal is false. Subclasses
 * override any of these.
 */
package cn.sybedor.android.kss;

import android.content.Context;

import cn.sybedor.android.utils.StorageUtils;

public abstract class KssConfig {
	
	protected final Context context;
	
	public KssConfig(Context context) {
		this.context = context;
	}

	public String getRootDir() {
	    return StorageUtils.getStorageDir(context, false).toString();
	}
	
	public long getReserveSize(){
		return 0;
	}
	
	public boolean isExternal(){
	    return false;
	}
}
