/*
 * Streaming outcome: a code that stays Error until set, and metadata only on success.
 */
package com.sybedor.a.a.meta;

import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UploadMeta;

public class UploadResult {
    public ResultCode resultCode = ResultCode.Error;
    public UploadMeta meta = null;
}
