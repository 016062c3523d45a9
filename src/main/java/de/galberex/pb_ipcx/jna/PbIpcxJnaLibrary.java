package de.galberex.pb_ipcx.jna;

import de.galberex.pb.jna.PbJnaUtils;

/**
 * The JNA PB - IPCX library.
 */
public final class PbIpcxJnaLibrary {

	/**
	 * Paired with _shutdown. Both act on this class object, so the registration and its removal
	 * match.
	 */
	public static void _startup() {

		// Registers this class's native methods with the library through the shared JNA helper.
		PbJnaUtils.registerXzwoLibrary(PbIpcxJnaLibrary.class);
	}

	public static void _shutdown() {

		// Undoes the registration made in startup.
		PbJnaUtils.unregisterXzwoLibrary(PbIpcxJnaLibrary.class);
	}

	// ---------- constructor ----------
	private PbIpcxJnaLibrary() {
		// not called
	}
}
