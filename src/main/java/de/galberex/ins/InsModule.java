/*
 * Runtime module singleton that brings up the INS native library and TLS exception support on
 * startup and tears them down on shutdown. It declares PbModule as its only dependency.
 */
package de.galberex.ins;

import com.google.common.collect.ImmutableSet;
import de.galberex.pb.PbModule;
import de.galberex.ins.jna.InsJnaLibrary;
import de.galberex.network.tls.TlsChannelException;
import de.galberex.pb.runtime.PbRuntimeModule;

/**
 * The root of the INS module. Use for initializing the module.
 */
public final class InsModule extends PbRuntimeModule
{
	public static final InsModule INSTANCE = new InsModule();

	private InsModule()
	{
	}

	@Override
	protected void startupImpl()
	{
		InsJnaLibrary._startup();
		TlsChannelException.Friend.startup();
	}

	@Override
	protected void haltImpl()
	{
	}

	/**
	 * Shutdown releases in the reverse of startup order, stopping TlsChannelException support
	 * before the native library is unregistered.
	 */
	@Override
	protected void shutdownImpl()
	{
		TlsChannelException.Friend.shutdown();
		InsJnaLibrary._shutdown();
	}

	private static final ImmutableSet<PbRuntimeModule> DEPENDENCIES = ImmutableSet.<PbRuntimeModule> of(
		PbModule.INSTANCE);

	@Override
	public ImmutableSet<PbRuntimeModule> getDependencies()
	{
		return DEPENDENCIES;
	}
}
