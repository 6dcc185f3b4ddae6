/*
 * Unchecked exception that carries an integer error code beside its message. The code is either
 * passed in directly or derived from an HTTP status and the server's error text. The status picks
 * one of the per-status tables built in the static block, and the text is looked up in that table.
 * Any status or text not found gives 28. The tables are filled once at class load and only read
 * afterwards.
 */
package com.sybedor.client.errors;

import android.util.SparseArray;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ApiException extends RuntimeException {

	/**
	 * Maps an HTTP status to that status's table of error texts; values are raw Maps from String
	 * to Integer.
	 */
	private static final SparseArray errorCodesByStatus = new SparseArray();
	private static final Map loginErrorCodes = new HashMap();
	private static final Map badRequestCodes = new HashMap();
	private static final Map oauthErrorCodes = new HashMap();
	private static final Map forbiddenCodes = new HashMap();
	private static final Map notFoundCodes = new HashMap();
	private static final Map limitCodes = new HashMap();
	private static final Map tooLargeCodes = new HashMap();
	private static final Map serverErrorCodes = new HashMap();
	/**
	 * Nothing in this class adds entries here, so a status missing from errorCodesByStatus yields
	 * 28 for any text.
	 */
	private static Map defaultErrorCodes = new HashMap();
	
	static {

		// Keys must match the server's error text exactly, case included, because lookup uses
		// plain HashMap.get.
		loginErrorCodes.put("account server error", 1);
		loginErrorCodes.put("cannot create app folder", 2);
		loginErrorCodes.put("login fail", 3);
		loginErrorCodes.put("wrong verification code", 5);
		loginErrorCodes.put("commit fail", 6);
		loginErrorCodes.put("bad openid", 7);
		loginErrorCodes.put("sameEmailRegisteredBefore", 34);
		badRequestCodes.put("bad parameters", 8);
		badRequestCodes.put("bad request", 9);
		badRequestCodes.put("no such api implemented", 10);
		oauthErrorCodes.put("bad signature", 11);
		oauthErrorCodes.put("request expired", 12);
		oauthErrorCodes.put("bad consumer key", 13);
		oauthErrorCodes.put("not supported auth mode", 14);
		oauthErrorCodes.put("authorization expired", 15);
		oauthErrorCodes.put("api daily limit", 16);
		oauthErrorCodes.put("no right to call this api", 17);
		oauthErrorCodes.put("reused nonce", 18);
		oauthErrorCodes.put("bad verifier", 19);
		oauthErrorCodes.put("authorization failed", 20);
		forbiddenCodes.put("file exist", 21);
		forbiddenCodes.put("forbidden", 22);
		notFoundCodes.put("file not exist", 23);
		limitCodes.put("too many files", 24);
		tooLargeCodes.put("file too large", 25);
		serverErrorCodes.put("server error", 26);
		
		// Login errors are filed under 202 Accepted, so a 202 response with "login fail" gives
		// code 3.
		errorCodesByStatus.put(HttpURLConnection.HTTP_ACCEPTED,
				loginErrorCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_BAD_REQUEST,
				badRequestCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_UNAUTHORIZED,
				oauthErrorCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_FORBIDDEN, forbiddenCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_NOT_FOUND, notFoundCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_NOT_ACCEPTABLE,
				limitCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_ENTITY_TOO_LARGE,
				tooLargeCodes);
		errorCodesByStatus.put(HttpURLConnection.HTTP_INTERNAL_ERROR,
				serverErrorCodes);
		
	}
	

    private final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Example: status 401 with "bad signature" gives 11, but status 401 with "file exist" gives
     * 28, because that text sits under 403.
     */
    public ApiException(int status, String errorContent, String message) {
        super(message);
        this.errorCode = lookupErrorCode(status, errorContent);
    }
    
    public ApiException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    private static int lookupErrorCode(int status, String errorContent) {
        Map map = (Map) errorCodesByStatus.get(status);
        Integer code;
        if (map == null) {
            // Default error codes
            code = (Integer) defaultErrorCodes.get(errorContent);
        }
        else  {
            code = (Integer) map.get(errorContent);
        }
        // A null errorContent also ends here, since HashMap.get(null) finds no entry.
        return code == null ? 28 : code.intValue();
    }

    public int getErrorCode() {
        return errorCode;
    }

}
