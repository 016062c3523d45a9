package de.galberex.http.url;

import de.galberex.base.Arguments;
import de.galberex.base.EncodingException;
import de.galberex.base.Optional;
import de.galberex.base.ParsingException;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable URL of scheme, host, optional port, path, optional fragment and parameters; it is
 * built only through Builder.
 */
public final class Url {

    private enum Values implements StoreField {

        SCHEME("scheme"),

        HOST("host"),

        PORT("port"),

        PATH("path"),

        FRAGMENT("fragment");

        private final StoreAddress address;

        private Values(String address) {

            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {

            return this.address;
        }
    }

    private enum Stores implements StoreField {

        PARAMETERS("parameters");

        private final StoreAddress address;

        private Stores(String address) {

            Arguments.checkNotNull(address, "address");

            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {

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
            return decode(urlStr);
        } catch (ParsingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Optional<Url> fromString(Optional<String> urlStr) {

        Arguments.checkNotNull(urlStr, "urlStr");

        if (urlStr.isPresent()) {
            return fromString(urlStr.get());
        }
        return Optional.empty();
    }

    public static Optional<Url> fromString(String urlStr) {

        Arguments.checkNotNull(urlStr, "urlStr");

        try {
            return Optional.of(Url.decode(urlStr));
        } catch (ParsingException e) {
            return Optional.empty();
        }
    }

    public static Url fromStringOrFail(String urlStr) throws UrlInvalidException {

        try {
            return Url.decode(urlStr);
        } catch (ParsingException e) {
            throw new UrlInvalidException(urlStr, e);
        }
    }

    /**
     * An empty input gives an empty result; only a present but invalid string throws.
     */
    public static Optional<Url> fromStringOrFail(Optional<String> urlStr) throws UrlInvalidException {

        if (!urlStr.isPresent()) {
            return Optional.empty();
        }

        return Optional.of(fromStringOrFail(urlStr.get()));
    }

    public static Url decode(String urlStr) throws ParsingException {

        return Builder.decode(urlStr).build();
    }

    public static Url restore(Store store) throws PbRestorationException {

        return Builder.restore(store).build();
    }

    public static final class Builder {

        /**
         * @param scheme String
         * @param host String
         * @return Builder
         */
        public static Builder newInstance(String scheme, String host) {

            return new Builder(scheme, host);
        }

        public static Builder decode(String urlStr) throws ParsingException {

            return UrlGwtEmulation.decode(urlStr);
        }

        public static Builder copyOf(Url source) {

            return new Builder(source);
        }

        /**
         * Scheme and host are required and their absence fails the restore; port, path, fragment
         * and parameters are optional and keep the builder defaults when missing.
         */
        public static Builder restore(Store store) throws PbRestorationException {

            Arguments.checkNotNull(store, "store");

            Optional<String> scheme = store.getValue(Values.SCHEME.getAddress());
            if (!scheme.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SCHEME.getAddress());
            }

            Optional<String> host = store.getValue(Values.HOST.getAddress());
            if (!host.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.HOST.getAddress());
            }

            Builder builder = Builder.newInstance(scheme.get(), host.get());

            // A stored port number that TcpPort does not accept is dropped without an error.
            Optional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port);
            }

            Optional<String> path = store.getValue(Values.PATH.getAddress());
            if (path.isPresent()) {
                builder.setPath(path.get());
            }

            Optional<String> fragment = store.getValue(Values.FRAGMENT.getAddress());
            if (fragment.isPresent()) {
                builder.setFragment(fragment);
            }

            Optional<Store> parametersStore = store.getStore(Stores.PARAMETERS.getAddress());
            if (parametersStore.isPresent()) {
                builder.setParameters(UrlParameterList.restore(parametersStore.get()));
            }

            return builder;
        }

        private String scheme;

        private String host;

        private Optional<TcpPort> port;

        private String path;

        private Optional<String> fragment;

        private UrlParameterList parameters;

        /**
         * Defaults are set first: no port, empty path, no fragment and no parameters. Scheme and
         * host go through the setters so null is rejected.
         */
        private Builder(String scheme, String host) {

            this.port = Optional.empty();
            this.path = "";
            this.fragment = Optional.empty();
            this.parameters = UrlParameterList.getEmptyInstance();
            setScheme(scheme);
            setHost(host);
        }

        private Builder(Url source) {

            Arguments.checkNotNull(source, "source");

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

            Arguments.checkNotNull(scheme, "scheme");

            this.scheme = scheme;
            return this;
        }

        public String getHost() {

            return this.host;
        }

        public Builder setHost(String host) {

            Arguments.checkNotNull(host, "host");

            this.host = host;
            return this;
        }

        public Optional<TcpPort> getPort() {

            return this.port;
        }

        public Builder setPort(Optional<TcpPort> port) {

            Arguments.checkNotNull(port, "port");

            this.port = port;
            return this;
        }

        public Builder setPort(TcpPort port) {

            return setPort(Optional.of(port));
        }

        public Builder setPort(int port) {

            return setPort(TcpPort.newInstance(port));
        }

        public String getPath() {

            return this.path;
        }

        public Builder setPath(String path) {

            Arguments.checkNotNull(path, "path");

            this.path = path;
            return this;
        }

        public Optional<String> getFragment() {

            return this.fragment;
        }

        public Builder setFragment(Optional<String> fragment) {

            Arguments.checkNotNull(fragment, "fragment");

            this.fragment = fragment;
            return this;
        }

        public Builder setFragment(String fragment) {

            return setFragment(Optional.of(fragment));
        }

        public UrlParameterList getParameters() {

            return this.parameters;
        }

        public Builder setParameters(UrlParameterList parameters) {

            Arguments.checkNotNull(parameters, "parameters");

            this.parameters = parameters;
            return this;
        }

        public Url build() {

            return new Url(this);
        }

        public Store store() {

            return build().store();
        }

        @Override
        public int hashCode() {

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

    private final String scheme;

    private final String host;

    private final Optional<TcpPort> port;

    private final String path;

    private final Optional<String> fragment;

    private final UrlParameterList parameters;

    /**
     * Cached hash, 0 while not yet computed; see hashCode.
     */
    private int hash;

    private Url(Builder builder) {

        Arguments.checkNotNull(builder, "builder");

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

    public Optional<TcpPort> getPort() {

        return this.port;
    }

    public String getPath() {

        return this.path;
    }

    public Optional<String> getFragment() {

        return this.fragment;
    }

    public UrlParameterList getParameters() {

        return this.parameters;
    }

    public Store store() {

        // Scheme, host and path are always written, as restore needs scheme and host; port,
        // fragment and parameters appear only when set or non-empty.
        Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.SCHEME.getAddress(), this.scheme);
        storeBuilder.setValue(Values.HOST.getAddress(), this.host);
        if (this.port.isPresent()) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.get().intValue());
        }
        storeBuilder.setValue(Values.PATH.getAddress(), this.path);
        if (this.fragment.isPresent()) {
            storeBuilder.setValue(Values.FRAGMENT.getAddress(), this.fragment.get());
        }
        if (!this.parameters.isEmpty()) {
            storeBuilder.setStore(Stores.PARAMETERS.getAddress(), this.parameters.store());
        }
        return storeBuilder.build();
    }

    public String encode() throws EncodingException {

        return UrlGwtEmulation.encode(this);
    }

    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        // Lazy cache: a real hash of 0 is not remembered and is computed again on each call, which
        // gives the same result since every field is final.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.scheme.hashCode();
            result = prime * result + this.host.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.path.hashCode();
            result = prime * result + this.fragment.hashCode();
            result = prime * result + this.parameters.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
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

        return store().toString();
    }
}
