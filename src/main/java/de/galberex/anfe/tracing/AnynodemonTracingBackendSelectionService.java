package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Service creating a backend specific state service and connecting that
 * via an RPC synchronization service to the client.
 *
 */
public final class AnynodemonTracingBackendSelectionService
        extends BaseReferenceCountedObject {

    /**
     * Reference counted object sort.
     */
    public static final ReferenceCountedObjectSort SORT
            = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                    AnynodemonTracingBackendSelectionService.class);

    /**
     * Backend data service providing the tracing options.
     */
    private final BackendDataService<TracingOptionsSystemData> fixDataService;

    /**
     * Creates a service.
     *
     * @param backendsService backends service
     * @param backendSelectionService backend selection service
     *
     * @return created service
     */
    public static AnynodemonTracingBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService) {
        // With no anchor factory, creating the data service is not traced.
        return newInstance(backendsService, backendSelectionService,
                PbOptional.empty());
    }

    /**
     * Creates a service.
     *
     * @param backendsService backends service
     * @param backendSelectionService backend selection service
     * @param anchorFactory anchor factory creating the create trace.
     *
     * @return created service
     */
    public static AnynodemonTracingBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final TraceAnchorFactory anchorFactory) {
        // Use the Optional overload when the anchor factory may be absent, because this one does
        // not check for null.
        return newInstance(backendsService, backendSelectionService,
                PbOptional.of(anchorFactory));
    }

    /**
     * Creates a service.
     *
     * @param backendsService backends service
     * @param backendSelectionService backend selection service
     * @param anchorFactory anchor factory creating the create trace.
     *                      None to not trace the call.
     *
     * @return created service
     */
    public static AnynodemonTracingBackendSelectionService newInstance(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {

        return new AnynodemonTracingBackendSelectionService(backendsService,
                backendSelectionService,
                anchorFactory);
    }

    /**
     * Constructor.
     *
     * @param backendsService backends service
     * @param backendSelectionService backend selection service
     * @param anchorFactory anchor factory creating the create
     *                      trace. None to not trace this call.
     */
    private AnynodemonTracingBackendSelectionService(
            final BackendsService backendsService,
            final BackendSelectionService backendSelectionService,
            final PbOptional<TraceAnchorFactory> anchorFactory) {
        // The sort must be set on the base class before the data service is built.
        super(SORT);

        // The adapter is an inner, non-reference-counted class, so its lifetime is tied to this
        // object and the data service holds it without counting references.
        fixDataService = BackendDataService.newInstance(
                AnynodemonTracingBackendSelectionService.class, new AdapterImpl(),
                backendsService, backendSelectionService,
                anchorFactory);
    }

    /**
     * Completes the trace anchor with a success completion
     * code.
     *
     * @param anchorFactory anchor factory
     */
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
        PbArguments.checkNotNull(anchorFactory, "anchorFactory");

        synchronized (isMonitor) {
            checkReleased();

            // This completes the anchor passed in when the data service was created, here with a
            // success code.
            fixDataService.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns the value of the backend selected monitor service if it
     * has been determined.
     *
     * @return value
     */
    public PbOptional<TracingOptionsSystemData> getValue() {

        synchronized (isMonitor) {
            // After release the data service has been cleaned up, so every accessor checks for
            // release under the same monitor.
            checkReleased();

            // This stays empty until a backend is selected and its tracing options are known.
            return fixDataService.getValue();
        }
    }

    /**
     * Adds a value updated signalable.
     *
     * @param signalable signalable to add
     */
    public void addValueUpdatedSignalable(final Signalable signalable) {

        synchronized (isMonitor) {
            checkReleased();

            fixDataService.addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes a tracing data update signalable.
     *
     * @param signalable signalable to remove
     */
    public void removeValueUpdatedSignalable(final Signalable signalable) {

        synchronized (isMonitor) {
            checkReleased();

            fixDataService.removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * The data service is the only resource this object owns.
     */
    @Override
    protected void onRelease() {
        References.cleanup(fixDataService);
    }

    /**
     * Adapter for data service.
     */
    private final class AdapterImpl
            implements BackendDataService
            .Adapter<TracingOptionsSystemData> {

        /**
         * Signalables are registered on each backend's anynodemon config service, so the data
         * service can move them when the selected backend changes.
         */
        @Override
        public void addDataUpdatedSignalable(
                final Backend<?, ?> backend,
                final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonConfigService()
                    .addTracingOptionsUpdatedSignalable(signalable);
        }

        /**
         * Removal must target the same backend that the signalable was added to, or that backend
         * keeps the signalable.
         */
        @Override
        public void removeDataUpdatedSignalable(
                final Backend<?, ?> backend,
                final Signalable signalable) {
            PbArguments.checkNotNull(backend, "backend");

            backend.anynodemonConfigService()
                    .removeTracingOptionsUpdatedSignalable(signalable);
        }

        /**
         * A backend without tracing options returns empty, which getValue passes on unchanged.
         */
        @Override
        public PbOptional<TracingOptionsSystemData> getData(
                final Backend<?, ?> backend) {
            PbArguments.checkNotNull(backend, "backend");

            return backend.anynodemonConfigService()
                    .getTracingOptions();
        }
    }
}
