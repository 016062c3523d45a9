package de.galberex.anfe.product_update;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable snapshot of streaming progress: the name and byte counts of the current file plus
 * running totals. Sizes are Optional because they may be unknown.
 */
public final class ProductUpdateStreamingProgress {

    private static enum Values implements PbStoreField {

        CURRENT_FILENAME("currentFilename"),
        CURRENT_FILE_STREAMED("currentFileStreamed"),
        CURRENT_FILE_SIZE("currentFileSize"),
        TOTAL_STREAMED("totalStreamed"),
        TOTAL_SIZE("totalSize");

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
     * Shared default instance: empty filename, zero streamed counts and no known sizes.
     */
    private final static ProductUpdateStreamingProgress DEFAULT_INSTANCE = new ProductUpdateStreamingProgress(ProductUpdateStreamingProgress.Builder.newInstance());

    public final static ProductUpdateStreamingProgress getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final static ProductUpdateStreamingProgress restore(PbStore store) {
        return ProductUpdateStreamingProgress.Builder.restore(store).build();
    }

    /**
     * A builder for {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} objects.
     */
    public static final class Builder {

        /**
         * Creates a new default {@link Builder} instance.
         *
         * @return A new {@link Builder} instance, never null.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link Builder} instance as a copy of a given {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object.
         *
         * @param source The {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object to create a copy of.
         *
         * @return A new copy as {@link Builder} instance, never null.
         */
        public static Builder copyOf(ProductUpdateStreamingProgress source) {
            return new Builder(source);
        }

        /**
         * Creates a new {@link Builder} instance that is restored from a {@link Store}.
         * <p>
         * Note that the default value of a field is kept when it is missing in the given {@link Store}.
         *
         * @param store The {@link Store} to restore a {@link Builder} from.
         *
         * @return A new {@link Builder} instance, never null.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Each field is restored only when present in the store; a missing key keeps the
            // builder default. For example, a store holding only totalStreamed=500 restores with
            // filename "", currentFileStreamed 0 and both sizes empty.
            PbOptional<String> currentFilename = store.getValue( Values.CURRENT_FILENAME.getAddress());
            if(currentFilename.isPresent()) {
                builder.setCurrentFilename(currentFilename.get());
            }
            // The Optional from fromLong is used as the presence test, so a missing key, or a
            // value fromLong rejects, keeps the default.
            PbOptional<PbLongUnsigned> currentFileStreamed = PbLongUnsigned.fromLong(store.getValueLong( Values.CURRENT_FILE_STREAMED.getAddress()));
            if(currentFileStreamed.isPresent()) {
                builder.setCurrentFileStreamed(currentFileStreamed.get());
            }
            PbOptional<PbLongPositive> currentFileSize = PbLongPositive.fromLong(store.getValueLong( Values.CURRENT_FILE_SIZE.getAddress()));
            if(currentFileSize.isPresent()) {
                // The Optional overload is passed the present value unchanged.
                builder.setCurrentFileSize(currentFileSize);
            }
            PbOptional<PbLongUnsigned> totalStreamed = PbLongUnsigned.fromLong(store.getValueLong( Values.TOTAL_STREAMED.getAddress()));
            if(totalStreamed.isPresent()) {
                builder.setTotalStreamed(totalStreamed.get());
            }
            PbOptional<PbLongPositive> totalSize = PbLongPositive.fromLong(store.getValueLong( Values.TOTAL_SIZE.getAddress()));
            if(totalSize.isPresent()) {
                builder.setTotalSize(totalSize.get());
            }
            return builder;
        }

        private String currentFilename;

        private PbLongUnsigned currentFileStreamed;

        private PbOptional<PbLongPositive> currentFileSize;

        private PbLongUnsigned totalStreamed;

        private PbOptional<PbLongPositive> totalSize;

        /**
         * Defaults mirror the values restore keeps for missing keys: empty filename, zero counts
         * and sizes not yet known.
         */
        private Builder() {
            currentFilename = "";
            currentFileStreamed = PbLongUnsigned.valueOf(0L);
            currentFileSize = PbOptional.empty();
            totalStreamed = PbLongUnsigned.valueOf(0L);
            totalSize = PbOptional.empty();
        }

        /**
         * Fields are shared rather than copied; the values are immutable or wrapped in Optional,
         * so sharing keeps the source unchanged.
         */
        private Builder(ProductUpdateStreamingProgress source) {
            PbArguments.checkNotNull(source, "source");
            currentFilename = source.currentFilename;
            currentFileStreamed = source.currentFileStreamed;
            currentFileSize = source.currentFileSize;
            totalStreamed = source.totalStreamed;
            totalSize = source.totalSize;
        }

        /**
         * Gets the currentFilename value from this {@link Builder}.
         *
         * @return The currentFilename value, never <code>null</code>.
         */
        public String getCurrentFilename() {
            return currentFilename;
        }

        /**
         * Sets the currentFilename value of this {@link Builder} to a new value.
         *
         * @param currentFilename The currentFilename value to set, not <code>null</code>.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         */
        public Builder setCurrentFilename(String currentFilename) {
            PbArguments.checkNotNull(currentFilename, "currentFilename");
            this.currentFilename = currentFilename;
            return this;
        }

        /**
         * Gets the currentFileStreamed value from this {@link Builder}.
         *
         * @return The currentFileStreamed value, never <code>null</code>.
         */
        public PbLongUnsigned getCurrentFileStreamed() {
            return currentFileStreamed;
        }

        /**
         * Sets the currentFileStreamed value of this {@link Builder} to a new value.
         *
         * @param currentFileStreamed The currentFileStreamed value to set, not <code>null</code>.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         */
        public Builder setCurrentFileStreamed(PbLongUnsigned currentFileStreamed) {
            PbArguments.checkNotNull(currentFileStreamed, "currentFileStreamed");
            this.currentFileStreamed = currentFileStreamed;
            return this;
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setCurrentFileStreamed(Count64)
         */
        public Builder setCurrentFileStreamed(long currentFileStreamed) {
            return setCurrentFileStreamed(PbLongUnsigned.valueOf(currentFileStreamed));
        }

        /**
         * Gets the currentFileSize value from this {@link Builder}.
         *
         * @return The currentFileSize value, never <code>null</code>.
         */
        public PbOptional<PbLongPositive> getCurrentFileSize() {
            return currentFileSize;
        }

        /**
         * Sets the currentFileSize value of this {@link Builder} to a new value.
         *
         * @param currentFileSize The currentFileSize value to set, not <code>null</code>.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         */
        public Builder setCurrentFileSize(PbOptional<PbLongPositive> currentFileSize) {
            PbArguments.checkNotNull(currentFileSize, "currentFileSize");
            this.currentFileSize = currentFileSize;
            return this;
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setCurrentFileSize(Optional)
         */
        public Builder setCurrentFileSize(PbLongPositive currentFileSize) {
            return setCurrentFileSize(PbOptional.of(currentFileSize));
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setCurrentFileSize(Optional)
         */
        public Builder setCurrentFileSize(Long currentFileSize) {
            // Unboxing means a null Long throws here instead of clearing the size; use the
            // Optional overload with empty for that.
            return setCurrentFileSize(PbLongPositive.valueOf(currentFileSize.longValue()));
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setCurrentFileSize(Optional)
         */
        public Builder setCurrentFileSize(long currentFileSize) {
            return setCurrentFileSize(PbLongPositive.valueOf(currentFileSize));
        }

        /**
         * Gets the totalStreamed value from this {@link Builder}.
         *
         * @return The totalStreamed value, never <code>null</code>.
         */
        public PbLongUnsigned getTotalStreamed() {
            return totalStreamed;
        }

        /**
         * Sets the totalStreamed value of this {@link Builder} to a new value.
         *
         * @param totalStreamed The totalStreamed value to set, not <code>null</code>.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         */
        public Builder setTotalStreamed(PbLongUnsigned totalStreamed) {
            PbArguments.checkNotNull(totalStreamed, "totalStreamed");
            this.totalStreamed = totalStreamed;
            return this;
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setTotalStreamed(Count64)
         */
        public Builder setTotalStreamed(long totalStreamed) {
            return setTotalStreamed(PbLongUnsigned.valueOf(totalStreamed));
        }

        /**
         * Gets the totalSize value from this {@link Builder}.
         *
         * @return The totalSize value, never <code>null</code>.
         */
        public PbOptional<PbLongPositive> getTotalSize() {
            return totalSize;
        }

        /**
         * Sets the totalSize value of this {@link Builder} to a new value.
         *
         * @param totalSize The totalSize value to set, not <code>null</code>.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         */
        public Builder setTotalSize(PbOptional<PbLongPositive> totalSize) {
            PbArguments.checkNotNull(totalSize, "totalSize");
            this.totalSize = totalSize;
            return this;
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setTotalSize(Optional)
         */
        public Builder setTotalSize(PbLongPositive totalSize) {
            return setTotalSize(PbOptional.of(totalSize));
        }

        /**
         * Convenience method that allows to set a primitive value object.
         *
         * @return This {@link Builder} to allow method chaining, never null.
         * @see #setTotalSize(Optional)
         */
        public Builder setTotalSize(long totalSize) {
            return setTotalSize(PbLongPositive.valueOf(totalSize));
        }

        /**
         * Builds a {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object.
         *
         * @return A new {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object based on the content of this {@link Builder}, never null.
         */
        public ProductUpdateStreamingProgress build() {
            return new ProductUpdateStreamingProgress(this);
        }

        /**
         * Builds a {@link Store} from the content of this {@link Builder}.
         *
         * @return A new {@link Store} based on the current content of this {@link Builder}, never null.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Hash and equality are delegated to a freshly built snapshot, so two builders compare by
         * content, and changing a builder changes its hash.
         */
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        /**
         * Overrides {@link Object#toString()}.
         * <p>
         * Direct result of {@link #store()}.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final String currentFilename;

    private final PbLongUnsigned currentFileStreamed;

    private final PbOptional<PbLongPositive> currentFileSize;

    private final PbLongUnsigned totalStreamed;

    private final PbOptional<PbLongPositive> totalSize;

    /**
     * Lazily cached hash; zero means not computed yet, so a content hash of exactly 0 is
     * recomputed on every call.
     */
    private int hash;

    private ProductUpdateStreamingProgress(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        currentFilename = builder.currentFilename;
        currentFileStreamed = builder.currentFileStreamed;
        currentFileSize = builder.currentFileSize;
        totalStreamed = builder.totalStreamed;
        totalSize = builder.totalSize;
    }

    /**
     * Gets the currentFilename value.
     *
     * @return The currentFilename value, never <code>null</code>.
     */
    public String getCurrentFilename() {
        return currentFilename;
    }

    /**
     * Gets the currentFileStreamed value.
     *
     * @return The currentFileStreamed value, never <code>null</code>.
     */
    public PbLongUnsigned getCurrentFileStreamed() {
        return currentFileStreamed;
    }

    /**
     * Gets the currentFileSize value.
     *
     * @return The currentFileSize value, never <code>null</code>.
     */
    public PbOptional<PbLongPositive> getCurrentFileSize() {
        return currentFileSize;
    }

    /**
     * Gets the totalStreamed value.
     *
     * @return The totalStreamed value, never <code>null</code>.
     */
    public PbLongUnsigned getTotalStreamed() {
        return totalStreamed;
    }

    /**
     * Gets the totalSize value.
     *
     * @return The totalSize value, never <code>null</code>.
     */
    public PbOptional<PbLongPositive> getTotalSize() {
        return totalSize;
    }

    /**
     * Creates a new {@link Store} object representing this {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object.
     *
     * @return A new {@link Store} object, never null.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue( Values.CURRENT_FILENAME.getAddress(), currentFilename);
        storeBuilder.setValueLong( Values.CURRENT_FILE_STREAMED.getAddress(), currentFileStreamed.longValue());
        // Absent sizes are left out of the store instead of being written as a sentinel, so
        // restore sees them as missing and keeps them empty.
        if(currentFileSize.isPresent())
            storeBuilder.setValueLong( Values.CURRENT_FILE_SIZE.getAddress(), currentFileSize.get().longValue());
        storeBuilder.setValueLong( Values.TOTAL_STREAMED.getAddress(), totalStreamed.longValue());
        if(totalSize.isPresent())
            storeBuilder.setValueLong( Values.TOTAL_SIZE.getAddress(), totalSize.get().longValue());
        return storeBuilder.build();
    }

    /**
     * Creates a {@link Builder} representing this {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object.
     *
     * @return This {@link ProductUpdateStreamingProgress ProductUpdateStreamingProgress} object represented by an appropriate {@link Builder}, never null.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Overrides {@link Object#hashCode()}.
     */
    @Override
    public int hashCode() {
        // The local copy avoids reading the unsynchronized field twice; concurrent callers at most
        // compute the same value again.
        int result = hash;
        if(result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-multiplier combination over all five fields in declaration order,
            // matching the fields compared in equals.
            result = prime * result + currentFilename.hashCode();
            result = prime * result + currentFileStreamed.hashCode();
            result = prime * result + currentFileSize.hashCode();
            result = prime * result + totalStreamed.hashCode();
            result = prime * result + totalSize.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Overrides {@link Object#equals(Object)}.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductUpdateStreamingProgress)) {
            return false;
        }
        ProductUpdateStreamingProgress other = (ProductUpdateStreamingProgress) obj;
        // Quick rejection when both hashes are already cached and differ; otherwise it falls
        // through to comparing every field.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!currentFilename.equals(other.currentFilename))
            return false;
        if (!currentFileStreamed.equals(other.currentFileStreamed))
            return false;
        if (!currentFileSize.equals(other.currentFileSize))
            return false;
        if (!totalStreamed.equals(other.totalStreamed))
            return false;
        if (!totalSize.equals(other.totalSize))
            return false;
        return true;
    }

    /**
     * Overrides {@link Object#toString()}.
     * <p>
     * Direct result of {@link #store()}.
     */
    @Override
    public String toString() {
        // Printing a snapshot builds a Store each time, so it is not free in hot paths.
        return store().toString();
    }
}
