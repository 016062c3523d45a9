/*
 * Builds a server endpoint by wrapping each server plugin factory in an adapter that binds the
 * client channel and the channel server. The generic endpoint base can then create plugins through
 * the plain IpcxEndpointPluginFactory interface. newInstance builds the factory map first, then
 * the Imp that holds the context map, channel, factory map and anchor factory, and finally the
 * public endpoint around the Imp. Each intermediate object is passed to References.cleanup in a
 * finally block once the next object has been built from it, and also when a later step throws.
 */
package de.galberex.ipcx.server;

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
 * Server-side endpoint whose plugins are created by server plugin factories.
 */
public final class IpcxServerEndpoint extends IpcxEndpoint
{
    /**
     * Sort passed to the base constructor to tag instances of this class within IpcxModule; Imp
     * and the adapter each carry a sort of their own.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpoint.class);

    /**
     * The channel server reaches the endpoint only through the factory adapters; the base Imp
     * receives the channel but not the channel server.
     */
    public static IpcxServerEndpoint newInstance(PbRcContextMap contextDb,
                                                 IpcxServerClientChannel channel,
                                                 IpcxServerChannelServer channelServer,
                                                 IpcxServerEndpointPluginFactoryTable serverPluginFactories,
                                                 TraceAnchorFactory anchorFactory)
    {
        // Built before the Imp because the Imp constructor needs the finished map.
        IpcxEndpointPluginFactoryMap pluginFactories = createPluginFactories(channel, channelServer,
                serverPluginFactories);
        try {
            IpcxServerEndpoint.Imp imp = new IpcxServerEndpoint.Imp(contextDb, channel, channelServer, pluginFactories,
                    anchorFactory);
            try {
                return new IpcxServerEndpoint(imp);
            } finally {
                // Runs after the endpoint constructor has taken imp, or after it throws, so this
                // method's local reference to imp does not outlive the call.
                References.cleanup(imp);
            }
        } finally {
            // Outer finally: the factory map is cleaned up both after the Imp has been built from
            // it and when building the Imp fails.
            References.cleanup(pluginFactories);
        }
    }

    /**
     * Returns one adapter per server factory, in the table's iteration order; an empty table
     * yields an empty map.
     */
    private static IpcxEndpointPluginFactoryMap createPluginFactories(
            IpcxServerClientChannel channel,
            IpcxServerChannelServer channelServer,
            IpcxServerEndpointPluginFactoryTable serverPluginFactories)
    {
        IpcxEndpointPluginFactoryMap.Builder result = IpcxEndpointPluginFactoryMap.Builder.newInstance();
        for (IpcxServerEndpointPluginFactory serverPluginFactory : serverPluginFactories) {
            IpcxEndpointPluginFactoryImpl pluginFactory =
                    new IpcxEndpointPluginFactoryImpl(channel, channelServer, serverPluginFactory);
            try {
                // The key is the concrete factory class, not a plugin class, so two factories of
                // the same class share one key.
                result.put(serverPluginFactory.getClass(), pluginFactory);
            } finally {
                // By this point the builder has taken the adapter, so each round drops its local
                // reference, also when put throws.
                References.cleanup(pluginFactory);
            }
        }

        // The cast narrows the builder's result to the map type that the Imp constructor expects.
        return (IpcxEndpointPluginFactoryMap) result.buildAndReleaseReference();
    }

    protected IpcxServerEndpoint(IpcxServerEndpoint.Imp imp)
    {
        super(SORT, imp);
    }

    /**
     * Narrows the inherited imp field to this class's Imp.
     */
    private IpcxServerEndpoint.Imp imp()
    {
        return (IpcxServerEndpoint.Imp) imp;
    }

    @SuppressWarnings("synthetic-access")
    private static final class Imp extends IpcxEndpoint.Imp
    {
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxServerEndpoint.Imp.class);

        private Imp(final PbRcContextMap contextDb,
                    final IpcxServerClientChannel channel,
                    final IpcxServerChannelServer channelServer,
                    final IpcxEndpointPluginFactoryMap pluginFactories,
                    TraceAnchorFactory anchorFactory)

        {
            // Passes IpcxServerEndpoint.class and the shared arguments up to the base Imp; the
            // channel server is not among them.
            super(SORT, IpcxServerEndpoint.class, contextDb, channel, pluginFactories, anchorFactory);
        }

        @SuppressWarnings("MethodMayBeStatic")
        @Override
        protected void onReleaseImpl()
        {
            super.onReleaseImpl();
        }

    }

    /**
     * Adapts the server factory interface to the generic one. It fixes the channel and the channel
     * server at construction, so newPlugin needs only the per-call context map, plugin database
     * and anchor factory.
     */
    private static final class IpcxEndpointPluginFactoryImpl extends BaseReferenceCountedObject
            implements IpcxEndpointPluginFactory
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
                IpcxEndpointPluginFactoryImpl.class);
        private final IpcxServerClientChannel fixChannel;
        private final IpcxServerChannelServer fixChannelServer;
        private final IpcxServerEndpointPluginFactory fixServerPluginFactory;

        public IpcxEndpointPluginFactoryImpl(IpcxServerClientChannel channel,
                                             IpcxServerChannelServer channelServer,
                                             IpcxServerEndpointPluginFactory serverPluginFactory)
        {
            super(SORT);
            // Each collaborator is retained here and handed to References.cleanup in onRelease, so
            // the adapter keeps all three alive for its own lifetime.
            fixChannel = References.retain(channel);
            fixChannelServer = References.retain(channelServer);
            fixServerPluginFactory = References.retain(serverPluginFactory);
        }

        @Override
        public IpcxEndpointPlugin newPlugin(PbRcContextMap contextDb,
                                            IpcxEndpointPluginDb pluginDb,
                                            TraceAnchorFactory anchorFactory)
        {
            // An IpcxServerEndpointPlugin is also an IpcxEndpointPlugin, so the server plugin is
            // returned without conversion.
            return fixServerPluginFactory
                    .newServerPlugin(contextDb, pluginDb, fixChannel, fixChannelServer, anchorFactory);
        }

        /**
         * Releases the three references taken in the constructor, once each.
         */
        protected void onRelease()
        {
            References.cleanup(fixChannel);
            References.cleanup(fixChannelServer);
            References.cleanup(fixServerPluginFactory);
        }
    }
}
