/*
 * Immutable originator for the REST IPC layer that adds an optional user key and an optional
 * remote address to the PbOriginator base fields. Instances come from a Builder, are written to a
 * PbStore, and are read back by Builder.restore. Friend.startup registers RESTORE_FACTORY under
 * TYPE with PbOriginator so generic originator restoring reaches this class, and Friend.shutdown
 * removes the registration. hashCode, equals and compareTo each run the superclass part first and
 * then add the two optional fields.
 */
package de.galberex.ipcx_rest;

import de.galberex.xzwo.in.InAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserKey;

public final class IpcxRestOriginator extends PbOriginator {
    /**
     * Yields a builder rather than a built originator, so callers of the generic restore path can
     * adjust it before building.
     */
    public static final PbRestoreThrowableFactory<IpcxRestOriginator.Builder> RESTORE_FACTORY =
        (store, options) -> IpcxRestOriginator.Builder.restore(store, options);
    /**
     * Key the restore factory is registered under in Friend and the value getType returns for both
     * the instance and its builder.
     */
    public static final String TYPE = "IPCX_REST_ORIGINATOR";

    // @formatter:off
    public static IpcxRestOriginator restore(PbStore store, PbRestoreOptions options)
        throws PbRestorationException {
        // @formatter:on
        return IpcxRestOriginator.Builder.restore(store, options).build();
    }

    private final PbOptional<UsrUserKey> userKey;
    private final PbOptional<InAddress> remoteAddress;

    /**
     * Cached hash, where 0 means not yet computed. If the real hash is 0 it is recomputed on each
     * call. Concurrent callers may each compute it, but they all store the same value.
     */
    private int hash;

    private IpcxRestOriginator(IpcxRestOriginator.Builder builder) {
        super(builder);

        PbArguments.checkNotNull(builder, "builder");

        userKey = builder.userKey;
        remoteAddress = builder.remoteAddress;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public PbOptional<UsrUserKey> getUserKey() {
        return userKey;
    }

    public PbOptional<InAddress> getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        var storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public IpcxRestOriginator.Builder newBuilder() {
        return IpcxRestOriginator.Builder.copyOf(this);
    }

    /**
     * Seeds with 1 and prime 31, then chains through the base and this class's fields, and caches
     * the result.
     */
    @Override
    @SuppressWarnings("PMD.ConstantsInInterface")
    public int hashCode() {
        var result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = hashCodeImpl(prime, result);

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof IpcxRestOriginator)) {
            return false;
        }

        var other = (IpcxRestOriginator) obj;
        // Equal objects have equal hashes, so two cached, different hashes prove inequality
        // without comparing fields. A zero hash means not cached, and the shortcut is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!equalsImpl(other)) {
            return false;
        }

        return true;
    }

    /**
     * The base comparison decides whenever it is nonzero. Only at zero is o asserted to be an
     * IpcxRestOriginator before the optional fields are compared.
     */
    @Override
    public int compareTo(PbOriginator o) {
        var result = super.compareImpl(o);
        if (result != 0) {
            return result;
        }

        PbAsserts.assertInstanceOf(o instanceof IpcxRestOriginator, "o", IpcxRestOriginator.class);

        var other = (IpcxRestOriginator) o;

        return compareImpl(other);
    }

    @Override
    public String toString() {
        // Renders the stored form with the to-string options, so the text shows the same fields
        // that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Writes the base fields first, then the user key as a nested store and the remote address as
     * its string form. An absent optional writes nothing, which restoreImpl reads back as empty.
     */
    @Override
    @SuppressWarnings("PMD.LinguisticNaming")
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);

        if (userKey.isPresent()) {
            storeBuilder.setStore(Stores.USER_KEY.getAddress(), userKey.get().store(options));
        }

        if (remoteAddress.isPresent()) {
            storeBuilder.setValue(Values.REMOTE_ADDRESS.getAddress(), remoteAddress.get().toString());
        }
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);

        final int factor = prime;

        result = factor * result + userKey.hashCode();
        result = factor * result + remoteAddress.hashCode();

        return result;
    }

    @SuppressWarnings("PMD.LinguisticNaming")
    protected boolean equalsImpl(IpcxRestOriginator other) {
        if (!super.equalsImpl(other)) {
            return false;
        }

        if (!userKey.equals(other.userKey)) {
            return false;
        }

        if (!remoteAddress.equals(other.remoteAddress)) {
            return false;
        }

        return true;
    }

    /**
     * Repeats the base comparison, then passes the running result through PbObjects.compare for
     * the user key and then the remote address. This keeps the field order used by equalsImpl and
     * hashCodeImpl.
     */
    @SuppressWarnings("PMD.LinguisticNaming")
    protected int compareImpl(IpcxRestOriginator other) {
        var result = super.compareImpl(other);

        result = PbObjects.compare(result, userKey, other.userKey);
        result = PbObjects.compare(result, remoteAddress, other.remoteAddress);

        return result;
    }

    public static final class Builder extends PbOriginator.Builder {
        // @formatter:off
        public static IpcxRestOriginator.Builder newInstance() {
            // @formatter:on
            return new IpcxRestOriginator.Builder();
        }

        // @formatter:off
        public static IpcxRestOriginator.Builder copyOf(IpcxRestOriginator source) {
            // @formatter:on
            return new IpcxRestOriginator.Builder(source);
        }

        // @formatter:off
        @SuppressWarnings("checkstyle:HiddenField")
        public static IpcxRestOriginator.Builder restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
            // @formatter:on
            PbArguments.checkNotNull(store, "store");

            // Starts from a builder with both optionals empty, so fields missing from the store
            // stay empty.
            var builder = newInstance();
            restoreImpl(builder, store, options);

            return builder;
        }

        @SuppressWarnings("checkstyle:HiddenField")
        protected static void restoreImpl(IpcxRestOriginator.Builder builder, PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
            // Base fields are read by the PbOriginator builder helper, which takes no restore
            // options.
            PbOriginator.Builder.restoreImpl(builder, store);

            var userKeyStore = store.getStore(Stores.USER_KEY.getAddress());
            if (userKeyStore.isPresent()) {
                builder.setUserKey(UsrUserKey.restore(userKeyStore.get(), options));
            }

            // Parses the string form that storeImpl writes. The optional overload of
            // setRemoteAddress takes the parsed value as it is.
            var remoteAddress = InAddress.fromString(store.getValue(Values.REMOTE_ADDRESS.getAddress()));
            if (remoteAddress.isPresent()) {
                builder.setRemoteAddress(remoteAddress);
            }
        }

        private PbOptional<UsrUserKey> userKey;
        private PbOptional<InAddress> remoteAddress;

        /**
         * Reachable only through newInstance, copyOf and restore.
         */
        private Builder() {
            userKey = PbOptional.empty();
            remoteAddress = PbOptional.empty();
        }

        private Builder(IpcxRestOriginator source) {
            PbArguments.checkNotNull(source, "source");

            userKey = source.userKey;
            remoteAddress = source.remoteAddress;
        }

        @Override
        public String getType() {
            return TYPE;
        }

        public PbOptional<UsrUserKey> getUserKey() {
            return userKey;
        }

        // @formatter:off
        public IpcxRestOriginator.Builder setUserKey(PbOptional<UsrUserKey> userKey) {
            // @formatter:on
            PbArguments.checkNotNull(userKey, "userKey");

            this.userKey = userKey;
            return this;
        }

        // @formatter:off
        public IpcxRestOriginator.Builder setUserKey(UsrUserKey userKey) {
            // @formatter:on
            return setUserKey(PbOptional.of(userKey));
        }

        public PbOptional<InAddress> getRemoteAddress() {
            return remoteAddress;
        }

        // @formatter:off
        public IpcxRestOriginator.Builder setRemoteAddress(PbOptional<InAddress> remoteAddress) {
            // @formatter:on
            PbArguments.checkNotNull(remoteAddress, "remoteAddress");

            this.remoteAddress = remoteAddress;
            return this;
        }

        // @formatter:off
        public IpcxRestOriginator.Builder setRemoteAddress(InAddress remoteAddress) {
            // @formatter:on
            return setRemoteAddress(PbOptional.of(remoteAddress));
        }

        @Override
        public IpcxRestOriginator build() {
            return new IpcxRestOriginator(this);
        }
    }

    private static enum Values implements PbStoreField {
        USER_KEY("userKey"),
        REMOTE_ADDRESS("remoteAddress");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static enum Stores implements PbStoreField {
        USER_KEY("userKey");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Lifecycle hooks for this type's restore registration. startup must have run before
     * originators of this type can be restored through PbOriginator's registry, and shutdown
     * removes the registration under the same TYPE key.
     */
    @SuppressWarnings("PMD.ClassNamingConventions")
    public interface Friend {
        @SuppressWarnings("StaticMethodOnlyUsedInOneClass")
        static void startup() {
            PbOriginator.registerRestoreFactory(TYPE, RESTORE_FACTORY);
        }

        @SuppressWarnings("StaticMethodOnlyUsedInOneClass")
        static void shutdown() {
            PbOriginator.deregisterRestoreFactory(TYPE);
        }
    }
}
