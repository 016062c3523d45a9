/*
 * Holds an optional IRI for a certificate and an optional X.509 stack record name, plus a store of
 * every entry it does not recognise, and converts them to and from a PbStore. Builder.restore
 * reads a store into a Builder, build() fixes the Builder's three fields into a new instance, and
 * store() writes them back under the addresses of the Values enum, followed by the unknown
 * entries. newBuilder and Builder.copyOf carry all three fields across, so unrecognised entries
 * survive a read, change and write cycle. Instances cache their hash code, which equals uses to
 * reject objects early.
 */
package de.galberex.xzwo.sti.stir;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.iri.Iri;

/**
 * Immutable options of a STIR object: the IRI its certificate is published under and the
 * X.509 stack holding that certificate and its key.
 */
public final class StiStirOptions {

    /**
     * Built from an untouched Builder: no IRI, no stack name and PbStore.getEmptyInstance() as
     * unknown options; StiStir.Builder.restoreConfig returns it when a record has no config store.
     */
    private static final StiStirOptions DEFAULT_INSTANCE = new StiStirOptions(Builder.newInstance());

    public static StiStirOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); the Builder method describes how absent,
     * unparsable and unrecognised entries are treated.
     */
    public static StiStirOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each constant names one plain value in the store; restore deletes every constant's address
     * from the unknown options and store writes the fields back under the same addresses, so
     * changing an address string changes where the value is read and written.
     */
    public enum Values implements PbStoreField {
        CERT_IRI("certIri"),
        CRY_X509_STACK_NAME("cryX509StackName");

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
         * No constants are declared, so the delStore loop in restore runs zero times and no nested
         * store is removed from the unknown options.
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
     * Mutable counterpart of the options; its fields start empty and build() copies their current
     * references into a new options object, so one builder can produce several instances.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final StiStirOptions source) {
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

            // The builder comes from the store itself; deleting each known address below leaves
            // exactly the entries this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Values.values() yields every constant, so a constant added later is also deleted
            // from the unknown options without further changes here.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Read from the original store, not from unknownOptionsBuilder, whose copy of this
            // address has just been deleted; Iri.fromString gives an empty result that leaves
            // certIri unset.
            final PbOptional<Iri> certIri = Iri.fromString(store.getValue(Values.CERT_IRI.getAddress()));
            if ( certIri.isPresent() ) {
                builder.setCertIri(certIri.get());
            }

            final PbOptional<CsObjectRecordName> cryX509StackName = CsObjectRecordName.fromString(store.getValue(Values.CRY_X509_STACK_NAME.getAddress()));
            if ( cryX509StackName.isPresent() ) {
                builder.setCryX509StackName(cryX509StackName.get());
            }

            // Set after the deletions, so only unrecognised entries are kept; without them the
            // known entries would also sit in the unknown options and be merged back by store()
            // beside the fields' own values.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Empty means not set; passing PbOptional.empty() to a PbOptional setter clears a value
         * again.
         */
        private PbOptional<Iri> certIri = PbOptional.empty();
        private PbOptional<CsObjectRecordName> cryX509StackName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over all three fields, including the unknown options, so newBuilder().build()
         * equals the source.
         */
        private Builder(final StiStirOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.certIri = source.certIri;
            this.cryX509StackName = source.cryX509StackName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<Iri> getCertIri() {
            return this.certIri;
        }

        public Builder setCertIri(final PbOptional<Iri> certIri) {
            PbArguments.checkNotNull(certIri, "certIri");
            this.certIri = certIri;
            return this;
        }

        /**
         * Wraps the IRI with PbOptional.of and delegates, so the null check in the PbOptional
         * overload tests the wrapper rather than the IRI.
         */
        public Builder setCertIri(final Iri certIri) {
            return setCertIri(PbOptional.of(certIri));
        }

        public PbOptional<CsObjectRecordName> getCryX509StackName() {
            return this.cryX509StackName;
        }

        public Builder setCryX509StackName(final PbOptional<CsObjectRecordName> cryX509StackName) {
            PbArguments.checkNotNull(cryX509StackName, "cryX509StackName");
            this.cryX509StackName = cryX509StackName;
            return this;
        }

        public Builder setCryX509StackName(final CsObjectRecordName cryX509StackName) {
            return setCryX509StackName(PbOptional.of(cryX509StackName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown store instead of adding to it; restore calls it once with
         * what is left after the known addresses are removed.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public StiStirOptions build() {
            return new StiStirOptions(this);
        }

        /**
         * Builds a new options object on each call and stores that, so the result reflects the
         * builder at this moment.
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
            // Two builders are equal when the objects they would build are equal, that is when all
            // three fields match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<Iri> certIri;
    private final PbOptional<CsObjectRecordName> cryX509StackName;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    private StiStirOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.certIri = builder.certIri;
        this.cryX509StackName = builder.cryX509StackName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<Iri> getCertIri() {
        return this.certIri;
    }

    public PbOptional<CsObjectRecordName> getCryX509StackName() {
        return this.cryX509StackName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set;
     * with true, its effective value is always written.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The IRI is written as its toString text and read back by Iri.fromString in restore; an
        // empty IRI writes nothing, so a later restore leaves it empty again.
        if ( this.certIri.isPresent() ) {
            storeBuilder.setValue(Values.CERT_IRI.getAddress(), this.certIri.get().toString());
        }

        if ( this.cryX509StackName.isPresent() ) {
            storeBuilder.setValue(Values.CRY_X509_STACK_NAME.getAddress(), this.cryX509StackName.get().toString());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Starts a Builder from this object's three fields so a changed copy can be built.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // A computed hash that happens to be 0 looks like "not yet computed", so such an object
        // recomputes on every call; the result is the same each time because the fields are final.
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Example: if certIri hashed to 2 and the other two fields to 0, result would go 1,
            // 33, 1023, 31713.
            result = prime * result + this.certIri.hashCode();
            result = prime * result + this.cryX509StackName.hashCode();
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
        if ( !(obj instanceof StiStirOptions) ) {
            return false;
        }
        final StiStirOptions other = (StiStirOptions) obj;
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // without comparing fields; if either is still 0 the field comparisons decide.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.certIri.equals(other.certIri) ) {
            return false;
        }
        if ( !this.cryX509StackName.equals(other.cryX509StackName) ) {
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
