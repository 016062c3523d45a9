/*
 * Holds an HTTP server configuration as one value object with final option fields, created through
 * the nested mutable Builder. It converts to and from a key/value PbStore and to and from the xzwo
 * server options type. Builder.restore reads each known key and applies only entries that parse,
 * and it keeps every other key in unknownOptions. store() writes back the options that differ from
 * their defaults, or all of them when includeDefaults is set, and then merges those unknown keys.
 * Defaultable options keep a default state apart from any explicit value, and the real default is
 * looked up only when storing. The Builder's store, toXzwo, equals, hashCode and toString each
 * build a snapshot first, so they follow the builder's current setters.
 */
package de.galberex.anfe.config.http.server;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.http.MimeTypeExtensionMappingTable;
import de.galberex.xzwo.http.server.HttpConnectionFlags;
import de.galberex.xzwo.http.server.HttpServerAgentFlags;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.res.ResName;

/**
 * 
 * Server Options
 * 
 */
public final class HttpServerOptions {
    
    //
    // Options Defaults
    //
    
    private static final HttpServerOptions DEFAULT_INSTANCE = new HttpServerOptions(Builder.newInstance());
    
    /**
     * Returns one shared instance built from a fresh builder. Every defaultable option is in its
     * default state, the names, header and root resource are empty, static resources are off, and
     * the mime table and unknown store are empty.
     */
    public static HttpServerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Restores from a Store. Unknown keys are kept and written back again by store().
     */
    public static HttpServerOptions restore(final PbStore store) {
        // Same as Builder.restore(store).build(). The builder method explains how missing or
        // malformed entries are handled and how foreign keys are kept.
        return Builder.restore(store).build();
    }
    
    /**
     * The port default comes from the xzwo server options, so both option types resolve defaults
     * to the same value.
     */
    public static PbIntPositive getPortDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getPortDefault();
    }
    
    /**
     * Like the port default, each of these default getters forwards to the same-named static
     * getter of the xzwo options class. store(true) is the only place here that uses them, to turn
     * a field still in its default state into a concrete value.
     */
    public static PbIntPositive getTlsPortDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getTlsPortDefault();
    }
    
    public static PbOptional<PbLongUnsigned> getConnectionMaxIdleTimeDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getConnectionMaxIdleTimeDefault();
    }
    
    public static PbOptional<PbIntUnsigned> getMaxConnectionsDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getMaxConnectionsDefault();
    }
    
    public static PbLongPositive getUpdateIntervalDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getUpdateIntervalDefault();
    }
    
    public static PbFlagSet<HttpConnectionFlags> getConnectionFlagsDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getConnectionFlagsDefault();
    }
    
    public static PbFlagSet<HttpServerAgentFlags> getServerHeaderFlagsDefault() {
        return de.galberex.xzwo.http.server.HttpServerOptions.getServerHeaderFlagsDefault();
    }
    
    /**
     * An empty optional means no name is configured. store() then writes no key, and toXzwoBuilder
     * passes the optional on as it is, through setInStackName.
     */
    private final PbOptional<CsObjectRecordName> networkControllerName;
    private final PbOptional<CsObjectRecordName> networkSecurityProfileName;
    
    /**
     * Either the default marker or an explicit port. The concrete default is resolved only in
     * store(), through orDefault(getPortDefault()), while toXzwoBuilder passes the defaultable on
     * unresolved.
     */
    private final PbDefaultable<PbIntPositive> port;
    private final PbDefaultable<PbIntPositive> tlsPort;
    
    /**
     * Two layers give three states: the outer defaultable tells whether the option was set at all,
     * and the inner optional tells whether an explicit setting carries a value. store() maps them
     * to no key (or the resolved default), -1, and the number.
     */
    private final PbDefaultable<PbOptional<PbLongUnsigned>> connectionMaxIdleTime;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxConnections;
    private final PbDefaultable<PbLongPositive> updateInterval;
    private final PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags;
    private final PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags;
    /**
     * Plain optional with no default state, so store() writes it only when present and restore
     * sets it only when the key exists.
     */
    private final PbOptional<String> serverHeader;
    
    /**
     * Gates rootResource in toXzwoBuilder. When false, the xzwo options get an empty root resource
     * even if rootResource is present here.
     */
    private final boolean staticResourcesEnabled;
    private final PbOptional<ResName> rootResource;
    
    /**
     * Never null, because the builder setter checks its argument and the builder starts from the
     * empty table. An empty table is left out of store().
     */
    private final MimeTypeExtensionMappingTable mimeTypeMapping;
    
    /**
     * After a restore, these are the entries of the source store whose keys none of Values or
     * Stores name. store() merges them back over the known keys.
     */
    private final PbStore unknownOptions;
    
    /**
     * Takes over the builder's field references directly. Changing the builder afterwards does not
     * affect an instance already built, because every setter replaces a reference rather than
     * changing one.
     */
    private HttpServerOptions(final Builder builder) {
        // Fails fast on a null builder before any field is read.
        PbArguments.checkNotNull(builder, "builder");
        
        this.networkControllerName = builder.networkControllerName;
        this.networkSecurityProfileName = builder.networkSecurityProfileName;
        this.port = builder.port;
        this.tlsPort = builder.tlsPort;
        this.connectionMaxIdleTime = builder.connectionMaxIdleTime;
        this.maxConnections = builder.maxConnections;
        this.updateInterval = builder.updateInterval;
        this.connectionFlags = builder.connectionFlags;
        this.serverHeaderFlags = builder.serverHeaderFlags;
        this.serverHeader = builder.serverHeader;
        this.staticResourcesEnabled = builder.staticResourcesEnabled;
        this.rootResource = builder.rootResource;
        this.mimeTypeMapping = builder.mimeTypeMapping;
        this.unknownOptions = builder.unknownOptions;
    }
    
    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return this.networkControllerName;
    }
    
    public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
        return this.networkSecurityProfileName;
    }
    
    public PbDefaultable<PbIntPositive> getPort() {
        return this.port;
    }
    
    public PbDefaultable<PbIntPositive> getTlsPort() {
        return this.tlsPort;
    }
    
    public PbDefaultable<PbOptional<PbLongUnsigned>> getConnectionMaxIdleTime() {
        return this.connectionMaxIdleTime;
    }
    
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxConnections() {
        return this.maxConnections;
    }
    
    public PbDefaultable<PbLongPositive> getUpdateInterval() {
        return this.updateInterval;
    }
    
    public PbDefaultable<PbFlagSet<HttpConnectionFlags>> getConnectionFlags() {
        return this.connectionFlags;
    }
    
    public PbDefaultable<PbFlagSet<HttpServerAgentFlags>> getServerHeaderFlags() {
        return this.serverHeaderFlags;
    }
    
    public PbOptional<String> getServerHeader() {
        return this.serverHeader;
    }
    
    public boolean isStaticResourcesEnabled() {
        return this.staticResourcesEnabled;
    }
    
    public PbOptional<ResName> getRootResource() {
        return this.rootResource;
    }
    
    public MimeTypeExtensionMappingTable getMimeTypeMapping() {
        return this.mimeTypeMapping;
    }
    
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }
    
    /**
     * Serializes the options into a Store. Options still at their default are written only when
     * includeDefaults is true, and then with the resolved default value. Name, header and root
     * resource entries are written only when present.
     */
    public PbStore store(final boolean includeDefaults) {
        // Starts from an empty store, and each section below adds at most one key, so the output
        // holds only the keys decided here plus the merged unknown keys.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (this.networkControllerName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), this.networkControllerName.get());
        }
        
        if (this.networkSecurityProfileName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), this.networkSecurityProfileName.get());
        }
        
        // For example, with the port never set: includeDefaults false writes no port key, and true
        // writes the int from getPortDefault(). An explicit port such as 8080 is written in both
        // cases.
        if (!this.port.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.orDefault(getPortDefault()).intValue());
        }
        
        if (!this.tlsPort.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), this.tlsPort.orDefault(getTlsPortDefault()).intValue());
        }
        
        if (!this.connectionMaxIdleTime.isDefault() || includeDefaults) {
            // orDefault resolves only the outer default layer. An explicit empty optional stays
            // empty here and goes to the -1 branch, while a field in its default state takes the
            // xzwo default, which may itself be empty.
            final PbOptional<PbLongUnsigned> connectionMaxIdleTimeValue = this.connectionMaxIdleTime.orDefault(getConnectionMaxIdleTimeDefault());
            
            if (connectionMaxIdleTimeValue.isPresent()) {
                storeBuilder.setValueLong(Values.CONNECTION_MAX_IDLE_TIME.getAddress(), connectionMaxIdleTimeValue.get().longValue());
            }
            else {
                // -1 marks an explicitly empty idle time, so it stays distinct from "not stored",
                // which means the default. Builder.restore maps -1 back to Optional.empty(). It is
                // written with setValueInt, while restore reads it with getValueLong.
                storeBuilder.setValueInt(Values.CONNECTION_MAX_IDLE_TIME.getAddress(), -1);
            }
        }
        
        if (!this.maxConnections.isDefault() || includeDefaults) {
            // Resolved the same way as the idle time. The limit is written with setValueInt, and
            // restore reads it with getValueInt, so both sides use the int form.
            final PbOptional<PbIntUnsigned> maxConnectionsValue = this.maxConnections.orDefault(getMaxConnectionsDefault());
            
            if (maxConnectionsValue.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_CONNECTIONS.getAddress(), maxConnectionsValue.get().intValue());
            }
            else {
                // Same -1 rule as the idle time: an explicit "no limit" is written as -1, and
                // restore turns it back into Optional.empty().
                storeBuilder.setValueInt(Values.MAX_CONNECTIONS.getAddress(), -1);
            }
        }
        
        if (!this.updateInterval.isDefault() || includeDefaults) {
            // Written as a long, matching restore, which reads this key with getValueLong.
            storeBuilder.setValueLong(Values.UPDATE_INTERVAL.getAddress(), this.updateInterval.orDefault(getUpdateIntervalDefault()).longValue());
        }
        
        if (!this.connectionFlags.isDefault() || includeDefaults) {
            // The flag set object is written through setValue. Builder.restore reads the same key
            // back through PbFlagSet.parseDefaultable with the HttpConnectionFlags constants.
            storeBuilder.setValue(Values.CONNECTION_FLAGS.getAddress(), this.connectionFlags.orDefault(getConnectionFlagsDefault()));
        }
        
        if (!this.serverHeaderFlags.isDefault() || includeDefaults) {
            // Same pattern as the connection flags, with HttpServerAgentFlags as the flag type for
            // both writing and parsing.
            storeBuilder.setValue(Values.SERVER_HEADER_FLAGS.getAddress(), this.serverHeaderFlags.orDefault(getServerHeaderFlagsDefault()));
        }
        
        if (this.serverHeader.isPresent()) {
            storeBuilder.setValue(Values.SERVER_HEADER.getAddress(), this.serverHeader.get());
        }
        
        // Written every time, even when false, so a restored store never falls back to an absent
        // entry for this option.
        storeBuilder.setValueBool(Values.STATIC_RESOURCES_ENABLED.getAddress(), this.staticResourcesEnabled);
        
        if (this.rootResource.isPresent()) {
            // Written in encoded form. restore decodes it with ResName.fromString on the same key.
            storeBuilder.setValue(Values.ROOT_RESOURCE.getAddress(), this.rootResource.get().encode());
        }
        
        // An empty table is left out of the store. On restore the builder's empty table is used in
        // its place, so the round trip gives back an equal value.
        if (!this.mimeTypeMapping.isEmpty()) {
            storeBuilder.setStore(Stores.MIME_TYPE_MAPPING.getAddress(), this.mimeTypeMapping.store());
        }
        
        // Keys that restore did not recognise are merged back in last, with overwrite set to true,
        // so a restored and stored configuration keeps foreign keys.
        storeBuilder.merge(this.unknownOptions, true);
        
        return storeBuilder.build();
    }
    
    /**
     * Maps to the xzwo builder. The network controller and security profile names go to
     * setInStackName and setInsStackName.
     */
    public de.galberex.xzwo.http.server.HttpServerOptions.Builder toXzwoBuilder() {
        // The defaultables are handed over without resolving, so the xzwo builder still sees which
        // options are in their default state. Only the root resource is changed on the way: it is
        // replaced by an empty optional when static resources are disabled.
        return de.galberex.xzwo.http.server.HttpServerOptions.Builder.newInstance()
                .setInStackName(this.networkControllerName)
                .setInsStackName(this.networkSecurityProfileName)
                .setPort(this.port)
                .setTlsPort(this.tlsPort)
                .setRootResource(this.staticResourcesEnabled ? this.rootResource : PbOptional.<ResName>empty())
                .setConnectionMaxIdleTime(this.connectionMaxIdleTime)
                .setMaxConnections(this.maxConnections)
                .setUpdateInterval(this.updateInterval)
                .setConnectionFlags(this.connectionFlags)
                .setServerHeaderFlags(this.serverHeaderFlags)
                .setServerHeader(this.serverHeader)
                .setMimeTypeMapping(this.mimeTypeMapping)
                .setUnknownOptions(this.unknownOptions);
    }
    
    public de.galberex.xzwo.http.server.HttpServerOptions toXzwo() {
        // Builds a new xzwo options object on each call from the builder above.
        return this.toXzwoBuilder().build();
    }
    
    /**
     * Returns a builder that starts from this instance's values, including its unknown options.
     */
    public Builder newBuilder() {
        // Changing the returned builder leaves this instance unchanged, because the setters
        // replace the builder's references and never touch this object's final fields.
        return Builder.copyOf(this);
    }
    
    //
    // equals/hashCode/toString
    //
    
    private int hash;
    
    /**
     * The hash is cached in a field, with 0 meaning "not yet computed". A configuration whose real
     * hash is 0 is recomputed on every call, which is still correct because all fields are final.
     */
    @Override
    public int hashCode() {
        // The cached value is read into a local, so the method returns the computed result even if
        // another call writes the field meanwhile.
        int result = this.hash;
        
        if (result == 0) {
            // Each field is folded in as result = 31 * result + fieldHash, starting from 1. The
            // set of fields matches equals exactly, and the cache field itself is left out.
            final int prime = 31;
            
            result = 1;
            
            result = prime * result + this.networkControllerName.hashCode();
            result = prime * result + this.networkSecurityProfileName.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.tlsPort.hashCode();
            result = prime * result + this.connectionMaxIdleTime.hashCode();
            result = prime * result + this.maxConnections.hashCode();
            result = prime * result + this.updateInterval.hashCode();
            result = prime * result + this.connectionFlags.hashCode();
            result = prime * result + this.serverHeaderFlags.hashCode();
            result = prime * result + this.serverHeader.hashCode();
            // Guava's Booleans.hashCode gives 1231 for true and 1237 for false, the same values as
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(this.staticResourcesEnabled);
            result = prime * result + this.rootResource.hashCode();
            result = prime * result + this.mimeTypeMapping.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            
            // Stored only after the full computation, so a reader sees either 0 (not cached) or a
            // final value.
            this.hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        
        // instanceof is false for null, so equals(null) returns false here without a separate
        // check.
        if (!(obj instanceof HttpServerOptions)) {
            return false;
        }
        
        final HttpServerOptions other = (HttpServerOptions)obj;
        
        // A quick exit is taken only when both hashes are already cached and differ. An uncached
        // hash of 0 must not be compared.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // Compares the same fields that hashCode uses, so equal objects always have equal hashes.
        // The order of checks only affects how soon a mismatch returns.
        if (!this.networkControllerName.equals(other.networkControllerName)) {
            return false;
        }
        if (!this.networkSecurityProfileName.equals(other.networkSecurityProfileName)) {
            return false;
        }
        if (!this.port.equals(other.port)) {
            return false;
        }
        
        if (!this.tlsPort.equals(other.tlsPort)) {
            return false;
        }
        
        if (!this.connectionMaxIdleTime.equals(other.connectionMaxIdleTime)) {
            return false;
        }
        
        if (!this.maxConnections.equals(other.maxConnections)) {
            return false;
        }
        
        if (!this.updateInterval.equals(other.updateInterval)) {
            return false;
        }
        
        if (!this.connectionFlags.equals(other.connectionFlags)) {
            return false;
        }
        
        if (!this.serverHeaderFlags.equals(other.serverHeaderFlags)) {
            return false;
        }
        
        if (!this.serverHeader.equals(other.serverHeader)) {
            return false;
        }
        
        // Compared directly, because it is a primitive field with no wrapper.
        if (this.staticResourcesEnabled != other.staticResourcesEnabled) {
            return false;
        }
        
        if (!this.rootResource.equals(other.rootResource)) {
            return false;
        }
        
        if (!this.mimeTypeMapping.equals(other.mimeTypeMapping)) {
            return false;
        }
        
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Shows only non-default options, matching store(false), together with the always-written
     * static resources flag and any unknown keys.
     */
    @Override
    public String toString() {
        // Builds a full store on each call. Options still in their default state are left out, so
        // two instances that differ only in whether a default was set explicitly print differently
        // but are still unequal.
        return this.store(false).toString();
    }
    
    /**
     * The store keys for scalar values. restore deletes each one from the unknown-key copy, so a
     * key added here stops being passed through as unknown.
     */
    public enum Values implements PbStoreField {
        /**
         * Each string is the key in the store format. Renaming one means entries stored under the
         * old name are no longer read, and restore then keeps them as unknown options and writes
         * them back unchanged.
         */
        NETWORK_CONTROLLER_NAME("networkControllerName"),
        
        NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"),
        
        PORT("port"),
        
        TLS_PORT("tlsPort"),
        
        CONNECTION_MAX_IDLE_TIME("connectionMaxIdleTime"),
        
        MAX_CONNECTIONS("maxConnections"),
        
        UPDATE_INTERVAL("updateInterval"),
        
        CONNECTION_FLAGS("connectionFlags"),
        
        SERVER_HEADER_FLAGS("serverHeaderFlags"),
        
        SERVER_HEADER("serverHeader"),
        
        STATIC_RESOURCES_ENABLED("staticResourcesEnabled"),
        
        ROOT_RESOURCE("rootResource");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            
            // The address is built once per constant when the enum is initialised, and every store
            // and restore call reuses it.
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * Keys for nested stores, handled apart from scalar values with delStore and setStore.
     */
    private enum Stores implements PbStoreField {
        /**
         * Kept private and separate from Values because nested stores are written with setStore
         * and removed with delStore instead of the value methods.
         */
        MIME_TYPE_MAPPING("mimeTypeMapping");
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * Mutable counterpart of the options. Every setter checks for null, replaces one reference and
     * returns this for chaining. build() can be called repeatedly and gives a new instance each
     * time.
     */
    public static final class Builder {
        
        /**
         * Starts with every defaultable in its default state, all optionals empty, static
         * resources off and empty mime and unknown stores, the same state as getDefaultInstance().
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Same as source.newBuilder(), and it carries over the unknown options too.
         */
        public static Builder copyOf(final HttpServerOptions source) {
            return new Builder(source);
        }
        
        /**
         * Builds a builder from a Store. Missing values, and values that fail to parse or fall
         * outside their type's range, leave the builder default in place rather than throwing.
         * Every key not named in Values or Stores is kept in unknownOptions.
         */
        public static Builder restore(final PbStore store) {
            // A null store fails at once, before any copy is made.
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // Starts from a full copy of the store and deletes each known key. Whatever is left is
            // exactly the set of foreign keys, which store() merges back later.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            
            // Deleted from the copy with delValue, while the nested mime mapping below is deleted
            // with delStore. Each key must be removed with the method that matches its kind.
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            
            // Only the nested mime mapping store is listed here. Any other nested store in the
            // input stays in the copy and is preserved as unknown.
            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            
            //
            // Values
            //
            
            final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            
            // A name is applied only when fromString returns one. An absent or unparsable entry
            // leaves the builder's empty default.
            if (networkControllerName.isPresent()) {
                builder.setNetworkControllerName(networkControllerName);
            }
            
            final PbOptional<CsObjectRecordName> networkSecurityProfileName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
            
            if (networkSecurityProfileName.isPresent()) {
                builder.setNetworkSecurityProfileName(networkSecurityProfileName);
            }
            
            // PbIntPositive.fromInt receives the optional int from the store and yields a value
            // only for an accepted int. Otherwise the port stays in its default state and is not
            // stored again by store(false).
            final PbOptional<PbIntPositive> port = PbIntPositive.fromInt(store.getValueInt(Values.PORT.getAddress()));
            
            if (port.isPresent()) {
                builder.setPort(port.get());
            }
            
            final PbOptional<PbIntPositive> tlsPort = PbIntPositive.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
            
            if (tlsPort.isPresent()) {
                builder.setTlsPort(tlsPort.get());
            }
            
            // Despite its name this holds a Long, because the key is read with getValueLong.
            final PbOptional<Long> connectionMaxIdleTimeInt = store.getValueLong(Values.CONNECTION_MAX_IDLE_TIME.getAddress());
            
            if (connectionMaxIdleTimeInt.isPresent()) {
                // A value Count64 rejects is accepted only if it is exactly -1, the "explicitly
                // empty" marker written by store(). For example, -1 becomes Optional.empty(),
                // while -5 is dropped and the default stays.
                final PbOptional<PbLongUnsigned> connectionMaxIdleTime = PbLongUnsigned.fromLong(connectionMaxIdleTimeInt);
                
                if (connectionMaxIdleTime.isPresent()) {
                    builder.setConnectionMaxIdleTime(connectionMaxIdleTime);
                }
                else if (connectionMaxIdleTimeInt.get().equals(-1L)) {
                    builder.setConnectionMaxIdleTime(PbOptional.empty());
                }
            }
            
            // Read as an int here, matching the setValueInt calls in store() for both real limits
            // and the -1 marker.
            final PbOptional<Integer> maxConnectionsInt = store.getValueInt(Values.MAX_CONNECTIONS.getAddress());
            
            if (maxConnectionsInt.isPresent()) {
                final PbOptional<PbIntUnsigned> maxConnections = PbIntUnsigned.fromInt(maxConnectionsInt.get().intValue());
                
                if (maxConnections.isPresent()) {
                    builder.setMaxConnections(maxConnections);
                }
                else if (maxConnectionsInt.get().equals(-1)) {
                    builder.setMaxConnections(PbOptional.empty());
                }
            }
            
            // Same pattern as the port: a value the PbLongPositive check rejects leaves the
            // interval in its default state.
            final PbOptional<PbLongPositive> updateInterval = PbLongPositive.fromLong(store.getValueLong(Values.UPDATE_INTERVAL.getAddress()));
            
            if (updateInterval.isPresent()) {
                builder.setUpdateInterval(updateInterval.get());
            }
            
            final PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags = PbFlagSet.parseDefaultable(store.getValue(Values.CONNECTION_FLAGS.getAddress()),
                                                                                                          HttpConnectionFlags.values(),
                                                                                                          HttpConnectionFlags.class);
            
            // Only a value parsed to non-default is applied, so an absent or default entry keeps
            // the builder's own default.
            if (!connectionFlags.isDefault()) {
                builder.setConnectionFlags(connectionFlags);
            }
            
            final PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags = PbFlagSet.parseDefaultable(store.getValue(Values.SERVER_HEADER_FLAGS.getAddress()),
                                                                                                              HttpServerAgentFlags.values(),
                                                                                                              HttpServerAgentFlags.class);
            
            // Same rule as the connection flags: only a parsed non-default flag set replaces the
            // builder's default.
            if (!serverHeaderFlags.isDefault()) {
                builder.setServerHeaderFlags(serverHeaderFlags);
            }
            
            // Taken as stored, with no parsing, so any string stored under this key becomes the
            // server header.
            final PbOptional<String> serverHeader = store.getValue(Values.SERVER_HEADER.getAddress());
            
            if (serverHeader.isPresent()) {
                builder.setServerHeader(serverHeader);
            }
            
            // When the key is absent the builder keeps false. store() always writes this key, so
            // only stores from another source can be missing it.
            final PbOptional<Boolean> staticResourcesEnabled = store.getValueBool(Values.STATIC_RESOURCES_ENABLED.getAddress());
            
            if (staticResourcesEnabled.isPresent()) {
                builder.setStaticResourcesEnabled(staticResourcesEnabled.get());
            }
            
            final PbOptional<ResName> rootResource = ResName.fromString(store.getValue(Values.ROOT_RESOURCE.getAddress()));
            
            // An entry that ResName.fromString cannot decode is dropped, and the root resource
            // stays empty.
            if (rootResource.isPresent()) {
                builder.setRootResource(rootResource);
            }
            
            //
            // Stores
            //
            
            final PbOptional<de.galberex.pb.PbStore> mimeTypeMappingStore = store.getStore(Stores.MIME_TYPE_MAPPING.getAddress());
            
            // Replaces the builder's empty table only when a nested store exists under this key.
            // The nested store is restored by the table itself.
            if (mimeTypeMappingStore.isPresent()) {
                builder.setMimeTypeMapping(MimeTypeExtensionMappingTable.restore(mimeTypeMappingStore.get()));
            }
            
            // Known keys were deleted from the copy before parsing. A known key whose value failed
            // to parse is therefore neither applied nor kept as unknown, and a later store() will
            // not write it back.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            
            return builder;
        }
        
        /**
         * Copies every option from the xzwo form. The static resources flag is not read from it;
         * it is derived as true exactly when a root resource is present.
         */
        public static Builder fromXzwo(final de.galberex.xzwo.http.server.HttpServerOptions options) {
            // The static resources flag is copied before the root resource, but the two setters do
            // not depend on each other. Example: an instance with static resources off and a root
            // set goes through toXzwo as an empty root, and coming back here it has the flag false
            // and no root, so the original root is lost.
            return newInstance()
                    .setNetworkControllerName(options.getInStackName())
                    .setNetworkSecurityProfileName(options.getInsStackName())
                    .setPort(options.getPort())
                    .setTlsPort(options.getTlsPort())
                    .setConnectionMaxIdleTime(options.getConnectionMaxIdleTime())
                    .setMaxConnections(options.getMaxConnections())
                    .setUpdateInterval(options.getUpdateInterval())
                    .setConnectionFlags(options.getConnectionFlags())
                    .setServerHeaderFlags(options.getServerHeaderFlags())
                    .setServerHeader(options.getServerHeader())
                    .setStaticResourcesEnabled(options.getRootResource().isPresent())
                    .setRootResource(options.getRootResource())
                    .setMimeTypeMapping(options.getMimeTypeMapping())
                    .setUnknownOptions(options.getUnknownOptions());
        }
        
        //
        // Option values
        //
        
        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkSecurityProfileName = PbOptional.empty();
        
        /**
         * PbDefaultable.getDefault() is the default-state marker. Each field stays in that state
         * until a setter stores an explicit value or the marker again.
         */
        private PbDefaultable<PbIntPositive> port = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> tlsPort = PbDefaultable.getDefault();
        
        private PbDefaultable<PbOptional<PbLongUnsigned>> connectionMaxIdleTime = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<de.galberex.pb.PbIntUnsigned>> maxConnections = PbDefaultable.getDefault();
        
        private PbDefaultable<PbLongPositive> updateInterval = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags = PbDefaultable.getDefault();
        private PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags = PbDefaultable.getDefault();
        private PbOptional<String> serverHeader = PbOptional.empty();
        
        /**
         * Defaults to false, so a newly created builder has static resources turned off.
         */
        private boolean staticResourcesEnabled;
        /**
         * Can be set while static resources are off. It is then still stored by store(), but
         * toXzwoBuilder does not pass it on.
         */
        private PbOptional<ResName> rootResource = PbOptional.empty();
        
        //
        // MimeTypeMapping
        //
        
        private MimeTypeExtensionMappingTable mimeTypeMapping = MimeTypeExtensionMappingTable.getEmptyInstance();
        
        //
        // Constructor
        //
        
        private Builder() {
            // default constructor
        }
        
        /**
         * Copies the source's field references. Immutable value types mean the copy and the source
         * can be changed independently through the setters.
         */
        private Builder(final HttpServerOptions source) {
            // A null source fails before any field is copied.
            PbArguments.checkNotNull(source, "source");
            
            this.networkControllerName = source.networkControllerName;
            this.networkSecurityProfileName = source.networkSecurityProfileName;
            this.port = source.port;
            this.tlsPort = source.tlsPort;
            this.connectionMaxIdleTime = source.connectionMaxIdleTime;
            this.maxConnections = source.maxConnections;
            this.updateInterval = source.updateInterval;
            this.connectionFlags = source.connectionFlags;
            this.serverHeaderFlags = source.serverHeaderFlags;
            this.serverHeader = source.serverHeader;
            this.staticResourcesEnabled = source.staticResourcesEnabled;
            this.rootResource = source.rootResource;
            this.mimeTypeMapping = source.mimeTypeMapping;
            this.unknownOptions = source.unknownOptions;
        }
        
        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return this.networkControllerName;
        }
        
        /**
         * Every other overload of this setter ends up here, so the null check on the optional is
         * made in one place. Passing an empty optional clears a name set earlier.
         */
        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            
            this.networkControllerName = networkControllerName;
            return this;
        }
        
        public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
            return this.setNetworkControllerName(PbOptional.of(networkControllerName));
        }
        
        /**
         * Parses the string through CsObjectRecordName.newInstance, then wraps the result and goes
         * on through the overloads above.
         */
        public Builder setNetworkControllerName(final String networkControllerName) {
            return this.setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
        }

        public PbOptional<CsObjectRecordName> getnetworkSecurityProfileName() {
            return this.networkSecurityProfileName;
        }
        
        /**
         * Passing an empty optional clears the profile name. toXzwoBuilder sends it to
         * setInsStackName.
         */
        public Builder setNetworkSecurityProfileName(final PbOptional<CsObjectRecordName> networkSecurityProfileName) {
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
            
            this.networkSecurityProfileName = networkSecurityProfileName;
            return this;
        }
        
        public Builder setNetworkSecurityProfileName(final CsObjectRecordName networkSecurityProfileName) {
            return this.setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
        }
        
        public Builder setNetworkSecurityProfileName(final String networkSecurityProfileName) {
            return this.setNetworkSecurityProfileName(CsObjectRecordName.newInstance(networkSecurityProfileName));
        }
        
        public PbDefaultable<PbIntPositive> getPort() {
            return this.port;
        }
        
        /**
         * Only this overload can put the port back into its default state, by passing
         * PbDefaultable.getDefault(). The other overloads always store an explicit port.
         */
        public Builder setPort(final PbDefaultable<PbIntPositive> port) {
            PbArguments.checkNotNull(port, "port");
            
            this.port = port;
            return this;
        }
        
        public Builder setPort(final PbIntPositive port) {
            return this.setPort(PbDefaultable.of(port));
        }
        
        /**
         * Goes through PbIntPositive.valueOf, so a rejected int is handled by that method before
         * any field changes.
         */
        public Builder setPort(final int port) {
            return this.setPort(PbIntPositive.valueOf(port));
        }
        
        public PbDefaultable<PbIntPositive> getTlsPort() {
            return this.tlsPort;
        }
        
        /**
         * Works like setPort: the defaultable overload can restore the default state, while the
         * int and value overloads always set an explicit TLS port.
         */
        public Builder setTlsPort(final PbDefaultable<PbIntPositive> tlsPort) {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            
            this.tlsPort = tlsPort;
            return this;
        }
        
        public Builder setTlsPort(final PbIntPositive tlsPort) {
            return this.setTlsPort(PbDefaultable.of(tlsPort));
        }
        
        public Builder setTlsPort(final int tlsPort) {
            return this.setTlsPort(PbIntPositive.valueOf(tlsPort));
        }
        
        public PbDefaultable<PbOptional<PbLongUnsigned>> getConnectionMaxIdleTime() {
            return this.connectionMaxIdleTime;
        }
        
        /**
         * Accepts all three states: the default marker, an explicit empty (stored as -1), or an
         * explicit value.
         */
        public Builder setConnectionMaxIdleTime(final PbDefaultable<PbOptional<PbLongUnsigned>> connectionMaxIdleTime) {
            PbArguments.checkNotNull(connectionMaxIdleTime, "connectionMaxIdleTime");
            
            this.connectionMaxIdleTime = connectionMaxIdleTime;
            return this;
        }
        
        public Builder setConnectionMaxIdleTime(final PbOptional<PbLongUnsigned> connectionMaxIdleTime) {
            return this.setConnectionMaxIdleTime(PbDefaultable.of(connectionMaxIdleTime));
        }
        
        public Builder setConnectionMaxIdleTime(final PbLongUnsigned connectionMaxIdleTime) {
            return this.setConnectionMaxIdleTime(PbOptional.of(connectionMaxIdleTime));
        }
        
        /**
         * The int overload always sets an explicit, present value. Use the Optional overload for
         * an explicit empty value.
         */
        public Builder setConnectionMaxIdleTime(final int connectionMaxIdleTime) {
            return this.setConnectionMaxIdleTime(PbLongUnsigned.valueOf(connectionMaxIdleTime));
        }
        
        public PbDefaultable<PbOptional<de.galberex.pb.PbIntUnsigned>> getMaxConnections() {
            return this.maxConnections;
        }
        
        /**
         * The defaultable overload is the only way back to the default state, in which
         * store(false) writes no maxConnections key.
         */
        public Builder setMaxConnections(final PbDefaultable<PbOptional<de.galberex.pb.PbIntUnsigned>> maxConnections) {
            PbArguments.checkNotNull(maxConnections, "maxConnections");
            
            this.maxConnections = maxConnections;
            return this;
        }
        
        public Builder setMaxConnections(final PbOptional<de.galberex.pb.PbIntUnsigned> maxConnections) {
            return this.setMaxConnections(PbDefaultable.of(maxConnections));
        }
        
        public Builder setMaxConnections(final de.galberex.pb.PbIntUnsigned maxConnections) {
            return this.setMaxConnections(PbOptional.of(maxConnections));
        }
        
        /**
         * The int overload always sets an explicit, present limit. Pass Optional.empty() to the
         * Optional overload to mean no limit.
         */
        public Builder setMaxConnections(final int maxConnections) {
            return this.setMaxConnections(de.galberex.pb.PbIntUnsigned.valueOf(maxConnections));
        }
        
        public PbDefaultable<PbLongPositive> getUpdateInterval() {
            return this.updateInterval;
        }
        
        /**
         * As with the port, only this overload can put the interval back into its default state.
         */
        public Builder setUpdateInterval(final PbDefaultable<PbLongPositive> updateInterval) {
            PbArguments.checkNotNull(updateInterval, "updateInterval");
            
            this.updateInterval = updateInterval;
            return this;
        }
        
        public Builder setUpdateInterval(final PbLongPositive updateInterval) {
            return this.setUpdateInterval(PbDefaultable.of(updateInterval));
        }
        
        /**
         * The int is widened to long for PbLongPositive.valueOf, so the int overload can only set
         * intervals within the int range.
         */
        public Builder setUpdateInterval(final int updateInterval) {
            return this.setUpdateInterval(PbLongPositive.valueOf(updateInterval));
        }
        
        public PbDefaultable<PbFlagSet<HttpConnectionFlags>> getConnectionFlags() {
            return this.connectionFlags;
        }
        
        /**
         * Passing PbDefaultable.getDefault() here resets the flags, so store(true) resolves them
         * from getConnectionFlagsDefault() again.
         */
        public Builder setConnectionFlags(final PbDefaultable<PbFlagSet<HttpConnectionFlags>> connectionFlags) {
            PbArguments.checkNotNull(connectionFlags, "connectionFlags");
            
            this.connectionFlags = connectionFlags;
            return this;
        }
        
        public Builder setConnectionFlags(final PbFlagSet<HttpConnectionFlags> connectionFlags) {
            return this.setConnectionFlags(PbDefaultable.of(connectionFlags));
        }
        
        /**
         * Replaces the entire flag set with exactly the given flags instead of adding to the
         * current ones.
         */
        public Builder setConnectionFlags(final HttpConnectionFlags flag, final HttpConnectionFlags... flags) {
            // The separate first parameter means at least one flag is always required. An empty
            // set can still be passed through the PbFlagSet overload.
            return this.setConnectionFlags(PbFlagSet.of(flag, flags));
        }
        
        public PbDefaultable<PbFlagSet<HttpServerAgentFlags>> getServerHeaderFlags() {
            return this.serverHeaderFlags;
        }
        
        /**
         * Works like setConnectionFlags, including resetting to the default state with the
         * defaultable overload.
         */
        public Builder setServerHeaderFlags(final PbDefaultable<PbFlagSet<HttpServerAgentFlags>> serverHeaderFlags) {
            PbArguments.checkNotNull(serverHeaderFlags, "serverHeaderFlags");
            
            this.serverHeaderFlags = serverHeaderFlags;
            return this;
        }
        
        public Builder setServerHeaderFlags(final PbFlagSet<HttpServerAgentFlags> serverHeaderFlags) {
            return this.setServerHeaderFlags(PbDefaultable.of(serverHeaderFlags));
        }
        
        /**
         * Replaces the entire flag set with exactly the given flags.
         */
        public Builder setServerHeaderFlags(final HttpServerAgentFlags flag, final HttpServerAgentFlags... flags) {
            return this.setServerHeaderFlags(PbFlagSet.of(flag, flags));
        }
        
        public PbOptional<String> getServerHeader() {
            return this.serverHeader;
        }
        
        /**
         * An empty optional removes the header, so store() writes no serverHeader key for it.
         */
        public Builder setServerHeader(final PbOptional<String> serverHeader) {
            PbArguments.checkNotNull(serverHeader, "serverHeader");
            
            this.serverHeader = serverHeader;
            return this;
        }
        
        public boolean isStaticResourcesEnabled() {
            return this.staticResourcesEnabled;
        }
        
        /**
         * Only changes what toXzwoBuilder passes on as the root resource. store() writes this flag
         * and the root resource independently.
         */
        public Builder setStaticResourcesEnabled(final boolean staticResourcesEnabled) {
            PbArguments.checkNotNull(staticResourcesEnabled, "staticResourcesEnabled");
            
            this.staticResourcesEnabled = staticResourcesEnabled;
            return this;
        }
        
        public PbOptional<ResName> getRootResource() {
            return this.rootResource;
        }
        
        /**
         * Setting a root resource does not turn static resources on. Both must be set for
         * toXzwoBuilder to hand the root on.
         */
        public Builder setRootResource(final PbOptional<ResName> rootResource) {
            PbArguments.checkNotNull(rootResource, "rootResource");
            
            this.rootResource = rootResource;
            return this;
        }
        
        public Builder setRootResource(final ResName rootResource) {
            return this.setRootResource(PbOptional.of(rootResource));
        }
        
        /**
         * Wraps the string and goes through the optional overload, which makes the null check.
         */
        public Builder setServerHeader(final String serverHeader) {
            return this.setServerHeader(PbOptional.of(serverHeader));
        }
        
        public MimeTypeExtensionMappingTable getMimeTypeMapping() {
            return this.mimeTypeMapping;
        }
        
        /**
         * An empty table is allowed. store() then omits the mimeTypeMapping key, and restore keeps
         * the builder's empty table.
         */
        public Builder setMimeTypeMapping(final MimeTypeExtensionMappingTable mimeTypeMapping) {
            PbArguments.checkNotNull(mimeTypeMapping, "mimeTypeMapping");
            
            this.mimeTypeMapping = mimeTypeMapping;
            return this;
        }
        
        //
        // Unknown
        //
        
        private PbStore unknownOptions = PbStore.getEmptyInstance();
        
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }
        
        /**
         * Replaces the whole store instead of adding to it. Because store() merges it last with
         * overwrite set, a key here that matches a known key replaces that option's value in the
         * output.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            
            this.unknownOptions = unknownOptions;
            return this;
        }
        
        //
        // build/equals/hashCode/toString
        //
        
        public HttpServerOptions build() {
            // The new instance shares the builder's current references, so the builder can keep
            // being used and changed afterwards.
            return new HttpServerOptions(this);
        }
        
        /**
         * Builds a snapshot first, so the output follows the same default and -1 rules as
         * HttpServerOptions.store.
         */
        public PbStore store(final boolean includeDefaults) {
            return this.build().store(includeDefaults);
        }
        
        public de.galberex.xzwo.http.server.HttpServerOptions.Builder toXzwoBuilder() {
            // Builds a snapshot first, so the mapping, including the root resource gating, is
            // defined in one place.
            return this.build().toXzwoBuilder();
        }
        
        public de.galberex.xzwo.http.server.HttpServerOptions toXzwo() {
            return this.build().toXzwo();
        }
        
        /**
         * Builds a fresh instance on each call, so the hash is never cached on the builder and
         * follows later setter calls.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }
        
        /**
         * Two builders are equal when the options they would build are equal, no matter how the
         * values were set.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            
            if (!(obj instanceof Builder)) {
                return false;
            }
            
            final Builder other = (Builder)obj;
            
            // Each call builds two instances. Two builders compare equal exactly when the options
            // they would build are equal, unknown options included.
            return this.build().equals(other.build());
        }
        
        @Override
        public String toString() {
            // Prints the same non-default view as HttpServerOptions.toString for the options this
            // builder would build now.
            return this.build().toString();
        }
        
    }
    
}
