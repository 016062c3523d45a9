/*
 * Declares the JNA native entry points for maintenance in-stack configurations. _startup registers
 * this class with the native library through PbJnaUtils and must run before any native method here
 * is called; _shutdown unregisters it.
 */
package de.galberex.xzwo_jna.maint;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.pb.jna.PbJnaUtils;

public class JnaMaintLibrary {
	public static void _startup() {
		PbJnaUtils.registerXzwoLibrary(JnaMaintLibrary.class);
	}

	public static void _shutdown() {
		PbJnaUtils.unregisterXzwoLibrary(JnaMaintLibrary.class);
	}


	/**
	 * The create, copy and restore calls each return a native config pointer, which
	 * JnaMaintInStackConfig wraps.
	 */
	public static native Pointer maintInStackConfigCreate();
	public static native Pointer maintInStackConfigCreateFrom(final Pointer source);
	public static native Pointer maintInStackConfigCreateFromInStack(final Pointer inStack);
	public static native Pointer maintInStackConfigCreateFromInOptions(final Pointer inOptions);
	public static native Pointer maintInStackConfigStore(final Pointer config);
	public static native Pointer maintInStackConfigRestore(final Pointer store);
	/**
	 * Read-only calls take the plain config pointer. A null result from the address call means no
	 * address is set.
	 */
	public static native Pointer maintInStackConfigAddress(final Pointer config);
	public static native boolean maintInStackConfigHasAddress(final Pointer config);
	/**
	 * Mutating calls take a PointerByReference so that the native side can store a different
	 * config pointer back into the caller's reference.
	 */
	public static native void maintInStackConfigSetAddress(final PointerByReference config, final Pointer address);
	public static native void maintInStackConfigDelAddress(final PointerByReference config);
	public static native long maintInStackConfigDomainNamesLength(final Pointer config);
	/**
	 * The index is a long on the native side. The Java wrapper passes an int that it has already
	 * checked against the length call.
	 */
	public static native Pointer maintInStackConfigDomainNameAt(final Pointer config, final long idx);
	public static native void maintInStackConfigClearDomainNames(final PointerByReference config);
	public static native Pointer maintInStackConfigDomainNamesVector(final Pointer config);
	public static native void maintInStackConfigSetDomainNamesVector(final PointerByReference config, final Pointer domainNames);
	public static native boolean maintInStackConfigHasDomainName(final Pointer config, final Pointer idn);
	public static native void maintInStackConfigSetDomainName(final PointerByReference config, final Pointer idn);
	public static native void maintInStackConfigDelDomainName(final PointerByReference config, final Pointer idn);
}
