/*
 * Defines an immutable configuration with an optional server certificate common name, a list of
 * client certificate thumbprints and an optional local SIP IP address, and converts it to and from
 * a PbStore and JSON. Values are assembled in the nested Builder, either field by field or from a
 * store or JSON object, and build() hands its current field values to the private constructor. The
 * two formats treat absent values differently, so a JSON round trip and a store round trip are not
 * interchangeable. The private enums fix the store addresses and JSON keys that both directions
 * read and write.
 */
package de.galberex.anfe.ms_teams_sba.basic_config;

import de.galberex.anfe.ms_teams_sba.secure_and_general_config.MsTeamsSbaServerCertificateCommonName;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;

@SuppressWarnings("deprecation") //StoreField
public final class MsTeamsSbaBasicConfig {
    /**
     * Built from an empty builder: no common name, no thumbprints, no local SIP address.
     */
    private static final MsTeamsSbaBasicConfig DEFAULT_INSTANCE = new MsTeamsSbaBasicConfig(Builder.newInstance());

    public static MsTeamsSbaBasicConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Only the three known addresses are read, so any other entries in the store are ignored
     * rather than rejected.
     */
    public static MsTeamsSbaBasicConfig restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Keys that are missing from the JSON object leave the matching default in place, so an empty
     * object gives a config equal to the default instance.
     */
    public static MsTeamsSbaBasicConfig fromJson(JsonObject jsonObject) {
        return Builder.fromJson(jsonObject).build();
    }

    /**
     * All three fields are final and come only from a builder, which is what lets copyOf and the
     * hash cache share and reuse them.
     */
    private final PbOptional<MsTeamsSbaServerCertificateCommonName> serverCertificateCommonName;
    private final PbStringList clientCertificateThumbprints;
    private final PbOptional<String> localSipIpAddress;

    /**
     * Filled in lazily by hashCode and also read by equals as a quick inequality check; 0 is the
     * not-yet-computed marker.
     */
    private int hash;

    private MsTeamsSbaBasicConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        serverCertificateCommonName = builder.serverCertificateCommonName;
        clientCertificateThumbprints = builder.clientCertificateThumbprints;
        localSipIpAddress = builder.localSipIpAddress;
    }

    public PbOptional<MsTeamsSbaServerCertificateCommonName> getServerCertificateCommonName() {
        return serverCertificateCommonName;
    }

    public PbStringList getClientCertificateThumbprints() {
        return clientCertificateThumbprints;
    }

    public PbOptional<String> getLocalSipIpAddress() {
        return localSipIpAddress;
    }

    /**
     * Absent optionals and an empty thumbprint list are left out of the store, so restoring such a
     * store yields the defaults again.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Entries are written only for present values, so the default instance stores as an empty
        // PbStore.
        if (serverCertificateCommonName.isPresent()) {
            storeBuilder.setValue(Values.SERVER_CERTIFICATE_COMMON_NAME.getAddress(), serverCertificateCommonName.get());
        }
        if (!clientCertificateThumbprints.isEmpty()) {
            // The thumbprints go in as a nested store produced by the list itself, which
            // Builder.restore reads back with PbStringList.restore.
            storeBuilder.setStore(Stores.CLIENT_CERTIFICATE_THUMBPRINTS.getAddress(), clientCertificateThumbprints.store());
        }
        if (localSipIpAddress.isPresent()) {
            storeBuilder.setValue(Values.LOCAL_SIP_IP_ADDRESS.getAddress(), localSipIpAddress.get());
        }
        return storeBuilder.build();
    }

    /**
     * Unlike store, JSON always carries the common name, as null when absent, and the thumbprint
     * array, even when empty; the local SIP address key is omitted when absent.
     */
    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();
        if (serverCertificateCommonName.isPresent()) {
            builder.putString(Json.SERVER_CERTIFICATE_COMMON_NAME.getKey(), serverCertificateCommonName.get().toString());
        } else {
            builder.putNull(Json.SERVER_CERTIFICATE_COMMON_NAME.getKey());
        }
        JsonArray.Builder clientCertificateThumbprintsJson = JsonArray.Builder.newInstance();
        // Thumbprints are copied one by one in list order, so the JSON array keeps the same order
        // and any duplicates.
        for (String clientCertificateThumbprint : clientCertificateThumbprints) {
            clientCertificateThumbprintsJson.add(clientCertificateThumbprint);
        }
        builder.putArray(Json.CLIENT_CERTIFICATE_THUMBPRINTS.getKey(), clientCertificateThumbprintsJson.build());
        if (localSipIpAddress.isPresent()) {
            builder.putString(Json.LOCAL_SIP_IP_ADDRESS.getKey(), localSipIpAddress.get().toString());
        }
        return builder.build();
    }

    public Builder newBuilder() {
        // The copy starts from this config's values; changing the builder never affects this
        // instance.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash of 0 means not computed yet; a value that really hashes to 0 is recomputed on
        // every call, which gives the same result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Each field is folded in as result = 31 * result + fieldHash, so for field hashes 1,
            // 2 and 3 the steps give 32, then 994, then 30817.
            result = prime * result + serverCertificateCommonName.hashCode();
            result = prime * result + clientCertificateThumbprints.hashCode();
            result = prime * result + localSipIpAddress.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsTeamsSbaBasicConfig)) {
            return false;
        }
        MsTeamsSbaBasicConfig other = (MsTeamsSbaBasicConfig)obj;
        // Cached hashes are compared only when both have been computed; differing non-zero hashes
        // prove inequality without comparing fields.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Fields are compared in declaration order and the first difference ends the check.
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
        // Because the store format omits absent values, a default config prints as an empty store,
        // while a config with only thumbprints shows just that nested entry.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MsTeamsSbaBasicConfig source) {
            // A null source is rejected by the private constructor's argument check.
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // A missing or unparsable value gives an empty Optional here, which leaves the builder
            // default in place.
            PbOptional<MsTeamsSbaServerCertificateCommonName> serverCertificateCommonName = MsTeamsSbaServerCertificateCommonName.fromString(store.getValue(Values.SERVER_CERTIFICATE_COMMON_NAME.getAddress()));
            if (serverCertificateCommonName.isPresent()) {
                builder.setServerCertificateCommonName(serverCertificateCommonName.get());
            }
            // The nested store is restored through PbStringList.restore only when present;
            // otherwise the empty list default stays.
            PbOptional<PbStore> clientCertificateThumbprints = store.getStore(Stores.CLIENT_CERTIFICATE_THUMBPRINTS.getAddress());
            if (clientCertificateThumbprints.isPresent()) {
                builder.setClientCertificateThumbprints(PbStringList.restore(clientCertificateThumbprints.get()));
            }
            PbOptional<String> localSipAddress = store.getValue(Values.LOCAL_SIP_IP_ADDRESS.getAddress());
            if (localSipAddress.isPresent()) {
                // The optional itself is passed on, and it is known to be present at this point,
                // so the value is set.
                builder.setLocalSipIpAddress(localSipAddress);
            }
            return builder;
        }

        public static Builder fromJson(JsonObject jsonObject) {
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            Builder builder = newInstance();
            PbOptional<String> serverCertificateCommonNameStr = jsonObject.getString(Json.SERVER_CERTIFICATE_COMMON_NAME.getKey());
            if (serverCertificateCommonNameStr.isPresent()) {
                // The string goes through MsTeamsSbaServerCertificateCommonName.fromString, so an
                // unparsable value sets the common name to empty instead of failing.
                builder.setServerCertificateCommonName(serverCertificateCommonNameStr.get());
            }
            // Thumbprints are replaced only when the key yields an array; otherwise the builder
            // keeps the empty list.
            PbOptional<JsonArray> clientCertificateThumbprintsJson = jsonObject.tryGetArray(Json.CLIENT_CERTIFICATE_THUMBPRINTS.getKey());
            if (clientCertificateThumbprintsJson.isPresent()) {
                // The array length is used only as the initial capacity, which is an upper bound
                // because non-string entries are dropped below.
                PbStringList.Builder clientCertificateThumbprints = PbStringList.Builder.newInstance(clientCertificateThumbprintsJson.get().size());
                // Array entries that are not strings are skipped silently, so the resulting list
                // can be shorter than the JSON array; for example [ "a", 5, "b" ] gives the list
                // a, b.
                for (int i = 0; i < clientCertificateThumbprintsJson.get().size(); ++i) {
                    PbOptional<String> clientCertificateThumbprintStr = clientCertificateThumbprintsJson.get().getString(i);
                    if (clientCertificateThumbprintStr.isPresent()) {
                        clientCertificateThumbprints.add(clientCertificateThumbprintStr.get());
                    }
                }
                builder.setClientCertificateThumbprints(clientCertificateThumbprints.build());
            }
            // The local SIP address is taken as any string; no format check happens here or in the
            // setter.
            PbOptional<String> localSipAddress = jsonObject.getString(Json.LOCAL_SIP_IP_ADDRESS.getKey());
            if (localSipAddress.isPresent()) {
                builder.setLocalSipIpAddress(localSipAddress);
            }
            return builder;
        }

        /**
         * These defaults are the same values the default instance is built from, so build() on a
         * fresh builder equals getDefaultInstance().
         */
        private PbOptional<MsTeamsSbaServerCertificateCommonName> serverCertificateCommonName = PbOptional.empty();
        private PbStringList clientCertificateThumbprints = PbStringList.getEmptyInstance();
        private PbOptional<String> localSipIpAddress = PbOptional.empty();

        private Builder() {
        }

        /**
         * Sharing the source's field values is enough because the config never changes them after
         * construction.
         */
        private Builder(MsTeamsSbaBasicConfig source) {
            PbArguments.checkNotNull(source, "source");
            serverCertificateCommonName = source.serverCertificateCommonName;
            clientCertificateThumbprints = source.clientCertificateThumbprints;
            localSipIpAddress = source.localSipIpAddress;
        }

        public PbOptional<MsTeamsSbaServerCertificateCommonName> getServerCertificateCommonName() {
            return serverCertificateCommonName;
        }

        /**
         * Passing an empty optional clears a previously set common name, which the single-value
         * overloads cannot do.
         */
        public Builder setServerCertificateCommonName(PbOptional<MsTeamsSbaServerCertificateCommonName> serverCertificateCommonName) {
            PbArguments.checkNotNull(serverCertificateCommonName, "serverCertificateCommonName");
            this.serverCertificateCommonName = serverCertificateCommonName;
            return this;
        }

        public Builder setServerCertificateCommonName(MsTeamsSbaServerCertificateCommonName serverCertificateCommonName) {
            return setServerCertificateCommonName(PbOptional.of(serverCertificateCommonName));
        }

        /**
         * Because the string is parsed into an optional, calling this with an unparsable value
         * replaces any common name set earlier with an empty one.
         */
        public Builder setServerCertificateCommonName(String serverCertificateCommonName) {
            return setServerCertificateCommonName(MsTeamsSbaServerCertificateCommonName.fromString(serverCertificateCommonName));
        }

        public PbStringList getClientCertificateThumbprints() {
            return clientCertificateThumbprints;
        }

        /**
         * The list is held by reference and shared with every config built afterwards.
         */
        public Builder setClientCertificateThumbprints(PbStringList clientCertificateThumbprints) {
            PbArguments.checkNotNull(clientCertificateThumbprints, "clientCertificateThumbprints");
            this.clientCertificateThumbprints = clientCertificateThumbprints;
            return this;
        }

        public PbOptional<String> getLocalSipIpAddress() {
            return localSipIpAddress;
        }

        /**
         * As with the common name, an empty optional clears the address.
         */
        public Builder setLocalSipIpAddress(PbOptional<String> localSipAddress) {
            PbArguments.checkNotNull(localSipAddress, "localSipAddress");
            this.localSipIpAddress = localSipAddress;
            return this;
        }

        public Builder setLocalSipIpAddress(String localSipAddress) {
            return setLocalSipIpAddress(PbOptional.of(localSipAddress));
        }

        /**
         * The builder stays usable after build; later setter calls replace its field references
         * and do not alter configs already built.
         */
        public MsTeamsSbaBasicConfig build() {
            return new MsTeamsSbaBasicConfig(this);
        }

        public PbStore store() {
            // Builds a throwaway config just to serialize it, so it yields the same store that
            // build().store() would.
            return build().store();
        }

        /**
         * Builder equality and hash follow the built config, so two builders are equal exactly
         * when they would build equal configs.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder)obj;
            // Both sides are built on every call, so comparing builders costs two constructions
            // plus the config comparison.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Prints the would-be config, so a builder and the config it builds have the same
            // text.
            return build().toString();
        }
    }

    /**
     * Scalar entries in the store format; the names here are persisted keys, so renaming one
     * breaks restoring stored configs.
     */
    private enum Values implements PbStoreField {
        SERVER_CERTIFICATE_COMMON_NAME("serverCertificateCommonName"),
        LOCAL_SIP_IP_ADDRESS("localSipIpAddress");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Nested store entries; CLIENT_CERTIFICATE_THUMBPRINTS holds the StringList's own store.
     */
    private enum Stores implements PbStoreField {
        CLIENT_CERTIFICATE_THUMBPRINTS("clientCertificateThumbprints");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * JSON keys, which currently match the store addresses but are kept separately.
     */
    private enum Json {
        SERVER_CERTIFICATE_COMMON_NAME("serverCertificateCommonName"),
        CLIENT_CERTIFICATE_THUMBPRINTS("clientCertificateThumbprints"),
        LOCAL_SIP_IP_ADDRESS("localSipIpAddress");

        private final String key;

        /**
         * Unlike the store enums, the key stays a plain string because JsonObject is addressed by
         * string keys.
         */
        Json(String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
