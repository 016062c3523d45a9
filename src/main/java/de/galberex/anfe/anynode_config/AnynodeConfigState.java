package de.galberex.anfe.anynode_config;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Specifies the state of the Anynode config.
 */
public final class AnynodeConfigState {

    public static AnynodeConfigState getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from an empty builder: committed is absent and both flags are false. Declared after
     * the getter, but static initialisation order only depends on field order, and this is the
     * sole static field.
     */
    private static final AnynodeConfigState DEFAULT_INSTANCE = new AnynodeConfigState(Builder.newInstance());

    /**
     * A store lacking any of the three addresses restores that value as its builder default
     * (absent, false, false) rather than failing.
     */
    public static AnynodeConfigState restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null; an empty Optional means the committed state is unknown, which is distinct from
     * false.
     */
    private final PbOptional<Boolean> committed;
    private final boolean commitProtection;
    private final boolean replica;
    /**
     * Lazily cached hash; zero means not yet computed. The race on first computation is harmless
     * because every thread computes the same value.
     */
    private int hash;

    private AnynodeConfigState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.committed = builder.committed;
        this.commitProtection = builder.commitProtection;
        this.replica = builder.replica;
    }

    /**
     * The committed state.
     * 
     * @return <code>true</code>, when the config is committed, otherwise
     *         <code>false</code>
     */
    public PbOptional<Boolean> getCommitted() {
        return this.committed;
    }

    /**
     * Whether commit protection is enabled.
     * 
     * @return <code>true</code>, when commit protection is enabled, otherwise
     *         <code>false</code>
     */
    public boolean isCommitProtection() {
        return this.commitProtection;
    }

    /**
     * Whether the system is a replica.
     * 
     * @return <code>true</code>, when the system is a replica, otherwise <code>false</code>
     */
    public boolean isReplica() {
        return this.replica;
    }

    /**
     * Stores the object into a store.
     * 
     * @return the store
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only a present committed value is written, so restore() on this store gives back an
        // empty Optional rather than false.
        if (this.committed.isPresent()) {
            storeBuilder.setValueBool(Values.COMMITTED.getAddress(), this.committed.get());
        }
        storeBuilder.setValueBool(Values.COMMIT_PROTECTION.getAddress(), this.commitProtection);
        storeBuilder.setValueBool(Values.REPLICA.getAddress(), this.replica);

        return storeBuilder.build();
    }

    /**
     * Creates a new builder, initialized with this object's values.
     * 
     * @return the builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // A state whose real hash is zero is recomputed on every call; the result is still
        // correct.
        if (result == 0) { // not initialized
            final int prime = 31;
            result = 1;
            result = prime * result + this.committed.hashCode();
            result = prime * result + Booleans.hashCode(this.commitProtection);
            result = prime * result + Booleans.hashCode(this.replica);
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeConfigState)) {
            return false;
        }

        final AnynodeConfigState other = (AnynodeConfigState) obj;
        // Uses the cached hashes as a shortcut only when both are already computed; otherwise it
        // falls through to the field comparison, so equals never forces a hash computation.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.committed.equals(other.committed)) {
            return false;
        }
        if (this.commitProtection != other.commitProtection) {
            return false;
        }
        if (this.replica != other.replica) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so it shows committed only when present.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeConfigState source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // The Optional overload is used to keep the builder's empty default when the address
            // is missing.
            PbOptional<Boolean> committed = store.getValueBool(Values.COMMITTED.getAddress());
            if (committed.isPresent()) {
                builder.setCommitted(committed);
            }
            PbOptional<Boolean> commitProtection = store.getValueBool(Values.COMMIT_PROTECTION.getAddress());
            if (commitProtection.isPresent()) {
                builder.setCommitProtection(commitProtection.get());
            }
            PbOptional<Boolean> replica = store.getValueBool(Values.REPLICA.getAddress());
            if (replica.isPresent()) {
                builder.setReplica(replica.get());
            }
            return builder;
        }

        private PbOptional<Boolean> committed;
        private boolean commitProtection;
        private boolean replica;

        private Builder() {
            this.committed = PbOptional.empty();
        }

        /**
         * Copies the fields directly, so a copied builder keeps an empty committed value as empty.
         */
        private Builder(final AnynodeConfigState source) {
            PbArguments.checkNotNull(source, "source");

            this.committed = source.committed;
            this.commitProtection = source.commitProtection;
            this.replica = source.replica;
        }

        /**
         * The committed state.
         * 
         * @return <code>true</code>, when the config is committed, otherwise
         *         <code>false</code>
         */
        public PbOptional<Boolean> getCommitted() {
            return this.committed;
        }

        /**
         * The committed state.
         * 
         * @param committed the committed state
         * @return this builder
         */
        public Builder setCommitted(final PbOptional<Boolean> committed) {
            // An empty Optional is accepted and resets committed to unknown; only a null Optional
            // is rejected.
            PbArguments.checkNotNull(committed, "committed");

            this.committed = committed;
            return this;
        }

        /**
         * The committed state.
         * 
         * @param committed the committed state
         * @return this builder
         */
        public Builder setCommitted(final Boolean committed) {
            // Optional.of is given the boxed value; a null Boolean is not turned into an empty
            // Optional by this method.
            return setCommitted(PbOptional.of(committed));
        }

        /**
         * The committed state.
         * 
         * @param committed the committed state
         * @return this builder
         */
        public Builder setCommitted(final boolean committed) {
            return setCommitted(Boolean.valueOf(committed));
        }

        /**
         * Whether commit protection is enabled.
         * 
         * @return <code>true</code>, when commit protection is enabled, otherwise
         *         <code>false</code>
         */
        public boolean isCommitProtection() {
            return this.commitProtection;
        }

        /**
         * Whether commit protection is enabled.
         * 
         * @param commitProtection <code>true</code>, when commit protection is
         *        enabled, otherwise <code>false</code>
         * @return this builder
         */
        public Builder setCommitProtection(final boolean commitProtection) {
            this.commitProtection = commitProtection;
            return this;
        }

        /**
         * Whether the system is a replica.
         * 
         * @return <code>true</code>, when the system is a replica, otherwise <code>false</code>
         */
        public boolean isReplica() {
            return this.replica;
        }

        /**
         * Whether the system is a replica.
         * 
         * @param replica <code>true</code>, when the system is a replica, otherwise
         *        <code>false</code>
         * @return this builder
         */
        public Builder setReplica(final boolean replica) {
            this.replica = replica;
            return this;
        }

        /**
         * Builds the object.
         * 
         * @return the object
         */
        public AnynodeConfigState build() {
            return new AnynodeConfigState(this);
        }

        /**
         * Stores the object into a store.
         * 
         * @return the store
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builder equality and hash are defined by the state it would build, so two builders
            // holding the same values are equal; each call builds a new state object.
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

    /**
     * The enum names the store addresses; renaming an address string changes the stored format and
     * breaks restoring older stores.
     */
    private static enum Values implements PbStoreField {
        COMMITTED("committed"),
        COMMIT_PROTECTION("commitProtection"),
        REPLICA("replica");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

}
