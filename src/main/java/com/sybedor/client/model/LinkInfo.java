/*
 * Holds a link's url and its access code; toString puts each on its own line and prints "null" for
 * unset fields.
 */
package com.sybedor.client.model;

public class LinkInfo {

	public String url;
	public String accessCode;

	@Override
	public String toString() {
		StringBuffer outStr = new StringBuffer();
		outStr.append("\nurl=");
		outStr.append(this.url);
		outStr.append("\naccess_code=");
		outStr.append(this.accessCode);
		return outStr.toString();
	}
}
