/*
 * Immutable filter pairing an optional MIME content type name with an optional unsigned maximum
 * content length, built through a mutable Builder and persisted as a flat PbStore with two keys.
 * store() writes each field only when present, with the length as an int. Builder.restore reads
 * both back, passing the length through PbIntUnsigned.fromInt, so when fromInt yields no value the
 * length stays unset instead of failing. The hash is cached lazily and used in equals as a fast
 * mismatch test. The Builder derives its equality, hash and text from a freshly built instance.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxTelfwNotifySipInfoFilter {

    //
    // Static factory methods
    //

    private static final AnfeIpcxTelfwNotifySipInfoFilter DEFAULT_INSTANCE = new AnfeIpcxTelfwNotifySipInfoFilter(Builder.newInstance());

    /**
     * In this shared instance both fields are absent, so its store is empty.
     */
    public static AnfeIpcxTelfwNotifySipInfoFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so keys missing from the store leave the matching fields
     * absent.
     */
    public static AnfeIpcxTelfwNotifySipInfoFilter restore(PbStore store) {
        return Builder.restore(store).build();
    }

    //
    // Fields
    //

    private final PbOptional<String> mimeContentTypeName;

    /**
     * Wrapped in PbIntUnsigned so the value is kept as unsigned; it is converted to a plain int
     * only when stored.
     */
    private final PbOptional<PbIntUnsigned> maxContentLength;

    //
    // Generated fields
    //

    private int hash;

    //
    // Constructors
    //

    public AnfeIpcxTelfwNotifySipInfoFilter(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.mimeContentTypeName = builder.mimeContentTypeName;
        // Copies the builder's current references; later setter calls replace the builder's fields
        // and do not reach this object.
        this.maxContentLength = builder.maxContentLength;
    }

    //
    // Field getters
    //

    public PbOptional<String> getMimeContentTypeName() {
        return mimeContentTypeName;
    }

    public PbOptional<PbIntUnsigned> getMaxContentLength() {
        return maxContentLength;
    }

    //
    // Protobuf methods
    //

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (mimeContentTypeName.isPresent()) {
            // Absent fields write no key, which restore reads back as absent; an empty store
            // therefore restores to the default instance's state.
            storeBuilder.setValue(Values.MIME_CONTENT_TYPE_NAME.getAddress(), mimeContentTypeName.get());
        }
        if (maxContentLength.isPresent()) {
            // intValue() turns the unsigned wrapper into the int that setValueInt stores; restore
            // converts it back through PbIntUnsigned.fromInt.
            storeBuilder.setValueInt(Values.MAX_CONTENT_LENGTH.getAddress(), maxContentLength.get().intValue());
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
        // Zero marks an uncomputed hash; if the real hash is 0 it is recomputed on every call,
        // which costs time but gives the same answer.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + mimeContentTypeName.hashCode();
            result = prime * result + maxContentLength.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelfwNotifySipInfoFilter)) {
            return false;
        }
        AnfeIpcxTelfwNotifySipInfoFilter other = (AnfeIpcxTelfwNotifySipInfoFilter) obj;
        // Two cached, differing hashes prove inequality without comparing fields; if either hash
        // is still 0, the fields decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!mimeContentTypeName.equals(other.mimeContentTypeName)) {
            return false;
        }
        if (!maxContentLength.equals(other.maxContentLength)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so absent fields do not appear in the text.
        return store().toString();
    }

    //
    // Nested classes
    //

    /**
     * @see AnfeIpcxTelfwNotifySipInfoFilter
     */
    public static final class Builder {

        //
        // Static factory methods
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxTelfwNotifySipInfoFilter source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // The string is taken as stored, without any check of the MIME type format.
            PbOptional<String> mimeContentTypeName = store.getValue(Values.MIME_CONTENT_TYPE_NAME.getAddress());
            if (mimeContentTypeName.isPresent()) {
                builder.setMimeContentTypeName(mimeContentTypeName.get());
            }
            // fromInt receives the stored int value; whatever it reports as absent leaves
            // maxContentLength unset rather than raising an error.
            PbOptional<PbIntUnsigned> maxContentLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CONTENT_LENGTH.getAddress()));
            if (maxContentLength.isPresent()) {
                // Only a present result is set, so the builder keeps its empty default otherwise.
                builder.setMaxContentLength(maxContentLength.get());
            }
            return builder;
        }

        //
        // Fields
        //

        private PbOptional<String> mimeContentTypeName = PbOptional.empty();

        private PbOptional<PbIntUnsigned> maxContentLength = PbOptional.empty();

        //
        // Constructors
        //

        private Builder() {
        }

        private Builder(AnfeIpcxTelfwNotifySipInfoFilter source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the source's optionals; setters swap references, so editing this builder
            // never changes the source.
            this.mimeContentTypeName = source.mimeContentTypeName;
            this.maxContentLength = source.maxContentLength;
        }

        //
        // Getters and setters
        //

        public PbOptional<String> getMimeContentTypeName() {
            return mimeContentTypeName;
        }

        public Builder setMimeContentTypeName(PbOptional<String> mimeContentTypeName) {
            // Null is rejected; passing PbOptional.empty() is the way to clear the field.
            PbArguments.checkNotNull(mimeContentTypeName, "mimeContentTypeName");
            this.mimeContentTypeName = mimeContentTypeName;
            return this;
        }

        public Builder setMimeContentTypeName(String mimeContentTypeName) {
            return setMimeContentTypeName(PbOptional.of(mimeContentTypeName));
        }

        public PbOptional<PbIntUnsigned> getMaxContentLength() {
            return maxContentLength;
        }

        /**
         * Same rule as setMimeContentTypeName: the optional itself must be non-null, and empty
         * clears the length.
         */
        public Builder setMaxContentLength(PbOptional<PbIntUnsigned> maxContentLength) {
            PbArguments.checkNotNull(maxContentLength, "maxContentLength");
            this.maxContentLength = maxContentLength;
            return this;
        }

        public Builder setMaxContentLength(PbIntUnsigned maxContentLength) {
            return setMaxContentLength(PbOptional.of(maxContentLength));
        }

        //
        // Protobuf methods
        //

        public AnfeIpcxTelfwNotifySipInfoFilter build() {
            // Each call makes a new immutable snapshot; the builder stays usable and can be
            // changed and built again.
            return new AnfeIpcxTelfwNotifySipInfoFilter(this);
        }

        public PbStore store() {
            return build().store();
        }

        //
        // Standard methods
        //

        @Override
        public int hashCode() {
            // Builds a snapshot to compute the hash, so the result matches the built filter but
            // changes as the builder is edited.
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
            // Compares what the two builders would build, so builders holding equal fields are
            // equal.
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
         * Key of the content type string in the flat store.
         */
        MIME_CONTENT_TYPE_NAME("mimeContentTypeName"),
        /**
         * Key of the length value; store() writes it with setValueInt and restore reads it with
         * getValueInt.
         */
        MAX_CONTENT_LENGTH("maxContentLength");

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

}
