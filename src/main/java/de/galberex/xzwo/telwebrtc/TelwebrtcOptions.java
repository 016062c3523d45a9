/*
 * Holds the configuration used by TelwebrtcStack: two optional record names, webrtcStackName and
 * mnsStackName, plus every store entry not recognized as one of them, kept in unknownOptions.
 * Values are made by Builder; Builder.restore parses a PbStore by reading the two known addresses
 * and keeping a copy of the store with those addresses deleted, and store writes the present names
 * back and merges the leftovers in. A restore followed by store therefore carries entries this
 * class does not know through unchanged. Equality and hashing use all three fields, and the hash
 * is cached after its first computation.
 */
package de.galberex.xzwo.telwebrtc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class TelwebrtcOptions {
    /**
     * Built from an empty Builder, so both names are empty and unknownOptions is the empty store;
     * TelwebrtcStack falls back to this when no configuration store is present.
     */
    private static final TelwebrtcOptions DEFAULT_INSTANCE = new TelwebrtcOptions(Builder.newInstance());

    public static TelwebrtcOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelwebrtcOptions restore(PbStore store) {
        final Builder builder = Builder.restore(store);
        return builder.build();
    }

    private TelwebrtcOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // Takes the builder's current references, so setter calls made on the builder afterwards
        // do not affect this object.
        webrtcStackName = builder.getWebrtcStackName();
        mnsStackName = builder.getMnsStackName();
        unknownOptions = builder.getUnknownOptions();
    }

    private final PbOptional<CsObjectRecordName> webrtcStackName;

    public PbOptional<CsObjectRecordName> getWebrtcStackName() {
        return webrtcStackName;
    }

    private final PbOptional<CsObjectRecordName> mnsStackName;

    public PbOptional<CsObjectRecordName> getMnsStackName() {
        return mnsStackName;
    }

    private final PbStore unknownOptions;

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // An absent name is left out of the store rather than written as an empty entry.
        if (webrtcStackName.isPresent()) {
            storeBuilder.setValue(Values.WEBRTC_STACK_NAME.getAddress(), webrtcStackName.get());
        }
        if (mnsStackName.isPresent()) {
            storeBuilder.setValue(Values.MNS_STACK_NAME.getAddress(), mnsStackName.get());
        }
        // Merged after the names with the merge flag set to true; restore already removed the
        // known addresses from these leftovers.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code, where 0 means not yet computed; if the real hash is 0 it is simply
     * recomputed on each call, which still gives the right result.
     */
    private int hash;

    @Override
    public int hashCode() {
        int h = hash;
        // With field hashes a, b and c the loop-free formula gives 31*(31*(31+a)+b)+c, that is
        // 29791 + 961a + 31b + c, wrapping on int overflow.
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + webrtcStackName.hashCode();
            h = prime * h + mnsStackName.hashCode();
            h = prime * h + unknownOptions.hashCode();
            hash = h;
        }
        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelwebrtcOptions)) {
            return false;
        }

        final TelwebrtcOptions other = (TelwebrtcOptions) obj;

        // Quick reject: equal objects hash alike, so two already cached, differing hashes prove
        // inequality; if either side is uncached the field checks decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!webrtcStackName.equals(other.webrtcStackName)) {
            return false;
        }
        if (!mnsStackName.equals(other.mnsStackName)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Text is the serialized store, so it shows exactly what store would write.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelwebrtcOptions source) {
            // The copy starts with the source's field values; setters replace references instead
            // of changing them, so editing the copy leaves the source as it was.
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Process unknown options
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Starts from a full copy of the input and deletes each known value address; Stores
            // has no constants, so the second loop removes nothing and all nested stores stay
            // among the unknown options.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // webrtcStackName
            final PbOptional<CsObjectRecordName> webrtcStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.WEBRTC_STACK_NAME.getAddress()));
            // Names are read from the original store, not the pruned copy; when fromString gives
            // no name the builder keeps its empty default.
            if (webrtcStackName.isPresent()) {
                builder.setWebrtcStackName(webrtcStackName);
            }
            // mnsStackName
            final PbOptional<CsObjectRecordName> mnsStackName =
                    CsObjectRecordName.fromString(store.getValue(Values.MNS_STACK_NAME.getAddress()));
            if (mnsStackName.isPresent()) {
                builder.setMnsStackName(mnsStackName);
            }

            // Set last so the returned builder carries both the parsed names and the leftover
            // entries.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private Builder() {
        }

        private Builder(TelwebrtcOptions source) {
            PbArguments.checkNotNull(source, "source");
            webrtcStackName = source.webrtcStackName;
            mnsStackName = source.mnsStackName;
            unknownOptions = source.unknownOptions;
        }

        /**
         * A fresh Builder starts with empty names and the empty store, which is exactly
         * DEFAULT_INSTANCE.
         */
        private PbOptional<CsObjectRecordName> webrtcStackName = PbOptional.empty();

        public PbOptional<CsObjectRecordName> getWebrtcStackName() {
            return webrtcStackName;
        }

        public Builder setWebrtcStackName(PbOptional<CsObjectRecordName> webrtcStackName) {
            // Null is rejected; to clear a name, pass an empty PbOptional instead.
            PbArguments.checkNotNull(webrtcStackName, "webrtcStackName");
            this.webrtcStackName = webrtcStackName;
            return this;
        }

        public Builder setWebrtcStackName(CsObjectRecordName webrtcStackName) {
            return setWebrtcStackName(PbOptional.of(webrtcStackName));
        }

        private PbOptional<CsObjectRecordName> mnsStackName = PbOptional.empty();

        public PbOptional<CsObjectRecordName> getMnsStackName() {
            return mnsStackName;
        }

        public Builder setMnsStackName(PbOptional<CsObjectRecordName> mnsStackName) {
            PbArguments.checkNotNull(mnsStackName, "mnsStackName");
            this.mnsStackName = mnsStackName;
            return this;
        }

        public Builder setMnsStackName(CsObjectRecordName mnsStackName) {
            return setMnsStackName(PbOptional.of(mnsStackName));
        }

        private PbStore unknownOptions = PbStore.getEmptyInstance();

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the leftover entries as a whole; store merges them in after the names.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelwebrtcOptions build() {
            return new TelwebrtcOptions(this);
        }

        public PbStore store() {
            // Builds a fresh snapshot on every call; hashCode, equals and toString below do the
            // same, so two builders with equal fields are equal and hash alike.
            return build().store();
        }

        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Known scalar options and their store addresses; restore deletes these from the unknown
     * options and store writes them back.
     */
    private enum Values
            implements PbStoreField {
        /**
         * These strings are the keys in the saved store, so changing one changes which entries
         * restore reads as names and which stay in unknownOptions.
         */
        WEBRTC_STACK_NAME("webrtcStackName"),
        MNS_STACK_NAME("mnsStackName");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Meant for addresses of known nested stores that restore removes from the unknown options; it
     * declares none.
     */
    private enum Stores
            implements PbStoreField {
        ;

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
}
