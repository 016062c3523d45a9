/*
 * Keeps, for one product, a live set of status IPC proxies for the standby master and standby
 * slave records of the current configuration's object table. Callers reach it through the outer
 * class, which locks, checks that it is not released and delegates to Imp, where the proxy maps,
 * subscriber event queues and signals live. Each task run re-registers for configuration updates,
 * reads the object table (an empty table when there is no configuration), drops proxies whose
 * record is gone or no longer eligible, then creates proxies for newly eligible records. Each
 * addition or removal is offered as an ADDED or REMOVED event to the registered queues and asserts
 * the matching signal. Release unregisters from the configuration service and cleans up every
 * retained reference.
 */
package de.galberex.xzwo_system.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.an_standby.master.AnStandbyMaster;
import de.galberex.xzwo.an_standby.slave.AnStandbySlave;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo_system.CsConfigurationService;
import de.galberex.xzwo_system.CsConfigurationSystemData;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.an_standby.AnStandbyMasterStatusIpcProxy;
import de.galberex.xzwo_system.an_standby.AnStandbyMasterStatusIpcProxyUpdatedEvent;
import de.galberex.xzwo_system.an_standby.AnStandbyMasterStatusIpcProxyUpdatedEventQueue;
import de.galberex.xzwo_system.an_standby.AnStandbySlaveStatusIpcProxy;
import de.galberex.xzwo_system.an_standby.AnStandbySlaveStatusIpcProxyUpdatedEvent;
import de.galberex.xzwo_system.an_standby.AnStandbySlaveStatusIpcProxyUpdatedEventQueue;

import java.util.Iterator;

/**
 * Public face of the service; all state and logic sit in the private Imp, and each method here
 * only guards and forwards.
 */
public final class CsObjectTableStatusService extends AsyncHaltTaskTemplate
{
    //==========================================================================================
    // CONSTANTS
    //==========================================================================================

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                         CsObjectTableStatusService.class);

    //==========================================================================================
    // FACTORY
    //==========================================================================================

    public static CsObjectTableStatusService newInstance(XzwoProduct product,
                                                         XzwoSystemSessionEstablisher sessionEstablisher,
                                                         CsConfigurationService csConfigurationService,
                                                         TraceAnchorFactory parentAnchorFactory)
    {
        // Argument checks run inside the Imp constructor, so a null argument fails before the
        // wrapper exists.
        Imp imp = new Imp(product, sessionEstablisher, csConfigurationService, parentAnchorFactory);
        try
        {
            return new CsObjectTableStatusService(imp);
        }
        finally
        {
            // Runs on success and on failure alike, dropping the reference this method got from
            // constructing Imp; if the wrapper constructor throws, that is the only cleanup Imp
            // gets here.
            References.cleanup(imp);
        }
    }

    //==========================================================================================
    // CONSTRUCTOR
    //==========================================================================================

    private CsObjectTableStatusService(Imp imp)
    {
        // The base template receives Imp as its implementation; imp() casts it back.
        super(SORT, imp);
    }

    //==========================================================================================
    // EXTERNAL
    //==========================================================================================

    public XzwoProduct getProduct()
    {
        // Every public method follows the same steps: take isMonitor, fail via checkReleased if
        // the service was released, then delegate to the same-named Imp method.
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getProduct();
        }
    }

    /**
     * True only after a run that found a configuration; before the first run it reads the default
     * false.
     */
    public boolean isObjectTablePresent()
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().isObjectTablePresent();
        }
    }

    /**
     * The result is empty when the named record had no eligible status at the last run, or no run
     * has yet covered it.
     */
    public PbOptional<AnStandbyMasterStatusIpcProxy> getAnStandbyMasterProxy(CsObjectRecordName objectName)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getAnStandbyMasterProxy(objectName);
        }
    }

    /**
     * Queues added here only hear of changes made by later runs; proxies that already exist are
     * not replayed as ADDED events.
     */
    public void addAnStandbyMasterProxyUpdatedEventQueue(AnStandbyMasterStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addAnStandbyMasterProxyUpdatedEventQueue(proxyUpdateEventQueue);
        }
    }

    public void removeAnStandbyMasterProxyUpdatedEventQueue(AnStandbyMasterStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeAnStandbyMasterProxyUpdatedEventQueue(proxyUpdateEventQueue);
        }
    }

    /**
     * The signalable is attached to the signal that is current now; once a run asserts that signal
     * it is replaced, so a caller must add itself again to hear of later changes.
     */
    public void addAnStandbyMasterProxiesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addAnStandbyMasterProxiesUpdatedSignalable(signalable);
        }
    }

    public void removeAnStandbyMasterProxiesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeAnStandbyMasterProxiesUpdatedSignalable(signalable);
        }
    }

    /**
     * Same lookup as the master variant, against the slave proxy map.
     */
    public PbOptional<AnStandbySlaveStatusIpcProxy> getAnStandbySlaveProxy(CsObjectRecordName objectName)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            return imp().getAnStandbySlaveProxy(objectName);
        }
    }

    public void addAnStandbySlaveProxyUpdatedEventQueue(AnStandbySlaveStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addAnStandbySlaveProxyUpdatedEventQueue(proxyUpdateEventQueue);
        }
    }

    public void removeAnStandbySlaveProxyUpdatedEventQueue(AnStandbySlaveStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeAnStandbySlaveProxyUpdatedEventQueue(proxyUpdateEventQueue);
        }
    }

    public void addAnStandbySlaveProxiesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().addAnStandbySlaveProxiesUpdatedSignalable(signalable);
        }
    }

    public void removeAnStandbySlaveProxiesUpdatedSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();

            imp().removeAnStandbySlaveProxiesUpdatedSignalable(signalable);
        }
    }

    //==========================================================================================
    // INTERNAL
    //==========================================================================================

    private Imp imp()
    {
        // Safe cast because the only constructor passes an Imp to the base template.
        return (Imp)imp;
    }

    //==========================================================================================
    // INNER CLASS
    //==========================================================================================

    private static final class Imp extends AsyncHaltTaskTemplate.Imp
    {
        //======================================================================================
        // CONSTANTS
        //======================================================================================

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
                                                                             Imp.class);

        //======================================================================================
        // FIXLIST
        //======================================================================================

        private final XzwoProduct fixProduct;

        /**
         * Retained in the constructor and released in onReleaseImpl; handed to each new proxy.
         */
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;

        /**
         * Retained like the session establisher; the source of the object table read on every run.
         */
        private final CsConfigurationService fixCsConfigurationService;

        //======================================================================================
        // EXTLIST
        //======================================================================================

        private boolean extObjectTablePresent;

        /**
         * Keyed by record name; an entry exists only for a record that was eligible at the last
         * run.
         */
        private final ReferenceCountedObjectMap.Builder<CsObjectRecordName, AnStandbyMasterStatusIpcProxy> extAnStandbyMasterProxies = ReferenceCountedObjectMap.Builder.newInstance();
        private final ReferenceCountedObjectSet.Builder<AnStandbyMasterStatusIpcProxyUpdatedEventQueue>    extAnStandbyMasterProxyUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
        /**
         * Not final: a run that asserts it swaps in a fresh Signal, so it always points at a
         * not-yet-asserted signal.
         */
        private       Signal                                                                 extAnStandbyMasterProxiesUpdated = Signal.newInstance();

        /**
         * Slave counterpart of the master map, kept and updated by the same rules.
         */
        private final ReferenceCountedObjectMap.Builder<CsObjectRecordName, AnStandbySlaveStatusIpcProxy> extAnStandbySlaveProxies = ReferenceCountedObjectMap.Builder.newInstance();
        private final ReferenceCountedObjectSet.Builder<AnStandbySlaveStatusIpcProxyUpdatedEventQueue>    extAnStandbySlaveProxyUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
        private       Signal                                                                 extAnStandbySlaveProxiesUpdated = Signal.newInstance();

        //======================================================================================
        // CONSTRUCTOR
        //======================================================================================

        private Imp(XzwoProduct product,
                    XzwoSystemSessionEstablisher sessionEstablisher,
                    CsConfigurationService csConfigurationService,
                    TraceAnchorFactory parentAnchorFactory)
        {
            // Product is null-checked inline because the check must happen before super is called;
            // its toString becomes the name given to the base template.
            super(SORT,
                  PbArguments.checkNotNull(product, "product").toString(),
                  CsObjectTableStatusService.class,
                  parentAnchorFactory);

            // Checked explicitly because these two are not used until after super returns.
            PbArguments.checkNotNull(csConfigurationService, "csConfigurationService");
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");

            fixProduct = product;

            // Retaining here pairs with the cleanup calls in onReleaseImpl.
            fixCsConfigurationService = References.retain(csConfigurationService);
            fixSessionEstablisher = References.retain(sessionEstablisher);
        }

        //======================================================================================
        // EXTERNAL
        //======================================================================================

        public XzwoProduct getProduct()
        {
            // Imp methods guard their own state with isMonitor and checkReleased, so they are
            // covered even when not entered through the wrapper.
            synchronized (isMonitor)
            {
                checkReleased();

                return fixProduct;
            }
        }

        public boolean isObjectTablePresent()
        {
            synchronized (isMonitor)
            {
                checkReleased();

                return extObjectTablePresent;
            }
        }

        //--------------------------------------------------------------------------------------
        // AN-STANDBY-MASTER
        //--------------------------------------------------------------------------------------

        public final PbOptional<AnStandbyMasterStatusIpcProxy> getAnStandbyMasterProxy(CsObjectRecordName objectName)
        {
            // Null is rejected before the lock is taken, so a bad argument never touches shared
            // state.
            PbArguments.checkNotNull(objectName, "objectName");

            synchronized (isMonitor)
            {
                checkReleased();

                // Plain lookup; no proxy is created on demand here, only runImpl creates them.
                return extAnStandbyMasterProxies.get(objectName);
            }
        }

        public void addAnStandbyMasterProxyUpdatedEventQueue(AnStandbyMasterStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Queues are kept in a reference-counted set, released as a whole when the service
                // is released.
                extAnStandbyMasterProxyUpdatedEventQueues.add(proxyUpdateEventQueue);
            }
        }

        public void removeAnStandbyMasterProxyUpdatedEventQueue(AnStandbyMasterStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extAnStandbyMasterProxyUpdatedEventQueues.remove(proxyUpdateEventQueue);
            }
        }

        public void addAnStandbyMasterProxiesUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                // Registration goes to whichever Signal instance is current at call time.
                extAnStandbyMasterProxiesUpdated.addSignalable(signalable);
            }
        }

        public void removeAnStandbyMasterProxiesUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extAnStandbyMasterProxiesUpdated.removeSignalable(signalable);
            }
        }

        //--------------------------------------------------------------------------------------
        // AN-STANDBY-SLAVE
        //--------------------------------------------------------------------------------------

        public final PbOptional<AnStandbySlaveStatusIpcProxy> getAnStandbySlaveProxy(CsObjectRecordName objectName)
        {
            PbArguments.checkNotNull(objectName, "objectName");

            synchronized (isMonitor)
            {
                checkReleased();

                return extAnStandbySlaveProxies.get(objectName);
            }
        }

        public void addAnStandbySlaveProxyUpdatedEventQueue(AnStandbySlaveStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extAnStandbySlaveProxyUpdatedEventQueues.add(proxyUpdateEventQueue);
            }
        }

        public void removeAnStandbySlaveProxyUpdatedEventQueue(AnStandbySlaveStatusIpcProxyUpdatedEventQueue proxyUpdateEventQueue)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extAnStandbySlaveProxyUpdatedEventQueues.remove(proxyUpdateEventQueue);
            }
        }

        public void addAnStandbySlaveProxiesUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extAnStandbySlaveProxiesUpdated.addSignalable(signalable);
            }
        }

        public void removeAnStandbySlaveProxiesUpdatedSignalable(Signalable signalable)
        {
            synchronized (isMonitor)
            {
                checkReleased();

                extAnStandbySlaveProxiesUpdated.removeSignalable(signalable);
            }
        }

        //======================================================================================
        // RUN
        //======================================================================================

        protected void startImpl()
        {
            // Start only schedules a first run; all proxy building happens in runImpl.
            isTask.schedule();
        }

        protected void runImpl()
        {
            // On a halt request the run stops at once, without renewing the configuration
            // registration, so no further update reschedules it.
            if (extHalt == true)
            {
                haltTask();
                return;
            }

            // Registration is renewed on every run and before the configuration is read, so an
            // update landing between registering and reading still schedules another run.
            fixCsConfigurationService.value().addUpdatedSignalable(isTask.asSignalable());

            // May be absent, in which case the empty table is used and every existing proxy fails
            // the eligibility test and is removed.
            PbOptional<? extends CsConfigurationSystemData> csConfiguration = fixCsConfigurationService.value().get();
            CsObjectTable objects = csConfiguration.isPresent()
                                  ? csConfiguration.get().getData().getObjects()
                                  : CsObjectTable.getEmptyInstance();

            // Presence flipping is itself a change: for example, configuration appearing with no
            // eligible records asserts both signals although neither map changes.
            if (extObjectTablePresent != csConfiguration.isPresent())
            {
                extObjectTablePresent = csConfiguration.isPresent();

                extAnStandbyMasterProxiesUpdated.setAsserted();
                extAnStandbySlaveProxiesUpdated.setAsserted();
            }

            // REMOVE OLD AN-STANDBY-MASTER PROXIES
            //-------------------------------------------------------
            for (Iterator<ReferenceCountedObjectMap.Entry<CsObjectRecordName, AnStandbyMasterStatusIpcProxy>> it = extAnStandbyMasterProxies.entrySet().iterator() ; it.hasNext() ; )
            {
                // Removal runs before addition and uses the iterator's remove so entries can be
                // dropped while walking the map.
                ReferenceCountedObjectMap.Entry<CsObjectRecordName, AnStandbyMasterStatusIpcProxy> entry = it.next();
                // Lookup by the proxy's key; a record that vanished or was renamed comes back
                // empty and its proxy is removed, while a renamed record gets a new proxy in the
                // add pass.
                PbOptional<? extends AnStandbyMaster> anStandbyMaster = objects.anStandbyMasters().get(entry.getKey());

                if (hasStatus(anStandbyMaster) == false)
                {
                    // The event is offered before removal, so queues receive the proxy while the
                    // map still holds it.
                    offerAnStandbyMasterProxyUpdatedEventToQueues(AnStandbyMasterStatusIpcProxyUpdatedEvent.Type.REMOVED, entry.value());

                    extAnStandbyMasterProxiesUpdated.setAsserted();

                    it.remove();
                }
            }

            // REMOVE OLD AN-STANDBY-SLAVE PROXIES
            //-------------------------------------------------------
            for (Iterator<ReferenceCountedObjectMap.Entry<CsObjectRecordName, AnStandbySlaveStatusIpcProxy>> it = extAnStandbySlaveProxies.entrySet().iterator() ; it.hasNext() ; )
            {
                // Same removal pass for slaves, against the slave records of the same table.
                ReferenceCountedObjectMap.Entry<CsObjectRecordName, AnStandbySlaveStatusIpcProxy> entry = it.next();
                PbOptional<? extends AnStandbySlave> anStandbySlave = objects.anStandbySlaves().get(entry.getKey());

                // A record that still exists but turned fallback, disabled or disabled here is
                // removed just like a missing one.
                if (hasStatus(anStandbySlave) == false)
                {
                    offerAnStandbySlaveProxyUpdatedEventToQueues(AnStandbySlaveStatusIpcProxyUpdatedEvent.Type.REMOVED, entry.value());

                    extAnStandbySlaveProxiesUpdated.setAsserted();

                    it.remove();
                }
            }

            // ADD NEW AN-STANDBY-MASTER PROXIES
            //-------------------------------------------------------
            for (AnStandbyMaster anStandbyMaster : objects.anStandbyMasters())
            {
                // Only eligible records get a proxy; the same test drives removal, so a record
                // cannot be added and then removed in one run.
                if (hasStatus(anStandbyMaster) == true)
                {
                    // An existing proxy is kept as is across runs, with no event and no signal, so
                    // only genuine additions notify.
                    if (extAnStandbyMasterProxies.containsKey(anStandbyMaster.getName()) == false)
                    {
                        // The new proxy shares this service's product, session establisher and
                        // parent trace anchor factory, and is bound to the record name.
                        AnStandbyMasterStatusIpcProxy proxy = AnStandbyMasterStatusIpcProxy.newInstance(fixProduct, fixSessionEstablisher, anStandbyMaster.getName(), isTrs.parentAnchorFactory());
                        try
                        {
                            // The map takes the proxy; the local reference from newInstance is
                            // released in the finally block either way.
                            extAnStandbyMasterProxies.put(anStandbyMaster.getName(), proxy);

                            offerAnStandbyMasterProxyUpdatedEventToQueues(AnStandbyMasterStatusIpcProxyUpdatedEvent.Type.ADDED, proxy);

                            extAnStandbyMasterProxiesUpdated.setAsserted();
                        }
                        finally
                        {
                            // Runs even if put or the event offer throws, so the local reference
                            // never leaks.
                            References.cleanup(proxy);
                        }
                    }
                }
            }

            // ADD NEW AN-STANDBY-SLAVE PROXIES
            //-------------------------------------------------------
            for (AnStandbySlave anStandbySlave : objects.anStandbySlaves())
            {
                // Slave additions follow the same eligibility and duplicate rules as masters.
                if (hasStatus(anStandbySlave) == true)
                {
                    if (extAnStandbySlaveProxies.containsKey(anStandbySlave.getName()) == false)
                    {
                        // Built the same way as a master proxy, from the slave record's name.
                        AnStandbySlaveStatusIpcProxy proxy = AnStandbySlaveStatusIpcProxy.newInstance(fixProduct, fixSessionEstablisher, anStandbySlave.getName(), isTrs.parentAnchorFactory());
                        try
                        {
                            extAnStandbySlaveProxies.put(anStandbySlave.getName(), proxy);

                            offerAnStandbySlaveProxyUpdatedEventToQueues(AnStandbySlaveStatusIpcProxyUpdatedEvent.Type.ADDED, proxy);

                            extAnStandbySlaveProxiesUpdated.setAsserted();
                        }
                        finally
                        {
                            References.cleanup(proxy);
                        }
                    }
                }
            }

            // REPLACE ASSERTED SIGNALS WITH FRESH ONES
            //-------------------------------------------------------
            if (extAnStandbyMasterProxiesUpdated.isAsserted() == true)
            {
                // Replacing an asserted signal means signalables attached to it are not carried
                // over; each signal fires once and later listeners attach to the fresh one.
                extAnStandbyMasterProxiesUpdated = Signal.newInstance();
            }
            if (extAnStandbySlaveProxiesUpdated.isAsserted() == true)
            {
                extAnStandbySlaveProxiesUpdated = Signal.newInstance();
            }
        }

        //======================================================================================
        // CLEANUP
        //======================================================================================

        @Override
        protected void onReleaseImpl()
        {
            // Unregistering first stops configuration updates from scheduling this task while its
            // references are being released.
            fixCsConfigurationService.value().removeUpdatedSignalable(isTask.asSignalable());

            // Releases the references taken in the constructor; the configuration service is
            // released only after the unregister call above has used it.
            References.cleanup(fixSessionEstablisher);

            References.cleanup(fixCsConfigurationService);

            // Releasing the maps and sets hands back the proxies and queues they hold.
            References.cleanup(extAnStandbyMasterProxies);
            References.cleanup(extAnStandbyMasterProxyUpdatedEventQueues);
            References.cleanup(extAnStandbySlaveProxies);
            References.cleanup(extAnStandbySlaveProxyUpdatedEventQueues);

            // Base cleanup runs last, after this class has released everything it owns.
            super.onReleaseImpl();
        }

        //======================================================================================
        // INTERNAL
        //======================================================================================

        private void offerAnStandbyMasterProxyUpdatedEventToQueues(AnStandbyMasterStatusIpcProxyUpdatedEvent.Type type,
                                                                   AnStandbyMasterStatusIpcProxy proxy)
        {
            // With no queues registered, no event object is created at all.
            if (extAnStandbyMasterProxyUpdatedEventQueues.isEmpty() == false)
            {
                // One event instance carries the change type and proxy and is offered to every
                // queue in turn.
                AnStandbyMasterStatusIpcProxyUpdatedEvent updatedEvent = AnStandbyMasterStatusIpcProxyUpdatedEvent.newInstance(type,
                                                                                                                               proxy);
                try
                {
                    for (AnStandbyMasterStatusIpcProxyUpdatedEventQueue updatedEventQueue : extAnStandbyMasterProxyUpdatedEventQueues)
                    {
                        // Queues are visited in set order; an exception from one offer skips the
                        // remaining queues but still reaches the finally block.
                        updatedEventQueue.offer(updatedEvent);
                    }
                }
                finally
                {
                    // Drops this method's reference to the event once all offers are done.
                    References.cleanup(updatedEvent);
                }
            }
        }

        private void offerAnStandbySlaveProxyUpdatedEventToQueues(AnStandbySlaveStatusIpcProxyUpdatedEvent.Type type,
                                                                  AnStandbySlaveStatusIpcProxy proxy)
        {
            // Slave counterpart of the master offer, with the same empty-queue shortcut and
            // cleanup.
            if (extAnStandbySlaveProxyUpdatedEventQueues.isEmpty() == false)
            {
                AnStandbySlaveStatusIpcProxyUpdatedEvent updatedEvent = AnStandbySlaveStatusIpcProxyUpdatedEvent.newInstance(type,
                                                                                                                              proxy);
                try
                {
                    for (AnStandbySlaveStatusIpcProxyUpdatedEventQueue updatedEventQueue : extAnStandbySlaveProxyUpdatedEventQueues)
                    {
                        updatedEventQueue.offer(updatedEvent);
                    }
                }
                finally
                {
                    References.cleanup(updatedEvent);
                }
            }
        }

        /**
         * An absent record counts as not eligible, which is how missing records are removed.
         */
        private boolean hasStatus(PbOptional<? extends CsObjectRecord<?>> object)
        {
            PbArguments.checkNotNull(object, "object");

            // Short-circuit keeps get from being called on an empty optional.
            return object.isPresent() && hasStatus(object.get());
        }

        /**
         * Eligibility rule shared by the removal and addition passes for both masters and slaves.
         */
        private boolean hasStatus(CsObjectRecord<?> object)
        {
            PbArguments.checkNotNull(object, "object");

            // All three must hold: for example enabled, not fallback but disabled here gives
            // false, so no proxy exists for that record.
            return object.isEnabled() && object.isFallback() == false && object.isDisabledHere() == false;
        }
    }
}
