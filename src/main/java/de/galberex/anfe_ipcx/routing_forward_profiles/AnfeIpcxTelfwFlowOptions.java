/*
 * Immutable flow options that combine an optional profile, aspect selection set and notify SIP
 * info filter list, built through a mutable Builder and persisted as a PbStore. store() starts
 * from the aspect set's own store, so the aspect booleans sit at the top level beside a "profile"
 * string and a nested "notifySipInfoFilters" store. Builder.restore reverses this: it reads the
 * profile and the sub-store by address and hands the whole store to the aspect set, which skips
 * keys that are not aspects. An empty aspect set is left absent on restore, so a present but empty
 * set does not round-trip equal. The hash is cached lazily and also used as a quick mismatch test
 * in equals.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelfwFlowOptions {

    //
    // Static factory methods
    //

    private static final AnfeIpcxTelfwFlowOptions DEFAULT_INSTANCE = new AnfeIpcxTelfwFlowOptions(Builder.newInstance());

    /**
     * All three fields are absent in this shared instance.
     */
    public static AnfeIpcxTelfwFlowOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxTelfwFlowOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    //
    // Fields
    //

    private final PbOptional<AnfeIpcxTelfwFlowDefaults> profile;

    private final PbOptional<AnfeIpcxTelfwAspectSelectionSet> aspects;

    private final PbOptional<AnfeIpcxTelfwNotifySipInfoFilterList> notifySipInfoFilters;

    //
    // Generated fields
    //

    private int hash;

    //
    // Constructors
    //

    public AnfeIpcxTelfwFlowOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Takes the builder's current optionals; later setter calls on the builder assign new
        // references and so do not alter this object.
        this.profile = builder.profile;
        this.aspects = builder.aspects;
        this.notifySipInfoFilters = builder.notifySipInfoFilters;
    }

    //
    // Field getters
    //

    public PbOptional<AnfeIpcxTelfwFlowDefaults> getProfile() {
        return profile;
    }

    public PbOptional<AnfeIpcxTelfwAspectSelectionSet> getAspects() {
        return aspects;
    }

    public PbOptional<AnfeIpcxTelfwNotifySipInfoFilterList> getNotifySipInfoFilters() {
        return notifySipInfoFilters;
    }

    //
    // Protobuf methods
    //

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (aspects.isPresent()) {
            // Replaces the empty builder with one seeded from the aspect store. This must run
            // before the profile and filter writes, or the replacement would discard them.
            storeBuilder = aspects.get().store().newBuilder();
        }
        if (profile.isPresent()) {
            // The profile is stored as its name string, which restore parses with
            // AnfeIpcxTelfwFlowDefaults.fromString.
            storeBuilder.setValue(Values.PROFILE.getAddress(), profile.get().toString());
        }
        if (notifySipInfoFilters.isPresent()) {
            // The filters are nested under their own address rather than being flattened like the
            // aspects.
            storeBuilder.setStore(Stores.NOTIFY_SIP_INFO_FILTERS.getAddress(), notifySipInfoFilters.get().store());
        }
        return storeBuilder.build();
    }

    //
    // Standard methods
    //

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed; an object whose real hash is 0 simply
        // recomputes it on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + profile.hashCode();
            result = prime * result + aspects.hashCode();
            result = prime * result + notifySipInfoFilters.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelfwFlowOptions)) {
            return false;
        }
        AnfeIpcxTelfwFlowOptions other = (AnfeIpcxTelfwFlowOptions) obj;
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!profile.equals(other.profile)) {
            return false;
        }
        if (!aspects.equals(other.aspects)) {
            return false;
        }
        if (!notifySipInfoFilters.equals(other.notifySipInfoFilters)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    //
    // Nested classes
    //

    /**
     * @see AnfeIpcxTelfwFlowOptions
     */
    public static final class Builder {

        //
        // Static factory methods
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxTelfwFlowOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // A missing or unrecognised profile string gives an absent result and leaves the
            // profile unset.
            PbOptional<AnfeIpcxTelfwFlowDefaults> profile = AnfeIpcxTelfwFlowDefaults.fromString(store.getValue(Values.PROFILE.getAddress()));
            if (profile.isPresent()) {
                builder.setProfile(profile.get());
            }
            // Passes the whole store because the aspect keys were written at the top level and not
            // under the "aspects" address.
            AnfeIpcxTelfwAspectSelectionSet aspects = AnfeIpcxTelfwAspectSelectionSet.restore(store);
            // A store with no aspect keys would restore to an empty set, so the field stays absent
            // instead.
            if (!aspects.isEmpty()) {
                builder.setAspects(aspects);
            }
            PbOptional<PbStore> notifySipInfoFiltersStore = store.getStore(Stores.NOTIFY_SIP_INFO_FILTERS.getAddress());
            if (notifySipInfoFiltersStore.isPresent()) {
                // Only a present sub-store is restored; without it the filters stay absent, not
                // set to an empty list.
                builder.setNotifySipInfoFilters(AnfeIpcxTelfwNotifySipInfoFilterList.restore(notifySipInfoFiltersStore.get()));
            }
            return builder;
        }

        //
        // Fields
        //

        private PbOptional<AnfeIpcxTelfwFlowDefaults> profile = PbOptional.empty();

        private PbOptional<AnfeIpcxTelfwAspectSelectionSet> aspects = PbOptional.empty();

        private PbOptional<AnfeIpcxTelfwNotifySipInfoFilterList> notifySipInfoFilters = PbOptional.empty();

        //
        // Constructors
        //

        private Builder() {
        }

        private Builder(AnfeIpcxTelfwFlowOptions source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's optionals; setters replace them instead of mutating them, so the
            // source is unaffected.
            this.profile = source.profile;
            this.aspects = source.aspects;
            this.notifySipInfoFilters = source.notifySipInfoFilters;
        }

        //
        // Getters and setters
        //

        public PbOptional<AnfeIpcxTelfwFlowDefaults> getProfile() {
            return profile;
        }

        /**
         * Rejects null; to clear a field, pass PbOptional.empty().
         */
        public Builder setProfile(PbOptional<AnfeIpcxTelfwFlowDefaults> profile) {
            PbArguments.checkNotNull(profile, "profile");
            this.profile = profile;
            return this;
        }

        public Builder setProfile(AnfeIpcxTelfwFlowDefaults profile) {
            return setProfile(PbOptional.of(profile));
        }

        public PbOptional<AnfeIpcxTelfwAspectSelectionSet> getAspects() {
            return aspects;
        }

        public Builder setAspects(PbOptional<AnfeIpcxTelfwAspectSelectionSet> aspects) {
            PbArguments.checkNotNull(aspects, "aspects");
            this.aspects = aspects;
            return this;
        }

        public Builder setAspects(AnfeIpcxTelfwAspectSelectionSet aspects) {
            return setAspects(PbOptional.of(aspects));
        }

        public PbOptional<AnfeIpcxTelfwNotifySipInfoFilterList> getNotifySipInfoFilters() {
            return notifySipInfoFilters;
        }

        public Builder setNotifySipInfoFilters(PbOptional<AnfeIpcxTelfwNotifySipInfoFilterList> notifySipInfoFilters) {
            PbArguments.checkNotNull(notifySipInfoFilters, "notifySipInfoFilters");
            this.notifySipInfoFilters = notifySipInfoFilters;
            return this;
        }

        public Builder setNotifySipInfoFilters(AnfeIpcxTelfwNotifySipInfoFilterList notifySipInfoFilters) {
            return setNotifySipInfoFilters(PbOptional.of(notifySipInfoFilters));
        }

        //
        // Protobuf methods
        //

        public AnfeIpcxTelfwFlowOptions build() {
            return new AnfeIpcxTelfwFlowOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        //
        // Standard methods
        //

        @Override
        public int hashCode() {
            // Builds a snapshot, so this equals the hash of the built object but changes whenever
            // the builder changes; do not keep a builder in a hash-based collection while mutating
            // it.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Builders are equal when the objects they would build are equal, not when they are
            // the same instance.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    //
    // Private helper types
    //

    private enum Values implements PbStoreField {

        /**
         * Top-level address of the profile name inside the store.
         */
        PROFILE("profile");

        private final PbStoreAddress address;
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    };

    private enum Stores implements PbStoreField {

        ASPECTS("aspects"),
        /**
         * Address of the nested filter-list store, used by both store() and Builder.restore.
         */
        NOTIFY_SIP_INFO_FILTERS("notifySipInfoFilters");

        private final PbStoreAddress address;
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    };

}
