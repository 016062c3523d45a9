/*
 * Url parses, encodes, stores and restores URLs made of scheme, host, optional port, path,
 * optional fragment and query parameters. Text goes in through UrlGwtEmulation.decode, which fills
 * a Builder, and comes out through encode, which hands the finished Url back to UrlGwtEmulation.
 * Persistence maps each member to a PbStore address from Values or Stores, and Builder.restore
 * reads those same addresses back. Builder setters reject null, so build can copy the builder's
 * references without checks. Builder equality, hash, text and store all build a fresh Url first,
 * so they always match the object the builder would produce.
 */
package de.galberex.http.url;

import de.galberex.pb.PbArguments;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable URL of scheme, host, optional port, path, optional fragment and parameters; it is
 * built only through Builder.
 */
public final class Url {

    /**
     * Store addresses of the scalar members; Url.store writes and Builder.restore reads through
     * these, so changing an address string changes the store layout on both sides at once.
     */
    private enum Values implements PbStoreField {

        SCHEME("scheme"),

        HOST("host"),

        PORT("port"),

        PATH("path"),

        FRAGMENT("fragment");

        private final PbStoreAddress address;

        private Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }

    /**
     * Parameters are kept as a nested store rather than a single value, so they get their own enum
     * and use setStore and getStore instead of setValue and getValue.
     */
    private enum Stores implements PbStoreField {

        PARAMETERS("parameters");

        private final PbStoreAddress address;

        private Stores(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }

    /**
     * Decodes the URL from a string.
     * 
     * @param urlStr String
     * @return Url
     * @throws IllegalArgumentException Thrown, if the string can't be turned into a URL.
     */
    public static Url newInstance(String urlStr) {

        try {
            // The checked PbParsingException is wrapped with its cause kept, so callers need no
            // throws clause but still get an unchecked failure on bad input.
            return decode(urlStr);
        } catch (PbParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static PbOptional<Url> fromString(PbOptional<String> urlStr) {

        PbArguments.checkNotNull(urlStr, "urlStr");

        if (urlStr.isPresent()) {
            // A present string goes to the String overload, so an invalid one gives an empty
            // result, not an exception.
            return fromString(urlStr.get());
        }
        return PbOptional.empty();
    }

    public static PbOptional<Url> fromString(String urlStr) {

        PbArguments.checkNotNull(urlStr, "urlStr");

        // Any parse failure becomes an empty result and the cause is dropped; use fromStringOrFail
        // when the reason matters.
        try {
            return PbOptional.of(Url.decode(urlStr));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    public static Url fromStringOrFail(String urlStr) throws UrlInvalidException {

        try {
            // A null string is not checked here; it reaches the null check in
            // UrlGwtEmulation.decode.
            return Url.decode(urlStr);
        } catch (PbParsingException e) {
            // The input string is kept in the exception, so callers can report which URL failed.
            throw new UrlInvalidException(urlStr, e);
        }
    }

    /**
     * An empty input gives an empty result; only a present but invalid string throws.
     */
    public static PbOptional<Url> fromStringOrFail(PbOptional<String> urlStr) throws UrlInvalidException {

        if (!urlStr.isPresent()) {
            return PbOptional.empty();
        }

        return PbOptional.of(fromStringOrFail(urlStr.get()));
    }

    public static Url decode(String urlStr) throws PbParsingException {

        // UrlGwtEmulation does all parsing and returns a builder; build turns it into the
        // immutable result.
        return Builder.decode(urlStr).build();
    }

    public static Url restore(PbStore store) throws PbRestorationException {

        return Builder.restore(store).build();
    }

    public static final class Builder {

        /**
         * @param scheme String
         * @param host String
         * @return Builder
         */
        public static Builder newInstance(String scheme, String host) {

            // Scheme and host are required from the start, so every builder holds both and build
            // never sees them unset.
            return new Builder(scheme, host);
        }

        public static Builder decode(String urlStr) throws PbParsingException {

            return UrlGwtEmulation.decode(urlStr);
        }

        public static Builder copyOf(Url source) {

            // The new builder shares the source's field values, so changing it never alters the
            // source Url.
            return new Builder(source);
        }

        /**
         * Scheme and host are required and their absence fails the restore; port, path, fragment
         * and parameters are optional and keep the builder defaults when missing.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            PbOptional<String> scheme = store.getValue(Values.SCHEME.getAddress());
            // Scheme is checked before host, so a store lacking both reports the scheme address as
            // missing.
            if (!scheme.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SCHEME.getAddress());
            }

            PbOptional<String> host = store.getValue(Values.HOST.getAddress());
            if (!host.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.HOST.getAddress());
            }

            // The builder starts from its defaults, and each optional member below replaces a
            // default only when the store holds it.
            Builder builder = Builder.newInstance(scheme.get(), host.get());

            // A stored port number that TcpPort does not accept is dropped without an error.
            PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port);
            }

            PbOptional<String> path = store.getValue(Values.PATH.getAddress());
            if (path.isPresent()) {
                builder.setPath(path.get());
            }

            PbOptional<String> fragment = store.getValue(Values.FRAGMENT.getAddress());
            if (fragment.isPresent()) {
                builder.setFragment(fragment);
            }

            PbOptional<PbStore> parametersStore = store.getStore(Stores.PARAMETERS.getAddress());
            if (parametersStore.isPresent()) {
                // Restoring the nested list is left to UrlParameterList.restore, which reads the
                // layout written by UrlParameterList.store.
                builder.setParameters(UrlParameterList.restore(parametersStore.get()));
            }

            return builder;
        }

        private String scheme;

        private String host;

        private PbOptional<TcpPort> port;

        private String path;

        private PbOptional<String> fragment;

        private UrlParameterList parameters;

        /**
         * Defaults are set first: no port, empty path, no fragment and no parameters. Scheme and
         * host go through the setters so null is rejected.
         */
        private Builder(String scheme, String host) {

            // The optional members get their defaults first, so a builder never holds null in
            // port, path, fragment or parameters.
            this.port = PbOptional.empty();
            this.path = "";
            this.fragment = PbOptional.empty();
            this.parameters = UrlParameterList.getEmptyInstance();
            setScheme(scheme);
            setHost(host);
        }

        private Builder(Url source) {

            PbArguments.checkNotNull(source, "source");

            // No checks are needed here, because a built Url only holds values that already passed
            // the setters' null checks.
            this.scheme = source.scheme;
            this.host = source.host;
            this.port = source.port;
            this.path = source.path;
            this.fragment = source.fragment;
            this.parameters = source.parameters;
        }

        public String getScheme() {

            return this.scheme;
        }

        public Builder setScheme(String scheme) {

            PbArguments.checkNotNull(scheme, "scheme");

            this.scheme = scheme;
            return this;
        }

        public String getHost() {

            return this.host;
        }

        public Builder setHost(String host) {

            PbArguments.checkNotNull(host, "host");

            this.host = host;
            return this;
        }

        public PbOptional<TcpPort> getPort() {

            return this.port;
        }

        public Builder setPort(PbOptional<TcpPort> port) {

            PbArguments.checkNotNull(port, "port");

            this.port = port;
            return this;
        }

        public Builder setPort(TcpPort port) {

            return setPort(PbOptional.of(port));
        }

        public Builder setPort(int port) {

            // The int goes through TcpPort.newInstance, so whatever range TcpPort accepts applies
            // here too.
            return setPort(TcpPort.newInstance(port));
        }

        public String getPath() {

            return this.path;
        }

        public Builder setPath(String path) {

            PbArguments.checkNotNull(path, "path");

            this.path = path;
            return this;
        }

        public PbOptional<String> getFragment() {

            return this.fragment;
        }

        public Builder setFragment(PbOptional<String> fragment) {

            PbArguments.checkNotNull(fragment, "fragment");

            this.fragment = fragment;
            return this;
        }

        public Builder setFragment(String fragment) {

            return setFragment(PbOptional.of(fragment));
        }

        public UrlParameterList getParameters() {

            return this.parameters;
        }

        public Builder setParameters(UrlParameterList parameters) {

            PbArguments.checkNotNull(parameters, "parameters");

            this.parameters = parameters;
            return this;
        }

        public Url build() {

            // Each call makes a new Url from the current references; setters later replace fields
            // rather than change them, so a Url already built stays unchanged.
            return new Url(this);
        }

        public PbStore store() {

            return build().store();
        }

        @Override
        public int hashCode() {

            // A new Url is built on each call, so the Url's hash cache gives no benefit here, and
            // the result changes whenever a setter changes a member.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            // Builder is final, so instanceof checks here match the exact type.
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

    private final String scheme;

    private final String host;

    private final PbOptional<TcpPort> port;

    private final String path;

    private final PbOptional<String> fragment;

    private final UrlParameterList parameters;

    /**
     * Cached hash, 0 while not yet computed; see hashCode.
     */
    private int hash;

    /**
     * The builder's references are copied as they stand; the builder's setters are the only place
     * where null is rejected.
     */
    private Url(Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.scheme = builder.scheme;
        this.host = builder.host;
        this.port = builder.port;
        this.path = builder.path;
        this.fragment = builder.fragment;
        this.parameters = builder.parameters;
    }

    public String getScheme() {

        return this.scheme;
    }

    public String getHost() {

        return this.host;
    }

    public PbOptional<TcpPort> getPort() {

        return this.port;
    }

    public String getPath() {

        return this.path;
    }

    public PbOptional<String> getFragment() {

        return this.fragment;
    }

    public UrlParameterList getParameters() {

        return this.parameters;
    }

    public PbStore store() {

        // Scheme, host and path are always written, as restore needs scheme and host; port,
        // fragment and parameters appear only when set or non-empty.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.SCHEME.getAddress(), this.scheme);
        storeBuilder.setValue(Values.HOST.getAddress(), this.host);
        if (this.port.isPresent()) {
            // The port is written as its int value, matching the getValueInt and TcpPort.fromInt
            // pair in Builder.restore.
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.get().intValue());
        }
        storeBuilder.setValue(Values.PATH.getAddress(), this.path);
        if (this.fragment.isPresent()) {
            storeBuilder.setValue(Values.FRAGMENT.getAddress(), this.fragment.get());
        }
        if (!this.parameters.isEmpty()) {
            // An empty list is left out, and restore then keeps the builder's empty default, so
            // both forms give equal Urls.
            storeBuilder.setStore(Stores.PARAMETERS.getAddress(), this.parameters.store());
        }
        return storeBuilder.build();
    }

    public String encode() throws EncodingException {

        // Encoding can change the value: an empty path encodes with a leading "/", so decoding
        // that string gives path "/" and an unequal Url.
        return UrlGwtEmulation.encode(this);
    }

    public Builder newBuilder() {

        // The builder starts with every member of this Url, so changing one setter keeps the rest.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Lazy cache: a real hash of 0 is not remembered and is computed again on each call, which
        // gives the same result since every field is final.
        int result = this.hash;
        if (result == 0) {
            // The members are folded in a fixed order, starting from 1; equals compares them in
            // the same order.
            final int prime = 31;
            result = 1;
            result = prime * result + this.scheme.hashCode();
            result = prime * result + this.host.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.path.hashCode();
            result = prime * result + this.fragment.hashCode();
            result = prime * result + this.parameters.hashCode();
            // Only the final result is stored, so other threads never see a partly computed hash;
            // at worst they compute the same value again.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        // Url is final, so instanceof matches the exact type here and equality stays symmetric.
        if (!(obj instanceof Url)) {
            return false;
        }

        Url other = (Url) obj;

        // Two cached hashes that differ prove the objects are unequal without comparing fields; if
        // either hash is still 0 nothing can be concluded here.
        if (this.hash != 0) {
            if (other.hash != 0) {
                if (this.hash != other.hash) {
                    return false;
                }
            }
        }

        // Each member is compared with its own equals, the same members that feed hashCode, so
        // equal Urls always share a hash.
        if (!this.scheme.equals(other.scheme)) {
            return false;
        }
        if (!this.host.equals(other.host)) {
            return false;
        }
        if (!this.port.equals(other.port)) {
            return false;
        }
        if (!this.path.equals(other.path)) {
            return false;
        }
        if (!this.fragment.equals(other.fragment)) {
            return false;
        }
        if (!this.parameters.equals(other.parameters)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // The text is the store form, not the encoded URL string, since encode can throw
        // EncodingException while store cannot.
        return store().toString();
    }
}
