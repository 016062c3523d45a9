/*
 * Holds optional settings for a Graph client as an immutable value that is assembled through a
 * nested builder. The value converts to and from a key-value PbStore and to and from
 * MsgraphClientOptions. Three settings are plain optionals (HTTP client name, OAuth client name,
 * tenant id). The other three are defaultable, and their defaults come from MsgraphClientOptions.
 * When reading a store, keys that match no known setting are kept as unknown options and are
 * merged back in when the value is stored again. The builder's equality, hash and text all go
 * through build(), so they match those of the built object.
 */
package de.galberex.anfe.config.ms_graph.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.msgraph.MsgraphVersion;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;

/**
 * Optional settings for an MS Graph client.
 */
public final class MsGraphClientOptions {

    /**
     * Maps each setting to the store address it is saved under. restore walks the full list of
     * constants to delete known keys from the unknown options, so a setting without a constant
     * here would also stay among the unknown options.
     */
    public enum Values implements PbStoreField {
        HTTP_CLIENT_NAME("httpClientName"),
        OAUTH_CLIENT_NAME("oauthClientName"),
        TENANT_ID("tenantId"),
        OAUTH_AUTO_REFRESH("oauthAutoRefresh"),
        VERSION("version"),
        PAGE_SIZE("pageSize");

        private final PbStoreAddress address;

        /**
         * The address string is turned into a PbStoreAddress once, when the enum is initialised;
         * checkNotNull rejects a null string first.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh builder, so all optional settings are empty, all defaultable settings are
     * in their default state, and there are no unknown options.
     */
    private static final MsGraphClientOptions DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = MsGraphClientOptions.Builder.newInstance().build();
    }

    public static MsGraphClientOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Reads a store through Builder.restore and builds the result immediately.
     */
    public static MsGraphClientOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static MsGraphClientOptions fromXzwo(MsgraphClientOptions options) {
        return Builder.fromXzwo(options).build();
    }

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MsGraphClientOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and applies only the settings that parse successfully from
         * the store, so a missing or unparseable key leaves that setting empty or at its default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Works on a builder copy of the whole store and deletes every known address from it.
            // Whatever remains is the set of keys this class does not model, and these become the
            // unknown options.
            PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            PbOptional<CsObjectRecordName> httpClientName;
            // The raw optional string is handed to fromString, and the setter is called only when
            // a name results; otherwise the builder keeps its empty value.
            httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if (httpClientName.isPresent()) {
                builder.setHttpClientName(httpClientName);
            }
            PbOptional<CsObjectRecordName> oauthClientName;
            oauthClientName = CsObjectRecordName.fromString(store.getValue(Values.OAUTH_CLIENT_NAME.getAddress()));
            if (oauthClientName.isPresent()) {
                builder.setOauthClientName(oauthClientName);
            }
            PbOptional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
            if (tenantId.isPresent()) {
                builder.setTenantId(tenantId);
            }
            // Booleans are read with getValueBool rather than as text, and only a present result
            // replaces the default state.
            PbOptional<Boolean> oauthAutoRefresh = store.getValueBool(Values.OAUTH_AUTO_REFRESH.getAddress());
            if (oauthAutoRefresh.isPresent()) {
                builder.setOauthAutoRefresh(oauthAutoRefresh.get());
            }
            PbOptional<MsgraphVersion> version;
            version = MsgraphVersion.fromString(store.getValue(Values.VERSION.getAddress()));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }
            PbOptional<PbIntUnsigned> pageSize;
            // The integer read from the store goes through PbIntUnsigned.fromInt, and the page
            // size is set only if that conversion yields a value.
            pageSize = PbIntUnsigned.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
            if (pageSize.isPresent()) {
                builder.setPageSize(pageSize.get());
            }
            // Set last, after the known keys were removed from the copy, so the known settings and
            // the unknown options never hold the same address.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Copies every setting one to one, including the unknown options, so a default state on
         * the other side stays a default state here.
         */
        public static Builder fromXzwo(MsgraphClientOptions options) {
            return newInstance().setHttpClientName(options.getHttpClientName())
                    .setOauthClientName(options.getOauthClientName())
                    .setTenantId(options.getTenantId())
                    .setOauthAutoRefresh(options.getOauthAutoRefresh())
                    .setVersion(options.getVersion())
                    .setPageSize(options.getPageSize())
                    .setUnknownOptions(options.getUnknownOptions());
        }

        /**
         * Optional fields are either empty or set. Defaultable fields instead record either an
         * explicit value or "use the default", which lets store omit them unless defaults are
         * requested.
         */
        private PbOptional<CsObjectRecordName> httpClientName;
        private PbOptional<CsObjectRecordName> oauthClientName;
        private PbOptional<String> tenantId;
        private PbDefaultable<Boolean> oauthAutoRefresh;
        private PbDefaultable<MsgraphVersion> version;
        private PbDefaultable<PbIntUnsigned> pageSize;
        private PbStore unknownOptions;

        private Builder() {
            this.httpClientName = PbOptional.empty();
            this.oauthClientName = PbOptional.empty();
            this.tenantId = PbOptional.empty();
            this.oauthAutoRefresh = PbDefaultable.getDefault();
            this.version = PbDefaultable.getDefault();
            this.pageSize = PbDefaultable.getDefault();
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over the source's field references. Later setter calls reassign these fields, so
         * the source object itself is not changed by them.
         */
        private Builder(MsGraphClientOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.httpClientName = source.httpClientName;
            this.oauthClientName = source.oauthClientName;
            this.tenantId = source.tenantId;
            this.oauthAutoRefresh = source.oauthAutoRefresh;
            this.version = source.version;
            this.pageSize = source.pageSize;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        /**
         * The other overloads of this setter funnel into this one. A String becomes a
         * CsObjectRecordName, which is wrapped with PbOptional.of. Passing PbOptional.empty()
         * clears the setting.
         */
        public Builder setHttpClientName(PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(CsObjectRecordName httpClientName) {
            return this.setHttpClientName(PbOptional.of(httpClientName));
        }

        public Builder setHttpClientName(String httpClientName) {
            return this.setHttpClientName(CsObjectRecordName.newInstance(httpClientName));
        }

        public PbOptional<CsObjectRecordName> getOauthClientName() {
            return this.oauthClientName;
        }

        /**
         * Works the same way as the HTTP client name: the String and record-name overloads wrap
         * their argument and end here, where null is rejected.
         */
        public Builder setOauthClientName(PbOptional<CsObjectRecordName> oauthClientName) {
            PbArguments.checkNotNull(oauthClientName, "oauthClientName");
            this.oauthClientName = oauthClientName;
            return this;
        }

        public Builder setOauthClientName(CsObjectRecordName oauthClientName) {
            return this.setOauthClientName(PbOptional.of(oauthClientName));
        }

        public Builder setOauthClientName(String oauthClientName) {
            return this.setOauthClientName(CsObjectRecordName.newInstance(oauthClientName));
        }

        public PbOptional<String> getTenantId() {
            return this.tenantId;
        }

        /**
         * An empty optional clears the tenant id, and the String overload wraps its argument with
         * PbOptional.of.
         */
        public Builder setTenantId(PbOptional<String> tenantId) {
            PbArguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        public Builder setTenantId(String tenantId) {
            return this.setTenantId(PbOptional.of(tenantId));
        }

        public PbDefaultable<Boolean> getOauthAutoRefresh() {
            return this.oauthAutoRefresh;
        }

        /**
         * The boolean overload boxes its argument and the Boolean overload wraps it with
         * PbDefaultable.of, so both store an explicit value. Only passing
         * PbDefaultable.getDefault() here returns the setting to the default state.
         */
        public Builder setOauthAutoRefresh(PbDefaultable<Boolean> oauthAutoRefresh) {
            PbArguments.checkNotNull(oauthAutoRefresh, "oauthAutoRefresh");
            this.oauthAutoRefresh = oauthAutoRefresh;
            return this;
        }

        public Builder setOauthAutoRefresh(Boolean oauthAutoRefresh) {
            return this.setOauthAutoRefresh(PbDefaultable.of(oauthAutoRefresh));
        }

        public Builder setOauthAutoRefresh(boolean oauthAutoRefresh) {
            return this.setOauthAutoRefresh(Boolean.valueOf(oauthAutoRefresh));
        }

        public PbDefaultable<MsgraphVersion> getVersion() {
            return this.version;
        }

        /**
         * The MsgraphVersion overload stores an explicit version; passing a PbDefaultable in the
         * default state restores the default.
         */
        public Builder setVersion(PbDefaultable<MsgraphVersion> version) {
            PbArguments.checkNotNull(version, "version");
            this.version = version;
            return this;
        }

        public Builder setVersion(MsgraphVersion version) {
            return this.setVersion(PbDefaultable.of(version));
        }

        public PbDefaultable<PbIntUnsigned> getPageSize() {
            return this.pageSize;
        }

        /**
         * The int overload goes through PbIntUnsigned.valueOf and the PbIntUnsigned overload
         * through PbDefaultable.of, both ending here with a null check.
         */
        public Builder setPageSize(PbDefaultable<PbIntUnsigned> pageSize) {
            PbArguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(PbIntUnsigned pageSize) {
            return this.setPageSize(PbDefaultable.of(pageSize));
        }

        public Builder setPageSize(int pageSize) {
            return this.setPageSize(PbIntUnsigned.valueOf(pageSize));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the unknown options as a whole; nothing is merged with the previous store.
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * The new object copies the current field references into its own final fields, so
         * changing the builder afterwards does not affect objects that were already built.
         */
        public MsGraphClientOptions build() {
            return new MsGraphClientOptions(this);
        }

        /**
         * Each of these conversions builds a new options object first and then delegates to it.
         */
        public PbStore store(boolean includeDefaults) {
            return this.build().store(includeDefaults);
        }

        public MsgraphClientOptions.Builder toXzwoBuilder() {
            return this.build().toXzwoBuilder();
        }

        public MsgraphClientOptions toXzwo() {
            return this.build().toXzwo();
        }

        /**
         * Hashing, equality and text all build fresh objects on every call, so two builders are
         * equal exactly when the options they would build are equal.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (! (obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

    /**
     * The defaults are delegated to MsgraphClientOptions so that both types resolve a default
     * state to the same value.
     */
    public static boolean getOauthAutoRefreshDefault() {
        return MsgraphClientOptions.getOauthAutoRefreshDefault();
    }

    public static MsgraphVersion getVersionDefault() {
        return MsgraphClientOptions.getVersionDefault();

    }

    public static PbIntUnsigned getPageSizeDefault() {
        return MsgraphClientOptions.getPageSizeDefault();
    }

    private final PbOptional<CsObjectRecordName> httpClientName;
    private final PbOptional<CsObjectRecordName> oauthClientName;
    private final PbOptional<String> tenantId;
    private final PbDefaultable<Boolean> oauthAutoRefresh;
    private final PbDefaultable<MsgraphVersion> version;
    private final PbDefaultable<PbIntUnsigned> pageSize;
    private final PbStore unknownOptions;
    /**
     * Caches the result of hashCode, where 0 means it has not been computed yet.
     */
    private int hash;

    private MsGraphClientOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.httpClientName = builder.httpClientName;
        this.oauthClientName = builder.oauthClientName;
        this.tenantId = builder.tenantId;
        this.oauthAutoRefresh = builder.oauthAutoRefresh;
        this.version = builder.version;
        this.pageSize = builder.pageSize;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public PbOptional<CsObjectRecordName> getOauthClientName() {
        return this.oauthClientName;
    }

    public PbOptional<String> getTenantId() {
        return this.tenantId;
    }

    public PbDefaultable<Boolean> getOauthAutoRefresh() {
        return this.oauthAutoRefresh;
    }

    public PbDefaultable<MsgraphVersion> getVersion() {
        return this.version;
    }

    public PbDefaultable<PbIntUnsigned> getPageSize() {
        return this.pageSize;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Present optional settings are always written. A defaultable setting is written when it holds
     * an explicit value, or when includeDefaults is set, in which case orDefault resolves it. For
     * example, with the version left at its default, store(false) writes no version key, while
     * store(true) writes getVersionDefault() under "version".
     */
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.httpClientName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get());
        }
        if (this.oauthClientName.isPresent()) {
            storeBuilder.setValue(Values.OAUTH_CLIENT_NAME.getAddress(), this.oauthClientName.get());
        }
        if (this.tenantId.isPresent()) {
            storeBuilder.setValue(Values.TENANT_ID.getAddress(), this.tenantId.get());
        }
        if (! this.oauthAutoRefresh.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.OAUTH_AUTO_REFRESH.getAddress(), this.oauthAutoRefresh.orDefault(MsGraphClientOptions.getOauthAutoRefreshDefault()));
        }
        if (! this.version.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.orDefault(MsGraphClientOptions.getVersionDefault()));
        }
        if (! this.pageSize.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.PAGE_SIZE.getAddress(), this.pageSize.orDefault(MsGraphClientOptions.getPageSizeDefault()));
        }
        // The unknown options are merged into the builder after the known keys have been written.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Passes the optional and defaultable wrappers as they are, so the default state is handed
     * over unchanged and is not replaced by the resolved default value.
     */
    public MsgraphClientOptions.Builder toXzwoBuilder() {
        return MsgraphClientOptions.Builder.newInstance().setHttpClientName(this.httpClientName).setOauthClientName(this.oauthClientName).setTenantId(this.tenantId).setOauthAutoRefresh(this.oauthAutoRefresh).setVersion(this.version).setPageSize(this.pageSize).setUnknownOptions(this.unknownOptions);
    }

    public MsgraphClientOptions toXzwo() {
        return this.toXzwoBuilder().build();
    }

    /**
     * Returns a builder that starts from this object's settings.
     */
    public MsGraphClientOptions.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computed lazily, combining each field's hash with factor 31 in a fixed field order that
     * matches the comparisons in equals. If the combined result happens to be 0, it is not cached
     * and is recomputed on each call, which still gives the same value.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.httpClientName.hashCode();
            result = prime * result + this.oauthClientName.hashCode();
            result = prime * result + this.tenantId.hashCode();
            result = prime * result + this.oauthAutoRefresh.hashCode();
            result = prime * result + this.version.hashCode();
            result = prime * result + this.pageSize.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (! (obj instanceof MsGraphClientOptions)) {
            return false;
        }
        MsGraphClientOptions other = (MsGraphClientOptions) obj;
        // This shortcut applies only when both objects have already cached their hash: different
        // hashes prove the objects differ, while equal hashes still fall through to the field
        // comparisons.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        if (! this.httpClientName.equals(other.httpClientName)) {
            return false;
        }
        if (! this.oauthClientName.equals(other.oauthClientName)) {
            return false;
        }
        if (! this.tenantId.equals(other.tenantId)) {
            return false;
        }
        if (! this.oauthAutoRefresh.equals(other.oauthAutoRefresh)) {
            return false;
        }
        if (! this.version.equals(other.version)) {
            return false;
        }
        if (! this.pageSize.equals(other.pageSize)) {
            return false;
        }
        if (! this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store(false).toString();
    }

}
