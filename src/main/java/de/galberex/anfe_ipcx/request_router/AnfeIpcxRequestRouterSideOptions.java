/*
 * Holds two optional record-name settings, a SIP transport id and a transport connection id, as an
 * immutable value with a mutable Builder. store() writes each present id as its string form under
 * a fixed address from Values and leaves absent ids out. Builder.restore reads the same addresses
 * back and parses each string, failing with PbRestorationException when a present string does not
 * parse. Equality and hashing compare both optionals, with the hash computed on first use and
 * cached. The Builder's equals, hashCode and toString each build a fresh instance and delegate to
 * it.
 */
package de.galberex.anfe_ipcx.request_router;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRequestRouterSideOptions {
    /**
     * Built from an untouched Builder, so both ids are empty and its store() writes no values.
     */
    private static final AnfeIpcxRequestRouterSideOptions DEFAULT_INSTANCE = new AnfeIpcxRequestRouterSideOptions(Builder.newInstance());

    public static AnfeIpcxRequestRouterSideOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxRequestRouterSideOptions restore(final PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final PbOptional<CsObjectRecordName> sipTransportId;
    private final PbOptional<CsObjectRecordName> transportConnectionId;

    /**
     * Zero means not yet computed; hashCode fills it on first use. Because both fields are final,
     * the cached value never goes stale. A hash that really is 0 is recomputed on each call.
     */
    private int hash;

    /**
     * Takes the builder's current optionals, so later setter calls on the same builder do not
     * change this instance.
     */
    private AnfeIpcxRequestRouterSideOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.sipTransportId = builder.sipTransportId;
        this.transportConnectionId = builder.transportConnectionId;
    }

    public PbOptional<CsObjectRecordName> getSipTransportId() {
        return sipTransportId;
    }

    public PbOptional<CsObjectRecordName> getTransportConnectionId() {
        return transportConnectionId;
    }

    /**
     * An absent id is omitted rather than written as an empty value, so restore finds no key and
     * leaves that builder field empty.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (sipTransportId.isPresent()) {
            storeBuilder.setValue(Values.SIP_TRANSPORT_ID.getAddress(), sipTransportId.get().toString());
        }
        if (transportConnectionId.isPresent()) {
            storeBuilder.setValue(Values.TRANSPORT_CONNECTION_ID.getAddress(), transportConnectionId.get().toString());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            // Combines the two field hashes as 31 * (31 + hash of sipTransportId) + hash of
            // transportConnectionId, so swapping the two values generally changes the result.
            final int prime = 31;
            result = 1;
            result = prime * result + sipTransportId.hashCode();
            result = prime * result + transportConnectionId.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxRequestRouterSideOptions)) {
            return false;
        }

        final AnfeIpcxRequestRouterSideOptions other = (AnfeIpcxRequestRouterSideOptions)obj;

        // The early rejection applies only when both sides have already cached a hash; otherwise
        // the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!sipTransportId.equals(other.sipTransportId)) {
            return false;
        }
        if (!transportConnectionId.equals(other.transportConnectionId)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxRequestRouterSideOptions source) {
            return new Builder(source);
        }

        /**
         * A missing key leaves that id empty. A present string that fromString cannot turn into a
         * record name fails the whole restore, and the message names the field address.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<String> sipTransportIdString = store.getValue(Values.SIP_TRANSPORT_ID.getAddress());
            if (sipTransportIdString.isPresent()) {
                final PbOptional<CsObjectRecordName> sipTransportId = CsObjectRecordName.fromString(sipTransportIdString);

                if (!sipTransportId.isPresent()) {
                    throw PbRestorationException.newInstance("Invalid value for: " + Values.SIP_TRANSPORT_ID.getAddress());
                }

                builder.setSipTransportId(sipTransportId);
            }

            final PbOptional<String> transportConnectionIdString = store.getValue(Values.TRANSPORT_CONNECTION_ID.getAddress());
            if (transportConnectionIdString.isPresent()) {
                final PbOptional<CsObjectRecordName> transportConnectionId = CsObjectRecordName.fromString(transportConnectionIdString);

                if (!transportConnectionId.isPresent()) {
                    throw PbRestorationException.newInstance("Invalid value for: " + Values.TRANSPORT_CONNECTION_ID.getAddress());
                }

                builder.setTransportConnectionId(transportConnectionId);
            }

            return builder;
        }

        private PbOptional<CsObjectRecordName> sipTransportId;
        private PbOptional<CsObjectRecordName> transportConnectionId;

        private Builder() {
            // The optionals start empty rather than null, and the setters reject null, so store,
            // hashCode and equals can call methods on the fields without null checks.
            this.sipTransportId = PbOptional.empty();
            this.transportConnectionId = PbOptional.empty();
        }

        private Builder(final AnfeIpcxRequestRouterSideOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.sipTransportId = source.sipTransportId;
            this.transportConnectionId = source.transportConnectionId;
        }

        public PbOptional<CsObjectRecordName> getSipTransportId() {
            return sipTransportId;
        }

        /**
         * Passing PbOptional.empty() clears the id; a null optional is rejected by the argument
         * check.
         */
        public Builder setSipTransportId(final PbOptional<CsObjectRecordName> sipTransportId) {
            PbArguments.checkNotNull(sipTransportId, "sipTransportId");

            this.sipTransportId = sipTransportId;

            return this;
        }

        /**
         * Wraps the name with PbOptional.of and then goes through the checked setter.
         */
        public Builder setSipTransportId(final CsObjectRecordName sipTransportId) {
            return setSipTransportId(PbOptional.of(sipTransportId));
        }

        public PbOptional<CsObjectRecordName> getTransportConnectionId() {
            return transportConnectionId;
        }

        public Builder setTransportConnectionId(final PbOptional<CsObjectRecordName> transportConnectionId) {
            PbArguments.checkNotNull(transportConnectionId, "transportConnectionId");

            this.transportConnectionId = transportConnectionId;

            return this;
        }

        public Builder setTransportConnectionId(final CsObjectRecordName transportConnectionId) {
            return setTransportConnectionId(PbOptional.of(transportConnectionId));
        }

        public AnfeIpcxRequestRouterSideOptions build() {
            return new AnfeIpcxRequestRouterSideOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on every call, so the hash follows the builder's current
            // contents and is not cached. Changing a builder after putting it into a hash-based
            // collection changes its hash.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder)obj;

            // Two builders are equal exactly when the instances built from them are equal, that is
            // when both optional ids match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant holds the fixed store address of one field. store() and Builder.restore share
     * these, so renaming an address string changes the serialized format, and data stored under
     * the old name would not be read.
     */
    private static enum Values implements PbStoreField {
        SIP_TRANSPORT_ID("sipTransportId"),
        TRANSPORT_CONNECTION_ID("transportConnectionId");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
