/*
 * Plain holder for a credential's key, type and value strings.
 */
package com.sybedor.client.model;

public class CredentialInfo {
	public String key;
	public String type;
	public String value;
}
