/*
 * Holds an immutable set of filter options (an entry list, an optional stack name, a stack-address
 * flag, a rebuild interval and a store of unrecognised keys) and converts it to and from a
 * PbStore. A Builder collects values, either set one at a time or read by Builder.restore, and
 * build copies its fields into a new instance, while newBuilder goes the other way. store writes
 * the known fields under the keys of the Values and Stores enums and then merges back the
 * unrecognised keys. Options restored from a store and stored again therefore keep keys this class
 * never reads. Instances cache their hash code after the first call.
 */
package de.galberex.xzwo.in.filter;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class InFilterOptions {

    /**
     * Used by store whenever the rebuild interval is held as a default, and returned by
     * getRebuildIntervalDefault.
     */
    private static final PbIntPositive REBUILD_INTERVAL_DEFAULT = PbIntPositive.valueOf(600_000);

    /**
     * Built from an empty Builder, so it has an empty entry list, no stack name, both defaultable
     * fields in their default state and no unknown options.
     */
    private static final InFilterOptions DEFAULT_INSTANCE = new InFilterOptions(Builder.newInstance());

    public static InFilterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; a null store fails the argument check there.
     */
    public static InFilterOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Used by store when the flag is held as a default, so with defaults included such a flag is
     * written as true.
     */
    public static boolean getStackAddressPermittedDefault() {
        return true;
    }

    public static PbIntPositive getRebuildIntervalDefault() {
        return REBUILD_INTERVAL_DEFAULT;
    }

    /**
     * Each constant maps one plain value to its key in the store; restore strips these keys from
     * the unknown options, and store writes them back.
     */
    public enum Values implements PbStoreField {

        STACK_NAME("stackName"),
        STACK_ADDRESS_PERMITTED("stackAddressPermitted"),
        REBUILD_INTERVAL("rebuildInterval");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Keys of nested stores rather than plain values; ENTRIES holds the stored form of the entry
     * list.
     */
    public enum Stores implements PbStoreField {

        ENTRIES("entries");

        private final PbStoreAddress address;

        Stores(
                final String address
        ) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final InFilterOptions source) {
            return new Builder(source);
        }

        /**
         * Fills only the fields whose keys are present and readable, so a missing entry leaves the
         * builder's initial value in place. Known keys are read from the original store, while a
         * copy with those keys removed becomes the unknown options. For example, a store holding
         * stackName and a key foo yields a stack name plus unknown options holding only foo.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Copy of the whole input; the two loops delete every known value and nested store
            // from it, so only unrecognised keys remain.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The nested entries store goes to InFilterEntryList.restore; without it the builder
            // keeps the empty entry list.
            final PbOptional<PbStore> entriesStore = store.getStore(Stores.ENTRIES.getAddress());
            if ( entriesStore.isPresent() ) {
                builder.setEntries(InFilterEntryList.restore(entriesStore.get()));
            }

            // The string read from the store is converted by fromString, and only a present result
            // replaces the builder's empty stack name.
            final PbOptional<CsObjectRecordName> stackName =
                    CsObjectRecordName.fromString(store.getValue(Values.STACK_NAME.getAddress()));
            if ( stackName.isPresent() ) {
                builder.setStackName(stackName);
            }

            final PbOptional<Boolean> stackAddressPermitted =
                    store.getValueBool(Values.STACK_ADDRESS_PERMITTED.getAddress());
            if ( stackAddressPermitted.isPresent() ) {
                builder.setStackAddressPermitted(stackAddressPermitted.get());
            }

            // The raw int passes through PbIntPositive.fromInt, and the interval is set only when
            // that yields a value; otherwise the field stays default.
            final PbOptional<PbIntPositive> rebuildInterval =
                    PbIntPositive.fromInt(store.getValueInt(Values.REBUILD_INTERVAL.getAddress()));
            if ( rebuildInterval.isPresent() ) {
                builder.setRebuildInterval(rebuildInterval.get());
            }

            // Set last, once every known key has been deleted from the copy.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These initialisers give a fresh builder the same state as the default instance.
         */
        private InFilterEntryList entries = InFilterEntryList.getEmptyInstance();
        private PbOptional<CsObjectRecordName> stackName = PbOptional.empty();
        private PbDefaultable<Boolean> stackAddressPermitted = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> rebuildInterval = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the source's field references, so builder and source hold the same objects
         * until a setter replaces one.
         */
        private Builder(final InFilterOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.entries = source.entries;
            this.stackName = source.stackName;
            this.stackAddressPermitted = source.stackAddressPermitted;
            this.rebuildInterval = source.rebuildInterval;
            this.unknownOptions = source.unknownOptions;
        }

        public InFilterEntryList getEntries() {
            return this.entries;
        }

        public Builder setEntries(final InFilterEntryList entries) {
            PbArguments.checkNotNull(entries, "entries");
            this.entries = entries;
            return this;
        }

        public PbOptional<CsObjectRecordName> getStackName() {
            return this.stackName;
        }

        public Builder setStackName(
                final PbOptional<CsObjectRecordName> stackName
        ) {
            PbArguments.checkNotNull(stackName, "stackName");
            this.stackName = stackName;
            return this;
        }

        /**
         * Wraps the name as present; to clear it, pass PbOptional.empty to the optional overload.
         */
        public Builder setStackName(
                final CsObjectRecordName stackName
        ) {
            return setStackName(PbOptional.of(stackName));
        }

        /**
         * Converts the string with CsObjectRecordName.newInstance and stores it as a present name.
         */
        public Builder setStackName(final String stackName) {
            return setStackName(CsObjectRecordName.newInstance(stackName));
        }

        public PbDefaultable<Boolean> getStackAddressPermitted() {
            return this.stackAddressPermitted;
        }

        public Builder setStackAddressPermitted(final PbDefaultable<Boolean> stackAddressPermitted) {
            PbArguments.checkNotNull(stackAddressPermitted, "stackAddressPermitted");
            this.stackAddressPermitted = stackAddressPermitted;
            return this;
        }

        /**
         * Wraps the value with PbDefaultable.of and passes it to the defaultable overload; the
         * primitive overload below reaches this one through Boolean.valueOf.
         */
        public Builder setStackAddressPermitted(final Boolean stackAddressPermitted) {
            return setStackAddressPermitted(PbDefaultable.of(stackAddressPermitted));
        }

        public Builder setStackAddressPermitted(final boolean stackAddressPermitted) {
            return setStackAddressPermitted(Boolean.valueOf(stackAddressPermitted));
        }

        public PbDefaultable<PbIntPositive> getRebuildInterval() {
            return this.rebuildInterval;
        }

        public Builder setRebuildInterval(final PbDefaultable<PbIntPositive> rebuildInterval) {
            PbArguments.checkNotNull(rebuildInterval, "rebuildInterval");
            this.rebuildInterval = rebuildInterval;
            return this;
        }

        public Builder setRebuildInterval(final PbIntPositive rebuildInterval) {
            return setRebuildInterval(PbDefaultable.of(rebuildInterval));
        }

        /**
         * Converts through PbIntPositive.valueOf, as the default constant does, then delegates to
         * the PbIntPositive overload.
         */
        public Builder setRebuildInterval(final int rebuildInterval) {
            return setRebuildInterval(PbIntPositive.valueOf(rebuildInterval));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public InFilterOptions build() {
            return new InFilterOptions(this);
        }

        /**
         * Builds a temporary instance and stores that, so builder state is written by the same
         * code as a built instance.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString each build a fresh instance and delegate to it. Two
         * builders are therefore equal exactly when the options they would build are equal, and
         * nothing is cached on the builder.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final InFilterEntryList entries;
    private final PbOptional<CsObjectRecordName> stackName;
    private final PbDefaultable<Boolean> stackAddressPermitted;
    private final PbDefaultable<PbIntPositive> rebuildInterval;
    private final PbStore unknownOptions;
    /**
     * Lazily computed hash, where zero means not yet computed; a hash that works out to exactly
     * zero is simply recomputed on each call.
     */
    private int hash;

    private InFilterOptions(
            final Builder builder
    ) {
        PbArguments.checkNotNull(builder, "builder");
        this.entries = builder.entries;
        this.stackName = builder.stackName;
        this.stackAddressPermitted = builder.stackAddressPermitted;
        this.rebuildInterval = builder.rebuildInterval;
        this.unknownOptions = builder.unknownOptions;
    }

    public InFilterEntryList getEntries() {
        return this.entries;
    }

    public PbOptional<CsObjectRecordName> getStackName() {
        return this.stackName;
    }

    public PbDefaultable<Boolean> getStackAddressPermitted() {
        return this.stackAddressPermitted;
    }

    public PbDefaultable<PbIntPositive> getRebuildInterval() {
        return this.rebuildInterval;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Writes the known fields first, then the unknown options. With includeDefaults false, fields
     * held as defaults are left out; with true, they are written as their class defaults.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The entry list is written unconditionally, even when it is the empty instance.
        storeBuilder.setStore(Stores.ENTRIES.getAddress(), this.entries.store());

        // An absent stack name produces no key at all, because there is no default to fall back
        // on.
        if ( this.stackName.isPresent() ) {
            storeBuilder.setValue(
                    Values.STACK_NAME.getAddress(),
                    this.stackName.get()
            );
        }

        // Written when the flag is not held as a default, or when defaults are requested; in the
        // latter case a default flag resolves through orDefault to true.
        if ( !this.stackAddressPermitted.isDefault() || includeDefaults ) {
            storeBuilder.setValueBool(
                    Values.STACK_ADDRESS_PERMITTED.getAddress(),
                    this.stackAddressPermitted.orDefault(
                            getStackAddressPermittedDefault()
                    ).booleanValue()
            );
        }

        // Same rule as the flag. With includeDefaults true and a default interval, 600000 is
        // written; with false and a default interval, the key is omitted.
        if ( !this.rebuildInterval.isDefault() || includeDefaults ) {
            storeBuilder.setValueInt(
                    Values.REBUILD_INTERVAL.getAddress(),
                    this.rebuildInterval.orDefault(
                            getRebuildIntervalDefault()
                    ).intValue()
            );
        }

        // Merged after the known fields, so the keys that restore set aside are written out again
        // and survive a round trip.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31, in the same order equals compares them, and
        // stores the result in the non-final hash field.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.entries.hashCode();
            result = prime * result + this.stackName.hashCode();
            result = prime * result + this.stackAddressPermitted.hashCode();
            result = prime * result + this.rebuildInterval.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof InFilterOptions) ) {
            return false;
        }
        final InFilterOptions other = (InFilterOptions) obj;
        // When both sides already hold cached hashes and these differ, the objects cannot be
        // equal, so the field comparisons are skipped.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.entries.equals(other.entries) ) {
            return false;
        }
        if ( !this.stackName.equals(other.stackName) ) {
            return false;
        }
        if ( !this.stackAddressPermitted.equals(other.stackAddressPermitted) ) {
            return false;
        }
        if ( !this.rebuildInterval.equals(other.rebuildInterval) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form without defaults, matching what store(false) would persist.
        return store(false).toString();
    }
}
