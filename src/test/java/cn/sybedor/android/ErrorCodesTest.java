package cn.sybedor.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodesTest {

    @Test
    public void errorIdsNameTheirMessages() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("accountnotmatch", context.getResources().getResourceEntryName(ErrorCodes.accountnotmatch));
        assertEquals("networkerror", context.getResources().getResourceEntryName(ErrorCodes.networkerror));
        assertEquals("errordefault", context.getResources().getResourceEntryName(ErrorCodes.errordefault));
    }
}
