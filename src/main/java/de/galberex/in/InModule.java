package de.galberex.in;

import com.google.common.collect.ImmutableSet;

import de.galberex.in.jna.InJnaLibrary;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.network.NetworkModule;

/**
 * The channel domains, the network system and the DNS and TCP exception friends are started and
 * shut down by the NetworkModule this module depends on; this module brings up the native library.
 */
public final class InModule extends PbRuntimeModule {

	public static final InModule INSTANCE = new InModule();

	private InModule() {}

	@Override
	public ImmutableSet<PbRuntimeModule> getDependencies() {
		return ImmutableSet.of(NetworkModule.INSTANCE);
	}

	@Override
	protected void startupImpl() {
		InJnaLibrary._startup();
	}

	@Override
	protected void shutdownImpl() {
		InJnaLibrary._shutdown();
	}
}
