package de.galberex.anfe.crypt;

import org.eclipse.jdt.annotation.NonNull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cert.CertKeyInfo;

/**
 * Response for getting private key information.
 */
public final class GetPrivateKeyInfoResponseData {
    /** Stores for this proto buffer. */
    private enum Stores implements PbStoreField {
        /** Key information. */
        KEY_INFO("keyInfo"); //$NON-NLS-1$

        /** {@link StoreAddress} of enum items. */
        private final PbStoreAddress address;

        /**
         * Enum constructor.
         *
         * @param address {@link #address}.
         */
        @SuppressWarnings("null")
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            this.address = PbStoreAddress.newInstance(address);
        }

        /** {@inheritDoc} */
        @Override
        @SuppressWarnings("null")
        public PbStoreAddress getAddress() {
            return address;
        }
    }


    /** Key Information. */
    @SuppressWarnings("null")
    private final @NonNull CertKeyInfo keyInfo;


    // Constructors and Factory Methods

    /**
     * @return Returns a new {@link GetPrivateKeyInfoResponseData}-object from
     *         {@code store}.
     * @param store {@link Store}.
     * @throws PbRestorationException Thrown if a field contained in {@code store} cannot be restored.
     */
    public static @NonNull GetPrivateKeyInfoResponseData restore(@NonNull PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Immutable message constructor.
     *
     * @param builder {@link Builder}.
     */
    private GetPrivateKeyInfoResponseData(@NonNull Builder builder) {
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$
        // The builder has already rejected a null value, so keyInfo is never null here.
        this.keyInfo = builder.keyInfo;
    }


    // Methods

    /**
     * @return Returns the key information.
     */
    @SuppressWarnings("null")
    public @NonNull CertKeyInfo getKeyInfo() {
        return keyInfo;
    }

    /**
     * @return Returns the {@link Store}-object of this message.
     */
    public @NonNull PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The value is written under the same "keyInfo" address that Builder.restore reads, so the
        // message survives a store/restore round trip.
        storeBuilder.setStore(Stores.KEY_INFO.getAddress(), keyInfo.store());
        return storeBuilder.build();
    }

    /**
     * @return Returns a new {@link Builder}-object copied from this immutable message.
     */
    @SuppressWarnings("null")
    public @NonNull Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Unlike the request message, this hash is not cached; it is recomputed on every call from
        // keyInfo.
        final int prime = 31;
        int result = 1;
        // Example: with a keyInfo hash of 7 the result is 31 * 1 + 7 = 38.
        result = prime * result + keyInfo.hashCode();
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GetPrivateKeyInfoResponseData)) return false;
        GetPrivateKeyInfoResponseData other = (GetPrivateKeyInfoResponseData) obj;
        // Equality depends only on keyInfo, which matches hashCode, so equal messages always hash
        // alike.
        if (!keyInfo.equals(other.keyInfo)) return false;

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The text form is the serialised store, so two messages with equal content print the
        // same.
        return store().toString();
    }


    /**
     * Builder for immutable versions of {@link GetPrivateKeyInfoResponseData}.
     */
    public static final class Builder {
        /** Key Information. */
        @SuppressWarnings("null")
        private @NonNull CertKeyInfo keyInfo;


        // Constructors and Factory Methods

        /**
         * @return Returns a new {@link Builder}-object for a new immutable message initialised with {@code keyInfo}.
         * @param keyInfo {@link #keyInfo}.
         */
        public static @NonNull Builder newInstance(@NonNull CertKeyInfo keyInfo) {
            return new Builder(keyInfo);
        }

        /**
         * @return Returns a new {@link Builder}-object for a new immutable message initialised with values copied from {@code source}.
         * @param source {@link GetPrivateKeyInfoResponseData}.
         */
        public static @NonNull Builder copyOf(@NonNull GetPrivateKeyInfoResponseData source) {
            return new Builder(source);
        }

        /**
         * @return Returns a new {@link Builder}-object for a new immutable message initialised with values restored from {@code store}.
         * @param store {@link Store}.
         * @throws PbRestorationException Thrown if a field contained in {@code store} cannot be restored.
         */
        public static @NonNull Builder restore(@NonNull PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

            PbOptional<PbStore> keyInfoStore = store.getStore(Stores.KEY_INFO.getAddress());
            // A store without "keyInfo" is rejected, so a restored message never has a null field.
            if (!keyInfoStore.isPresent()) throw PbRestorationException.newMissingAddressInstance(Stores.KEY_INFO.getAddress());

            Builder builder = newInstance(CertKeyInfo.restore(keyInfoStore.get()));

            return builder;
        }

        /**
         * Builder constructor.
         *
         * @param keyInfo {@link #keyInfo}.
         */
        private Builder(@NonNull CertKeyInfo keyInfo) {
            // Uses the setter so the null check applies during construction too.
            setKeyInfo(keyInfo);
        }

        /**
         * Builder Copy-Constructor.
         *
         * @param source {@link GetPrivateKeyInfoResponseData}.
         */
        @SuppressWarnings("null")
        private Builder(@NonNull GetPrivateKeyInfoResponseData source) {
            PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$

            // The reference is shared with the immutable source; later setKeyInfo calls replace it
            // without touching the source.
            keyInfo = source.keyInfo;
        }


        // Methods

        /**
         * @return Returns the key information.
         */
        public @NonNull CertKeyInfo getKeyInfo() { return keyInfo; }

        /**
         * @return Returns {@code this}.
         * @param keyInfo {@link #keyInfo}.
         */
        public @NonNull Builder setKeyInfo(@NonNull CertKeyInfo keyInfo) {
            PbArguments.checkNotNull(keyInfo, "keyInfo"); //$NON-NLS-1$

            this.keyInfo = keyInfo;

            return this;
        }

        /**
         * @return Returns a new immutable {@link GetPrivateKeyInfoResponseData}-object from
         *         {@code this}.
         */
        @SuppressWarnings("null")
        public @NonNull GetPrivateKeyInfoResponseData build() {
            return new GetPrivateKeyInfoResponseData(this);
        }

        /**
         * @return Returns a new {@link Store}-object from
         *         {@code this}.
         */
        @SuppressWarnings("null")
        public final @NonNull PbStore store() {
            return build().store();
        }

        /** {@inheritDoc} */
        @Override
        public final int hashCode() {
            // Builds a message on each call, so the result follows the builder's current state;
            // the builder is mutable, so do not keep it as a hash key while changing it.
            return build().hashCode();
        }

        /** {@inheritDoc} */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;

            // Compares the content that would be built, not builder identity.
            return build().equals(other.build());
        }

        /** {@inheritDoc} */
        @Override
        public final String toString() {
            return build().toString();
        }
    }
}
