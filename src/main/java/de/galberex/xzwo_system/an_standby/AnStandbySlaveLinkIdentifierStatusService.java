package de.galberex.xzwo_system.an_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.an_standby.slave.AnStandbySlaveOptions;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.cs.CsObjectTableStatusService;

import java.util.Iterator;

/**
 * The class {@link AnStandbySlaveLinkIdentifierStatusService} is a
 * {@link AsyncHaltTaskTemplate} that reports the {@link AnStandbySlave} link
 * identifier status.
 */
public final class AnStandbySlaveLinkIdentifierStatusService extends AsyncHaltTaskTemplate {

  /**
   * The {@link PbRcObjectSort} {@link #SORT} of the class
   * {@link AnStandbySlaveLinkIdentifierStatusService}.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnStandbySlaveLinkIdentifierStatusService.class);


  /**
   * Returns a newly created {@link AnStandbySlaveLinkIdentifierStatusService}.
   * 
   * @param product The {@link XzwoProduct} of the
   *          {@link AnStandbySlaveLinkIdentifierStatusService}. Must not be
   *          {@code null}.
   * @param csConfigurationService The {@link CsConfigurationService} of the
   *          {@link AnStandbySlaveLinkIdentifierStatusService}. Must not be
   *          {@code null}.
   * @param csObjectTableStatusService The {@link CsObjectTableStatusService} of
   *          the {@link AnStandbySlaveLinkIdentifierStatusService}. Must not be
   *          {@code null}.
   * @param anchorFactory The {@link TraceAnchorFactory} of the
   *          {@link AnStandbySlaveLinkIdentifierStatusService}. Must not be
   *          {@code null}.
   * @return The newly created {@link AnStandbySlaveLinkIdentifierStatusService}.
   */
  public static AnStandbySlaveLinkIdentifierStatusService newInstance(XzwoProduct product,
      CsConfigurationService csConfigurationService, CsObjectTableStatusService csObjectTableStatusService,
      TraceAnchorFactory anchorFactory) {
    // The wrapper retains the implementation, so the local reference is released in the finally
    // block whether construction succeeds or throws.
    Imp imp = new Imp(product, csConfigurationService, csObjectTableStatusService, anchorFactory);
    try {
      return new AnStandbySlaveLinkIdentifierStatusService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private AnStandbySlaveLinkIdentifierStatusService(Imp imp) {
    super(SORT, imp);
  }

  /**
   * Returns the {@link XzwoProduct}.
   * 
   * @return The {@link XzwoProduct}.
   */
  public XzwoProduct getProduct() {
    // Every public accessor locks the wrapper monitor and checks for release first, so calls after
    // release fail instead of reaching a released implementation.
    synchronized (isMonitor) {
      checkReleased();
      return imp().getProduct();
    }
  }

  /**
   * Checks if the {@link CsObjectTable} is present.
   * 
   * @return {@code true} if the {@link CsObjectTable} is present, {@code false}
   *         otherwise.
   */
  public boolean isObjectTablePresent() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().isObjectTablePresent();
    }
  }

  /**
   * Returns an {@link AnStandbySlaveStatusIpcProxy} for a specified
   * {@link AnStandbySlave} link identifier.
   * 
   * @param linkIdentifier The link identifier (must not be {@code null}).
   * @return An {@link AnStandbySlaveStatusIpcProxy} for the specified
   *         {@link AnStandbySlave} link identifier. The optional is empty if no
   *         such {@link AnStandbySlaveStatusIpcProxy} is available.
   */
  public PbOptional<AnStandbySlaveStatusIpcProxy> getProxy(PbIdentifier linkIdentifier) {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getProxy(linkIdentifier);
    }
  }

  /**
   * Adds a {@link PbSignalable} that is asserted when
   * {@link AnStandbySlaveStatusIpcProxy}s have been updated.
   * 
   * @param signalable The {@link PbSignalable} (must not be {@code null}).
   */
  public void addProxiesUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addProxiesUpdatedSignalable(signalable);
    }
  }

  /**
   * Removes a {@link PbSignalable} that was previously added using
   * {@link #addProxiesUpdatedSignalable(PbSignalable)}.
   * 
   * @param signalable The {@link PbSignalable} (must not be {@code null}).
   */
  public void removeProxiesUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeProxiesUpdatedSignalable(signalable);
    }
  }

  private Imp imp() {
    return (Imp) imp;
  }

  /**
   * The class {@link AnStandbySlaveLinkIdentifierStatusService.Imp} is the
   * implementation of {@link AnStandbySlaveLinkIdentifierStatusService}.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    /**
     * The {@link PbRcObjectSort} {@link #SORT} of the class
     * {@link AnStandbySlaveLinkIdentifierStatusService.Imp}.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);


    /**
     * The product and the two services are fixed at construction. Both services are retained here
     * and released only in onReleaseImpl.
     */
    private final XzwoProduct fixProduct;
    private final CsConfigurationService fixCsConfigurationService;
    private final CsObjectTableStatusService fixCsObjectTableStatusService;

    /**
     * Fields prefixed ext change only inside runImpl, under the task's own scheduling, and are
     * read under isMonitor by the accessors.
     */
    private boolean extObjectTablePresent;
    private final ReferenceCountedObjectMap.Builder<PbIdentifier, AnStandbySlaveStatusIpcProxy> extProxies =
        ReferenceCountedObjectMap.Builder.newInstance();
    /**
     * This signal is replaced after each run that asserted it, so signalables added before that
     * replacement are notified once per run that changed something.
     */
    private Signal extProxiesUpdatedSignal = Signal.newInstance();


    private Imp(XzwoProduct product, CsConfigurationService csConfigurationService,
        CsObjectTableStatusService csObjectTableStatusService, TraceAnchorFactory anchorFactory) {
      // The null check runs inside the super call because the product's string form is needed
      // before any field can be set.
      super(SORT, PbArguments.checkNotNull(product, "product").toString(),
          AnStandbySlaveLinkIdentifierStatusService.class, anchorFactory);
      PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
      PbArguments.checkNotNull(csObjectTableStatusService, "csObjectTableStatusService");

      this.fixProduct = product;
      // Retain before completeAnchor, so the service stays alive for as long as this task holds
      // it.
      this.fixCsConfigurationService = References.retain(csConfigurationService);
      fixCsConfigurationService.completeAnchor(isTrs.parentAnchorFactory());
      this.fixCsObjectTableStatusService = References.retain(csObjectTableStatusService);
      fixCsObjectTableStatusService.completeAnchor(isTrs.parentAnchorFactory());
    }

    public XzwoProduct getProduct() {
      synchronized (isMonitor) {
        checkReleased();
        return fixProduct;
      }
    }

    public boolean isObjectTablePresent() {
      synchronized (isMonitor) {
        checkReleased();
        return extObjectTablePresent;
      }
    }

    public PbOptional<AnStandbySlaveStatusIpcProxy> getProxy(PbIdentifier linkIdentifier) {
      PbArguments.checkNotNull(linkIdentifier, "linkIdentifier");
      synchronized (isMonitor) {
        checkReleased();
        return extProxies.get(linkIdentifier);
      }
    }

    public void addProxiesUpdatedSignalable(Signalable signalable) {
      PbArguments.checkNotNull(signalable, "signalable");
      synchronized (isMonitor) {
        checkReleased();
        extProxiesUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeProxiesUpdatedSignalable(Signalable signalable) {
      PbArguments.checkNotNull(signalable, "signalable");
      synchronized (isMonitor) {
        checkReleased();
        extProxiesUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * Starting only schedules the task; all reconciliation happens in runImpl.
     */
    @Override
    protected void startImpl() {
      isTask.schedule();
    }

    @Override
    protected void runImpl() {
      // A pending halt wins over another reconcile pass.
      if (extHalt) {
        haltTask();
        return;
      }

      // Both services signal this task on change, so any configuration or proxy update reschedules
      // runImpl. The registration repeats on every run.
      fixCsObjectTableStatusService.addAnStandbySlaveProxiesUpdatedSignalable(isTask.asSignalable());
      fixCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());
      PbOptional<CsConfigurationSystemData> config = fixCsConfigurationService.value().get();
      // The change is reported only when presence flips; a missing configuration counts as an
      // empty object table.
      if (extObjectTablePresent != config.isPresent()) {
        extObjectTablePresent = config.isPresent();
        extProxiesUpdatedSignal.setAsserted();
      }
      CsObjectTable objects =
          config.isPresent() ? config.get().getData().getObjects() : CsObjectTable.getEmptyInstance();

      // First pass: drop every cached proxy whose link identifier no longer maps to a standby
      // slave whose current proxy is the same object. A proxy that was replaced for the same
      // identifier is removed here and added again in the second pass.
      for (Iterator<ReferenceCountedObjectMap.Entry<PbIdentifier, AnStandbySlaveStatusIpcProxy>> it = extProxies
          .entrySet().iterator(); it.hasNext();) {
        ReferenceCountedObjectMap.Entry<PbIdentifier, AnStandbySlaveStatusIpcProxy> entry = it.next();
        boolean found = false;
        for (AnStandbySlave object : objects.anStandbySlaves()) {
          PbIdentifier linkIdentifier = object.getConfig().getLinkIdentifier().orElse(null);
          // Slaves without a link identifier are never cached, so they are skipped.
          if (linkIdentifier == null || !linkIdentifier.equals(entry.getKey())) {
            continue;
          }

          PbOptional<AnStandbySlaveStatusIpcProxy> proxy =
              fixCsObjectTableStatusService.getAnStandbySlaveProxy(object.getName());
          try {
            if (proxy.isPresent() && proxy.get().equals(entry.value())) {
              found = true;
              break;
            }
          } finally {
            // The looked-up optional holds its own reference and is released whether or not it
            // matches.
            References.cleanup(proxy);
          }
        }

        if (found) {
          continue;
        }

        // Removal through the iterator lets the cached map change while the pass is still running.
        it.remove();

        extProxiesUpdatedSignal.setAsserted();
        isTrs.appendFmt(getClass(), "runImpl", "Object status removed. Link Identifier: %s", entry.getKey());
      }

      // Second pass: add a proxy for each configured link identifier not yet cached. If two slaves
      // share an identifier, the first one in table order wins.
      for (AnStandbySlave object : objects.anStandbySlaves()) {
        PbIdentifier linkIdentifier = object.getConfig().getLinkIdentifier().orElse(null);
        if (linkIdentifier == null || extProxies.containsKey(linkIdentifier)) {
          continue;
        }

        PbOptional<AnStandbySlaveStatusIpcProxy> proxy =
            fixCsObjectTableStatusService.getAnStandbySlaveProxy(object.getName());
        try {
          if (proxy.isPresent()) {
            // The map is expected to retain the proxy itself, because the optional's reference is
            // released in the finally block below.
            extProxies.put(linkIdentifier, proxy.get());
            extProxiesUpdatedSignal.setAsserted();
            isTrs.appendFmt(getClass(), "runImpl", "Object status added. Link Identifier: %s", linkIdentifier);
            proxy.get().completeAnchor(isTrs.parentAnchorFactory());
          }
        } finally {
          References.cleanup(proxy);
        }
      }

      // Swap in a fresh signal only after it fired, so the next change can assert again.
      if (extProxiesUpdatedSignal.isAsserted()) {
        extProxiesUpdatedSignal = Signal.newInstance();
      }
    }

    /**
     * Unregister from both services before releasing them, so no signal reaches a half-released
     * task. The superclass release runs last.
     */
    @Override
    protected void onReleaseImpl() {
      fixCsObjectTableStatusService.removeAnStandbySlaveProxiesUpdatedSignalable(isTask.asSignalable());
      fixCsConfigurationService.value().removeUpdatedSignalable(isTask.asSignalable());
      References.cleanup(fixCsConfigurationService);
      References.cleanup(fixCsObjectTableStatusService);
      References.cleanup(extProxies);
      super.onReleaseImpl();
    }

  }

}
