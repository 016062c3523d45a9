/*
 * Holds an optional backendStackName record name and a store of options this class does not model,
 * as an immutable value built through the nested Builder. Builder.restore copies a PbStore,
 * deletes every address listed in Values and Stores from the copy so that the rest becomes
 * unknownOptions, and parses the backendStackName value into a CsObjectRecordName. store() goes
 * the other way: it writes the name under its Values address when the name is set and then merges
 * the unknown remainder back in.
 */
package de.galberex.xzwo.commons.java.in.map;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class NetworkMappingOptions {
    /**
     * Built once with no backend stack name and an empty unknownOptions store, and shared by every
     * caller of getDefaultInstance.
     */
    private final static NetworkMappingOptions DEFAULT_INSTANCE = Builder.newInstance().build();

    public static NetworkMappingOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static NetworkMappingOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Null means unset. getBackendStackName wraps it in a PbOptional, while the nullable accessors
     * expose the raw reference.
     */
    private final CsObjectRecordName backendStackName;
    /**
     * Never null, because the Builder starts it at PbStore.getEmptyInstance() and
     * setUnknownOptions rejects null. hashCode and equals rely on this by using it without a null
     * check.
     */
    private final PbStore unknownOptions;

    private NetworkMappingOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies the builder's current references, so later setter calls on that builder do not
        // affect this instance.
        this.backendStackName = builder.backendStackName;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getBackendStackName() {
        return PbOptional.ofNullable(backendStackName);
    }

    public boolean hasNullableBackendStackName() {
        return (backendStackName != null);
    }

    public CsObjectRecordName getNullableBackendStackName() {
        return backendStackName;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * The name is written only when it is set, so an unset name leaves its address empty in the
     * result.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (hasNullableBackendStackName()) {
            storeBuilder.setValue(Values.BACKEND_STACK_NAME.getAddress(), getNullableBackendStackName());
        }
        // When unknownOptions came from restore, it holds no backendStackName entry, because
        // restore deleted that address, so this merge adds only the other entries.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Starts at 1 and folds in each field with multiplier 31. With no name and an
        // unknownOptions hash h, the result is 31 * 31 + h = 961 + h. It uses the same two fields
        // as equals, so equal instances get equal hashes.
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((backendStackName == null) ? 0 : backendStackName.hashCode());
        result = (prime * result) + unknownOptions.hashCode();
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // The class is final, so instanceof admits only this exact type and equals stays
        // symmetric.
        if (!(obj instanceof NetworkMappingOptions)) {
            return false;
        }
        final NetworkMappingOptions other = (NetworkMappingOptions) obj;
        if (backendStackName == null) {
            if (other.backendStackName != null) {
                return false;
            }
        } else if (!backendStackName.equals(other.backendStackName)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form that store() produces rather than listing the fields.
        return store(false, false).toString();
    }

    /**
     * Mutable and not synchronised. Each build() captures the current field references in a new
     * immutable instance.
     */
    public static final class Builder {
        private CsObjectRecordName backendStackName;

        private PbStore unknownOptions;

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkMappingOptions source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a full copy of the input and deletes each known address from it, so the
            // copy ends up holding only entries this class does not model.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final NetworkMappingOptions.Values field : NetworkMappingOptions.Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Stores declares no constants, so this loop deletes nothing.
            for (final NetworkMappingOptions.Stores field : NetworkMappingOptions.Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // Reads from the original store, because the stripped copy no longer holds this
            // address. The name is set only when fromString yields a value; otherwise the
            // builder's null default stays.
            final PbOptional<CsObjectRecordName> backendStackName =
                            CsObjectRecordName.fromString(store.getValue(NetworkMappingOptions.Values.BACKEND_STACK_NAME.getAddress()));
            if (backendStackName.isPresent()) {
                builder.setNullableBackendStackName(backendStackName.orElse(null));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private Builder() {
            super();

            this.unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(final NetworkMappingOptions source) {
            super();

            PbArguments.checkNotNull(source, "source");

            this.backendStackName = source.backendStackName;

            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getBackendStackName() {
            return PbOptional.ofNullable(backendStackName);
        }

        /**
         * An empty optional clears the name, and a null optional is rejected.
         */
        public Builder setBackendStackName(final PbOptional<CsObjectRecordName> name) {
            PbArguments.checkNotNull(name, "name");

            this.backendStackName = name.orElse(null);
            return this;
        }

        /**
         * Rejects null. Use setNullableBackendStackName or delNullableBackendStackName to clear
         * the name.
         */
        public Builder setBackendStackName(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");

            this.backendStackName = name;
            return this;
        }

        public Builder setNullableBackendStackName(final CsObjectRecordName backendStackName) {
            this.backendStackName = backendStackName;
            return this;
        }

        public Builder delNullableBackendStackName() {
            return setNullableBackendStackName(null);
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        public NetworkMappingOptions build() {
            return new NetworkMappingOptions(this);
        }

        @Override
        public String toString() {
            // Builds a fresh instance on each call just to render it.
            return build().toString();
        }
    }

    /**
     * Each constant's string becomes its store address. restore deletes all of these addresses
     * from the unknown remainder, and store() writes the name back under the same address.
     */
    public enum Values implements PbStoreField {
        BACKEND_STACK_NAME("backendStackName");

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
