/*
 * Binds the native IPCX library through JNA. _startup and _shutdown register and unregister the
 * library, and j_ipcxModule returns the native module handle.
 */
package de.galberex.ipcx;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

public final class IpcxJnaLibrary {
	public static void _startup() {
		PbJnaUtils.registerXzwoLibrary(IpcxJnaLibrary.class);
	}

	public static void _shutdown() {
		PbJnaUtils.unregisterXzwoLibrary(IpcxJnaLibrary.class);
	}

	public static native Pointer j_ipcxModule();

	private IpcxJnaLibrary() {
		// prevent anybody from instantiating this class
	}
}
