/*
 * Exposes the library version as one public integer constant.
 */
package com.dravodex.pelbenor.lib;

public class PelbeNorLib {
	
	public static final int version = 3020; 
	
}
