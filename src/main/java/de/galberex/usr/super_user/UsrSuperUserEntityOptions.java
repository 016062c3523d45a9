/*
 * Holds the options of a super user entity as an immutable value: the inherited entity options
 * plus one UsrSuperUserOptions base that is never null. The builder starts from the base's default
 * instance and setBase rejects null, which keeps the base non-null. Instances come only from
 * Builder, which is either filled fresh, copied from an instance through newBuilder, or restored
 * from a PbStore. store writes the inherited fields first and then the base as a nested store, and
 * restoreImpl reads them back in the same order. _startup registers the restore factory under TYPE
 * with UsrUserEntityOptions, and _shutdown removes that entry again.
 */
package de.galberex.usr.super_user;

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

/**
 * Entity options for a super user. Adds a required base of super user options to the common
 * entity options and is stored under the "base" field.
 */
public final class UsrSuperUserEntityOptions extends UsrUserEntityOptions {
    /**
     * Built from an empty builder, so its base is UsrSuperUserOptions' default instance.
     */
    private static final UsrSuperUserEntityOptions DEFAULT_INSTANCE = new UsrSuperUserEntityOptions(Builder.newInstance());

    public static UsrSuperUserEntityOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the filled builder rather than a built value, so UsrUserEntityOptions can restore
     * stored entries of this TYPE once _startup has registered it.
     */
    public static final PbRestoreThrowableFactory<UsrSuperUserEntityOptions.Builder> RESTORE_FACTORY =
            (store, restoreOptions) -> Builder.restore(store, restoreOptions);

    public static final String TYPE = "USR_SUPER_USER_ENTITY_OPTIONS";

    public static UsrSuperUserEntityOptions restore(
            PbStore store,
            PbRestoreOptions restoreOptions) {
        return Builder.restore(store, restoreOptions).build();
    }

    public static void _startup() {
        UsrUserEntityOptions.registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        UsrUserEntityOptions.deregisterRestoreFactory(TYPE);
    }

    private final UsrSuperUserOptions base;

    /**
     * Cached hashCode, where 0 means not computed yet; a value whose real hash is 0 is therefore
     * recomputed on every call.
     */
    private int hash;

    /**
     * The base is taken by reference from the builder, whose start value and setBase keep it
     * non-null.
     */
    private UsrSuperUserEntityOptions(Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");
        this.base = builder.base;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public UsrSuperUserOptions getBase() {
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
        if (!(other instanceof UsrSuperUserEntityOptions)) {
            return false;
        }
        UsrSuperUserEntityOptions that = (UsrSuperUserEntityOptions) other;
        // If both hashes are already cached and they differ, the values cannot be equal, so the
        // field walk is skipped; a 0 on either side means not computed, and then the full
        // comparison runs.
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
        // The base goes in as a nested store under the address of Stores.BASE, after the inherited
        // fields; restoreImpl looks for it at the same address.
        storeBuilder.setStore(Stores.BASE.getAddress(), base.store(storeOptions));
    }

    @Override
    protected int hashCodeImpl(
            int prime,
            int result) {
        result = super.hashCodeImpl(prime, result);
        // Folds the base into the inherited hash: if the inherited step returns r, the result is
        // 31 * r + base.hashCode().
        result = prime * result + base.hashCode();
        return result;
    }

    /**
     * equals calls this only after its instanceof check, and it requires both the inherited fields
     * and the bases to match.
     */
    protected boolean equalsImpl(UsrSuperUserEntityOptions other) {
        if (!(super.equalsImpl(other))) {
            return false;
        }
        if (!(base.equals(other.base))) {
            return false;
        }
        return true;
    }

    /**
     * Addresses of the nested stores; BASE is the only one and names the field that holds the
     * base.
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

        public static Builder copyOf(UsrSuperUserEntityOptions source) {
            return new Builder(source);
        }

        public static Builder restore(
                PbStore store,
                PbRestoreOptions restoreOptions) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            restoreImpl(builder, store, restoreOptions);
            return builder;
        }

        protected static void restoreImpl(
                Builder builder,
                PbStore store,
                PbRestoreOptions restoreOptions) {
            UsrUserEntityOptions.Builder.restoreImpl(builder, store, restoreOptions);
            {
                // Restoring is lenient, as for the user maps: a missing or malformed base keeps the
                // builder's default base, since there is always exactly one super user.
                PbOptional<PbStore> subStore = store.getStore(Stores.BASE.getAddress());
                if (subStore.isPresent()) {
                    try {
                        builder.setBase(UsrSuperUserOptions.restore(subStore.get(), restoreOptions));
                    } catch (PbRestorationException e) {
                        // default base kept
                    }
                }
            }
        }

        private UsrSuperUserOptions base;

        private Builder() {
            // Starting from the default base means a built instance has a base even when setBase
            // is never called or restore finds none.
            this.base = UsrSuperUserOptions.getDefaultInstance();
        }

        private Builder(UsrSuperUserEntityOptions source) {
            PbArguments.checkNotNull(source, "source");
            // The copy takes both the config and the base of source, so calling build() right
            // after copyOf gives a value equal to source.
            setConfig(source.getConfig());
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

        public UsrSuperUserOptions getBase() {
            return base;
        }

        public Builder setBase(UsrSuperUserOptions base) {
            PbArguments.checkNotNull(base, "base");
            this.base = base;
            return this;
        }

        @Override
        public UsrSuperUserEntityOptions build() {
            return new UsrSuperUserEntityOptions(this);
        }
    }
}
