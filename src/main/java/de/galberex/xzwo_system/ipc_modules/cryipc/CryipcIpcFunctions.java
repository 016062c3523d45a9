/*
 * Exposes vault and X.509 trust-store operations as requests sent over one IPC client session,
 * held by a reference-counted object. The three newInstance overloads all end in the private
 * constructor, which retains the session, and onRelease cleans it up again. Every operation
 * follows the same order under isMonitor: it calls checkReleased first, then builds a request on
 * the held session and hands that request's PbFutureResult back to the caller. Callers see
 * success, the returned value or a PbException through that future, not through the method itself.
 */
package de.galberex.xzwo_system.ipc_modules.cryipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.cry.vault.CryVaultItem;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;
import de.galberex.xzwo.cry.x509.CryX509CertificateSet;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * Client-side vault functions over one retained IPC session. Each call sends a new request without
 * a timeout and returns its pending result.
 */
public class CryipcIpcFunctions extends BaseReferenceCountedObject {
    /**
     * Identifies this class within XzwoSystemModule to the reference-counting base class; the
     * constructor passes it to super.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            XzwoSystemModule.INSTANCE, CryipcIpcFunctions.class);

    /**
     * Set once in the constructor and read by every operation; onRelease does not set it to null,
     * so only checkReleased keeps later calls from reaching it.
     */
    private IpcClientSession fixSession;

    /**
     * Overload with no trace anchor factory; it passes an empty PbOptional on to the
     * three-argument newInstance.
     */
    public static CryipcIpcFunctions newInstance(
            IpcClientSession session) {
        return newInstance(
                session,
                PbOptional.<TraceAnchorFactory>empty());
    }

    public static CryipcIpcFunctions newInstance(
            IpcClientSession session,
            TraceAnchorFactory anchorFactory) {
        return newInstance(
                session,
                PbOptional.of(anchorFactory));
    }

    public static CryipcIpcFunctions newInstance(
            IpcClientSession session,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        return new CryipcIpcFunctions(
                session,
                anchorFactory);
    }

    private CryipcIpcFunctions(
            IpcClientSession session,
            PbOptional<TraceAnchorFactory> anchorFactory) {
        super(SORT);

        // This reference is held until onRelease, so the session stays usable for every request
        // made through this object.
        fixSession = References.retain(session);
    }

    public PbFutureResult<PbVoid, PbException> vaultLoad() {
        // Synchronizing with the release path keeps a released object from sending on a session it
        // no longer holds.
        synchronized (this.isMonitor) {
            // This check must come before the request is built, so that a call on a released
            // object fails without anything being sent on the session.
            checkReleased();

            return CryipcVaultLoadRequest.newInstance(fixSession)
                    .getResult();
        }
    }

    public PbFutureResult<PbVoid, PbException> vaultSave() {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcVaultSaveRequest.newInstance(fixSession)
                    .getResult();
        }
    }

    /**
     * Returns the whole vault item table, which is the same type vaultSetConfig takes, so a caller
     * can read the table, change it and write it back.
     */
    public PbFutureResult<CryVaultItemTable, PbException> vaultConfig() {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcVaultConfigRequest.newInstance(fixSession)
                    .getResult();
        }
    }

    /**
     * config is passed through unchecked here, and the request class decides how it handles null.
     */
    public PbFutureResult<PbVoid, PbException> vaultSetConfig(CryVaultItemTable config) {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcVaultSetConfigRequest.newInstance(
                    fixSession,
                    config)
                    .getResult();
        }
    }

    /**
     * The identifier is handed to the request unchecked here.
     */
    public PbFutureResult<CryVaultItem, PbException> vaultItem(PbIdentifier identifier) {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcVaultItemRequest.newInstance(
                    fixSession,
                    identifier)
                    .getResult();
        }
    }

    /**
     * Writes a single item, unlike vaultSetConfig, which replaces the whole table.
     */
    public PbFutureResult<PbVoid, PbException> vaultSetItem(CryVaultItem item) {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcVaultSetItemRequest.newInstance(
                    fixSession,
                    item)
                    .getResult();
        }
    }

    /**
     * Takes the same kind of identifier as vaultItem, so an identifier used for a read can also be
     * used to delete that entry.
     */
    public PbFutureResult<PbVoid, PbException> vaultDelItem(PbIdentifier identifier) {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcVaultDelItemRequest.newInstance(
                    fixSession,
                    identifier)
                    .getResult();
        }
    }

    /**
     * Returns the current system trust set as a CryX509CertificateSet.
     */
    public PbFutureResult<CryX509CertificateSet, PbException> x509SystemTrustedCertificates() {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcX509SystemTrustedCertificatesRequest.newInstance(fixSession)
                    .getResult();
        }
    }

    /**
     * The result carries PbVoid and no certificates, so a caller that needs the reloaded set calls
     * x509SystemTrustedCertificates again once this future completes.
     */
    public PbFutureResult<PbVoid, PbException> x509SystemTrustedCertificatesReload() {
        synchronized (this.isMonitor) {
            checkReleased();

            return CryipcX509SystemTrustedCertificatesReloadRequest.newInstance(fixSession)
                    .getResult();
        }
    }

    /**
     * This balances the retain in the constructor.
     */
    protected void onRelease() {
        References.cleanup(fixSession);
    }
}
