package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipauthCredentials;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipsn.SipsnIri;

public class AnfeIpcxTelstraTrunkGroupTemplate {

    /**
     * Returns the {@code AnfeIpcxTelstraTrunkGroupTemplate} with default values.
     * 
     * @return the {@link #DEFAULT_INSTANCE}
     */
    public static AnfeIpcxTelstraTrunkGroupTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a {@code AnfeIpcxTelstraTrunkGroupTemplate} from the {@link PbStore}.
     * 
     * @param store the {@link PbStore}, not {@code null}
     * @return the {@code AnfeIpcxTelstraTrunkGroupTemplate}, not {@code null}
     * @throws NullPointerException if {@code store} is {@code null}
     */
    public static AnfeIpcxTelstraTrunkGroupTemplate restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * This is built from an empty Builder, so every field is PbOptional.empty(). It must stay
     * declared after nothing that reads it during class initialisation, since static fields
     * initialise in textual order.
     */
    private static final AnfeIpcxTelstraTrunkGroupTemplate DEFAULT_INSTANCE = new AnfeIpcxTelstraTrunkGroupTemplate(
            Builder.newInstance());

    /**
     * The {@code Builder} for {@code AnfeIpcxTelstraTrunkGroupTemplate}.
     */
    public static final class Builder {

        /**
         * Returns a new {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder}.
         * 
         * @return the {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder}, not {@code null}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder} with the provided {@code source}.
         * 
         * @param source the source {@link AnfeIpcxTelstraTrunkGroupTemplate}, not {@code null}
         * @return the {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder}, not {@code null}
         * @throws NullPointerException if {@code source} is {@code null}
         */
        public static Builder copyOf(final AnfeIpcxTelstraTrunkGroupTemplate source) {
            return new Builder(source);
        }

        /**
         * Restores an {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder} from the {@link PbStore}.
         * 
         * @param store the {@link PbStore}, not {@code null}
         * @return the {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder}, not {@code null}
         * @throws NullPointerException if {@code store} is {@code null}
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // A missing or unparsable value arrives as an empty optional here, so the builder
            // keeps its empty default instead of failing. A malformed stored URI is therefore
            // dropped without an error.
            final PbOptional<SipsnIri> sipproxyUri = SipsnIri
                    .fromString(store.getValue(Values.SIP_PROXY_URI.getAddress()));
            if (sipproxyUri.isPresent()) {
                builder.setSipProxyUri(sipproxyUri.get());
            }
            final PbOptional<SipsnIri> registrarUri = SipsnIri
                    .fromString(store.getValue(Values.REGISTRAR_URI.getAddress()));
            if (registrarUri.isPresent()) {
                builder.setRegistrarUri(registrarUri.get());
            }
            // Any key that is absent from the store leaves that field empty. Restoring an empty
            // store yields a template equal to the default instance.
            final PbOptional<String> aorUserName = store.getValue(Values.AOR_USER_NAME.getAddress());
            if (aorUserName.isPresent()) {
                builder.setAorUserName(aorUserName.get());
            }
            // This is read with getValueBool to match store(), which writes this field with
            // setValueBool.
            final PbOptional<Boolean> authenticationEnabled = store
                    .getValueBool(Values.AUTHENTICATION_ENABLED.getAddress());
            if (authenticationEnabled.isPresent()) {
                builder.setAuthenticationEnabled(authenticationEnabled.get());
            }
            // Credentials are held as a nested store under their own address, not as a flat value,
            // and they restore through their own type.
            final PbOptional<PbStore> credentials = store.getStore(Stores.CREDENTIALS.getAddress());
            if (credentials.isPresent()) {
                builder.setCredentials(AnfeIpcxSipauthCredentials.restore(credentials.get()));
            }
            return builder;
        }

        private Builder() {
        }

        /**
         * This copies the optional references as they are. That is sufficient because the source
         * template's fields are final and cannot be reassigned.
         */
        private Builder(final AnfeIpcxTelstraTrunkGroupTemplate source) {
            PbArguments.checkNotNull(source, "source");
            sipProxyUri = source.sipProxyUri;
            registrarUri = source.registrarUri;
            aorUserName = source.aorUserName;
            authenticationEnabled = source.authenticationEnabled;
            credentials = source.credentials;
        }

        /**
         * Every field starts empty rather than null. store(), hashCode() and equals() all call
         * methods on these fields without null checks, so they must never be null.
         */
        private PbOptional<SipsnIri> sipProxyUri = PbOptional.empty();
        private PbOptional<SipsnIri> registrarUri = PbOptional.empty();
        private PbOptional<String> aorUserName = PbOptional.empty();
        private PbOptional<Boolean> authenticationEnabled = PbOptional.empty();
        private PbOptional<AnfeIpcxSipauthCredentials> credentials = PbOptional.empty();

        /**
         * Get the SIP proxy Uri
         * 
         * @return the SIP proxy Uri
         */
        public PbOptional<SipsnIri> getSipProxyUri() {
            return sipProxyUri;
        }

        /**
         * Set the SIP proxy Uri
         * 
         * @param sipProxyUri the SIP proxy Uri, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code sipProxyUri} is {@code null}
         */
        public Builder setSipProxyUri(final PbOptional<SipsnIri> sipProxyUri) {
            PbArguments.checkNotNull(sipProxyUri, "sipProxyUri");
            this.sipProxyUri = sipProxyUri;
            return this;
        }

        /**
         * Set the SIP proxy Uri
         * 
         * @param sipProxyUri the SIP proxy Uri
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code sipProxyUri} is {@code null}
         */
        public Builder setSipProxyUri(final SipsnIri sipProxyUri) {
            // This wraps the value with PbOptional.of, so a null argument is rejected there rather
            // than stored as empty. To clear the field, pass PbOptional.empty() to the other
            // overload.
            return setSipProxyUri(PbOptional.of(sipProxyUri));
        }

        /**
         * Get the Registrar Uri
         * 
         * @return the Registrar Uri
         */
        public PbOptional<SipsnIri> getRegistrarUri() {
            return registrarUri;
        }

        /**
         * Set the Registrar Uri
         * 
         * @param registrarUri the Registrar Uri, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code registrarUri} is {@code null}
         */
        public Builder setRegistrarUri(final PbOptional<SipsnIri> registrarUri) {
            PbArguments.checkNotNull(registrarUri, "registrarUri");
            this.registrarUri = registrarUri;
            return this;
        }

        /**
         * Set the Registrar Uri
         * 
         * @param registrarUri the Registrar Uri
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code registrarUri} is {@code null}
         */
        public Builder setRegistrarUri(final SipsnIri registrarUri) {
            return setRegistrarUri(PbOptional.of(registrarUri));
        }

        /**
         * Get the AOR userName
         * 
         * @return the AOR userName
         */
        public PbOptional<String> getAorUserName() {
            return aorUserName;
        }

        /**
         * Set the AOR userName
         * 
         * @param aorUserName the AOR userName, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code aorUserName} is {@code null}
         */
        public Builder setAorUserName(final PbOptional<String> aorUserName) {
            PbArguments.checkNotNull(aorUserName, "aorUserName");
            this.aorUserName = aorUserName;
            return this;
        }

        /**
         * Set the AOR userName
         * 
         * @param aorUserName the AOR userName
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code aorUserName} is {@code null}
         */
        public Builder setAorUserName(final String aorUserName) {
            return setAorUserName(PbOptional.of(aorUserName));
        }

        /**
         * Gets if Authentication is enabled (true or false)
         * 
         * @return the authentication enabled status
         */
        public PbOptional<Boolean> getAuthenticationEnabled() {
            return authenticationEnabled;
        }

        /**
         * Sets if Authentication is enabled
         * 
         * @param authenticationEnabled the authentication enabled status, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code authenticationEnabled} is {@code null}
         */
        public Builder setAuthenticationEnabled(final PbOptional<Boolean> authenticationEnabled) {
            PbArguments.checkNotNull(authenticationEnabled, "authenticationEnabled");
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        /**
         * Sets if Authentication is enabled
         * 
         * @param authenticationEnabled the authentication enabled status, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code authenticationEnabled} is {@code null}
         */
        public Builder setAuthenticationEnabled(final Boolean authenticationEnabled) {
            return setAuthenticationEnabled(PbOptional.of(authenticationEnabled));
        }

        /**
         * Gets the credentials
         * 
         * @return the {@link AnfeIpcxSipauthCredentials}, not {@code null}
         */
        public PbOptional<AnfeIpcxSipauthCredentials> getCredentials() {
            return credentials;
        }

        /**
         * Sets the credentials
         * 
         * @param credentials the {@link AnfeIpcxSipauthCredentials}, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code credentials} is {@code null}
         */
        public Builder setCredentials(final PbOptional<AnfeIpcxSipauthCredentials> credentials) {
            PbArguments.checkNotNull(credentials, "credentials");
            this.credentials = credentials;
            return this;
        }

        /**
         * Sets the credentials
         * 
         * @param credentials the {@link AnfeIpcxSipauthCredentials}, not {@code null}
         * @return the {@code Builder}, not {@code null}
         * @throws NullPointerException if {@code credentials} is {@code null}
         */
        public Builder setCredentials(final AnfeIpcxSipauthCredentials credentials) {
            return setCredentials(PbOptional.of(credentials));
        }

        /**
         * Build the {@code Builder}.
         * 
         * @return an {@code AnfeIpcxTelstraTrunkGroupTemplate} instance, not {@code null}
         */
        public AnfeIpcxTelstraTrunkGroupTemplate build() {
            return new AnfeIpcxTelstraTrunkGroupTemplate(this);
        }

        /**
         * Store the {@code Builder} in a new {@link PbStore}.
         * 
         * @return the {@link PbStore}, not {@code null}
         * @see #build()
         * @see AnfeIpcxTelstraTrunkGroupTemplate#store()
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString all build a temporary template and delegate to it. A
         * builder's result therefore changes whenever a setter is called, so a builder must not be
         * mutated while it is a key in a hash-based collection.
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
            // Builders compare equal only to other Builders, never to a built template with the
            // same content.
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
    }

    /**
     * These string addresses are the persisted keys that both store() and restore() use. Renaming
     * one makes previously stored data unreadable for that field.
     */
    private enum Values implements PbStoreField {

        SIP_PROXY_URI("sipProxyUri"),
        REGISTRAR_URI("registrarUri"),
        AOR_USER_NAME("aorUserName"),
        AUTHENTICATION_ENABLED("authenticationEnabled");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Nested stores are given their own enum, separate from the scalar values, because they are
     * written with setStore and read with getStore.
     */
    private enum Stores implements PbStoreField {

        CREDENTIALS("credentials");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final PbOptional<SipsnIri> sipProxyUri;
    private final PbOptional<SipsnIri> registrarUri;
    private final PbOptional<String> aorUserName;
    private final PbOptional<Boolean> authenticationEnabled;

    private final PbOptional<AnfeIpcxSipauthCredentials> credentials;

    /**
     * Zero means the hash has not been computed yet; see hashCode.
     */
    private int hash;

    /**
     * Constructs a {@code AnfeIpcxTelstraTrunkGroupTemplate}.
     * 
     * @param builder the {@link Builder}, not {@code null}
     * @throws NullPointerException if {@code builder} is {@code null}
     */
    public AnfeIpcxTelstraTrunkGroupTemplate(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        sipProxyUri = builder.sipProxyUri;
        registrarUri = builder.registrarUri;
        aorUserName = builder.aorUserName;
        authenticationEnabled = builder.authenticationEnabled;
        credentials = builder.credentials;
    }

    /**
     * Get the SIP proxy Uri
     * 
     * @return the SIP proxy Uri
     */
    public PbOptional<SipsnIri> getSipProxyUri() {
        return sipProxyUri;
    }

    /**
     * Get the Registrar Uri
     * 
     * @return the Registrar Uri
     */
    public PbOptional<SipsnIri> getRegistrarUri() {
        return registrarUri;
    }

    /**
     * Get the AOR userName
     * 
     * @return the AOR userName
     */
    public PbOptional<String> getAorUserName() {
        return aorUserName;
    }

    /**
     * Gets if Authentication is enabled (true or false)
     * 
     * @return the authentication enabled status
     */
    public PbOptional<Boolean> getAuthenticationEnabled() {
        return authenticationEnabled;
    }

    /**
     * Gets the credentials
     * 
     * @return the {@link AnfeIpcxSipauthCredentials}, not {@code null}
     */
    public PbOptional<AnfeIpcxSipauthCredentials> getCredentials() {
        return credentials;
    }

    /**
     * Store the {@code AnfeIpcxTelstraTrunkGroupTemplate} to a {@link PbStore}.
     * 
     * @return the {@link PbStore}, not {@code null}
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (sipProxyUri.isPresent()) {
            // The URIs are persisted as text, and restore() parses them back with
            // SipsnIri.fromString. A round trip therefore relies on toString producing text that
            // fromString accepts.
            storeBuilder.setValue(Values.SIP_PROXY_URI.getAddress(), sipProxyUri.get().toString());
        }
        if (registrarUri.isPresent()) {
            storeBuilder.setValue(Values.REGISTRAR_URI.getAddress(), registrarUri.get().toString());
        }
        if (aorUserName.isPresent()) {
            storeBuilder.setValue(Values.AOR_USER_NAME.getAddress(), aorUserName.get());
        }
        if (authenticationEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.AUTHENTICATION_ENABLED.getAddress(), authenticationEnabled.get());
        }
        if (credentials.isPresent()) {
            storeBuilder.setStore(Stores.CREDENTIALS.getAddress(), credentials.get().store());
        }
        return storeBuilder.build();
    }

    /**
     * Get a {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder} with the content of this
     * {@code AnfeIpcxTelstraTrunkGroupTemplate}.
     * 
     * @return the {@code AnfeIpcxTelstraTrunkGroupTemplate.Builder}, not {@code null}
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-volatile field. A race between threads
        // only recomputes the same value, because every field it reads is final. A result that
        // happens to be zero is recomputed on every call, which costs time but stays correct.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The fields are combined in a fixed order with the multiplier 31. Adding a field
            // means updating this method, equals(), store() and restore() together.
            result = prime * result + sipProxyUri.hashCode();
            result = prime * result + registrarUri.hashCode();
            result = prime * result + aorUserName.hashCode();
            result = prime * result + authenticationEnabled.hashCode();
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
        if (!(obj instanceof AnfeIpcxTelstraTrunkGroupTemplate)) {
            return false;
        }
        final AnfeIpcxTelstraTrunkGroupTemplate other = (AnfeIpcxTelstraTrunkGroupTemplate) obj;
        // Hashes are compared only when both sides have cached one; zero means "not yet computed",
        // so an uncached side falls through to the field-by-field comparison. Differing cached
        // hashes prove inequality because hashCode combines exactly the fields compared below.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!sipProxyUri.equals(other.sipProxyUri)) {
            return false;
        }
        if (!registrarUri.equals(other.registrarUri)) {
            return false;
        }
        if (!aorUserName.equals(other.aorUserName)) {
            return false;
        }
        if (!authenticationEnabled.equals(other.authenticationEnabled)) {
            return false;
        }
        if (!credentials.equals(other.credentials)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
