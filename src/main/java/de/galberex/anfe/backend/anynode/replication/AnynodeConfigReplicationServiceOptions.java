/*
 * An immutable pair of replication settings, an enabled flag and an initial direction, with a
 * mutable Builder for making changed copies. Settings round-trip through PbStore: store writes
 * both fields under the addresses from the Values enum, and restore reads them back into a fresh
 * builder. Any field that is missing, or a direction that does not parse, keeps the builder
 * default, which is disabled and PRIMARY_TO_REPLICA. The Builder's equals, hashCode and toString
 * each build a temporary instance and delegate to it.
 */
package de.galberex.anfe.backend.anynode.replication;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeConfigReplicationServiceOptions {
    /**
     * Holds the builder defaults, disabled and PRIMARY_TO_REPLICA, so it equals anything restored
     * from an empty store.
     */
    private static final AnynodeConfigReplicationServiceOptions DEFAULT_INSTANCE = new AnynodeConfigReplicationServiceOptions(Builder.newInstance());

    public static AnynodeConfigReplicationServiceOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnynodeConfigReplicationServiceOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean enabled;
    private final InitialReplicationDirection initialDirection;
    /**
     * Lazy hash cache, where 0 means not yet computed; a hash that really comes out as 0 is
     * recomputed on every call.
     */
    private int hash;

    /**
     * Copies the builder's fields, so later changes to the builder do not reach this instance.
     */
    private AnynodeConfigReplicationServiceOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.enabled = builder.enabled;
        this.initialDirection = builder.initialDirection;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public InitialReplicationDirection getInitialDirection() {
        return initialDirection;
    }

    /**
     * Keys come from Values, so restore must use the same addresses to read these entries back.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        storeBuilder.setValue(Values.INITIAL_DIRECTION.getAddress(), initialDirection);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computes 31 * (31 + hash of enabled) + hash of direction on the first call and caches it in
     * hash.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + initialDirection.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeConfigReplicationServiceOptions)) {
            return false;
        }
        final AnynodeConfigReplicationServiceOptions other = (AnynodeConfigReplicationServiceOptions)obj;
        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // checks are skipped; when either cache is still 0 the fields decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (enabled != other.enabled) {
            return false;
        }
        // initialDirection is never null here, because the default constructor sets it, the setter
        // rejects null and copies come from built instances.
        if (!initialDirection.equals(other.initialDirection)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnynodeConfigReplicationServiceOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from defaults and overrides a field only when the store yields a value for it; a
         * direction string matching no constant, such as "sideways", leaves PRIMARY_TO_REPLICA in
         * place.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            final PbOptional<InitialReplicationDirection> initialDirection = InitialReplicationDirection.fromString(store.getValue(Values.INITIAL_DIRECTION.getAddress()));
            if (initialDirection.isPresent()) {
                builder.setInitialDirection(initialDirection.get());
            }
            return builder;
        }

        private boolean enabled;
        private InitialReplicationDirection initialDirection;

        /**
         * enabled is left at Java's false, so a new builder is disabled.
         */
        private Builder() {
            this.initialDirection = InitialReplicationDirection.PRIMARY_TO_REPLICA;
        }

        /**
         * Copying from a built instance keeps the non-null direction invariant.
         */
        private Builder(AnynodeConfigReplicationServiceOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.enabled = source.enabled;
            this.initialDirection = source.initialDirection;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public InitialReplicationDirection getInitialDirection() {
            return initialDirection;
        }

        public Builder setInitialDirection(InitialReplicationDirection initialDirection) {
            PbArguments.checkNotNull(initialDirection, "initialDirection");
            this.initialDirection = initialDirection;
            return this;
        }

        public AnynodeConfigReplicationServiceOptions build() {
            return new AnynodeConfigReplicationServiceOptions(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new instance, so builders, unlike built options, never cache their
         * hash.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof AnynodeConfigReplicationServiceOptions.Builder)) {
                return false;
            }
            final AnynodeConfigReplicationServiceOptions.Builder other = (AnynodeConfigReplicationServiceOptions.Builder)obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * The address strings "enabled" and "initialDirection" are the keys in stored data; renaming
     * one stops restore from finding values written under the old key.
     */
    private static enum Values implements PbStoreField {
        ENABLED("enabled"),
        INITIAL_DIRECTION("initialDirection");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
