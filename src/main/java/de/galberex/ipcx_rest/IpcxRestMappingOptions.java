/*
 * Abstract options for one REST mapping, holding a path spec, request domains, request type,
 * maximum size and a CSRF filter flag, with an HTTP and a WS subclass chosen by the stored type.
 * Builder.restore reads the type value and hands the store to the matching subclass builder. The
 * protected restorePathSpecImpl and restoreImpl helpers read the common fields for those subclass
 * builders. storeImpl, hashCodeImpl and equalsImpl cover only the common fields so that subclasses
 * can chain them from their own store, hashCode and equals. The Builder's store, hashCode, equals
 * and toString each build an instance and delegate to it.
 */
package de.galberex.ipcx_rest;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.web_server.WebServerRequestDomainSet;

public abstract class IpcxRestMappingOptions implements PbToStoreConvertible {
    /**
     * Builds the result of the type-dispatching Builder.restore, so a missing or unrecognized type
     * value surfaces here as a PbRestorationException.
     */
    public static IpcxRestMappingOptions restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final String pathSpec;
    private final WebServerRequestDomainSet requestDomains;
    private final IpcxRestRequestType requestType;
    private final PbLongUnsigned maxSize;
    private final boolean csrfFilterEnabled;

    /**
     * Copies the builder's values without checking them again. They are non-null because the
     * Builder constructors start from defaults or from an existing instance, and every reference
     * setter rejects null.
     */
    protected IpcxRestMappingOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        pathSpec = builder.pathSpec;
        requestDomains = builder.requestDomains;
        requestType = builder.requestType;
        maxSize = builder.maxSize;
        csrfFilterEnabled = builder.csrfFilterEnabled;
    }

    public abstract IpcxRestMappingOptionsType getType();

    public final String getPathSpec() {
        return pathSpec;
    }

    public final WebServerRequestDomainSet getRequestDomains() {
        return requestDomains;
    }

    public IpcxRestRequestType getRequestType() {
        return requestType;
    }

    public PbLongUnsigned getMaxSize() {
        return maxSize;
    }

    public boolean isCsrfFilterEnabled() {
        return csrfFilterEnabled;
    }

    @Override
    public abstract PbStore store(PbStoreOptions options);

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    /**
     * Writes the type as its string form so Builder.restore can dispatch on it, then writes each
     * common field under its Values or Stores address. An empty request domain set writes no
     * sub-store. restoreImpl then keeps the builder's empty default, so emptiness still
     * round-trips.
     */
    @SuppressWarnings("PMD.UselessOverridingMethod")
    protected void storeImpl(PbStore.Builder storeBuilder, PbStoreOptions options) {
        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        storeBuilder.setValue(Values.TYPE.getAddress(), getType().toString());
        storeBuilder.setValue(Values.PATH_SPEC.getAddress(), pathSpec);
        if (!requestDomains.isEmpty()) {
            storeBuilder.setStore(Stores.REQUEST_DOMAINS.getAddress(), requestDomains.store());
        }
        storeBuilder.setValue(Values.REQUEST_TYPE.getAddress(), requestType.toString());
        storeBuilder.setValueLong(Values.MAX_SIZE.getAddress(), maxSize.longValue());
        storeBuilder.setValueBool(Values.CSRF_FILTER_ENABLED.getAddress(), csrfFilterEnabled);
    }

    /**
     * Continues the caller's running hash with prime*result+field for each common field.
     * Subclasses pass in their seed and go on with their own fields. For example, with prime 31
     * and seed 1, the first step gives 31 + type hash. Including the type makes an HTTP and a WS
     * mapping with equal common fields differ.
     */
    protected int hashCodeImpl(int prime, int result) {
        result = prime * result + getType().hashCode();
        result = prime * result + pathSpec.hashCode();
        result = prime * result + requestDomains.hashCode();
        result = prime * result + requestType.hashCode();
        result = prime * result + maxSize.hashCode();
        result = prime * result + Booleans.hashCode(csrfFilterEnabled);

        return result;
    }

    /**
     * Checks the type first, so mappings of different kinds are never equal, then each common
     * field in the same order as hashCodeImpl, stopping at the first mismatch. Equal objects thus
     * also get equal hashCodeImpl contributions. A null other is rejected by checkNotNull rather
     * than returning false.
     */
    @SuppressWarnings({
        "checkstyle:BooleanExpressionComplexity", "PMD.AvoidReassigningParameters", "PMD.CollapsibleIfStatements",
        "PMD.LinguisticNaming"
    })
    protected boolean equalsImpl(IpcxRestMappingOptions other) {
        PbArguments.checkNotNull(other, "other");

        if (!getType().equals(other.getType())) {
            return false;
        }

        if (!pathSpec.equals(other.pathSpec)) {
            return false;
        }

        if (!requestDomains.equals(other.requestDomains)) {
            return false;
        }

        if (!requestType.equals(other.requestType)) {
            return false;
        }

        if (!maxSize.equals(other.maxSize)) {
            return false;
        }

        if (csrfFilterEnabled != other.csrfFilterEnabled) {
            return false;
        }

        return true;
    }

    public abstract static class Builder implements PbToStoreConvertible {
        /**
         * The store is passed whole to the subclass restore, which reads the common and the
         * kind-specific fields from it.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            var type = restoreTypeImpl(store, options);

            switch (type) {
                case HTTP:
                    return IpcxRestHttpMappingOptions.Builder.restore(store, options);

                case WS:
                    return IpcxRestWsMappingOptions.Builder.restore(store, options);

                // Only reached if a type constant has no case above. It is reported the same way
                // as an absent type.
                default:
                    throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }
        }

        /**
         * Overlays the optional common fields on a builder that already holds its defaults, and
         * each value absent from the store leaves the default in place. Likewise, when fromString
         * yields no value for the request type, PAYLOAD stays. The path spec is not read here,
         * because the subclass needs it for the Builder constructor; it comes from
         * restorePathSpecImpl.
         */
        protected static void restoreImpl(Builder builder, PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");

            var requestDomainsStore = store.getStore(Stores.REQUEST_DOMAINS.getAddress());
            if (requestDomainsStore.isPresent()) {
                builder.setRequestDomains(WebServerRequestDomainSet.restore(requestDomainsStore.get()));
            }

            var requestType = IpcxRestRequestType.fromString(store.getValue(Values.REQUEST_TYPE.getAddress()));
            if (requestType.isPresent()) {
                builder.setRequestType(requestType.get());
            }

            var maxSize = PbLongUnsigned.fromLong(store.getValueLong(Values.MAX_SIZE.getAddress()));
            if (maxSize.isPresent()) {
                builder.setMaxSize(maxSize.get());
            }

            var csrfFilterEnabled = store.getValueBool(Values.CSRF_FILTER_ENABLED.getAddress());
            if (csrfFilterEnabled.isPresent()) {
                builder.setCsrfFilterEnabled(csrfFilterEnabled.get());
            }
        }

        /**
         * Unlike the fields in restoreImpl, the path spec is required, so its absence throws with
         * the PATH_SPEC address.
         */
        protected static String restorePathSpecImpl(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
            var pathSpec = store.getValue(Values.PATH_SPEC.getAddress());
            if (!pathSpec.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.PATH_SPEC.getAddress());
            }

            return pathSpec.get();
        }

        /**
         * An absent type string and one that fromString cannot match are both reported as a
         * missing TYPE address.
         */
        private static IpcxRestMappingOptionsType restoreTypeImpl(PbStore store, PbRestoreOptions options)
            throws PbRestorationException {
            var type = IpcxRestMappingOptionsType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (!type.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());
            }

            return type.get();
        }

        private String pathSpec;
        private WebServerRequestDomainSet requestDomains;
        private IpcxRestRequestType requestType;
        private PbLongUnsigned maxSize;
        private boolean csrfFilterEnabled;

        /**
         * Defaults are an empty domain set, PAYLOAD, a maximum size of 5242880 (5 × 1024 × 1024)
         * and the CSRF filter switched on. The path spec goes through its setter, so null is
         * rejected.
         */
        protected Builder(String pathSpec) {
            requestDomains = WebServerRequestDomainSet.getEmptyInstance();
            requestType = IpcxRestRequestType.PAYLOAD;
            maxSize = PbLongUnsigned.valueOf(5242880L);
            csrfFilterEnabled = true;

            setPathSpec(pathSpec);
        }

        /**
         * Shares the source's field references. The setters replace references rather than
         * changing the shared objects, so later edits to the builder do not reach the source.
         */
        protected Builder(IpcxRestMappingOptions source) {
            PbArguments.checkNotNull(source, "source");

            pathSpec = source.pathSpec;
            requestDomains = source.requestDomains;
            requestType = source.requestType;
            maxSize = source.maxSize;
            csrfFilterEnabled = source.csrfFilterEnabled;
        }

        public abstract IpcxRestMappingOptionsType getType();

        public final String getPathSpec() {
            return pathSpec;
        }

        public Builder setPathSpec(String pathSpec) {
            PbArguments.checkNotNull(pathSpec, "pathSpec");

            this.pathSpec = pathSpec;
            return this;
        }

        public final WebServerRequestDomainSet getRequestDomains() {
            return requestDomains;
        }

        public Builder setRequestDomains(WebServerRequestDomainSet requestDomains) {
            PbArguments.checkNotNull(requestDomains, "requestDomains");

            this.requestDomains = requestDomains;
            return this;
        }

        public IpcxRestRequestType getRequestType() {
            return requestType;
        }

        public Builder setRequestType(IpcxRestRequestType requestType) {
            PbArguments.checkNotNull(requestType, "requestType");

            this.requestType = requestType;
            return this;
        }

        public PbLongUnsigned getMaxSize() {
            return maxSize;
        }

        public Builder setMaxSize(PbLongUnsigned maxSize) {
            PbArguments.checkNotNull(maxSize, "maxSize");

            this.maxSize = maxSize;
            return this;
        }

        public Builder setMaxSize(long maxSize) {
            return setMaxSize(PbLongUnsigned.valueOf(maxSize));
        }

        public boolean isCsrfFilterEnabled() {
            return csrfFilterEnabled;
        }

        public Builder setCsrfFilterEnabled(boolean csrfFilterEnabled) {
            this.csrfFilterEnabled = csrfFilterEnabled;
            return this;
        }

        public abstract IpcxRestMappingOptions build();

        /**
         * Builds a fresh instance on every call, so the result always reflects the builder's
         * current values.
         */
        @Override
        public final PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Because the hash is taken from a freshly built instance, it changes whenever a setter
         * changes a value. A builder should not sit in a hash-based collection while it is being
         * modified.
         */
        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders of any subclass are compared by their built values. equalsImpl's type check
         * keeps an HTTP builder unequal to a WS builder.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            var other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * These address strings are the keys in stored data. Renaming one makes existing stores lose
     * that value on restore, or fail when it is TYPE or PATH_SPEC.
     */
    private static enum Values implements PbStoreField {
        TYPE("type"),
        PATH_SPEC("pathSpec"),
        REQUEST_TYPE("requestType"),
        MAX_SIZE("maxSize"),
        CSRF_FILTER_ENABLED("csrfFilterEnabled");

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
     * Kept apart from Values because this address holds a nested store written by setStore rather
     * than a scalar value.
     */
    private static enum Stores implements PbStoreField {
        REQUEST_DOMAINS("requestDomains");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
