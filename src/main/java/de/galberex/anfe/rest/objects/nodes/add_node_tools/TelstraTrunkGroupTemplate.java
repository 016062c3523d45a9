/*
 * Holds an immutable set of trunk group settings and converts it to and from a PbStore: proxy and
 * registrar IRIs, address-of-record user info and host, an authentication flag and credentials.
 * Instances are made only through the nested Builder. A new builder starts from defaults, copyOf
 * seeds it from an existing instance, and restore seeds it from a store. store writes each value
 * under an address from the Values or Stores enum, and restore reads the same addresses back, so
 * the two must stay in step. Equality, hashing and toString all derive from the field values, and
 * the builder delegates its own versions to a freshly built instance.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;

public class TelstraTrunkGroupTemplate {
    /**
     * Returns the shared instance built from an untouched builder: no proxy, registrar or AOR
     * host, empty AOR user info, authentication off and default credentials.
     */
    public static TelstraTrunkGroupTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore followed by build; any value missing from the store keeps its
     * builder default.
     */
    public static TelstraTrunkGroupTemplate restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final static TelstraTrunkGroupTemplate DEFAULT_INSTANCE = new TelstraTrunkGroupTemplate(Builder.newInstance());

    /**
     * Copies the builder's current fields, so later setter calls on the same builder do not reach
     * this instance. Every builder field starts non-null and each setter passes its argument
     * through checkNotNull, which lets equals and hashCode dereference all fields without checks.
     */
    private TelstraTrunkGroupTemplate(final Builder builder) {
        checkNotNull(builder, "builder");
        this.proxyIri = builder.proxyIri;
        this.registrarIri = builder.registrarIri;
        this.aorUserInfo = builder.aorUserInfo;
        this.aorHost = builder.aorHost;
        this.authenticationEnabled = builder.authenticationEnabled;
        this.credentials = builder.credentials;
    }

    public PbOptional<SipsnIri> getProxyIri() {
        return proxyIri;
    }

    private final PbOptional<SipsnIri> proxyIri;

    public PbOptional<SipsnIri> getRegistrarIri() {
        return registrarIri;
    }

    private final PbOptional<SipsnIri> registrarIri;

    public String getAorUserInfo() {
        return aorUserInfo;
    }

    private final String aorUserInfo;

    public PbOptional<SipsnHost> getAorHost() {
        return aorHost;
    }

    private final PbOptional<SipsnHost> aorHost;

    public boolean isAuthenticationEnabled() {
        return authenticationEnabled;
    }

    private final boolean authenticationEnabled;

    public SipauthCredentials getCredentials() {
        return credentials;
    }

    private final SipauthCredentials credentials;

    /**
     * Writes the proxy IRI, registrar IRI and AOR host only when present, and the user info only
     * when non-empty, so an absent value leaves no key at all. restore treats a missing key as the
     * builder default, so a round trip gives back an equal instance. The authentication flag and
     * the credentials sub-store are always written, even when false or default. storeOptions is
     * passed on to the credentials' own store call.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder result = PbStore.Builder.newInstance();
        if (proxyIri.isPresent())
            result.setValue(Values.PROXY_IRI.getAddress(), proxyIri.get());
        if (registrarIri.isPresent())
            result.setValue(Values.REGISTRAR_IRI.getAddress(), registrarIri.get());
        if (!aorUserInfo.isEmpty())
            result.setValue(Values.AOR_USER_INFO.getAddress(), aorUserInfo);
        if (aorHost.isPresent())
            result.setValue(Values.AOR_HOST.getAddress(), aorHost.get());
        result.setValueBool(Values.AUTHENTICATION_ENABLED.getAddress(), authenticationEnabled);
        result.setStore(Stores.CREDENTIALS.getAddress(), credentials.store(storeOptions));
        return result.build();
    }

    /**
     * The returned builder holds its own copies of the field references, so setting values on it
     * leaves this instance unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and cached in hash, with 0 meaning not yet computed; if the
        // combined value itself comes out as 0, it is recomputed on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + proxyIri.hashCode();
            result = prime * result + registrarIri.hashCode();
            result = prime * result + aorUserInfo.hashCode();
            result = prime * result + aorHost.hashCode();
            // Booleans.hashCode gives 1231 for true and 1237 for false, the same values as
            // Boolean.hashCode.
            result = prime * result + Booleans.hashCode(authenticationEnabled);
            result = prime * result + credentials.hashCode();
            hash = result;
        }
        return result;
    }

    // cached hash code, 0 until first computed
    private int hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TelstraTrunkGroupTemplate))
            return false;
        final TelstraTrunkGroupTemplate other = (TelstraTrunkGroupTemplate) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, because
        // equal objects always produce equal hash codes; this skips the field comparisons. If
        // either hash is still 0, the check is skipped and the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!proxyIri.equals(other.proxyIri))
            return false;
        if (!registrarIri.equals(other.registrarIri))
            return false;
        if (!aorUserInfo.equals(other.aorUserInfo))
            return false;
        if (!aorHost.equals(other.aorHost))
            return false;
        if (authenticationEnabled != other.authenticationEnabled)
            return false;
        if (!credentials.equals(other.credentials))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Renders through store with the to-string options, so the text lists the entries store
        // produces under those options, including the nested credentials.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelstraTrunkGroupTemplate source) {
            return new Builder(source);
        }

        /**
         * Each value is looked up by its enum address; the IRI and host strings go through
         * fromString first. A field is set only when the result is present, otherwise the builder
         * default stays. A missing credentials sub-store leaves the default credentials.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder result = newInstance();
            final PbOptional<SipsnIri> proxyIri = SipsnIri.fromString(store.getValue(Values.PROXY_IRI.getAddress()));
            if (proxyIri.isPresent())
                result.setProxyIri(proxyIri);
            final PbOptional<SipsnIri> registrarIri = SipsnIri.fromString(store.getValue(Values.REGISTRAR_IRI.getAddress()));
            if (registrarIri.isPresent())
                result.setRegistrarIri(registrarIri);
            final PbOptional<String> aorUserInfo = store.getValue(Values.AOR_USER_INFO.getAddress());
            if (aorUserInfo.isPresent())
                result.setAorUserInfo(aorUserInfo.get());
            final PbOptional<SipsnHost> aorHost = SipsnHost.fromString(store.getValue(Values.AOR_HOST.getAddress()));
            if (aorHost.isPresent())
                result.setAorHost(aorHost);
            final PbOptional<Boolean> authenticationEnabled = store.getValueBool(Values.AUTHENTICATION_ENABLED.getAddress());
            if (authenticationEnabled.isPresent())
                result.setAuthenticationEnabled(authenticationEnabled.get());
            final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentialsStore.isPresent())
                result.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
            return result;
        }

        public PbOptional<SipsnIri> getProxyIri() {
            return proxyIri;
        }

        /**
         * Empty until set; the overload taking a bare SipsnIri wraps it with PbOptional.of before
         * the same null check.
         */
        private PbOptional<SipsnIri> proxyIri = PbOptional.empty();

        public Builder setProxyIri(final PbOptional<SipsnIri> proxyIri) {
            checkNotNull(proxyIri, "proxyIri");
            this.proxyIri = proxyIri;
            return this;
        }

        public Builder setProxyIri(final SipsnIri proxyIri) {
            return setProxyIri(PbOptional.of(proxyIri));
        }

        public PbOptional<SipsnIri> getRegistrarIri() {
            return registrarIri;
        }

        private PbOptional<SipsnIri> registrarIri = PbOptional.empty();

        /**
         * Passing PbOptional.empty() clears a previously set registrar, which then is not written
         * by store.
         */
        public Builder setRegistrarIri(final PbOptional<SipsnIri> registrarIri) {
            checkNotNull(registrarIri, "registrarIri");
            this.registrarIri = registrarIri;
            return this;
        }

        public Builder setRegistrarIri(final SipsnIri registrarIri) {
            return setRegistrarIri(PbOptional.of(registrarIri));
        }

        public String getAorUserInfo() {
            return aorUserInfo;
        }

        /**
         * Defaults to the empty string, which store treats as no user info and leaves out.
         */
        private String aorUserInfo = "";

        public Builder setAorUserInfo(final String aorUserInfo) {
            checkNotNull(aorUserInfo, "aorUserInfo");
            this.aorUserInfo = aorUserInfo;
            return this;
        }

        public PbOptional<SipsnHost> getAorHost() {
            return aorHost;
        }

        private PbOptional<SipsnHost> aorHost = PbOptional.empty();

        public Builder setAorHost(final PbOptional<SipsnHost> aorHost) {
            checkNotNull(aorHost, "aorHost");
            this.aorHost = aorHost;
            return this;
        }

        public Builder setAorHost(final SipsnHost aorHost) {
            return setAorHost(PbOptional.of(aorHost));
        }

        public boolean isAuthenticationEnabled() {
            return authenticationEnabled;
        }

        /**
         * Defaults to false; unlike the optional fields, this flag is written by store in every
         * case.
         */
        private boolean authenticationEnabled = false;

        public Builder setAuthenticationEnabled(final boolean authenticationEnabled) {
            checkNotNull(authenticationEnabled, "authenticationEnabled");
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public SipauthCredentials getCredentials() {
            return credentials;
        }

        /**
         * Defaults to the shared default credentials rather than null, so store, equals and
         * hashCode can use it unconditionally.
         */
        private SipauthCredentials credentials = SipauthCredentials.getDefaultInstance();

        public Builder setCredentials(final SipauthCredentials credentials) {
            checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        public TelstraTrunkGroupTemplate build() {
            return new TelstraTrunkGroupTemplate(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a new instance on every call, so hashing a builder costs a full build, and the
         * result changes whenever a setter changes a field. A builder kept in a hash-based
         * collection would no longer be found after such a change.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when they would build equal instances, whatever route
            // set their fields.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private Builder() {
        }

        /**
         * Copies the field references from source one by one; the list must match the fields of
         * the outer class, or copyOf and newBuilder would drop a value back to its default.
         */
        private Builder(final TelstraTrunkGroupTemplate source) {
            checkNotNull(source, "source");
            this.proxyIri = source.proxyIri;
            this.registrarIri = source.registrarIri;
            this.aorUserInfo = source.aorUserInfo;
            this.aorHost = source.aorHost;
            this.authenticationEnabled = source.authenticationEnabled;
            this.credentials = source.credentials;
        }
    }

    /**
     * The address strings are the keys written by store and read by restore. Renaming one means
     * restore no longer finds values stored under the old name, and those fields silently fall
     * back to defaults.
     */
    private static enum Values implements PbStoreField {
        PROXY_IRI("proxyIri"),
        REGISTRAR_IRI("registrarIri"),
        AOR_USER_INFO("aorUserInfo"),
        AOR_HOST("aorHost"),
        AUTHENTICATION_ENABLED("authenticationEnabled");

        @Override
        public final PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }

    /**
     * Kept apart from Values because the credentials are a nested PbStore, written with setStore
     * and read with getStore rather than as a single value.
     */
    private static enum Stores implements PbStoreField {
        CREDENTIALS("credentials");

        @Override
        public final PbStoreAddress getAddress() {
            return address;
        }

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }
}
