/*
 * Runtime module for the certificate code: startup and shutdown are forwarded to CertJnaLibrary,
 * and BnModule is declared as the only dependency. The constructor is private, so INSTANCE is the
 * one instance.
 */
package de.galberex.cert;

import com.google.common.collect.ImmutableSet;
import de.galberex.bn.BnModule;
import de.galberex.cert.jna.CertJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class CertModule extends PbRuntimeModule {
	public static final CertModule INSTANCE = new CertModule();
	/** A certificate's serial number is a BnInt, so the bn library is bound first. */
	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.of(BnModule.INSTANCE);
	
	private CertModule() {
	}
	
	@Override
	protected void startupImpl() {
		CertJnaLibrary._startup();
	}
	
	@Override
	protected void shutdownImpl() {
		CertJnaLibrary._shutdown();
	}

	@Override
	public ImmutableSet<PbRuntimeModule> getDependencies() {
		return DEPENDENCIES;
	}
}
