/*
 * Binds a native crypto library to static Java methods through JNA direct mapping, so each native
 * method here can be called only after the startup function has registered the class and before
 * the shutdown function unregisters it. The methods cover PEM objects, private and public keys,
 * X.509 certificates and a signature verifier that is created, fed bytes and then finalized.
 */
package de.galberex.xzwo_jna.cry;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import de.galberex.base.refcount.RuntimeModule;
import de.galberex.xzwo_jna.XzwoJnaUtils;

public class JnaCryLibrary {
	public static final RuntimeModule.StartupFunction MODULE_STARTUP = new RuntimeModule.StartupFunction() {
		@Override
		protected void startup() {
			// Registration goes through XzwoJnaUtils, so the library is loaded with the shared
			// Boolean-to-int type mapper.
			XzwoJnaUtils.registerXzwoLibrary(JnaCryLibrary.class, "anynodefe-cry");
		}
	};
	public static final RuntimeModule.ShutdownFunction MODULE_SHUTDOWN = new RuntimeModule.ShutdownFunction() {
		@Override
		protected void shutdown() {
			XzwoJnaUtils.unregisterXzwoLibrary(JnaCryLibrary.class);
		}
	};

	public static native Pointer cryPemCreate();
	public static native Pointer cryPemLabel(Pointer pem);
	/**
	 * Setters take the object by reference, so the native call can write a different pointer back
	 * into the caller's slot; getters take the plain pointer.
	 */
	public static native void cryPemSetLabel(PointerByReference pem, Pointer label);
	public static native Pointer cryPemData(Pointer pem);
	public static native void cryPemSetData(PointerByReference pem, Pointer data);
	public static native long cryHashAlgorithmFromString(Pointer name);
	public static native Pointer cryPkeyPrivateTryCreateFromPem(Pointer pem);
	public static native Pointer cryPkeyPrivatePem(Pointer pkey);
	public static native Pointer cryPkeyPrivatePublicKey(Pointer pkey);
	public static native Pointer cryPkeyPublicTryCreateFromPem(Pointer pem);
	public static native Pointer cryPkeyPublicPem(Pointer pkey);
	public static native Pointer crySignVerifierTryCreate(long hashAlgorithm, Pointer publicKey, Pointer properties);
	/**
	 * dataSize is passed separately from the array and must not exceed data.length.
	 */
	public static native void crySignVerifierUpdateBytes(Pointer verifier, byte[] data, long dataSize);
	public static native boolean crySignVerifierFinal(Pointer verifier);
	public static native Pointer cryX509CertificateTryCreateFromPem(Pointer pem);
	public static native Pointer cryX509CertificatePem(Pointer certificate);
}
