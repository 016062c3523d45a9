/*
 * Holds one CDR export client's settings in final fields and moves them to and from a PbStore. The
 * nested Builder gathers values in one of three ways: from defaults, from a copy of an existing
 * instance, or by reading a store key by key in restore. build() then hands the builder's fields
 * to the outer constructor. store() writes the fields back under the addresses declared in the
 * Values and Stores enums, so restore and store must agree on those keys. Equality, hashing and
 * the string form cover all fields, and the Builder delegates all three to a freshly built
 * instance.
 */
package de.galberex.anfe.cdr_export_client;

import com.google.common.primitives.Booleans;

import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrustOptions;
import de.galberex.anfe.config.http.client.HttpClientOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cdrhook.CdrhookFilterResultFlag;
import de.galberex.xzwo.cdrhook.CdrhookOptions;
import de.galberex.xzwo.cdrhook.CdrhookRestOptions;
import de.galberex.xzwo.cdrhook.CdrhookTransportProtocol;

/**
 * Several settings come in pairs of a record name and a nested options object, such as
 * httpClientName and httpClientOptions. The pair members are stored, restored and compared
 * independently of each other.
 */
public class CdrExportClientOptions {
    /**
     * Mutable collector of the same fields as the outer class, each with a default so that restore
     * can skip absent keys. Setters return this for chaining, and most wrapped fields have a
     * PbOptional overload plus a plain overload that wraps its argument.
     */
    public static final class Builder {
        /**
         * Starts from the field defaults declared below, with only the identifier filled in.
         */
        public static Builder newInstance(final CsObjectRecordName identifer) {
            return new Builder(identifer);
        }

        /**
         * Takes over every field of an existing instance, so a caller can change a few settings
         * and build a new instance; the outer newBuilder calls this.
         */
        public static Builder copyOf(CdrExportClientOptions source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a store in the layout that store() writes. The identifier is the
         * only required key: when fromString yields no name, restoration fails with a
         * missing-address exception for that key. Every other key is optional, and a missing one
         * leaves the builder default in place, so enabled stays true and filterRecordings stays
         * false.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The store's optional string goes straight into fromString, and restoring continues
            // only if that yields a name.
            final PbOptional<CsObjectRecordName> identifier = CsObjectRecordName.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }
            final Builder builder = newInstance(identifier.get());

            // The comment is taken as raw text with no parsing, so an empty string stored by
            // store() comes back as an empty string.
            final PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
            if (comment.isPresent()) {
                builder.setComment(comment.get());
            }

            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }

            // When fromString yields no protocol, the builder keeps the default it took from
            // CdrhookOptions at creation.
            final PbOptional<CdrhookTransportProtocol> transportProtocol = CdrhookTransportProtocol.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
            if (transportProtocol.isPresent()) {
                builder.setTransportProtocol(transportProtocol.get());
            }

            // Nested settings sit in sub-stores addressed through the Stores enum and are rebuilt
            // by the nested type's own restore; this method catches nothing those calls throw.
            final PbOptional<PbStore> restOptionsStore = store.getStore(Stores.REST_OPTIONS.getAddress());
            if (restOptionsStore.isPresent()) {
                builder.setRestOptions(CdrhookRestOptions.restore(restOptionsStore.get()));
            }

            // The flags use PbDefaultable rather than PbOptional: a default result means the key
            // held no explicit set, and the builder then keeps the default marker rather than a
            // concrete set.
            final PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags =
                    PbFlagSet.parseDefaultable(store.getValue(Values.FILTER_RESULT_FLAGS.getAddress()), CdrhookFilterResultFlag.values(), CdrhookFilterResultFlag.class);
            if (!filterResultFlags.isDefault()) {
                builder.setFilterResultFlags(filterResultFlags.get());
            }

            // Route names parse as PbIdentifier, while node and service names below parse as
            // CsObjectRecordName.
            final PbOptional<PbIdentifier> filterRouteName = PbIdentifier.fromString(store.getValue(Values.FILTER_ROUTE_NAME.getAddress()));
            if (filterRouteName.isPresent()) {
                builder.setFilterRouteName(filterRouteName.get());
            }

            final PbOptional<CsObjectRecordName> filterNodeName = CsObjectRecordName.fromString(store.getValue(Values.FILTER_NODE_NAME.getAddress()));
            if (filterNodeName.isPresent()) {
                builder.setFilterNodeName(filterNodeName.get());
            }

            // Read with getValueBool to match the setValueBool that store() uses for this key.
            final PbOptional<Boolean> filterRecordings = store.getValueBool(Values.FILTER_RECORDINGS.getAddress());
            if (filterRecordings.isPresent()) {
                builder.setFilterRecordings(filterRecordings.get());
            }

            // Each name and options pair below is read independently, so a store may hold the
            // name, the nested options, both or neither. This method keeps whatever it finds.
            final PbOptional<CsObjectRecordName> httpClientName = CsObjectRecordName.fromString(store.getValue(Values.HTTP_CLIENT_NAME.getAddress()));
            if (httpClientName.isPresent()) {
                // Passes the parsed PbOptional itself to the optional overload, which sets the
                // same field as the plain overload.
                builder.setHttpClientName(httpClientName);
            }

            final PbOptional<PbStore> httpClientOptionsStore = store.getStore(Stores.HTTP_CLIENT_OPTIONS.getAddress());
            if (httpClientOptionsStore.isPresent()) {
                builder.setHttpClientOptions(HttpClientOptions.restore(httpClientOptionsStore.get()));
            }

            final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent()) {
                builder.setNetworkControllerName(networkControllerName);
            }

            final PbOptional<PbStore> networkControllerOptionsStore = store.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
            if (networkControllerOptionsStore.isPresent()) {
                builder.setNetworkControllerOptions(NetworkControllerOptions.restore(networkControllerOptionsStore.get()));
            }

            final PbOptional<CsObjectRecordName> networkSecurityProfileName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
            if (networkSecurityProfileName.isPresent()) {
                builder.setNetworkSecurityProfileName(networkSecurityProfileName);
            }

            final PbOptional<PbStore> networkSecurityProfileOptionsStore = store.getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
            if (networkSecurityProfileOptionsStore.isPresent()) {
                builder.setNetworkSecurityProfileOptions(NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));
            }

            final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName = CsObjectRecordName.fromString(store.getValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress()));
            if (digitalIdentityAndTrustName.isPresent()) {
                builder.setDigitalIdentityAndTrustName(digitalIdentityAndTrustName);
            }

            final PbOptional<PbStore> digitalIdentityAndTrustOptionsStore = store.getStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress());
            if (digitalIdentityAndTrustOptionsStore.isPresent()) {
                builder.setDigitalIdentityAndTrustOptions(DigitalIdentityAndTrustOptions.restore(digitalIdentityAndTrustOptionsStore.get()));
            }

            return builder;
        }

        /**
         * Persisted under the required key; store() always writes it with toString, which restore
         * parses back with fromString.
         */
        private CsObjectRecordName identifier;

        /**
         * Empty by default; store() always writes it, whatever its content.
         */
        private String comment = "";

        /**
         * Defaults to true, so a store lacking the enabled key restores as enabled.
         */
        private boolean enabled = true;

        /**
         * Read from CdrhookOptions when each builder is created, so every new builder starts with
         * that protocol.
         */
        private CdrhookTransportProtocol transportProtocol = CdrhookOptions.getDefaultTransportProtocol();

        private PbOptional<CdrhookRestOptions> restOptions = PbOptional.empty();

        /**
         * The default marker stands for "no explicit set"; store() writes it only when defaults
         * are requested, substituting the all-flags set.
         */
        private PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags = PbDefaultable.getDefault();

        private PbOptional<PbIdentifier> filterRouteName = PbOptional.empty();

        private PbOptional<CsObjectRecordName> filterNodeName = PbOptional.empty();

        /**
         * Boxed Boolean defaulting to false; its setter runs checkNotNull on the value.
         */
        private Boolean filterRecordings = false;

        private PbOptional<CsObjectRecordName> httpClientName = PbOptional.empty();

        private PbOptional<HttpClientOptions> httpClientOptions = PbOptional.empty();

        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();

        private PbOptional<NetworkControllerOptions> networkControllerOptions = PbOptional.empty();

        private PbOptional<CsObjectRecordName> networkSecurityProfileName = PbOptional.empty();

        private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions = PbOptional.empty();

        private PbOptional<CsObjectRecordName> digitalIdentityAndTrustName = PbOptional.empty();

        private PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions = PbOptional.empty();

        private Builder(final CsObjectRecordName identifier) {
            this.identifier = identifier;
        }

        /**
         * Assigns references, so the optionals and nested options objects are shared with source
         * rather than duplicated. Later setter calls only replace this builder's fields and leave
         * source untouched.
         */
        private Builder(CdrExportClientOptions source) {
            PbArguments.checkNotNull(source, "source");

            identifier = source.identifier;
            comment = source.comment;
            enabled = source.enabled;
            transportProtocol = source.transportProtocol;
            restOptions = source.restOptions;
            filterResultFlags = source.filterResultFlags;
            filterRouteName = source.filterRouteName;
            filterNodeName = source.filterNodeName;
            filterRecordings = source.filterRecordings;
            httpClientName = source.httpClientName;
            httpClientOptions = source.httpClientOptions;
            networkControllerName = source.networkControllerName;
            networkControllerOptions = source.networkControllerOptions;
            networkSecurityProfileName = source.networkSecurityProfileName;
            networkSecurityProfileOptions = source.networkSecurityProfileOptions;
            digitalIdentityAndTrustName = source.digitalIdentityAndTrustName;
            digitalIdentityAndTrustOptions = source.digitalIdentityAndTrustOptions;
        }

        public CsObjectRecordName getIdentifier() {
            return identifier;
        }

        /**
         * The identifier has no optional form; it can be replaced but never cleared.
         */
        public Builder setIdentifier(final CsObjectRecordName identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        public String getComment() {
            return comment;
        }

        /**
         * Stored as is by store(), so whitespace or an empty value is kept exactly.
         */
        public Builder setComment(final String comment) {
            PbArguments.checkNotNull(comment, "comment");

            this.comment = comment;
            return this;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public CdrhookTransportProtocol getTransportProtocol() {
            return transportProtocol;
        }

        public Builder setTransportProtocol(final CdrhookTransportProtocol transportProtocol) {
            PbArguments.checkNotNull(transportProtocol, "transportProtocol");

            this.transportProtocol = transportProtocol;
            return this;
        }

        public PbOptional<CdrhookRestOptions> getRestOptions() {
            return restOptions;
        }

        /**
         * To clear an optional setting, pass PbOptional.empty() to this overload; the plain
         * overload below can only set a value.
         */
        public Builder setRestOptions(final PbOptional<CdrhookRestOptions> restOptions) {
            PbArguments.checkNotNull(restOptions, "restOptions");

            this.restOptions = restOptions;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of and then runs the same checkNotNull path as the
         * optional overload. The other plain overloads in this builder follow the same pattern.
         */
        public Builder setRestOptions(final CdrhookRestOptions restOptions) {
            return setRestOptions(PbOptional.of(restOptions));
        }

        public PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> getFilterResultFlags() {
            return filterResultFlags;
        }

        /**
         * Passing PbDefaultable.getDefault() here returns the flags to the default marker, so
         * store() omits the key again unless defaults are requested.
         */
        public Builder setFilterResultFlags(final PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags) {
            PbArguments.checkNotNull(filterResultFlags, "filterResultFlags");

            this.filterResultFlags = filterResultFlags;
            return this;
        }

        /**
         * PbDefaultable.of marks the set as explicit, so store() writes it even with
         * includeDefaults off, including when it holds exactly the all-flags default.
         */
        public Builder setFilterResultFlags(final PbFlagSet<CdrhookFilterResultFlag> filterResultFlags) {
            return setFilterResultFlags(PbDefaultable.of(filterResultFlags));
        }

        public PbOptional<PbIdentifier> getFilterRouteName() {
            return filterRouteName;
        }

        public Builder setFilterRouteName(final PbOptional<PbIdentifier> filterRouteName) {
            PbArguments.checkNotNull(filterRouteName, "filterRouteName");

            this.filterRouteName = filterRouteName;
            return this;
        }

        public Builder setFilterRouteName(final PbIdentifier filterRouteName) {
            return setFilterRouteName(PbOptional.of(filterRouteName));
        }

        public PbOptional<CsObjectRecordName> getFilterNodeName() {
            return filterNodeName;
        }

        public Builder setFilterNodeName(final PbOptional<CsObjectRecordName> filterNodeName) {
            PbArguments.checkNotNull(filterNodeName, "filterNodeName");

            this.filterNodeName = filterNodeName;
            return this;
        }

        public Builder setFilterNodeName(final CsObjectRecordName filterNodeName) {
            return setFilterNodeName(PbOptional.of(filterNodeName));
        }

        public Boolean getFilterRecordings() {
            return filterRecordings;
        }

        /**
         * Takes the boxed type so that callers holding a Boolean can pass it directly.
         */
        public Builder setFilterRecordings(final Boolean filterRecordings) {
            PbArguments.checkNotNull(filterRecordings, "filterRecordings");

            this.filterRecordings = filterRecordings;
            return this;
        }

        public PbOptional<CsObjectRecordName> getHttpClientName() {
            return httpClientName;
        }

        public Builder setHttpClientName(final PbOptional<CsObjectRecordName> httpClientName) {
            PbArguments.checkNotNull(httpClientName, "httpClientName");

            this.httpClientName = httpClientName;
            return this;
        }

        public Builder setHttpClientName(final CsObjectRecordName httpClientName) {
            return setHttpClientName(PbOptional.of(httpClientName));
        }

        public PbOptional<HttpClientOptions> getHttpClientOptions() {
            return httpClientOptions;
        }

        public Builder setHttpClientOptions(final PbOptional<HttpClientOptions> httpClientOptions) {
            PbArguments.checkNotNull(httpClientOptions, "httpClientOptions");

            this.httpClientOptions = httpClientOptions;
            return this;
        }

        public Builder setHttpClientOptions(final HttpClientOptions httpClientOptions) {
            return setHttpClientOptions(PbOptional.of(httpClientOptions));
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return networkControllerName;
        }

        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");

            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
            return setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
            return networkControllerOptions;
        }

        public Builder setNetworkControllerOptions(final PbOptional<NetworkControllerOptions> networkControllerOptions) {
            PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");

            this.networkControllerOptions = networkControllerOptions;
            return this;
        }

        public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
            return setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
        }

        public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
            return networkSecurityProfileName;
        }

        public Builder setNetworkSecurityProfileName(final PbOptional<CsObjectRecordName> networkSecurityProfileName) {
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");

            this.networkSecurityProfileName = networkSecurityProfileName;
            return this;
        }

        public Builder setNetworkSecurityProfileName(final CsObjectRecordName networkSecurityProfileName) {
            return setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
        }

        public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
            return networkSecurityProfileOptions;
        }

        public Builder setNetworkSecurityProfileOptions(final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
            PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");

            this.networkSecurityProfileOptions = networkSecurityProfileOptions;
            return this;
        }

        public Builder setNetworkSecurityProfileOptions(final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
            return setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
        }

        public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName() {
            return digitalIdentityAndTrustName;
        }

        public Builder setDigitalIdentityAndTrustName(final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName) {
            PbArguments.checkNotNull(digitalIdentityAndTrustName, "digitalIdentityAndTrustName");

            this.digitalIdentityAndTrustName = digitalIdentityAndTrustName;
            return this;
        }

        public Builder setDigitalIdentityAndTrustName(final CsObjectRecordName digitalIdentityAndTrustName) {
            return setDigitalIdentityAndTrustName(PbOptional.of(digitalIdentityAndTrustName));
        }

        public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
            return digitalIdentityAndTrustOptions;
        }

        public Builder setDigitalIdentityAndTrustOptions(final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions) {
            PbArguments.checkNotNull(digitalIdentityAndTrustOptions, "digitalIdentityAndTrustOptions");

            this.digitalIdentityAndTrustOptions = digitalIdentityAndTrustOptions;
            return this;
        }

        public Builder setDigitalIdentityAndTrustOptions(final DigitalIdentityAndTrustOptions digitalIdentityAndTrustOptions) {
            return setDigitalIdentityAndTrustOptions(PbOptional.of(digitalIdentityAndTrustOptions));
        }

        /**
         * Copies the current field references into a new instance. Because setters replace fields
         * instead of mutating them, later builder changes leave already built instances unchanged.
         */
        public CdrExportClientOptions build() {
            return new CdrExportClientOptions(this);
        }

        /**
         * Serializes through a temporary built instance, so the result matches build().store with
         * the same options.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance on each call, so nothing is cached here and the value changes
         * whenever a setter changes a field. A builder used as a hash key must therefore not be
         * modified afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances they build are equal. Because of the
         * instanceof check, a builder never equals a CdrExportClientOptions holding the same
         * settings.
         */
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

        /**
         * Gives the same text as the built instance, which makes builder state readable when
         * debugging.
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for scalar entries written with setValue or setValueBool. The strings are the persisted
     * key names, so changing one means restore no longer finds entries stored under the old name.
     */
    private static enum Values implements PbStoreField {
        IDENTIFIER("identifier"),
        COMMENT("comment"),
        ENABLED("enabled"),
        TRANSPORT_PROTOCOL("transportProtocol"),
        FILTER_RESULT_FLAGS("filterResultFlags"),
        FILTER_ROUTE_NAME("filterRouteName"),
        FILTER_NODE_NAME("filterNodeName"),
        FILTER_RECORDINGS("filterRecordings"),
        HTTP_CLIENT_NAME("httpClientName"),
        NETWORK_CONTROLLER_NAME("networkControllerName"),
        NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"),
        DIGITAL_IDENTITY_AND_TRUST_NAME("digitalIdentityAndTrustName");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Built once per constant when the enum initializes and reused by every store and
            // restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for nested sub-stores written with setStore and read with getStore, one per nested
     * options type. They are kept apart from Values because their access methods differ.
     */
    private static enum Stores implements PbStoreField {
        REST_OPTIONS("restOptions"),
        HTTP_CLIENT_OPTIONS("httpClientOptions"),
        NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"),
        NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"),
        DIGITAL_IDENTITY_AND_TRUST_OPTIONS("digitalIdentityAndTrustOptions");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Holds every CdrhookFilterResultFlag constant. It stands in for the default marker when
     * store() must write a concrete flag set.
     */
    private static final PbFlagSet<CdrhookFilterResultFlag> FILTER_RESULT_FLAGS_DEFAULT = PbFlagSet.allOf(CdrhookFilterResultFlag.class);

    public static PbFlagSet<CdrhookFilterResultFlag> getFilterResultFlagsDefault() {
        return FILTER_RESULT_FLAGS_DEFAULT;
    }

    /**
     * Runs Builder.restore and then build, and fails the same way when the identifier key is
     * missing.
     */
    public static CdrExportClientOptions restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final CsObjectRecordName identifier;

    private final String comment;

    private final boolean enabled;

    private final CdrhookTransportProtocol transportProtocol;

    private final PbOptional<CdrhookRestOptions> restOptions;

    private final PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags;

    private final PbOptional<PbIdentifier> filterRouteName;

    private final PbOptional<CsObjectRecordName> filterNodeName;

    private final Boolean filterRecordings;

    private final PbOptional<CsObjectRecordName> httpClientName;

    private final PbOptional<HttpClientOptions> httpClientOptions;


    private final PbOptional<CsObjectRecordName> networkControllerName;

    private final PbOptional<NetworkControllerOptions> networkControllerOptions;

    private final PbOptional<CsObjectRecordName> networkSecurityProfileName;

    private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;

    private final PbOptional<CsObjectRecordName> digitalIdentityAndTrustName;

    private final PbOptional<DigitalIdentityAndTrustOptions> digitalIdentityAndTrustOptions;

    /**
     * Lazily filled cache for hashCode, where 0 means not yet computed. equals looks at it only
     * when both sides hold a nonzero value.
     */
    private int hash;

    /**
     * Copies the builder's field references one by one. A field added to the Builder must also be
     * added here, in the copy constructor, in store, restore, hashCode and equals.
     */
    public CdrExportClientOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        identifier = builder.identifier;
        comment = builder.comment;
        enabled = builder.enabled;
        transportProtocol = builder.transportProtocol;
        restOptions = builder.restOptions;
        filterResultFlags = builder.filterResultFlags;
        filterRouteName = builder.filterRouteName;
        filterNodeName = builder.filterNodeName;
        filterRecordings = builder.filterRecordings;
        httpClientName = builder.httpClientName;
        httpClientOptions = builder.httpClientOptions;
        networkControllerName = builder.networkControllerName;
        networkControllerOptions = builder.networkControllerOptions;
        networkSecurityProfileName = builder.networkSecurityProfileName;
        networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
        digitalIdentityAndTrustName = builder.digitalIdentityAndTrustName;
        digitalIdentityAndTrustOptions = builder.digitalIdentityAndTrustOptions;
    }

    public CsObjectRecordName getIdentifier() {
        return identifier;
    }

    public String getComment() {
        return comment;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CdrhookTransportProtocol getTransportProtocol() {
        return transportProtocol;
    }

    public PbOptional<CdrhookRestOptions> getRestOptions() {
        return restOptions;
    }

    public PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> getFilterResultFlags() {
        return filterResultFlags;
    }

    public PbOptional<PbIdentifier> getFilterRouteName() {
        return filterRouteName;
    }

    public PbOptional<CsObjectRecordName> getFilterNodeName() {
        return filterNodeName;
    }

    public Boolean getFilterRecordings() {
        return filterRecordings;
    }

    public PbOptional<CsObjectRecordName> getHttpClientName() {
        return httpClientName;
    }

    public PbOptional<HttpClientOptions> getHttpClientOptions() {
        return httpClientOptions;
    }


    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return networkControllerName;
    }

    public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
        return networkControllerOptions;
    }

    public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
        return networkSecurityProfileName;
    }

    public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
        return networkSecurityProfileOptions;
    }

    public PbOptional<CsObjectRecordName> getDigitalIdentityAndTrustName() {
        return digitalIdentityAndTrustName;
    }

    public PbOptional<DigitalIdentityAndTrustOptions> getDigitalIdentityAndTrustOptions() {
        return digitalIdentityAndTrustOptions;
    }

    /**
     * Writes fields into a new store: identifier, comment, enabled and transport protocol every
     * time, each optional field only when present, and the filter flags only when explicit or when
     * defaults are requested. The nested options receive different slices of storeOptions. REST
     * options get the whole object; HTTP client and network controller get only the
     * include-defaults flag; security profile and digital identity get include-defaults and
     * include-private-data.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // identifier is dereferenced here, so an instance needs a non-null identifier before it
        // can be stored.
        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.toString());
        storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), transportProtocol.toString());

        if (restOptions.isPresent()) {
            storeBuilder.setStore(Stores.REST_OPTIONS.getAddress(), restOptions.get().store(storeOptions));
        }

        // Example: with the default marker and includeDefaults off, nothing is written, and
        // restore keeps the marker. With includeDefaults on, the all-flags set is written as text,
        // so the key is present when the store is read back.
        if (!filterResultFlags.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setValue(Values.FILTER_RESULT_FLAGS.getAddress(), filterResultFlags.orDefault(getFilterResultFlagsDefault()).toString());
        }

        if (filterRouteName.isPresent()) {
            storeBuilder.setValue(Values.FILTER_ROUTE_NAME.getAddress(), filterRouteName.get().toString());
        }

        if (filterNodeName.isPresent()) {
            storeBuilder.setValue(Values.FILTER_NODE_NAME.getAddress(), filterNodeName.get().toString());
        }

        if (filterRecordings != null) {
            // Written as a boolean so that restore's getValueBool reads the same key back.
            storeBuilder.setValueBool(Values.FILTER_RECORDINGS.getAddress(), filterRecordings);
        }

        if (httpClientName.isPresent()) {
            storeBuilder.setValue(Values.HTTP_CLIENT_NAME.getAddress(), httpClientName.get().toString());
        }

        if (httpClientOptions.isPresent()) {
            // HTTP client and network controller options get only the include-defaults flag; the
            // private-data setting in storeOptions does not reach them.
            storeBuilder.setStore(Stores.HTTP_CLIENT_OPTIONS.getAddress(), httpClientOptions.get().store(storeOptions.isIncludeDefaults()));
        }


        if (networkControllerName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get().toString());
        }

        if (networkControllerOptions.isPresent()) {
            storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(), networkControllerOptions.get().store(storeOptions.isIncludeDefaults()));
        }

        if (networkSecurityProfileName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), networkSecurityProfileName.get().toString());
        }

        if (networkSecurityProfileOptions.isPresent()) {
            // This call and the digital identity one below are the nested stores that also receive
            // the include-private-data setting, so their output can differ between a full store
            // and a restricted one.
            storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(), networkSecurityProfileOptions.get().store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
        }

        if (digitalIdentityAndTrustName.isPresent()) {
            storeBuilder.setValue(Values.DIGITAL_IDENTITY_AND_TRUST_NAME.getAddress(), digitalIdentityAndTrustName.get().toString());
        }

        if (digitalIdentityAndTrustOptions.isPresent()) {
            storeBuilder.setStore(Stores.DIGITAL_IDENTITY_AND_TRUST_OPTIONS.getAddress(), digitalIdentityAndTrustOptions.get().store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder pre-filled with this instance's values, for deriving a changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the fields in declaration order with the multiply-by-31 scheme and caches the
     * result. Trace: starting from 1, the identifier step gives 31 plus the identifier's hash, and
     * Guava's Booleans.hashCode adds 1231 for enabled true or 1237 for false. A combined result of
     * exactly 0 cannot be told apart from "not computed", so it is recomputed on every call.
     */
    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            result = prime * result + identifier.hashCode();
            result = prime * result + comment.hashCode();
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + transportProtocol.hashCode();
            result = prime * result + restOptions.hashCode();
            result = prime * result + filterResultFlags.hashCode();
            result = prime * result + filterRouteName.hashCode();
            result = prime * result + filterNodeName.hashCode();
            result = prime * result + filterRecordings.hashCode();
            result = prime * result + httpClientName.hashCode();
            result = prime * result + httpClientOptions.hashCode();
            result = prime * result + networkControllerName.hashCode();
            result = prime * result + networkControllerOptions.hashCode();
            result = prime * result + networkSecurityProfileName.hashCode();
            result = prime * result + networkSecurityProfileOptions.hashCode();
            result = prime * result + digitalIdentityAndTrustName.hashCode();
            result = prime * result + digitalIdentityAndTrustOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CdrExportClientOptions)) {
            return false;
        }
        final CdrExportClientOptions other = (CdrExportClientOptions) obj;
        // An early reject happens only when both cached hashes exist and differ. This is
        // consistent with hashCode, because equal instances compute equal hashes from the same
        // fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // The field comparisons below cover the same fields as hashCode, so the equals and
        // hashCode contract holds.
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (!comment.equals(other.comment)) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        if (!transportProtocol.equals(other.transportProtocol)) {
            return false;
        }
        if (!restOptions.equals(other.restOptions)) {
            return false;
        }
        if (!filterResultFlags.equals(other.filterResultFlags)) {
            return false;
        }
        if (!filterRouteName.equals(other.filterRouteName)) {
            return false;
        }
        if (!filterNodeName.equals(other.filterNodeName)) {
            return false;
        }
        if (!filterRecordings.equals(other.filterRecordings)) {
            return false;
        }
        if (!httpClientName.equals(other.httpClientName)) {
            return false;
        }
        if (!httpClientOptions.equals(other.httpClientOptions)) {
            return false;
        }
        if (!networkControllerName.equals(other.networkControllerName)) {
            return false;
        }
        if (!networkControllerOptions.equals(other.networkControllerOptions)) {
            return false;
        }
        if (!networkSecurityProfileName.equals(other.networkSecurityProfileName)) {
            return false;
        }
        if (!networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
            return false;
        }
        if (!digitalIdentityAndTrustName.equals(other.digitalIdentityAndTrustName)) {
            return false;
        }
        if (!digitalIdentityAndTrustOptions.equals(other.digitalIdentityAndTrustOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Renders the stored form built with PbStoreOptions.TO_STRING_INSTANCE. Which defaults and
     * private data appear in the text therefore depends on that instance's settings.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

}
