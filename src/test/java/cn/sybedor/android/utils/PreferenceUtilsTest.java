package cn.sybedor.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void eachAccountHasItsOwnStore() {
        Context ctx = RuntimeEnvironment.getApplication();
        PreferenceUtils.forAccount(ctx, "a/b@x.com").edit().putString("k", "1").commit();
        assertEquals("1", PreferenceUtils.getForAccount(ctx, "a/b@x.com").getString("k", null));
        assertNull(PreferenceUtils.forAccount(ctx, "c@x.com").getString("k", null));
        assertNull(PreferenceUtils.get(ctx).getString("k", null));
    }
}
