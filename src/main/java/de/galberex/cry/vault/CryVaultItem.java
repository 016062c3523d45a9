/*
 * Abstract base for vault items that carry an identifier and a type, with an abstract nested
 * Builder. Restoring reads the "type" field from a store, lets Builder.restore pick the concrete
 * builder for that type and builds it. Storing writes identifier and type through storeImpl, which
 * subclasses extend. hashCodeImpl and equalsImpl cover type and identifier so subclasses can chain
 * their own fields after calling them. The Builder's equals, hashCode and toString each build an
 * item first and delegate to it.
 */
package de.galberex.cry.vault;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.UnimplementedEnumError;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import de.galberex.xzwo.cry.vault.CryVaultItemIdentity;

public abstract class CryVaultItem implements PbToStoreConvertible {

    // --- API ---

    public static @NonNull CryVaultItem restore(final @NonNull PbStore store,
                                                final @NonNull PbRestoreOptions options) throws PbRestorationException {
        // Throws PbRestorationException when a required field of the stored item cannot be read.
        return Builder.restore(store, options).build();
    }

    protected CryVaultItem(final @NonNull Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.identifier = builder.identifier;
    }

    public final @NonNull PbIdentifier getIdentifier() {
        return identifier;
    }

    public abstract @NonNull CryVaultItemType getType();

    public abstract @NonNull PbStore store(final @NonNull PbStoreOptions options);

    public abstract CryVaultItem.@NonNull Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(final @Nullable Object obj);

    @Override
    public abstract @NonNull String toString();

    // --- INTERNALS ---

    private final @NonNull PbIdentifier identifier;

    protected void storeImpl(final PbStore.@NonNull Builder storeBuilder, final @NonNull PbStoreOptions options) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");
        PbArguments.checkNotNull(options, "options");

        // Both values go into the builder the subclass passes in, so a subclass that calls this
        // first gets them next to its own fields. Builder.restore later reads "type" back to
        // choose the concrete builder.
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);

        storeBuilder.setValue(Values.TYPE.getAddress(), getType());
    }

    /**
     * Mixes type then identifier into the running result with int arithmetic that wraps on
     * overflow. Example: with prime 31 and result 1 the value becomes 31 * (31 * 1 + typeHash) +
     * identifierHash. Subclasses then mix their own fields into that value.
     */
    protected int hashCodeImpl(final int prime, int result) {
        result = prime * result + getType().hashCode();
        result = prime * result + identifier.hashCode();

        return result;
    }

    /**
     * Checks type before identifier. Subclasses compare their own fields only after this returns
     * true.
     */
    protected boolean equalsImpl(final @NonNull CryVaultItem other) {
        PbArguments.checkNotNull(other, "other");

        if (!getType().equals(other.getType()))
            return false;
        if (!identifier.equals(other.identifier))
            return false;

        return true;
    }

    /**
     * Store field names shared by storeImpl and the restore helpers. Each address is built once,
     * when the enum is initialised.
     */
    private enum Values implements PbStoreField {

        // --- Entries ---

        TYPE("type"),
        IDENTIFIER("identifier"),
        ;

        // --- Internals ---

        private final PbStoreAddress address;

        private Values(final @NonNull String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public @NonNull PbStoreAddress getAddress() {
            return address;
        }
    }

    public static abstract class Builder {

        // --- API ---

        public static @NonNull Builder restore(final @NonNull PbStore store,
                                               final @NonNull PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The type is read before anything else because it decides which builder reads the
            // rest of the store. IDENTITY is the only handled case; any other value throws
            // UnimplementedEnumError.
            final @NonNull CryVaultItemType type = restoreTypeImpl(store);
            switch (type) {
            case IDENTITY:
                return CryVaultItemIdentity.Builder.restore(store);
            default:
                throw new UnimplementedEnumError(type);
            }
        }

        private static @NonNull CryVaultItemType restoreTypeImpl(final @NonNull PbStore store) throws PbRestorationException {
            // An empty result from fromString is reported as a missing "type" address, whatever
            // the stored value was.
            final PbOptional<CryVaultItemType> type = CryVaultItemType.fromString(
                    store.getValue(Values.TYPE.getAddress()));
            if (!type.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            return type.get();
        }

        protected static @NonNull PbIdentifier restoreIdentifierImpl(final @NonNull PbStore store) throws PbRestorationException {
            // Subclass builders call this to get the identifier for their constructor. As with
            // type, an empty parse result becomes a missing-address exception.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(
                    store.getValue(Values.IDENTIFIER.getAddress()));
            if (!identifier.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            return identifier.get();
        }

        /**
         * Only checks its arguments, because the base has no further builder fields to fill.
         * Subclass restoreImpl methods call it so the chain stays in place.
         */
        protected static void restoreImpl(final @NonNull Builder builder, final @NonNull PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");
        }

        protected Builder(final @NonNull PbIdentifier identifier) {
            setIdentifier(identifier);
        }

        /**
         * Copies the source item's identifier field directly rather than through setIdentifier.
         */
        protected Builder(final @NonNull CryVaultItem source) {
            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
        }

        public abstract @NonNull CryVaultItemType getType();

        public @NonNull PbIdentifier getIdentifier() {
            return identifier;
        }

        public @NonNull Builder setIdentifier(final @NonNull PbIdentifier identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public abstract @NonNull CryVaultItem build();

        /**
         * Builds a new item on every call and stores that, so the output always reflects the
         * builder's current fields.
         */
        public final @NonNull PbStore store(final @NonNull PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public final int hashCode() {
            // Equality and hashing of builders go through the items they would build. This costs
            // one build per call, two for equals, and keeps builders and items consistent.
            return build().hashCode();
        }

        @Override
        public final boolean equals(final @Nullable Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public final @NonNull String toString() {
            return build().toString();
        }

        // --- INTERNALS ---

        private @NonNull PbIdentifier identifier;
    }
}
