/*
 * Plain holder for a result code, message, title, URL and file detail.
 */
package com.sybedor.client.model;

public class ResultInfo {
	public String code;
	public String message;
	public String title;
	public String url;
	public FileInfo detail;
}
