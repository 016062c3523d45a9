package de.galberex.ipcx.client;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.pb.rc.PbRcFieldVar;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.std.UsrStdSuperUserEntity;

/**
 * The {@link IpcxClientEndpointEstablisher} is responsible for establishing (and re-establishing)
 * {@link IpcxClientEndpoint}s based on {@link IpcxClientChannel}s.
 * <p>
 * The {@link IpcxClientChannelEstablisher} establishes (and re-establishes) the channel transparently for the user.
 * Whenever a re-establishment took place, the previously established {@link IpcxClientEndpoint} will become invalid
 * and a new {@link IpcxClientEndpoint} is established.
 * <p>
 * If no channel is available, the endpoint holds an exception describing why it could not be created.
 */
public final class IpcxClientEndpointEstablisher extends AsyncHaltTaskTemplate {

    /**
     * The sort of an {@link IpcxClientEndpointEstablisher}.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxClientEndpointEstablisher.class);

    /**
     * Creates a new instance of {@link IpcxClientEndpointEstablisher}.
     *
     * @param contextDb            the object context map used when creating endpoints
     * @param optionsProvider      the options provider used to setup and run the underlying {@link
     * IpcxClientChannelEstablisher}
     * @param pluginFactories      the plugin factories used to create {@link IpcxClientEndpointPlugin}s
     * @param anchorFactory        the anchor factory used to set up the tracing integration
     *
     * @return the newly created instance
     */
    public static IpcxClientEndpointEstablisher newInstance(final PbRcContextMap contextDb,
            final IpcxClientEndpointEstablisherOptionsProvider optionsProvider,
            final IpcxClientEndpointPluginFactoryTable pluginFactories,
            final TraceAnchorFactory anchorFactory) {
        // The Imp is created with its own reference; the wrapper retains what it needs, so the
        // local reference is always dropped here, also when construction throws.
        final Imp imp = new Imp(contextDb, optionsProvider, pluginFactories, anchorFactory);
        try {
            return new IpcxClientEndpointEstablisher(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private IpcxClientEndpointEstablisher(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns either the established {@link IpcxClientEndpoint} or an exception to indicate the root cause why an
     * endpoint could not be established. The established endpoint always refers to the established channel.
     *
     * @return either the established {@link IpcxClientEndpoint} or an exception indicating the root cause
     */
    public PbRcExpected<IpcxClientEndpoint> getEndpoint() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getEndpoint();
        }
    }

    /**
     * Adds a goodie collector to the underlying endpoint establish signal.
     * This signal is asserted whenever the endpoint was updated.
     *
     * @param signalable the signalable to be added
     */
    public void addEndpointUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addEndpointUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes a goodie collector from the underlying endpoint establish signal.
     *
     * @param signalable the signalable to be removed
     */
    public void removeEndpointUpdatedSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeEndpointUpdatedSignalable(signalable);
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Implementation of {@link IpcxClientEndpointEstablisher}.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        /**
         * The sort.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Imp.class);

        private final PbRcContextMap fixContextDb;

        private final IpcxClientEndpointEstablisherOptionsProvider fixOptionsProvider;

        private final IpcxClientChannelEstablisherOptionsProvider<?> fixChannelEstablisherOptionsProvider;

        private final IpcxClientChannelEstablisher fixChannelEstablisher;

        private final IpcxClientEndpointPluginFactoryTable fixPluginFactories;

        private Signal intChannelUpdatedSignal;

        private PbRcFieldVar<PbRcExpected<IpcxClientEndpoint>> extEndpoint =
                PbRcFieldVar.newInstance();

        private Signal extEndpointUpdatedSignal =
                Signal.newInstance();

        private Imp(final PbRcContextMap contextDb,
                final IpcxClientEndpointEstablisherOptionsProvider optionsProvider,
                final IpcxClientEndpointPluginFactoryTable pluginFactories,
                final TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxClientEndpointEstablisher.class, anchorFactory);
            PbArguments.checkNotNull(contextDb, "contextDb");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(pluginFactories, "pluginFactories");
            // Shared inputs are retained so they stay valid for this Imp's lifetime; each is
            // released again in onReleaseImpl.
            this.fixContextDb = References.retain(contextDb);
            this.fixOptionsProvider = References.retain(optionsProvider);
            // The options provider's anchor is completed before the channel establisher options
            // are derived from it, so the channel side sees a completed anchor.
            fixOptionsProvider.completeAnchor(isTrs.parentAnchorFactory());
            this.fixChannelEstablisherOptionsProvider = IpcxClientChannelEstablisherOptionsProvider.Implementations
                    .newInstance(fixOptionsProvider);
            this.fixChannelEstablisher = IpcxClientChannelEstablisher.Implementations
                    .newInstance(fixChannelEstablisherOptionsProvider, isTrs.parentAnchorFactory());
            this.fixPluginFactories = References.retain(pluginFactories);
        }

        public PbRcExpected<IpcxClientEndpoint> getEndpoint() {
            synchronized (isMonitor) {
                checkReleased();
                return extEndpoint.getValue();
            }
        }

        public void addEndpointUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                this.extEndpointUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeEndpointUpdatedSignalable(final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                this.extEndpointUpdatedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl() {
            runImpl();
        }

        @Override
        protected void onReleaseImpl() {
            // Unregistering from the channel establisher comes first so no channel update reaches
            // this Imp while its references are being released.
            if (intChannelUpdatedSignal != null) {
                fixChannelEstablisher.removeChannelUpdatedSignalable(intChannelUpdatedSignal.asSignalable());
            }
            References.cleanup(fixContextDb);
            References.cleanup(fixOptionsProvider);
            References.cleanup(fixChannelEstablisher);
            References.cleanup(fixChannelEstablisherOptionsProvider);
            References.cleanup(fixPluginFactories);
            References.cleanup(extEndpoint);
        }

        @Override
        protected void runImpl() {
            // Halt is checked first so a halting task creates no new signal and no new endpoint.
            if (extHalt) {
                haltTask();
                return;
            }

            // A fresh one-shot signal is armed on the first run and after every channel update; an
            // asserted signal never fires again, so reusing it would miss later channel changes.
            if (intChannelUpdatedSignal == null || intChannelUpdatedSignal.isAsserted()) {
                intChannelUpdatedSignal = Signal.newInstance();
                intChannelUpdatedSignal.addSignalable(isTask.asSignalable());
                fixChannelEstablisher.addChannelUpdatedSignalable(intChannelUpdatedSignal.asSignalable());

                // Marking the endpoint obsolete forces the rebuild below, even if the new channel
                // looks equal.
                extEndpoint.obsolete();
            }

            // When nothing is obsolete the run does no work, so spurious wakeups are cheap.
            if (extEndpoint.updateNeeded()) {
                // The channel result is owned here and released in the outer finally whether or
                // not building an endpoint succeeds.
                final PbRcExpected<? extends IpcxClientChannel> channel = fixChannelEstablisher.getChannel();
                try {
                    final PbRcExpected<IpcxClientEndpoint> newEndpoint;

                    if (channel.isPresent()) {
                        // The channel's user is set to the super user before the endpoint is built
                        // on top of it.
                        channel.get().setUser(UsrStdSuperUserEntity.instance.get().user());
                        final IpcxClientEndpoint tempEndpoint = IpcxClientEndpoint.newInstance(fixContextDb,
                                channel.get(), fixChannelEstablisherOptionsProvider, fixPluginFactories,
                                isTrs.parentAnchorFactory());
                        try {
                            // PbRcExpected takes its own reference, so the temporary endpoint
                            // reference is dropped right after wrapping.
                            newEndpoint = PbRcExpected.of(tempEndpoint);
                        } finally {
                            References.cleanup(tempEndpoint);
                        }
                    } else {
                        // Without a channel the endpoint slot holds an exception chaining the
                        // channel's own failure, so callers see the root cause.
                        newEndpoint = PbRcExpected.ofException(PbException.newInstance(
                                "An endpoint cannot be created because no channel is currently available.",
                                channel.getException()));
                    }

                    try {
                        // Only a changed value updates the trace property and notifies listeners.
                        if (extEndpoint.update(newEndpoint)) {
                            if (extEndpoint.value().isPresent()) {
                                isTrs.setProperty("endpoint",
                                        extEndpoint.value().get().channel().getIdentifier());
                            } else
                                isTrs.delProperty("endpoint");

                            // Listeners are notified by asserting the current signal, then a fresh
                            // one replaces it; registrations on the old signal therefore fire once
                            // and must be added again for the next update.
                            extEndpointUpdatedSignal.setAsserted();
                            extEndpointUpdatedSignal = Signal.newInstance();

                        }
                    } finally {
                        References.cleanup(newEndpoint);
                    }
                } finally {
                    References.cleanup(channel);
                }
            }
        }
    }
}
