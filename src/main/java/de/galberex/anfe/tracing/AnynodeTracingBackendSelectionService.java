/*
 * Reads a backend's tracing options and passes on change notifications for them, through a
 * BackendDataService built from the given backends and backend-selection services. The data
 * service holds the state. The AdapterImpl given to it only knows how to reach a backend's tracing
 * options via anynodeConfigService().tracingOptions(). Public methods lock the inherited monitor,
 * call checkReleased and forward to the data service, and onRelease cleans that service up.
 * AnynodeTracingRpcEventService in this document consumes getValue and the signalable methods.
 */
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

public final class AnynodeTracingBackendSelectionService
extends BaseReferenceCountedObject
{
  //===============
  // constants
  //===============

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
    AnynodefeModule.INSTANCE,
    AnynodeTracingBackendSelectionService.class);

  //===============
  // static factory methods
  //===============

  public static AnynodeTracingBackendSelectionService newInstance(
    BackendsService backendsService,
    BackendSelectionService backendSelectionService)
  {
    // Overload without a trace anchor factory; the absence is passed on as an empty PbOptional.
    return newInstance(
      backendsService,
      backendSelectionService,
      PbOptional.empty());
  }

  public static AnynodeTracingBackendSelectionService newInstance(
    BackendsService backendsService,
    BackendSelectionService backendSelectionService,
    TraceAnchorFactory traceAnchorFactory)
  {
    // Wraps the factory, so both shorter overloads end in the PbOptional variant.
    return newInstance(
      backendsService,
      backendSelectionService,
      PbOptional.of(traceAnchorFactory));
  }

  public static AnynodeTracingBackendSelectionService newInstance(
    BackendsService backendsService,
    BackendSelectionService backendSelectionService,
    PbOptional<TraceAnchorFactory> traceAnchorFactory)
  {
    return new AnynodeTracingBackendSelectionService(
      backendsService,
      backendSelectionService,
      traceAnchorFactory);
  }

  //===============
  // members
  //===============

  private final BackendDataService<TracingOptionsSystemData> fixDataService;

  //===============
  // constructor
  //===============

  private AnynodeTracingBackendSelectionService(
    BackendsService backendsService,
    BackendSelectionService backendSelectionService,
    PbOptional<TraceAnchorFactory> traceAnchorFactory)
  {
    super(SORT);

    // AdapterImpl does not extend BaseReferenceCountedObject, so nothing is retained or cleaned up
    // for it here.
    fixDataService = BackendDataService.newInstance(
      AnynodeTracingBackendSelectionService.class,
      new AdapterImpl(),
      backendsService,
      backendSelectionService,
      traceAnchorFactory);
  }

  //===============
  // public methods
  //===============

  public void completeAnchor(TraceAnchorFactory anchorFactory)
  {
    PbArguments.checkNotNull(anchorFactory, "anchorFactory");

    // Lock, then checkReleased, then forward; this keeps the data service from being used after
    // onRelease has cleaned it up.
    synchronized(isMonitor)
    {
      checkReleased();
      fixDataService.completeAnchor(anchorFactory);
    }
  }

  public PbOptional<TracingOptionsSystemData> getValue()
  {
    synchronized(isMonitor)
    {
      checkReleased();
      // Returned unchanged from the data service, so callers must handle an empty optional.
      return fixDataService.getValue();
    }
  }

  /**
   * Registration is only forwarded; removing the signalable must go through
   * removeValueUpdatedSignalable on this same object.
   */
  public void addValueUpdatedSignalable(Signalable signalable)
  {
    synchronized(isMonitor)
    {
      checkReleased();
      fixDataService.addValueUpdatedSignalable(signalable);
    }
  }

  public void removeValueUpdatedSignalable(Signalable signalable)
  {
    synchronized(isMonitor)
    {
      checkReleased();
      fixDataService.removeValueUpdatedSignalable(signalable);
    }
  }

  //===============
  // BaseReferenceCountedObject methods
  //===============

  @Override
  protected void onRelease()
  {
    // Releases the data service created in the constructor; it is the only reference-counted
    // member.
    References.cleanup(fixDataService);
  }

  //===============
  // inner classes
  //===============

  private final class AdapterImpl
  implements BackendDataService.Adapter<TracingOptionsSystemData>
  {
    //===============
    // BackendDataService.Adapter
    //===============

    @Override
    public void addDataUpdatedSignalable(Backend<?,?> backend, Signalable signalable)
    {
      // Each adapter method rejects a null backend before walking its config chain.
      PbArguments.checkNotNull(backend, "backend");

      // Registers on the backend's tracingOptions object, so the signalable follows changes to
      // that backend's tracing options.
      backend.anynodeConfigService()
        .tracingOptions()
        .addUpdatedSignalable(signalable);
    }

    @Override
    public void removeDataUpdatedSignalable(Backend<?,?> backend, Signalable signalable)
    {
      PbArguments.checkNotNull(backend, "backend");

      // Must reach the same tracingOptions object as the add above for removal to match.
      backend.anynodeConfigService()
        .tracingOptions()
        .removeUpdatedSignalable(signalable);
    }

    @Override
    public PbOptional<TracingOptionsSystemData> getData(Backend<?,?> backend)
    {
      PbArguments.checkNotNull(backend, "backend");

      // The optional comes unchanged from tracingOptions().get(), including when it is empty.
      return backend.anynodeConfigService()
        .tracingOptions()
        .get();
    }

  }

}
