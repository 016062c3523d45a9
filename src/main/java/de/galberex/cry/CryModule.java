/*
 * Starts the cry runtime module through one shared instance: the JNA library comes up before the
 * private and public key exception helpers, and shutdown releases those helpers first and the
 * library last, the reverse order.
 */
package de.galberex.cry;

import de.galberex.cry.jna.CryJnaLibrary;
import de.galberex.cry.pkey.CryInvalidPkeyPrivateException;
import de.galberex.cry.pkey.CryInvalidPkeyPublicException;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class CryModule extends PbRuntimeModule {
	
	public static final CryModule INSTANCE = new CryModule();
	
	private CryModule() {
	}

	@Override
	protected void startupImpl() {
		CryJnaLibrary._startup();
		
		CryInvalidPkeyPrivateException.Friend.startup();
		CryInvalidPkeyPublicException.Friend.startup();
	}

	@Override
	protected void shutdownImpl() {
		CryInvalidPkeyPrivateException.Friend.shutdown();
		CryInvalidPkeyPublicException.Friend.shutdown();
		
		CryJnaLibrary._shutdown();
	}
}
