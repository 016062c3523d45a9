/*
 * Immutable mapping option for file downloads that holds one store address for the file name,
 * which is either left at its default or set explicitly through the nested Builder. store writes
 * the address only when it was set explicitly or the options ask for defaults, using the shared
 * default address in the latter case. restore reads the entry back if it is present. The Builder's
 * equality, hashing, text and store output come from building a fresh instance, so two builders
 * compare by their current content.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public final class IpcxRestFileDownloadMappingOptions
    implements
    PbToStoreConvertible {

    /**
     * Address used while none is set; store writes it as text when defaults are included.
     */
    private static final PbStoreAddress FILENAME_ADDRESS_DEFAULT = PbStoreAddress
        .newInstance("filename");
    /**
     * Built from a fresh builder, so its file name address is in the default state.
     */
    private static final IpcxRestFileDownloadMappingOptions DEFAULT_INSTANCE = new IpcxRestFileDownloadMappingOptions(
        Builder.newInstance());

    public static IpcxRestFileDownloadMappingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static PbStoreAddress getFilenameAddressDefault() {
        return FILENAME_ADDRESS_DEFAULT;
    }

    public static IpcxRestFileDownloadMappingOptions restore(
        PbStore store,
        PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    private enum Values implements PbStoreField {

        FILENAME_ADDRESS("filenameAddress");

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
     * Holds either the default marker or an explicit address, and is never null: the no-argument
     * builder starts at the default, the copy takes an existing value and the setter rejects null.
     */
    private final PbDefaultable<PbStoreAddress> filenameAddress;
    private int hash;

    private IpcxRestFileDownloadMappingOptions(Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        filenameAddress = builder.filenameAddress;
    }

    public PbDefaultable<PbStoreAddress> getFilenameAddress() {
        return filenameAddress;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(options, "options");
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Example: a default address with defaults excluded gives an empty store; with defaults
        // included it gives filenameAddress set to the default address text; an explicit address
        // is written in both cases.
        if (!filenameAddress.isDefault() || options.isIncludeDefaults()) {
            storeBuilder.setValue(
                Values.FILENAME_ADDRESS.getAddress(),
                ((filenameAddress.orDefault(getFilenameAddressDefault()))
                    .toString()));
        }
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
            // With result starting at 1 this evaluates to 31 + filenameAddress.hashCode(); 0 again
            // means not yet computed.
            result = prime * result + filenameAddress.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof IpcxRestFileDownloadMappingOptions)) {
            return false;
        }
        IpcxRestFileDownloadMappingOptions other = (IpcxRestFileDownloadMappingOptions) obj;
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!filenameAddress.equals(other.filenameAddress)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder
        implements
        PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(IpcxRestFileDownloadMappingOptions source) {
            return new Builder(source);
        }

        /**
         * The options argument is not consulted. A missing or unparseable entry leaves the default
         * in place; a present one is wrapped through PbDefaultable.of, so a store written with
         * defaults included comes back explicitly set to the default address rather than as the
         * default.
         */
        public static Builder restore(
            PbStore store,
            PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = Builder.newInstance();

            PbOptional<PbStoreAddress> filenameAddress = PbStoreAddress
                .fromString(store.getValue(Values.FILENAME_ADDRESS
                    .getAddress()));
            if (filenameAddress.isPresent()) {
                builder.setFilenameAddress(filenameAddress.get());
            }
            return builder;
        }

        private PbDefaultable<PbStoreAddress> filenameAddress;

        private Builder() {
            super();
            filenameAddress = PbDefaultable.getDefault();
        }

        private Builder(IpcxRestFileDownloadMappingOptions source) {
            super();
            PbArguments.checkNotNull(source, "source");
            filenameAddress = source.filenameAddress;
        }

        public PbDefaultable<PbStoreAddress> getFilenameAddress() {
            return filenameAddress;
        }

        public Builder setFilenameAddress(PbDefaultable<PbStoreAddress> filenameAddress) {
            PbArguments.checkNotNull(filenameAddress, "filenameAddress");
            this.filenameAddress = filenameAddress;
            return this;
        }

        public Builder setFilenameAddress(PbStoreAddress filenameAddress) {
            return setFilenameAddress(PbDefaultable.of(filenameAddress));
        }

        /**
         * Converts the text to an address and wraps it as an explicit value; all three setters end
         * in the null check of the first.
         */
        public Builder setFilenameAddress(String filenameAddress) {
            return setFilenameAddress(PbStoreAddress.newInstance(filenameAddress));
        }

        public IpcxRestFileDownloadMappingOptions build() {
            return new IpcxRestFileDownloadMappingOptions(this);
        }

        @Override
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // A new instance is built on every call, so the value changes whenever the builder is
            // changed; a builder used as a key in a hash-based collection must not be changed
            // afterwards.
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
