/*
 * Declares the native usr module accessor for JNA. _startup registers this class's native methods
 * and _shutdown unregisters them, so j_usrModule is expected to be called between the two.
 */
package de.galberex.usr.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public final class UsrJnaLibrary {

	public static native Pointer j_usrModule();

	public static void _startup() {
		PbJnaUtils.registerXzwoLibrary(UsrJnaLibrary.class);
	}

	public static void _shutdown() {
		PbJnaUtils.unregisterXzwoLibrary(UsrJnaLibrary.class);
	}

	private UsrJnaLibrary() {
	}
}
