/*
 * Declares five keys whose ordinals follow the declaration order.
 */
package com.sybedor.a.a.meta;

enum MetaKey {
	s,
	kss,
	fileVer,
	modTime,
	other;
}
