/*
 * Keeps a live map of application-user entities in step with a map of entity options read from an
 * options provider. The public service wraps a private Imp. Each public call locks the shared
 * monitor, rejects use after release and then hands the call to Imp. Imp runs as an asynchronous
 * task: each run either halts or reconciles the entity map with the current options. After a
 * change it drops the cached snapshot and asserts a signal to tell observers.
 */
package de.galberex.usr.app_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.local.UsrLocalUserName;

import java.util.Iterator;
import java.util.Map;

/**
 * Implements functionality to build and update a {@link UsrAppUserEntityMap}
 * from a {@link UsrAppUserEntityOptionsMap} read from an options provider.
 * <p>
 * Use {@link #getMap()} to retrieve the current map of application users.
 */
public final class UsrAppUserEntityMapService extends AsyncHaltTaskTemplate {

    /**
     * Creates the Imp, hands it to the service and then releases the local Imp reference in a
     * finally block, so that reference is dropped even if the constructor throws.
     */
    public static UsrAppUserEntityMapService newInstance(PbRcContextMap contextDb,
            UsrAppUserEntityOptionsMapProvider optionsProvider, UsrAppUserPluginUnifiedFactoryMap pluginFactories,
            TraceAnchorFactory anchorFactory) {

        final Imp imp = new Imp(contextDb, optionsProvider, pluginFactories, anchorFactory);
        try {
            return new UsrAppUserEntityMapService(imp);

        } finally {
            References.cleanup(imp);
        }
    }

    private UsrAppUserEntityMapService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the options provider without retaining it, so the caller must not clean it up.
     * Compare getOptionsProvider, which retains.
     */
    public UsrAppUserEntityOptionsMapProvider optionsProvider() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().optionsProvider();
        }
    }

    /**
     * Returns a retained reference that the caller must clean up.
     */
    public UsrAppUserEntityOptionsMapProvider getOptionsProvider() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getOptionsProvider();
        }
    }

    public boolean containsEntity(PbIdentifier entityId) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().containsEntity(entityId);
        }
    }

    public PbOptional<UsrAppUserEntity> getEntity(PbIdentifier entityId) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getEntity(entityId);
        }
    }

    /**
     * Returns the first entity whose local user name equals the argument. Returns empty if there
     * is no match.
     */
    public PbOptional<UsrAppUserEntity> findFirst(UsrLocalUserName localUser) {
        synchronized (isMonitor) {
            checkReleased();

            return imp().findFirst(localUser);
        }
    }

    /**
     * The returned map is retained for the caller and must be cleaned up by the caller.
     */
    public UsrAppUserEntityMap getMap() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getMap();
        }
    }

    /**
     * The signalable is attached to the current update signal only. An update replaces that
     * signal, so a signalable added before the update is not on the new one.
     */
    public void addMapUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addMapUpdatedSignalable(signalable);
        }
    }

    public void removeMapUpdatedSignalable(Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeMapUpdatedSignalable(signalable);
        }
    }

    /**
     * The superclass keeps the implementation as its base type; this cast recovers the Imp that
     * newInstance always passes in.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE,
            UsrAppUserEntityMapService.class);

    /**
     * Owns all mutable state. Every public method takes isMonitor before touching intMap, extMap
     * or the signal.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE,
                UsrAppUserEntityMapService.Imp.class);

        private Imp(PbRcContextMap contextDb, UsrAppUserEntityOptionsMapProvider optionsProvider,
                UsrAppUserPluginUnifiedFactoryMap pluginFactories, TraceAnchorFactory anchorFactory) {

            super(SORT, UsrAppUserEntityMapService.class, anchorFactory);

            PbArguments.checkNotNull(contextDb, "contextDb");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(pluginFactories, "pluginFactories");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Each retained reference is released again in onReleaseImpl.
            fixContextDb = References.retain(contextDb);
            fixOptionsProvider = References.retain(optionsProvider);
            fixPluginFactories = References.retain(pluginFactories);
        }

        public UsrAppUserEntityOptionsMapProvider optionsProvider() {
            synchronized (isMonitor) {
                checkReleased();

                return fixOptionsProvider;
            }
        }

        public UsrAppUserEntityOptionsMapProvider getOptionsProvider() {
            synchronized (isMonitor) {
                checkReleased();

                return References.retain(fixOptionsProvider);
            }
        }

        public boolean containsEntity(PbIdentifier entityId) {
            synchronized (isMonitor) {
                checkReleased();

                return intMap.containsKey(entityId);
            }
        }

        public PbOptional<UsrAppUserEntity> getEntity(PbIdentifier entityId) {
            synchronized (isMonitor) {
                checkReleased();

                return intMap.get(entityId);
            }
        }

        /**
         * Scans every entity in the map's iteration order, so the cost is linear in the map size.
         * When several entities share a local user, only the first one found is returned.
         */
        public PbOptional<UsrAppUserEntity> findFirst(UsrLocalUserName localUser) {
            synchronized (isMonitor) {
                checkReleased();

                for (UsrAppUserEntity entity : intMap.values()) {
                    // Entities without a local user name are skipped.
                    final PbOptional<UsrLocalUserName> entityLocalUser = entity.user().getLocalUserName();
                    if (entityLocalUser.isPresent() && entityLocalUser.get().equals(localUser)) {
                        return PbOptional.of(entity);
                    }
                }

                return PbOptional.empty();
            }
        }

        public UsrAppUserEntityMap getMap() {
            synchronized (isMonitor) {
                checkReleased();

                // The snapshot is built lazily and cached until the next map change unsets it.
                // Repeated calls between changes share one built map.
                if (extMap == null) {
                    extMap = intMap.build();
                }
                return References.retain(extMap);
            }
        }

        public void addMapUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extMapUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeMapUpdatedSignalable(Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                extMapUpdatedSignal.removeSignalable(signalable);
            }
        }

        protected void startImpl() {

            // Only schedules the task; the first reconciliation happens in runImpl.
            isTask.schedule();
        }

        protected void runImpl() {
            // A pending halt wins over reconciliation, so no map update is processed once a halt
            // is requested.
            if (extHalt) {
                haltTask();
            } else {
                processMapUpdate();
            }
        }

        protected void onReleaseImpl() {
            References.cleanup(fixContextDb);
            References.cleanup(fixOptionsProvider);
            References.cleanup(fixPluginFactories);

            References.cleanup(intMap);
            References.cleanupNullable(extMap);
        }

        private void processMapUpdate() {
            // The task's signalable is registered before the options are read, so a later change
            // to the options schedules the task to run again.
            fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());

            final UsrAppUserEntityOptionsMap optionsMap = fixOptionsProvider.getValue();

            // Stays false when both passes find nothing to change. In that case the cached
            // snapshot and the current signal are left as they are.
            boolean mapUpdated = false;

            // Step 1: Remove any entity identifiers from the map, which are not
            // in the options map anymore

            for (final Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, UsrAppUserEntity>> entryIter = intMap.entrySet()
                    .iterator(); entryIter.hasNext();) {

                final PbRcBaseObjectMap.Entry<PbIdentifier, UsrAppUserEntity> entryObj = entryIter.next();
                final PbIdentifier entityId = entryObj.getKey();

                // Example: options ids {a, b} and map ids {b, c}. This pass removes c and keeps b;
                // the next pass adds a. The result is {a, b} with mapUpdated set to true.
                if (!optionsMap.containsKey(entityId)) {
                    entryIter.remove();

                    mapUpdated = true;

                } else {
                    // NOTE: Currently no possibility to update the user entity.
                    // In order to do that, we need to observe the options
                    // provider of the user entity and update it.
                }
            }

            // Step 2: Add any new identifiers in the options map to the map,
            // assuming that there are no duplicate identifiers

            for (final Map.Entry<PbIdentifier, UsrAppUserEntityOptions> entryObj : optionsMap.entrySet()) {
                final PbIdentifier entityId = entryObj.getKey();
                final UsrAppUserEntityOptions entityOptions = entryObj.getValue();

                // Ids already present are left alone, so only new ids cost a construction.
                if (!intMap.containsKey(entityId)) {
                    // Builds a chain: the entity options provider, then the base user options
                    // provider, then the user, then the entity. Each try/finally releases its
                    // local reference in reverse order. If any construction throws, the objects
                    // already built are still released and intMap is not changed for this id.
                    final UsrAppUserEntityOptionsProvider entityOptionsProvider = UsrAppUserEntityOptionsMapProvider.MapEntryChildOptionsProvider
                            .newInstance(fixOptionsProvider, entityId, entityOptions);

                    try {
                        final UsrAppUserOptionsProvider userOptionsProvider = UsrAppUserEntityOptionsProvider.BaseChildOptionsProvider
                                .newInstance(entityOptionsProvider, entityOptions.getBase());

                        try {
                            final UsrAppUser user = UsrAppUser.newInstance(UsrAppUserKey.newInstance(entityId),
                                    userOptionsProvider, isTrs.parentAnchorFactory());

                            try {
                                final UsrAppUserEntity entity = UsrAppUserEntity.newInstance(fixContextDb,
                                        entityOptionsProvider, user, fixPluginFactories, isTrs.parentAnchorFactory());

                                try {
                                    intMap.put(entityId, entity);
                                    mapUpdated = true;

                                } finally {
                                    // Releasing the local entity reference after put relies on the
                                    // map holding its own reference.
                                    References.cleanup(entity);
                                }

                            } finally {
                                References.cleanup(user);
                            }

                        } finally {
                            References.cleanup(userOptionsProvider);
                        }

                    } finally {
                        References.cleanup(entityOptionsProvider);
                    }
                }

                //
                // NOTE: Currently no possibility to update the user entity. In
                // order to do that, we need to observe the options provider of
                // the user entity and update it.
                //
            }

            // Order matters: the stale snapshot is dropped before observers are told, so a getMap
            // call made in response builds a fresh map.
            if (mapUpdated) {
                extMap = References.unsetNullable(extMap);
                extMapUpdatedSignal.setAsserted();

                // A fresh, unasserted signal takes the place of the asserted one for the next
                // change. Observers have to register again to hear about later updates.
                extMapUpdatedSignal = Signal.newInstance();
            }
        }

        private final PbRcContextMap fixContextDb;
        private final UsrAppUserEntityOptionsMapProvider fixOptionsProvider;
        private final UsrAppUserPluginUnifiedFactoryMap fixPluginFactories;

        /**
         * Always present and mutated in place; it is the source for lookups and for building
         * snapshots.
         */
        private final UsrAppUserEntityMap.Builder intMap = UsrAppUserEntityMap.Builder.newInstance();
        /**
         * Null until getMap is first called, and null again after each change. That is why
         * onReleaseImpl cleans it up with the nullable form.
         */
        private UsrAppUserEntityMap extMap;
        private Signal extMapUpdatedSignal = Signal.newInstance();
    }
}
