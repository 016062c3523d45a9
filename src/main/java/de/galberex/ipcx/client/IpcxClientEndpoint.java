/*
 * Builds the client-side IPCX endpoint by adapting each client plugin factory into a general
 * endpoint plugin factory bound to one channel and one channel establisher options provider.
 * newInstance first builds the factory map, then the Imp that the endpoint wraps. References are
 * taken with retain and dropped with cleanup, and each step releases its own local reference once
 * the next owner has been created.
 */
package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxEndpoint;
import de.galberex.ipcx.IpcxEndpointPlugin;
import de.galberex.ipcx.IpcxEndpointPluginDb;
import de.galberex.ipcx.IpcxEndpointPluginFactory;
import de.galberex.ipcx.IpcxEndpointPluginFactoryMap;
import de.galberex.ipcx.IpcxModule;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * IPCX client endpoint.
 */
public final class IpcxClientEndpoint extends IpcxEndpoint {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxClientEndpoint.class);

	public static IpcxClientEndpoint newInstance(PbRcContextMap contextDb, //
			IpcxClientChannel channel, //
			IpcxClientChannelEstablisherOptionsProvider<?> channelEstablisherOptionsProvider, //
			IpcxClientEndpointPluginFactoryTable clientPluginFactories, //
			TraceAnchorFactory anchorFactory) {
		// Built before the try, so a failure here leaves no local reference to release.
		IpcxEndpointPluginFactoryMap pluginFactories = createPluginFactories(channel,
				channelEstablisherOptionsProvider, clientPluginFactories);
		try {
			final Imp imp = new Imp(contextDb, channel, channelEstablisherOptionsProvider, //
					pluginFactories, anchorFactory);
			try {
				return new IpcxClientEndpoint(imp);
			}
			finally {
				// Drops this method's reference to imp once the endpoint has been built around it,
				// and also if construction throws.
				References.cleanup(imp);
			}
		}
		finally {
			// Likewise drops this method's reference to the factory map, which imp received during
			// its construction.
			References.cleanup(pluginFactories);
		}
	}

	private static IpcxEndpointPluginFactoryMap createPluginFactories(IpcxClientChannel channel, //
			IpcxClientChannelEstablisherOptionsProvider<?> channelEstablisherOptionsProvider, //
			IpcxClientEndpointPluginFactoryTable clientPluginFactories) {
		final IpcxEndpointPluginFactoryMap.Builder result = IpcxEndpointPluginFactoryMap.Builder.newInstance();
		// Each client factory becomes one map entry keyed by its class, and all entries share the
		// same channel and options provider.
		for (IpcxClientEndpointPluginFactory clientPluginFactory : clientPluginFactories) {
			IpcxEndpointPluginFactoryImpl pluginFactory = new IpcxEndpointPluginFactoryImpl(channel, //
					channelEstablisherOptionsProvider, clientPluginFactory);
			try {
				result.put(clientPluginFactory.getClass(), pluginFactory);
			}
			finally {
				// Releases the adapter's construction reference whether or not put succeeded.
				References.cleanup(pluginFactory);
			}
		}
		// Builds the map and drops the builder's reference in one step; newInstance later releases
		// the returned map's reference.
		return result.buildAndReleaseReference();
	}

	protected IpcxClientEndpoint(Imp imp) {
		super(SORT, imp);
	}

	private Imp imp() {
		return (Imp)imp;
	}

	@SuppressWarnings("synthetic-access")
	private static final class Imp extends IpcxEndpoint.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
				IpcxClientEndpoint.Imp.class);

		private Imp(PbRcContextMap contextDb, //
				IpcxClientChannel fixChannel, //
				IpcxClientChannelEstablisherOptionsProvider<?> channelEstablisherOptionsProvider, //
				IpcxEndpointPluginFactoryMap pluginFactories, //
				TraceAnchorFactory anchorFactory) {
			super(SORT, IpcxClientEndpoint.class, //
					contextDb, fixChannel, pluginFactories, anchorFactory);
		}

		@Override
		protected void onReleaseImpl() {
			super.onReleaseImpl();
		}
	}

	/**
	 * Adapter from the generic plugin factory interface to a client plugin factory, fixing the
	 * channel and options provider at construction.
	 */
	private static final class IpcxEndpointPluginFactoryImpl extends BaseReferenceCountedObject implements IpcxEndpointPluginFactory {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
			IpcxEndpointPluginFactoryImpl.class);

		private final IpcxClientChannel fixChannel;
		private final IpcxClientChannelEstablisherOptionsProvider<?> fixChannelEstablisherOptionsProvider;
		private final IpcxClientEndpointPluginFactory fixClientPluginFactory;

		public IpcxEndpointPluginFactoryImpl(IpcxClientChannel channel, //
				IpcxClientChannelEstablisherOptionsProvider<?> channelEstablisherOptionsProvider,
				IpcxClientEndpointPluginFactory clientPluginFactory) {
			super(SORT);
			// Retained here and released in onRelease, so the adapter keeps all three alive for
			// its lifetime; the cast restores the provider's type after retain.
			this.fixChannel = References.retain(channel);
			this.fixChannelEstablisherOptionsProvider = //
					(IpcxClientChannelEstablisherOptionsProvider<?>)References
							.retain(channelEstablisherOptionsProvider);
			this.fixClientPluginFactory = References.retain(clientPluginFactory);
		}

		@Override
		public IpcxEndpointPlugin newPlugin(PbRcContextMap contextDb, IpcxEndpointPluginDb pluginDb,
				TraceAnchorFactory anchorFactory) {
			// Adds the fixed channel and options provider to the context map, plugin db and anchor
			// factory supplied for each plugin.
			return fixClientPluginFactory.newClientPlugin(contextDb, pluginDb, fixChannel, //
					fixChannelEstablisherOptionsProvider, anchorFactory);
		}

		@Override
		protected void onRelease() {
			References.cleanup(fixChannel);
			References.cleanup(fixChannelEstablisherOptionsProvider);
			References.cleanup(fixClientPluginFactory);
		}
	}
}
