package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;
import java.util.Map;

/**
 * Service which maintains an {@link IpcxClientEndpointEstablisherMap}.
 * The map keys are the endpoint identifiers. The map values are the {@link IpcxClientEndpointEstablisher}s
 * created from an {@link IpcxClientEndpointEstablisherOptionsMap}.
 * <p>
 * Whenever the map has been updated, the signalables registered for map updates are notified.
 */
public final class IpcxClientEndpointEstablisherMapService extends AsyncHaltTaskTemplate {

    /**
     * The sort
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxClientEndpointEstablisherMapService.class);

    /**
     * Creates a new {@link IpcxClientEndpointEstablisherMapService}.
     *
     * @param contextDb            the context map used for creating specific {@link IpcxClientEndpoint}s via
     * configurable plugins
     * @param optionsProvider      the provider for endpoint options / channel options. Each endpoint identifier is 1:1
     * mapped to a fixed child options provider configurable again via option providers.
     * @param pluginFactories      the plugin factories
     * @param anchorFactory        the anchor factory
     *
     * @return the newly created instance.
     */
    public static IpcxClientEndpointEstablisherMapService newInstance(final PbRcContextMap contextDb,
            final IpcxClientEndpointEstablisherMapServiceOptionsProvider optionsProvider,
            final IpcxClientEndpointPluginFactoryTable pluginFactories,
            final TraceAnchorFactory anchorFactory) {
        // The wrapper retains the Imp; the creation reference is always released, also on failure.
        final Imp imp = new Imp(contextDb, optionsProvider, pluginFactories, anchorFactory);
        try {
            return new IpcxClientEndpointEstablisherMapService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private IpcxClientEndpointEstablisherMapService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the options provider used to construct multiple {@link IpcxClientEndpointEstablisher}s.
     *
     * @return the options provider instance
     */
    public IpcxClientEndpointEstablisherMapServiceOptionsProvider optionsProvider() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().optionsProvider();
        }
    }

    /**
     * Returns the options provider used to construct multiple {@link IpcxClientEndpointEstablisher}s.
     *
     * @return the options provider instance
     */
    public IpcxClientEndpointEstablisherMapServiceOptionsProvider getOptionsProvider() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptionsProvider();
        }
    }

    /**
     * Returns the service associated to a given identifier if any.
     *
     * @param identifier the identifier
     *
     * @return the service option if it exists
     */
    public PbOptional<IpcxClientEndpointEstablisher> getService(final PbIdentifier identifier) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getService(identifier);
        }
    }

    /**
     * Returns the map containing all {@link IpcxClientEndpointEstablisher}. The map key corresponds to the client
     * endpoint identifier used within the options map.
     *
     * @return the map
     */
    public IpcxClientEndpointEstablisherMap getMap() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getMap();
        }
    }

    /**
     * Adds a client endpoint map update listener. The update signal is asserted as soon as the map has been updated.
     *
     * @param signalable the signalable to add
     */
    public void addMapUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addMapUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes a client endpoint map update listener.
     *
     * @param signalable the signalable to remove
     */
    public void removeMapUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeMapUpdatedSignalable(signalable);
        }
    }

    /**
     * Finds an endpoint from the map by a given channel identifier.
     *
     * @param identifier the channel identifier used by endpoints
     *
     * @return an endpoint from the map or empty
     */
    public PbOptional<IpcxClientEndpoint> findEndpoint(final PbIdentifier identifier) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().findEndpoint(identifier);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Implementation of {@link IpcxClientEndpointEstablisherMapService}.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * The sort.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Imp.class);

        private final PbRcContextMap fixContextDb;

        private final IpcxClientEndpointEstablisherMapServiceOptionsProvider fixOptionsProvider;

        private final IpcxClientEndpointPluginFactoryTable fixPluginFactories;

        private final IpcxClientEndpointEstablisherMap.Builder intMap =
                IpcxClientEndpointEstablisherMap.Builder.newInstance();

        private IpcxClientEndpointEstablisherMap extMap;

        private Signal extMapUpdatedSignal =
                Signal.newInstance();

        private Imp(final PbRcContextMap contextDb,
                final IpcxClientEndpointEstablisherMapServiceOptionsProvider optionsProvider,
                final IpcxClientEndpointPluginFactoryTable pluginFactories,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxClientEndpointEstablisherMapService.class, anchorFactory);
            PbArguments.checkNotNull(contextDb, "contextDb");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(pluginFactories, "pluginFactories");
            // Unlike the single establisher, this service also rejects a null anchor factory.
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            this.fixContextDb = References.retain(contextDb);
            this.fixOptionsProvider = References.retain(optionsProvider);
            this.fixPluginFactories = References.retain(pluginFactories);
        }

        public IpcxClientEndpointEstablisherMapServiceOptionsProvider optionsProvider() {
            synchronized (isMonitor) {
                checkReleased();
                // Returns a borrowed reference; the caller must not release it. getOptionsProvider
                // returns a retained one instead.
                return fixOptionsProvider;
            }
        }

        public IpcxClientEndpointEstablisherMapServiceOptionsProvider getOptionsProvider() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixOptionsProvider);
            }
        }

        public PbOptional<IpcxClientEndpointEstablisher> getService(final PbIdentifier identifier) {
            synchronized (isMonitor) {
                checkReleased();
                return intMap.get(identifier);
            }
        }

        public IpcxClientEndpointEstablisherMap getMap() {
            synchronized (isMonitor) {
                checkReleased();
                // The immutable snapshot is built lazily and cached until the next map change
                // clears it, so repeated calls share one map.
                if (extMap == null)
                    extMap = intMap.build();
                // The caller gets its own reference and must release it.
                return References.retain(extMap);
            }
        }

        public void addMapUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                this.extMapUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeMapUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                this.extMapUpdatedSignal.removeSignalable(signalable);
            }
        }

        public PbOptional<IpcxClientEndpoint> findEndpoint(final PbIdentifier identifier) {
            synchronized (isMonitor) {
                checkReleased();
                // Linear search over all establishers; the first endpoint whose channel identifier
                // matches wins, in builder insertion order.
                for (final IpcxClientEndpointEstablisher channelEstablisher : intMap.values()) {
                    final PbRcExpected<IpcxClientEndpoint> endpoint = channelEstablisher.getEndpoint();
                    try {
                        if (endpoint.isPresent() && endpoint.get().channel().getIdentifier().equals(identifier))
                            return PbOptional.of(References.retain(endpoint.get()));
                    } finally {
                        References.cleanup(endpoint);
                    }
                }
            }
            // Reached also for an empty map or when no establisher currently has an endpoint.
            return PbOptional.empty();
        }


        @Override
        protected void startImpl() {
            // Start only schedules; the first map build happens on the task thread.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            if (extHalt) {
                haltTask();
                return;
            }

            processMapUpdate();
        }

        @Override
        protected void onReleaseImpl() {
            References.cleanup(fixContextDb);
            References.cleanup(fixOptionsProvider);
            References.cleanup(fixPluginFactories);
            References.cleanup(intMap);
            References.cleanupNullable(extMap);
        }

        private void processMapUpdate() {
            // Re-registering before reading the value ensures an options change after the read
            // still wakes the task.
            fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
            final IpcxClientEndpointEstablisherOptionsMap map = fixOptionsProvider.getValue();

            boolean mapUpdated = false;

            // Establishers whose identifier is gone from the options are removed first; removal
            // from the builder drops the map's reference.
            for (final Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, IpcxClientEndpointEstablisher>> it =
                    intMap.entrySet().iterator(); it.hasNext(); ) {
                final PbRcBaseObjectMap.Entry<PbIdentifier, IpcxClientEndpointEstablisher> entry = it.next();
                final PbIdentifier identifier = entry.getKey();

                if (!map.containsKey(identifier)) {
                    it.remove();
                    mapUpdated = true;
                }
            }

            for (final Map.Entry<PbIdentifier, IpcxClientEndpointEstablisherOptions> entry : map.entrySet()) {
                final PbIdentifier identifier = entry.getKey();
                final IpcxClientEndpointEstablisherOptions options = entry.getValue();

                // Existing identifiers are kept as they are; changed options for a known
                // identifier reach its establisher through the child options provider, not by
                // recreating it.
                if (!intMap.containsKey(identifier)) {
                    final IpcxClientEndpointEstablisherOptionsProvider optionsProvider =
                            IpcxClientEndpointEstablisherMapServiceOptionsProvider.MapEntryChildOptionsProvider
                                    .newInstance(
                                            fixOptionsProvider, identifier, options);
                    try {
                        final IpcxClientEndpointEstablisher establisher =
                                IpcxClientEndpointEstablisher.newInstance(fixContextDb,
                                        optionsProvider, fixPluginFactories, isTrs.parentAnchorFactory());
                        try {
                            // The map takes its own reference, so the local establisher reference
                            // is released right after.
                            intMap.put(identifier, establisher);
                            mapUpdated = true;
                        }
                        finally {
                            References.cleanup(establisher);
                        }
                    } finally {
                        References.cleanup(optionsProvider);
                    }
                }
            }

            if (mapUpdated) {
                // Dropping the cached snapshot makes the next getMap build a fresh one; existing
                // holders keep their old snapshot.
                extMap = References.unsetNullable(extMap);
                // Same one-shot pattern as the endpoint signal: listeners fire once and must
                // re-register.
                this.extMapUpdatedSignal.setAsserted();
                this.extMapUpdatedSignal = Signal.newInstance();
            }
        }
    }
}
