/*
 * Represents the super user as a reference-counted handle whose public methods lock, check that it
 * is not released, and delegate to an Imp. The Imp holds a retained options provider and caches
 * the current options and the derived local user name in PbFieldVar fields. runImpl refreshes
 * those fields when the provider signals an update and reports a changed local user name through a
 * signal. authenticate reads the provider's current options directly, hashes the offered password
 * with the stored salt, and compares the result with the stored digest. It returns an already
 * completed future holding either PbVoid or a wrapped failure.
 */
package de.galberex.usr.super_user;

import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.PbVoid;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrBaseUser;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserDisplayName;
import de.galberex.usr.auth.UsrAuthUtils;
import de.galberex.usr.local.UsrLocalCredentials;
import de.galberex.usr.local.UsrLocalUserName;

/**
 * User {@linkplain UsrSuperUser} is the one {@linkplain UsrUser} with all permissions, configured
 * by {@linkplain UsrSuperUserOptions}, that authenticates against its optional local credentials.
 * Its key is the single {@linkplain UsrSuperUserKey}.
 */
public final class UsrSuperUser extends UsrBaseUser<UsrSuperUserKey> implements UsrUser {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrSuperUser.class);

    // ==================================================================

    public static UsrSuperUser newInstance( // .
            final UsrSuperUserOptionsProvider optionsProvider, // .
            final TraceAnchorFactory anchorFactory) {
        // The local Imp reference is released in finally, whether or not the UsrSuperUser
        // constructor succeeds.
        Imp imp = new Imp(optionsProvider, anchorFactory);
        try {
            return new UsrSuperUser(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    // -------------------------------------------

    private UsrSuperUser(final Imp imp) {
        super(SORT, imp);
    }

    // -------------------------------------------

    public UsrSuperUserOptionsProvider optionsProvider() {
        // Returns the provider without adding a reference, so it is only valid while this user is
        // alive.
        synchronized (isMonitor) {
            checkReleased();
            return imp().optionsProvider();
        }
    }

    /**
     * Unlike optionsProvider, adds a reference via References.retain before returning, so the
     * caller ends up holding its own reference.
     */
    public UsrSuperUserOptionsProvider getOptionsProvider() {
        synchronized (isMonitor) {
            checkReleased();
            return imp().getOptionsProvider();
        }
    }

    // -------------------------------------------

    private Imp imp() {
        return (Imp) super.imp;
    }

    // //////////////////////////////////////////////////////////////////

    protected static final class Imp extends UsrBaseUser.Imp<UsrSuperUserKey> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Imp.class);

        // ==========================================

        // 'extXxx' only from the outside
        // 'intXxx' only from the inside

        // ------------------------------------------

        // from the outside
        private final UsrSuperUserKey fixKey;
        /**
         * Retained in the constructor and released in onReleaseImpl.
         */
        private final UsrSuperUserOptionsProvider fixOptionsProvider;

        // from the inside
        private final PbFieldVar<UsrSuperUserOptions> intOptions = //
                PbFieldVar.newInstance();
        /**
         * Null until the first runImpl; it is replaced with a new signal each time it has been
         * asserted.
         */
        private Signal intOptionsUpdatedSignal;
        /**
         * Empty while the current options carry no local credentials; otherwise it holds the
         * credentials' user name.
         */
        private final PbFieldVar<PbOptional<UsrLocalUserName>> intLocalUserName = //
                PbFieldVar.newInstance();

        // to the outside
        private Signal extLocalUserNameUpdatedSignal = Signal.newInstance();

        // ==========================================

        protected Imp( // .
                final UsrSuperUserOptionsProvider optionsProvider, // .
                final TraceAnchorFactory anchorFactory) {
            super(SORT, UsrSuperUser.class, anchorFactory);

            PbArguments.checkNotNull(optionsProvider, "optionsProvider");

            this.fixKey = UsrSuperUserKey.getInstance();
            // The retain is balanced by References.cleanup in onReleaseImpl.
            this.fixOptionsProvider = References.retain(optionsProvider);
        }

        // =========================================

        public UsrSuperUserOptionsProvider optionsProvider() {
            synchronized (isMonitor) {
                checkReleased();
                return fixOptionsProvider;
            }
        }

        public UsrSuperUserOptionsProvider getOptionsProvider() {
            synchronized (isMonitor) {
                checkReleased();
                return References.retain(fixOptionsProvider);
            }
        }

        // =========================================

        // interface UsrUser

        @Override
        public UsrSuperUserKey getKey() {
            synchronized (isMonitor) {
                checkReleased();
                return fixKey;
            }
        }

        @Override
        public UsrUserDisplayName getDisplayName() {
            synchronized (isMonitor) {
                checkReleased();
                // Reads the provider's current value rather than the cached intOptions, so it can
                // reflect an update that runImpl has not processed yet.
                return fixOptionsProvider.getValue().getDisplayName();
            }
        }

        @Override
        public PbOptional<UsrLocalUserName> getLocalUserName() {
            synchronized (isMonitor) {
                checkReleased();
                // Only as current as the last runImpl pass.
                return intLocalUserName.getValue();
            }
        }

        @Override
        public void addLocalUserNameUpdatedSignalable( // .
                final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                // The signalable is attached to the current signal, which runImpl asserts once on
                // a name change and then replaces, so a registration hears of only the next change
                // unless it is added again.
                extLocalUserNameUpdatedSignal.addSignalable(signalable);
            }
        }

        @Override
        public void removeLocalUserNameUpdatedSignalable( // .
                final Signalable signalable) {
            synchronized (isMonitor) {
                checkReleased();

                // Acts only on the current signal; a registration on a signal that has already
                // been replaced is not reached from here.
                extLocalUserNameUpdatedSignal.removeSignalable(signalable);
            }
        }

        // --------------------------------------

        @Override
        public PbFutureResult<PbVoid, PbException> authenticate( // .
                final UsrPassword password, // .
                final PbOriginator originator) {
            synchronized (isMonitor) {
                checkReleased();

                // Each failure below is thrown as a PbException and caught at the end, so the
                // caller receives a completed future wrapping "Super user authentication failed."
                // with the cause attached; other exception types are not converted.
                try {
                    final UsrSuperUserOptions options = fixOptionsProvider.getValue();

                    // Without local credentials there is no salt or digest to check against, so
                    // authentication fails.
                    if (!options.getLocalCredentials().isPresent()) {
                        throw PbException.newInstance("Local credentials are not present.");
                    }

                    {
                        // The offered password is hashed with the stored password's salt so its
                        // Base64 digest can be compared with the stored Base64 digest.
                        final String passwordDigestBase64 = //
                                UsrAuthUtils.createPasswordDigestBase64WithSha512Rounds10000( //
                                        password, options.getLocalCredentials().get().getPassword().getSalt());

                        final boolean succeeded = UsrAuthUtils.passwordsEqual( //
                                passwordDigestBase64, //
                                options.getLocalCredentials().get().getPassword().getDigestBase64());

                        if (!succeeded) {
                            throw PbException.newInstance("Password digests do not match.");
                        }
                    }

                    // All the work happens synchronously under the monitor, so the future is
                    // already complete when it is returned.
                    return ConstFutureResult.newInstance(PbVoid.getInstance());
                } catch (final PbException error) {
                    return ConstFutureResult.newInstance( //
                            PbException.newInstance("Super user authentication failed.", error));
                }
            }
        }

        // =========================================

        // from RcBaseObject.Imp
        @Override
        protected void runImpl() {
            // from TaskImp
            if (extHalt) {
                // Returns at once after halting, so no options are read in this pass.
                haltTask();
                return;
            }

            // (re)subscribe to option updates and force a reload of the options
            if ((intOptionsUpdatedSignal == null) //
                    || intOptionsUpdatedSignal.isAsserted()) {

                // An asserted signal is replaced rather than reused; the new one wakes this task
                // and is registered with the provider, so each later provider update schedules
                // another runImpl.
                intOptionsUpdatedSignal = Signal.newInstance();
                intOptionsUpdatedSignal.addSignalable(isTask.asSignalable());
                fixOptionsProvider.addValueUpdatedSignalable(intOptionsUpdatedSignal.asSignalable());

                // Marking the options obsolete forces the reload below on the first run and after
                // every signal, even if the value turns out unchanged.
                intOptions.obsolete();
            }

            if (intOptions.updateNeeded()) {
                final UsrSuperUserOptions newValue = fixOptionsProvider.getValue();
                // Trace configuration and the local user name are refreshed only when update
                // returns true for the new value.
                if (intOptions.update(newValue)) {
                    isTrs.setConfiguration(intOptions.getValue().store(PbStoreOptions.TRACING_INSTANCE));

                    // The local user name is derived from the options, so it must be recomputed
                    // whenever they change.
                    intLocalUserName.obsolete();
                }
            }

            if (intLocalUserName.updateNeeded()) {
                PbOptional<UsrLocalUserName> newValue = PbOptional.empty();

                final PbOptional<UsrLocalCredentials> localCredentials = intOptions.getValue().getLocalCredentials();

                if (localCredentials.isPresent()) {
                    // For example, credentials named admin yield a present admin, and options
                    // without credentials leave the value empty.
                    newValue = PbOptional.of(localCredentials.get().getName());
                }

                if (intLocalUserName.update(newValue)) {
                    isTrs.setProperty("localUserName", intLocalUserName.getValue());

                    // Asserting notifies everyone registered on the old signal, and the fresh
                    // signal then collects registrations for the next change.
                    extLocalUserNameUpdatedSignal.setAsserted();
                    extLocalUserNameUpdatedSignal = Signal.newInstance();
                }

            }
        }

        // =========================================

        @Override
        protected void onReleaseImpl() {
            // The retained provider is released before the base class release runs.
            References.cleanup(fixOptionsProvider);

            super.onReleaseImpl();
        }

    }

}
