/*
 * Vault item of type IDENTITY that holds an X.509 identity next to the identifier from
 * CryVaultItem. Its Builder restores an item from the identifier through the base helper and from
 * the "identity" sub-store. It is also the builder CryVaultItem.Builder.restore dispatches to for
 * this type. store, hashCode and equals each run the base Impl method first and then add the
 * identity, so the base fields come first. The hash is cached on first use, with 0 meaning not yet
 * computed.
 */
package de.galberex.xzwo.cry.vault;

import de.galberex.xzwo.cry.x509.CryX509Identity;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import de.galberex.cry.vault.CryVaultItem;
import de.galberex.cry.vault.CryVaultItemType;

public final class CryVaultItemIdentity extends CryVaultItem {

    // --- API ---

    public static @NonNull CryVaultItemIdentity restore(final @NonNull PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * The type that getType returns on both the item and its builder. It must match the case in
     * the base dispatch for restored data to come back as this class.
     */
    public final static @NonNull CryVaultItemType TYPE = CryVaultItemType.IDENTITY;

    @Override
    public @NonNull CryVaultItemType getType() {
        return TYPE;
    }

    public @NonNull CryX509Identity getIdentity() {
        return identity;
    }

    @Override
    public @NonNull PbStore store(final @NonNull PbStoreOptions options) {
        // Starts from an empty store, so the content is exactly what storeImpl writes: identifier,
        // type and identity.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public @NonNull Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Example: starting from 1, the base part gives 31 * (31 * 1 + typeHash) + identifierHash.
        // The override then multiplies by 31 and adds identityHash. The result is cached unless it
        // comes out as 0.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CryVaultItemIdentity))
            return false;
        final CryVaultItemIdentity other = (CryVaultItemIdentity)obj;

        // Rejects early only when both cached hashes exist and differ. Otherwise the full field
        // comparison runs.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        // The call resolves to the overload taking CryVaultItemIdentity, because other is
        // statically of that type. That overload compares the base fields and then the identity.
        return equalsImpl(other);
    }

    @Override
    public @NonNull String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // --- INTERNALS ---

    private final @NonNull CryX509Identity identity;

    @Override
    protected void storeImpl(final PbStore.@NonNull Builder storeBuilder, final @NonNull PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);

        // identity.store receives options.isIncludePrivateData(), so whether private parts of the
        // identity are written depends on the options the caller passes.
        storeBuilder.setStore(Stores.IDENTITY.getAddress(), identity.store(options.isIncludePrivateData()));
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + identity.hashCode();
        return result;
    }

    /**
     * This overloads rather than overrides the base method, because the parameter type differs. It
     * is reached through equals here.
     */
    protected boolean equalsImpl(final @NonNull CryVaultItemIdentity other) {
        if (!super.equalsImpl(other))
            return false;
        if (!identity.equals(other.identity))
            return false;
        return true;
    }

    private enum Stores implements PbStoreField {

        // --- Entries ---

        IDENTITY("identity"),
        ;

        // --- Internals ---

        private final PbStoreAddress address;

        private Stores(final @NonNull String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public @NonNull PbStoreAddress getAddress() {
            return address;
        }
    }

    // --- TYPES AND CONSTANTS ---

    public static final class Builder extends CryVaultItem.Builder {

        // --- API ---

        public static @NonNull Builder newInstance(final @NonNull PbIdentifier identifier,
                                                   final @NonNull CryX509Identity identity) {
            return new Builder(identifier, identity);
        }

        public static @NonNull Builder copyOf(final @NonNull CryVaultItemIdentity source) {
            return new Builder(source);
        }

        public static @NonNull Builder restore(final @NonNull PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // Java evaluates arguments left to right, so a missing identifier is reported before
            // the identity sub-store is examined. Either failure throws before any builder exists.
            final Builder builder = newInstance(restoreIdentifierImpl(store),
                                                restoreIdentityImpl(store));
            // Runs the restore chain even though it currently only checks arguments, so fields
            // added to the base restore would be picked up here.
            restoreImpl(builder, store);

            return builder;
        }

        private static @NonNull CryX509Identity restoreIdentityImpl(final @NonNull PbStore store) throws PbRestorationException {
            // A missing sub-store throws a missing-address exception for "identity". A present one
            // is restored by CryX509Identity.restore.
            final PbOptional<PbStore> identity = store.getStore(Stores.IDENTITY.getAddress());
            if (!identity.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Stores.IDENTITY.getAddress());
            return CryX509Identity.restore(identity.get());
        }

        protected static void restoreImpl(final @NonNull Builder builder, final @NonNull PbStore store) throws PbRestorationException {
            CryVaultItem.Builder.restoreImpl(builder, store);
        }

        private Builder(final @NonNull PbIdentifier identifier,
                        final @NonNull CryX509Identity identity) {
            super(identifier);
            setIdentity(identity);
        }

        private Builder(final @NonNull CryVaultItemIdentity source) {
            super(source);
            // Shares the source's identity object; the identifier is copied by the base copy
            // constructor.
            this.identity = source.identity;
        }

        @Override
        public @NonNull CryVaultItemType getType() {
            return TYPE;
        }

        /**
         * Narrows the return type so chained calls keep the subclass builder. The cast holds
         * because the base setter returns this.
         */
        @Override
        public @NonNull Builder setIdentifier(final @NonNull PbIdentifier identifier) {
            return (Builder)super.setIdentifier(identifier);
        }

        public @NonNull CryX509Identity getIdentity() {
            return identity;
        }

        public @NonNull Builder setIdentity(final @NonNull CryX509Identity identity) {
            PbArguments.checkNotNull(identity, "identity");
            this.identity = identity;
            return this;
        }

        @Override
        public @NonNull CryVaultItemIdentity build() {
            return new CryVaultItemIdentity(this);
        }

        // --- INTERNALS ---

        private @NonNull CryX509Identity identity;
    }

    /**
     * Reached only through Builder.build, so identifier and identity have always passed the
     * builder's null checks.
     */
    private CryVaultItemIdentity(final @NonNull Builder builder) {
        super(builder);

        this.identity = builder.identity;
    }

    private int hash;
}
