package cn.sybedor.android.http;

/**
 * The request kinds the client sends.
 */
public enum HttpMethod {
	GET,

	POST
}
