/*
 * Holds the three integer parts of a version reported in reply to a version query and converts
 * them to and from a PbStore. An immutable result is made only through its Builder: from three
 * explicit numbers, as a copy of an existing result, or by reading a store in which all three
 * addresses must be present. store() writes each number as an int under the address from the
 * Values enum, and restore reads those same addresses back, so the two stay symmetric as long as
 * both go through the enum. Equality and hashing cover exactly the three numbers, and the hash is
 * cached after first use.
 */
package de.galberex.anynodeucma.ipc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UcmaIpcTelucmaGetVersionResult {

    /**
     * This enumeration contains all leaf {@link StoreField}s which are valid for {@link UcmaIpcTelucmaGetVersionResult}.
     */
    private static enum Values implements PbStoreField {
        // @formatter:off

        UCMA_VERSION_MAJOR("ucmaVersionMajor"),
        UCMA_VERSION_MINOR("ucmaVersionMinor"),
        UCMA_VERSION_RELEASE("ucmaVersionRelease");

        // @formatter:on

        private final PbStoreAddress address;

        /**
         * Turns the key text into a store address once per constant, so store() and restore()
         * share the same address objects; a null key is rejected by the not-null check while the
         * enum loads.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Fails with PbRestorationException when any of the three addresses is missing; otherwise the
     * result equals one built directly from the same three numbers.
     */
    public static UcmaIpcTelucmaGetVersionResult restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * The three parts are kept exactly as given; no range is enforced, so zero or negative values
     * pass through build() and store() unchanged.
     */
    private final int ucmaVersionMajor;
    private final int ucmaVersionMinor;
    private final int ucmaVersionRelease;
    /**
     * Cached hash code where zero means not yet computed, so a result whose computed hash is
     * itself zero is recomputed on every call; only hashCode writes this field.
     */
    private int hash;

    private UcmaIpcTelucmaGetVersionResult(Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.ucmaVersionMajor = builder.ucmaVersionMajor;
        this.ucmaVersionMinor = builder.ucmaVersionMinor;
        this.ucmaVersionRelease = builder.ucmaVersionRelease;
    }

    public int getUcmaVersionMajor() {
        return ucmaVersionMajor;
    }

    public int getUcmaVersionMinor() {
        return ucmaVersionMinor;
    }

    public int getUcmaVersionRelease() {
        return ucmaVersionRelease;
    }

    /**
     * Each value is written with setValueInt under its Values address, and restore() reads exactly
     * these three addresses, so adding a field needs a matching change in both places.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueInt(Values.UCMA_VERSION_MAJOR.getAddress(), ucmaVersionMajor);
        storeBuilder.setValueInt(Values.UCMA_VERSION_MINOR.getAddress(), ucmaVersionMinor);
        storeBuilder.setValueInt(Values.UCMA_VERSION_RELEASE.getAddress(), ucmaVersionRelease);
        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with this result's numbers; changing that builder never changes
     * this instance, whose fields are final.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // Standard 31-based combination in the order major, minor, release: for 1, 2, 3 it
            // gives 31*1+1=32, then 32*31+2=994, then 994*31+3=30817.
            final int prime = 31;
            result = 1;
            result = prime * result + ucmaVersionMajor;
            result = prime * result + ucmaVersionMinor;
            result = prime * result + ucmaVersionRelease;
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UcmaIpcTelucmaGetVersionResult)) {
            return false;
        }
        final UcmaIpcTelucmaGetVersionResult other = (UcmaIpcTelucmaGetVersionResult) obj;

        // Shortcut that applies only when both hashes are already cached: differing cached hashes
        // prove inequality, while a zero on either side falls through to the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (ucmaVersionMajor != other.ucmaVersionMajor) {
            return false;
        }

        if (ucmaVersionMinor != other.ucmaVersionMinor) {
            return false;
        }

        if (ucmaVersionRelease != other.ucmaVersionRelease) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store's text, so it shows the same addresses and values that
        // store() writes.
        return store().toString();
    }

    public static final class Builder {

        /**
         * Every builder holds all three numbers from the start, so build() never fails for want of
         * a value.
         */
        public static Builder newInstance(int ucmaVersionMajor, int ucmaVersionMinor, int ucmaVersionRelease) {
            return new Builder(ucmaVersionMajor, ucmaVersionMinor, ucmaVersionRelease);
        }

        public static Builder copyOf(UcmaIpcTelucmaGetVersionResult source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // for each value addressed within the store:
            // do check the presence of this at first.
            // we propagate an exception in any case, if one of this values is not present.
            // so we store every result here in local variables.

            final PbOptional<Integer> ucmaVersionMajor = store.getValueInt(Values.UCMA_VERSION_MAJOR.getAddress());
            // Presence is checked in the order major, minor, release, so the exception names the
            // first missing address in that order, even if later ones are missing too.
            if (!ucmaVersionMajor.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.UCMA_VERSION_MAJOR.getAddress());
            }
            final PbOptional<Integer> ucmaVersionMinor = store.getValueInt(Values.UCMA_VERSION_MINOR.getAddress());
            if (!ucmaVersionMinor.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.UCMA_VERSION_MINOR.getAddress());
            }
            final PbOptional<Integer> ucmaVersionRelease = store.getValueInt(Values.UCMA_VERSION_RELEASE.getAddress());
            if (!ucmaVersionRelease.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.UCMA_VERSION_RELEASE.getAddress());
            }

            // only if all mandatory addresses are really present, we start with restoration.
            final Builder builder = newInstance(ucmaVersionMajor.get(), ucmaVersionMinor.get(), ucmaVersionRelease.get());

            return builder;
        }

        private int ucmaVersionMajor;
        private int ucmaVersionMinor;
        private int ucmaVersionRelease;

        /**
         * Goes through the public setters, which only assign, so this matches setting the fields
         * directly.
         */
        private Builder(int ucmaVersionMajor, int ucmaVersionMinor, int ucmaVersionRelease) {
            super();
            setUcmaVersionMajor(ucmaVersionMajor);
            setUcmaVersionMinor(ucmaVersionMinor);
            setUcmaVersionRelease(ucmaVersionRelease);
        }

        private Builder(UcmaIpcTelucmaGetVersionResult source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.ucmaVersionMajor = source.ucmaVersionMajor;
            this.ucmaVersionMinor = source.ucmaVersionMinor;
            this.ucmaVersionRelease = source.ucmaVersionRelease;
        }

        public int getUcmaVersionMajor() {
            return ucmaVersionMajor;
        }

        public Builder setUcmaVersionMajor(int ucmaVersionMajor) {
            this.ucmaVersionMajor = ucmaVersionMajor;
            return this;
        }

        public int getUcmaVersionMinor() {
            return ucmaVersionMinor;
        }

        public Builder setUcmaVersionMinor(int ucmaVersionMinor) {
            this.ucmaVersionMinor = ucmaVersionMinor;
            return this;
        }

        public int getUcmaVersionRelease() {
            return ucmaVersionRelease;
        }

        public Builder setUcmaVersionRelease(int ucmaVersionRelease) {
            this.ucmaVersionRelease = ucmaVersionRelease;
            return this;
        }

        /**
         * Each call creates a new immutable result from the builder's current numbers; later
         * setter calls do not affect results already built.
         */
        public UcmaIpcTelucmaGetVersionResult build() {
            return new UcmaIpcTelucmaGetVersionResult(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh result on each call, so the hash follows the builder's current values
            // and changes after any setter; a builder held in a hash-based collection must not be
            // modified.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof UcmaIpcTelucmaGetVersionResult.Builder)) {
                return false;
            }
            final UcmaIpcTelucmaGetVersionResult.Builder other = (UcmaIpcTelucmaGetVersionResult.Builder) obj;

            // Two builders are equal when their current numbers are equal; a builder is never
            // equal to a built result, because the type check requires another Builder.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
