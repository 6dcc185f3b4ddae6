package cn.sybedor.android.log;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;

public class ReportStoreTest {

    @Test
    public void reportLineHasNoLineBreaks() {
        AbsReport report = new AbsReport("t") {
            @Override
            protected int getFlags() {
                return 1;
            }

            @Override
            protected JSONObject buildParams() {
                return new JSONObject();
            }

            @Override
            public JSONObject getBasicData(Context context) {
                return new JSONObject() {
                    @Override
                    public String toString() {
                        return "a\nb\r";
                    }
                };
            }
        };
        assertEquals("a\033b\033", ReportStore.buildReportString(report, null));
    }
}
