/*
 * Exposes the system-identifier part of an AnynodeadConfigService through the
 * SystemIdentifierFacade interface. Every implemented call takes the inherited monitor, runs
 * checkReleased, and forwards its arguments to the matching system-identifier method of the
 * service, passing the result back unchanged. The adapter holds its own reference to the service
 * from construction until onRelease, so the service stays alive while the adapter is usable.
 * Signalable registrations and exclusive-access tokens are kept by the service, not by the
 * adapter.
 */
package de.galberex.anfe.anynodead_session;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.ExclusiveAccessOwner;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.SystemIdentifierFacade;

public final class AnynodeadSystemIdentifierFacadeAdapter extends BaseReferenceCountedObject
        implements SystemIdentifierFacade {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, AnynodeadConfigService.class);

    public static AnynodeadSystemIdentifierFacadeAdapter newInstance(
            AnynodeadConfigService anynodeadConfigService) {
        return new AnynodeadSystemIdentifierFacadeAdapter(anynodeadConfigService);
    }

    /**
     * Reference taken with References.retain in the constructor and given back only in onRelease;
     * every delegating method reads it under the monitor.
     */
    private final AnynodeadConfigService fixAnynodeadConfigService;

    private AnynodeadSystemIdentifierFacadeAdapter(AnynodeadConfigService anynodeadConfigService) {
        super(SORT);
        // The null check runs before retain, so a null argument fails by name and no reference
        // count is changed.
        PbArguments.checkNotNull(anynodeadConfigService, "anynodeadConfigService");
        this.fixAnynodeadConfigService = References.retain(anynodeadConfigService);
    }

    public void completeAnchor(TraceAnchorFactory anchorFactory) {
        synchronized (this.isMonitor) {
            // Runs under the monitor, so a call made after release is stopped here rather than
            // reaching the service whose reference has been given up.
            checkReleased();
            this.fixAnynodeadConfigService.completeAnchor(anchorFactory);
        }
    }

    public boolean isExclusiveAccessOwner(ExclusiveAccessToken token) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Ownership of the token is decided entirely by the service; the adapter adds no state
            // of its own.
            return this.fixAnynodeadConfigService.isSystemIdentifierExclusiveAccessOwner(token);
        }
    }

    public PbOptional<ExclusiveAccessOwner> getExclusiveAccessOwner() {
        synchronized (this.isMonitor) {
            checkReleased();
            throw new UnimplementedException();
        }
    }

    public void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The signalable is registered directly on the service and the adapter keeps no record
            // of it, so a caller must remove the same instance it added.
            this.fixAnynodeadConfigService
                    .addSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    public void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixAnynodeadConfigService
                    .removeSystemIdentifierExclusiveAccessOwnerUpdatedSignalable(signalable);
        }
    }

    public boolean isExclusiveAccessAcquirable(boolean enforce,
            ExclusiveAccessPriority acquirablePriority) {
        synchronized (this.isMonitor) {
            checkReleased();
            throw new UnimplementedException();
        }
    }

    public PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(
            ExclusiveAccessToken token, boolean enforce,
            ExclusiveAccessPriority acquirablePriority) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The future from the service is returned at once; its completion is not waited for
            // while the monitor is held.
            return this.fixAnynodeadConfigService.acquireSystemIdentifierExclusiveAccess(token,
                    enforce, acquirablePriority);
        }
    }

    public void releaseExclusiveAccess(ExclusiveAccessToken token) {
        synchronized (this.isMonitor) {
            checkReleased();
            // The token is forwarded as given; the adapter does not check that it was used to
            // acquire access.
            this.fixAnynodeadConfigService.releaseSystemIdentifierExclusiveAccess(token);
        }
    }

    @Override
    public PbOptional<PbIdentifierSystemData> get() {
        synchronized (this.isMonitor) {
            checkReleased();
            return this.fixAnynodeadConfigService.getSystemIdentifier();
        }
    }

    public PbFutureResult<PbIdentifierSystemData, PbException> set(ExclusiveAccessToken token,
            PbIdentifier expect, PbIdentifier set) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Token, expected identifier and new identifier go to the service unchanged; any check
            // of expect against the current value happens there, and the outcome arrives through
            // the returned future.
            return this.fixAnynodeadConfigService.setSystemIdentifier(token, expect, set);
        }
    }

    public void addUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            // Same pattern as the exclusive-owner signalables, but for identifier updates: the
            // service keeps the registration, and removal needs the same instance.
            this.fixAnynodeadConfigService.addSystemIdentifierUpdatedSignalable(signalable);
        }
    }

    public void removeUpdatedSignalable(Signalable signalable) {
        synchronized (this.isMonitor) {
            checkReleased();
            this.fixAnynodeadConfigService.removeSystemIdentifierUpdatedSignalable(signalable);
        }
    }

    // ReferenceCountedObject

    @Override
    protected void onRelease() {
        // Balances the retain in the constructor; after this, checkReleased keeps callers from
        // reaching the field.
        References.cleanup(this.fixAnynodeadConfigService);
    }

}
