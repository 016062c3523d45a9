package de.galberex.rpc;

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

/**
 * {@link PbOriginator} for RPC clients.
 */
public final class RpcOriginator2 extends PbOriginator {
    /**
     * Return a new {@link RpcOriginator2} instance.
     *
     * @param remoteAddress {@link InAddress}.
     * @param userKey {@link PbOptional}{@link UsrUserKey}.
     * @return {@link RpcOriginator2}.
     */
    public static RpcOriginator2 newInstance(final InAddress remoteAddress,
                                             final PbOptional<UsrUserKey> userKey) {
        return RpcOriginator2.Builder
                .newInstance(remoteAddress)
                .setUserKey(userKey)
                .build();
    }

    /**
     * Restore a {@link RpcOriginator2}.
     *
     * @param store {@link PbStore}.
     * @param options {@link PbRestoreOptions}.
     * @return {@link RpcOriginator2}.
     */
    public static RpcOriginator2 restore(final PbStore store,
                                         final PbRestoreOptions options)
            throws PbRestorationException {
        return RpcOriginator2.Builder.restore(store, options).build();
    }

    public static final PbRestoreThrowableFactory<RpcOriginator2.Builder> RESTORE_FACTORY = (store, options) -> RpcOriginator2.Builder.restore(store, options);

    /**
     * Key under which the restore factory is registered; changing it breaks restoring previously
     * stored values.
     */
    public static final String TYPE = "RPC_ORIGINATOR";

    private final InAddress remoteAddress;
    private final PbOptional<UsrUserKey> userKey;
    private int hash;

    private RpcOriginator2(final RpcOriginator2.Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");
        this.remoteAddress = builder.remoteAddress;
        this.userKey = builder.userKey;
    }

    /**
     * Interface for friend classes.
     */
    public interface Friend {
        /**
         * Startup.
         */
        static void startup() {
            // Must run before any stored originator of this type is restored, since restoration
            // looks up the factory by TYPE.
            PbOriginator.registerRestoreFactory(RpcOriginator2.TYPE, RpcOriginator2.RESTORE_FACTORY);
        }

        /**
         * Shutdown.
         */
        static void shutdown() {
            PbOriginator.deregisterRestoreFactory(RpcOriginator2.TYPE);
        }
    }

    public String getType() {
        return TYPE;
    }

    /**
     * Return the remote {@link InAddress}.
     *
     * @return {@link InAddress}.
     */
    public InAddress getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Return the {@link PbOptional}{@link UsrUserKey}.
     *
     * @return {@link PbOptional}{@link UsrUserKey}.
     */
    public PbOptional<UsrUserKey> getUserKey() {
        return userKey;
    }

    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder =
                PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Caches the hash lazily in a non-volatile field; a race only recomputes the same value. A
        // true hash of zero is recomputed on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RpcOriginator2))
            return false;
        final RpcOriginator2 other = (RpcOriginator2) obj;
        // A cached hash of zero means not yet computed, so hashes are only compared when both
        // sides have one; differing cached hashes prove inequality without comparing fields.
        if (this.hash != 0 &&
                other.hash != 0 &&
                this.hash != other.hash)
            return false;
        if (!equalsImpl(other))
            return false;
        return true;
    }

    @Override
    public int compareTo(final PbOriginator o) {
        // The base comparison is applied first; only when it ties must the other side be an
        // RpcOriginator2, otherwise the assertion fails.
        final int result = super.compareImpl(o);
        if (result != 0)
            return result;
        PbAsserts.assertInstanceOf(o instanceof RpcOriginator2, "o", RpcOriginator2.class);
        return compareImpl((RpcOriginator2) o);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Internal store implementation.
     *
     * @param storeBuilder {@link PbStore.Builder}.
     * @param options {@link PbStoreOptions}.
     */
    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder,
                             final PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);
        // The address is stored as text and restored through InAddress.fromString, so toString and
        // fromString must stay round-trip compatible.
        storeBuilder.setValue(Values.REMOTE_ADDRESS.getAddress(),
                remoteAddress.toString());
        // An absent user key writes no sub-store at all; restore treats a missing sub-store as
        // empty.
        if (userKey.isPresent())
            storeBuilder.setStore(Stores.USER_KEY.getAddress(),
                    userKey.get().store(options));
    }

    /**
     * Internal hash-code implementation.
     *
     * @param prime prime number.
     * @param result current hash-code result.
     * @return next hash-code result.
     */
    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + this.remoteAddress.hashCode();
        result = prime * result + this.userKey.hashCode();
        return result;
    }

    /**
     * Internal equality implementation.
     *
     * @param other {@link RpcOriginator2}.
     * @return <code>true</code> if equal.
     */
    protected boolean equalsImpl(final RpcOriginator2 other) {
        if (!super.equalsImpl(other))
            return false;
        if (!this.remoteAddress.equals(other.remoteAddress))
            return false;
        if (!this.userKey.equals(other.userKey))
            return false;
        return true;
    }

    /**
     * Internal comparison implementation.
     *
     * @param other {@link RpcOriginator2}.
     * @return comparison result.
     */
    protected int compareImpl(final RpcOriginator2 other) {
        int result = super.compareImpl(other);
        // Each PbObjects.compare call receives the previous result, so the first non-zero field
        // decides the order: base fields, then address, then user key.
        result = PbObjects.compare(result, this.remoteAddress, other.remoteAddress);
        result = PbObjects.compare(result, this.userKey, other.userKey);
        return result;
    }

    /**
     * {@link PbOriginator.Builder} implementation for {@link RpcOriginator2} type.
     */
    public static final class Builder extends PbOriginator.Builder {
        /**
         * Return a new {@link Builder} instance.
         *
         * @param remoteAddress {@link InAddress}.
         * @return {@link Builder}.
         */
        public static RpcOriginator2.Builder newInstance(final InAddress remoteAddress) {
            return new RpcOriginator2.Builder(remoteAddress);
        }

        /**
         * Return a new copy {@link Builder} instance.
         *
         * @param source source {@link RpcOriginator2}.
         * @return {@link Builder}.
         */
        public static RpcOriginator2.Builder copyOf(final RpcOriginator2 source) {
            return new RpcOriginator2.Builder(source);
        }

        /**
         * Restore a {@link RpcOriginator2.Builder}.
         *
         * @param store {@link PbStore}.
         * @param options {@link PbRestoreOptions}.
         * @return {@link RpcOriginator2.Builder}.
         */
        public static RpcOriginator2.Builder restore(final PbStore store,
                                                final PbRestoreOptions options)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The remote address is required to create the builder, so it is restored before the
            // base and user key fields; a missing value fails with a missing-address error.
            final RpcOriginator2.Builder builder =
                    newInstance(restoreRemoteAddressImpl(store, options));

            restoreImpl(builder, store, options);

            return builder;
        }

        private static InAddress restoreRemoteAddressImpl(final PbStore store,
                                                          final PbRestoreOptions options)
                throws PbRestorationException {
            final PbOptional<InAddress> remoteAddress =
                    InAddress.fromString(store.getValue(Values.REMOTE_ADDRESS.getAddress()));
            if (!remoteAddress.isPresent())
                throw PbRestorationException
                        .newMissingAddressInstance(Values.REMOTE_ADDRESS.getAddress());
            return remoteAddress.get();
        }

        /**
         * Internal restore implementation.
         *
         * @param builder {@link RpcOriginator2.Builder}.
         * @param store {@link PbStore}.
         * @param options {@link PbRestoreOptions}.
         */
        protected static void restoreImpl(final RpcOriginator2.Builder builder,
                                          final PbStore store,
                                          final PbRestoreOptions options)
                throws PbRestorationException {
            PbOriginator.Builder.restoreImpl(builder, store);

            final PbOptional<PbStore> userKeyStore =
                    store.getStore(Stores.USER_KEY.getAddress());
            if (userKeyStore.isPresent())
                builder.setUserKey(UsrUserKey
                        .restore(userKeyStore.get(), options));
        }


        private InAddress remoteAddress;
        /**
         * Defaults to empty, so a builder built without setUserKey yields an originator with no
         * user key.
         */
        private PbOptional<UsrUserKey> userKey = PbOptional.empty();

        /**
         * Create a new {@link Builder} instance.
         *
         * @param remoteAddress {@link InAddress}.
         */
        private Builder(final InAddress remoteAddress) {
            setRemoteAddress(remoteAddress);
        }

        /**
         * Create a new copy {@link Builder} instance.
         *
         * @param source source {@link RpcOriginator2}.
         */
        private Builder(final RpcOriginator2 source) {
            PbArguments.checkNotNull(source, "source");

            // Copies fields directly, skipping the null checks of the setters because the source
            // already passed them.
            this.remoteAddress = source.remoteAddress;
            this.userKey = source.userKey;
        }

        public String getType() {
            return TYPE;
        }

        /**
         * Return the remote {@link InAddress}.
         *
         * @return {@link InAddress}.
         */
        public InAddress getRemoteAddress() {
            return remoteAddress;
        }

        /**
         * Set the remote {@link InAddress}.
         *
         * @param remoteAddress {@link InAddress}.
         * @return this {@link Builder} instance.
         */
        public Builder setRemoteAddress(final InAddress remoteAddress) {
            PbArguments.checkNotNull(remoteAddress, "remoteAddress");
            this.remoteAddress = remoteAddress;
            return this;
        }

        /**
         * Return the {@link PbOptional}{@link UsrUserKey}.
         *
         * @return {@link PbOptional}{@link UsrUserKey}.
         */
        public PbOptional<UsrUserKey> getUserKey() {
            return userKey;
        }

        /**
         * Set the {@link PbOptional}{@link UsrUserKey}.
         *
         * @param userKey {@link PbOptional}{@link UsrUserKey}.
         * @return this {@link Builder} instance.
         */
        public Builder setUserKey(final PbOptional<UsrUserKey> userKey) {
            PbArguments.checkNotNull(userKey, "userKey");
            this.userKey = userKey;
            return this;
        }

        /**
         * Set the {@link UsrUserKey}.
         *
         * @param userKey {@link UsrUserKey}.
         * @return this {@link Builder} instance.
         */
        public Builder setUserKey(final UsrUserKey userKey) {
            // Wraps a single key; an absent key must be set through the optional overload instead.
            return setUserKey(PbOptional.of(userKey));
        }

        @Override
        public RpcOriginator2 build() {
            return new RpcOriginator2(this);
        }
    }

    /**
     * {@link PbStoreField} implementation for {@link RpcOriginator2} fields.
     */
    private enum Values implements PbStoreField {
        /**
         * Field names are part of the stored format; renaming them breaks restoring existing
         * stores.
         */
        REMOTE_ADDRESS("remoteAddress");


        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * {@link PbStoreField} implementation for {@link RpcOriginator2} fields.
     */
    private enum Stores implements PbStoreField {
        USER_KEY("userKey");


        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
