/*
 * Declares two native calls that take raw pointers; _startup registers this class with PbJnaUtils
 * and _shutdown unregisters it, so calls belong between the two.
 */
package de.galberex.rfc.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public class RfcJnaLibrary {
	
	public static void _startup() {
		PbJnaUtils.registerXzwoLibrary(RfcJnaLibrary.class);
	}
	
	public static void _shutdown() {
		PbJnaUtils.unregisterXzwoLibrary(RfcJnaLibrary.class);
	}
	
	public static native long rfcBaseEncodingFromString(Pointer str);
	public static native Pointer rfcBaseTryDecodeString(Pointer input, long length);
	
}
