/*
 * Holds an HTTP status line (protocol version, status code and reason phrase) as an immutable
 * value that is built through the nested Builder and converted to and from a PbStore. Instances
 * come from Builder.build, from restore, or from newBuilder/copyOf when a changed copy is needed.
 * The constructor only copies the builder's current references, so later setter calls on that
 * builder never reach an object it already built. restore reads the same addresses that store
 * writes. hashCode is cached lazily in hash, and equals uses that cache to reject unequal pairs
 * early.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

import java.util.Objects;

public class AnfeIpcxHttpStatusLine {
    // #### STORE DEFINITIONS START ####
    private enum Stores implements PbStoreField {
        PROTOCOL_VERSION("protocolVersion");

        private final PbStoreAddress address;

        /**
         * Each constant turns its name into a PbStoreAddress once, during enum initialisation, so
         * getAddress hands out the same address object on every call.
         */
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
     * Addresses of fields kept as plain values directly in this store.
     */
    private enum Values implements PbStoreField {
        STATUS_CODE("statusCode"), REASON_PHRASE("reasonPhrase");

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

    private static final AnfeIpcxHttpStatusLine DEFAULT_INSTANCE = new AnfeIpcxHttpStatusLine(Builder.newInstance());

    /**
     * Returns one shared instance built from an untouched Builder: the protocol version's default
     * instance, a null status code and an empty reason phrase.
     */
    public static final AnfeIpcxHttpStatusLine getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Throws PbRestorationException when any of the three addresses is absent, as Builder.restore
     * requires all of them.
     */
    public static final AnfeIpcxHttpStatusLine restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final AnfeIpcxHttpProtocolVersion protocolVersion;
    /**
     * The only field that can be null. It stays null until Builder.setStatusCode is called, which
     * is why store checks it and hashCode and equals go through the Objects helpers, while the
     * other two fields are used directly.
     */
    private final Integer statusCode;
    private final String reasonPhrase;
    /**
     * Lazily cached hashCode, where 0 means not yet computed. An instance whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    /**
     * Builder setters reject null for protocolVersion and reasonPhrase and their defaults are
     * non-null, so only statusCode can arrive here as null.
     */
    public AnfeIpcxHttpStatusLine(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        protocolVersion = builder.protocolVersion;
        statusCode = builder.statusCode;
        reasonPhrase = builder.reasonPhrase;
    }

    public AnfeIpcxHttpProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    /**
     * All three fields are written, except statusCode while it is unset. The layout must match what Builder.restore reads back:
     * protocolVersion as a sub-store, then statusCode and reasonPhrase as values.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The protocol version is nested under its own address, so its layout stays apart from
        // this store's plain values.
        storeBuilder.setStore(Stores.PROTOCOL_VERSION.getAddress(), protocolVersion.store());
        if (statusCode != null) {
            storeBuilder.setValueInt(Values.STATUS_CODE.getAddress(), statusCode);
        }
        storeBuilder.setValue(Values.REASON_PHRASE.getAddress(), reasonPhrase);

        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with this instance's fields, for deriving a changed copy while
     * this one stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Applies the 31-based scheme over the fields in declaration order. With pv and rp the
        // hashes of protocolVersion and reasonPhrase, the result is 29791 + 961*pv + 31*sc + rp
        // with int wraparound, where sc is the status code's value (0 when null). For example,
        // status 404 contributes 31*404 = 12524.
        int result = hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + protocolVersion.hashCode();
            result = prime * result + Objects.hashCode(statusCode);
            result = prime * result + reasonPhrase.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxHttpStatusLine)) {
            return false;
        }

        final AnfeIpcxHttpStatusLine other = (AnfeIpcxHttpStatusLine) obj;

        // Cached hashes are compared only when both sides have computed one. Differing hashes
        // prove inequality, while equal or uncomputed hashes fall through to the field checks.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!protocolVersion.equals(other.protocolVersion)) {
            return false;
        }

        // Objects.equals counts two null status codes as equal.
        if (!Objects.equals(statusCode, other.statusCode)) {
            return false;
        }

        if (!reasonPhrase.equals(other.reasonPhrase)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders through store(), so the text shows the stored layout, and a null status code
        // does not appear in it.
        return store().toString();
    }

    public static final class Builder {

        public static final Builder newInstance() {
            return new Builder();
        }

        public static final Builder copyOf(final AnfeIpcxHttpStatusLine source) {
            return new Builder(source);
        }

        /**
         * Reads the addresses in the order protocol version, status code, reason phrase, and
         * throws a missing-address PbRestorationException naming the first one absent. An
         * exception from AnfeIpcxHttpProtocolVersion.restore passes straight through.
         */
        public static final Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<PbStore> protocolVersionStore = store.getStore(Stores.PROTOCOL_VERSION.getAddress());

            if (!protocolVersionStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.PROTOCOL_VERSION.getAddress());
            }
            builder.setProtocolVersion(AnfeIpcxHttpProtocolVersion.restore(protocolVersionStore.get()));

            final PbOptional<Integer> statusCode = store.getValueInt(Values.STATUS_CODE.getAddress());

            if (!statusCode.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.STATUS_CODE.getAddress());
            }
            builder.setStatusCode(statusCode.get());

            final PbOptional<String> reasonPhrase = store.getValue(Values.REASON_PHRASE.getAddress());

            if (!reasonPhrase.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.REASON_PHRASE.getAddress());
            }
            builder.setReasonPhrase(reasonPhrase.get());

            return builder;
        }

        /**
         * These defaults produce the default instance: the protocol version's default, no status
         * code and an empty reason phrase.
         */
        private AnfeIpcxHttpProtocolVersion protocolVersion = AnfeIpcxHttpProtocolVersion.getDefaultInstance();
        private Integer statusCode;
        private String reasonPhrase = "";

        private Builder() {
        }

        private Builder(final AnfeIpcxHttpStatusLine source) {
            PbArguments.checkNotNull(source, "source");

            protocolVersion = source.protocolVersion;
            statusCode = source.statusCode;
            reasonPhrase = source.reasonPhrase;
        }

        public AnfeIpcxHttpProtocolVersion getProtocolVersion() {
            return protocolVersion;
        }

        public Builder setProtocolVersion(final AnfeIpcxHttpProtocolVersion protocolVersion) {
            PbArguments.checkNotNull(protocolVersion, "protocolVersion");

            this.protocolVersion = protocolVersion;

            return this;
        }

        public Integer getStatusCode() {
            return statusCode;
        }

        /**
         * Because null is rejected, a status code once set cannot be cleared through the builder.
         * Only a builder from newInstance, or one copied from an instance without a status code,
         * has none.
         */
        public Builder setStatusCode(final Integer statusCode) {
            PbArguments.checkNotNull(statusCode, "statusCode");

            this.statusCode = statusCode;

            return this;
        }

        public String getReasonPhrase() {
            return reasonPhrase;
        }

        public Builder setReasonPhrase(final String reasonPhrase) {
            PbArguments.checkNotNull(reasonPhrase, "reasonPhrase");

            this.reasonPhrase = reasonPhrase;

            return this;
        }

        /**
         * Creates a new instance on each call. The builder stays usable, and later changes leave
         * earlier results unaltered.
         */
        public AnfeIpcxHttpStatusLine build() {
            return new AnfeIpcxHttpStatusLine(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a fresh instance on every call, so nothing is cached here, and two builders with
         * equal fields hash alike and compare equal.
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
