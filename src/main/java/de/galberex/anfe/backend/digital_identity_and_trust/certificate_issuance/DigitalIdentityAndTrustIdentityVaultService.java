/*
 * Keeps one vault item, addressed by a fixed vault identifier, in line with the X.509 identity
 * that a certificate issuance holds, and publishes the resulting status and certificate chain as
 * an immutable state. The public class only guards calls and forwards them to the inner Imp task.
 * Imp.runImpl runs each time one of its signals fires. It registers the identifier for exclusive
 * use, rereads the issuance entry and the session, and restarts a SyncVaultCoroutine when any of
 * them changes. That coroutine reads the vault item and runs an UpdateVaultItemCoroutine to set or
 * delete it and then save the vault. All three share one state builder, which externalizeState
 * publishes.
 */
package de.galberex.anfe.backend.digital_identity_and_trust.certificate_issuance;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuance;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceKey;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceTableService;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateChainAndPrivateKey;
import de.galberex.ipc.IpcResponseErrorException;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.cry.vault.CryVaultItem;
import de.galberex.xzwo.cry.vault.CryVaultItemIdentity;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateChain;
import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * Public facade over the task. It holds no state of its own; every query and request goes through
 * imp() to the Imp instance that AsyncHaltTaskTemplate keeps.
 */
public final class DigitalIdentityAndTrustIdentityVaultService extends AsyncHaltTaskTemplate {

    /**
     * Type tag handed to the reference-counting base class so instances of this wrapper can be
     * told apart from the inner Imp, which has its own SORT.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, DigitalIdentityAndTrustIdentityVaultService.class);

    /**
     * Factory and only way to build the service. Imp's constructor rejects a null for any of the
     * seven service arguments, so a bad call fails before a wrapper exists.
     */
    public static DigitalIdentityAndTrustIdentityVaultService newInstance(
            DigitalIdentityAndTrustIdentityVaultIdentifierDb vaultIdentifierDb,
            XzwoSystemSessionEstablisher sessionEstablisher,
            CertificateIssuanceTableService certificateIssuanceTableService,
            AnynodeConfigService anynodeConfigService,
            CsObjectRecordName objectName,
            PbIdentifier vaultIdentifier,
            CertificateIssuanceKey certificateIssuanceKey,
            TraceAnchorFactory anchorFactory) {

        // Imp retains the session establisher, the issuance table service and the config service
        // itself. The caller keeps its own references.
        Imp imp = new Imp(
                vaultIdentifierDb,
                sessionEstablisher,
                certificateIssuanceTableService,
                anynodeConfigService,
                objectName,
                vaultIdentifier,
                certificateIssuanceKey,
                anchorFactory);
        try {
            return new DigitalIdentityAndTrustIdentityVaultService(imp);
        }
        finally {
            // Runs whether or not the wrapper constructor throws, so the factory's local reference
            // to imp is always dropped. When the wrapper was built, it keeps imp alive.
            References.cleanup(imp);
        }
    }

    /**
     * Private so that newInstance, which handles the local Imp reference, is the only entry point.
     */
    private DigitalIdentityAndTrustIdentityVaultService(Imp imp) {
        super(SORT, imp);
    }

    /**
     * Each public method below takes this wrapper's isMonitor, fails through checkReleased once
     * the wrapper is released, and forwards to Imp. Imp repeats the released check under its own
     * isMonitor.
     */
    public CsObjectRecordName getObjectName() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().getObjectName();
        }
    }

    public PbIdentifier getVaultIdentifier() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().getVaultIdentifier();
        }
    }

    public CertificateIssuanceKey getCertificateIssuanceKey() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().getCertificateIssuanceKey();
        }
    }

    /**
     * Starts the removal and end sequence. It returns at once; completion is observed through
     * isEnd or an end signalable.
     */
    public void removeVaultItemAndEnd() {
        synchronized(isMonitor) {
            checkReleased();
            imp().removeVaultItemAndEnd();
        }
    }

    /**
     * Returns the last published snapshot, not the builder that the coroutines mutate, so callers
     * never see a half-updated status and chain pair.
     */
    public DigitalIdentityAndTrustIdentityVaultServiceState getState() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().getState();
        }
    }

    /**
     * The signalable is attached to the current state signal only. externalizeState asserts that
     * signal and swaps in a fresh one, so a listener is told once and must re-register after
     * reading getState.
     */
    public void addStateUpdatedSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().addStateUpdatedSignalable(signalable);
        }
    }

    public void removeStateUpdatedSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().removeStateUpdatedSignalable(signalable);
        }
    }

    /**
     * Becomes true once the end signal is asserted, which happens only on the removal path in
     * runImpl. The end signal is final and never replaced, so the value never goes back to false.
     */
    public boolean isEnd() {
        synchronized(isMonitor) {
            checkReleased();
            return imp().isEnd();
        }
    }

    /**
     * Unlike the state signal, the end signal is never replaced, so a signalable added here stays
     * attached until removed.
     */
    public void addEndSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(Signalable signalable) {
        synchronized(isMonitor) {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * The base class stores the implementation with its base type; this cast is valid because the
     * only constructor passes an Imp.
     */
    private Imp imp() {
        return (Imp)imp;
    }

    /**
     * Task body holding all mutable state. The fix* fields are set once in the constructor; the
     * int* fields are working state for runImpl and the coroutines; the ext* fields are what
     * callers observe or request.
     */
    private static final class Imp extends AsyncHaltTaskTemplate.Imp {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * Only the three service fields are retained, and onReleaseImpl releases them. The
         * identifier db, object name, vault identifier and key are stored without retain.
         */
        private final DigitalIdentityAndTrustIdentityVaultIdentifierDb fixVaultIdentifierDb;
        private final XzwoSystemSessionEstablisher fixSessionEstablisher;
        private final CertificateIssuanceTableService fixCertificateIssuanceTableService;
        private final AnynodeConfigService fixAnynodeConfigService;
        private final CsObjectRecordName fixObjectName;
        private final PbIdentifier fixVaultIdentifier;
        private final CertificateIssuanceKey fixCertificateIssuanceKey;

        /**
         * Null means no wait for deregistration is pending. It is non-null only while an earlier
         * registration attempt has failed and the task waits for the identifier to be freed.
         */
        private Signal intVaultIdentifierDeregisteredSignal;
        /**
         * Null until runImpl first tries to register; then true or false. Once true it is never
         * re-evaluated.
         */
        private Boolean intVaultIdentifierRegistered;
        private Signal intCertificateIssuanceTableUpdatedSignal;
        /**
         * Null until first read, empty when the table has no entry for the key, present otherwise.
         * The sync chooses its status from this distinction.
         */
        private PbOptional<CertificateIssuance> intCertificateIssuance;
        private Signal intSessionUpdatedSignal;
        /**
         * Same three-way meaning as intCertificateIssuance: null means not yet read, empty means
         * no session.
         */
        private PbOptional<XzwoSystemSession> intSession;
        /**
         * Starts true so the first run evaluates the inputs and either publishes a status or
         * starts a sync, even when nothing changed yet.
         */
        private boolean intUpdateSyncVaultCoroutine = true;
        private SyncVaultCoroutine intSyncVaultCoroutine;
        private PbException intSyncVaultCoroutineError;
        /**
         * Created once when removal starts and kept non-null afterwards. This keeps the end
         * section from starting a second removal.
         */
        private UpdateVaultItemCoroutine intRemoveVaultItemCoroutine;
        /**
         * Shared by runImpl and both coroutines. Each writes status and chain here and then calls
         * externalizeState to publish them.
         */
        private DigitalIdentityAndTrustIdentityVaultServiceState.Builder intState = DigitalIdentityAndTrustIdentityVaultServiceState.Builder.newInstance();
        /**
         * Starts as the snapshot of an empty builder, so getState returns a value even before the
         * first run.
         */
        private DigitalIdentityAndTrustIdentityVaultServiceState extState = intState.build();
        /**
         * Not final because externalizeState replaces it after each assertion.
         */
        private Signal extStateUpdatedSignal = Signal.newInstance();
        /**
         * Set once by removeVaultItemAndEnd and never cleared. runImpl reads it to stop starting
         * syncs, halt a running one and begin removal.
         */
        private boolean extRemoveAndEnd;
        private final Signal extEndSignal = Signal.newInstance();

        private Imp(
                DigitalIdentityAndTrustIdentityVaultIdentifierDb vaultIdentifierDb,
                XzwoSystemSessionEstablisher sessionEstablisher,
                CertificateIssuanceTableService certificateIssuanceTableService,
                AnynodeConfigService anynodeConfigService,
                CsObjectRecordName objectName,
                PbIdentifier vaultIdentifier,
                CertificateIssuanceKey certificateIssuanceKey,
                TraceAnchorFactory anchorFactory) {

            // The wrapper class is passed for naming and tracing, and anchorFactory feeds isTrs,
            // which the lines below use.
            super(SORT, DigitalIdentityAndTrustIdentityVaultService.class, anchorFactory);

            // The anchor factory is not checked here; it goes straight to the base class.
            PbArguments.checkNotNull(vaultIdentifierDb, "vaultIdentifierDb");
            PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
            PbArguments.checkNotNull(certificateIssuanceTableService, "certificateIssuanceTableService");
            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(objectName, "objectName");
            PbArguments.checkNotNull(vaultIdentifier, "vaultIdentifier");
            PbArguments.checkNotNull(certificateIssuanceKey, "certificateIssuanceKey");

            this.fixVaultIdentifierDb = vaultIdentifierDb;
            // Each retained service gets its trace anchor completed from this task's parent anchor
            // factory, so its trace output is placed under this task.
            this.fixSessionEstablisher = References.retain(sessionEstablisher);
            fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
            this.fixCertificateIssuanceTableService = References.retain(certificateIssuanceTableService);
            fixCertificateIssuanceTableService.completeAnchor(isTrs.parentAnchorFactory());
            this.fixAnynodeConfigService = References.retain(anynodeConfigService);
            fixAnynodeConfigService.completeAnchor(isTrs.parentAnchorFactory());
            this.fixObjectName = objectName;
            // The fixed inputs are recorded as trace properties so a trace shows which object,
            // identifier and key this instance serves.
            isTrs.setProperty("objectName", fixObjectName);
            this.fixVaultIdentifier = vaultIdentifier;
            isTrs.setProperty("vaultIdentifier", fixVaultIdentifier);
            this.fixCertificateIssuanceKey = certificateIssuanceKey;
            isTrs.setProperty("certificateIssuanceKey", fixCertificateIssuanceKey);
        }

        public CsObjectRecordName getObjectName() {
            synchronized(isMonitor) {
                checkReleased();
                return fixObjectName;
            }
        }

        public PbIdentifier getVaultIdentifier() {
            synchronized(isMonitor) {
                checkReleased();
                return fixVaultIdentifier;
            }
        }

        public CertificateIssuanceKey getCertificateIssuanceKey() {
            synchronized(isMonitor) {
                checkReleased();
                return fixCertificateIssuanceKey;
            }
        }

        public void removeVaultItemAndEnd() {
            synchronized(isMonitor) {
                checkReleased();
                // Repeated calls are no-ops. The first call schedules the task, which finishes any
                // running sync, removes the vault item if it holds the identifier and then asserts
                // the end signal.
                if (extRemoveAndEnd) {
                    // ignore
                    return;
                }
                // Only set here and never reset, which is what makes the early return above
                // sufficient to ignore duplicates.
                extRemoveAndEnd = true;
                // Scheduling is needed because nothing else may wake the task. runImpl then sees
                // the flag, halts any sync and reaches the end section.
                isTask.schedule();
            }
        }

        /**
         * Returns the published snapshot; builder changes not yet passed through externalizeState
         * stay invisible.
         */
        public DigitalIdentityAndTrustIdentityVaultServiceState getState() {
            synchronized(isMonitor) {
                checkReleased();
                return extState;
            }
        }

        public void addStateUpdatedSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                extStateUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeStateUpdatedSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                extStateUpdatedSignal.removeSignalable(signalable);
            }
        }

        public boolean isEnd() {
            synchronized(isMonitor) {
                checkReleased();
                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(Signalable signalable) {
            synchronized(isMonitor) {
                checkReleased();
                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * The first run is an ordinary runImpl. Because every signal field is still null, it reads
         * and subscribes to all inputs.
         */
        @Override protected void startImpl() {
            runImpl();
        }

        /**
         * Runs on start and whenever the task is scheduled by one of its signals or by a
         * coroutine's pending result. It works in stages: refresh the inputs, replace or drive the
         * sync coroutine, then handle removal and halt. A stage that is still waiting returns
         * early, and the next run resumes it from the fields left behind.
         */
        @Override protected void runImpl() {
            final String trsMethod = "runImpl";

            // == intermediate signals ==
            boolean updateVaultIdentifierRegistration = false;
            // These local flags say that an input signal fired during this run, so its value must
            // be re-read even though a cached value exists.
            boolean updateCertificateIssuance = false;
            boolean updateSession = false;
            // A fired deregistration signal is consumed here. If registration fails again, a fresh
            // signal is created below.
            if (intVaultIdentifierDeregisteredSignal != null && intVaultIdentifierDeregisteredSignal.isAsserted()) {
                intVaultIdentifierDeregisteredSignal = null;
                updateVaultIdentifierRegistration = true;
            }
            // Registration is attempted on the first run, and later only when the deregistration
            // signal fired while still unregistered. For example, false on the first run, then the
            // signal fires, so updateVaultIdentifierRegistration is true and the attempt repeats.
            // A true result is never retried.
            if ((intVaultIdentifierRegistered == null || updateVaultIdentifierRegistration) && (intVaultIdentifierRegistered == null || !intVaultIdentifierRegistered)) {
                // Try to register the vault identifier for exclusive use.
                //
                intVaultIdentifierRegistered = fixVaultIdentifierDb.registerIdentifier(fixVaultIdentifier);
                if (intVaultIdentifierRegistered) {
                    // The registration was successful, additional signaling can be paused.
                    //
                    if (intVaultIdentifierDeregisteredSignal != null) {
                        // Both links are undone: the task no longer listens to the private signal,
                        // and the db no longer holds it.
                        intVaultIdentifierDeregisteredSignal.removeSignalable(isTask.asSignalable());
                        fixVaultIdentifierDb.removeIdentifierDeregisteredSignalable(fixVaultIdentifier, intVaultIdentifierDeregisteredSignal.asSignalable());
                        intVaultIdentifierDeregisteredSignal = null;
                    }
                    // Success flips the third condition checked in the sync section, so the sync
                    // must be re-evaluated.
                    intUpdateSyncVaultCoroutine = true;
                }
                else {
                    // The registration was not successful, therefore a deregistration signal is waited for.
                    //
                    if (intVaultIdentifierDeregisteredSignal == null) {
                        // The private signal is chained to the task. When the db asserts it, the
                        // task is scheduled, and the next run finds it asserted at the top of
                        // runImpl.
                        intVaultIdentifierDeregisteredSignal = Signal.newInstance();
                        intVaultIdentifierDeregisteredSignal.addSignalable(isTask.asSignalable());
                        fixVaultIdentifierDb.addIdentifierDeregisteredSignalable(fixVaultIdentifier, intVaultIdentifierDeregisteredSignal.asSignalable());
                    }
                }
            }
            // Signals stay asserted once fired, so each firing is consumed by replacing the signal
            // with a new one, subscribing it again and re-reading the entry. On the first run the
            // null check subscribes and reads.
            if (intCertificateIssuanceTableUpdatedSignal == null || intCertificateIssuanceTableUpdatedSignal.isAsserted()) {
                intCertificateIssuanceTableUpdatedSignal = Signal.newInstance();
                intCertificateIssuanceTableUpdatedSignal.addSignalable(isTask.asSignalable());
                fixCertificateIssuanceTableService.addMapUpdatedSignalable(intCertificateIssuanceTableUpdatedSignal.asSignalable());
                updateCertificateIssuance = true;
            }
            if (intCertificateIssuance == null || updateCertificateIssuance) {
                // The entry is fetched on each notification, but equals filters out notifications
                // that changed nothing, so the sync is not restarted needlessly.
                PbOptional<CertificateIssuance> certificateIssuance = fixCertificateIssuanceTableService.getMapEntry(fixCertificateIssuanceKey);
                try {
                    if (intCertificateIssuance == null || !intCertificateIssuance.equals(certificateIssuance)) {
                        // initOrCopy stores the new value in the field. The finally releases the
                        // local value that getMapEntry returned in every case, including when it
                        // was unchanged.
                        intCertificateIssuance = References.initOrCopy(intCertificateIssuance, certificateIssuance);
                        isTrs.append(getClass(), trsMethod, "Certificate issuance was updated.");
                        intUpdateSyncVaultCoroutine = true;
                    }
                }
                finally {
                    References.cleanup(certificateIssuance);
                }
            }
            // Same one-shot resubscribe pattern as the issuance table, applied to the session
            // establisher.
            if (intSessionUpdatedSignal == null || intSessionUpdatedSignal.isAsserted()) {
                intSessionUpdatedSignal = Signal.newInstance();
                intSessionUpdatedSignal.addSignalable(isTask.asSignalable());
                fixSessionEstablisher.addSessionUpdatedSignalable(intSessionUpdatedSignal.asSignalable());
                updateSession = true;
            }
            if (intSession == null || updateSession) {
                // As with the issuance, only a changed session restarts the sync; the local value
                // is released in the finally.
                PbOptional<XzwoSystemSession> session = fixSessionEstablisher.getSession();
                try {
                    if (intSession == null || !intSession.equals(session)) {
                        intSession = References.initOrCopy(intSession, session);
                        isTrs.append(getClass(), trsMethod, "Session was updated.");
                        intUpdateSyncVaultCoroutine = true;
                    }
                }
                finally {
                    References.cleanup(session);
                }
            }

            // == sync with vault ==
            if (intUpdateSyncVaultCoroutine) {
                // The old coroutine is halted before a new one is considered. If it has not
                // finished, runImpl returns with intUpdateSyncVaultCoroutine still true and
                // retries on the next run.
                if (intSyncVaultCoroutine != null) {
                    intSyncVaultCoroutine.setHalt();
                    if (!intSyncVaultCoroutine.process()) {
                        return;
                    }
                    intSyncVaultCoroutine = null; // destroy the old coroutine
                }
                // The checks have a fixed priority: no session wins over no issuance, which wins
                // over failed registration. For example, with neither session nor issuance the
                // state shows NO_SESSION. Each of these cases also clears the published chain.
                if (!intSession.isPresent()) {
                    intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.NO_SESSION)
                            .setCertificateChain(PbOptional.empty());
                    externalizeState();
                }
                else if (!intCertificateIssuance.isPresent()) {
                    intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.NO_CERTIFICATE_ISSUANCE)
                            .setCertificateChain(PbOptional.empty());
                    externalizeState();
                }
                else if (!intVaultIdentifierRegistered) {
                    // A failed registration is published as an error status rather than ending the
                    // service. A later deregistration of the identifier can still lead to a sync.
                    intState.setStatus(PbException.newInstance(
                                            "The vault identifier cannot be used exclusively because " +
                                            "it is already used elsewhere."))
                            .setCertificateChain(PbOptional.empty());
                    externalizeState();
                }
                else if (!extHalt && !extRemoveAndEnd) {
                    intSyncVaultCoroutineError = null;
                    // Only reached when session and issuance are present and the identifier is
                    // registered, so the get calls here cannot meet an empty optional.
                    intSyncVaultCoroutine = new SyncVaultCoroutine(
                            intSession.get(),
                            intCertificateIssuance.get(),
                            fixVaultIdentifier);
                }
                intUpdateSyncVaultCoroutine = false;
            }
            // Drives the current sync coroutine each run. Its own signalables schedule the task
            // when an awaited result ends.
            if (intSyncVaultCoroutine != null) {
                // A halt or end request halts the running sync before it is driven again, so the
                // end and halt sections below are reached once it finishes.
                if (extHalt || extRemoveAndEnd) {
                    // The processing of the sync coroutine is interrupted
                    // because a halt or end was requested. Afterwards, the
                    // task is ended.
                    //
                    intSyncVaultCoroutine.setHalt();
                }
                // SyncVaultCoroutine sets no result on its normal paths and ends only through
                // setHaltException or setException. While inputs stay unchanged it keeps running,
                // and this return is the usual outcome.
                if (!intSyncVaultCoroutine.process()) {
                    return;
                }
                try {
                    // Only a halt or an error can arrive here. A halt needs no state change
                    // because it was requested, either by an input change or by a halt or end.
                    intSyncVaultCoroutine.getResult();
                }
                catch(PbHaltException e) {
                    // ignore
                }
                catch(PbException e) {
                    // The error is shown in the state, but the service does not end. A later input
                    // change starts a new sync and clears the error.
                    intSyncVaultCoroutineError = e;
                    intState.setStatus(e)
                            .setCertificateChain(PbOptional.empty());
                    externalizeState();
                }
                finally {
                    // Cleared in every case, so the next input change creates a fresh coroutine.
                    intSyncVaultCoroutine = null;
                }
            }

            // == end? ==
            if (extRemoveAndEnd && intRemoveVaultItemCoroutine == null) {
                if (!intVaultIdentifierRegistered) {
                    // The vault item belongs to another holder and is left in place.
                    extEndSignal.setAsserted();
                    haltTask();
                    return;
                }
                // Without a session no removal starts and the run falls through. A later session
                // update schedules the task, and this branch is tried again.
                if (intSession.isPresent()) {
                    // An empty identity tells UpdateVaultItemCoroutine to delete the item instead
                    // of setting it; it then saves the vault.
                    intRemoveVaultItemCoroutine = new UpdateVaultItemCoroutine(
                            intSession.get(),
                            fixVaultIdentifier,
                            PbOptional.empty()
                    );
                }
            }
            // The removal result is best effort. A failure is only traced, and the service still
            // ends.
            if (intRemoveVaultItemCoroutine != null) {
                if (!intRemoveVaultItemCoroutine.process()) {
                    return;
                }
                try {
                    intRemoveVaultItemCoroutine.getResult();
                } catch (PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, "Removing vault item failed.", e);
                }
                // The vault item is treated as gone for tracing, even when deletion failed.
                isTrs.setProperty("vaultIdentity", PbOptional.empty());
                extEndSignal.setAsserted();
                haltTask();
                return;
            }

            // == halt? ==
            if (extHalt) {
                // A plain halt with no removal ends the task here, after the sync coroutine has
                // finished above.
                haltTask();
                return;
            }
        }

        /**
         * Undoes what runImpl set up, in reverse order of setup. This includes the identifier
         * registration, so another instance waiting on the db's deregistration signal can register
         * the identifier.
         */
        @Override protected void onReleaseImpl() {
            if (intVaultIdentifierDeregisteredSignal != null) {
                intVaultIdentifierDeregisteredSignal.removeSignalable(isTask.asSignalable());
                fixVaultIdentifierDb.removeIdentifierDeregisteredSignalable(fixVaultIdentifier, intVaultIdentifierDeregisteredSignal.asSignalable());
            }
            if (intVaultIdentifierRegistered) {
                // Deregistration is done only when this instance holds the identifier, so it never
                // frees one registered by another holder.
                fixVaultIdentifierDb.deregisterIdentifier(fixVaultIdentifier);
            }
            fixCertificateIssuanceTableService.removeMapUpdatedSignalable(intCertificateIssuanceTableUpdatedSignal.asSignalable());
            fixSessionEstablisher.removeSessionUpdatedSignalable(intSessionUpdatedSignal.asSignalable());
            References.cleanup(fixSessionEstablisher);
            References.cleanup(fixCertificateIssuanceTableService);
            References.cleanup(fixAnynodeConfigService);
            // Releases the cached issuance and session that initOrCopy stored, then lets the base
            // class finish its own release.
            References.cleanup(intCertificateIssuance);
            References.cleanup(intSession);
            super.onReleaseImpl();
        }

        /**
         * Publishes the builder only when the snapshot differs from the current one. For example,
         * two calls in a row with IDLE and the same chain leave the second call silent.
         */
        private void externalizeState() {
            DigitalIdentityAndTrustIdentityVaultServiceState newState = intState.build();
            if (newState.equals(extState)) {
                return;
            }
            extState = newState;
            // The old signal is asserted and then replaced. Listeners on it are woken once, and
            // later updates fire only on the new signal they register on.
            extStateUpdatedSignal.setAsserted();
            extStateUpdatedSignal = Signal.newInstance();
            isTrs.setProperty("state", extState);
        }

        /**
         * Reads the vault item and keeps it in line with the identity
         * provided by the certificate issuance.
         */
        private final class SyncVaultCoroutine extends Coroutine<PbVoid> {

            /**
             * Each sync coroutine is bound to one session and one issuance; any change to either
             * in runImpl replaces the coroutine.
             */
            private final XzwoSystemSession fixSession;
            private final CertificateIssuance fixCertificateIssuance;
            /**
             * Shadows Imp's field of the same name and holds the same identifier, passed in by
             * runImpl.
             */
            private final PbIdentifier fixVaultIdentifier;

            /**
             * Null until the read is requested. Afterwards it keeps the pending or finished
             * result, so re-entry does not send a second request.
             */
            private PbFutureResult<CryVaultItem, PbException> intVaultItemResult;
            /**
             * Null means the vault item has not been read yet, empty means no item, and present is
             * the identity last read or written.
             */
            private PbOptional<CryX509Identity> intVaultIdentity;

            /**
             * Same one-shot resubscribe pattern as in runImpl, applied to value updates of this
             * one issuance.
             */
            private Signal intCertificateIssuanceValueUpdatedSignal;
            private PbOptional<CryX509Identity> intCertificateIssuanceIdentity;

            /**
             * Set when the issuance identity changes. It stays set while a write is running, so
             * that change is handled after the write finishes.
             */
            private boolean intUpdateVaultItem;
            private UpdateVaultItemCoroutine intUpdateVaultItemCoroutine;

            /**
             * Shadows the task's extHalt; inside this class only setHalt sets it. It is checked at
             * each wait point.
             */
            private boolean extHalt;

            private SyncVaultCoroutine(
                    XzwoSystemSession session,
                    CertificateIssuance certificateIssuance,
                    PbIdentifier vaultIdentifier) {

                PbArguments.checkNotNull(session, "session");
                PbArguments.checkNotNull(certificateIssuance, "certificateIssuance");
                PbArguments.checkNotNull(vaultIdentifier, "vaultIdentifier");

                this.intUpdateVaultItem = false;
                // Both are retained here and released in releaseImpl, so they stay valid for the
                // coroutine's lifetime even if runImpl drops its copies.
                this.fixSession = References.retain(session);
                this.fixCertificateIssuance = References.retain(certificateIssuance);
                this.fixVaultIdentifier = vaultIdentifier;
            }

            public void setHalt() {
                extHalt = true;
            }

            /**
             * Called on each drive. Every step is guarded by a null or flag check, so a call
             * resumes where the last one returned: read the item, track the issuance value, write
             * when they differ. Any PbException ends the coroutine with that error.
             */
            @Override protected void processImpl() {
                final String trsMethod = "processImpl";
                try {
                    // The read is requested once. Its end signal schedules the task, and runImpl
                    // drives this coroutine again.
                    if (intVaultItemResult == null) {
                        isTrs.appendFmt(getClass(), trsMethod, "Getting vault item... Identifier: %s", fixVaultIdentifier);
                        intVaultItemResult = fixSession.cryipc().vaultItem(fixVaultIdentifier);
                        intVaultItemResult.addEndSignalable(isTask.asSignalable());
                        intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.GETTING_VAULT_ITEM);
                        externalizeState();
                    }
                    if (intVaultIdentity == null) {
                        // While the read is pending, a halt ends the coroutine at once; otherwise
                        // it just waits for the end signal.
                        if (!intVaultItemResult.isEnd()) {
                            if (extHalt) {
                                setHaltException();
                            }
                            return;
                        }
                        CryVaultItem item;
                        try {
                            item = intVaultItemResult.get();
                        }
                        catch(IpcResponseErrorException e) {
                            // An IPC response error is taken to mean no stored item, so the flow
                            // continues with an empty identity instead of failing.
                            isTrs.appendException(
                                    getClass(),
                                    trsMethod,
                                    "Getting vault item failed with a response error. " +
                                        "It is assumed that no value was stored for the identifier.",
                                    e);
                            item = null;
                        }
                        if (item != null) {
                            isTrs.append(getClass(), trsMethod, "Getting vault item successful.");
                            // Only identity items are accepted. Any other type throws, which
                            // reaches the outer catch and ends the coroutine with an error.
                            if (!(item instanceof CryVaultItemIdentity)) {
                                throw PbException.newInstance(
                                        "Unexpected vault item type. Type: " + item.getType());
                            }
                            CryVaultItemIdentity itemIdentity = (CryVaultItemIdentity)item;
                            intVaultIdentity = PbOptional.of(itemIdentity.getIdentity());
                        }
                        else {
                            intVaultIdentity = PbOptional.empty();
                        }
                        isTrs.setProperty("vaultIdentity", intVaultIdentity);
                        // The chain is published from what the vault holds, before any write. It
                        // is built only when the stored identity has a certificate; otherwise the
                        // chain is cleared.
                        intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.IDLE);
                        if (intVaultIdentity.isPresent() && intVaultIdentity.get().getCertificate().isPresent()) {
                            intState.setCertificateChain(
                                    CryX509CertificateChain.newInstance(
                                    intVaultIdentity.get().getCertificate().get(),
                                    intVaultIdentity.get().getExtraCertificates()));
                        }
                        else {
                            intState.setCertificateChain(PbOptional.empty());
                        }
                        externalizeState();
                    }
                    boolean updateCertificateIssuanceIdentity = false;
                    if (intCertificateIssuanceValueUpdatedSignal == null || intCertificateIssuanceValueUpdatedSignal.isAsserted()) {
                        intCertificateIssuanceValueUpdatedSignal = Signal.newInstance();
                        intCertificateIssuanceValueUpdatedSignal.addSignalable(isTask.asSignalable());
                        fixCertificateIssuance.addValueUpdatedSignalable(intCertificateIssuanceValueUpdatedSignal.asSignalable());
                        updateCertificateIssuanceIdentity = true;
                    }
                    if (intCertificateIssuanceIdentity == null || updateCertificateIssuanceIdentity) {
                        // The issuance value's certificate, private key and extra certificates are
                        // repacked as a CryX509Identity, so it can be compared directly with the
                        // identity read from the vault. An absent value gives an empty identity.
                        PbOptional<CryX509CertificateChainAndPrivateKey> certificateIssuanceValue = fixCertificateIssuance.getValue();
                        PbOptional<CryX509Identity> certificateIssuanceIdentity = PbOptional.empty();
                        if (certificateIssuanceValue.isPresent()) {
                            certificateIssuanceIdentity = PbOptional.of(
                                    CryX509Identity.Builder.newInstance()
                                            .setCertificate(certificateIssuanceValue.get().getCertificate())
                                            .setPrivateKey(certificateIssuanceValue.get().getPrivateKey())
                                            .setExtraCertificates(certificateIssuanceValue.get().getExtraCertificates())
                                            .build());
                        }
                        // The first pass always marks a write as pending, because the cached
                        // identity is still null. Later passes do so only when the value really
                        // changed.
                        if (intCertificateIssuanceIdentity == null || !intCertificateIssuanceIdentity.equals(certificateIssuanceIdentity)) {
                            intCertificateIssuanceIdentity = certificateIssuanceIdentity;
                            isTrs.setProperty("certificateIssuanceIdentity", certificateIssuanceIdentity);
                            intUpdateVaultItem = true;
                        }
                    }

                    // Only one write runs at a time. A pending change waits until the current
                    // write ends.
                    if (intUpdateVaultItemCoroutine == null && intUpdateVaultItem) {
                        // A write is skipped when the vault already matches. For example, an empty
                        // issuance and an empty vault need nothing, while an empty issuance and a
                        // stored identity lead to a delete.
                        if (!intCertificateIssuanceIdentity.equals(intVaultIdentity)) {
                            intUpdateVaultItemCoroutine = new UpdateVaultItemCoroutine(
                                    fixSession,
                                    fixVaultIdentifier,
                                    intCertificateIssuanceIdentity
                            );
                        }
                        intUpdateVaultItem = false;
                    }
                    if (intUpdateVaultItemCoroutine != null) {
                        // Halt is passed down so a pending IPC wait in the child ends with a halt
                        // exception.
                        if (extHalt) {
                            intUpdateVaultItemCoroutine.setHalt();
                        }
                        if (!intUpdateVaultItemCoroutine.process()) {
                            return;
                        }
                        try {
                            intUpdateVaultItemCoroutine.getResult();
                        }
                        catch (PbHaltException e) {
                            // A halted write halts this coroutine too, and runImpl then ignores
                            // the halt exception.
                            setHaltException();
                            return;
                        }
                        catch (PbException e) {
                            // Wrapping adds context; the outer catch turns it into this
                            // coroutine's exception, which runImpl publishes as an error status.
                            throw PbException.newInstance("Updating vault item failed.", e);
                        }
                        finally {
                            intUpdateVaultItemCoroutine = null;
                        }
                        intVaultIdentity = intCertificateIssuanceIdentity;
                        isTrs.setProperty("vaultIdentity", intVaultIdentity);
                        // A change noted while the write was running left intUpdateVaultItem set.
                        // Scheduling the task makes processImpl run again to handle it.
                        if (intUpdateVaultItem) {
                            // re-schedule
                            isTask.schedule();
                        }
                    }
                    // Reached when nothing is pending. A halt is honored here, so the coroutine
                    // does not idle forever once runImpl has asked it to stop.
                    if (extHalt) {
                        setHaltException();
                    }
                }
                catch(PbException e) {
                    // The exception message is traced as notable before the coroutine ends with
                    // it.
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), e);
                    setException(e);
                }
            }

            /**
             * Unsubscribes from issuance value updates when a subscription exists, then releases
             * the session and issuance retained in the constructor.
             */
            @Override protected boolean releaseImpl() {
                if (intCertificateIssuanceValueUpdatedSignal != null) {
                    fixCertificateIssuance.removeValueUpdatedSignalable(intCertificateIssuanceValueUpdatedSignal.asSignalable());
                }
                References.cleanup(fixSession);
                References.cleanup(fixCertificateIssuance);
                return true;
            }
        }

        /**
         * Sets the vault item to the given identity, or deletes it when the identity is empty,
         * then saves the vault. It publishes SETTING or REMOVING status while working and IDLE or
         * an error status at the end. Used by the sync for writes and by runImpl for the final
         * removal.
         */
        private final class UpdateVaultItemCoroutine extends Coroutine<PbVoid> {

            private final XzwoSystemSession fixSession;
            private final PbIdentifier fixVaultIdentifier;
            /**
             * Empty selects deletion; present selects setting the item to that identity.
             */
            private final PbOptional<CryX509Identity> fixIdentity;

            /**
             * Marks the set-or-delete step as finished, so later drives go straight to saving.
             */
            private boolean intVaultUpdateItemDone;
            /**
             * At most one of the set and delete results is ever non-null, chosen by fixIdentity.
             * The save result follows either one.
             */
            private PbFutureResult<PbVoid, PbException> intVaultSetItemResult;
            private PbFutureResult<PbVoid, PbException> intVaultDelItemResult;
            private PbFutureResult<PbVoid, PbException> intVaultSaveResult;

            /**
             * Only setHalt sets it; it is checked while an IPC result is pending.
             */
            private boolean extHalt;

            private UpdateVaultItemCoroutine(
                    XzwoSystemSession session,
                    PbIdentifier vaultIdentifier,
                    PbOptional<CryX509Identity> identity) {

                PbArguments.checkNotNull(session, "session");
                PbArguments.checkNotNull(vaultIdentifier, "vaultIdentifier");
                PbArguments.checkNotNull(identity, "identity");

                // The session is retained for the coroutine's life and released in releaseImpl.
                this.fixSession = References.retain(session);
                this.fixVaultIdentifier = vaultIdentifier;
                this.fixIdentity = identity;
            }

            public void setHalt() {
                extHalt = true;
            }

            /**
             * Resumable steps: issue set or delete once, wait for it, then issue save once and
             * wait for it. Any failure is wrapped, published as the error status and set as the
             * exception.
             */
            @Override protected void processImpl() {
                final String trsMethod = "processImpl";
                try {
                    if (!intVaultUpdateItemDone) {
                        // Both null means no request has been sent yet, which makes this block run
                        // exactly once.
                        if (intVaultSetItemResult == null && intVaultDelItemResult == null) {
                            if (fixIdentity.isPresent()) {
                                // Update
                                //
                                CryVaultItemIdentity newItem = CryVaultItemIdentity.Builder.newInstance(fixVaultIdentifier, fixIdentity.get()).build();
                                isTrs.appendFmt(getClass(), trsMethod, "Setting vault item... Identifier: %s", fixVaultIdentifier);
                                intVaultSetItemResult = fixSession.cryipc().vaultSetItem(newItem);
                                // End signals on the pending results schedule the task, which
                                // drives the owning coroutine and, through it, this one.
                                intVaultSetItemResult.addEndSignalable(isTask.asSignalable());
                                intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.SETTING_VAULT_ITEM);
                                externalizeState();
                            }
                            else {
                                // Remove
                                //
                                isTrs.appendFmt(getClass(), trsMethod, "Deleting vault item... Identifier: %s", fixVaultIdentifier);
                                intVaultDelItemResult = fixSession.cryipc().vaultDelItem(fixVaultIdentifier);
                                intVaultDelItemResult.addEndSignalable(isTask.asSignalable());
                                intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.REMOVING_VAULT_ITEM);
                                externalizeState();
                            }
                        }
                        if (intVaultSetItemResult != null) {
                            // Guards the rule that set and delete are mutually exclusive within
                            // one coroutine.
                            PbAsserts.assertNull(intVaultDelItemResult, "intValueDelItemResult");
                            // A halt while waiting only stops this coroutine; no cancel call is
                            // made on the pending result.
                            if (!intVaultSetItemResult.isEnd()) {
                                if (extHalt) {
                                    isTrs.append(getClass(), trsMethod, "Setting vault item aborted.");
                                    setHaltException();
                                }
                                return;
                            }
                            try {
                                intVaultSetItemResult.get();
                            }
                            catch(PbException e) {
                                throw PbException.newInstance("Setting vault item failed.", e);
                            }
                            isTrs.append(getClass(), trsMethod, "Setting vault item successful.");

                            PbAsserts.assertPresent(fixIdentity, "fixIdentity");
                            // After a successful set, the published chain is built from the
                            // identity that was written, with status IDLE.
                            intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.IDLE)
                                    .setCertificateChain(CryX509CertificateChain.newInstance(
                                    fixIdentity.get().getCertificate().get(),
                                    fixIdentity.get().getExtraCertificates()));
                            externalizeState();
                        }
                        if (intVaultDelItemResult != null) {
                            PbAsserts.assertNull(intVaultSetItemResult, "intValueSetItemResult");
                            if (!intVaultDelItemResult.isEnd()) {
                                if (extHalt) {
                                    isTrs.append(getClass(), trsMethod, "Deleting vault item aborted.");
                                    setHaltException();
                                }
                                return;
                            }
                            try {
                                intVaultDelItemResult.get();
                            }
                            catch(PbException e) {
                                throw PbException.newInstance("Deleting vault item failed.", e);
                            }
                            isTrs.append(getClass(), trsMethod, "Deleting vault item successful.");
                            // After a successful delete, no chain is published and status returns
                            // to IDLE.
                            intState.setStatus(DigitalIdentityAndTrustIdentityVaultServiceStatus.IDLE)
                                    .setCertificateChain(PbOptional.empty());
                            externalizeState();
                        }
                        intVaultUpdateItemDone = true;
                    }

                    // The save is issued once, after set or delete succeeded, and follows either
                    // one.
                    if (intVaultSaveResult == null) {
                        isTrs.append(getClass(), trsMethod, "Saving vault...");
                        intVaultSaveResult = fixSession.cryipc().vaultSave();
                        intVaultSaveResult.addEndSignalable(isTask.asSignalable());
                    }
                    // Always true here; the block waits for the save and turns its failure into
                    // this coroutine's error.
                    if (intVaultSaveResult != null) {
                        if (!intVaultSaveResult.isEnd()) {
                            if (extHalt) {
                                isTrs.append(getClass(), trsMethod, "Saving vault aborted.");
                                setHaltException();
                            }
                            return;
                        }
                        try {
                            intVaultSaveResult.get();
                        }
                        catch(PbException e) {
                            throw PbException.newInstance("Saving vault failed.", e);
                        }
                        isTrs.append(getClass(), trsMethod, "Saving vault successful.");
                    }
                    // The save finished, so the coroutine completes with the void result.
                    setResult(PbVoid.getInstance());
                }
                catch(PbException e) {
                    isTrs.appendExceptionNotable(getClass(), trsMethod, e.getMessage(), e);
                    // The error also becomes the published status with the chain cleared, so
                    // callers see the failure even when the caller only traces it, as removal
                    // does.
                    intState.setStatus(e)
                            .setCertificateChain(PbOptional.empty());
                    externalizeState();
                    setException(e);
                }
            }

            /**
             * Removes the task's signalable from each result that was created, so a late
             * completion no longer schedules the task, then releases the retained session.
             */
            @Override protected boolean releaseImpl() {
                if (intVaultSetItemResult != null) {
                    intVaultSetItemResult.removeEndSignalable(isTask.asSignalable());
                }
                if (intVaultDelItemResult != null) {
                    intVaultDelItemResult.removeEndSignalable(isTask.asSignalable());
                }
                if (intVaultSaveResult != null) {
                    intVaultSaveResult.removeEndSignalable(isTask.asSignalable());
                }
                References.cleanup(fixSession);
                return true;
            }
        }
    }
}
