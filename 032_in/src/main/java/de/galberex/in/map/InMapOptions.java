/*
 * Holds one optional backend stack name plus any extra entries as an immutable value, and converts
 * it to and from a PbStore. Builder.restore splits an incoming store into the recognised entry,
 * addressed through the Values enum, and a remainder kept as unknown options. store() reverses
 * this by writing the recognised entry and then merging the remainder back in. Builder gathers
 * fields, and build() snapshots them into a new InMapOptions. newBuilder() starts a Builder from
 * an existing instance so it can be changed and rebuilt.
 */
package de.galberex.in.map;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class InMapOptions {

    /**
     * Addresses of single-value entries this class understands; restore deletes each one from the
     * copy that becomes the unknown options, so store() does not write it twice.
     */
    private static enum Values implements PbStoreField {

        BACKEND_STACK_NAME("backendStackName");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Addresses of nested-store entries this class understands; it has no constants, so restore's
     * delStore loop removes nothing and every nested store in the input stays in the unknown
     * options.
     */
    private static enum Stores implements PbStoreField {

        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }

    }


    /**
     * Built from an empty Builder, so it has no backend stack name and an empty unknown-options
     * store.
     */
    private static final InMapOptions DEFAULT_INSTANCE = new InMapOptions(Builder.newInstance());

    public static InMapOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); the null check on store happens in
     * Builder.restore.
     */
    public static InMapOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> backendStackName;
    /**
     * Entries of a restored store that are not at a recognised address; store() merges them back
     * so they survive a restore and store round trip.
     */
    private final PbStore unknownOptions;

    private InMapOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.backendStackName = builder.backendStackName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBackendStackName() {
        return this.backendStackName;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * The backend stack name is written only when present, so an instance without one produces a
     * store holding only the unknown options.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.backendStackName.isPresent()) {
            storeBuilder.setValue(Values.BACKEND_STACK_NAME.getAddress(), this.backendStackName.get());
        }
        // Merging comes after the known value is set, so how an unknown entry at the same address
        // is resolved depends on merge and its true flag.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed; a hash that really comes out as 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Combines both fields with prime 31, giving 961 + 31 * backendStackName.hashCode() +
     * unknownOptions.hashCode(); the result is computed once and cached.
     */
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.backendStackName.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof InMapOptions)) return false;
        InMapOptions other = (InMapOptions) obj;
        // This early exit uses cached hashes only when both sides already have one; differing
        // hashes prove the objects differ, while equal hashes still fall through to the field
        // comparison.
        if (((this.hash != 0) && (other.hash != 0)) && (this.hash != other.hash)) return false;
        if (!this.backendStackName.equals(other.backendStackName)) return false;
        if (!this.unknownOptions.equals(other.unknownOptions)) return false;
        return true;
    }

    public String toString() {
        return this.store().toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(InMapOptions source) {
            return new Builder(source);
        }

        /**
         * Builds the unknown options before reading the known field, so the known address is
         * removed from them whether or not its value parses.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbStore unknownOptions;

            {

                // Starts from a full copy of the input store, and the loops below strip the
                // recognised addresses from it.
                PbStore.Builder unknownOptionsBuilder = store.newBuilder();

                for (PbStoreField field : Values.values()) {
                    unknownOptionsBuilder.delValue(field.getAddress());
                }

                for (PbStoreField field : Stores.values()) {
                    unknownOptionsBuilder.delStore(field.getAddress());
                }

                unknownOptions = unknownOptionsBuilder.build();

            }

            {

                // The name is set only when fromString yields a present value; otherwise the field
                // keeps its empty default, and since its address was already stripped from the
                // unknown options it is dropped entirely.
                PbOptional<CsObjectRecordName> backendStackName = CsObjectRecordName.fromString(store.getValue(Values.BACKEND_STACK_NAME.getAddress()));

                if (backendStackName.isPresent()) {
                    builder.setBackendStackName(backendStackName);
                }

            }

            builder.setUnknownOptions(unknownOptions);

            return builder;
        }

        /**
         * Defaults match the default instance: no backend stack name and an empty unknown-options
         * store.
         */
        private PbOptional<CsObjectRecordName> backendStackName = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies the source's field references, so a new Builder starts equal to the source
         * instance.
         */
        private Builder(InMapOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.backendStackName = source.backendStackName;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getBackendStackName() {
            return this.backendStackName;
        }

        public Builder setBackendStackName(PbOptional<CsObjectRecordName> backendStackName) {
            PbArguments.checkNotNull(backendStackName, "backendStackName");
            this.backendStackName = backendStackName;
            return this;
        }

        /**
         * Wraps a present name in PbOptional; to clear the name, pass PbOptional.empty() to the
         * overload above.
         */
        public Builder setBackendStackName(CsObjectRecordName backendStackName) {
            return this.setBackendStackName(PbOptional.of(backendStackName));
        }

        public Builder setBackendStackName(String backendStackName) {
            return this.setBackendStackName(CsObjectRecordName.newInstance(backendStackName));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public InMapOptions build() {
            return new InMapOptions(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new InMapOptions on every call, so hashing or comparing builders costs one
         * build each and reflects their current field values.
         */
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal, compared through
         * InMapOptions.equals.
         */
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        public String toString() {
            return this.build().toString();
        }

    }

}
