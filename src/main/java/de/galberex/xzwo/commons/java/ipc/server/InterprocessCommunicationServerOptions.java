/*
 * Holds three optional record names, networkControllerName, inTlsStackName and inFilterName,
 * together with a store of options this class does not model, as an immutable value assembled by
 * the nested Builder. Builder.restore copies a PbStore, deletes each address in Values and Stores
 * from the copy so the remainder becomes unknownOptions, and parses each of the three known values
 * with CsObjectRecordName.fromString. store() reverses this by writing each set name under its
 * Values address and then merging the remainder back in. Instances are compared, hashed and
 * printed from all four fields, and newBuilder returns a Builder seeded with the current values
 * for making modified copies.
 */
package de.galberex.xzwo.commons.java.ipc.server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class InterprocessCommunicationServerOptions {
    /**
     * Built once with all three names null and an empty unknownOptions store, and shared by every
     * caller of getDefaultInstance.
     */
    private final static InterprocessCommunicationServerOptions DEFAULT_INSTANCE = Builder.newInstance().build();

    public static InterprocessCommunicationServerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static InterprocessCommunicationServerOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Null means unset. The PbOptional getter wraps the field, while the nullable accessors return
     * it raw.
     */
    private final CsObjectRecordName networkControllerName;
    /**
     * Read and written by the accessors named InternetworkingTlsStackName, and stored under the
     * inTlsStackName address.
     */
    private final CsObjectRecordName inTlsStackName;
    /**
     * Read and written by the accessors named NetworkPeerWhitelistName, but stored under the
     * inFilterName address. Anyone tracing this value must search for both names.
     */
    private final CsObjectRecordName inFilterName;
    /**
     * Never null, because the Builder starts it at an empty store and setUnknownOptions rejects
     * null. hashCode and equals use it directly on that basis.
     */
    private final PbStore unknownOptions;

    private InterprocessCommunicationServerOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies the builder's references at build time, so later changes to that builder leave
        // this instance untouched.
        this.networkControllerName = builder.networkControllerName;
        this.inTlsStackName = builder.inTlsStackName;
        this.inFilterName = builder.inFilterName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return PbOptional.ofNullable(networkControllerName);
    }

    public boolean hasNullableNetworkControllerName() {
        return (networkControllerName != null);
    }

    public CsObjectRecordName getNullableNetworkControllerName() {
        return networkControllerName;
    }

    public PbOptional<CsObjectRecordName> getInternetworkingTlsStackName() {
        return PbOptional.ofNullable(inTlsStackName);
    }

    public boolean hasNullableInternetworkingTlsStackName() {
        return (inTlsStackName != null);
    }

    public CsObjectRecordName getNullableInternetworkingTlsStackName() {
        return inTlsStackName;
    }

    public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
        return PbOptional.ofNullable(inFilterName);
    }

    public boolean hasNullableNetworkPeerWhitelistName() {
        return (inFilterName != null);
    }

    public CsObjectRecordName getNullableNetworkPeerWhitelistName() {
        return inFilterName;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Emits only the names that are set, in the order controller, TLS stack, filter, and then
     * merges unknownOptions. An instance with nothing set yields just the unknown entries.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (hasNullableNetworkControllerName()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), getNullableNetworkControllerName());
        }
        if (hasNullableInternetworkingTlsStackName()) {
            storeBuilder.setValue(Values.IN_TLS_STACK_NAME.getAddress(), getNullableInternetworkingTlsStackName());
        }
        if (hasNullableNetworkPeerWhitelistName()) {
            storeBuilder.setValue(Values.IN_FILTER_NAME.getAddress(), getNullableNetworkPeerWhitelistName());
        }
        // When unknownOptions came from restore, it holds none of the three known addresses, since
        // restore deleted them, so this merge adds only the other entries.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Folds in each field with multiplier 31 starting from 1. With all three names null and an
        // unknownOptions hash h, the steps are 1, 31, 961, 29791, then 29791 * 31 + h = 923521 +
        // h. The fields match those in equals, so equal instances hash alike.
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((networkControllerName == null) ? 0 : networkControllerName.hashCode());
        result = (prime * result) + ((inTlsStackName == null) ? 0 : inTlsStackName.hashCode());
        result = (prime * result) + ((inFilterName == null) ? 0 : inFilterName.hashCode());
        result = (prime * result) + unknownOptions.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // The class is final, so instanceof admits only this exact type and keeps equals
        // symmetric.
        if (!(obj instanceof InterprocessCommunicationServerOptions)) {
            return false;
        }
        final InterprocessCommunicationServerOptions other = (InterprocessCommunicationServerOptions) obj;
        // Each name is compared null-safely: two nulls match, and a null against a non-null does
        // not.
        if (networkControllerName == null) {
            if (other.networkControllerName != null) {
                return false;
            }
        } else if (!networkControllerName.equals(other.networkControllerName)) {
            return false;
        }
        if (inTlsStackName == null) {
            if (other.inTlsStackName != null) {
                return false;
            }
        } else if (!inTlsStackName.equals(other.inTlsStackName)) {
            return false;
        }
        if (inFilterName == null) {
            if (other.inFilterName != null) {
                return false;
            }
        } else if (!inFilterName.equals(other.inFilterName)) {
            return false;
        }
        // Compared without a null check because unknownOptions is never null.
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form from store() rather than listing the fields.
        return store(false, false).toString();
    }

    /**
     * Mutable and not synchronised. Each build() captures the current field references in a new
     * immutable instance.
     */
    public static final class Builder {
        private CsObjectRecordName networkControllerName;
        private CsObjectRecordName inTlsStackName;
        private CsObjectRecordName inFilterName;

        private PbStore unknownOptions;

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final InterprocessCommunicationServerOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a full copy of the input. Deleting each known address leaves only the
            // entries this class does not model.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final InterprocessCommunicationServerOptions.Values field : InterprocessCommunicationServerOptions.Values
                            .values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Stores declares no constants, so this loop deletes nothing.
            for (final InterprocessCommunicationServerOptions.Stores field : InterprocessCommunicationServerOptions.Stores
                            .values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Reads from the original store, because the stripped copy no longer holds the known
            // addresses.
            final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName
                            .fromString(store.getValue(InterprocessCommunicationServerOptions.Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent()) {
                builder.setNullableNetworkControllerName(networkControllerName.orElse(null));
            }

            // Only a present result is stored. An empty one leaves the field at the builder's null
            // default.
            final PbOptional<CsObjectRecordName> inTlsStackName =
                            CsObjectRecordName.fromString(store.getValue(InterprocessCommunicationServerOptions.Values.IN_TLS_STACK_NAME.getAddress()));
            if (inTlsStackName.isPresent()) {
                builder.setNullableInternetworkingTlsStackName(inTlsStackName.orElse(null));
            }

            // The value stored under the inFilterName address lands in the field set through
            // setNullableNetworkPeerWhitelistName.
            final PbOptional<CsObjectRecordName> inFilterName =
                            CsObjectRecordName.fromString(store.getValue(InterprocessCommunicationServerOptions.Values.IN_FILTER_NAME.getAddress()));
            if (inFilterName.isPresent()) {
                builder.setNullableNetworkPeerWhitelistName(inFilterName.orElse(null));
            }

            // Set last, after every known address was deleted, so the remainder carries none of
            // the three names.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starts with every name null and an empty store, matching the default instance.
         */
        private Builder() {
            super();

            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Shares the source's references, including its unknownOptions store. The setters replace
         * these references and never call into the objects they replace.
         */
        private Builder(final InterprocessCommunicationServerOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.networkControllerName = source.networkControllerName;
            this.inTlsStackName = source.inTlsStackName;
            this.inFilterName = source.inFilterName;

            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return PbOptional.ofNullable(networkControllerName);
        }

        /**
         * An empty optional clears the name, and a null optional is rejected.
         */
        public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            this.networkControllerName = name.orElse(null);
            return this;
        }

        /**
         * Rejects null. Use setNullableNetworkControllerName or delNullableNetworkControllerName
         * to clear the name.
         */
        public Builder setNetworkControllerName(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");

            this.networkControllerName = name;
            return this;
        }

        public Builder setNullableNetworkControllerName(final CsObjectRecordName networkControllerName) {
            this.networkControllerName = networkControllerName;
            return this;
        }

        public Builder delNullableNetworkControllerName() {
            return setNullableNetworkControllerName(null);
        }

        public PbOptional<CsObjectRecordName> getInternetworkingTlsStackName() {
            return PbOptional.ofNullable(inTlsStackName);
        }

        /**
         * An empty optional clears inTlsStackName, and a null optional is rejected.
         */
        public Builder setInternetworkingTlsStackName(final PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            this.inTlsStackName = name.orElse(null);
            return this;
        }

        /**
         * Rejects null. Use the nullable setter to clear inTlsStackName.
         */
        public Builder setInternetworkingTlsStackName(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");

            this.inTlsStackName = name;
            return this;
        }

        public Builder setNullableInternetworkingTlsStackName(final CsObjectRecordName inTlsStackName) {
            this.inTlsStackName = inTlsStackName;
            return this;
        }

        public Builder delNullableInternetworkingTlsStackName(final CsObjectRecordName inTlsStackName) {
            return setNullableInternetworkingTlsStackName(null);
        }

        public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
            return PbOptional.ofNullable(inFilterName);
        }

        /**
         * Sets inFilterName. An empty optional clears it, and a null optional is rejected.
         */
        public Builder setNetworkPeerWhitelistName(final PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            this.inFilterName = name.orElse(null);
            return this;
        }

        /**
         * Rejects null. Use setNullableNetworkPeerWhitelistName or
         * delNullableNetworkPeerWhitelistName to clear inFilterName.
         */
        public Builder setNetworkPeerWhitelistName(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");

            this.inFilterName = name;
            return this;
        }

        public Builder setNullableNetworkPeerWhitelistName(final CsObjectRecordName inFilterName) {
            this.inFilterName = inFilterName;
            return this;
        }

        public Builder delNullableNetworkPeerWhitelistName() {
            return setNullableNetworkPeerWhitelistName(null);
        }

        /**
         * Rejects null so that the built instance's hashCode and equals can use unknownOptions
         * directly.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public InterprocessCommunicationServerOptions build() {
            return new InterprocessCommunicationServerOptions(this);
        }

        @Override
        public String toString() {
            // Builds a fresh instance on each call just to render it.
            return build().toString();
        }
    }

    /**
     * Each constant's string becomes its store address. restore deletes all three addresses from
     * the unknown remainder, and store() writes each set name back under the same address. Adding
     * a field takes a constant here plus matching code in restore, store, equals and hashCode.
     */
    public enum Values implements PbStoreField {
        NETWORK_CONTROLLER_NAME("networkControllerName"),
        IN_TLS_STACK_NAME("inTlsStackName"),
        IN_FILTER_NAME("inFilterName");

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
     * Would list nested stores this class maps. It has no constants, so restore strips no nested
     * stores.
     */
    public enum Stores implements PbStoreField {
        ;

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
}
