/*
 * Holds one proxy's hostname, port, username and password as optional values, plus every store
 * entry it does not recognise. Builder.restore reads a PbStore into a Builder and deletes the
 * known addresses from a copy, so only foreign entries remain as unknown options; build() turns
 * the builder's fields into the immutable object. store() writes each present field, the password
 * only on request, and then merges the unknown options, so restoring and then storing keeps
 * entries it does not know. equals and hashCode compare all five fields, and the hash is cached
 * after it is first computed.
 */
package de.galberex.xzwo.ana_admin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable settings of one proxy server the administration daemon uses to reach the
 * repository: host, port and the credentials it logs in with. The password is private data.
 */
public final class AnaAdminProxyData {

    /**
     * Built from a fresh builder, so every optional is empty and unknown options is the empty
     * store; all callers get this one instance.
     */
    private static final AnaAdminProxyData DEFAULT_INSTANCE = new AnaAdminProxyData(Builder.newInstance());

    public static AnaAdminProxyData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; a null store fails the check in
     * Builder.restore.
     */
    public static AnaAdminProxyData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The flag decides whether private data (the proxy password) is written; defaults are never
     * written.
     */
    public PbStore store(final boolean includePrivateData) {
        return store(false, includePrivateData);
    }

    /**
     * Addresses of the four scalar fields; restore deletes each one from the unknown options and
     * reads it from the original store, and store writes it back at the same address.
     */
    public enum Values implements PbStoreField {
        HOSTNAME("hostname"),
        PORT("port"),
        USERNAME("username"),
        PASSWORD("password");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * No constants, so the delStore loop in restore removes nothing for this class.
         */
        ;

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnaAdminProxyData source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Known addresses are deleted from the copy before any field is read, so only foreign
            // entries end up in unknown options; the reads below use the original store.
            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Hostname, username and password are set only when present, so an absent entry keeps
            // the builder's empty default.
            final PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
            if ( hostname.isPresent() ) {
                builder.setHostname(hostname.get());
            }

            // A port that is absent, or that TcpPort.fromInt gives no value for, leaves the port
            // empty; its address was already deleted above, so store() will not write that entry
            // back either.
            final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if ( port.isPresent() ) {
                builder.setPort(port.get());
            }

            final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if ( username.isPresent() ) {
                builder.setUsername(username.get());
            }

            final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
            if ( password.isPresent() ) {
                builder.setPassword(password.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Empty means not set; store() skips empty fields, so an untouched builder stores only its
         * unknown options.
         */
        private PbOptional<String> hostname = PbOptional.empty();
        private PbOptional<TcpPort> port = PbOptional.empty();
        private PbOptional<String> username = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the source's field references, so a builder made by copyOf starts out equal
         * to its source.
         */
        private Builder(final AnaAdminProxyData source) {
            PbArguments.checkNotNull(source, "source");
            this.hostname = source.hostname;
            this.port = source.port;
            this.username = source.username;
            this.password = source.password;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<String> getHostname() {
            return this.hostname;
        }

        /**
         * Passing PbOptional.empty() clears the hostname; a null optional fails the argument
         * check.
         */
        public Builder setHostname(final PbOptional<String> hostname) {
            PbArguments.checkNotNull(hostname, "hostname");
            this.hostname = hostname;
            return this;
        }

        public Builder setHostname(final String hostname) {
            return setHostname(PbOptional.of(hostname));
        }

        public PbOptional<TcpPort> getPort() {
            return this.port;
        }

        public Builder setPort(final PbOptional<TcpPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        public Builder setPort(final TcpPort port) {
            return setPort(PbOptional.of(port));
        }

        public PbOptional<String> getUsername() {
            return this.username;
        }

        public Builder setUsername(final PbOptional<String> username) {
            PbArguments.checkNotNull(username, "username");
            this.username = username;
            return this;
        }

        public Builder setUsername(final String username) {
            return setUsername(PbOptional.of(username));
        }

        public PbOptional<String> getPassword() {
            return this.password;
        }

        public Builder setPassword(final PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(final String password) {
            return setPassword(PbOptional.of(password));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new immutable snapshot, so later setter calls do not change objects
         * that were already built.
         */
        public AnaAdminProxyData build() {
            return new AnaAdminProxyData(this);
        }

        /**
         * Builds a snapshot first, so it writes exactly what the built object would write.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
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

    private final PbOptional<String> hostname;
    private final PbOptional<TcpPort> port;
    private final PbOptional<String> username;
    private final PbOptional<String> password;
    /**
     * Assigned once in the constructor and only read afterwards.
     */
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Only Builder.build calls this, so every instance takes a builder's current fields.
     */
    private AnaAdminProxyData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.hostname = builder.hostname;
        this.port = builder.port;
        this.username = builder.username;
        this.password = builder.password;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<String> getHostname() {
        return this.hostname;
    }

    public PbOptional<TcpPort> getPort() {
        return this.port;
    }

    public PbOptional<String> getUsername() {
        return this.username;
    }

    public PbOptional<String> getPassword() {
        return this.password;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if ( this.hostname.isPresent() ) {
            storeBuilder.setValue(Values.HOSTNAME.getAddress(), this.hostname.get());
        }

        // The port is written as its int value, the form restore reads back through getValueInt
        // and TcpPort.fromInt.
        if ( this.port.isPresent() ) {
            storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.get().intValue());
        }

        if ( this.username.isPresent() ) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
        }

        // Both conditions must hold, so a set password is left out when includePrivateData is
        // false, as it is in toString.
        if ( this.password.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.PASSWORD.getAddress(), this.password.get());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and stored; if the formula itself yields 0, it is recomputed
        // on each call and gives the same result.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Fields are folded in a fixed order with multiplier 31, starting from 1, so objects
            // with equal fields get equal hashes.
            result = prime * result + this.hostname.hashCode();
            result = prime * result + this.port.hashCode();
            result = prime * result + this.username.hashCode();
            result = prime * result + this.password.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof AnaAdminProxyData) ) {
            return false;
        }
        final AnaAdminProxyData other = (AnaAdminProxyData) obj;
        // This shortcut is taken only when both hashes are already cached: equal objects have
        // equal hashes, so a difference proves inequality; otherwise every field is compared.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.hostname.equals(other.hostname) ) {
            return false;
        }
        if ( !this.port.equals(other.port) ) {
            return false;
        }
        if ( !this.username.equals(other.username) ) {
            return false;
        }
        if ( !this.password.equals(other.password) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    /**
     * The password is left out of the text but compared in equals, so two objects with the same
     * text can still be unequal.
     */
    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
