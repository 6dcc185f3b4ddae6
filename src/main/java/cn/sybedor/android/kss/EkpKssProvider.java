/*
 * Routes content-provider requests to a fixed set of sub-providers. onCreate builds a UriMatcher
 * in which code 0 is the "call" path and each sub-provider claims a consecutive block of codes. It
 * also records per-code database helpers, per-code batch handlers and named call methods. query,
 * insertItem, delete, update, getType and bulkInsert look up the matched sub-provider and pass it
 * the code and a database from that code's helper. applyBatch splits a batch between the base
 * class and the batch handlers and then reassembles the results in input order. shutdown tears all
 * of this down.
 */
package cn.sybedor.android.kss;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

public class EkpKssProvider extends AbsKssProvider {

    /**
     * Built once from getAuthority(); EkpGroup and the call URI both derive their URIs from it.
     */
    static Uri getAuthorityUri() {
        if (sAuthorityUri == null) {
            sAuthorityUri = Uri.parse("content://" + getAuthority());
        }
        return sAuthorityUri;
    }

    public static Uri getCallUri() {
        if (sCallUri == null) {
            sCallUri = Uri.withAppendedPath(getAuthorityUri(), "call");
        }
        return sCallUri;
    }

    private static Uri sAuthorityUri = null;
    private static Uri sCallUri = null;

    /**
     * providersByMatch maps a match code to its sub-provider, batchProviders maps a code to the
     * handler for its batch operations, openHelpers maps a code to its database helper, and
     * methodProviders maps a call method name to its handler.
     */
    private KssBaseProvider[] subProviders;
    private SparseArray providersByMatch;
    private SparseArray batchProviders;
    private SparseArray openHelpers;
    private HashMap methodProviders;
    protected UriMatcher uriMatcher;

    /**
     * Creates the sub-providers only once and calls each one's onCreate; after shutdown sets the
     * array to null, the next call rebuilds them.
     */
    private KssBaseProvider[] createSubProviders(String authority) {
        if (subProviders == null) {
            subProviders = new KssBaseProvider[] {
                    new FileProvider(this, authority),
                    new SimpleSubProvider(this, authority, KssUser.class),
                    new KssShareUserProvider(this, authority),
                    new KssShareFolderProvider(this, authority),
                    new TransProvider(this, authority),
                    new EkpDepartmentProvider(this, authority),
                    new KssThumbProvider(this, authority) 
            };

            for (KssBaseProvider provider : subProviders) {
                provider.onCreate();
            }
        }
        return subProviders;
    }

    @Override
    public String getType(Uri uri) {
        // Every per-URI entry point repeats this lookup and rejects codes that no sub-provider
        // registered, including NO_MATCH.
        int match = uriMatcher.match(uri);
        KssBaseProvider provider = (KssBaseProvider) providersByMatch
                .get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return provider.getType(uri, match);
    }

    @Override
    public boolean onCreate() {
        providersByMatch = new SparseArray();
        batchProviders = new SparseArray();
        openHelpers = new SparseArray();
        methodProviders = new HashMap();

        final String authority = getAuthority();
        KssBaseProvider[] providers = createSubProviders(authority);

        // The matcher and the code-to-provider table are filled only when no matcher exists yet.
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            uriMatcher.addURI(authority, "call", 0);
            // Codes are handed out in sub-provider order: if the first one registers 3 patterns it
            // owns codes 1 to 3, and the next one starts at 4.
            int match = 1;
            for (KssBaseProvider provider : providers) {
                int count = provider.registerMatch(uriMatcher, match);
                if (count > 0) {
                    int end = match + count;
                    for (; match < end; match++) {
                        providersByMatch.put(match, provider);
                    }
                }
            }
        }
        for (KssBaseProvider provider : providers) {
            provider.registerSQLiteOpenHelper(openHelpers);

            // Method names go into a HashMap, so when two sub-providers list the same name, the
            // one later in the array handles it.
            String[] methods = provider.getCallMathed();
            if (methods != null) {
                for (String method : methods) {
                    methodProviders.put(method, provider);
                }
            }

            int[] matchs = provider.getMatchForApplyBatch();
            if (matchs != null) {
                for (int match : matchs) {
                    batchProviders.put(match, provider);
                }
            }
        }
        return true;
    }

    @Override
    protected boolean isCallUri(Uri uri) {
        // Code 0 is reserved for the "call" path registered in onCreate.
        return uriMatcher.match(uri) == 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        KssBaseProvider provider = (KssBaseProvider) providersByMatch
                .get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // A code without a registered helper gives the sub-provider a null database, so that
        // sub-provider must be able to work without one.
        SQLiteOpenHelper open = (SQLiteOpenHelper) openHelpers.get(match);
        return provider.query(open == null ? null : open.getReadableDatabase(), match,
                uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insertItem(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        KssBaseProvider provider = (KssBaseProvider) providersByMatch
                .get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteOpenHelper open = (SQLiteOpenHelper) openHelpers.get(match);
        return provider.insert(open == null ? null : open.getWritableDatabase(), match,
                uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        KssBaseProvider provider = (KssBaseProvider) providersByMatch
                .get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        
        SQLiteOpenHelper open = (SQLiteOpenHelper) openHelpers.get(match);
        return provider.delete(open == null ? null : open.getWritableDatabase(), match,
                uri, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        KssBaseProvider provider = (KssBaseProvider) providersByMatch
                .get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        
        SQLiteOpenHelper open = (SQLiteOpenHelper) openHelpers.get(match);
        return provider.update(open == null ? null : open.getWritableDatabase(), match,
                uri, values, selection, selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList operations)
            throws OperationApplicationException {
        ContentProviderResult[] results;
        // With no batch handlers registered, the base class runs the whole batch unchanged.
        if (batchProviders.size() <= 0) {
            results = super.applyBatch(operations);
        } else {
            int total = operations.size();
            ContentProviderResult[] providerResult = null;
            // Maps each operation object to its position in the input, so results from the
            // separate runs can be placed back in the original order.
            HashMap indexMap = new HashMap();
            for (int index = 0; index < total; index++) {
                indexMap.put(operations.get(index), index);
            }

            ArrayList subList = new ArrayList();
            SparseArray matchOperations = new SparseArray();
            // Operations whose code has no batch handler go to subList, while the rest are grouped
            // by match code.
            for (int index = 0; index < total; index++) {
                ContentProviderOperation opt = (ContentProviderOperation) operations
                        .get(index);

                Uri uri = opt.getUri();
                int match = uriMatcher.match(uri);
                KssBaseProvider providerTemp = (KssBaseProvider) batchProviders
                        .get(match);
                if (providerTemp == null) {
                    subList.add(opt);
                    continue;
                }

                ArrayList groupOperations = (ArrayList) matchOperations
                        .get(match);
                if (groupOperations == null) {
                    groupOperations = new ArrayList();
                    matchOperations.put(match, groupOperations);
                }
                groupOperations.add(opt);
            }

            // For example, with [A(code 5, batch), B(no handler), C(code 5)], B is run first and
            // its result is stored at index 1, then the group [A, C] fills indexes 0 and 2.
            results = new ContentProviderResult[total];

            int counts = subList.size();
            if (counts > 0) {
                // All unhandled operations run as one base-class batch before any batch handler
                // runs; here total is reused to hold each operation's original index.
                providerResult = super.applyBatch(subList);
                for (int index = 0; index < counts; index++) {
                    ContentProviderOperation opt = (ContentProviderOperation) subList
                            .get(index);
                    total = ((Integer) indexMap.get(opt)).intValue();
                    results[total] = providerResult[index];
                }
            }

            int group = matchOperations.size();
            // SparseArray keys are kept in ascending order, so the grouped batches run from the
            // lowest match code upward.
            for (int index = 0; index < group; index++) {
                int match = matchOperations.keyAt(index);
                ArrayList consumerList = (ArrayList) matchOperations
                        .valueAt(index);
                KssBaseProvider provider = (KssBaseProvider) batchProviders
                        .get(match);
                SQLiteOpenHelper open = (SQLiteOpenHelper) openHelpers.get(match);
                // Each group receives the writable database of its code's helper, or null when
                // that code has none.
                providerResult = provider.applyBatch(open == null ? null : open
                        .getWritableDatabase(), match, consumerList);
                counts = consumerList.size();
                for (int sub = 0; sub < counts; sub++) {
                    ContentProviderOperation opt = (ContentProviderOperation) consumerList
                            .get(sub);
                    total = ((Integer) indexMap.get(opt)).intValue();
                    results[total] = providerResult[sub];
                }
            }
        }
        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int match = uriMatcher.match(uri);
        KssBaseProvider provider = (KssBaseProvider) providersByMatch
                .get(match);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Sub-providers that do not support bulk insert for this code leave the whole array to the
        // base class.
        if (!provider.isSupportBulkInsert(match)) {
            return super.bulkInsert(uri, values);
        }

        SQLiteOpenHelper open = (SQLiteOpenHelper) openHelpers.get(match);
        return provider.bulkInsert(open == null ? null : open.getWritableDatabase(), match, uri, values);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Dispatch is by method name only; arg and extras are passed to the handler unchanged.
        KssBaseProvider provider = (KssBaseProvider) methodProviders.get(method);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown method: " + method);
        }
        return provider.call(method, arg, extras);
    }

    @Override
    public void shutdown() {
        // Sub-providers are shut down before their database helpers are closed; the array is set
        // to null so createSubProviders would build new ones.
        if (subProviders != null) {
            for (KssBaseProvider provider : subProviders) {
                provider.shutdown();
            }
            subProviders = null;
        }

        if (openHelpers != null) {
            // Closes every registered helper; a helper shared by several codes is closed once for
            // each code that holds it.
            int count = openHelpers.size();
            for (int pos = 0; pos < count; pos++) {
                ((SQLiteOpenHelper)openHelpers.valueAt(pos)).close();
            }
            openHelpers.clear();
            openHelpers = null;
        }
        if (methodProviders != null) {
            methodProviders.clear();
            methodProviders = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs the same teardown when the object is garbage-collected.
        shutdown();
        super.finalize();
    }

}
