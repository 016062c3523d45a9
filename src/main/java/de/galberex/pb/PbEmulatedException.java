/*
 * Carries the message, cause and runtime class name of any Throwable as a PbException, so it can
 * go through the same store and restore path. newInstance copies the message, using an empty
 * string for null, records the class name, and passes the cause on when there is one. storeImpl
 * adds the name to what the base class stores, and restore reads it back from the same address,
 * failing when it is absent. hashCodeImpl and equalsImpl extend the base comparison with the name,
 * and Friend registers or removes RESTORE_FACTORY with PbException.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Stands in for an arbitrary {@link Throwable}, keeping the class name of the original.
 */
public final class PbEmulatedException extends PbException {
    public static PbEmulatedException newInstance(Throwable throwable) {
        checkNotNull(throwable, "throwable");

        // A null cause picks the constructor without one instead of passing null on.
        final Throwable cause = throwable.getCause();
        if (cause != null) {
            return new PbEmulatedException(
                throwable,
                cause
            );
        }
        else {
            return new PbEmulatedException(
                throwable
            );
        }
    }

    public static PbEmulatedException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        checkNotNull(store, "store");
        checkNotNull(options, "options");

        return new PbEmulatedException(
            restoreMessageImpl(store, options),
            restoreCauseImpl(store, options),
            restoreStackTraceImpl(store, options),
            restoreOriginalNameImpl(store, options)
        );
    }

    private static String restoreOriginalNameImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // Read from the same ORIGINAL_NAME address that storeImpl writes, so stored and restored
        // forms line up.
        PbOptional<String> originalName = store.getValue(Values.ORIGINAL_NAME.getAddress());
        if (!originalName.isPresent()) {
            // A store without the name can't be restored, since the constructor below requires a
            // non-null originalName.
            throw PbRestorationException.newMissingAddressInstance(
                Values.ORIGINAL_NAME.getAddress()
            );
        }
        return originalName.get();
    }

    public interface Friend {
        public static void startup() {
            PbException.registerRestoreFactory(PbEmulatedException.class, PbEmulatedException.RESTORE_FACTORY);
        }
        public static void shutdown() {
            PbException.deregisterRestoreFactory(PbEmulatedException.class);
        }
    }

    private static String messageFromThrowable(Throwable throwable) {
        checkNotNull(throwable, "throwable");

        final String message = throwable.getMessage();
        // A null message becomes an empty string so the base constructor always gets text.
        return (message != null) ? message : "";
    }

    private PbEmulatedException(Throwable throwable) {
        super(messageFromThrowable(throwable));
        // The runtime class of the wrapped throwable, such as java.io.IOException, is recorded
        // rather than this class.
        originalName = throwable.getClass().getName();
    }

    private PbEmulatedException(Throwable throwable, Throwable cause) {
        super(messageFromThrowable(throwable), cause);
        originalName = throwable.getClass().getName();
    }

    /**
     * Used by restore; the name is checked after super because the super call has to come first.
     */
    private PbEmulatedException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace, String originalName) {
        super(message, cause, stackTrace);

        checkNotNull(originalName, "originalName");

        this.originalName = originalName;
    }

    public String getOriginalName() {
        return originalName;
    }

    /**
     * Builds a fresh store holding the base fields plus originalName.
     */
    public PbStore storeEmulatedException(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);

        return storeBuilder.build();
    }

    @Override
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // Calling super first keeps the base fields in the store alongside originalName.
        super.storeImpl(storeBuilder, options);

        storeBuilder.setValue(Values.ORIGINAL_NAME.getAddress(), originalName);
    }

    @Override
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);

        // The name is folded in after the base hash, matching equalsImpl, which also compares it.
        result = prime * result + originalName.hashCode();

        return result;
    }

    /**
     * Equal only when the base fields and the original class name both match.
     */
    protected boolean equalsImpl(PbEmulatedException other) {
        if (! super.equalsImpl(other)) {
            return false;
        }

        if (! originalName.equals(other.originalName)) {
            return false;
        }

        return true;
    }

    private final String originalName;

    /**
     * Store addresses for the fields this class adds; it has one entry, ORIGINAL_NAME.
     */
    private enum Values implements PbStoreField {
        ORIGINAL_NAME("originalName");

        Values(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    public static final PbRestoreThrowableFactory<PbEmulatedException> RESTORE_FACTORY = PbEmulatedException::restore;
}
