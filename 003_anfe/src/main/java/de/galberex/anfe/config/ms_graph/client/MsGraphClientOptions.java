package de.galberex.anfe.config.ms_graph.client;

import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.msgraph.MsgraphVersion;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;

/**
 * Optional settings for an MS Graph client.
 */
public final class MsGraphClientOptions {

    /**
     * Each constant is one key in a persisted Store; restore() strips every key listed here before
     * keeping the rest as unknown options, so a new option needs a constant here or it is kept
     * twice, once typed and once as an unknown entry.
     */
    public enum Values implements StoreField {
        HTTP_CLIENT_NAME("httpClientName"),
        OAUTH_CLIENT_NAME("oauthClientName"),
        TENANT_ID("tenantId"),
        OAUTH_AUTO_REFRESH("oauthAutoRefresh"),
        VERSION("version"),
        PAGE_SIZE("pageSize");

        private final StoreAddress address;

        Values(String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }
    }

    private static final MsGraphClientOptions DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = MsGraphClientOptions.Builder.newInstance().build();
    }

    public static MsGraphClientOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MsGraphClientOptions restore(Store store) {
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

        public static Builder restore(Store store) {
            Arguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Starts from a full copy of the store and deletes the known keys, so whatever remains
            // is carried over unchanged as unknown options and written back by store().
            Store.Builder unknownOptionsBuilder = store.newBuilder();
            for (StoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            Optional<CsObjectRecordName> httpClientName;
            // A missing or unparsable name leaves the builder's empty default in place rather than
            // failing the restore.
            httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if (httpClientName.isPresent()) {
                builder.setHttpClientName(httpClientName);
            }
            Optional<CsObjectRecordName> oauthClientName;
            oauthClientName = CsObjectRecordName.fromString(store.getValue(Values.OAUTH_CLIENT_NAME.getAddress()));
            if (oauthClientName.isPresent()) {
                builder.setOauthClientName(oauthClientName);
            }
            Optional<String> tenantId = store.getValue(Values.TENANT_ID.getAddress());
            if (tenantId.isPresent()) {
                builder.setTenantId(tenantId);
            }
            Optional<Boolean> oauthAutoRefresh = store.getValueBool(Values.OAUTH_AUTO_REFRESH.getAddress());
            if (oauthAutoRefresh.isPresent()) {
                builder.setOauthAutoRefresh(oauthAutoRefresh.get());
            }
            Optional<MsgraphVersion> version;
            version = MsgraphVersion.fromString(store.getValue(Values.VERSION.getAddress()));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }
            Optional<Count> pageSize;
            // Page size goes through Count.fromInt, so a stored integer that Count rejects is
            // dropped and the page size stays at its default.
            pageSize = Count.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
            if (pageSize.isPresent()) {
                builder.setPageSize(pageSize.get());
            }
            // Unknown options are set last, after the typed fields, and hold only keys not named
            // in Values.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Copies every field including the Defaultable ones as they are, so a value left at
         * default in the xzwo options stays marked as default here instead of being fixed to the
         * current default value.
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

        private Optional<CsObjectRecordName> httpClientName;
        private Optional<CsObjectRecordName> oauthClientName;
        private Optional<String> tenantId;
        /**
         * Defaultable keeps "not set" apart from "set to the default value"; store(false) writes
         * only explicitly set values, so a later change to the default still reaches unset
         * options.
         */
        private Defaultable<Boolean> oauthAutoRefresh;
        private Defaultable<MsgraphVersion> version;
        private Defaultable<Count> pageSize;
        private Store unknownOptions;

        private Builder() {
            this.httpClientName = Optional.empty();
            this.oauthClientName = Optional.empty();
            this.tenantId = Optional.empty();
            this.oauthAutoRefresh = Defaultable.getDefault();
            this.version = Defaultable.getDefault();
            this.pageSize = Defaultable.getDefault();
            this.unknownOptions = Store.getEmptyInstance();
        }

        private Builder(MsGraphClientOptions source) {
            Arguments.checkNotNull(source, "source");
            // Fields are shared, not copied; this relies on the Optional, Defaultable and Store
            // values being treated as immutable.
            this.httpClientName = source.httpClientName;
            this.oauthClientName = source.oauthClientName;
            this.tenantId = source.tenantId;
            this.oauthAutoRefresh = source.oauthAutoRefresh;
            this.version = source.version;
            this.pageSize = source.pageSize;
            this.unknownOptions = source.unknownOptions;
        }

        public Optional<CsObjectRecordName> getHttpClientName() {
            return this.httpClientName;
        }

        public Builder setHttpClientName(Optional<CsObjectRecordName> httpClientName) {
            Arguments.checkNotNull(httpClientName, "httpClientName");
            this.httpClientName = httpClientName;
            return this;
        }

        /**
         * Wraps with Optional.of; clearing the name needs the Optional overload with an empty
         * value.
         */
        public Builder setHttpClientName(CsObjectRecordName httpClientName) {
            return this.setHttpClientName(Optional.of(httpClientName));
        }

        public Builder setHttpClientName(String httpClientName) {
            return this.setHttpClientName(CsObjectRecordName.newInstance(httpClientName));
        }

        public Optional<CsObjectRecordName> getOauthClientName() {
            return this.oauthClientName;
        }

        public Builder setOauthClientName(Optional<CsObjectRecordName> oauthClientName) {
            Arguments.checkNotNull(oauthClientName, "oauthClientName");
            this.oauthClientName = oauthClientName;
            return this;
        }

        public Builder setOauthClientName(CsObjectRecordName oauthClientName) {
            return this.setOauthClientName(Optional.of(oauthClientName));
        }

        public Builder setOauthClientName(String oauthClientName) {
            return this.setOauthClientName(CsObjectRecordName.newInstance(oauthClientName));
        }

        public Optional<String> getTenantId() {
            return this.tenantId;
        }

        public Builder setTenantId(Optional<String> tenantId) {
            Arguments.checkNotNull(tenantId, "tenantId");
            this.tenantId = tenantId;
            return this;
        }

        public Builder setTenantId(String tenantId) {
            return this.setTenantId(Optional.of(tenantId));
        }

        public Defaultable<Boolean> getOauthAutoRefresh() {
            return this.oauthAutoRefresh;
        }

        public Builder setOauthAutoRefresh(Defaultable<Boolean> oauthAutoRefresh) {
            Arguments.checkNotNull(oauthAutoRefresh, "oauthAutoRefresh");
            this.oauthAutoRefresh = oauthAutoRefresh;
            return this;
        }

        public Builder setOauthAutoRefresh(Boolean oauthAutoRefresh) {
            return this.setOauthAutoRefresh(Defaultable.of(oauthAutoRefresh));
        }

        public Builder setOauthAutoRefresh(boolean oauthAutoRefresh) {
            return this.setOauthAutoRefresh(Boolean.valueOf(oauthAutoRefresh));
        }

        public Defaultable<MsgraphVersion> getVersion() {
            return this.version;
        }

        public Builder setVersion(Defaultable<MsgraphVersion> version) {
            Arguments.checkNotNull(version, "version");
            this.version = version;
            return this;
        }

        public Builder setVersion(MsgraphVersion version) {
            return this.setVersion(Defaultable.of(version));
        }

        public Defaultable<Count> getPageSize() {
            return this.pageSize;
        }

        public Builder setPageSize(Defaultable<Count> pageSize) {
            Arguments.checkNotNull(pageSize, "pageSize");
            this.pageSize = pageSize;
            return this;
        }

        public Builder setPageSize(Count pageSize) {
            return this.setPageSize(Defaultable.of(pageSize));
        }

        public Builder setPageSize(int pageSize) {
            return this.setPageSize(Count.valueOf(pageSize));
        }

        public Store getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(Store unknownOptions) {
            Arguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new immutable instance; later setter calls do not affect instances
         * already built.
         */
        public MsGraphClientOptions build() {
            return new MsGraphClientOptions(this);
        }

        public Store store(boolean includeDefaults) {
            return this.build().store(includeDefaults);
        }

        public MsgraphClientOptions.Builder toXzwoBuilder() {
            return this.build().toXzwoBuilder();
        }

        public MsgraphClientOptions toXzwo() {
            return this.build().toXzwo();
        }

        /**
         * Hash, equality and text are those of the built options, so two builders with the same
         * settings are equal; each call builds a fresh instance.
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
     * Defaults come from the xzwo options, so both option types write the same value when defaults
     * are included.
     */
    public static boolean getOauthAutoRefreshDefault() {
        return MsgraphClientOptions.getOauthAutoRefreshDefault();
    }

    public static MsgraphVersion getVersionDefault() {
        return MsgraphClientOptions.getVersionDefault();

    }

    public static Count getPageSizeDefault() {
        return MsgraphClientOptions.getPageSizeDefault();
    }

    private final Optional<CsObjectRecordName> httpClientName;
    private final Optional<CsObjectRecordName> oauthClientName;
    private final Optional<String> tenantId;
    private final Defaultable<Boolean> oauthAutoRefresh;
    private final Defaultable<MsgraphVersion> version;
    private final Defaultable<Count> pageSize;
    private final Store unknownOptions;
    /**
     * Caches the hash code; zero means not yet computed, so a hash that really is zero is
     * recomputed on every call. The race is harmless because every thread computes the same value
     * from final fields.
     */
    private int hash;

    private MsGraphClientOptions(Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.httpClientName = builder.httpClientName;
        this.oauthClientName = builder.oauthClientName;
        this.tenantId = builder.tenantId;
        this.oauthAutoRefresh = builder.oauthAutoRefresh;
        this.version = builder.version;
        this.pageSize = builder.pageSize;
        this.unknownOptions = builder.unknownOptions;
    }

    public Optional<CsObjectRecordName> getHttpClientName() {
        return this.httpClientName;
    }

    public Optional<CsObjectRecordName> getOauthClientName() {
        return this.oauthClientName;
    }

    public Optional<String> getTenantId() {
        return this.tenantId;
    }

    public Defaultable<Boolean> getOauthAutoRefresh() {
        return this.oauthAutoRefresh;
    }

    public Defaultable<MsgraphVersion> getVersion() {
        return this.version;
    }

    public Defaultable<Count> getPageSize() {
        return this.pageSize;
    }

    public Store getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, only explicitly set Defaultable options are written; with true,
     * unset ones are written with their current default value.
     */
    public Store store(boolean includeDefaults) {
        Store.Builder storeBuilder = Store.Builder.newInstance();
        if (this.httpClientName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), this.httpClientName.get());
        }
        if (this.oauthClientName.isPresent()) {
            storeBuilder.setValue(Values.OAUTH_CLIENT_NAME.getAddress(), this.oauthClientName.get());
        }
        if (this.tenantId.isPresent()) {
            storeBuilder.setValue(Values.TENANT_ID.getAddress(), this.tenantId.get());
        }
        // Writing when includeDefaults is true turns the default into an explicit value when the
        // store is later restored, since restore() marks any present key as set.
        if (! this.oauthAutoRefresh.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.OAUTH_AUTO_REFRESH.getAddress(), this.oauthAutoRefresh.orDefault(MsGraphClientOptions.getOauthAutoRefreshDefault()));
        }
        if (! this.version.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.VERSION.getAddress(), this.version.orDefault(MsGraphClientOptions.getVersionDefault()));
        }
        if (! this.pageSize.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.PAGE_SIZE.getAddress(), this.pageSize.orDefault(MsGraphClientOptions.getPageSizeDefault()));
        }
        // Unknown options are merged last with overwrite enabled, so an unknown entry under a
        // known key would replace the typed value. restore() never produces such entries, but
        // setUnknownOptions does not check for them.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    public MsgraphClientOptions.Builder toXzwoBuilder() {
        // Passes the Defaultable and Optional fields through unchanged, keeping the
        // default-versus-set difference in the xzwo options.
        return MsgraphClientOptions.Builder.newInstance().setHttpClientName(this.httpClientName).setOauthClientName(this.oauthClientName).setTenantId(this.tenantId).setOauthAutoRefresh(this.oauthAutoRefresh).setVersion(this.version).setPageSize(this.pageSize).setUnknownOptions(this.unknownOptions);
    }

    public MsgraphClientOptions toXzwo() {
        return this.toXzwoBuilder().build();
    }

    public MsGraphClientOptions.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Fields are combined in the same order as in equals; a new field has to be added to both.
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
        // Compares cached hashes only when both are already computed, as a cheap early rejection;
        // a zero hash means not computed and forces the full field comparison.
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
        // Shows only explicitly set values plus unknown options, the same content that
        // store(false) would persist.
        return this.store(false).toString();
    }

}
