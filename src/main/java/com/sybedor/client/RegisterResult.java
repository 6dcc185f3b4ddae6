/*
 * Three result constants, whose declaration order fixes their ordinal values.
 */
package com.sybedor.client;

public enum RegisterResult {
	ok, 
	sameEmailRegisteredBefore, 
	cannotBind, 
	
}
