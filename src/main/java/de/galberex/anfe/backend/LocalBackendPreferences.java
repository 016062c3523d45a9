/*
 * Holds the local backend preferences as an object with final fields that can only be made through
 * its Builder, which starts from defaults, a PbStore (restore) or a LocalBackendOptions
 * (fromBackendOptions). applyTo goes the other way and writes every value into an options builder.
 * store and toString serialize the base preferences and then each nested group as a sub-store
 * under a fixed key. equals and hashCode first defer to the base implementation and then check the
 * three groups in the same order, with the hash cached after its first computation.
 */
package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimezone;

/**
 * Local backend preferences: the base preferences plus three nested groups. Each group always
 * holds a non-null value, since the builder starts it at its default and its setters reject null.
 */
public final class LocalBackendPreferences extends BackendPreferences {

    /**
     * Built from an untouched builder, so every nested group is its own default instance and the
     * base fields hold whatever the base builder starts with.
     */
    @SuppressWarnings("StaticInitializerReferencesSubClass")
    private static final LocalBackendPreferences DEFAULT_INSTANCE = new LocalBackendPreferences(Builder.newInstance());

    /**
     * Returns the same shared instance on every call, so callers must not rely on identity to
     * detect a changed value.
     */
    public static LocalBackendPreferences getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A null store is rejected inside Builder.restore before anything is read.
     */
    public static LocalBackendPreferences restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static LocalBackendPreferences fromBackendOptions(final LocalBackendOptions options) {
        return Builder.fromBackendOptions(options).build();
    }

    private final AnynodeLocalBackendPreferences anynode;
    private final AnynodeadLocalBackendPreferences anynodead;
    private final AnynodemonLocalBackendPreferences anynodemon;

    /**
     * The base constructor runs first. The group references are then read from the builder once,
     * so later setter calls on that builder do not reach this instance.
     */
    private LocalBackendPreferences(final Builder builder) {
        super(builder);
        anynode = builder.anynode;
        anynodead = builder.anynodead;
        anynodemon = builder.anynodemon;
    }

    public AnynodeLocalBackendPreferences getAnynode() {
        return anynode;
    }

    public AnynodeadLocalBackendPreferences getAnynodead() {
        return anynodead;
    }

    public AnynodemonLocalBackendPreferences getAnynodemon() {
        return anynodemon;
    }

    /**
     * The includeDefaults flag is passed on unchanged to the base fields and to each nested
     * group's own store call.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeImpl(storeBuilder, includeDefaults);
        return storeBuilder.build();
    }

    /**
     * Converts preferences back into options. It starts from a copy of the given options, so any
     * option these preferences do not cover keeps its current value.
     */
    public LocalBackendOptions applyTo(final LocalBackendOptions options) {
        PbArguments.checkNotNull(options, "options");
        return applyTo(options.newBuilder()).build();
    }

    public LocalBackendOptions.Builder applyTo(final LocalBackendOptions.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Each nested group writes its own part into the shared builder before the base fields are
        // set. Product update and user-experience settings are merged into the builder's current
        // service options, not built from scratch.
        anynode.applyTo(builder);
        anynodead.applyTo(builder);
        anynodemon.applyTo(builder);
        // PKI update settings are merged into the builder's current PKI service options in their
        // own statement, in the same way as the product update and user-experience settings below.
        builder.setPkiUpdateService(pkiUpdate.applyTo(builder.getPkiUpdateService()));
        // Returns the same builder that was passed in, now holding every value from these
        // preferences.
        return builder
                .setLastSetTimezone(lastSetTimezone)
                .setProductUpdatesRefreshService(productUpdate.applyTo(builder.getProductUpdatesRefreshService()))
                .setUserExperienceProgramService(userExperienceProgram.applyTo(builder.getUserExperienceProgramService()));
    }

    @Override
    public Builder newBuilder() {
        // The copy starts with all of this object's values, so only the setters the caller uses
        // change anything.
        return Builder.copyOf(this);
    }

    /**
     * Cached result of hashCode. Zero means not yet computed, so a real hash of 0 is recomputed on
     * every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The base part is folded in first and then each group. For a base result h and group
            // hashes a, b and c the result is ((h*31+a)*31+b)*31+c, wrapping on int overflow.
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so this test only lets through other LocalBackendPreferences.
        if (!(obj instanceof LocalBackendPreferences)) {
            return false;
        }
        final LocalBackendPreferences other = (LocalBackendPreferences) obj;
        // Two hashes that are both cached and differ mean the objects are unequal. A hash of 0
        // counts as not yet computed.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Passes false for includeDefaults, which the base storeImpl and each group's store
        // receive.
        return store(false).toString();
    }

    @Override
    protected void storeImpl(final PbStore.Builder storeBuilder, final boolean includeDefaults) {
        // Each nested group is written as a sub-store under its own address. Groups are always
        // written, even when every value in them is at its default.
        super.storeImpl(storeBuilder, includeDefaults);
        // Each group uses its key from Stores. restoreImpl reads the same keys back, so the two
        // must stay in step.
        storeBuilder.setStore(Stores.ANYNODE.getAddress(), anynode.store(includeDefaults));
        storeBuilder.setStore(Stores.ANYNODEAD.getAddress(), anynodead.store(includeDefaults));
        storeBuilder.setStore(Stores.ANYNODEMON.getAddress(), anynodemon.store(includeDefaults));
    }

    @Override
    protected int hashCodeImpl(final int prime, int result) {
        result = super.hashCodeImpl(prime, result);
        // The field order here must match equalsImpl so that equal objects always hash the same.
        result = prime * result + anynode.hashCode();
        result = prime * result + anynodead.hashCode();
        result = prime * result + anynodemon.hashCode();
        return result;
    }

    /**
     * Base fields are compared first and the check stops at the first difference. It is called
     * from equals only after the cast, so other is never null here.
     */
    protected boolean equalsImpl(final LocalBackendPreferences other) {
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!anynode.equals(other.anynode)) {
            return false;
        }
        if (!anynodead.equals(other.anynodead)) {
            return false;
        }
        if (!anynodemon.equals(other.anynodemon)) {
            return false;
        }
        return true;
    }

    public static final class Builder extends BackendPreferences.Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LocalBackendPreferences source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Fills the base fields first and then the groups, so any restore code a subclass adds
            // should follow the same order.
            restoreImpl(builder, store);
            return builder;
        }

        protected static void restoreImpl(final Builder builder, final PbStore store) {
            BackendPreferences.Builder.restoreImpl(builder, store);
            // A missing sub-store keeps that group at its default instance, so older stores
            // without these keys still restore.
            final PbOptional<PbStore> anynodeStore = store.getStore(Stores.ANYNODE.getAddress());
            if (anynodeStore.isPresent()) {
                // Each group parses its own sub-store, so a problem inside one group's data is
                // handled by that group's restore.
                builder.setAnynode(AnynodeLocalBackendPreferences.restore(anynodeStore.get()));
            }
            final PbOptional<PbStore> anynodeadStore = store.getStore(Stores.ANYNODEAD.getAddress());
            if (anynodeadStore.isPresent()) {
                builder.setAnynodead(AnynodeadLocalBackendPreferences.restore(anynodeadStore.get()));
            }
            final PbOptional<PbStore> anynodemonStore = store.getStore(Stores.ANYNODEMON.getAddress());
            if (anynodemonStore.isPresent()) {
                builder.setAnynodemon(AnynodemonLocalBackendPreferences.restore(anynodemonStore.get()));
            }
        }

        /**
         * The inverse of applyTo: each nested group reads its own fields from the options.
         */
        public static Builder fromBackendOptions(final LocalBackendOptions options) {
            PbArguments.checkNotNull(options, "options");
            // Every value is taken from the options, none from defaults. An options object whose
            // group data matches the defaults therefore gives preferences equal to the default
            // instance only if each group's conversion maps back to its default.
            final Builder builder = newInstance();
            builder
                    .setAnynode(AnynodeLocalBackendPreferences.fromBackendOptions(options))
                    .setAnynodead(AnynodeadLocalBackendPreferences.fromBackendOptions(options))
                    .setAnynodemon(AnynodemonLocalBackendPreferences.fromBackendOptions(options))
                    .setLastSetTimezone(options.getLastSetTimezone())
                    .setProductUpdate(ProductUpdatePreferences.fromServiceOptions(options.getProductUpdatesRefreshService()))
                    .setUserExperienceProgram(UserExperienceProgramBackendPreferences.fromServiceOptions(options.getUserExperienceProgramService()));
            // Set in its own statement because this Builder does not override setPkiUpdate, so the
            // call goes through the inherited signature.
            builder.setPkiUpdate(PkiUpdateBackendPreferences.fromServiceOptions(options.getPkiUpdateService()));
            return builder;
        }

        /**
         * Non-null defaults, so build() never sees an unset group.
         */
        private AnynodeLocalBackendPreferences anynode = AnynodeLocalBackendPreferences.getDefaultInstance();
        private AnynodeadLocalBackendPreferences anynodead = AnynodeadLocalBackendPreferences.getDefaultInstance();
        private AnynodemonLocalBackendPreferences anynodemon = AnynodemonLocalBackendPreferences.getDefaultInstance();

        private Builder() {
            super();
        }

        private Builder(final LocalBackendPreferences source) {
            // The base builder copies the base fields and the group references are then taken over
            // as they are.
            super(source);
            anynode = source.anynode;
            anynodead = source.anynodead;
            anynodemon = source.anynodemon;
        }

        /**
         * Overrides exist only to return this Builder type for chaining.
         */
        @Override
        public Builder setLastSetTimezone(final PbOptional<PbTimezone.Iana> fLastSetTimezone) {
            return (Builder) super.setLastSetTimezone(fLastSetTimezone);
        }

        @Override
        public Builder setLastSetTimezone(final PbTimezone.Iana lastSetTimezone) {
            return (Builder) super.setLastSetTimezone(lastSetTimezone);
        }

        @Override
        public Builder setProductUpdate(final ProductUpdatePreferences productUpdate) {
            return (Builder) super.setProductUpdate(productUpdate);
        }

        @Override
        public Builder setUserExperienceProgram(final UserExperienceProgramBackendPreferences userExperienceProgram) {
            return (Builder) super.setUserExperienceProgram(userExperienceProgram);
        }

        public AnynodeLocalBackendPreferences getAnynode() {
            return anynode;
        }

        public Builder setAnynode(final AnynodeLocalBackendPreferences anynode) {
            // Rejecting null here is what lets build, equals and hashCode use the groups without
            // null checks.
            PbArguments.checkNotNull(anynode, "anynode");
            this.anynode = anynode;
            return this;
        }

        public AnynodeadLocalBackendPreferences getAnynodead() {
            return anynodead;
        }

        public Builder setAnynodead(final AnynodeadLocalBackendPreferences anynodead) {
            PbArguments.checkNotNull(anynodead, "anynodead");
            this.anynodead = anynodead;
            return this;
        }

        public AnynodemonLocalBackendPreferences getAnynodemon() {
            return anynodemon;
        }

        public Builder setAnynodemon(final AnynodemonLocalBackendPreferences anynodemon) {
            PbArguments.checkNotNull(anynodemon, "anynodemon");
            this.anynodemon = anynodemon;
            return this;
        }

        @Override
        public LocalBackendPreferences build() {
            // Each call makes a new instance, so the builder can still be changed and built again
            // afterwards.
            return new LocalBackendPreferences(this);
        }

        public PbStore store(final boolean includeDefaults) {
            // Builds a temporary instance first, so the result always matches what build would
            // give at this moment.
            return build().store(includeDefaults);
        }

    }

    /**
     * Sub-store keys. Renaming one makes previously stored groups unreadable; they would restore
     * as defaults.
     */
    private static enum Stores implements PbStoreField {
        /**
         * These strings are the keys under which each group's sub-store is written and read.
         */
        ANYNODE("anynode"),
        ANYNODEAD("anynodead"),
        ANYNODEMON("anynodemon");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is created once per constant when the enum is initialized and is then
            // reused for every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

}
