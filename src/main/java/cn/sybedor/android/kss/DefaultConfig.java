/*
 * Fallback config whose root is a CloudDrive folder in external storage; all other settings come
 * from KssConfig.
 */
package cn.sybedor.android.kss;

import android.content.Context;
import android.os.Environment;

import java.io.File;

class DefaultConfig extends KssConfig {
	
	DefaultConfig(Context context) {
		super(context);
	}

	@Override
	public String getRootDir() {
	    return new File(Environment.getExternalStorageDirectory(), 
	            "CloudDrive").getPath();
	}
}
