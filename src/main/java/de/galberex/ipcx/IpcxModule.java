/*
 * Drives the IPCX module's lifecycle as a singleton runtime module. startupImpl registers the
 * native library and the default factories, and adds the handshake plugin factories to the
 * endpoint plugin factory lists. It then registers six handshake functions with empty closures and
 * creates the shared options provider. Finally it hands a backend built on that provider to the
 * native module. haltImpl only halts the standard service instances. shutdownImpl releases and
 * deregisters everything startup created, and unregisters the native library last. Static volatile
 * fields carry this state from startup to shutdown.
 */
package de.galberex.ipcx;

import de.galberex.cs.jna.CsJnaModuleBackend;
import de.galberex.ipcx.handshake.IpcxHandshakeClientEndHandshakeFunc;
import de.galberex.ipcx.handshake.IpcxHandshakeClientPluginFactory;
import de.galberex.ipcx.handshake.IpcxHandshakeClientStartHandshakeFunc;
import de.galberex.ipcx.handshake.IpcxHandshakeClientValidateFunc;
import de.galberex.ipcx.handshake.IpcxHandshakeServerEndHandshakeFunc;
import de.galberex.ipcx.handshake.IpcxHandshakeServerPluginFactory;
import de.galberex.ipcx.handshake.IpcxHandshakeServerSetCredentialsFunc;
import de.galberex.ipcx.handshake.IpcxHandshakeServerStartHandshakeFunc;
import de.galberex.ipcx.std.IpcxStdClientEndpointEstablisherMapService;
import de.galberex.ipcx.std.IpcxStdClientEndpointEstablisherMapServiceDefaultFactory;
import de.galberex.ipcx.std.IpcxStdClientEndpointEstablisherMapServiceOptionsProvider;
import de.galberex.ipcx.std.IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory;
import de.galberex.ipcx.std.IpcxStdClientEndpointPluginFactories;
import de.galberex.ipcx.std.IpcxStdClientEndpointPluginFactoriesDefaultFactory;
import de.galberex.ipcx.std.IpcxStdEndpointServer;
import de.galberex.ipcx.std.IpcxStdEndpointServerDefaultFactory;
import de.galberex.ipcx.std.IpcxStdInvocationDomain;
import de.galberex.ipcx.std.IpcxStdInvocationDomainDefaultFactory;
import de.galberex.ipcx.std.IpcxStdServerEndpointPluginFactories;
import de.galberex.ipcx.std.IpcxStdServerEndpointPluginFactoriesDefaultFactory;
import de.galberex.pb.PbOptional;
import de.galberex.pb.jna.PbJnaModule;
import de.galberex.base.refcount.References;
import de.galberex.pb.runtime.PbRuntimeModule;
import de.galberex.trace.NoOpTraceAnchorFactory;

/**
 * Provides information about and access to the IPCX module.
 */
public final class IpcxModule extends PbRuntimeModule {
	/**
	 * Provides access to an instance of the {@link IpcxModule} class
	 * which refers to the IPCX module.
	 */
	public static final IpcxModule INSTANCE = new IpcxModule();

	/**
	 * @return
	 * Returns a new instance of the {@link PbJnaModule} class which
	 * refers to the IPCX module.
	 */
	public static PbJnaModule module() {
		// Wraps the native handle anew on every call instead of caching it.
		return PbJnaModule.wrap(IpcxJnaLibrary.j_ipcxModule());
	}

	/**
	 * @return
	 * Returns the instance of the {@link IpcxOptionsProvider} provided and set
	 * by the IPCX module itself without retaining it, so the caller must not
	 * release it.
	 */
	public static IpcxOptionsProvider optionsProvider() {
		// Null before startup and after shutdown, since only startupImpl sets the field and
		// shutdownImpl clears it.
		return optionsProvider;
	}

	/**
	 * @return
	 * Returns a new reference of the {@link IpcxOptionsProvider} provided and set
	 * by the IPCX module itself.
	 */
	public static IpcxOptionsProvider getOptionsProvider() {
		return References.retain(optionsProvider);
	}

	private IpcxModule() {
		// only instantiated for INSTANCE
	}

	@Override
	protected void startupImpl() {
		// The native library is registered first, ahead of the module() call further down, and
		// unregistered last in shutdownImpl.
		IpcxJnaLibrary._startup();
		IpcxStdClientEndpointEstablisherMapServiceDefaultFactory._startup();
		IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory._startup();
		IpcxStdClientEndpointPluginFactoriesDefaultFactory._startup();
		IpcxStdEndpointServerDefaultFactory._startup();
		IpcxStdInvocationDomainDefaultFactory._startup();
		IpcxStdServerEndpointPluginFactoriesDefaultFactory._startup();

		// plugin factories

		handshakeServerPluginFactory = IpcxHandshakeServerPluginFactory
		    .newInstance();
		// This class keeps each plugin factory referenced until shutdownImpl removes it from its
		// list and releases it.
		IpcxStdClientEndpointPluginFactoriesDefaultFactory
		    .add(handshakeServerPluginFactory);

		handshakeClientPluginFactory = IpcxHandshakeClientPluginFactory
		    .newInstance();
		IpcxStdServerEndpointPluginFactoriesDefaultFactory
		    .add(handshakeClientPluginFactory);

		// functions

		Ipcx._startup();

		// Functions are registered only after Ipcx._startup, and shutdownImpl deregisters all six
		// before Ipcx._shutdown.
		Ipcx.registerFunction(IpcxHandshakeClientStartHandshakeFunc.FUNCTION, 0,
		    new IpcxHandshakeClientStartHandshakeFunc(), PbOptional.empty());
		Ipcx.registerFunction(IpcxHandshakeClientValidateFunc.FUNCTION, 0,
		    new IpcxHandshakeClientValidateFunc(), PbOptional.empty());
		Ipcx.registerFunction(IpcxHandshakeClientEndHandshakeFunc.FUNCTION, 0,
		    new IpcxHandshakeClientEndHandshakeFunc(), PbOptional.empty());
		Ipcx.registerFunction(IpcxHandshakeServerStartHandshakeFunc.FUNCTION, 0,
		    new IpcxHandshakeServerStartHandshakeFunc(), PbOptional.empty());
		Ipcx.registerFunction(IpcxHandshakeServerSetCredentialsFunc.FUNCTION, 0,
		    new IpcxHandshakeServerSetCredentialsFunc(), PbOptional.empty());
		Ipcx.registerFunction(IpcxHandshakeServerEndHandshakeFunc.FUNCTION, 0,
		    new IpcxHandshakeServerEndHandshakeFunc(), PbOptional.empty());

		// options provider

		optionsProvider = IpcxOptionsProvider.newInstance(
		    IpcxOptions.getDefaultInstance(), NoOpTraceAnchorFactory.instance());

		// module backend

		IpcxModuleBackend moduleBackend = IpcxModuleBackend
		    .newInstance(optionsProvider);

		// The finally releases this method's reference to the backend even if create throws; any
		// other lasting use of the backend needs its own reference.
		try {
			csModuleBackend = CsJnaModuleBackend.create(module(), moduleBackend);
		} finally {
			References.cleanup(moduleBackend);
		}

	}

	@Override
	protected void haltImpl() {
		// Halting only stops the standard service instances; the factories, functions and backend
		// stay in place until shutdownImpl.
		IpcxStdClientEndpointEstablisherMapService.instance._halt();
		IpcxStdClientEndpointEstablisherMapServiceOptionsProvider.instance
		    ._halt();
		IpcxStdClientEndpointPluginFactories.instance._halt();
		IpcxStdEndpointServer.instance._halt();
		IpcxStdInvocationDomain.instance._halt();
		IpcxStdServerEndpointPluginFactories.instance._halt();
	}

	@Override
	protected void shutdownImpl() {
		// The native backend is released before the options provider it was built on.
		References.cleanup(csModuleBackend);
		csModuleBackend = null;

		References.cleanup(optionsProvider);
		optionsProvider = null;

		// Uses the same FUNCTION keys as startupImpl, removing each of the six functions
		// registered there.
		Ipcx.deregisterFunction(IpcxHandshakeClientStartHandshakeFunc.FUNCTION);
		Ipcx.deregisterFunction(IpcxHandshakeClientValidateFunc.FUNCTION);
		Ipcx.deregisterFunction(IpcxHandshakeClientEndHandshakeFunc.FUNCTION);
		Ipcx.deregisterFunction(IpcxHandshakeServerStartHandshakeFunc.FUNCTION);
		Ipcx.deregisterFunction(IpcxHandshakeServerSetCredentialsFunc.FUNCTION);
		Ipcx.deregisterFunction(IpcxHandshakeServerEndHandshakeFunc.FUNCTION);

		Ipcx._shutdown();

		// Each plugin factory is taken out of its list before its reference is released, and its
		// field is cleared so no stale instance remains.
		IpcxStdClientEndpointPluginFactoriesDefaultFactory
		    .remove(handshakeServerPluginFactory);
		References.cleanup(handshakeServerPluginFactory);
		handshakeServerPluginFactory = null;

		IpcxStdServerEndpointPluginFactoriesDefaultFactory
		    .remove(handshakeClientPluginFactory);
		References.cleanup(handshakeClientPluginFactory);
		handshakeClientPluginFactory = null;

		// The default factories are shut down only after everything added to or registered through
		// them has been removed; the native library, registered first, is unregistered last.
		IpcxStdClientEndpointEstablisherMapServiceDefaultFactory._shutdown();
		IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory
		    ._shutdown();
		IpcxStdClientEndpointPluginFactoriesDefaultFactory._shutdown();
		IpcxStdEndpointServerDefaultFactory._shutdown();
		IpcxStdInvocationDomainDefaultFactory._shutdown();
		IpcxStdServerEndpointPluginFactoriesDefaultFactory._shutdown();
		IpcxJnaLibrary._shutdown();
	}

	/**
	 * Written by startupImpl and cleared by shutdownImpl; volatile, so threads calling the static
	 * getters see the latest write.
	 */
	private static volatile IpcxOptionsProvider optionsProvider;
	private static volatile CsJnaModuleBackend csModuleBackend;

	private static volatile IpcxHandshakeServerPluginFactory handshakeServerPluginFactory;
	private static volatile IpcxHandshakeClientPluginFactory handshakeClientPluginFactory;
}
