/*
 * A checked exception whose message, cause chain and stack trace can be written to a PbStore and
 * read back. Restoration is dispatched by the stored class name through a static registry of
 * factories filled via registerRestoreFactory. store falls back to PbEmulatedException when the
 * runtime class has no entry. Every cause is held as an UnexpectedException, wrapping other
 * throwables. initCause and setStackTrace are sealed, so cause and stack trace cannot change after
 * construction.
 */
package de.galberex.base;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbStoreField;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEmulatedException;
import de.galberex.pb.PbImmutableInstanceError;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;

public class UnexpectedException extends Exception implements Storable {

    // Public Constants ****************************************************************************

    public static final PbRestoreThrowableFactory<UnexpectedException> RESTORE_FACTORY = UnexpectedException::restoreOneself;

    // Public Interfaces ***************************************************************************

    public static interface Friend {

        /**
         * Must run before stored instances of this exact class can be restored through restore;
         * shutdown removes that entry again.
         */
        public static void startup() {
            UnexpectedException.registerRestoreFactory(UnexpectedException.class, UnexpectedException.RESTORE_FACTORY);
        }

        public static void shutdown() {
            UnexpectedException.deregisterRestoreFactory(UnexpectedException.class);
        }
    }

    // Public Methods ******************************************************************************

    @Deprecated
    public static UnexpectedException newInstance() {
        // storeImpl leaves the empty message out of the store, and restore reads it back as empty.
        return new UnexpectedException("");
    }

    public static UnexpectedException newInstance(String message, Throwable cause) {
        return new UnexpectedException(message, cause);
    }

    public static UnexpectedException newInstance(String message) {
        return new UnexpectedException(message);
    }

    public static UnexpectedException newInstance(Throwable cause) {
        return new UnexpectedException(cause);
    }

    /**
     * Reads the class entry, looks up the factory registered under that name, and delegates to it.
     * A missing class entry and an unregistered name both fail with a missing-address error for
     * the class field. Causes are restored recursively through here, so every class in a stored
     * chain must be registered.
     */
    public static UnexpectedException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        String clazz = restoreClassImpl(store, options);
        PbRestoreThrowableFactory<? extends UnexpectedException> restoreFactory = UnexpectedException.restoreFactories.get(clazz);
        if(restoreFactory == null) {
            throw PbRestorationException.newMissingAddressInstance(Values.CLASS.getAddress());
        }

        return restoreFactory.restore(store, options);
    }

    public static <T extends UnexpectedException> void registerRestoreFactory(Class<T> clazz, PbRestoreThrowableFactory<T> restoreFactory) {
        PbArguments.checkNotNull(clazz, "clazz");
        PbArguments.checkNotNull(restoreFactory, "restoreFactory");
        // Keys by the fully qualified class name, matching what storeImpl writes. Registering the
        // same class again replaces the earlier factory.
        UnexpectedException.restoreFactories.put(clazz.getName(), restoreFactory);
    }

    public static <T extends UnexpectedException> void deregisterRestoreFactory(Class<T> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");
        UnexpectedException.restoreFactories.remove(clazz.getName());
    }

    // Instances are immutable: the cause and stack trace are fixed at construction.
    @Override
    public final synchronized Throwable initCause(Throwable cause) {
        // The cause can only be set by constructors, which call super.initCause directly.
        throw new PbImmutableInstanceError();
    }

    @Override
    public final void setStackTrace(StackTraceElement[] stackTrace) {
        throw new PbImmutableInstanceError();
    }

    @GwtIncompatible()
    public final <T extends Throwable> PbOptional<T> extract(Class<T> clazz) {
        PbArguments.checkNotNull(clazz, "clazz");

        // Checks this exception first, then walks getCause in order. Returns the first instance of
        // clazz, or empty if none matches.
        if(clazz.isInstance(this)) {
            @SuppressWarnings("unchecked") T thisCasted = (T) this;
            return PbOptional.of(thisCasted);
        }

        for(Throwable cause = getCause(); cause != null; cause = cause.getCause()) {
            if(clazz.isInstance(cause)) {
                @SuppressWarnings("unchecked") T causeCasted = (T) cause;
                return PbOptional.of(causeCasted);
            }
        }

        return PbOptional.empty();
    }

    // Storable Implementation *********************************************************************

    @Override
    public final PbStore store(PbStoreOptions options) {
        // Storing is gated on the same registry as restoring, so an unregistered subclass is
        // written in emulated form instead of through its own storeImpl.
        if(!UnexpectedException.restoreFactories.containsKey(getClass().getName())) {
            return PbEmulatedException.newInstance(this).storeEmulatedException(options);
        }

        else {
            PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeImpl(storeBuilder, options);
            return storeBuilder.build();
        }
    }

    // Object Overrides ****************************************************************************

    @Override
    public final int hashCode() {
        // Lazily caches the hash. A computed hash of 0 cannot be told apart from "not yet
        // computed", so it is recomputed on every call.
        int result = hash;

        if(result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }

        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        if(!(obj instanceof UnexpectedException)) {
            return false;
        }

        UnexpectedException other = (UnexpectedException) obj;

        // Shortcut taken only when both hashes are already cached and differ; otherwise the full
        // field comparison decides.
        if(hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if(!equalsImpl(other)) {
            return false;
        }

        return true;
    }

    @Override
    public final String toString() {
        // Renders through store, so registered and unregistered classes print in different forms.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // Protected Methods ***************************************************************************

    protected UnexpectedException(String message, Throwable cause) {
        // A cause that is not an UnexpectedException is wrapped by emulateIfNeeded, which keeps
        // the storeImpl cast valid.
        super(PbArguments.checkNotNull(message, "message"), emulateIfNeeded(cause));
    }

    protected UnexpectedException(String message) {
        super(PbArguments.checkNotNull(message, "message"));
    }

    /**
     * With writableStackTrace false, getStackTrace returns an empty array. storeImpl then omits
     * the trace, and equals compares empty arrays.
     */
    protected UnexpectedException(String message, boolean writableStackTrace) {
        super(PbArguments.checkNotNull(message, "message"), null, true, writableStackTrace);
    }

    protected UnexpectedException(Throwable cause) {
        // Uses the cause's message, or the cause's class name followed by " was thrown." when it
        // has none.
        super(messageFromCause(cause), emulateIfNeeded(cause));
    }

    /**
     * Restoration constructor: super(message) records the restoring thread's stack, and the stored
     * trace then replaces it.
     */
    protected UnexpectedException(String message, PbOptional<UnexpectedException> cause, StackTraceElement[] stackTrace) {
        super(PbArguments.checkNotNull(message, "message"));
        PbArguments.checkNotNull(cause, "cause");
        PbArguments.checkNotNull(stackTrace, "stackTrace");

        // the super methods bypass the overrides, which always throw
        if(cause.isPresent()) {
            super.initCause(cause.get());
        }

        super.setStackTrace(stackTrace);
    }

    protected static String restoreMessageImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        // An absent message restores as empty, matching storeImpl skipping empty messages.
        return store.getValue(Values.MESSAGE.getAddress()).orElse("");
    }

    protected static PbOptional<UnexpectedException> restoreCauseImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbOptional<PbStore> causeStore = store.getStore(Stores.CAUSE.getAddress());
        if(!causeStore.isPresent()) {
            return PbOptional.empty();
        }

        else {
            // Recurses through restore, so each nested cause is dispatched on its own stored
            // class.
            return PbOptional.of(UnexpectedException.restore(causeStore.get(), options));
        }
    }

    protected static StackTraceElement[] restoreStackTraceImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbOptional<PbStore> stackTraceStore = store.getStore(Stores.STACK_TRACE.getAddress());
        if(stackTraceStore.isPresent()) {
            return StackTraceUtils.restoreStackTrace(stackTraceStore.get());
        }

        else {
            // The trace is absent when it was empty or when options excluded it; either way it
            // restores as an empty array.
            return new StackTraceElement[0];
        }
    }

    /** Override and call using {@code super.storeImpl(_storeBuilder_, _options_)}. */
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        PbArguments.checkNotNull(options, "options");
        storeBuilder.setValue(Values.CLASS.getAddress(), getClass().getName());
        String message = getMessage();
        if(!message.isEmpty()) {
            storeBuilder.setValue(Values.MESSAGE.getAddress(), message);
        }

        Throwable cause = getCause();
        if(cause != null) {
            // The cast holds because every constructor stores either an UnexpectedException or no
            // cause, and initCause is sealed.
            storeBuilder.setStore(Stores.CAUSE.getAddress(), ((UnexpectedException) cause).store(options));
        }

        if(options.isIncludeStackTraces()) {
            StackTraceElement[] stackTrace = getStackTrace();
            if(stackTrace.length != 0) {
                storeBuilder.setStore(Stores.STACK_TRACE.getAddress(), StackTraceUtils.storeStackTrace(stackTrace));
            }
        }
    }

    protected int hashCodeImpl(final int prime, int result) {
        // Mixes class, message, cause and stack trace with the multiplier 31, covering the same
        // fields equalsImpl compares. A subclass that overrides it should fold in its own fields
        // the same way to stay consistent with equals.
        result = prime * result + getClass().hashCode();
        result = prime * result + getMessage().hashCode();
        Throwable cause = getCause();
        if(cause != null) {
            result = prime * result + cause.hashCode();
        }

        result = prime * result + Arrays.hashCode(getStackTrace());
        return result;
    }

    protected boolean equalsImpl(UnexpectedException other) {
        PbArguments.checkNotNull(other, "other");

        // Requires an exact class match, so here a subclass never equals its parent, even with
        // identical fields.
        if(!getClass().equals(other.getClass())) {
            return false;
        }

        if(!getMessage().equals(other.getMessage())) {
            return false;
        }

        if(!PbObjects.equalOfNullables(getCause(), other.getCause())) {
            return false;
        }

        if(!Arrays.equals(getStackTrace(), other.getStackTrace())) {
            return false;
        }

        return true;
    }

    // Private Enums *******************************************************************************

    private enum Values implements PbStoreField {

        /**
         * Keys of plain string values in the store; Stores holds the keys of nested stores.
         */
        CLASS("class"), MESSAGE("message");

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    private enum Stores implements PbStoreField {

        CAUSE("cause"), STACK_TRACE("stackTrace");

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;
    }

    // Private Methods *****************************************************************************

    private static String restoreClassImpl(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbOptional<String> clazz = store.getValue(Values.CLASS.getAddress());
        if(!clazz.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.CLASS.getAddress());
        }

        return clazz.get();
    }

    private static UnexpectedException restoreOneself(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");
        return new UnexpectedException(UnexpectedException.restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }

    /**
     * Passes an UnexpectedException through unchanged and wraps anything else with
     * PbEmulatedException.newInstance.
     */
    private static UnexpectedException emulateIfNeeded(Throwable cause) {
        PbArguments.checkNotNull(cause, "cause");
        if(cause instanceof UnexpectedException) {
            return (UnexpectedException)cause;
        }

        else {
            return PbEmulatedException.newInstance(cause);
        }
    }

    private static String messageFromCause(Throwable cause) {
        PbArguments.checkNotNull(cause, "cause");
        String message = cause.getMessage();
        if(message != null) {
            return message;
        }

        else {
            return cause.getClass().getName() + " was thrown.";
        }
    }

    // Private Fields ******************************************************************************

    private static ConcurrentHashMap<String, PbRestoreThrowableFactory<? extends UnexpectedException>> restoreFactories = new ConcurrentHashMap<>();

    /**
     * Cached hash code; 0 means not yet computed.
     */
    protected int hash;

}
