/*
 * Models an immutable filter with two optional settings, a MIME content type name and an unsigned
 * maximum content length, and converts it to and from a PbStore. Instances are made only through
 * the nested Builder, which hands its current fields to the private constructor; newBuilder goes
 * the other way. store writes each present field under the key held by its Values constant, and
 * restore reads the same keys, so the two must stay in step. The hash code is computed lazily and
 * cached, and equals uses the cached hashes as a quick mismatch check.
 */
package de.galberex.xzwo.telfw;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.mime.MimeContentTypeName;

public final class TelfwNotifySipInfoFilter {
    
    /**
     * Built from a fresh builder, so both fields are empty and store() on this instance writes no
     * values.
     */
    private static final TelfwNotifySipInfoFilter DEFAULT_INSTANCE = 
            new TelfwNotifySipInfoFilter(Builder.newInstance());
    
    public static TelfwNotifySipInfoFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Delegates to Builder.restore, so any field the store lacks, or whose value does not convert,
     * stays empty.
     */
    public static TelfwNotifySipInfoFilter restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    private final PbOptional<MimeContentTypeName> mimeContentTypeName;
    private final PbOptional<PbIntUnsigned> maxContentLength;
    
    /**
     * Zero means not yet computed; because both fields are final, a cached value never goes stale.
     */
    private int hash;
    
    private TelfwNotifySipInfoFilter(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        mimeContentTypeName = builder.mimeContentTypeName;
        maxContentLength = builder.maxContentLength;
    }
    
    public PbOptional<MimeContentTypeName> getMimeContentTypeName() {
        return mimeContentTypeName;
    }
    
    public PbOptional<PbIntUnsigned> getMaxContentLength() {
        return maxContentLength;
    }
    
    /**
     * Absent fields are skipped rather than written, so an all-empty filter produces an empty
     * store and restores to an equal all-empty filter.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (mimeContentTypeName.isPresent()) {
            storeBuilder.setValue(Values.MIME_CONTENT_TYPE_NAME.getAddress(), mimeContentTypeName.get());
        }
        if (maxContentLength.isPresent()) {
            storeBuilder.setValue(Values.MAX_CONTENT_LENGTH.getAddress(), maxContentLength.get());
        }
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // If the combined hash happens to be zero, it is recomputed on every call, always with the
        // same result.
        int result = hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            // Standard 31-based combination starting at 1: field hashes 5 and 7 give 31 * (31 * 1
            // + 5) + 7 = 1123.
            result = prime * result + mimeContentTypeName.hashCode();
            result = prime * result + maxContentLength.hashCode();
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelfwNotifySipInfoFilter)) {
            return false;
        }
        final TelfwNotifySipInfoFilter other = (TelfwNotifySipInfoFilter) obj;
        // Only when both sides have already cached a hash can a difference prove inequality; an
        // uncomputed zero proves nothing, so the check falls through to the field comparison.
        if (0 != hash && 0 != other.hash && hash != other.hash) {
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
        // The text is the store's text, so only present fields appear.
        return store().toString();
    }

    /**
     * Mutable counterpart whose fields start empty; each setter returns the builder for chaining.
     * build can be called any number of times, and each call makes a new filter from the builder's
     * current fields.
     */
    public static final class Builder {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final TelfwNotifySipInfoFilter source) {
            return new Builder(source);
        }
        
        /**
         * Each field is set only when converting the stored value yields a value; otherwise the
         * builder keeps its empty default.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<MimeContentTypeName> mimeContentTypeName = MimeContentTypeName.fromString(store.getValue(Values.MIME_CONTENT_TYPE_NAME.getAddress()));
            if (mimeContentTypeName.isPresent()) {
                builder.setMimeContentTypeName(mimeContentTypeName);
            }    
            final PbOptional<PbIntUnsigned> maxContentLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CONTENT_LENGTH.getAddress()));
            if (maxContentLength.isPresent()) {
                builder.setMaxContentLength(maxContentLength);
            }    
            return builder;
        }
        
        private PbOptional<MimeContentTypeName> mimeContentTypeName;
        private PbOptional<PbIntUnsigned> maxContentLength;
        
        private Builder() {
            mimeContentTypeName = PbOptional.empty();
            maxContentLength = PbOptional.empty();
        }
        
        /**
         * Takes the source's optional values as they are, so a new builder starts out equal to the
         * source.
         */
        private Builder(final TelfwNotifySipInfoFilter source) {
            PbArguments.checkNotNull(source, "source");
            mimeContentTypeName = source.mimeContentTypeName;
            maxContentLength = source.maxContentLength;
        }
        
        public TelfwNotifySipInfoFilter build() {
            return new TelfwNotifySipInfoFilter(this);
        }
        
        public PbOptional<MimeContentTypeName> getMimeContentTypeName() {
            return mimeContentTypeName;
        }
        
        /**
         * An empty optional clears the field, while a null optional is rejected by the argument
         * check.
         */
        public Builder setMimeContentTypeName(final PbOptional<MimeContentTypeName> mimeContentTypeName) {
            PbArguments.checkNotNull(mimeContentTypeName, "mimeContentTypeName");
            this.mimeContentTypeName = mimeContentTypeName;
            return this;
        }
        
        public Builder setMimeContentTypeName(final MimeContentTypeName mimeContentTypeName) {
            return this.setMimeContentTypeName(PbOptional.of(mimeContentTypeName));
        }
        
        /**
         * Whatever MimeContentTypeName.fromString returns, empty or not, replaces the current
         * value, so a string that does not parse clears the field.
         */
        public Builder setMimeContentTypeName(final String mimeContentTypeName) {
            return this.setMimeContentTypeName(MimeContentTypeName.fromString(mimeContentTypeName));
        }

        public PbOptional<PbIntUnsigned> getMaxContentLength() {
            return maxContentLength;
        }
        
        public Builder setMaxContentLength(final PbOptional<PbIntUnsigned> maxContentLength) {
            PbArguments.checkNotNull(maxContentLength, "maxContentLength");
            this.maxContentLength = maxContentLength;
            return this;
        }
        
        public Builder setMaxContentLength(final PbIntUnsigned maxContentLength) {
            return this.setMaxContentLength(PbOptional.of(maxContentLength));
        }
        
        /**
         * As with the string overload, the result of PbIntUnsigned.fromInt replaces the current
         * value even when it is empty.
         */
        public Builder setMaxContentLength(final int maxContentLength) {
            return this.setMaxContentLength(PbIntUnsigned.fromInt(maxContentLength));
        }
        
        public PbStore store() {
            return build().store();
        }
        
        /**
         * Like equals and toString here, this builds a temporary filter, so two builders compare
         * equal exactly when the filters they would build are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof TelfwNotifySipInfoFilter.Builder)) {
                return false;
            }
            final TelfwNotifySipInfoFilter.Builder other = (TelfwNotifySipInfoFilter.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    } // class Builder

    /**
     * Store keys for the two fields. store and restore both take their addresses from here, so
     * changing a key string changes where values are written and where they are read.
     */
    private enum Values implements PbStoreField {

        MIME_CONTENT_TYPE_NAME("mimeContentTypeName"),
        MAX_CONTENT_LENGTH("maxContentLength");
        
        private final PbStoreAddress address;
        
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    } // enum Values

}
