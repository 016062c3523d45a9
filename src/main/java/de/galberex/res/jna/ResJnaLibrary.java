/*
 * Declares the native functions behind the res JNA wrappers and ties their registration to the
 * runtime module. _startup and _shutdown register and unregister this class with PbJnaUtils.
 * MODULE_STARTUP and MODULE_SHUTDOWN forward their startup and shutdown hooks to those two
 * methods. Each native function takes and returns raw JNA pointers or primitives. The wrapper
 * classes decide how results are released, and some of their methods turn null pointers into empty
 * results.
 */
package de.galberex.res.jna;

import com.sun.jna.Pointer;

import de.galberex.pb.jna.PbJnaUtils;
import de.galberex.pb.runtime.PbRuntimeModule;

@SuppressWarnings({ "javadoc", "unused" })
public class ResJnaLibrary {

	public static void _startup() {
		PbJnaUtils.registerXzwoLibrary(ResJnaLibrary.class);
	}

	public static void _shutdown() {
		PbJnaUtils.unregisterXzwoLibrary(ResJnaLibrary.class);
	}

	/**
	 * Module functions for the runtime module that registers this library.
	 */
	public static final PbRuntimeModule.StartupFunction MODULE_STARTUP = new PbRuntimeModule.StartupFunction() {
		@Override
		protected void startup() {
			_startup();
		}
	};

	// Counterpart of MODULE_STARTUP; it forwards the shutdown hook to _shutdown so that the
	// registration is undone.
	public static final PbRuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new PbRuntimeModule.ShutdownFunction() {
		@Override
		protected void shutdown() {
			_shutdown();
		}
	};

	public static native Pointer resDirectoryCreate(Pointer name);

	public static native Pointer resDirectoryName(Pointer directory);

	// The length comes back as a long; ResJnaDirectory checks it before narrowing it to int.
	public static native long resDirectoryLength(Pointer directory);

	public static native Pointer resDirectoryNameComponentAt(Pointer directory, long index);

	public static native Pointer resDirectoryEntryAt(Pointer directory, long index);

	public static native boolean resDirectoryEntryDirectory(Pointer entry);

	public static native Pointer resFileReadBuffer(Pointer fileName, long maxBytes);

	public static native boolean resFileWriteBuffer(Pointer fileName, Pointer buf);

	public static native Pointer resFileOpenByteSource(Pointer fileName);

	public static native Pointer resFileOpenByteSink(Pointer fileName);

	public static native boolean resFileExists(Pointer fileName);

	public static native boolean resFileDelete(Pointer fileName);

	public static native long resFileSize(Pointer fileName);

	public static native boolean resFileIsDirectory(Pointer fileName);

	public static native Pointer resFileListDirectory(Pointer name);

	public static native boolean resFileCreateDirectory(Pointer path);

	public static native boolean resFileDeleteDirectory(Pointer path, boolean recursive);

	public static native Pointer resNameEncode(Pointer name);

	public static native Pointer resNameTryDecode(Pointer src);

	public static native Pointer resNameTryResolve(Pointer name);
}
