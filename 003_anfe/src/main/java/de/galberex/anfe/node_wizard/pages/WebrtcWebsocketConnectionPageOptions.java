/*
 * Holds three listening settings for a wizard page as an immutable value: a prefix that is either
 * default or set, an optional plain TCP port, and a TLS port that is either default or set. The
 * nested Builder starts with every field unset, setters replace single fields, and build() copies
 * them into a new object. store() produces a Store with only the settings that differ from their
 * defaults, ports written as integers, and restore() reads them back through the builder.
 * Equality, hashing and toString derive from the three fields, with the hash cached once computed.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.tcp.TcpPort;

public class WebrtcWebsocketConnectionPageOptions {

    /**
     * Mutable builder whose setters reject null and return this. Because the initializer block
     * leaves every field unset, a fresh builder builds a value equal to getDefaultInstance().
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WebrtcWebsocketConnectionPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each key on its own. Ports come back as integers and pass through TcpPort.fromInt,
         * and when a key is absent or the conversion gives an empty result, the builder keeps that
         * field's default. For example, a store with only tlsListenPort yields a default prefix,
         * no TCP port and that TLS port.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final Optional<String> listenPrefix = store.getValue(Values.LISTEN_PREFIX.getAddress());
            if (listenPrefix.isPresent()) {
                builder.setListenPrefix(listenPrefix.get());
            }
            final Optional<TcpPort> tcpListenPort = TcpPort.fromInt(store.getValueInt(Values.TCP_LISTEN_PORT.getAddress()));
            if (tcpListenPort.isPresent()) {
                builder.setTcpListenPort(tcpListenPort.get());
            }
            final Optional<TcpPort> tlsListenPort = TcpPort.fromInt(store.getValueInt(Values.TLS_LISTEN_PORT.getAddress()));
            if (tlsListenPort.isPresent()) {
                builder.setTlsListenPort(tlsListenPort.get());
            }
            return builder;
        }

        private Builder() {
            super();
        }

        /**
         * Overwrites the defaults set by the initializer block with the source's fields, so the
         * copy builds an equal value.
         */
        private Builder(final WebrtcWebsocketConnectionPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.listenPrefix = source.listenPrefix;
            this.tcpListenPort = source.tcpListenPort;
            this.tlsListenPort = source.tlsListenPort;
        }

        public Defaultable<String> getListenPrefix() {
            return this.listenPrefix;
        }

        public Builder setListenPrefix(final Defaultable<String> listenPrefix) {
            Arguments.checkNotNull(listenPrefix, "listenPrefix");
            this.listenPrefix = listenPrefix;
            return this;
        }

        /**
         * Wraps the prefix with Defaultable.of, which marks it as explicitly set, so store() will
         * write it.
         */
        public Builder setListenPrefix(final String listenPrefix) {
            return setListenPrefix(Defaultable.of(listenPrefix));
        }

        public Optional<TcpPort> getTcpListenPort() {
            return this.tcpListenPort;
        }

        public Builder setTcpListenPort(final Optional<TcpPort> tcpListenPort) {
            Arguments.checkNotNull(tcpListenPort, "tcpListenPort");
            this.tcpListenPort = tcpListenPort;
            return this;
        }

        /**
         * Wraps the port with Optional.of, which makes the TCP port present.
         */
        public Builder setTcpListenPort(final TcpPort tcpListenPort) {
            return setTcpListenPort(Optional.of(tcpListenPort));
        }

        public Defaultable<TcpPort> getTlsListenPort() {
            return this.tlsListenPort;
        }

        public Builder setTlsListenPort(final Defaultable<TcpPort> tlsListenPort) {
            Arguments.checkNotNull(tlsListenPort, "tlsListenPort");
            this.tlsListenPort = tlsListenPort;
            return this;
        }

        /**
         * The TLS port uses Defaultable rather than Optional, and wrapping it marks it as set, so
         * store() writes it.
         */
        public Builder setTlsListenPort(final TcpPort tlsListenPort) {
            return setTlsListenPort(Defaultable.of(tlsListenPort));
        }

        public WebrtcWebsocketConnectionPageOptions build() {
            return new WebrtcWebsocketConnectionPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        /**
         * Builds a fresh value on each call, so the builder's hash and equality follow its current
         * contents and change after any setter call.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private Defaultable<String> listenPrefix;
        private Optional<TcpPort> tcpListenPort;
        private Defaultable<TcpPort> tlsListenPort;
        {
            // No field is set at first, so a value built from these defaults stores to a Store
            // with no entries.
            this.listenPrefix = Defaultable.getDefault();
            this.tcpListenPort = Optional.empty();
            this.tlsListenPort = Defaultable.getDefault();
        }

    }

    /**
     * Store addresses for the plain values. Each string is turned into its StoreAddress once, when
     * the enum is initialized.
     */
    private enum Values implements StoreField {
        LISTEN_PREFIX("listenPrefix"),
        TCP_LISTEN_PORT("tcpListenPort"),
        TLS_LISTEN_PORT("tlsListenPort"),
        VISIBLE("visible"),;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    /**
     * Declares no constants, because this value has no nested stores.
     */
    private enum Stores implements StoreField {
        ;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    public static WebrtcWebsocketConnectionPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores through the builder and builds at once, so missing keys give defaults.
     */
    public static WebrtcWebsocketConnectionPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private WebrtcWebsocketConnectionPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.listenPrefix = builder.listenPrefix;
        this.tcpListenPort = builder.tcpListenPort;
        this.tlsListenPort = builder.tlsListenPort;
    }

    public Defaultable<String> getListenPrefix() {
        return this.listenPrefix;
    }

    public Optional<TcpPort> getTcpListenPort() {
        return this.tcpListenPort;
    }

    public Defaultable<TcpPort> getTlsListenPort() {
        return this.tlsListenPort;
    }

    /**
     * Writes the prefix and the TLS port only when explicitly set, and the TCP port only when
     * present. Both ports are written as their int values, so restore() brings back the same
     * state. A default instance therefore produces a store with no entries.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        if (this.listenPrefix.isDefault() == false) {
            storeBuilder.setValue(Values.LISTEN_PREFIX.getAddress(), this.listenPrefix.get());
        }
        if (this.tcpListenPort.isPresent()) {
            storeBuilder.setValueInt(Values.TCP_LISTEN_PORT.getAddress(), this.tcpListenPort.get().intValue());
        }
        if (this.tlsListenPort.isDefault() == false) {
            storeBuilder.setValueInt(Values.TLS_LISTEN_PORT.getAddress(), this.tlsListenPort.get()
                    .intValue());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Caches the hash, where 0 means not yet computed, so a result of exactly 0 is recomputed
        // on every call. The fields are combined with the multiplier 31, in declaration order.
        if (this.hash == 0) {
            final int prime = 31;
            int result = 1;
            result = ((prime * result) + this.listenPrefix.hashCode());
            result = ((prime * result) + this.tcpListenPort.hashCode());
            result = ((prime * result) + this.tlsListenPort.hashCode());
            this.hash = result;
        }
        return this.hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebrtcWebsocketConnectionPageOptions)) {
            return false;
        }
        final WebrtcWebsocketConnectionPageOptions other = (WebrtcWebsocketConnectionPageOptions) obj;
        // Two computed hashes that differ prove inequality, because equal values always hash
        // equally. A 0 on either side skips this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.listenPrefix.equals(other.listenPrefix)) {
            return false;
        }
        if (!this.tcpListenPort.equals(other.tcpListenPort)) {
            return false;
        }
        if (!this.tlsListenPort.equals(other.tlsListenPort)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so unset fields are left out of it.
        return store().toString();
    }

    private final Defaultable<String> listenPrefix;
    private final Optional<TcpPort> tcpListenPort;
    private final Defaultable<TcpPort> tlsListenPort;
    /**
     * Cache for hashCode, 0 until computed, and not compared by equals.
     */
    private int hash;

    /**
     * Shared default value, built once from the all-unset fields of a fresh builder.
     */
    private static final WebrtcWebsocketConnectionPageOptions DEFAULT_INSTANCE = new WebrtcWebsocketConnectionPageOptions(Builder.newInstance());

}
