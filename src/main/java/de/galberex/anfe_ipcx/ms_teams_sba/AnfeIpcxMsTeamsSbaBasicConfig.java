/*
 * Holds a basic configuration with three independently optional settings (a server certificate
 * common name, a list of client certificate thumbprints and a local SIP IP address) as an
 * immutable value built through the nested Builder. Each field is a PbOptional that stays empty
 * until set. store writes only the present fields, and Builder.restore reads each address
 * optionally, so an absent address comes back as an empty field rather than an error. The common
 * name and address are plain values, while the thumbprint list is a nested store handled by
 * PbStringList. hashCode is cached lazily in hash, and equals uses the cache to reject unequal
 * pairs early.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxMsTeamsSbaBasicConfig implements PbToStoreConvertible {
    // #### STORE DEFINITIONS START ####
    private enum Stores implements PbStoreField {
        CLIENT_CERTIFICATE_THUMBPRINTS("clientCertificateThumbprints");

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
     * Addresses of the settings kept as plain string values.
     */
    private enum Values implements PbStoreField {
        SERVER_CERTIFICATE_COMMON_NAME("serverCertificateCommonName"), LOCAL_SIP_IP_ADDRESS("localSipIpAddress");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
    // #### STORE DEFINITIONS END ####

    private static final AnfeIpcxMsTeamsSbaBasicConfig DEFAULT_INSTANCE = new AnfeIpcxMsTeamsSbaBasicConfig(Builder.newInstance());

    /**
     * Shared instance with all three fields empty. Its store has none of the three addresses set.
     */
    public static final AnfeIpcxMsTeamsSbaBasicConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A missing address never causes an exception here, because Builder.restore treats every field
     * as optional.
     */
    public static final AnfeIpcxMsTeamsSbaBasicConfig restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * None of the three fields is ever null: the builder starts them empty and its PbOptional
     * setters reject null, which lets hashCode and equals call their methods directly.
     */
    private final PbOptional<PbNotEmptyString> serverCertificateCommonName;
    private final PbOptional<PbStringList> clientCertificateThumbprints;
    private final PbOptional<String> localSipIpAddress;
    private int hash;

    public AnfeIpcxMsTeamsSbaBasicConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        serverCertificateCommonName = builder.serverCertificateCommonName;
        clientCertificateThumbprints = builder.clientCertificateThumbprints;
        localSipIpAddress = builder.localSipIpAddress;
    }

    public PbOptional<PbNotEmptyString> getServerCertificateCommonName() {
        return serverCertificateCommonName;
    }

    public PbOptional<PbStringList> getClientCertificateThumbprints() {
        return clientCertificateThumbprints;
    }

    public PbOptional<String> getLocalSipIpAddress() {
        return localSipIpAddress;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (serverCertificateCommonName.isPresent()) {
            storeBuilder.setValue(Values.SERVER_CERTIFICATE_COMMON_NAME.getAddress(),
                    serverCertificateCommonName.get().toString());
        }

        if (clientCertificateThumbprints.isPresent()) {
            // The thumbprints go in as the nested store from PbStringList.store, which is the
            // shape PbStringList.restore reads in Builder.restore.
            storeBuilder.setStore(Stores.CLIENT_CERTIFICATE_THUMBPRINTS.getAddress(),
                    clientCertificateThumbprints.get().store());
        }

        if (localSipIpAddress.isPresent()) {
            storeBuilder.setValue(Values.LOCAL_SIP_IP_ADDRESS.getAddress(), localSipIpAddress.get());
        }

        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with this instance's three optionals, for deriving a changed
     * copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Same 31-based scheme as the status line: 29791 + 961*a + 31*b + c with int wraparound,
        // where a, b and c are the hashes of the three optionals in declaration order. The result
        // is kept in hash unless it comes out as 0.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + serverCertificateCommonName.hashCode();
            result = prime * result + clientCertificateThumbprints.hashCode();
            result = prime * result + localSipIpAddress.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxMsTeamsSbaBasicConfig)) {
            return false;
        }

        final AnfeIpcxMsTeamsSbaBasicConfig other = (AnfeIpcxMsTeamsSbaBasicConfig) obj;

        // Two cached, differing hashes prove inequality. Otherwise the comparison falls through to
        // the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!serverCertificateCommonName.equals(other.serverCertificateCommonName)) {
            return false;
        }

        if (!clientCertificateThumbprints.equals(other.clientCertificateThumbprints)) {
            return false;
        }

        if (!localSipIpAddress.equals(other.localSipIpAddress)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders through store with the to-string options, so fields that are empty are left out
        // of the text.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder {

        public static final Builder newInstance() {
            return new Builder();
        }

        public static final Builder copyOf(final AnfeIpcxMsTeamsSbaBasicConfig source) {
            return new Builder(source);
        }

        /**
         * Each address is read on its own and copied into the builder only when present, so absent
         * ones keep the builder's empty default. The common name string passes through
         * PbNotEmptyString.fromString, and it is set only when that result is present.
         */
        public static final Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbNotEmptyString> serverCertificateCommonName = PbNotEmptyString
                    .fromString(store.getValue(Values.SERVER_CERTIFICATE_COMMON_NAME.getAddress()));

            if (serverCertificateCommonName.isPresent()) {
                builder.setServerCertificateCommonName(serverCertificateCommonName.get());
            }

            final PbOptional<PbStore> clientCertificateThumbprintsStore = store
                    .getStore(Stores.CLIENT_CERTIFICATE_THUMBPRINTS.getAddress());

            if (clientCertificateThumbprintsStore.isPresent()) {
                builder.setClientCertificateThumbprints(
                        PbStringList.restore(clientCertificateThumbprintsStore.get()));
            }

            final PbOptional<String> localSipIpAddress = store.getValue(Values.LOCAL_SIP_IP_ADDRESS.getAddress());

            if (localSipIpAddress.isPresent()) {
                builder.setLocalSipIpAddress(localSipIpAddress.get());
            }

            return builder;
        }

        /**
         * Every field starts empty. An untouched builder therefore builds the same field values as
         * the default instance.
         */
        private PbOptional<PbNotEmptyString> serverCertificateCommonName = PbOptional.empty();
        private PbOptional<PbStringList> clientCertificateThumbprints = PbOptional.empty();
        private PbOptional<String> localSipIpAddress = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the source's optionals as they are, so the new builder starts with exactly the
         * source's present and empty fields.
         */
        private Builder(final AnfeIpcxMsTeamsSbaBasicConfig source) {
            PbArguments.checkNotNull(source, "source");

            this.serverCertificateCommonName = source.serverCertificateCommonName;
            this.clientCertificateThumbprints = source.clientCertificateThumbprints;
            this.localSipIpAddress = source.localSipIpAddress;
        }

        public PbOptional<PbNotEmptyString> getServerCertificateCommonName() {
            return serverCertificateCommonName;
        }

        /**
         * This overload accepts an empty optional, which is how a field that was set gets cleared
         * again.
         */
        public Builder setServerCertificateCommonName(
                final PbOptional<PbNotEmptyString> serverCertificateCommonName) {
            PbArguments.checkNotNull(serverCertificateCommonName, "serverCertificateCommonName");

            this.serverCertificateCommonName = serverCertificateCommonName;

            return this;
        }

        /**
         * Wraps the value with PbOptional.of and delegates, so both overloads assign through the
         * same setter.
         */
        public Builder setServerCertificateCommonName(final PbNotEmptyString serverCertificateCommonName) {
            return setServerCertificateCommonName(PbOptional.of(serverCertificateCommonName));
        }

        public PbOptional<PbStringList> getClientCertificateThumbprints() {
            return clientCertificateThumbprints;
        }

        /**
         * Takes the whole optional, so passing PbOptional.empty() removes the thumbprint list from
         * what store writes.
         */
        public Builder setClientCertificateThumbprints(
                final PbOptional<PbStringList> clientCertificateThumbprints) {
            PbArguments.checkNotNull(clientCertificateThumbprints, "clientCertificateThumbprints");

            this.clientCertificateThumbprints = clientCertificateThumbprints;

            return this;
        }

        public Builder setClientCertificateThumbprints(final PbStringList clientCertificateThumbprints) {
            return setClientCertificateThumbprints(PbOptional.of(clientCertificateThumbprints));
        }

        public PbOptional<String> getLocalSipIpAddress() {
            return localSipIpAddress;
        }

        /**
         * An empty optional here makes store leave the local SIP IP address out entirely.
         */
        public Builder setLocalSipIpAddress(final PbOptional<String> localSipIpAddress) {
            PbArguments.checkNotNull(localSipIpAddress, "localSipIpAddress");

            this.localSipIpAddress = localSipIpAddress;

            return this;
        }

        public Builder setLocalSipIpAddress(final String localSipIpAddress) {
            return setLocalSipIpAddress(PbOptional.of(localSipIpAddress));
        }

        /**
         * Creates a new instance on each call, and later setter calls leave it unchanged.
         */
        public AnfeIpcxMsTeamsSbaBasicConfig build() {
            return new AnfeIpcxMsTeamsSbaBasicConfig(this);
        }

        /**
         * Stores a freshly built instance, so the output matches the builder's current settings.
         */
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a fresh instance on every call, so nothing is cached, and builders with equal
         * settings hash alike and compare equal.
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

    }
}
