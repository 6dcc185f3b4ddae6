/*
 * Key names for file metadata maps, where each key equals its constant's name.
 */
package com.sybedor.client;

enum FileAttribute {
	modTime,
	opVer,
	name,
	sha1,
	parentId, 
	createdTime,
	shared,
	fileVer,
	fileId,
	type,
	size,
	power,
	ismanager;
	
	public String key;
	
	private FileAttribute() {
		key = toString();
	}
}
