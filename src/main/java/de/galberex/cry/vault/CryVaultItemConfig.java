/*
 * Immutable configuration holding one vault item table, created, copied and restored through its
 * Builder. The table is stored under the "items" address. Restoring reads that sub-store when it
 * is present and otherwise keeps the builder's empty table, so a store without it gives an empty
 * config. hashCode is computed on first use and cached in a field, and equals uses the cached
 * hashes to reject early. toString renders the store made with the to-string options.
 */
package de.galberex.cry.vault;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import de.galberex.xzwo.cry.vault.CryVaultItemTable;

public class CryVaultItemConfig implements PbToStoreConvertible {

    // --- API ---

    public static @NonNull CryVaultItemConfig getDefaultInstance() {
        // Shared instance built from a fresh Builder, so its table is the empty table instance.
        return DEFAULT_INSTANCE;
    }

    public static @NonNull CryVaultItemConfig restore(final @NonNull PbStore store,
                                                      final @NonNull PbRestoreOptions restoreOptions) {
        return Builder.restore(store, restoreOptions).build();
    }

    private CryVaultItemConfig(final @NonNull Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Takes the builder's table reference, so later setItems calls on the builder do not
        // affect this config.
        this.items = builder.items;
    }

    public @NonNull CryVaultItemTable getItems() {
        return items;
    }

    public @NonNull PbStore store(final @NonNull PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The value under "items" is whatever the table's own store method produces, which is an
        // array of item stores.
        storeBuilder.setStore(Stores.ITEMS.getAddress(), items.store(storeOptions));
        return storeBuilder.build();
    }

    public @NonNull Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed. A hash that really is 0 is therefore
        // recomputed on each call but stays correct. Otherwise the result is 31 * 1 +
        // items.hashCode(), for example 31 + 5 = 36 when the table hashes to 5.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = 31 * result + items.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CryVaultItemConfig))
            return false;
        final CryVaultItemConfig other = (CryVaultItemConfig)obj;

        // Rejects early only when both hashes are already cached and differ. In every other case
        // the tables themselves decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;

        if (!items.equals(other.items))
            return false;

        return true;
    }

    @Override
    public @NonNull String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    // --- TYPES AND CONSTANTS ---

    public static final class Builder implements PbToStoreConvertible {

        // --- API ---

        public static @NonNull Builder newInstance() {
            return new Builder();
        }

        public static @NonNull Builder copyOf(final @NonNull CryVaultItemConfig source) {
            return new Builder(source);
        }

        /**
         * Declares no checked exception: the table's restore drops items that fail instead of
         * throwing.
         */
        public static @NonNull Builder restore(final @NonNull PbStore store,
                                               final @NonNull PbRestoreOptions restoreOptions) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> itemsStore = store.getStore(Stores.ITEMS.getAddress());
            // An absent "items" sub-store leaves the empty table from the field initializer in
            // place.
            if (itemsStore.isPresent()) {
                builder.setItems(CryVaultItemTable.restore(itemsStore.get(), restoreOptions));
            }

            return builder;
        }

        private Builder() {
        }

        private Builder(final @NonNull CryVaultItemConfig source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's table object rather than copying its entries.
            this.items = source.items;
        }

        public @NonNull CryVaultItemTable getItems() {
            return items;
        }

        public @NonNull Builder setItems(final @NonNull CryVaultItemTable items) {
            PbArguments.checkNotNull(items, "items");
            this.items = items;
            return this;
        }

        public @NonNull CryVaultItemConfig build() {
            return new CryVaultItemConfig(this);
        }

        public @NonNull PbStore store(final @NonNull PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // Builds a config on every call, so builders hash and compare by the config they would
            // produce.
            return build().hashCode();
        }

        @Override
        public boolean equals(final @Nullable Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public @NonNull String toString() {
            return build().toString();
        }

        // --- INTERNALS ---

        private @NonNull CryVaultItemTable items = CryVaultItemTable.getEmptyInstance();
    }

    // --- INTERNALS ---

    private static enum Stores implements PbStoreField {

        // --- Entries ---

        ITEMS("items"),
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

    private static final CryVaultItemConfig DEFAULT_INSTANCE = new CryVaultItemConfig(Builder.newInstance());

    private final @NonNull CryVaultItemTable items;

    /**
     * Lazily cached hash, where 0 means not yet computed. It is written only by hashCode.
     */
    private int hash;
}
