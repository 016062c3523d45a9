/*
 * Records the state of a license auto-update as an immutable value: whether it is active, how many
 * attempts have been made, and when the next attempt is due. Callers change a Builder through
 * setters and the increment and decrement helpers, then call build(). store writes the state into
 * a PbStore under the Values keys, and restore reads it back. Any key that cannot be read keeps
 * the Builder default: inactive, zero attempts, no next update. hashCode is cached on first use,
 * and equals uses the cached values to reject a mismatch early.
 */
package de.galberex.anfe.community_license_updater;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CommunityLicenseUpdaterStatus {

    /**
     * The default instance of community license updater status.
     */
    private static final CommunityLicenseUpdaterStatus DEFAULT_INSTANCE =
            new CommunityLicenseUpdaterStatus(Builder.newInstance());

    /**
     * Returns the default instance of a community license updater status.
     */
    public static CommunityLicenseUpdaterStatus getDefaultInstance() {
        // Built from a fresh Builder, so it is inactive, has zero attempts and has no next update.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores community license updater status from a store.
     */
    public static CommunityLicenseUpdaterStatus restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a new instance of community license updater status.
     */
    private CommunityLicenseUpdaterStatus(Builder builder) {
        // Copies the builder's current values; setters called on the builder later do not reach
        // this instance.
        PbArguments.checkNotNull(builder, "builder");

        active = builder.active;
        updateAttempts = builder.updateAttempts;
        nextUpdate = builder.nextUpdate;
    }

    /**
     * Returns whether an auto-update for the community license is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the number of update attempts done.
     */
    public PbIntUnsigned getUpdateAttempts() {
        return updateAttempts;
    }

    /**
     * Returns the date and time of the next license update attempt.
     */
    public PbOptional<DateTime> getNextUpdate() {
        return nextUpdate;
    }

    /**
     * Returns community license updater status as store.
     */
    public PbStore store() {
        // active and updateAttempts are always written, and nextUpdate only when present, so an
        // inactive status with zero attempts still produces a store with two entries.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Add active state to store.
        storeBuilder.setValueBool(Values.ACTIVE.getAddress(), active);

        // Add number of update attempts to store.
        storeBuilder.setValueInt(Values.UPDATE_ATTEMPTS.getAddress(), updateAttempts.intValue());

        // Add date and time of next update attempt to store.
        if (nextUpdate.isPresent()) {
            // Stores the DateTime object itself rather than an int; restore reads it back as text
            // through DateTime.fromString.
            storeBuilder.setValue(Values.NEXT_UPDATE.getAddress(), nextUpdate.get());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new builder of community license updater status initialized with the values of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash of 0 means "not computed yet", as in the options class; the fields are final, so
        // a cached value never goes stale.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;
            result = prime * result + Booleans.hashCode(active);
            result = prime * result + updateAttempts.hashCode();
            result = prime * result + nextUpdate.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CommunityLicenseUpdaterStatus))
            return false;
        CommunityLicenseUpdaterStatus other = (CommunityLicenseUpdaterStatus) obj;
        // Differing cached hashes prove inequality early; when either hash is still 0, the fields
        // are compared one by one.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (active != other.active)
            return false;
        if (!updateAttempts.equals(other.updateAttempts))
            return false;
        if (!nextUpdate.equals(other.nextUpdate))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Unlike the options class, there is no defaults flag here, so the text always shows
        // active and updateAttempts.
        return store().toString();
    }

    /**
     * Keys for accessing values in a store.
     */
    private static enum Values implements PbStoreField {

        /**
         * Store key names shared by store and restore; renaming one leaves that field unreadable
         * in stores written with the old name.
         */
        ACTIVE("active"),

        UPDATE_ATTEMPTS("updateAttempts"),

        NEXT_UPDATE("nextUpdate");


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

    private final boolean active;

    private final PbIntUnsigned updateAttempts;

    private final PbOptional<DateTime> nextUpdate;

    /**
     * Lazily filled cache for hashCode; 0 marks it as empty.
     */
    private int hash;

    /**
     * Mutable builder that starts inactive, with zero attempts and no next update; the setters
     * return this for chaining.
     */
    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CommunityLicenseUpdaterStatus source) {
            return new Builder(source);
        }

        /**
         * Each of the three keys is read on its own, so a store that has only some of them still
         * restores those and leaves the rest at the Builder defaults.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // If the key is missing, the boolean field keeps its Java default of false.
            PbOptional<Boolean> active = store.getValueBool(Values.ACTIVE.getAddress());
            if (active.isPresent()) {
                builder.setActive(active.get());
            }

            // The stored int is converted with PbIntUnsigned.fromInt; when that yields nothing,
            // the count stays at 0.
            PbOptional<PbIntUnsigned> updateAttempts = PbIntUnsigned.fromInt(store.getValueInt(Values.UPDATE_ATTEMPTS.getAddress()));
            if (updateAttempts.isPresent()) {
                builder.setUpdateAttempts(updateAttempts.get());
            }

            // The stored value is parsed as text; a missing or unparsable value leaves nextUpdate
            // empty.
            PbOptional<DateTime> nextUpdate = DateTime.fromString(store.getValue(Values.NEXT_UPDATE.getAddress()));
            if (nextUpdate.isPresent()) {
                // The optional is passed as a whole because it has just been checked to be
                // present.
                builder.setNextUpdate(nextUpdate);
            }

            return builder;
        }

        private Builder() {
            // Nothing to do here.
        }

        /**
         * Takes the source's values as they are, so the builder starts equal to the source and
         * build() without changes yields an equal instance.
         */
        private Builder(CommunityLicenseUpdaterStatus source) {
            PbArguments.checkNotNull(source, "source");

            active = source.active;
            updateAttempts = source.updateAttempts;
            nextUpdate = source.nextUpdate;
        }

        public boolean isActive() {
            return active;
        }

        public Builder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public PbIntUnsigned getUpdateAttempts() {
            return updateAttempts;
        }

        public Builder setUpdateAttempts(PbIntUnsigned updateAttempts) {
            PbArguments.checkNotNull(updateAttempts, "updateAttempts");

            this.updateAttempts = updateAttempts;

            return this;
        }

        /**
         * Convenience overload that converts a plain int with PbIntUnsigned.valueOf before the
         * null-checked setter stores it.
         */
        public Builder setUpdateAttempts(int updateAttempts) {
            return setUpdateAttempts(PbIntUnsigned.valueOf(updateAttempts));
        }

        /**
         * Adds 1 only when PbIntegers.isAddOk accepts the sum; otherwise the count stays unchanged
         * instead of wrapping. Example: 2 becomes 3.
         */
        public Builder incrementUpdateAttempts() {
            if (PbIntegers.isAddOk(updateAttempts.intValue(), 1)) {
                updateAttempts = PbIntUnsigned.valueOf(updateAttempts.intValue() + 1);
            }

            return this;
        }

        /**
         * Subtracts 1 only while the count is above 0, so it never goes below zero. Example: 3
         * becomes 2, while 0 stays 0.
         */
        public Builder decrementUpdateAttempts() {
            if (updateAttempts.intValue() > 0) {
                updateAttempts = PbIntUnsigned.valueOf(updateAttempts.intValue() - 1);
            }

            return this;
        }

        public PbOptional<DateTime> getNextUpdate() {
            return nextUpdate;
        }

        /**
         * Accepts an empty PbOptional, which clears a next update that was scheduled before; only
         * a null reference is rejected.
         */
        public Builder setNextUpdate(PbOptional<DateTime> nextUpdate) {
            PbArguments.checkNotNull(nextUpdate, "nextUpdate");

            this.nextUpdate = nextUpdate;

            return this;
        }

        /**
         * Wraps the DateTime with PbOptional.of and delegates to the optional setter.
         */
        public Builder setNextUpdate(DateTime nextUpdate) {
            return setNextUpdate(PbOptional.of(nextUpdate));
        }

        public CommunityLicenseUpdaterStatus build() {
            return new CommunityLicenseUpdaterStatus(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Nothing is cached, because the builder is mutable; each call builds a fresh
            // instance, and the hash reflects the current fields.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            Builder other = (Builder) obj;
            // Builders are equal when the statuses they would build are equal, which keeps equals
            // consistent with hashCode.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Left at Java's default of false, so a new builder describes an inactive updater.
         */
        private boolean active;

        /**
         * Attempts start at 0, which is also the floor that decrementUpdateAttempts keeps.
         */
        private PbIntUnsigned updateAttempts = PbIntUnsigned.valueOf(0);

        private PbOptional<DateTime> nextUpdate = PbOptional.empty();
    }
}
