/*
 * Keeps one hot standby status proxy per hot standby object found in the working-copy
 * configuration, and tells listeners when proxies come or go. The public class only takes
 * isMonitor, checks it is not released and forwards to Imp; Imp's runImpl does the real work on
 * the task. Callers change the ext fields under the monitor and schedule the task; runImpl then
 * copies extOtherBackends into intOtherBackends, pushes it to every proxy, and reconciles the
 * proxy map with the config's hot standbys. Each change is reported as an ADDED or REMOVED event
 * to registered queues and by asserting a signal.
 */
package de.galberex.anfe.backend.anynode.object_table_status;

import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.anynode_session.AnynodeConfigWorkingCopyService;
import de.galberex.anfe.backend.BackendSet;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.cs.CsObjectTableStatusService;

import java.util.Iterator;

public final class AnynodeConfigObjectTableStatusService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, AnynodeConfigObjectTableStatusService.class);

    /**
     * Builds the Imp and hands it to the wrapper through super(SORT, imp); the factory's own
     * reference to imp is dropped in the finally block whether construction succeeds or throws.
     */
    public static AnynodeConfigObjectTableStatusService newInstance(
        XzwoSystemSessionEstablisher anynodeSessionEstablisher,
        CsObjectTableStatusService anynodeCsObjectTableStatusService,
        AnynodeConfigService anynodeConfigService,
        AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
        AnynodeHotStandbyStatusIpcProxyLogGuard logGuard,
        TraceAnchorFactory anchorFactory)
    {
        Imp imp = new Imp(
            anynodeSessionEstablisher,
            anynodeCsObjectTableStatusService,
            anynodeConfigService,
            anynodeConfigWorkingCopyService,
            logGuard,
            anchorFactory);
        try {
            return new AnynodeConfigObjectTableStatusService(imp);
        }
        finally {
            References.cleanup(imp);
        }
    }

    private AnynodeConfigObjectTableStatusService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the proxy registered for objectName, or an empty PbOptional when the last run of
     * runImpl found no hot standby of that name; proxies are only added by runImpl, so none exist
     * before the task has run.
     */
    public PbOptional<AnynodeHotStandbyStatusIpcProxy> getHotStandbyProxy(CsObjectRecordName objectName) {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getHotStandbyProxy(objectName);
        }
    }

    public void addHotStandbyProxyUpdatedEventQueue(AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addHotStandbyProxyUpdatedEventQueue(queue);
        }
    }

    public void removeHotStandbyProxyUpdatedEventQueue(AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue queue) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeHotStandbyProxyUpdatedEventQueue(queue);
        }
    }

    public void addHotStandbyProxiesUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().addHotStandbyProxiesUpdatedSignalable(signalable);
        }
    }

    public void removeHotStandbyProxiesUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();
            imp().removeHotStandbyProxiesUpdatedSignalable(signalable);
        }
    }

    /**
     * Only records the new set and schedules the task; existing proxies receive it on a later run
     * of runImpl, not before this call returns.
     */
    public void setOtherBackends(BackendSet otherBackends) {
        synchronized (isMonitor) {
            checkReleased();
            imp().setOtherBackends(otherBackends);
        }
    }

    public void delOtherBackends() {
        synchronized (isMonitor) {
            checkReleased();
            imp().delOtherBackends();
        }
    }

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds the state the task works on: the fix fields are services retained for the whole
     * lifetime, intOtherBackends is the backend set last applied to the proxies, and the ext
     * fields are shared with callers and changed under isMonitor.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;
        private final CsObjectTableStatusService fixAnynodeCsObjectTableStatusService;
        private final AnynodeConfigService fixAnynodeConfigService;
        private final AnynodeConfigWorkingCopyService fixAnynodeConfigWorkingCopyService;
        private final AnynodeHotStandbyStatusIpcProxyLogGuard fixLogGuard;

        /**
         * Last backend set pushed to the proxies; runImpl compares it with extOtherBackends to
         * detect a change.
         */
        private BackendSet intOtherBackends;
        private final CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap.Builder extHotStandbyProxies;
        private final ReferenceCountedObjectSet.Builder<AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue> extHotStandbyProxyUpdatedEventQueues;
        /**
         * Not final because runImpl swaps in a new Signal after a run that asserted it.
         */
        private Signal extHotStandbyProxiesUpdated;
        private BackendSet extOtherBackends;

        private Imp(
            XzwoSystemSessionEstablisher anynodeSessionEstablisher,
            CsObjectTableStatusService anynodeCsObjectTableStatusService,
            AnynodeConfigService anynodeConfigService,
            AnynodeConfigWorkingCopyService anynodeConfigWorkingCopyService,
            AnynodeHotStandbyStatusIpcProxyLogGuard logGuard,
            TraceAnchorFactory anchorFactory)
        {
            super(SORT, AnynodeConfigObjectTableStatusService.class, anchorFactory);
            {
                // Both backend fields start on the same empty set, so the first run of runImpl
                // sees no backend change until setOtherBackends or delOtherBackends is called.
                this.intOtherBackends = BackendSet.newEmptyInstance();
                this.extHotStandbyProxies = CsObjectRecordNameToAnynodeHotStandbyStatusIpcProxyMap.Builder.newInstance();
                this.extHotStandbyProxyUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
                this.extHotStandbyProxiesUpdated = Signal.newInstance();
                this.extOtherBackends = References.retain(intOtherBackends);
            }
            {
                PbArguments.checkNotNull(anynodeSessionEstablisher, "anynodeSessionEstablisher");
                PbArguments.checkNotNull(anynodeCsObjectTableStatusService, "anynodeCsObjectTableStatusService");
                PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
                PbArguments.checkNotNull(anynodeConfigWorkingCopyService, "anynodeConfigWorkingCopyService");
                PbArguments.checkNotNull(logGuard, "logGuard");
            }
            // Each service is retained for the lifetime of Imp and its trace anchor is completed
            // under this task's parent anchor factory; logGuard is only retained. All are released
            // in onReleaseImpl.
            this.fixAnynodeSessionEstablisher = References.retain(anynodeSessionEstablisher);
            this.fixAnynodeSessionEstablisher.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixAnynodeCsObjectTableStatusService = References.retain(anynodeCsObjectTableStatusService);
            this.fixAnynodeCsObjectTableStatusService.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            this.fixAnynodeConfigService.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixAnynodeConfigWorkingCopyService = References.retain(anynodeConfigWorkingCopyService);
            this.fixAnynodeConfigWorkingCopyService.completeAnchor(this.isTrs.parentAnchorFactory());
            this.fixLogGuard = References.retain(logGuard);
        }

        public final PbOptional<AnynodeHotStandbyStatusIpcProxy> getHotStandbyProxy(CsObjectRecordName objectName) {
            PbArguments.checkNotNull(objectName, "objectName");
            synchronized (isMonitor) {
                checkReleased();
                return extHotStandbyProxies.get(objectName);
            }
        }

        public void addHotStandbyProxyUpdatedEventQueue(AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                extHotStandbyProxyUpdatedEventQueues.add(queue);
            }
        }

        public void removeHotStandbyProxyUpdatedEventQueue(AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue queue) {
            synchronized (isMonitor) {
                checkReleased();
                extHotStandbyProxyUpdatedEventQueues.remove(queue);
            }
        }

        public void addHotStandbyProxiesUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extHotStandbyProxiesUpdated.addSignalable(signalable);
            }
        }

        public void removeHotStandbyProxiesUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();
                extHotStandbyProxiesUpdated.removeSignalable(signalable);
            }
        }

        public void setOtherBackends(BackendSet otherBackends) {
            synchronized (isMonitor) {
                checkReleased();
                // References.copy replaces the held set with otherBackends; scheduling makes
                // runImpl compare it against intOtherBackends and forward it to the proxies.
                this.extOtherBackends = References.copy(this.extOtherBackends, otherBackends);
                this.isTask.schedule();
            }
        }

        public void delOtherBackends() {
            synchronized (isMonitor) {
                checkReleased();
                // References.set installs a fresh empty set, which runImpl then compares against
                // intOtherBackends like any other value.
                this.extOtherBackends = References.set(this.extOtherBackends, BackendSet.newEmptyInstance());
                this.isTask.schedule();
            }
        }

        @Override
        protected void startImpl() {
            // The first run builds the proxies from the current config and registers the task for
            // config updates.
            this.isTask.schedule();
        }

        @Override
        protected void runImpl() {
            final String trsMethod = "runImpl";

            // Halt is checked before any work, so a halted task neither touches proxies nor
            // registers again for config updates.
            if (extHalt) {
                haltTask();
                return;
            }

            // Update hot standby proxy configuration.
            if (!this.intOtherBackends.equals(this.extOtherBackends)) {
                isTrs.append(getClass(), trsMethod, "Backends changed.");
                // The copy happens before the loop so every existing proxy receives the same set;
                // proxies created later in this run get extOtherBackends directly.
                this.intOtherBackends = References.copy(this.intOtherBackends, this.extOtherBackends);

                for (AnynodeHotStandbyStatusIpcProxy proxy : extHotStandbyProxies.values()) {
                    proxy.setOtherBackends(this.intOtherBackends);
                }
            }

            // Synchronize hot standby proxies with config.
            {
                // Re-run whenever the config is updated.
                fixAnynodeConfigWorkingCopyService.addConfigUpdatedSignalable(isTask.asSignalable());

                // The registration above happens on every run and is undone only in onReleaseImpl.
                // With no config present the object table is empty, so every existing proxy is
                // removed below.
                PbOptional<AnynodeConfigSystemData> config = fixAnynodeConfigWorkingCopyService.getConfig().getValue0();
                ConfigStatusObjectTable objects = config.isPresent() ? config.get().getData().getObjects() : ConfigStatusObjectTable.getEmptyInstance();
                // Remove old hot standby proxies objects.
                {
                    // Entries are removed through the iterator while walking the map. Example:
                    // config hot standbys A and B, map holding B and C: C gets a REMOVED event
                    // here, A an ADDED event below, and B keeps its proxy.
                    Iterator<PbRcBaseObjectMap.Entry<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy>> it = extHotStandbyProxies.entrySet().iterator();
                    while (it.hasNext()) {
                        PbRcBaseObjectMap.Entry<CsObjectRecordName, AnynodeHotStandbyStatusIpcProxy> entry = it.next();
                        CsObjectRecordName objectName = entry.getKey();
                        if (!objects.hotStandbys().contains(objectName)) {
                            // Notify queues and remove proxy.
                            offerHotStandbyProxyUpdatedEventToQueues(AnynodeHotStandbyStatusIpcProxyUpdatedEvent.Type.REMOVED, entry.value());
                            // The event is offered before it.remove, while the map still holds the
                            // proxy. The signal is swapped only at the end of the run, so several
                            // changes in one run give a single assertion.
                            extHotStandbyProxiesUpdated.setAsserted();
                            it.remove();
                        }
                    }
                }
                // Add new hot standby proxies.
                {
                    for (HotStandby object : objects.hotStandbys()) {
                        // Only names missing from the map get a proxy, so a hot standby already
                        // tracked keeps its proxy across runs.
                        if (!extHotStandbyProxies.containsKey(object.getName())) {
                            // Create and add proxy.
                            AnynodeHotStandbyStatusIpcProxy proxy = AnynodeHotStandbyStatusIpcProxy.newInstance(
                                fixAnynodeSessionEstablisher,
                                fixAnynodeCsObjectTableStatusService,
                                fixAnynodeConfigService,
                                fixAnynodeConfigWorkingCopyService,
                                object.getName(),
                                this.extOtherBackends,
                                this.fixLogGuard,
                                this.isTrs.parentAnchorFactory());
                            try {
                                extHotStandbyProxies.put(object.getName(), proxy);
                                offerHotStandbyProxyUpdatedEventToQueues(AnynodeHotStandbyStatusIpcProxyUpdatedEvent.Type.ADDED, proxy);
                                extHotStandbyProxiesUpdated.setAsserted();
                            }
                            finally {
                                // Releases the reference returned by newInstance once the proxy is
                                // in the map and offered to the queues; the finally also runs if
                                // put or offering throws.
                                References.cleanup(proxy);
                            }
                        }
                    }
                }
                // Replace the asserted proxies updated signal by a fresh one.
                if (extHotStandbyProxiesUpdated.isAsserted()) {
                    // The new Signal starts unasserted and without the signalables added to the
                    // old one, so a listener must call addHotStandbyProxiesUpdatedSignalable again
                    // to hear of the next change.
                    extHotStandbyProxiesUpdated = Signal.newInstance();
                }
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Unregisters the task from config updates first, undoing the registration made in
            // each run, before the service it is registered on is released below.
            fixAnynodeConfigWorkingCopyService.removeConfigUpdatedSignalable(isTask.asSignalable());

            // Release all fix references.
            References.cleanup(this.fixAnynodeSessionEstablisher);
            References.cleanup(this.fixAnynodeCsObjectTableStatusService);
            References.cleanup(this.fixAnynodeConfigService);
            References.cleanup(this.fixAnynodeConfigWorkingCopyService);
            References.cleanup(this.fixLogGuard);
            // Release all internal references.
            References.cleanup(intOtherBackends);
            // Release extState references.
            References.cleanup(extHotStandbyProxies);
            References.cleanup(extHotStandbyProxyUpdatedEventQueues);
            References.cleanup(extOtherBackends);
            super.onReleaseImpl();
        }

        /**
         * Creates no event when no queue is registered; otherwise one event object is offered to
         * every queue and then released in finally, also if an offer throws.
         */
        private void offerHotStandbyProxyUpdatedEventToQueues(AnynodeHotStandbyStatusIpcProxyUpdatedEvent.Type type, AnynodeHotStandbyStatusIpcProxy proxy) {
            if (!this.extHotStandbyProxyUpdatedEventQueues.isEmpty()) {
                // Create update status event.
                AnynodeHotStandbyStatusIpcProxyUpdatedEvent event = AnynodeHotStandbyStatusIpcProxyUpdatedEvent.newInstance(type, proxy);
                try {
                    // Offer to all queues.
                    for (AnynodeHotStandbyStatusIpcProxyUpdatedEventQueue queue : this.extHotStandbyProxyUpdatedEventQueues) {
                        queue.offer(event);
                    }
                }
                finally {
                    References.cleanup(event);
                }
            }
        }

    }

}
