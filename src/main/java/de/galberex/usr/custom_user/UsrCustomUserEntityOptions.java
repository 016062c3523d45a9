/*
 * Immutable options for a custom user entity, adding a base UsrCustomUserOptions to the generic
 * entity options. Instances are made through the nested Builder, either fresh, copied from an
 * instance or restored from a PbStore. store writes the parent fields plus the base options under
 * the "base" address, and restore reads them back the same way. _startup and _shutdown add and
 * remove the pairing of TYPE with RESTORE_FACTORY in the parent class's registry. The hash is
 * cached on first use and lets equals reject some unequal pairs quickly.
 */
package de.galberex.usr.custom_user;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrUserEntityOptions;
import de.galberex.usr.UsrUserPluginOptionsMap;

public final class UsrCustomUserEntityOptions extends UsrUserEntityOptions {
    /**
     * Built from a fresh builder, so its base is UsrCustomUserOptions.getDefaultInstance().
     */
    private static final UsrCustomUserEntityOptions DEFAULT_INSTANCE = new UsrCustomUserEntityOptions(Builder.newInstance());

    public static UsrCustomUserEntityOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final PbRestoreThrowableFactory<UsrCustomUserEntityOptions.Builder> RESTORE_FACTORY =
            (store, restoreOptions) -> Builder.restore(store, restoreOptions);

    public static final String TYPE = "USR_CUSTOM_USER_ENTITY_OPTIONS";

    public static UsrCustomUserEntityOptions restore(
            PbStore store,
            PbRestoreOptions restoreOptions) throws PbRestorationException {
        return Builder.restore(store, restoreOptions).build();
    }

    /**
     * _startup and _shutdown work as a pair on the same TYPE key.
     */
    public static void _startup() {
        UsrUserEntityOptions.registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        UsrUserEntityOptions.deregisterRestoreFactory(TYPE);
    }

    private final UsrCustomUserOptions base;

    /**
     * 0 means not yet computed; if the real hash is 0 it is recomputed on every call, which is
     * slower but still correct.
     */
    private int hash;

    private UsrCustomUserEntityOptions(Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");
        this.base = builder.base;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public UsrCustomUserOptions getBase() {
        return base;
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, storeOptions);
        return storeBuilder.build();
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The hash starts at 1 and combines the parent's fields with prime 31, then adds the base's
     * hash.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            int prime = 31;
            result = 1;
            result = hashCodeImpl(prime, result);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UsrCustomUserEntityOptions)) {
            return false;
        }
        UsrCustomUserEntityOptions that = (UsrCustomUserEntityOptions) other;
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; matching or uncached hashes fall through to equalsImpl.
        if ((this.hash != 0) && (that.hash != 0) && (this.hash != that.hash)) {
            return false;
        }
        if (!equalsImpl(that)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void storeImpl(
            PbStore.Builder storeBuilder,
            PbStoreOptions storeOptions) {
        super.storeImpl(storeBuilder, storeOptions);
        // The base options go in as a nested store under the "base" address, after the fields the
        // parent writes.
        storeBuilder.setStore(Stores.BASE.getAddress(), base.store(storeOptions));
    }

    @Override
    protected int hashCodeImpl(
            int prime,
            int result) {
        result = super.hashCodeImpl(prime, result);
        result = prime * result + base.hashCode();
        return result;
    }

    protected boolean equalsImpl(UsrCustomUserEntityOptions other) {
        if (!(super.equalsImpl(other))) {
            return false;
        }
        if (!(base.equals(other.base))) {
            return false;
        }
        return true;
    }

    /**
     * Field addresses used by store and restore; both sides must use the same address for the base
     * options to round-trip.
     */
    private enum Stores implements PbStoreField {
        BASE("base");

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

    public static final class Builder extends UsrUserEntityOptions.Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrCustomUserEntityOptions source) {
            return new Builder(source);
        }

        public static Builder restore(
                PbStore store,
                PbRestoreOptions restoreOptions) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            restoreImpl(builder, store, restoreOptions);
            return builder;
        }

        protected static void restoreImpl(
                Builder builder,
                PbStore store,
                PbRestoreOptions restoreOptions) throws PbRestorationException {
            UsrUserEntityOptions.Builder.restoreImpl(builder, store, restoreOptions);
            {
                // A store without a "base" entry leaves the builder's default base in place
                // instead of failing.
                PbOptional<PbStore> subStore = store.getStore(Stores.BASE.getAddress());
                if (subStore.isPresent()) {
                    builder.setBase(UsrCustomUserOptions.restore(subStore.get(), restoreOptions));
                }
            }
        }

        private UsrCustomUserOptions base;

        private Builder() {
            this.base = UsrCustomUserOptions.getDefaultInstance();
        }

        /**
         * The copy shares the source's base object, which is immutable options, so no deep copy is
         * made.
         */
        private Builder(UsrCustomUserEntityOptions source) {
            super(source);
            PbArguments.checkNotNull(source, "source");
            this.base = source.base;
        }

        @Override
        public String getType() {
            return TYPE;
        }

        @Override
        public Builder setConfig(UsrUserPluginOptionsMap config) {
            return (Builder) super.setConfig(config);
        }

        public UsrCustomUserOptions getBase() {
            return base;
        }

        /**
         * Rejecting null here means build never receives a null base, which hashCode and equals
         * rely on.
         */
        public Builder setBase(UsrCustomUserOptions base) {
            PbArguments.checkNotNull(base, "base");
            this.base = base;
            return this;
        }

        @Override
        public UsrCustomUserEntityOptions build() {
            return new UsrCustomUserEntityOptions(this);
        }
    }
}
