/*
 * Keeps one shared CryVaultItemService per identifier and counts how many callers hold it, so
 * repeated retains reuse an instance until the matching releases bring the count back to zero. The
 * public class checks that it is not released and passes each call to the nested Imp under a
 * monitor. Imp keeps the count, the item service and a per-identifier part lock in three maps kept
 * in step. Each part lock is added to one composite lock coroutine built over the config service,
 * and the task's run step drives that coroutine until a halt completes.
 */
package de.galberex.xzwo_system.cry;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.lock.LockCompositeCoroutine;
import de.galberex.xzwo_system.lock.LockDelegatingLowLevelLock;
import de.galberex.xzwo_system.lock.LockLowLevelLock;
import de.galberex.xzwo_system.lock.LockLowLevelLockMap;

import java.util.HashMap;

public final class CryVaultItemsService extends AsyncHaltTaskTemplate {

    public static final ReferenceCountedObjectSort SORT =ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, CryVaultItemsService.class);

    /**
     * The finally block drops this method's own reference to imp whether the constructor returns
     * or throws.
     */
    public static CryVaultItemsService newInstance(final CryVaultConfigService vaultConfigService, final TraceAnchorFactory parentAnchorFactory) {
        final Imp imp = new Imp(vaultConfigService, parentAnchorFactory);
        try {
            return new CryVaultItemsService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Callers must pair each retain with a releaseItemService call for the same identifier, since
     * only the count reaching zero removes the service.
     */
    public CryVaultItemService retainItemService(final PbIdentifier identifier) {
        final CryVaultItemService result;

        synchronized (isMonitor) {
            this.checkReleased();

            result = this.imp().retainItemService(identifier);
        }
        return result;
    }

    /**
     * The boolean from Imp, true only when the last holder released, is discarded here.
     */
    public void releaseItemService(final PbIdentifier identifier) {
        synchronized (isMonitor) {
            this.checkReleased();

            this.imp().releaseItemService(identifier);
        }
    }

    private CryVaultItemsService(final Imp imp) {
        super(SORT, imp);
    }

    private Imp imp() {
        return (Imp) this.imp;
    }

    /**
     * Instances are only reached through the outer service, which checks its released state before
     * each call.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

        private final CryVaultConfigService fixVaultConfigService;
        private final LockCompositeCoroutine fixCompositeLockCoroutine;
        private final PbIdentifier fixLowLevelLockIdentifier;

        /**
         * The three maps share one key set: an identifier is in all of them or in none, with a
         * count of at least 1.
         */
        private final HashMap<PbIdentifier, Integer> intItemServiceRefCountMap = new HashMap<>();
        private final LockLowLevelLockMap.Builder intItemServiceLowLevelLock = LockLowLevelLockMap.Builder.newInstance();
        private final CryVaultItemServiceMap.Builder intItemServiceMap = CryVaultItemServiceMap.Builder.newInstance();

        /**
         * The config service is retained before use, so the cleanup in onReleaseImpl balances it.
         */
        private Imp(final CryVaultConfigService vaultConfigService, final TraceAnchorFactory parentAnchorFactory) {
            super(SORT, CryVaultItemsService.class, parentAnchorFactory);

            PbArguments.checkNotNull(vaultConfigService, "vaultConfigService");

            this.fixVaultConfigService = References.retain(vaultConfigService);
            this.fixVaultConfigService.completeAnchor(this.isTrs.parentAnchorFactory());

            // The delegating lock is needed only to build the coroutine and read its identifier;
            // the local reference is dropped even if either step throws.
            final LockDelegatingLowLevelLock lowLevelLock = LockDelegatingLowLevelLock.newInstance(this.fixVaultConfigService);
            try {
                this.fixCompositeLockCoroutine = LockCompositeCoroutine.newInstance(this.isTrs, this.isTask, lowLevelLock);
                this.fixLowLevelLockIdentifier = lowLevelLock.getIdentifier();
            } finally {
                References.cleanup(lowLevelLock);
            }
        }

        public CryVaultItemService retainItemService(final PbIdentifier identifier) {
            final String trsMethod = "retainItemService";

            CryVaultItemService result = null;

            PbArguments.checkNotNull(identifier, "identifier");

            synchronized (this.isMonitor) {
                this.checkReleased();

                final Integer refCount = this.intItemServiceRefCountMap.get(identifier);
                // A known identifier reuses the stored service and only raises its count, e.g. 2
                // becomes 3.
                if (refCount != null) {
                    PbAsserts.assertGreater(refCount.intValue(), "refCount.intValue()", 0, "0");
                    final PbOptional<CryVaultItemService> itemService = this.intItemServiceMap.get(identifier);
                    PbAsserts.assertPresent(itemService, "itemService");

                    // Fails before the put if the count is already Integer.MAX_VALUE, so it cannot
                    // wrap to a negative value.
                    PbIntegers.assertAddOk(refCount, "refCount", 1, "1");
                    this.intItemServiceRefCountMap.put(identifier, refCount + 1);

                    this.isTrs.appendFmt(this.getClass(), trsMethod, "Identifier: %s, RC: %d", identifier, refCount + 1);

                    result = itemService.get();
                } else {
                    // First retain: a new part lock is added to the composite coroutine and handed
                    // to the new item service along with the delegating lock's identifier.
                    final LockLowLevelLock partLowLevelLock = this.fixCompositeLockCoroutine.addPartLowLevelLock();
                    try {
                        final CryVaultItemService itemService = CryVaultItemService.newInstance(this.fixVaultConfigService, identifier, partLowLevelLock, this.fixLowLevelLockIdentifier, this.isTrs.parentAnchorFactory());
                        try {
                            this.intItemServiceLowLevelLock.put(identifier, partLowLevelLock);
                            this.intItemServiceMap.put(identifier, itemService);
                            this.intItemServiceRefCountMap.put(identifier, 1);

                            this.isTrs.appendFmt(this.getClass(), trsMethod, "Identifier: %s, RC: 1", identifier);

                            // The returned reference is retained separately from the creation
                            // reference, which the finally block below drops.
                            result = References.retain(itemService);
                        } finally {
                            References.cleanup(itemService);
                        }
                    } finally {
                        References.cleanup(partLowLevelLock);
                    }
                }
            }
            return result;
        }

        /**
         * Returns true only when this call removed the entry; an identifier never retained, null
         * included, leaves state unchanged and returns false.
         */
        public boolean releaseItemService(final PbIdentifier identifier) {
            final String trsMethod = "releaseItemService";

            boolean result = false;

            synchronized (this.isMonitor) {
                this.checkReleased();

                final Integer refCount = this.intItemServiceRefCountMap.get(identifier);
                if (refCount != null) {
                    PbAsserts.assertGreater(refCount.intValue(), "refCount.intValue()", 0, "0");
                    // With a count of 1 the entry is removed from all three maps and its part lock
                    // is taken out of the coroutine; with 3 the count just becomes 2.
                    if (refCount - 1 == 0) {
                        this.intItemServiceRefCountMap.remove(identifier);

                        final boolean serviceRemoved = this.intItemServiceMap.remove(identifier);
                        PbAsserts.assertTrue(serviceRemoved, "serviceRemoved");

                        final PbOptional<LockLowLevelLock> partLowLevelLock = this.intItemServiceLowLevelLock.removeAndGet(identifier);
                        try {
                            PbAsserts.assertPresent(partLowLevelLock, "partLowLevelLock");
                            this.fixCompositeLockCoroutine.removePartLowLevelLock(partLowLevelLock.get());
                        } finally {
                            // Drops the optional's hold on the removed part lock after the
                            // coroutine no longer uses it, even if the assert or removal throws.
                            References.cleanup(partLowLevelLock);
                        }

                        this.isTrs.appendFmt(this.getClass(), trsMethod, "Identifier: %s, RC: 0", identifier);
                        result = true;
                    } else {
                        this.intItemServiceRefCountMap.put(identifier, refCount - 1);

                        this.isTrs.appendFmt(this.getClass(), trsMethod, "Identifier: %s, RC: %d", identifier, refCount - 1);
                    }
                }
            }
            return result;
        }

        @Override
        protected void startImpl() {
            // Starting does one run step at once instead of waiting for the first scheduled run.
            this.runImpl();
        }

        @Override
        protected void runImpl() {
            // Once an external halt is requested the coroutine is told to halt, and the task halts
            // only when process returns true; until then it stays running.
            if (this.extHalt) {
                this.fixCompositeLockCoroutine.setHalt2();
                if (this.fixCompositeLockCoroutine.process()) {
                    this.haltTask();
                }
            } else {
                this.fixCompositeLockCoroutine.processAndAssertRunning();
            }
        }

        @Override
        protected void onReleaseImpl() {
            // Balances the retain in the constructor and drops both maps before the superclass
            // release runs.
            References.cleanup(this.fixVaultConfigService);
            References.cleanup(this.intItemServiceLowLevelLock);
            References.cleanup(this.intItemServiceMap);

            super.onReleaseImpl();
        }
    }
}
