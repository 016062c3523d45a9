/*
 * Binds native object lifetime functions (retain, release, retain count, copy and cleanup) as
 * static JNA methods, registered at module startup and unregistered at shutdown.
 */
package de.galberex.xzwo_jna.anynodefe;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaAnynodefeLibrary {
	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
		@Override
		protected void startup() {
			XzwoJnaUtils.registerXzwoLibrary(JnaAnynodefeLibrary.class, "anynodefe-anynodefe");
		}
	};
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
		@Override
		protected void shutdown() {
			XzwoJnaUtils.unregisterXzwoLibrary(JnaAnynodefeLibrary.class);
		}
	};

	public static native void anynodefeJnaUtilsObjectRetain(Pointer object);
	public static native void anynodefeJnaUtilsObjectRelease(Pointer object);
	public static native long anynodefeJnaUtilsObjectRetainCount(Pointer object);
	public static native Pointer anynodefeJnaUtilsObjectInitCopy(Pointer object);
	/**
	 * Copy and cleanup take a pointer reference, so the native side can write a pointer back into
	 * the caller's variable.
	 */
	public static native void anynodefeJnaUtilsObjectCopy(PointerByReference destination, Pointer source);
	public static native void anynodefeJnaUtilsObjectCleanup(PointerByReference object);
}
