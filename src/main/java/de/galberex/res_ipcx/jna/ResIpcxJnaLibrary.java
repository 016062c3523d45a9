/*
 * Registers and unregisters this class as a native library through PbJnaUtils, and declares one
 * native entry point that returns a pointer.
 */
package de.galberex.res_ipcx.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;

/**
 * The JNA RES - IPCX library.
 */
public final class ResIpcxJnaLibrary {

	public static void _startup() {

		PbJnaUtils.registerXzwoLibrary(ResIpcxJnaLibrary.class);
	}

	public static void _shutdown() {

		PbJnaUtils.unregisterXzwoLibrary(ResIpcxJnaLibrary.class);
	}

	public static native Pointer j_res_ipcxModule();

	// ---------- constructor ----------
	private ResIpcxJnaLibrary() {
		// not called
	}
}
