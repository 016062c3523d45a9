/*
 * Value object for a capabilities-changed broadcast, holding one optional set of
 * AnaAdminCapability flags that converts to and from a PbStore under the address "capabilities".
 * Builder collects the optional value, and build() hands the builder to the private constructor,
 * which copies the field reference. restore goes through Builder.restore to read a store, and
 * store() writes the flag set back only when it is present. The hash code is computed lazily and
 * cached, and equals uses the cached hashes to reject quickly before it compares the field.
 * Builder's equals, hashCode and toString build a fresh instance on each call and delegate to it.
 */
package de.galberex.anfe.backend.anynodead.rpc;

import de.galberex.anynodead.ana_admin.AnaAdminCapability;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbFlagSet;

public final class AnynodeadCapabilitiesChangedBroadcastData {

    public static AnynodeadCapabilitiesChangedBroadcastData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from an empty builder, so capabilities is empty and store() yields a store with no
     * entries.
     */
    private static final AnynodeadCapabilitiesChangedBroadcastData DEFAULT_INSTANCE = new AnynodeadCapabilitiesChangedBroadcastData(Builder.newInstance());

    /**
     * A null store is rejected by the check inside Builder.restore. When parsing gives an empty
     * optional, the result has empty capabilities.
     */
    public static AnynodeadCapabilitiesChangedBroadcastData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<PbFlagSet<AnaAdminCapability>> capabilities;

    private AnynodeadCapabilitiesChangedBroadcastData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.capabilities = builder.capabilities;
    }

    public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities() {
        return this.capabilities;
    }

    /**
     * The flag set is written only when present. An empty optional leaves the "capabilities"
     * address out of the store entirely rather than storing an empty set.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.capabilities.isPresent()) {
            storeBuilder.setValue(Values.CAPABILITIES.getAddress(), this.capabilities.get());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A zero hash means "not computed yet". For example, the first call computes 31 * 1 +
        // capabilities.hashCode(), with int overflow wrapping, and stores it. If that sum happens
        // to be 0, it is simply recomputed on every call. The field is final, so the cached value
        // never goes stale.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = (prime * result) + this.capabilities.hashCode();
            this.hash = result;
        }
        return result;
    }

    private int hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodeadCapabilitiesChangedBroadcastData)) {
            return false;
        }
        final AnynodeadCapabilitiesChangedBroadcastData other = (AnynodeadCapabilitiesChangedBroadcastData) obj;
        // Equal objects must have equal hashes. So two non-zero cached hashes that differ prove
        // inequality, which skips the field comparison. A zero on either side means that hash was
        // not computed, so no shortcut is taken.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.capabilities.equals(other.capabilities)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Rendering through store() keeps the text form identical to the serialized form.
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnynodeadCapabilitiesChangedBroadcastData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            // Converts the raw value stored at the capabilities address into a typed flag set,
            // using every AnaAdminCapability constant as the candidate flags.
            PbOptional<PbFlagSet<AnaAdminCapability>> capabilities = PbFlagSet.parseOptional(
                store.getValue(Values.CAPABILITIES.getAddress()),
                AnaAdminCapability.values(),
                AnaAdminCapability.class);
            // When parsing yields nothing, the setter is not called and the builder keeps its
            // initial empty optional.
            if (capabilities.isPresent()) {
                builder.setCapabilities(capabilities.get());
            }

            return builder;
        }

        /**
         * Starts empty, so newInstance().build() equals the default instance.
         */
        private PbOptional<PbFlagSet<AnaAdminCapability>> capabilities = PbOptional.empty();

        private Builder() {
            super();
        }

        private Builder(final AnynodeadCapabilitiesChangedBroadcastData source) {
            PbArguments.checkNotNull(source, "source");
            // The source's PbOptional is shared rather than copied. Setters replace the reference
            // instead of mutating it, so later builder changes never reach the source.
            this.capabilities = source.capabilities;
        }

        public PbOptional<PbFlagSet<AnaAdminCapability>> getCapabilities() {
            return this.capabilities;
        }

        /**
         * A null optional is rejected. To clear the value, pass PbOptional.empty() instead.
         */
        public Builder setCapabilities(final PbOptional<PbFlagSet<AnaAdminCapability>> capabilities) {
            PbArguments.checkNotNull(capabilities, "capabilities");
            this.capabilities = capabilities;
            return this;
        }

        public Builder setCapabilities(final PbFlagSet<AnaAdminCapability> capabilities) {
            return setCapabilities(PbOptional.of(capabilities));
        }

        public AnynodeadCapabilitiesChangedBroadcastData build() {
            return new AnynodeadCapabilitiesChangedBroadcastData(this);
        }

        public final PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new instance, so nothing is cached across calls. Changing the builder
         * changes this hash, so a builder must not be modified while it is a key in a hashed
         * collection.
         */
        @Override
        public final int hashCode() {
            return build().hashCode();
        }

        @Override
        public final boolean equals(final Object obj) {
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
        public final String toString() {
            return build().toString();
        }
    }

    /**
     * Holds the one store address. The PbStoreAddress is created once per constant and reused by
     * both store() and restore.
     */
    private enum Values implements PbStoreField {

        CAPABILITIES("capabilities");

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
    }
}
