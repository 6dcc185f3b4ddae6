/*
 * Outcome of an upload request: message text, a refusal code, or the parsed upload response.
 */
package com.sybedor.a.a.meta;

import com.sybedor.transfer.ResultCode;
import com.sybedor.transfer.UploadResponse;

public class QueryResult {
    public String message = null;
    public ResultCode resultCode = null;
    public UploadResponse response = null;
}
