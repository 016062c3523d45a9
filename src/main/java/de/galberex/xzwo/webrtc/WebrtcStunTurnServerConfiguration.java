package de.galberex.xzwo.webrtc;

import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * The WebRTC iceServer configuration as defined by the WebRTC specification.
 * Specification: <a href="https://www.w3.org/TR/webrtc/#dom-rtciceserver">W3C#dom-rtciceserver</a>
 *
 * <pre>
 * Example Values Database:
 *   ---
 *   server_1:
 *       url: "stun:stun.server.tld:3478"
 *
 * Example Values JSON:
 *    {
 *        "iceServers": [
 *            {
 *                "url": "stun:stun.server.tld"
 *            }
 *        ]
 *    }
 * </pre>
 */
public class WebrtcStunTurnServerConfiguration {

    /**
     * The default {@code WebrtcStunTurnServerConfiguration}.
     */
    private static final WebrtcStunTurnServerConfiguration DEFAULT_INSTANCE =
            new WebrtcStunTurnServerConfiguration(Builder.newInstance());

    /**
     * Returns the default {@code WebrtcStunTurnServerConfiguration}.
     *
     * @return the default instance
     */
    public static WebrtcStunTurnServerConfiguration getDefaultInstance() {
        // One shared instance with all three fields empty; the class keeps no mutable state apart
        // from the hash cache.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the {@code WebrtcStunTurnServerConfiguration} from given store.
     *
     * @param store the store
     * @return the {@code WebrtcStunTurnServerConfiguration}
     */
    public static WebrtcStunTurnServerConfiguration restore(PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * The URL of the STUN or TURN server.
     */
    private final PbOptional<InAddressOrDomainNameHost> url;

    /**
     * If this URL is a TURN URL, then the username MUST be specified; otherwise, it is ignored.
     */
    private final PbOptional<String> username;

    /**
     * If this URL is a TURN URL, then the credential MUST be specified; otherwise, it is ignored.
     *
     * <p>For TURN authentication {@code <a href="https://tools.ietf.org/html/rfc5389#section-10.2">
     * long-term</a>} shall be used by default. Short-term authentication can optionally be used.
     */
    private final PbOptional<String> credential;

    /**
     * The cached hash value.
     */
    private int hash;

    /**
     * Creates the {@code WebrtcStunTurnServerConfiguration} instance.
     *
     * @param builder the source builder
     */
    private WebrtcStunTurnServerConfiguration(Builder builder) {

        // The builder's optionals are taken as they are, so later builder changes do not affect
        // this instance.
        PbArguments.checkNotNull(builder, "builder");

        this.url = builder.url;
        this.username = builder.username;
        this.credential = builder.credential;
    }

    /**
     * Returns the STUN or TURN url.
     *
     * @return an optional STUN or TURN url, empty by default
     */
    public PbOptional<InAddressOrDomainNameHost> getUrl() {
        return this.url;
    }

    /**
     * Returns the TURN username.
     *
     * @return an optional username, empty by default
     */
    public PbOptional<String> getUsername() {
        return this.username;
    }

    /**
     * Returns the TURN credential.
     *
     * @return an optional credential, empty by default
     */
    public PbOptional<String> getCredential() {
        return this.credential;
    }

    /**
     * Creates a {@code PbStore} of this {@code WebrtcStunTurnServerConfiguration}.
     *
     * @return a new {@code PbStore}
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (this.url.isPresent()) {
            storeBuilder.setValue(Values.URL.getAddress(), this.url.get()
                                                                  .toString());
        }

        if (this.username.isPresent()) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
        }

        if (this.credential.isPresent()) {
            // The credential is always written as UTF-8 bytes in Base64 under credentialBase64;
            // the plain-text key is never written.
            storeBuilder.setValue(Values.CREDENTIALS_BASE_64.getAddress(),
                    RfcBaseEncode.encodeToString(PbBuffer.copyOf(PbDeprecatedChars.convertToUtf8(this.credential.get())), RfcBaseEncoding.BASE64));
        }

        return storeBuilder.build();
    }

    /**
     * Creates a {@code WebrtcStunTurnServerConfiguration.Builder} as copy from this instance.
     *
     * @return a {@link WebrtcStunTurnServerConfiguration.Builder}
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // A result of 0 is taken as "not yet computed", so a configuration whose hash really is 0
        // is hashed again on every call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.url.hashCode();
            result = prime * result + this.username.hashCode();
            result = prime * result + this.credential.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof WebrtcStunTurnServerConfiguration)) {
            return false;
        }

        WebrtcStunTurnServerConfiguration other = (WebrtcStunTurnServerConfiguration) obj;
        // Hashes are compared only when both are already cached, as a quick reject; equal cached
        // hashes still need the field checks below.
        if ((this.hash != 0) &&
            (other.hash != 0) &&
            (this.hash != other.hash)) {
            return false;
        }

        if (!this.url.equals(other.url)) {
            return false;
        }

        if (!this.username.equals(other.username)) {
            return false;
        }

        if (!this.credential.equals(other.credential)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text comes from store(), so the credential appears Base64-encoded and not in plain
        // text.
        return store().toString();
    }

    /**
     * A builder to build an instance of a {@link WebrtcStunTurnServerConfiguration}.
     */
    public static final class Builder {

        /**
         * Creates a new builder.
         *
         * @return a new {@code Builder} instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies the given {@code WebrtcStunTurnServerConfiguration} to create a builder.
         *
         * @param source source instance of {@code WebrtcStunTurnServerConfiguration}
         * @return a new {@code Builder} instance
         */
        public static Builder copyOf(WebrtcStunTurnServerConfiguration source) {
            return new Builder(source);
        }

        /**
         * Restores a new {@code Builder} from given store.
         *
         * @param store the store, must not be {@code null}
         * @return a new builder
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // A missing value, or one that does not parse as a host, leaves the url empty.
            PbOptional<InAddressOrDomainNameHost> url = InAddressOrDomainNameHost.fromString(store.getValue(Values.URL.getAddress()));
            if (url.isPresent()) {
                builder.setUrl(url);
            }

            PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if (username.isPresent()) {
                builder.setUsername(username);
            }

            // credentialBase64 is read first; a value under the plain-text credential key is
            // restored when credentialBase64 is absent.
            PbOptional<String> credentialBase64 = store.getValue(Values.CREDENTIALS_BASE_64.getAddress());
            if (credentialBase64.isPresent()) {
                try {
                    // If the text is not valid Base64 the credential stays empty and the restore
                    // still goes ahead.
                    PbBuffer buf = RfcBaseDecode.decodeString_(credentialBase64.get(), RfcBaseEncoding.BASE64);
                    builder.setCredential(PbDeprecatedChars.convertFromUtf8(buf.toByteArray()));
                } catch (PbParsingException e) {
                    // Ignored
                }
            } else {
                PbOptional<String> credential = store.getValue(Values.CREDENTIALS.getAddress());
                if (credential.isPresent()) {
                    builder.setCredential(credential);
                }
            }
            return builder;
        }

        /**
         * The URL of the STUN or TURN server.
         */
        private PbOptional<InAddressOrDomainNameHost> url;

        /**
         * If this URL is a TURN URL, then the username MUST be specified; otherwise, it is ignored.
         */
        private PbOptional<String> username;

        /**
         * If this URL is a TURN URL, then the credential MUST be specified; otherwise, it is ignored.
         *
         * <p>For TURN authentication {@code <a href="https://tools.ietf.org/html/rfc5389#section-10.2">
         * long-term</a>} shall be used by default. Short-term authentication can optionally be used.
         */
        private PbOptional<String> credential;

        /**
         * Creates a new builder.
         */
        private Builder() {
            
            // Every field starts empty so that a new builder matches the default instance.
            this.url = PbOptional.empty();
            this.username = PbOptional.empty();
            this.credential = PbOptional.empty();
        }

        /**
         * Creates a new builder.
         *
         * @param source the source instance
         */
        private Builder(WebrtcStunTurnServerConfiguration source) {

            PbArguments.checkNotNull(source, "source");

            this.url = source.url;
            this.username = source.username;
            this.credential = source.credential;
        }

        /**
         * Returns the STUN or TURN url.
         *
         * @return an optional STUN or TURN url, empty by default
         */
        public PbOptional<InAddressOrDomainNameHost> getUrl() {
            return this.url;
        }

        /**
         * Sets the STUN or TURN url.
         *
         * @param url an optional STUN or TURN url
         * @return the modified builder
         */
        public Builder setUrl(PbOptional<InAddressOrDomainNameHost> url) {

            PbArguments.checkNotNull(url, "url");

            this.url = url;
            return this;
        }

        /**
         * Sets the STUN or TURN url.
         *
         * @param url a STUN or TURN url
         * @return the modified builder
         */
        public Builder setUrl(InAddressOrDomainNameHost url) {
            // Wraps the value with PbOptional.of, so to clear the url use the PbOptional overload
            // with an empty value.
            return setUrl(PbOptional.of(url));
        }

        /**
         * Returns the TURN username.
         *
         * @return an optional username, empty by default
         */
        public PbOptional<String> getUsername() {
            return this.username;
        }

        /**
         * Sets the TURN username.
         *
         * @param username an optional TURN username
         * @return the modified builder
         */
        public Builder setUsername(PbOptional<String> username) {

            PbArguments.checkNotNull(username, "username");

            this.username = username;
            return this;
        }

        /**
         * Sets the TURN username.
         *
         * @param username a TURN username
         * @return the modified builder
         */
        public Builder setUsername(String username) {
            return setUsername(PbOptional.of(username));
        }

        /**
         * Returns the TURN credential.
         *
         * @return an optional credential, empty by default
         */
        public PbOptional<String> getCredential() {
            return this.credential;
        }

        /**
         * Sets the the TURN credential.
         *
         * <p>For TURN authentication {@code <a href="https://tools.ietf.org/html/rfc5389#section-10.2">
         * long-term</a>} shall be used by default. Short-term authentication can optionally be used.
         *
         * @param credential an optional TURN credential
         * @return the modified builder
         */
        public Builder setCredential(PbOptional<String> credential) {

            PbArguments.checkNotNull(credential, "credential");

            this.credential = credential;
            return this;
        }

        /**
         * Sets the TURN credential.
         *
         * <p>For TURN authentication {@code <a href="https://tools.ietf.org/html/rfc5389#section-10.2">
         * long-term</a>} shall be used by default. Short-term authentication can optionally be used.
         *
         * @param credential a TURN credential
         * @return the modified builder
         */
        public Builder setCredential(String credential) {
            return setCredential(PbOptional.of(credential));
        }

        /**
         * Builds the {@code WebrtcStunTurnServerConfiguration} with all values set.
         *
         * @return the {@code WebrtcStunTurnServerConfiguration}
         */
        public WebrtcStunTurnServerConfiguration build() {
            return new WebrtcStunTurnServerConfiguration(this);
        }

        /**
         * Creates a {@code PbStore} from this builder.
         *
         * @return a new {@code PbStore}
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builder equality and hashing work on the built instance, so two builders with the
            // same values are equal.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * The {@link PbStoreAddress PbStoreAddresses} for an
     * {@link WebrtcStunTurnServerConfiguration}.
     */
    private enum Values implements PbStoreField {

        /**
         * The URL of the STUN or TURN server.
         */
        URL("url"),

        /**
         * The username for authentication on the STUN or TURN server.
         */
        USERNAME("username"),

        /**
         * The stored credentials as plain text (deprecated).
         */
        CREDENTIALS("credential"),

        /**
         * The stored credentials as Base 64 (use this by default).
         */
        CREDENTIALS_BASE_64("credentialBase64");

        /**
         * The address.
         */
        private final PbStoreAddress address;

        /**
         * Creates a new instance with given address.
         *
         * @param address the address as {@code String}
         */
        Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
