/*
 * Immutable options for a WebSocket REST mapping. On top of the base mapping options, it holds the
 * set of accepted HTTP methods, the socket options, a default version mapping and a map of further
 * version mappings. The constructor is private, so instances come only from the nested Builder:
 * started from a path spec, copied from an instance, or restored from a PbStore. storeImpl and
 * Builder.restoreImpl each call the base class first and then handle the WS fields under the same
 * store addresses, which come from the Values and Stores enums. equals and hashCode likewise chain
 * to the base class through equalsImpl and hashCodeImpl.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerHttpMethodSet;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.ws.WebServerWsSocketOptions;

public final class IpcxRestWsMappingOptions
        extends IpcxRestMappingOptions
{
    /**
     * Kind tag returned by getType here and in the Builder, marking these options as the WS
     * variety of mapping options.
     */
    public static final IpcxRestMappingOptionsType TYPE = IpcxRestMappingOptionsType.WS;

    public static IpcxRestWsMappingOptions
    restore(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
        // Restores a builder from the store and builds it at once; restoration failures propagate
        // as PbRestorationException.
        return Builder.restore(store, options).build();
    }

    private final WebServerHttpMethodSet supportedMethods;
    private final WebServerWsSocketOptions socketOptions;
    private final IpcxRestWsVersionMappingOptions versionMapping;
    private final IpcxRestWsVersionMappingOptionsMap versionMappingMap;
    /**
     * Lazily cached hash code, with 0 meaning not yet computed; if the real hash is 0, it is
     * simply recomputed on each call.
     */
    private int hash;

    private
    IpcxRestWsMappingOptions(Builder builder) {
        // The base constructor takes the shared fields; the WS fields are then taken from the
        // builder, whose single-value setters have already rejected null.
        super(builder);
        this.supportedMethods = builder.supportedMethods;
        this.socketOptions = builder.socketOptions;
        this.versionMapping = builder.versionMapping;
        this.versionMappingMap = builder.versionMappingMap;
    }

    @Override
    public IpcxRestMappingOptionsType
    getType() {
        return TYPE;
    }

    public WebServerHttpMethodSet
    getSupportedMethods() {
        return supportedMethods;
    }

    public WebServerWsSocketOptions
    getSocketOptions() {
        return socketOptions;
    }

    public IpcxRestWsVersionMappingOptions
    getVersionMapping() {
        return versionMapping;
    }

    public IpcxRestWsVersionMappingOptionsMap
    getVersionMappingMap() {
        return versionMappingMap;
    }

    @Override
    public PbStore
    store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // storeImpl fills the builder so that the base class fields and the WS fields end up in
        // one store.
        storeImpl(storeBuilder, options);
        return storeBuilder.build();
    }

    @Override
    public Builder
    newBuilder() {
        // The copy starts with every field of this instance, so only fields set afterwards differ
        // in the built result.
        return Builder.copyOf(this);
    }

    @Override
    public int
    hashCode() {
        // Combines the base hash with the four WS fields through hashCodeImpl and caches it; see
        // the hash field for the 0 case.
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = hashCodeImpl(prime, result);
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean
    equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IpcxRestWsMappingOptions)) {
            return false;
        }
        IpcxRestWsMappingOptions other = (IpcxRestWsMappingOptions) obj;
        // Shortcut that applies only when both hashes are already cached: differing cached values
        // prove inequality, while an uncached 0 proves nothing and falls through to the full
        // comparison.
        if (hash != 0 && other.hash != 0
                && hash != other.hash) {
            return false;
        }
        if (!equalsImpl(other)) {
            return false;
        }
        return true;
    }

    @Override
    public String
    toString() {
        // The text form is the store built with the to-string options, so it shows the same fields
        // that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected void
    storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        // The base class writes its fields first; the WS fields follow under their own addresses.
        super.storeImpl(storeBuilder, options);
        // An empty method set, which is also the builder's default, is left out of the store.
        if (!supportedMethods.isEmpty()) {
            storeBuilder.setValue(
                    Values.SUPPORTED_METHODS.getAddress(),
                    supportedMethods.toString());
        }
        // Socket options and the default version mapping are always written, each as a nested
        // store built with the same options.
        storeBuilder.setStore(Stores.SOCKET_OPTIONS.getAddress(), socketOptions.store(options));
        storeBuilder.setStore(Stores.VERSION_MAPPING.getAddress(), versionMapping.store(options));
        // As with the method set, an empty map matches the builder's default and is left out.
        if (!versionMappingMap.isEmpty()) {
            storeBuilder.setStore(Stores.VERSION_MAPPING_MAP.getAddress(), versionMappingMap.store(options));
        }
    }

    @Override
    protected int
    hashCodeImpl(int prime, int result) {
        // Starts from the base class result and folds in each WS field as prime * result +
        // fieldHash; e.g. a result of 1 and a field hash of 5 give 31 * 1 + 5 = 36 before the next
        // field.
        result = super.hashCodeImpl(prime, result);
        result = prime * result + supportedMethods.hashCode();
        result = prime * result + socketOptions.hashCode();
        result = prime * result + versionMapping.hashCode();
        result = prime * result + versionMappingMap.hashCode();
        return result;
    }

    protected boolean
    equalsImpl(IpcxRestWsMappingOptions other) {
        // Base fields are compared first; then each WS field is compared with equals, returning
        // false at the first difference.
        if (!super.equalsImpl(other)) {
            return false;
        }
        if (!supportedMethods.equals(other.supportedMethods)) {
            return false;
        }
        if (!socketOptions.equals(other.socketOptions)) {
            return false;
        }
        if (!versionMapping.equals(other.versionMapping)) {
            return false;
        }
        if (!versionMappingMap.equals(other.versionMappingMap)) {
            return false;
        }
        return true;
    }

    /**
     * Store addresses for plain values; the method set is stored under its string form and parsed
     * back with WebServerHttpMethodSet.fromString.
     */
    private enum Values
            implements PbStoreField
    {
        SUPPORTED_METHODS("supportedMethods");

        private final PbStoreAddress address;

        private
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Each address is built once, when the enum constant is created, and is then shared by
            // store and restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress
        getAddress() {
            return address;
        }
    }

    /**
     * Store addresses for nested stores, one per structured WS field, each read back by that
     * type's own restore method.
     */
    private enum Stores
            implements PbStoreField
    {
        SOCKET_OPTIONS("socketOptions"),
        VERSION_MAPPING("versionMapping"),
        VERSION_MAPPING_MAP("versionMappingMap");

        private final PbStoreAddress address;

        private
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress
        getAddress() {
            return address;
        }
    }

    /**
     * Mutable builder for these options. Every WS field starts at a default or is copied from a
     * source instance, and the single-value setters reject null.
     */
    public static final class Builder
            extends IpcxRestMappingOptions.Builder
    {
        public static Builder
        newInstance(String pathSpec) {
            return new Builder(pathSpec);
        }

        public static Builder
        copyOf(IpcxRestWsMappingOptions source) {
            return new Builder(source);
        }

        public static Builder
        restore(PbStore store, PbRestoreOptions options)
                throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The builder cannot be created without a path spec, so the path spec is read from the
            // store before the remaining fields are restored.
            Builder builder = newInstance(restorePathSpecImpl(store, options));
            restoreImpl(builder, store, options);
            return builder;
        }

        protected static void
        restoreImpl(Builder builder, PbStore store, PbRestoreOptions options)
                throws PbRestorationException {
            // The base class restores its own fields first; each WS field below is set only when a
            // value results from the store, otherwise the constructor's default stays.
            IpcxRestMappingOptions.Builder.restoreImpl(builder, store, options);
            PbOptional<WebServerHttpMethodSet> supportedMethods = WebServerHttpMethodSet.fromString(store.getValue(Values.SUPPORTED_METHODS.getAddress()));
            if (supportedMethods.isPresent()) {
                builder.setSupportedMethods(supportedMethods.get());
            }
            PbOptional<PbStore> socketOptions = store.getStore(Stores.SOCKET_OPTIONS.getAddress());
            if (socketOptions.isPresent()) {
                builder.setSocketOptions(WebServerWsSocketOptions.restore(socketOptions.get(), options));
            }
            PbOptional<PbStore> versionMappingStore = store.getStore(Stores.VERSION_MAPPING.getAddress());
            if (versionMappingStore.isPresent()) {
                builder.setVersionMapping(IpcxRestWsVersionMappingOptions.restore(versionMappingStore.get(), options));
            }
            PbOptional<PbStore> versionMappingMapStore = store.getStore(Stores.VERSION_MAPPING_MAP.getAddress());
            if (versionMappingMapStore.isPresent()) {
                builder.setVersionMappingMap(IpcxRestWsVersionMappingOptionsMap.restore(versionMappingMapStore.get(),
                        options));
            }
        }

        private WebServerHttpMethodSet supportedMethods;
        private WebServerWsSocketOptions socketOptions;
        private IpcxRestWsVersionMappingOptions versionMapping;
        private IpcxRestWsVersionMappingOptionsMap versionMappingMap;

        private
        Builder(String pathSpec) {
            super(pathSpec);
            // Defaults: no explicit methods, default socket options, the default version mapping
            // and no further version mappings.
            this.supportedMethods = WebServerHttpMethodSet.getEmptyInstance();
            this.socketOptions = WebServerWsSocketOptions.getDefaultInstance();
            this.versionMapping = IpcxRestWsVersionMappingOptions.getDefaultInstance();
            this.versionMappingMap = IpcxRestWsVersionMappingOptionsMap.getEmptyInstance();
        }

        private
        Builder(IpcxRestWsMappingOptions source) {
            super(source);
            // Copies the source's field references; later setter calls replace only the builder's
            // fields, not the source's.
            this.supportedMethods = source.supportedMethods;
            this.socketOptions = source.socketOptions;
            this.versionMapping = source.versionMapping;
            this.versionMappingMap = source.versionMappingMap;
        }

        @Override
        public IpcxRestMappingOptionsType
        getType() {
            return TYPE;
        }

        @Override
        public Builder
        setPathSpec(String pathSpec) {
            // The cast narrows the base setter's return type so chained calls can go on to
            // WS-specific setters.
            return (Builder) super.setPathSpec(pathSpec);
        }

        @Override
        public Builder
        setRequestDomains(WebServerRequestDomainSet requestDomains) {
            return (Builder) super.setRequestDomains(requestDomains);
        }

        @Override
        public Builder
        setRequestType(IpcxRestRequestType requestType) {
            return (Builder) super.setRequestType(requestType);
        }

        @Override
        public Builder
        setMaxSize(PbLongUnsigned maxSize) {
            return (Builder) super.setMaxSize(maxSize);
        }

        @Override
        public Builder
        setMaxSize(long maxSize) {
            return (Builder) super.setMaxSize(maxSize);
        }

        public WebServerHttpMethodSet
        getSupportedMethods() {
            return supportedMethods;
        }

        public Builder
        setSupportedMethods(WebServerHttpMethodSet supportedMethods) {
            PbArguments.checkNotNull(supportedMethods, "supportedMethods");
            this.supportedMethods = supportedMethods;
            return this;
        }

        public Builder
        setSupportedMethods(
                WebServerHttpMethod value0,
                WebServerHttpMethod... other) {
            PbArguments.checkNotNull(supportedMethods, "supportedMethods");
            // Builds the set from one required method plus any further ones, so the call names at
            // least one method.
            this.supportedMethods = WebServerHttpMethodSet.of(value0, other);
            return this;
        }

        public WebServerWsSocketOptions
        getSocketOptions() {
            return socketOptions;
        }

        public Builder
        setSocketOptions(WebServerWsSocketOptions socketOptions) {
            PbArguments.checkNotNull(socketOptions, "socketOptions");
            this.socketOptions = socketOptions;
            return this;
        }

        public IpcxRestWsVersionMappingOptions
        getVersionMapping() {
            return versionMapping;
        }

        public Builder
        setVersionMapping(IpcxRestWsVersionMappingOptions versionMapping) {
            PbArguments.checkNotNull(versionMapping, "versionMapping");
            this.versionMapping = versionMapping;
            return this;
        }

        public IpcxRestWsVersionMappingOptionsMap
        getVersionMappingMap() {
            return versionMappingMap;
        }

        public Builder
        setVersionMappingMap(IpcxRestWsVersionMappingOptionsMap versionMappingMap) {
            PbArguments.checkNotNull(versionMappingMap, "versionMappingMap");
            this.versionMappingMap = versionMappingMap;
            return this;
        }

        @Override
        public IpcxRestWsMappingOptions
        build() {
            // Each call creates a new instance from the builder's current fields, so the builder
            // can be changed and built again.
            return new IpcxRestWsMappingOptions(this);
        }
    }
}
