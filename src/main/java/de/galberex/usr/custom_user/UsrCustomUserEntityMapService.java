/*
 * Keeps a map of custom user entities in step with the options map supplied by an options
 * provider, and runs that work as an asynchronous task. The public service class wraps a private
 * Imp: each public method takes the monitor, checks that the object is not released and delegates
 * to Imp. The task runs once when started and again whenever the options provider signals a new
 * value, and each run drops, creates and signals entities as needed. Readers get a lazily built
 * snapshot of the map, and listeners hear about changes through a signal that is asserted and then
 * replaced after each change.
 */
package de.galberex.usr.custom_user;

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

public final class UsrCustomUserEntityMapService extends AsyncHaltTaskTemplate {
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrCustomUserEntityMapService.class);

    /**
     * The finally releases this method's own reference to imp on both the normal and the
     * exceptional path.
     */
    public static UsrCustomUserEntityMapService newInstance(
            PbRcContextMap contextDb,
            UsrCustomUserEntityOptionsMapProvider optionsProvider,
            UsrCustomUserPluginUnifiedFactoryMap pluginFactories,
            TraceAnchorFactory anchorFactory) {
        Imp imp = new Imp(contextDb, optionsProvider, pluginFactories, anchorFactory);
        try {
            return new UsrCustomUserEntityMapService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    private UsrCustomUserEntityMapService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Returns the provider without retaining it, so the caller must not clean it up;
     * getOptionsProvider below is the retaining variant.
     */
    public UsrCustomUserEntityOptionsMapProvider optionsProvider() {
        UsrCustomUserEntityOptionsMapProvider result;
        synchronized (isMonitor) {
            checkReleased();
            result = imp().optionsProvider();
        }
        return result;
    }

    /**
     * The result is retained for the caller, who owns that reference and must clean it up.
     */
    public UsrCustomUserEntityOptionsMapProvider getOptionsProvider() {
        UsrCustomUserEntityOptionsMapProvider result;
        synchronized (isMonitor) {
            checkReleased();
            result = imp().getOptionsProvider();
        }
        return result;
    }

    public boolean containsEntity(PbIdentifier key) {
        boolean result;
        synchronized (isMonitor) {
            checkReleased();
            result = imp().containsEntity(key);
        }
        return result;
    }

    public PbOptional<UsrCustomUserEntity> getEntity(PbIdentifier key) {
        PbOptional<UsrCustomUserEntity> result;
        synchronized (isMonitor) {
            checkReleased();
            result = imp().getEntity(key);
        }
        return result;
    }

    /**
     * Returns the first entity, in the builder's iteration order, whose user has a local user name
     * equal to the argument; entities with no local user name never match, and the result is empty
     * if none match.
     */
    public PbOptional<UsrCustomUserEntity> findFirst(UsrLocalUserName localUserName) {
        PbOptional<UsrCustomUserEntity> result;
        synchronized (isMonitor) {
            checkReleased();
            result = imp().findFirst(localUserName);
        }
        return result;
    }

    /**
     * The returned snapshot is retained for the caller and does not change when the live map later
     * changes; call again after a map-updated signal to see new content.
     */
    public UsrCustomUserEntityMap getMap() {
        UsrCustomUserEntityMap result;
        synchronized (isMonitor) {
            checkReleased();
            result = imp().getMap();
        }
        return result;
    }

    /**
     * The signalable is added to the current signal only, so it is asserted at most once and must
     * be added again to hear about later changes.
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

    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds the live entity map and the task logic; all state below belongs to this object and is
     * released in onReleaseImpl.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Imp.class);

        /**
         * The three fix fields are retained in the constructor and released in onReleaseImpl.
         */
        private final PbRcContextMap fixContextDb;
        private final UsrCustomUserEntityOptionsMapProvider fixOptionsProvider;
        private final UsrCustomUserPluginUnifiedFactoryMap fixPluginFactories;

        /**
         * Live, mutable map from identifier to entity, changed only by processMapUpdate.
         */
        private final UsrCustomUserEntityMap.Builder intMap = UsrCustomUserEntityMap.Builder.newInstance();

        /**
         * Cached immutable snapshot of intMap, or null when none has been built since the last
         * change.
         */
        private UsrCustomUserEntityMap extMap;
        /**
         * Asserted once per map change and then swapped for a fresh instance, so each instance
         * fires at most once.
         */
        private Signal extMapUpdatedSignal = Signal.newInstance();

        private Imp(
                PbRcContextMap contextDb,
                UsrCustomUserEntityOptionsMapProvider optionsProvider,
                UsrCustomUserPluginUnifiedFactoryMap pluginFactories,
                TraceAnchorFactory anchorFactory) {
            super(SORT, UsrCustomUserEntityMapService.class, anchorFactory);
            PbArguments.checkNotNull(contextDb, "contextDb");
            PbArguments.checkNotNull(optionsProvider, "optionsProvider");
            PbArguments.checkNotNull(pluginFactories, "pluginFactories");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");
            // Each argument is retained here, so this object holds its own reference to each.
            this.fixContextDb = References.retain(contextDb);
            this.fixOptionsProvider = References.retain(optionsProvider);
            this.fixPluginFactories = References.retain(pluginFactories);
        }

        public UsrCustomUserEntityOptionsMapProvider optionsProvider() {
            UsrCustomUserEntityOptionsMapProvider result;
            synchronized (isMonitor) {
                checkReleased();
                result = fixOptionsProvider;
            }
            return result;
        }

        public UsrCustomUserEntityOptionsMapProvider getOptionsProvider() {
            UsrCustomUserEntityOptionsMapProvider result;
            synchronized (isMonitor) {
                checkReleased();
                result = References.retain(fixOptionsProvider);
            }
            return result;
        }

        public boolean containsEntity(PbIdentifier key) {
            boolean result;
            synchronized (isMonitor) {
                checkReleased();
                result = intMap.containsKey(key);
            }
            return result;
        }

        public PbOptional<UsrCustomUserEntity> getEntity(PbIdentifier key) {
            PbOptional<UsrCustomUserEntity> result;
            synchronized (isMonitor) {
                checkReleased();
                result = intMap.get(key);
            }
            return result;
        }

        public PbOptional<UsrCustomUserEntity> findFirst(UsrLocalUserName localUserName) {
            synchronized (isMonitor) {
                checkReleased();
                for (UsrCustomUserEntity entity : intMap.values()) {
                    PbOptional<UsrLocalUserName> entityLocalUserName = entity.user().getLocalUserName();
                    if (entityLocalUserName.isPresent() && entityLocalUserName.get().equals(localUserName)) {
                        return PbOptional.of(entity);
                    }
                }
            }
            return PbOptional.empty();
        }

        public UsrCustomUserEntityMap getMap() {
            UsrCustomUserEntityMap result;
            synchronized (isMonitor) {
                checkReleased();
                // Builds the snapshot only when none is cached; two getMap calls with no update in
                // between return the same snapshot, retained once per call.
                if (extMap == null) {
                    extMap = intMap.build();
                }
                result = References.retain(extMap);
            }
            return result;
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

        @Override
        protected void startImpl() {
            // Scheduling here makes the first run build the map from the options value current at
            // start.
            isTask.schedule();
        }

        @Override
        protected void runImpl() {
            // When a halt has been requested the task halts and skips the update.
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

        // Brings the entity map in line with the current options map and signals listeners on change.
        private void processMapUpdate() {
            // Registering before reading the value means an options change that lands after
            // getValue still reschedules the task, so no update falls between read and
            // registration.
            fixOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
            UsrCustomUserEntityOptionsMap newOptionsMap = fixOptionsProvider.getValue();
            boolean mapUpdated = false;

            // Removal pass: drops each entity whose key no longer appears in the new options map;
            // an entity whose key is still present is kept unchanged here, even if its options
            // value differs.
            Iterator<PbRcBaseObjectMap.Entry<PbIdentifier, UsrCustomUserEntity>> iterator = intMap.entrySet().iterator();
            while (iterator.hasNext()) {
                PbRcBaseObjectMap.Entry<PbIdentifier, UsrCustomUserEntity> entry = iterator.next();
                PbIdentifier key = entry.getKey();
                if (newOptionsMap.containsKey(key)) {
                    continue;
                }
                iterator.remove();
                mapUpdated = true;
            }

            // Adding pass: builds an entity for each options key not yet in intMap; for example,
            // with intMap keys {A, B} and option keys {B, C}, A was removed above, B is kept and C
            // is built here.
            for (Map.Entry<PbIdentifier, UsrCustomUserEntityOptions> optionsEntry : newOptionsMap.entrySet()) {
                PbIdentifier key = optionsEntry.getKey();
                UsrCustomUserEntityOptions optionsValue = optionsEntry.getValue();
                if (intMap.containsKey(key)) {
                    continue;
                }
                // Each object in this chain feeds the next: a child provider for this key, a child
                // provider for its base options, the user and then the entity; each finally
                // releases the local reference once the next step is done, and if a step throws,
                // the objects created so far are released.
                UsrCustomUserEntityOptionsProvider entityOptionsProvider =
                        UsrCustomUserEntityOptionsMapProvider.MapEntryChildOptionsProvider.newInstance(fixOptionsProvider, key, optionsValue);
                try {
                    UsrCustomUserOptionsProvider optionsProvider =
                            UsrCustomUserEntityOptionsProvider.BaseChildOptionsProvider.newInstance(entityOptionsProvider, optionsValue.getBase());
                    try {
                        UsrCustomUser user =
                                UsrCustomUser.newInstance(
                                        UsrCustomUserKey.newInstance(key), optionsProvider, isTrs.parentAnchorFactory());
                        try {
                            UsrCustomUserEntity entity =
                                    UsrCustomUserEntity.newInstance(
                                            fixContextDb,
                                            entityOptionsProvider,
                                            user,
                                            fixPluginFactories,
                                            isTrs.parentAnchorFactory());
                            try {
                                // The map keeps its own reference to the entity, so the local one
                                // is released in the finally below.
                                intMap.put(key, entity);
                                mapUpdated = true;
                            } finally {
                                References.cleanup(entity);
                            }
                        } finally {
                            References.cleanup(user);
                        }
                    } finally {
                        References.cleanup(optionsProvider);
                    }
                } finally {
                    References.cleanup(entityOptionsProvider);
                }
            }

            // On a change the cached snapshot is dropped so the next getMap rebuilds it, the
            // current signal is asserted to wake its listeners, and a fresh signal takes new
            // registrations; nothing happens if the map did not change.
            if (mapUpdated) {
                extMap = References.unsetNullable(extMap);
                extMapUpdatedSignal.setAsserted();
                extMapUpdatedSignal = Signal.newInstance();
            }
        }
    }
}
