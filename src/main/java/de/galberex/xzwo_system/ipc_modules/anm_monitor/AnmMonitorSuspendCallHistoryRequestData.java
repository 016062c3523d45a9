/*
 * Holds an immutable request value with one optional identifier, built through the nested Builder
 * and convertible to and from a PbStore under the key "identifier". restore reads a store into a
 * Builder and builds, while store writes the key only when an identifier is present, so an
 * instance with no identifier round-trips through an empty store. The Builder compares, hashes and
 * prints by building a fresh instance each time, and the value caches its hash on first use.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnmMonitorSuspendCallHistoryRequestData {
    /**
     * Shared instance built from an empty Builder, so its identifier is empty.
     */
    public static AnmMonitorSuspendCallHistoryRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store without the "identifier" key yields an instance equal to the default.
     */
    public static AnmMonitorSuspendCallHistoryRequestData restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AnmMonitorSuspendCallHistoryRequestData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
    }

    public PbOptional<String> getIdentifier() {
        return identifier;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
        }

        return storeBuilder.build();
    }

    /**
     * The copy starts with this instance's identifier, so changes to it leave this instance
     * untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A cached value of 0 means not yet computed; if the real hash is 0, it is recomputed on
        // each call with the same result.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // With identifier hash h the result is 31 * 1 + h, that is 31 + h.
            result = prime * result + identifier.hashCode();
            // An int write is atomic, so threads racing here at worst each compute and store the
            // same value.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorSuspendCallHistoryRequestData)) {
            return false;
        }
        final AnmMonitorSuspendCallHistoryRequestData other = (AnmMonitorSuspendCallHistoryRequestData) obj;
        // Only when both hashes are already cached and differ can this return false early;
        // otherwise the identifiers decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Declared after the methods but before any caller can reach getDefaultInstance, since static
     * initialisation finishes first.
     */
    private static final AnmMonitorSuspendCallHistoryRequestData DEFAULT_INSTANCE =
        new AnmMonitorSuspendCallHistoryRequestData(Builder.newInstance());

    private final PbOptional<String> identifier;
    /**
     * Not final because hashCode fills it lazily; it is left out of equality.
     */
    private int hash;

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnmMonitorSuspendCallHistoryRequestData source) {
            return new Builder(source);
        }

        /**
         * Keys other than "identifier" are ignored, and an absent key leaves the identifier empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            {
                final PbOptional<String> identifier =
                    store.getValue(Values.IDENTIFIER.getAddress());
                if (identifier.isPresent()) {
                    builder.setIdentifier(identifier.get());
                }
            }

            return builder;
        }

        private Builder() {
            identifier = PbOptional.empty();
        }

        private Builder(final AnmMonitorSuspendCallHistoryRequestData source) {
            PbArguments.checkNotNull(source, "source");
            // The PbOptional is shared rather than copied, which is fine as the source never
            // changes it.
            this.identifier = source.identifier;
        }

        public PbOptional<String> getIdentifier() {
            return identifier;
        }

        /**
         * Passing PbOptional.empty() clears the identifier; null is rejected.
         */
        public Builder setIdentifier(final PbOptional<String> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        /**
         * Wraps the plain string; clearing needs the PbOptional overload.
         */
        public Builder setIdentifier(final String identifier) {
            return this.setIdentifier(PbOptional.of(identifier));
        }

        /**
         * Each call makes a new instance, so builds taken before and after a setter change differ.
         */
        public AnmMonitorSuspendCallHistoryRequestData build() {
            return new AnmMonitorSuspendCallHistoryRequestData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        @Override
        public int hashCode() {
            // Builds anew on every call, so no hash is cached here and the value tracks the
            // builder's current state.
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
            // Two builders are equal when the instances they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

        private PbOptional<String> identifier;
    }

    /**
     * Keeps each store key in one place, so store and restore cannot drift apart.
     */
    private enum Values implements PbStoreField {
        IDENTIFIER("identifier");

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The address is built once per constant when the enum loads and then reused.
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    };
}
