/*
 * Holds an immutable set of SIP flow monitor settings, made of a required enabled flag plus four
 * optional positive integer limits, and converts it to and from a PbStore. Values are assembled in
 * the nested Builder, which can start from a flag, from an existing config or from a store;
 * build() hands the builder to the constructor, which copies each field. store() writes the flag
 * and each limit only when it is present, and restore() reads the same addresses back, so a
 * missing limit comes back as an empty field while a missing flag makes restoration fail. Equality
 * and the cached hash code both cover the five fields.
 */
package de.galberex.anfe_ipcx.monitor;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Instances do not change after construction, which is what lets hashCode cache its result in its
 * one non-final field.
 */
public class AnfeIpcxMonitorSipFlowConfig implements PbToStoreConvertible {
    /**
     * Required flag: restore throws when the store lacks it, and store writes it without a
     * presence check.
     */
    private final Boolean enabled;
    /**
     * Each limit is either empty or a PbIntPositive; the builder starts them as
     * PbOptional.empty(), so an unset limit arrives here as an empty optional.
     */
    private final PbOptional<PbIntPositive> maxMessageLength;
    private final PbOptional<PbIntPositive> deleteOlderDays;
    private final PbOptional<PbIntPositive> maxFileSizeGBytes;
    private final PbOptional<PbIntPositive> minDiskSpaceGBytes;

    /**
     * Maps each field to its store address; store and restore both go through these constants, so
     * changing an address string changes the persisted key in both directions and makes data
     * stored under the old key read as absent.
     */
    private static enum Values implements PbStoreField {
        ENABLED("enabled"),
        MAX_MESSAGE_LENGTH("maxMessageLength"),
        DELETE_OLDER_DAYS("deleteOlderDays"),
        MAX_FILE_SIZE_GBYTES("maxFileSizeGBytes"),
        MIN_DISK_SPACE_GBYES("minDiskSpaceGBytes");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address object is created once per constant when the enum initializes and is
            // reused by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public final PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Restores through the builder, so a store lacking the enabled address throws
     * PbRestorationException before any config is created.
     */
    public static AnfeIpcxMonitorSipFlowConfig restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Reads the builder's fields once here, so setter calls on the builder afterwards affect only
     * later build() calls, not this instance.
     */
    public AnfeIpcxMonitorSipFlowConfig(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.enabled = builder.enabled;
        this.maxMessageLength = builder.maxMessageLength;
        this.deleteOlderDays = builder.deleteOlderDays;
        this.maxFileSizeGBytes = builder.maxFileSizeGBytes;
        this.minDiskSpaceGBytes = builder.minDiskSpaceGBytes;
    }

    public Boolean getEnabled() {
        return this.enabled;
    }

    public PbOptional<PbIntPositive> getMaxMessageLength() {
        return this.maxMessageLength;
    }

    public PbOptional<PbIntPositive> getDeleteOlderDays() {
        return this.deleteOlderDays;
    }

    public PbOptional<PbIntPositive> getMaxFileSizeGBytes() {
        return this.maxFileSizeGBytes;
    }

    public PbOptional<PbIntPositive> getMinDiskSpaceGBytes() {
        return this.minDiskSpaceGBytes;
    }

    /**
     * Produces a store with the flag and only the limits that are present; an absent limit leaves
     * its address unset, which restore turns back into an empty field. Example: enabled true with
     * only deleteOlderDays 30 yields a store with two addresses, enabled and deleteOlderDays.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.ENABLED.getAddress(), this.enabled);

        if (this.maxMessageLength.isPresent()) {
            // intValue() writes the plain int, which restore turns back into a PbIntPositive with
            // PbIntPositive.fromInt.
            storeBuilder.setValueInt(Values.MAX_MESSAGE_LENGTH.getAddress(), this.maxMessageLength.get().intValue());
        }

        if (this.deleteOlderDays.isPresent()) {
            storeBuilder.setValueInt(Values.DELETE_OLDER_DAYS.getAddress(), this.deleteOlderDays.get().intValue());
        }

        if (this.maxFileSizeGBytes.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_FILE_SIZE_GBYTES.getAddress(), this.maxFileSizeGBytes.get().intValue());
        }

        if (this.minDiskSpaceGBytes.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_DISK_SPACE_GBYES.getAddress(), this.minDiskSpaceGBytes.get().intValue());
        }

        return storeBuilder.build();
    }

    // Lazily computed hash code, 0 while not yet computed
    private int hash = 0;

    @Override
    public int hashCode() {
        // A computed value of 0 cannot be told apart from "not yet computed", so an instance whose
        // hash is 0 recomputes it on every call.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Uses the primitive Boolean.hashCode, so for enabled true the first step gives 31 * 1
            // + 1231 = 1262 before the four limits are folded in the same way.
            result = prime * result + Boolean.hashCode(this.enabled.booleanValue());
            result = prime * result + this.maxMessageLength.hashCode();
            result = prime * result + this.deleteOlderDays.hashCode();
            result = prime * result + this.maxFileSizeGBytes.hashCode();
            result = prime * result + this.minDiskSpaceGBytes.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxMonitorSipFlowConfig)) {
            return false;
        }

        AnfeIpcxMonitorSipFlowConfig other = (AnfeIpcxMonitorSipFlowConfig) obj;

        // Only when both hashes are already cached and differ can the objects be declared unequal
        // without comparing fields, since equal objects produce the same hash.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (this.enabled != other.enabled) {
            return false;
        }

        // Empty and present optionals compare through PbOptional.equals, so two configs that
        // differ only in whether a limit is set are unequal.
        if (!this.maxMessageLength.equals(other.maxMessageLength)) {
            return false;
        }

        if (!this.deleteOlderDays.equals(other.deleteOlderDays)) {
            return false;
        }

        if (!this.maxFileSizeGBytes.equals(other.maxFileSizeGBytes)) {
            return false;
        }

        if (!this.minDiskSpaceGBytes.equals(other.minDiskSpaceGBytes)) {
            return false;
        }

        return true;
    }

    /**
     * Returns a builder preloaded with this config's values, for deriving a changed copy while
     * this instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Mutable counterpart used to assemble a config; each build() call creates a separate instance
     * from its current values, so one builder can produce several configs.
     */
    public final static class Builder {
        private Boolean enabled;
        private PbOptional<PbIntPositive> maxMessageLength = PbOptional.empty();
        private PbOptional<PbIntPositive> deleteOlderDays = PbOptional.empty();
        private PbOptional<PbIntPositive> maxFileSizeGBytes = PbOptional.empty();
        private PbOptional<PbIntPositive> minDiskSpaceGBytes = PbOptional.empty();

        public static Builder newInstance(boolean enabled) {
            return new Builder(enabled);
        }

        public static Builder copyOf(AnfeIpcxMonitorSipFlowConfig source) {
            return new Builder(source);
        }

        /**
         * Reads the flag first and throws if it is missing, then applies each limit only when the
         * stored integer converts to a present PbIntPositive; otherwise the builder keeps that
         * limit's empty default.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());

            if (!enabled.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ENABLED.getAddress());
            }

            Builder builder = Builder.newInstance(enabled.get());

            // fromInt takes the optional stored integer and yields an optional positive value;
            // only a present result reaches the setter.
            PbOptional<PbIntPositive> maxMessageLength = PbIntPositive.fromInt(store.getValueInt(Values.MAX_MESSAGE_LENGTH.getAddress()));

            if (maxMessageLength.isPresent()) {
                builder.setMaxMessageLength(maxMessageLength.get());
            }

            PbOptional<PbIntPositive> deleteOlderDays = PbIntPositive.fromInt(store.getValueInt(Values.DELETE_OLDER_DAYS.getAddress()));

            if (deleteOlderDays.isPresent()) {
                builder.setDeleteOlderDays(deleteOlderDays.get());
            }

            PbOptional<PbIntPositive> maxFileSizeGBytes = PbIntPositive.fromInt(store.getValueInt(Values.MAX_FILE_SIZE_GBYTES.getAddress()));

            if (maxFileSizeGBytes.isPresent()) {
                builder.setMaxFileSizeGBytes(maxFileSizeGBytes.get());
            }

            PbOptional<PbIntPositive> minDiskSpaceGBytes = PbIntPositive.fromInt(store.getValueInt(Values.MIN_DISK_SPACE_GBYES.getAddress()));

            if (minDiskSpaceGBytes.isPresent()) {
                builder.setMinDiskSpaceGBytes(minDiskSpaceGBytes.get());
            }

            return builder;
        }

        // New instance
        private Builder(boolean enabled) {
            this.enabled = enabled;
        }

        // Copy of
        private Builder(AnfeIpcxMonitorSipFlowConfig source) {
            // Copies the source's field references; later setter calls on this builder reassign
            // its own fields and leave the source unchanged.
            PbArguments.checkNotNull(source, "source");

            this.enabled = source.enabled;
            this.maxMessageLength = source.maxMessageLength;
            this.deleteOlderDays = source.deleteOlderDays;
            this.maxFileSizeGBytes = source.maxFileSizeGBytes;
            this.minDiskSpaceGBytes = source.minDiskSpaceGBytes;
        }

        private Builder(Boolean enabled) {
            this.enabled = enabled;
        }

        public Boolean getEnabled() {
            return this.enabled;
        }

        public Builder setEnabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public PbOptional<PbIntPositive> getMaxMessageLength() {
            return this.maxMessageLength;
        }

        /**
         * Rejects a null optional; pass PbOptional.empty() to clear the limit.
         */
        public Builder setMaxMessageLength(PbOptional<PbIntPositive> maxMessageLength) {
            PbArguments.checkNotNull(maxMessageLength, "maxMessageLength");

            this.maxMessageLength = maxMessageLength;
            return this;
        }

        /**
         * Wraps the single value with PbOptional.of and delegates, so both overloads end in the
         * same null check and assignment.
         */
        public Builder setMaxMessageLength(PbIntPositive maxMessageLength) {
            return setMaxMessageLength(PbOptional.of(maxMessageLength));
        }

        public PbOptional<PbIntPositive> getDeleteOlderDays() {
            return this.deleteOlderDays;
        }

        public Builder setDeleteOlderDays(PbOptional<PbIntPositive> deleteOlderDays) {
            PbArguments.checkNotNull(deleteOlderDays, "deleteOlderDays");

            this.deleteOlderDays = deleteOlderDays;
            return this;
        }

        public Builder setDeleteOlderDays(PbIntPositive deleteOlderDays) {
            return setDeleteOlderDays(PbOptional.of(deleteOlderDays));
        }

        public PbOptional<PbIntPositive> getMaxFileSizeGBytes() {
            return this.maxFileSizeGBytes;
        }

        public Builder setMaxFileSizeGBytes(PbOptional<PbIntPositive> maxFileSizeGBytes) {
            PbArguments.checkNotNull(maxFileSizeGBytes, "maxFileSizeGBytes");

            this.maxFileSizeGBytes = maxFileSizeGBytes;
            return this;
        }

        public Builder setMaxFileSizeGBytes(PbIntPositive maxFileSizeGBytes) {
            return setMaxFileSizeGBytes(PbOptional.of(maxFileSizeGBytes));
        }

        public PbOptional<PbIntPositive> getMinDiskSpaceGBytes() {
            return this.minDiskSpaceGBytes;
        }

        public Builder setMinDiskSpaceGBytes(PbOptional<PbIntPositive> minDiskSpaceGBytes) {
            PbArguments.checkNotNull(minDiskSpaceGBytes, "minDiskSpaceGBytes");

            this.minDiskSpaceGBytes = minDiskSpaceGBytes;
            return this;
        }

        public Builder setMinDiskSpaceGBytes(PbIntPositive minDiskSpaceGBytes) {
            return setMinDiskSpaceGBytes(PbOptional.of(minDiskSpaceGBytes));
        }

        /**
         * Each call creates a new config from the builder's values at that moment.
         */
        public AnfeIpcxMonitorSipFlowConfig build() {
            return new AnfeIpcxMonitorSipFlowConfig(this);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a new config on each call so the builder's hash and equality match those of the
         * config it would build now; both change whenever a setter is called.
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

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
