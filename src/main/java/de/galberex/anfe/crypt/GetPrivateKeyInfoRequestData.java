package de.galberex.anfe.crypt;

import org.eclipse.jdt.annotation.NonNull;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;

/**
 * Request for getting private key information.
 */
public final class GetPrivateKeyInfoRequestData {
    /** Stores for this proto buffer. */
    private enum Stores implements PbStoreField {
        /** Private key. */
        PRIVATE_KEY("privateKey"); //$NON-NLS-1$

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


    /** The private key. */
    @SuppressWarnings("null")
    private final @NonNull CryPkeyPrivate privateKey;

    /** Hash-code. */
    private int hash;


    // Constructors and Factory Methods

    /**
     * @return Returns a new {@link GetPrivateKeyInfoRequestData}-object from
     *         {@code store}.
     * @param store {@link Store}.
     * @throws PbRestorationException Thrown if a field contained in {@code store} cannot be restored.
     */
    public static @NonNull GetPrivateKeyInfoRequestData restore(@NonNull PbStore store) throws PbRestorationException {
        // Throws PbRestorationException if the "privateKey" address is absent or its content
        // cannot be restored as a CryPkeyPrivate.
        return Builder.restore(store).build();
    }

    /**
     * Immutable message constructor.
     *
     * @param builder {@link Builder}.
     */
    private GetPrivateKeyInfoRequestData(@NonNull Builder builder) {
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$
        // The builder has already rejected a null key, so this field is never null.
        this.privateKey = builder.privateKey;
    }


    // Methods

    /**
     * @return Returns the private key.
     */
    @SuppressWarnings("null")
    public @NonNull CryPkeyPrivate getPrivateKey() {
        return privateKey;
    }

    /**
     * @return Returns the {@link Store}-object of this message.
     */
    public @NonNull PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The key is written under the same "privateKey" address that Builder.restore reads, so
        // store() and restore() round-trip.
        storeBuilder.setStore(Stores.PRIVATE_KEY.getAddress(), privateKey.store());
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
        // The hash is computed lazily and cached; 0 means "not computed yet". If the real hash is
        // 0, it is simply recomputed on every call, which gives the same value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Example: with a key hash of 5 the result is 31 * 1 + 5 = 36.
            result = prime * result + privateKey.hashCode();
            hash = result;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GetPrivateKeyInfoRequestData)) return false;
        GetPrivateKeyInfoRequestData other = (GetPrivateKeyInfoRequestData) obj;
        // This shortcut uses only hashes already cached on both sides; equal objects always have
        // equal hashes, so differing cached values prove inequality.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;

        if (!privateKey.equals(other.privateKey)) return false;

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // toString serialises the whole message, private key included, through store().
        return store().toString();
    }


    /**
     * Builder for immutable versions of {@link GetPrivateKeyInfoRequestData}.
     */
    public static final class Builder {
        /** The private key. */
        @SuppressWarnings("null")
        private @NonNull CryPkeyPrivate privateKey;


        // Constructors and Factory Methods

        /**
         * @return Returns a new {@link Builder}-object for a new immutable message initialised with {@code privateKey}.
         * @param privateKey {@link #privateKey}.
         */
        public static @NonNull Builder newInstance(@NonNull CryPkeyPrivate privateKey) {
            return new Builder(privateKey);
        }

        /**
         * @return Returns a new {@link Builder}-object for a new immutable message initialised with values copied from {@code source}.
         * @param source {@link GetPrivateKeyInfoRequestData}.
         */
        public static @NonNull Builder copyOf(@NonNull GetPrivateKeyInfoRequestData source) {
            return new Builder(source);
        }

        /**
         * @return Returns a new {@link Builder}-object for a new immutable message initialised with values restored from {@code store}.
         * @param store {@link Store}.
         * @throws PbRestorationException Thrown if a field contained in {@code store} cannot be restored.
         */
        public static @NonNull Builder restore(@NonNull PbStore store) throws PbRestorationException {
            // A null store fails here rather than at the field lookup below.
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$

            PbOptional<PbStore> privateKeyStore = store.getStore(Stores.PRIVATE_KEY.getAddress());
            // The key is required; a store without it is rejected instead of producing a message
            // with a null key.
            if (!privateKeyStore.isPresent()) throw PbRestorationException.newMissingAddressInstance(Stores.PRIVATE_KEY.getAddress());

            Builder builder = newInstance(CryPkeyPrivate.restore(privateKeyStore.get()));

            return builder;
        }

        /**
         * Builder constructor.
         *
         * @param privateKey {@link #privateKey}.
         */
        private Builder(@NonNull CryPkeyPrivate privateKey) {
            // Goes through the setter so the constructor gets the same null check as later
            // updates.
            setPrivateKey(privateKey);
        }

        /**
         * Builder Copy-Constructor.
         *
         * @param source {@link GetPrivateKeyInfoRequestData}.
         */
        @SuppressWarnings("null")
        private Builder(@NonNull GetPrivateKeyInfoRequestData source) {
            PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$

            // The key reference is shared, not copied; the source is immutable, so only the
            // builder's own field can change later.
            privateKey = source.privateKey;
        }


        // Methods

        /**
         * @return Returns the private key.
         */
        public @NonNull CryPkeyPrivate getPrivateKey() { return privateKey; }

        /**
         * @return Returns {@code this}.
         * @param privateKey {@link #privateKey}.
         */
        public @NonNull Builder setPrivateKey(@NonNull CryPkeyPrivate privateKey) {
            PbArguments.checkNotNull(privateKey, "privateKey"); //$NON-NLS-1$

            this.privateKey = privateKey;

            return this;
        }

        /**
         * @return Returns a new immutable {@link GetPrivateKeyInfoRequestData}-object from
         *         {@code this}.
         */
        @SuppressWarnings("null")
        public @NonNull GetPrivateKeyInfoRequestData build() {
            return new GetPrivateKeyInfoRequestData(this);
        }

        /**
         * @return Returns a new {@link Store}-object from
         *         {@code this}.
         */
        @SuppressWarnings("null")
        public @NonNull PbStore store() {
            return build().store();
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            // hashCode and equals build a fresh message on each call, so they reflect the
            // builder's current key and change when setPrivateKey is called.
            return build().hashCode();
        }

        /** {@inheritDoc} */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;
            Builder other = (Builder) obj;

            // Two builders are equal when their current contents are equal, not only when they are
            // the same object.
            return build().equals(other.build());
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return build().toString();
        }
    }
}
