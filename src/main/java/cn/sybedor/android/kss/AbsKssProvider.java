/*
 * Lets callers invoke a named method with a string argument and an optional Bundle on a content
 * provider, including on platforms where that has to travel through insert. callProvider tries
 * ContentResolver.call by reflection first. If that fails, or the API level is 10 or lower, it
 * packs the method, argument and marshalled Bundle into ContentValues and calls insert. The final
 * insert override recognises such Uris through isCallUri, unpacks the values and hands them to
 * call; all other inserts go to insertItem. The static authority is filled by attachInfo or
 * initAuthority and read through getAuthority.
 */
package cn.sybedor.android.kss;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;

import cn.sybedor.android.utils.ReflectUtils;
import com.sybedor.log.Logger;

abstract class AbsKssProvider extends ContentProvider {
    
    /**
     * Static, so it is shared by every subclass in the process; whichever provider is attached
     * last decides its value.
     */
    private static String authority;
    
    /**
     * Subclasses return true for Uris that carry a tunnelled call; with this default every insert
     * reaches insertItem.
     */
    protected boolean isCallUri(Uri uri) {
        return false;
    }
    
    /**
     * Receives tunnelled calls from insert; this base version ignores its arguments and returns
     * null.
     */
    public Bundle call(String callMethod, String callArg, Bundle extra) {
        return null;
    }
    
    public static Bundle callProvider(ContentResolver resovler, Uri uri,
            String callMethod, String callArg, Bundle extra) {
        Bundle data = null;
        boolean success = false;
        
        // Only on API 11 and above is ContentResolver.call attempted; any Throwable it raises
        // leaves success false, so the insert fallback still runs.
        if (Build.VERSION.SDK_INT > 10) {
            try {
                data = (Bundle) ReflectUtils.invoke(resovler, "call", 
                        uri, callMethod, callArg, extra);
                success = true;
            } catch (Throwable e) {}
        }
        
        // The fallback discards what insert returns, so on this path the caller always gets null,
        // even if the provider's call built a Bundle.
        if (Build.VERSION.SDK_INT <= 10 || !success) {
            resovler.insert(uri, buildCallValues(callMethod, callArg, extra));
        }
        
        return data;
    }
    
    private static ContentValues buildCallValues(
            String callMethod, String callArg, Bundle extra) {
        final ContentValues values = new ContentValues();
        // These keys must match the ones insert reads back when it rebuilds the call.
        values.put("call_method", callMethod);
        values.put("call_arg", callArg);
        if (extra != null) {
            // extra is sent as raw bytes. With a null extra the key is left out, getAsByteArray
            // then yields null, and call receives a null Bundle.
            values.put("call_bundle", marshallBundle(extra));
        }
        return values;
    }
    
    private static byte[] marshallBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Parcel in = Parcel.obtain();
        try {
            // The Parcel goes back to the pool in finally even if writing throws; the byte array
            // is copied out before that happens.
            bundle.writeToParcel(in, 0);
            return in.marshall();
        } finally {
            in.recycle();
        }
    }
    
    private static Bundle unmarshallBundle(byte[] blob) {
        if (blob == null) {
            return null;
        }
        Parcel in = Parcel.obtain();
        try {
            in.unmarshall(blob, 0, blob.length);
            // unmarshall leaves the read position at the end of the data, so it is reset before
            // the Bundle is read back.
            in.setDataPosition(0);
            return Bundle.CREATOR.createFromParcel(in);
        } finally {
            in.recycle();
        }
    }
    
    public static String getAuthority() {
        // A null authority means neither attachInfo nor initAuthority has run yet in this process.
        if (authority == null) {
            throw new RuntimeException(
                    "The method must call after class instantiated by framework.");
        }
        return authority;
    }
    
    @Override
    public final Uri insert(Uri uri, ContentValues initialValues) {
        // Tunnelled calls return a null Uri and never reach insertItem.
        if (isCallUri(uri)) {
            call(initialValues.getAsString("call_method"),
                    initialValues.getAsString("call_arg"),
                    unmarshallBundle(
                            initialValues.getAsByteArray("call_bundle")));
            
            return null;
        } else {
            return insertItem(uri, initialValues);
        }
    }
    
    public abstract Uri insertItem(Uri uri, ContentValues initialValues);
    
    /**
     * Gets the authority before the framework has attached the provider. It returns at once if the
     * authority is already known. Otherwise it scans the package's declared providers for one
     * whose class name equals clz.getName(). A package lookup failure is only logged; the missing
     * match then throws IllegalArgumentException.
     */
    public static void initAuthority(Context context, Class<?> clz) {
        if (authority != null) {
            return;
        }
        
        ProviderInfo[] providers = null;
        try {
            providers = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warnWithThrowableLevel("AbsContentProvider", 
                    "Failed get Package info.", e);
        }

        ProviderInfo info = null;
        if (providers != null) {
            String cName = clz.getName();
            for (int i = 0; i < providers.length; i++) {
                if (cName.equals(providers[i].name)) {
                    info = providers[i];
                    break;
                }
            }
        }
        
        if (info == null) {
            throw new IllegalArgumentException("Not found the " +
                    "definition for this Provider in AndroidManifest.xml.");
        }
        
        authority = info.authority;
    }
    
    public void attachInfo(Context context, ProviderInfo info) {
        // Stores the authority the system assigned to this provider before delegating to
        // ContentProvider's own setup.
        authority = info.authority;
        super.attachInfo(context, info);
    }
    
}
