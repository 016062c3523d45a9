/*
 * Holds the immutable settings of a trunk group wizard page: two visibility flags, whether the
 * trunk is activated, proxy and registrar IRIs, the address-of-record user info, description and
 * host, and SIP authentication credentials. Instances come only from the nested Builder, which
 * starts from field defaults, from a copy made by newBuilder, or from a PbStore read by restore.
 * store writes the same keys back, with scalar values under the Values addresses and the
 * credentials as a nested store under Stores. isAllowFinish derives whether the page may be
 * completed, and toNodeWizardOptions maps some of the fields onto the node wizard's options type
 * of the same simple name.
 */
package de.galberex.anfe.config.telephony.presets;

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

/**
 * Equality and hashing cover all ten value fields; the cached hash is not part of the value.
 */
public class TelstraTrunkGroupPageOptions {

    public static TelstraTrunkGroupPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    /**
     * Built from untouched builder defaults: trunk activated and authentication enabled, both
     * visibility flags off, every optional empty and the user info empty. Because the proxy IRI is
     * empty while the trunk is activated, isAllowFinish returns false for this instance.
     */
    private static final TelstraTrunkGroupPageOptions DEFAULT_INSTANCE = new TelstraTrunkGroupPageOptions(Builder.newInstance());

    /**
     * Keys missing from the store keep the builder defaults, so an empty store yields a value
     * equal to the default instance.
     */
    public static TelstraTrunkGroupPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's field references at build time, so later setter calls on the same
     * builder do not change an instance already built. The builder setters reject null, so none of
     * these fields is null.
     */
    private TelstraTrunkGroupPageOptions(final Builder builder) {
        checkNotNull(builder, "builder");
        visible = builder.visible;
        trunkActivated = builder.trunkActivated;
        trunkActivatedVisible = builder.trunkActivatedVisible;
        proxyIri = builder.proxyIri;
        registrarIri = builder.registrarIri;
        aorUserInfo = builder.aorUserInfo;
        aorUserInfoDescription = builder.aorUserInfoDescription;
        aorHost = builder.aorHost;
        authenticationEnabled = builder.authenticationEnabled;
        credentials = builder.credentials;
    }

    /**
     * Finishing is blocked only while the trunk is activated. Example: trunkActivated true,
     * authentication on, user name present but password absent, gives credentialsValid false and a
     * result of false even with proxy and host set.
     */
    public boolean isAllowFinish() {
        boolean credentialsValid = true;
        if (authenticationEnabled) {
            // With authentication off, the credentials are not examined at all and count as valid.
            credentialsValid = credentials.getUserName().isPresent() && credentials.getPassword().isPresent();
        }
        // The registrar IRI and the user info are not checked; only credentials, proxy IRI and AOR
        // host decide. With trunkActivated false the result is true whatever the other fields
        // hold.
        return !trunkActivated || (credentialsValid && proxyIri.isPresent() && aorHost.isPresent());
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isTrunkActivated() {
        return trunkActivated;
    }

    public boolean isTrunkActivatedVisible() {
        return trunkActivatedVisible;
    }

    public PbOptional<SipsnIri> getProxyIri() {
        return proxyIri;
    }

    public PbOptional<SipsnIri> getRegistrarIri() {
        return registrarIri;
    }

    public String getAorUserInfo() {
        return aorUserInfo;
    }

    public PbOptional<String> getAorUserInfoDescription() {
        return aorUserInfoDescription;
    }

    public PbOptional<SipsnHost> getAorHost() {
        return aorHost;
    }

    public boolean isAuthenticationEnabled() {
        return authenticationEnabled;
    }

    public SipauthCredentials getCredentials() {
        return credentials;
    }

    /**
     * The booleans and the user info are always written; each optional is written only when
     * present, so restore finds no key for an empty optional and falls back to the builder's empty
     * default.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        storeBuilder.setValueBool(Values.TRUNK_ACTIVATED.getAddress(), trunkActivated);
        storeBuilder.setValueBool(Values.TRUNK_ACTIVATED_VISIBLE.getAddress(), trunkActivatedVisible);
        if (proxyIri.isPresent()) {
            // The proxy is written as its string form, which restore parses back through
            // SipsnIri.fromString.
            storeBuilder.setValue(Values.PROXY_IRI.getAddress(), proxyIri.get().toString());
        }
        if (registrarIri.isPresent()) {
            storeBuilder.setValue(Values.REGISTRAR_IRI.getAddress(), (Object) registrarIri.get());
        }
        storeBuilder.setValue(Values.AOR_USER_INFO.getAddress(), aorUserInfo);
        if (aorUserInfoDescription.isPresent()) {
            storeBuilder.setValue(Values.AOR_USER_INFO_DESCRIPTION.getAddress(), aorUserInfoDescription.get());
        }
        if (aorHost.isPresent()) {
            storeBuilder.setValue(Values.AOR_HOST.getAddress(), (Object) aorHost.get());
        }
        storeBuilder.setValueBool(Values.AUTHENTICATION_ENABLED.getAddress(), authenticationEnabled);
        // Credentials are stored as a nested store under their own address, using the same options
        // as the outer store.
        storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.store(storeOptions));
        return storeBuilder.build();
    }

    /**
     * Carries over host, user info, authentication flag, credentials, proxy, registrar and
     * activation; the two visibility flags and the user info description are not passed to the
     * node wizard options.
     */
    public de.galberex.anfe.node_wizard.pages.TelstraTrunkGroupPageOptions toNodeWizardOptions() {
        return de.galberex.anfe.node_wizard.pages.TelstraTrunkGroupPageOptions.Builder.newInstance()
                .setAorHost(aorHost)
                .setAorUserInfo(aorUserInfo)
                .setAuthenticationEnabled(authenticationEnabled)
                .setCredentials(credentials)
                .setProxyIri(proxyIri)
                .setTrunkActivated(trunkActivated)
                .setRegistrarIri(registrarIri)
                .build();
    }

    /**
     * The returned builder starts from this instance's values; building it without changes gives
     * an equal instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    private final boolean visible;
    private final boolean trunkActivated;
    private final boolean trunkActivatedVisible;
    private final PbOptional<SipsnIri> proxyIri;
    private final PbOptional<SipsnIri> registrarIri;
    private final String aorUserInfo;
    private final PbOptional<String> aorUserInfoDescription;
    private final PbOptional<SipsnHost> aorHost;
    private final boolean authenticationEnabled;
    private final SipauthCredentials credentials;
    /**
     * Lazily cached hash code: zero means not yet computed. It is written by hashCode and read by
     * equals as a shortcut.
     */
    private int hash;

    @Override
    public int hashCode() {
        // If the computed hash itself comes out as zero, it is not distinguishable from the unset
        // state and is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard multiply-by-31 accumulation; the field order here fixes the resulting
            // value, so reordering changes every hash.
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + Booleans.hashCode(trunkActivated);
            result = prime * result + Booleans.hashCode(trunkActivatedVisible);
            result = prime * result + proxyIri.hashCode();
            result = prime * result + registrarIri.hashCode();
            result = prime * result + aorUserInfo.hashCode();
            result = prime * result + aorUserInfoDescription.hashCode();
            result = prime * result + aorHost.hashCode();
            result = prime * result + Booleans.hashCode(authenticationEnabled);
            result = prime * result + credentials.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelstraTrunkGroupPageOptions)) {
            return false;
        }
        final TelstraTrunkGroupPageOptions other = (TelstraTrunkGroupPageOptions) obj;
        // Rejects early only when both hashes are already cached and differ; equal or uncomputed
        // hashes still fall through to the full field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (visible != other.visible) {
            return false;
        }
        if (trunkActivated != other.trunkActivated) {
            return false;
        }
        if (trunkActivatedVisible != other.trunkActivatedVisible) {
            return false;
        }
        if (!proxyIri.equals(other.proxyIri)) {
            return false;
        }
        if (!registrarIri.equals(other.registrarIri)) {
            return false;
        }
        if (!aorUserInfo.equals(other.aorUserInfo)) {
            return false;
        }
        if (!aorUserInfoDescription.equals(other.aorUserInfoDescription)) {
            return false;
        }
        if (!aorHost.equals(other.aorHost)) {
            return false;
        }
        if (authenticationEnabled != other.authenticationEnabled) {
            return false;
        }
        if (!credentials.equals(other.credentials)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form rendered with the to-string store options, so it lists
        // the same keys that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart used to create, copy and restore instances; each setter returns the
     * builder for chaining.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelstraTrunkGroupPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key independently and applies only values that are present, so a partial
         * store still produces a complete builder.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            final PbOptional<Boolean> trunkActivated = store.getValueBool(Values.TRUNK_ACTIVATED.getAddress());
            if (trunkActivated.isPresent()) {
                builder.setTrunkActivated(trunkActivated.get());
            }
            final PbOptional<Boolean> trunkActivatedVisible = store.getValueBool(Values.TRUNK_ACTIVATED_VISIBLE.getAddress());
            if (trunkActivatedVisible.isPresent()) {
                builder.setTrunkActivatedVisible(trunkActivatedVisible.get());
            }
            // The stored string is parsed back into an IRI; only a present parse result replaces
            // the empty default.
            final PbOptional<SipsnIri> proxyIri = SipsnIri.fromString(store.getValue(Values.PROXY_IRI.getAddress()));
            if (proxyIri.isPresent()) {
                builder.setProxyIri(proxyIri);
            }
            final PbOptional<SipsnIri> registrarIri = SipsnIri.fromString(store.getValue(Values.REGISTRAR_IRI.getAddress()));
            if (registrarIri.isPresent()) {
                builder.setRegistrarIri(registrarIri);
            }
            final PbOptional<String> aorUserInfo = store.getValue(Values.AOR_USER_INFO.getAddress());
            if (aorUserInfo.isPresent()) {
                builder.setAorUserInfo(aorUserInfo.get());
            }
            final PbOptional<String> aorUserInfoDescription = store.getValue(Values.AOR_USER_INFO_DESCRIPTION.getAddress());
            if (aorUserInfoDescription.isPresent()) {
                builder.setAorUserInfoDescription(aorUserInfoDescription);
            }
            // The host is parsed the same way as the IRIs, and the empty default is kept unless
            // the parse result is present.
            final PbOptional<SipsnHost> aorHost = SipsnHost.fromString(store.getValue(Values.AOR_HOST.getAddress()));
            if (aorHost.isPresent()) {
                builder.setAorHost(aorHost);
            }
            final PbOptional<Boolean> authenticationEnabled = store.getValueBool(Values.AUTHENTICATION_ENABLED.getAddress());
            if (authenticationEnabled.isPresent()) {
                builder.setAuthenticationEnabled(authenticationEnabled.get());
            }
            // Credentials are rebuilt from their own nested store; without it the builder keeps
            // the default credentials.
            final PbOptional<PbStore> credentialsStore = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentialsStore.isPresent()) {
                builder.setCredentials(SipauthCredentials.restore(credentialsStore.get()));
            }
            return builder;
        }

        /**
         * Field defaults used by newInstance and thus by the default instance and by restore for
         * any missing key.
         */
        private boolean visible = false;
        /**
         * A fresh page starts with the trunk activated, which is what makes isAllowFinish depend
         * on the proxy, host and credentials.
         */
        private boolean trunkActivated = true;
        private boolean trunkActivatedVisible = false;
        private PbOptional<SipsnIri> proxyIri = PbOptional.empty();
        private PbOptional<SipsnIri> registrarIri = PbOptional.empty();
        private String aorUserInfo = "";
        private PbOptional<String> aorUserInfoDescription = PbOptional.empty();
        private PbOptional<SipsnHost> aorHost = PbOptional.empty();
        /**
         * Authentication starts enabled, so the credentials must carry both user name and password
         * before finishing with an activated trunk.
         */
        private boolean authenticationEnabled = true;
        private SipauthCredentials credentials = SipauthCredentials.getDefaultInstance();

        private Builder() {
        }

        /**
         * Takes over every value field but not the cached hash, which the next built instance
         * computes again.
         */
        private Builder(final TelstraTrunkGroupPageOptions source) {
            checkNotNull(source, "source");
            visible = source.visible;
            trunkActivated = source.trunkActivated;
            trunkActivatedVisible = source.trunkActivatedVisible;
            proxyIri = source.proxyIri;
            registrarIri = source.registrarIri;
            aorUserInfo = source.aorUserInfo;
            aorUserInfoDescription = source.aorUserInfoDescription;
            aorHost = source.aorHost;
            authenticationEnabled = source.authenticationEnabled;
            credentials = source.credentials;
        }

        public boolean isVisible() {
            return visible;
        }

        public Builder setVisible(final boolean visible) {
            checkNotNull(visible, "visible");
            this.visible = visible;
            return this;
        }

        public boolean isTrunkActivated() {
            return trunkActivated;
        }

        public Builder setTrunkActivated(final boolean trunkActivated) {
            checkNotNull(trunkActivated, "trunkActivated");
            this.trunkActivated = trunkActivated;
            return this;
        }

        public boolean isTrunkActivatedVisible() {
            return trunkActivatedVisible;
        }

        public Builder setTrunkActivatedVisible(final boolean trunkActivatedVisible) {
            checkNotNull(trunkActivatedVisible, "trunkActivatedVisible");
            this.trunkActivatedVisible = trunkActivatedVisible;
            return this;
        }

        public PbOptional<SipsnIri> getProxyIri() {
            return proxyIri;
        }

        public Builder setProxyIri(final PbOptional<SipsnIri> proxyIri) {
            checkNotNull(proxyIri, "proxyIri");
            this.proxyIri = proxyIri;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of; to clear the proxy, pass
         * an empty PbOptional to the other overload.
         */
        public Builder setProxyIri(final SipsnIri proxyIri) {
            return setProxyIri(PbOptional.of(proxyIri));
        }

        public PbOptional<SipsnIri> getRegistrarIri() {
            return registrarIri;
        }

        public Builder setRegistrarIri(final PbOptional<SipsnIri> registrarIri) {
            checkNotNull(registrarIri, "registrarIri");
            this.registrarIri = registrarIri;
            return this;
        }

        /**
         * Same wrapping as for the proxy; clearing requires the PbOptional overload.
         */
        public Builder setRegistrarIri(final SipsnIri registrarIri) {
            return setRegistrarIri(PbOptional.of(registrarIri));
        }

        public String getAorUserInfo() {
            return aorUserInfo;
        }

        public Builder setAorUserInfo(final String aorUserInfo) {
            checkNotNull(aorUserInfo, "aorUserInfo");
            this.aorUserInfo = aorUserInfo;
            return this;
        }

        public PbOptional<String> getAorUserInfoDescription() {
            return aorUserInfoDescription;
        }

        public Builder setAorUserInfoDescription(final PbOptional<String> aorUserInfoDescription) {
            checkNotNull(aorUserInfoDescription, "aorUserInfoDescription");
            this.aorUserInfoDescription = aorUserInfoDescription;
            return this;
        }

        /**
         * Wraps the description with PbOptional.of; the PbOptional overload is the way to set it
         * back to empty.
         */
        public Builder setAorUserInfoDescription(final String aorUserInfoDescription) {
            return setAorUserInfoDescription(PbOptional.of(aorUserInfoDescription));
        }

        public PbOptional<SipsnHost> getAorHost() {
            return aorHost;
        }

        public Builder setAorHost(final PbOptional<SipsnHost> aorHost) {
            checkNotNull(aorHost, "aorHost");
            this.aorHost = aorHost;
            return this;
        }

        /**
         * Wraps the host with PbOptional.of; use the PbOptional overload with an empty value to
         * remove a host.
         */
        public Builder setAorHost(final SipsnHost aorHost) {
            return setAorHost(PbOptional.of(aorHost));
        }

        public boolean isAuthenticationEnabled() {
            return authenticationEnabled;
        }

        public Builder setAuthenticationEnabled(final boolean authenticationEnabled) {
            checkNotNull(authenticationEnabled, "authenticationEnabled");
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public SipauthCredentials getCredentials() {
            return credentials;
        }

        public Builder setCredentials(final SipauthCredentials credentials) {
            checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        /**
         * Each call creates a new immutable instance from the current builder values.
         */
        public TelstraTrunkGroupPageOptions build() {
            return new TelstraTrunkGroupPageOptions(this);
        }

        /**
         * Goes through build, so the builder's stored form is identical to that of the instance it
         * would build.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a fresh instance on every call, so the hash follows later setter calls; a builder
         * used as a hash key changes its hash when modified.
         */
        @Override
        public int hashCode() {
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
            // Two builders are equal exactly when the instances they would build are equal,
            // compared field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store addresses of the scalar values. store and restore both read these strings, so renaming
     * one means values written under the old name are no longer found on restore and the default
     * is used instead.
     */
    private static enum Values implements PbStoreField {

        VISIBLE("visible"),
        TRUNK_ACTIVATED("trunkActivated"),
        TRUNK_ACTIVATED_VISIBLE("trunkActivatedVisible"),
        PROXY_IRI("proxyIri"),
        REGISTRAR_IRI("registrarIri"),
        AOR_HOST("aorHost"),
        AOR_USER_INFO("aorUserInfo"),
        AOR_USER_INFO_DESCRIPTION("aorUserInfoDescription"),
        AUTHENTICATION_ENABLED("authenticationEnabled");

        private final PbStoreAddress address;

        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores, kept apart from the scalar values because they are written with
     * setStore and read with getStore.
     */
    private static enum Stores implements PbStoreField {

        CREDENTIALS("credentials");

        private final PbStoreAddress address;

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
