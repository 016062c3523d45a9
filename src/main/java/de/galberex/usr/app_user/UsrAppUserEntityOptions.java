/*
 * Value object for one application-user entity's options. It extends the generic user entity
 * options with a single UsrAppUserOptions base and converts to and from a PbStore. Instances come
 * only from Builder, which starts from newInstance, copyOf or restore and holds a base that
 * defaults to the shared default options; build copies that base into the final field. Storing
 * writes the superclass fields and then the base under the address "base", and restoring reads
 * them in the same order. equals and hashCode combine the superclass state with the base.
 */
package de.galberex.usr.app_user;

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

public final class UsrAppUserEntityOptions extends UsrUserEntityOptions {

    public static UsrAppUserEntityOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from a fresh Builder, so the default instance carries
     * UsrAppUserOptions.getDefaultInstance() as its base.
     */
    private static final UsrAppUserEntityOptions DEFAULT_INSTANCE = new UsrAppUserEntityOptions(Builder.newInstance());

    public static UsrAppUserEntityOptions restore(PbStore storage, PbRestoreOptions restoreOptions)
            throws PbRestorationException {

        // Both the superclass fields and the base are restored into one builder before building; a
        // PbRestorationException from either step propagates to the caller.
        return Builder.restore(storage, restoreOptions).build();
    }

    /**
     * Registered under TYPE at startup so stored entity options of this type can be restored
     * through the base class.
     */
    public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (storage, restoreOptions) -> Builder
            .restore(storage, restoreOptions);

    /**
     * Must run before any store of this type is restored; _shutdown removes the registration
     * again.
     */
    public static void _startup() {
        UsrUserEntityOptions.registerRestoreFactory(TYPE, RESTORE_FACTORY);
    }

    public static void _shutdown() {
        UsrUserEntityOptions.deregisterRestoreFactory(TYPE);
    }

    public static final String TYPE = "USR_APP_USER_ENTITY_OPTIONS";

    private UsrAppUserEntityOptions(Builder builder) {
        super(builder);
        PbArguments.checkNotNull(builder, "builder");

        // Copies the builder's current base reference, so later setBase calls on the same builder
        // do not change this instance.
        base = builder.getBase();
    }

    public String getType() {
        return TYPE;
    }

    public UsrAppUserOptions getBase() {
        return base;
    }

    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Going through storeImpl writes the superclass entries first and then the base entry into
        // the same store builder.
        storeImpl(storeBuilder, options);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The copy carries over both config and base, so the result can be changed and rebuilt
        // without touching this instance.
        return Builder.copyOf(this);
    }

    /**
     * The hash is cached lazily; zero means not yet computed, so a true hash of zero is recomputed
     * on every call.
     */
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            // The superclass state is folded in first and then the base, with 31 as the
            // multiplier; if the superclass leaves r, the result is 31 * r + base.hashCode().
            h = hashCodeImpl(prime, h);

            hash = h;
        }
        return h;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrAppUserEntityOptions)) {
            return false;
        }
        final UsrAppUserEntityOptions other = (UsrAppUserEntityOptions) obj;
        // Two cached hashes that differ prove inequality without comparing fields; a zero hash
        // means not computed and skips this shortcut.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    public String toString() {
        // Renders the same store that store() produces, using the to-string options, so the text
        // shows exactly the fields that get persisted.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        super.storeImpl(storeBuilder, options);

        // The base is nested as its own store at "base"; restoreImpl reads the same address back.
        storeBuilder.setStore(Stores.BASE.getAddress(), base.store(options));
    }

    protected int hashCodeImpl(int prime, int result) {
        result = super.hashCodeImpl(prime, result);

        result = prime * result + base.hashCode();

        return result;
    }

    protected boolean equalsImpl(UsrAppUserEntityOptions other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!base.equals(other.base)) {
            return false;
        }
        return true;
    }

    private int hash;

    /**
     * Store addresses that this class adds to the superclass's own; BASE is currently the only
     * one.
     */
    private enum Stores implements PbStoreField {
        BASE("base");

        public PbStoreAddress getAddress() {
            return address;
        }

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each constant parses its address once, when the enum is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    private final UsrAppUserOptions base;

    public static final class Builder extends UsrUserEntityOptions.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrAppUserEntityOptions other) {
            return new Builder(other);
        }

        public static Builder restore(PbStore storage, PbRestoreOptions restoreOptions)
                throws PbRestorationException {

            PbArguments.checkNotNull(storage, "store");

            final Builder builder = newInstance();

            // The parsing lives in the static restoreImpl; this method only supplies a fresh
            // builder for it to fill.
            restoreImpl(builder, storage, restoreOptions);

            return builder;
        }

        protected static void restoreImpl(Builder builder, PbStore storage, PbRestoreOptions restoreOptions)
                throws PbRestorationException {

            // Parent fields are restored first, so a failure there throws before the base is read.
            UsrUserEntityOptions.Builder.restoreImpl(builder, storage, restoreOptions);

            {
                // A missing base store leaves the builder's default base in place rather than
                // failing.
                final PbOptional<PbStore> baseStore = storage.getStore(Stores.BASE.getAddress());
                if (baseStore.isPresent()) {
                    // A base store that is present but fails to restore throws out of the whole
                    // restore; it is not skipped.
                    builder.setBase(UsrAppUserOptions.restore(baseStore.get(), restoreOptions));
                }
            }
        }

        public String getType() {
            return TYPE;
        }

        public Builder setConfig(UsrUserPluginOptionsMap config) {
            // Narrows the return type so chained calls can continue with setBase on this Builder.
            return (Builder) super.setConfig(config);
        }

        public UsrAppUserOptions getBase() {
            return base;
        }

        /**
         * Null is rejected so base is never null in built instances.
         */
        public Builder setBase(UsrAppUserOptions value) {
            PbArguments.checkNotNull(value, "base");

            base = value;
            return this;
        }

        public UsrAppUserEntityOptions build() {
            return new UsrAppUserEntityOptions(this);
        }

        private Builder() {
            // empty
        }

        private Builder(UsrAppUserEntityOptions source) {
            PbArguments.checkNotNull(source, "source");

            setConfig(source.getConfig());
            // Assigned directly, bypassing setBase; the source is a built instance, whose base
            // came from a builder.
            base = source.getBase();
        }

        /**
         * Defaults to the shared default options, so a built instance never has a null base.
         */
        private UsrAppUserOptions base = UsrAppUserOptions.getDefaultInstance();
    }
}
