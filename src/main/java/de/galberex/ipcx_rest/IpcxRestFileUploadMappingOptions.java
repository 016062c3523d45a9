/*
 * Immutable mapping option for file uploads that holds a positive maximum file size, defaulting to
 * 1 GiB and changed through the nested Builder. store writes the size whatever options are given.
 * restore takes the size back when the stored entry yields a positive long and otherwise keeps the
 * default. As with the download options, the Builder's equality, hashing, text and store output
 * come from building a fresh instance.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class IpcxRestFileUploadMappingOptions implements PbToStoreConvertible {

    /**
     * Built from a fresh builder, so it carries the 1 GiB default.
     */
    private static final IpcxRestFileUploadMappingOptions DEFAULT_INSTANCE = new IpcxRestFileUploadMappingOptions(
        Builder.newInstance());

    public static IpcxRestFileUploadMappingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static IpcxRestFileUploadMappingOptions restore(
        PbStore store,
        PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private enum Values implements PbStoreField {

        MAX_FILE_SIZE("maxFileSize"),
        BUFFER_SIZE("bufferSize");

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
     * Never null: the builder starts with a default and its setter rejects null.
     */
    private final PbLongPositive maxFileSize;
    private int hash;

    private IpcxRestFileUploadMappingOptions(Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        maxFileSize = builder.maxFileSize;
    }

    public PbLongPositive getMaxFileSize() {
        return maxFileSize;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Written in every case, unlike the download file name address; the options are not
        // consulted.
        storeBuilder.setValueLong(Values.MAX_FILE_SIZE.getAddress(), maxFileSize
            .longValue());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            // With result starting at 1 this evaluates to 31 + maxFileSize.hashCode(); 0 means not
            // yet computed.
            result = prime * result + maxFileSize.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof IpcxRestFileUploadMappingOptions)) {
            return false;
        }
        IpcxRestFileUploadMappingOptions other = (IpcxRestFileUploadMappingOptions) obj;
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!maxFileSize.equals(other.maxFileSize)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(IpcxRestFileUploadMappingOptions source) {
            return new Builder(source);
        }

        public static Builder restore(
            PbStore store,
            PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();

            // fromLong returns an optional, so a missing or unsuitable entry keeps the builder's
            // default instead of failing; the options argument is not used.
            PbOptional<PbLongPositive> maxFileSize = PbLongPositive.fromLong(store
                .getValueLong(Values.MAX_FILE_SIZE.getAddress()));
            if (maxFileSize.isPresent()) {
                builder.setMaxFileSize(maxFileSize.get());
            }

            return builder;
        }

        /**
         * 1024 * 1024 * 1024 is evaluated in int arithmetic and equals 1073741824 bytes, below
         * Integer.MAX_VALUE 2147483647; a default of 2 GiB or more written the same way would
         * overflow, so it needs a long operand such as 1024L.
         */
        private PbLongPositive maxFileSize = PbLongPositive.valueOf(1024 * 1024 * 1024);

        private Builder() {
            super();
        }

        private Builder(IpcxRestFileUploadMappingOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            maxFileSize = source.maxFileSize;
        }

        public PbLongPositive getMaxFileSize() {
            return maxFileSize;
        }

        public Builder setMaxFileSize(PbLongPositive maxFileSize) {
            PbArguments.checkNotNull(maxFileSize, "maxFileSize");
            this.maxFileSize = maxFileSize;
            return this;
        }

        /**
         * Wraps the value through PbLongPositive.valueOf directly, whereas restore goes through
         * fromLong and its optional result.
         */
        public Builder setMaxFileSize(long maxFileSize) {
            return setMaxFileSize(PbLongPositive.valueOf(maxFileSize));
        }

        public IpcxRestFileUploadMappingOptions build() {
            return new IpcxRestFileUploadMappingOptions(this);
        }

        @Override
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // A new instance is built on every call, so the hash follows the builder's current
            // size and changes whenever the builder is changed.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
