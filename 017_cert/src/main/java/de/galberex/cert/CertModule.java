package de.galberex.cert;

import de.galberex.cert.jna.CertJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * Single shared module; startup and shutdown pass straight to CertJnaLibrary.
 */
public final class CertModule extends PbRuntimeModule {
	public static final CertModule INSTANCE = new CertModule();
	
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
}
