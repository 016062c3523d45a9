/*
 * Holds a telephony STIR stack's two names as an immutable value and converts them to and from a
 * PbStore. A Builder gathers the names from scratch, from an existing object or from a store via
 * restore, and build() copies them into a new TelstiOptions. restore keeps every entry it does not
 * read as unknown options. store() writes the names that are present and merges those unknown
 * options back after them, so a restore-store round trip keeps entries this class does not read.
 */
package de.galberex.xzwo.telsti;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a telephony STIR stack: the telephony stack below it and the STIR
 * domain it signs and verifies for.
 */
public final class TelstiOptions {

    /**
     * Built from a fresh Builder, with both names empty and no unknown options, so store writes no
     * names for it.
     */
    private static final TelstiOptions DEFAULT_INSTANCE = new TelstiOptions(Builder.newInstance());

    public static TelstiOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(), so a null store is rejected by the argument check
     * there.
     */
    public static TelstiOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Every address listed here is deleted from restore's copy of the store. A new scalar field
     * must be added here so that its entry is not also kept as an unknown option.
     */
    public enum Values implements PbStoreField {
        TEL_STACK_NAME("telStackName"),
        DOMAIN_NAME("domainName");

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
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * Has no constants, so the delStore loop in restore runs zero times and no nested store is
         * removed from the unknown options.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Mutable collector for the two names and the unknown options. build() copies its references,
     * so later setter calls do not change objects already built.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelstiOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a full copy; after the two loops, only entries this class does not read
            // remain.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // When fromString yields nothing, the name stays empty. store() writes names with
            // toString, the text form that is parsed here.
            final PbOptional<CsObjectRecordName> telStackName = CsObjectRecordName.fromString(store.getValue(Values.TEL_STACK_NAME.getAddress()));
            if ( telStackName.isPresent() ) {
                builder.setTelStackName(telStackName.get());
            }

            final PbOptional<CsObjectRecordName> domainName = CsObjectRecordName.fromString(store.getValue(Values.DOMAIN_NAME.getAddress()));
            if ( domainName.isPresent() ) {
                builder.setDomainName(domainName.get());
            }

            // Set after the known addresses were deleted, so the unknown options hold only
            // addresses outside Values.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Both names start empty, and store writes no entry for an empty name.
         */
        private PbOptional<CsObjectRecordName> telStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> domainName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies each reference of source, including its unknown options, so copyOf(x).build()
         * equals x until a setter is called.
         */
        private Builder(final TelstiOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.telStackName = source.telStackName;
            this.domainName = source.domainName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getTelStackName() {
            return this.telStackName;
        }

        public Builder setTelStackName(final PbOptional<CsObjectRecordName> telStackName) {
            PbArguments.checkNotNull(telStackName, "telStackName");
            this.telStackName = telStackName;
            return this;
        }

        /**
         * Wraps the name in PbOptional.of; to clear the name, pass PbOptional.empty() to the other
         * overload.
         */
        public Builder setTelStackName(final CsObjectRecordName telStackName) {
            return setTelStackName(PbOptional.of(telStackName));
        }

        public PbOptional<CsObjectRecordName> getDomainName() {
            return this.domainName;
        }

        public Builder setDomainName(final PbOptional<CsObjectRecordName> domainName) {
            PbArguments.checkNotNull(domainName, "domainName");
            this.domainName = domainName;
            return this;
        }

        public Builder setDomainName(final CsObjectRecordName domainName) {
            return setDomainName(PbOptional.of(domainName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the unknown options as a whole; store merges them into its output after the
         * names.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelstiOptions build() {
            return new TelstiOptions(this);
        }

        /**
         * Builds a snapshot and stores it with the single flag that this class's store method
         * takes.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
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
            // Two distinct builders are equal when the objects they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> telStackName;
    private final PbOptional<CsObjectRecordName> domainName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's references as they are. Each one was null-checked by a setter or is a
     * non-null initial value.
     */
    private TelstiOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.telStackName = builder.telStackName;
        this.domainName = builder.domainName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getTelStackName() {
        return this.telStackName;
    }

    public PbOptional<CsObjectRecordName> getDomainName() {
        return this.domainName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        // No field here is defaultable, so includeDefaults does not change what this method
        // writes. Only the names that are present and the unknown options are written.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.telStackName.isPresent() ) {
            storeBuilder.setValue(Values.TEL_STACK_NAME.getAddress(), this.telStackName.get().toString());
        }

        if ( this.domainName.isPresent() ) {
            storeBuilder.setValue(Values.DOMAIN_NAME.getAddress(), this.domainName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once and cached in hash. A combined value of 0 cannot be told apart from not
        // computed and is recomputed on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Combines the same three fields that equals compares, so equal objects have equal
            // hashes.
            result = prime * result + this.telStackName.hashCode();
            result = prime * result + this.domainName.hashCode();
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
        if ( !(obj instanceof TelstiOptions) ) {
            return false;
        }
        final TelstiOptions other = (TelstiOptions) obj;
        // Two cached hashes that differ prove inequality without comparing fields. A 0 on either
        // side means not yet computed and gives no answer.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.telStackName.equals(other.telStackName) ) {
            return false;
        }
        if ( !this.domainName.equals(other.domainName) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false).toString();
    }
}
