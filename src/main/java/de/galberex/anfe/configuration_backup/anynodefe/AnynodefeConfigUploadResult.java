/*
 * Holds the immutable result of a configuration upload in three parts: optional runtime info, a
 * network interface table and web backend options. Instances come only from the nested Builder,
 * which can be filled by setters, copied from an existing result or rebuilt from a PbStore.
 * store() writes the parts under the addresses of the Stores enum, and Builder.restore reads them
 * back from those same addresses. Equality and hashing compare all three parts by value.
 */
package de.galberex.anfe.configuration_backup.anynodefe;

import de.galberex.anfe.web_backend.WebBackendOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.pb.PbRuntimeInfo;

public class AnynodefeConfigUploadResult {

    /**
     * Shared instance built from an empty Builder, so it has no info, the empty interface table
     * and the default web backend options.
     */
    public static AnynodefeConfigUploadResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries missing from the store keep the Builder defaults, so an empty store yields no info,
     * the empty table and default options.
     */
    public static AnynodefeConfigUploadResult restore(final PbStore store) {
        return Builder
                .restore(store)
                .build();
    }

    /**
     * Copies the builder's current references. The builder's fields start non-null and its setters
     * reject null, so every field here is non-null.
     */
    private AnynodefeConfigUploadResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.info = builder.info;
        this.interfaceTable = builder.interfaceTable;
        this.webBackendOptions = builder.webBackendOptions;
    }

    public PbOptional<PbRuntimeInfo> getInfo() {
        return info;
    }

    public InNwInterfaceTable getInterfaceTable() {
        return interfaceTable;
    }

    public WebBackendOptions getWebBackendOptions() {
        return webBackendOptions;
    }

    /**
     * Info is written only when present and the interface table only when not empty. The web
     * backend options are always written, using the serialization store options. Builder.restore
     * treats a missing entry as its default, so an omitted entry comes back as the Builder
     * default.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (info.isPresent()) {
            storeBuilder.setStore(Stores.INFO.getAddress(), info.get().store());
        }
        if (!interfaceTable.isEmpty()) {
            storeBuilder.setStore(Stores.INTERFACE_TABLE.getAddress(), interfaceTable.store());
        }
        storeBuilder.setStore(Stores.WEB_BACKEND_OPTIONS.getAddress(), webBackendOptions.store(PbStoreOptions.SERIALIZATION_INSTANCE));

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field, with zero meaning not yet
        // computed. A value that really hashes to zero is therefore recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + info.hashCode();
            result = prime * result + interfaceTable.hashCode();
            result = prime * result + webBackendOptions.hashCode();

            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodefeConfigUploadResult)) {
            return false;
        }
        final AnynodefeConfigUploadResult other = (AnynodefeConfigUploadResult) obj;
        // When both sides have cached their hash and the hashes differ, the objects cannot be
        // equal, so the field comparisons are skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!info.equals(other.info)) {
            return false;
        }
        if (!interfaceTable.equals(other.interfaceTable)) {
            return false;
        }
        if (!webBackendOptions.equals(other.webBackendOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text is that of the stored form, so absent info and an empty interface table do not
        // appear in it.
        return store().toString();
    }

    /**
     * Mutable counterpart of the result. Its fields start at the defaults declared at its end, and
     * each setter returns the builder so that calls can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodefeConfigUploadResult source) {
            return new Builder(source);
        }

        /**
         * Each address is looked up separately, and an absent entry skips its setter so the
         * default stays in place. Web backend options are restored with the default restore
         * options.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> infoStore = store.getStore(Stores.INFO.getAddress());
            if (infoStore.isPresent()) {
                builder.setInfo(PbRuntimeInfo.restore(infoStore.get()));
            }

            final PbOptional<PbStore> interfaceTableStore = store.getStore(Stores.INTERFACE_TABLE.getAddress());
            if (interfaceTableStore.isPresent()) {
                builder.setInterfaceTable(InNwInterfaceTable.restore(interfaceTableStore.get()));
            }

            final PbOptional<PbStore> webBackendOptionsStore = store.getStore(Stores.WEB_BACKEND_OPTIONS.getAddress());
            if (webBackendOptionsStore.isPresent()) {
                builder.setWebBackendOptions(
                        WebBackendOptions.restore(webBackendOptionsStore.get(), PbRestoreOptions.getDefaultInstance())
                );
            }

            return builder;
        }

        private Builder() {
        }

        /**
         * Copies references only, so the source and the builder share the same three part objects.
         */
        private Builder(final AnynodefeConfigUploadResult source) {
            PbArguments.checkNotNull(source, "source");

            this.info = source.info;
            this.interfaceTable = source.interfaceTable;
            this.webBackendOptions = source.webBackendOptions;
        }

        public PbOptional<PbRuntimeInfo> getInfo() {
            return info;
        }

        public Builder setInfo(final PbOptional<PbRuntimeInfo> info) {
            PbArguments.checkNotNull(info, "info");

            this.info = info;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of before storing it.
         */
        public Builder setInfo(final PbRuntimeInfo info) {
            return setInfo(PbOptional.of(info));
        }

        public InNwInterfaceTable getInterfaceTable() {
            return interfaceTable;
        }

        public Builder setInterfaceTable(final InNwInterfaceTable interfaceTable) {
            PbArguments.checkNotNull(interfaceTable, "interfaceTable");

            this.interfaceTable = interfaceTable;
            return this;
        }

        public WebBackendOptions getWebBackendOptions() {
            return webBackendOptions;
        }

        public Builder setWebBackendOptions(final WebBackendOptions webBackendOptions) {
            PbArguments.checkNotNull(webBackendOptions, "webBackendOptions");

            this.webBackendOptions = webBackendOptions;
            return this;
        }

        public AnynodefeConfigUploadResult build() {
            return new AnynodefeConfigUploadResult(this);
        }

        /**
         * Builds a fresh result just to serialize it, so the output reflects the builder's state
         * at the time of this call.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Hashing and equality build a new result on each call and compare by value, so two
            // builders with equal parts are equal. Because the value changes after any setter
            // call, a builder kept in a hash-based collection must not be changed.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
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

        private PbOptional<PbRuntimeInfo> info = PbOptional.empty();
        private InNwInterfaceTable interfaceTable = InNwInterfaceTable.getEmptyInstance();
        private WebBackendOptions webBackendOptions = WebBackendOptions.getDefaultInstance();
    }

    private final PbOptional<PbRuntimeInfo> info;
    private final InNwInterfaceTable interfaceTable;
    private final WebBackendOptions webBackendOptions;
    private int hash;

    private static final AnynodefeConfigUploadResult DEFAULT_INSTANCE = new AnynodefeConfigUploadResult(Builder.newInstance());

    /**
     * Fixed addresses of the three entries inside a stored result. store() and Builder.restore use
     * the same constants, so changing an address string makes restore miss entries that were
     * written under the old one.
     */
    private enum Stores
            implements PbStoreField {

        INFO("info"),
        INTERFACE_TABLE("interfaceTable"),
        WEB_BACKEND_OPTIONS("webBackendOpitons");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }
}
