/*
 * Represents a user as two optional parts, a list of dial-string records and a failover setting,
 * held in an immutable object that is built from a mutable nested Builder. store() writes each
 * present part as a sub-store under the address its Stores constant names, and Builder.restore
 * reads the same addresses back, so an absent part is left out in both directions. Equality,
 * hashing and toString all follow these two parts, and the builder's own equals, hashCode and
 * toString delegate to a freshly built instance.
 */
package de.galberex.anfe_ipcx.directories;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxUsrttelsipregUser {

    /**
     * Built from an empty builder, so both parts are absent; it is created once when the class
     * loads and shared through getDefaultInstance.
     */
    private static final AnfeIpcxUsrttelsipregUser DEFAULT_INSTANCE = new AnfeIpcxUsrttelsipregUser(Builder
        .newInstance());

    /**
     * Each constant's string is the key under which store() writes and restore() reads its part.
     * Changing one means stores written with the old key lose that part on restore, because a
     * missing address is treated as absent rather than as an error.
     */
    private enum Stores implements PbStoreField {
        DIAL_STRINGS("dialStrings"),
        FAILOVER("failover");
        
        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static AnfeIpcxUsrttelsipregUser getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxUsrttelsipregUser restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<AnfeIpcxUsrttelsipregRecordList> dialStrings;
    private final PbOptional<AnfeIpcxTelsipregFailover> failover;
    /**
     * Lazily cached hash code where 0 means not yet computed, so a value whose hash really is 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Takes over the builder's current field values; setters on the builder reassign its fields,
     * so later builder changes do not reach this instance. Only the builder itself is checked for
     * null.
     */
    public AnfeIpcxUsrttelsipregUser(final AnfeIpcxUsrttelsipregUser.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.dialStrings = builder.dialStrings;
        this.failover = builder.failover;
    }

    public PbOptional<AnfeIpcxUsrttelsipregRecordList> getDialStrings() {
        return this.dialStrings;
    }

    public PbOptional<AnfeIpcxTelsipregFailover> getFailover() {
        return this.failover;
    }

    /**
     * Writes only the parts that are present, so a user with both parts absent yields an empty
     * store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.dialStrings.isPresent()) {
            storeBuilder.setStore(Stores.DIAL_STRINGS.getAddress(), this.dialStrings.get().store());
        }
        if (this.failover.isPresent()) {
            storeBuilder.setStore(Stores.FAILOVER.getAddress(), this.failover.get().store());
        }
        return storeBuilder.build();
    }

    public AnfeIpcxUsrttelsipregUser.Builder newBuilder() {
        return AnfeIpcxUsrttelsipregUser.Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination over both parts in field order; the result is written
        // back only here, so hash stays 0 until the first call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.dialStrings.hashCode();
            result = prime * result + this.failover.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxUsrttelsipregUser)) {
            return false;
        }
        final AnfeIpcxUsrttelsipregUser other = (AnfeIpcxUsrttelsipregUser)obj;
        // Cached hashes are compared only when both sides have already computed one; equal objects
        // always have equal hashes, so a mismatch proves inequality without comparing the parts.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.dialStrings.equals(other.dialStrings)) {
            return false;
        }
        if (!this.failover.equals(other.failover)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnfeIpcxUsrttelsipregUser source) {
            return new Builder(source);
        }

        /**
         * Neither address is required, so a store with no matching keys yields a builder equal to
         * newInstance(). The dial-string part is rebuilt record by record through
         * AnfeIpcxUsrttelsipregRecordList.restore.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> dialStringsStore = store.getStore(Stores.DIAL_STRINGS.getAddress());
            if (dialStringsStore.isPresent()) {
                builder.setDialStrings(AnfeIpcxUsrttelsipregRecordList.restore(dialStringsStore.get()));
            }
            final PbOptional<PbStore> failoverStore = store.getStore(Stores.FAILOVER.getAddress());
            if (failoverStore.isPresent()) {
                builder.setFailover(AnfeIpcxTelsipregFailover.restore(failoverStore.get()));
            }
            return builder;
        }

        private PbOptional<AnfeIpcxUsrttelsipregRecordList> dialStrings;
        private PbOptional<AnfeIpcxTelsipregFailover> failover;

        private Builder() {
            this.dialStrings = PbOptional.empty();
            this.failover = PbOptional.empty();
        }

        /**
         * Starts from the source's values, so build() with no setter calls gives an instance equal
         * to source.
         */
        private Builder(final AnfeIpcxUsrttelsipregUser source) {
            PbArguments.checkNotNull(source, "source");
            this.dialStrings = source.dialStrings;
            this.failover = source.failover;
        }

        public PbOptional<AnfeIpcxUsrttelsipregRecordList> getDialStrings() {
            return this.dialStrings;
        }

        /**
         * Passing an empty PbOptional clears the part again.
         */
        public AnfeIpcxUsrttelsipregUser.Builder setDialStrings(final PbOptional<AnfeIpcxUsrttelsipregRecordList> dialStrings) {
            PbArguments.checkNotNull(dialStrings, "dialStrings");
            this.dialStrings = dialStrings;
            return this;
        }

        public AnfeIpcxUsrttelsipregUser.Builder setDialStrings(final AnfeIpcxUsrttelsipregRecordList dialStrings) {
            return this.setDialStrings(PbOptional.of(dialStrings));
        }

        public PbOptional<AnfeIpcxTelsipregFailover> getFailover() {
            return this.failover;
        }

        public AnfeIpcxUsrttelsipregUser.Builder setFailover(final PbOptional<AnfeIpcxTelsipregFailover> failover) {
            PbArguments.checkNotNull(failover, "failover");
            this.failover = failover;
            return this;
        }

        public AnfeIpcxUsrttelsipregUser.Builder setFailover(final AnfeIpcxTelsipregFailover failover) {
            return this.setFailover(PbOptional.of(failover));
        }

        public AnfeIpcxUsrttelsipregUser build() {
            return new AnfeIpcxUsrttelsipregUser(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a new instance on each call, so the result follows the current field values and
         * changes after any setter call.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AnfeIpcxUsrttelsipregUser.Builder)) {
                return false;
            }
            final AnfeIpcxUsrttelsipregUser.Builder other = (AnfeIpcxUsrttelsipregUser.Builder)obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}
