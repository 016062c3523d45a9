package de.galberex.xzwo_jna;

/**
 * Marker passed to the pointer-returning overloads to tell them apart from the converting ones.
 */
public enum XzwoJnaReturnType {
	/** Use this return value from the call. */
	USE
	;

	private XzwoJnaReturnType() {
		//default
	}
}
