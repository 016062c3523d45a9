/*
 * Holds one record's options: an optional base controller name, plus a PbStore of every other
 * entry from the source store, kept so that such entries survive a restore-then-store round trip.
 * Builder.restore starts from the input store, deletes each address listed in Values and Stores to
 * leave only the unknown part, and reads the name from its own address. store writes the name when
 * present and merges the unknown entries back in. Instances come only from the Builder; equality
 * and hash cover both fields, and the hash is cached after first use.
 */
package de.galberex.anfe.config.xcapi_controller_node;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import static de.galberex.pb.PbArguments.checkNotNull;

public final class XcapiControllerNodeOptions {

    /**
     * Built from an empty builder, so it has no name and the empty store.
     */
    private static final XcapiControllerNodeOptions DEFAULT_INSTANCE = new XcapiControllerNodeOptions(Builder.newInstance());


    public static XcapiControllerNodeOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }


    public static XcapiControllerNodeOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }


    private XcapiControllerNodeOptions(Builder builder) {
        checkNotNull(builder, "builder");

        // Taken from the builder at build time; the builder's setters replace its fields, so later
        // changes to the builder do not reach an instance already built.
        baseXcapiControllerName = builder.baseXcapiControllerName;

        unknownOptions = builder.unknownOptions;
    }


    private final PbOptional<CsObjectRecordName> baseXcapiControllerName;

    /**
     * Entries from a restored store whose addresses are not declared in Values or Stores.
     */
    private final PbStore unknownOptions;

    public enum Values implements PbStoreField {
        /**
         * The address under which store writes the name and restore reads it.
         */
        BASE_XCAPI_CONTROLLER_NAME("baseXcapiControllerName");


        private final PbStoreAddress address;

        Values(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }


    public enum Stores implements PbStoreField {
        ;


        private final PbStoreAddress address;

        Stores(String address) {
            checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }


        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }


    public PbOptional<CsObjectRecordName> getBaseXcapiControllerName() {
        return baseXcapiControllerName;
    }


    public PbStore getUnknownOptions() {
        return unknownOptions;
    }


    /**
     * The name is written only when present, so an empty name leaves no entry; includeDefaults
     * does not change the output.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (baseXcapiControllerName.isPresent()) {
            storeBuilder.setValue(Values.BASE_XCAPI_CONTROLLER_NAME.getAddress(), baseXcapiControllerName.get());
        }

        // Unknown entries are merged in last, so a round trip keeps data this class does not
        // model; restore has already removed the name address from them.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }


    public Builder newBuilder() {
        return Builder.copyOf(this);
    }


    /**
     * Cached hash where 0 means not yet computed, so a hash that truly equals 0 is recomputed on
     * every call.
     */
    private int hash;


    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + baseXcapiControllerName.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof XcapiControllerNodeOptions)) return false;
        final XcapiControllerNodeOptions other = (XcapiControllerNodeOptions) obj;
        // Differing cached hashes prove inequality early; if either is still 0, the fields are
        // compared directly.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }
        if (!baseXcapiControllerName.equals(other.baseXcapiControllerName)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) return false;
        return true;
    }


    @Override
    public String toString() {
        // Uses store(false), so the text shows the same entries as the stored form.
        return store(false).toString();
    }


    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }


        public static Builder copyOf(XcapiControllerNodeOptions source) {
            return new Builder(source);
        }


        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a builder of the full input store, from which the known addresses are
            // then removed.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Removing each declared value address leaves only unknown entries; for example, a
            // store holding baseXcapiControllerName and one other value keeps just the other value
            // here.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Stores declares no constants, so this loop removes nothing and every sub-store ends
            // up in the unknown options.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }


            // The name is read from the original store, not the trimmed builder; if parsing yields
            // an empty optional, the builder keeps its empty default.
            final PbOptional<CsObjectRecordName> baseXcapiControllerName = CsObjectRecordName.fromString(store.getValue(Values.BASE_XCAPI_CONTROLLER_NAME.getAddress()));
            if (baseXcapiControllerName.isPresent()) {
                builder.setBaseXcapiControllerName(baseXcapiControllerName);
            }


            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }


        /**
         * Defaults: no name and the empty store, matching DEFAULT_INSTANCE.
         */
        private Builder() {
            super();

            baseXcapiControllerName = PbOptional.empty();

            unknownOptions = PbStore.getEmptyInstance();
        }


        private Builder(XcapiControllerNodeOptions source) {
            super();

            checkNotNull(source, "source");

            baseXcapiControllerName = source.baseXcapiControllerName;

            unknownOptions = source.unknownOptions;
        }


        private PbOptional<CsObjectRecordName> baseXcapiControllerName;

        private PbStore unknownOptions;


        public PbOptional<CsObjectRecordName> getBaseXcapiControllerName() {
            return baseXcapiControllerName;
        }


        public Builder setBaseXcapiControllerName(PbOptional<CsObjectRecordName> baseXcapiControllerName) {
            checkNotNull(baseXcapiControllerName, "baseXcapiControllerName");

            this.baseXcapiControllerName = baseXcapiControllerName;

            return this;
        }


        public Builder setBaseXcapiControllerName(CsObjectRecordName baseXcapiControllerName) {
            // Wraps the name in a present optional and goes through the checked setter above.
            return setBaseXcapiControllerName(PbOptional.of(baseXcapiControllerName));
        }


        public Builder setBaseXcapiControllerName(String baseXcapiControllerName) {
            // Turns the string into a name with CsObjectRecordName.newInstance, then stores it as
            // a present optional.
            return setBaseXcapiControllerName(CsObjectRecordName.newInstance(baseXcapiControllerName));
        }


        public PbStore getUnknownOptions() {
            return unknownOptions;
        }


        public Builder setUnknownOptions(PbStore unknownOptions) {
            checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }


        public XcapiControllerNodeOptions build() {
            return new XcapiControllerNodeOptions(this);
        }


        /**
         * Builds a snapshot first; the builder's hashCode, equals and toString below do the same,
         * so two builders are equal exactly when the options they build are equal.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }


        @Override
        public int hashCode() {
            // Each call builds a new instance, so the options' cached hash gives no saving here.
            return build().hashCode();
        }


        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }


        @Override
        public String toString() {
            return build().toString();
        }

    }

}
