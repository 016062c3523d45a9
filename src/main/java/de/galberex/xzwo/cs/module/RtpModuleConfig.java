package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable config message with no known fields. Everything restored from a store is kept in
 * unknownOptions, so a restore followed by store() gives the same content back.
 */
public final class RtpModuleConfig {
    /**
     * Returns the default instance of this message.
     *
     * @return the default instance
     */
    public static RtpModuleConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Holds the empty store, so this default equals any config restored from an empty store.
     */
    private static final RtpModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Restores a message from the store.
     * The values of this message will be set to the values that can be found in the store.
     *
     * @param store the store to restore the values from (not {@code null})
     * @return a new message with the values restored from the store
     */
    public static RtpModuleConfig restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Unknown options.
     */
    private final PbStore unknownOptions;

    /**
     * Hash code of this message (lazily initialized).
     */
    private int hash;

    /**
     * Initializes a message.
     *
     * @param builder the builder to build from (not {@code null})
     */
    private RtpModuleConfig(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        // The store is shared rather than copied; this relies on PbStore being immutable once
        // built.
        unknownOptions = builder.unknownOptions;
    }

    // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 4 LINES
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Returns a store that represents this message.
     *
     * @return the store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Unknown options are merged into a new empty store. The second argument is passed as
        // true, which is the flag that governs how existing entries are handled by merge.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Returns a builder initialized with the attributes of this message.
     *
     * @return the new builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 9 LINES
    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // A computed hash of 0 looks the same as "not yet computed" and is computed again on each
        // call. This stays correct, only slower. The unsynchronized write is harmless because
        // every thread computes the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With a single field the result is 31 + unknownOptions.hashCode(). For example, a
            // store hash of 5 gives 36.
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 18 LINES
    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RtpModuleConfig)) {
            return false;
        }
        final RtpModuleConfig other = (RtpModuleConfig) obj;
        // Cached hashes are only compared when both exist; differing cached hashes prove the
        // messages are unequal without comparing the stores.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Text form is the stored form, so two equal configs print the same text.
        return store().toString();
    }

    /**
     * Builds instances of message.
     */
    public static final class Builder {
        /**
         * Returns a new empty builder.
         *
         * @return the new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder initialized with the attributes of the specified source.
         *
         * @param source the source to copy the attributes from (not {@code null})
         * @return the new builder
         */
        public static Builder copyOf(final RtpModuleConfig source) {
            return new Builder(source);
        }

        /**
         * Returns a new builder whose attributes are restored from the specified store.
         *
         * @param store the store to restore the attributes from (not {@code null})
         * @return the new builder
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // Values and Stores have no constants, so both loops do nothing and every entry in the
            // store ends up as an unknown option. If known fields are added to the enums, these
            // loops remove them here so they are not counted twice.
            for (final Values field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final Stores field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // The builder derived from the caller's store is built into a new store, so later
            // edits to that builder do not affect this one.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Unknown options.
         */
        private PbStore unknownOptions;

        /**
         * Initializes an empty builder instance.
         */
        private Builder() {
            // A new builder starts with the empty store and never with null; build() and the
            // message's equals and hashCode rely on this.
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Initializes a builder instance with the attributes of the specified source.
         *
         * @param source the source to copy the attributes from (not {@code null})
         */
        private Builder(final RtpModuleConfig source) {
            PbArguments.checkNotNull(source, "source");
            // Shares the immutable store of the source; no copy is made.
            unknownOptions = source.unknownOptions;
        }

        // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 4 LINES
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Rejecting null keeps the rule that unknownOptions is never null.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 3 LINES
        public RtpModuleConfig build() {
            return new RtpModuleConfig(this);
        }

        /**
         * Returns a store that represents this builder.
         *
         * @return the store
         */
        public PbStore store() {
            return build().store();
        }

        // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 3 LINES
        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            // A new message is built on every call, so the hash is never cached across builder
            // changes. Equal builders give equal hashes, as equals below requires.
            return build().hashCode();
        }

        // CHECKSTYLE IGNORE DesignForExtension FOR NEXT 4 LINES
        /** {@inheritDoc} */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Builders compare by the message they would currently build, so the result changes if
            // either builder is changed later.
            return build().equals(other.build());
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Lists all predefined field names in this message.
     */
    public enum Values implements PbStoreField {
        /**
         * Empty on purpose: this message declares no known value fields.
         */
        ;

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Addresses are parsed once, when the enum constant is created. A malformed address
            // would fail class initialization.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Lists all predefined store names in this message.
     */
    public enum Stores implements PbStoreField {
        /**
         * Empty on purpose: this message declares no known nested stores.
         */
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
